/*
 * Turns the bytes of an IMAP server stream into ImapResponse trees, one response per readResponse
 * call. Parsing is recursive descent over a one-byte lookahead in mPeek. peek fills it from the
 * stream and read consumes it and copies the byte into mLineLog. Every parse method goes through
 * this pair except the bulk read of literal data. Each finished response's log line goes to the
 * DiscourseLogger, and each returned response is kept until destroyResponses releases it, so
 * callers must be done with a batch of responses before calling that.
 */
package com.samsung.vvm.mail.store.imap;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.mail.transport.DiscourseLogger;
import com.samsung.vvm.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads IMAP responses from the server stream: tagged, untagged and continuation responses made
 * of atoms, quoted strings, {n} literals and nested lists. What is read is also recorded in the
 * connection's DiscourseLogger, with literal contents left out.
 */
public class ImapResponseParser {
    private static final String TAG = "UnifiedVVM_ImapResponseParser";

    /**
     * InputStream.read returns -1 for end of stream and 0 to 255 for bytes, so -2 marks an empty
     * lookahead.
     */
    private static final int NO_PEEK = -2;

    private final InputStream mIn;
    private final DiscourseLogger mDiscourseLogger;
    /**
     * One byte of lookahead shared by peek and read; NO_PEEK when nothing has been read ahead.
     */
    private int mPeek = NO_PEEK;
    /**
     * Text of the response being read, without CR and LF; literal data appears only as a "{n
     * bytes}" placeholder.
     */
    private final StringBuilder mLineLog = new StringBuilder();

    /**
     * Responses handed out since the last destroyResponses().
     */
    private final ArrayList<ImapResponse> mResponsesToDestroy = new ArrayList<>();

    public ImapResponseParser(InputStream in, DiscourseLogger discourseLogger) {
        mIn = in;
        mDiscourseLogger = discourseLogger;
    }

    /**
     * Releases every response read since the previous call.
     */
    public void destroyResponses() {
        for (ImapResponse response : mResponsesToDestroy) {
            response.destroy();
        }
        mResponsesToDestroy.clear();
    }

    public ImapResponse readResponse() throws IOException, MessagingException {
        return readResponse(false);
    }

    /**
     * Reads one whole response. An untagged BYE ends the connection: unless byeExpected (as after
     * LOGOUT), it is thrown as an IOException.
     */
    public ImapResponse readResponse(boolean byeExpected) throws IOException, MessagingException {
        ImapResponse response;
        try {
            response = parseResponse();
        } catch (IOException | MessagingException | RuntimeException e) {
            // The partial line is flushed before the dump, so the log ends with the bytes read
            // before parsing failed.
            flushLineLog();
            if (mDiscourseLogger != null) {
                mDiscourseLogger.logLastDiscourse();
            }
            // The same exception is rethrown, and the multi-catch keeps its declared type.
            throw e;
        }
        flushLineLog();
        // Only an untagged BYE is handled this way; a tagged response whose first word is BYE is
        // returned normally.
        if (!response.isTagged() && response.is(0, "BYE") && !byeExpected) {
            Log.w(TAG, "Received BYE: " + response.getStatusResponseTextOrEmpty().getString());
            response.destroy();
            throw new IOException("Server sent BYE: " + response.getStatusResponseTextOrEmpty().getString());
        }
        // The BYE path throws before this point, so a destroyed response never enters the list.
        mResponsesToDestroy.add(response);
        return response;
    }

    private void flushLineLog() {
        if (mLineLog.length() > 0) {
            if (mDiscourseLogger != null) {
                mDiscourseLogger.addReceivedLine(mLineLog.toString());
            }
            mLineLog.setLength(0);
        }
    }

    private ImapResponse parseResponse() throws IOException, MessagingException {
        int ch = peek();
        // A continuation keeps the rest of the line, after one optional space, as raw bytes in a
        // single literal element: "+ Ready" gives one element "Ready".
        if (ch == '+') {
            read();
            if (peek() == ' ') {
                read();
            }
            ImapResponse response = new ImapResponse(null, true);
            response.add(new ImapMemoryLiteral(readUntilEol()));
            return response;
        }
        String tag = null;
        if (ch == '*') {
            read();
        } else {
            tag = readAtom();
            // An empty tag means the line starts with a character that ends an atom, such as '('
            // or a space; that character is consumed and shown in the message.
            if (tag.isEmpty()) {
                throw new MessagingException("Invalid IMAP response: unexpected character '" + (char) read() + "'");
            }
        }
        ImapResponse response = new ImapResponse(tag, false);
        // Elements are read until the line end, and each space between them is skipped on its own.
        while (true) {
            ch = peek();
            if (ch == '\r' || ch == '\n') {
                readEol();
                break;
            }
            if (ch == ' ') {
                read();
                continue;
            }
            response.add(parseElement());
            // Only the first element is tested. "* 3 EXISTS" is read element by element, while "A1
            // NO [ALERT] Mailbox full" becomes NO, the list (ALERT) and the string "Mailbox full".
            if (response.size() == 1 && ImapResponse.isStatusResponse(response.getStringOrEmpty(0).getString())) {
                parseStatusRest(response);
                break;
            }
        }
        return response;
    }

    /**
     * After OK/NO/BAD/PREAUTH/BYE: an optional [response code] list, then the rest of the line as
     * one string.
     */
    private void parseStatusRest(ImapResponse response) throws IOException, MessagingException {
        skipSpaces();
        // The code list closes on ']'. readAtom stops at a ']' that is outside its own brackets,
        // so "[UIDVALIDITY 42]" gives two atoms.
        if (peek() == '[') {
            read();
            response.add(parseList(']'));
            skipSpaces();
        }
        // The text is taken raw up to the line end, so quotes and parentheses in it are not
        // parsed; no text gives an empty string element.
        byte[] text = readUntilEol();
        response.add(new ImapSimpleString(new String(text, StandardCharsets.UTF_8)));
    }

    private ImapElement parseElement() throws IOException, MessagingException {
        int ch = peek();
        switch (ch) {
            case '(':
                read();
                return parseList(')');
            case '"':
                read();
                return new ImapSimpleString(readQuoted());
            case '{':
                read();
                return readLiteral();
            default:
                String atom = readAtom();
                if (atom.isEmpty()) {
                    throw new MessagingException("Invalid IMAP response: unexpected character '" + (char) read() + "'");
                }
                // NIL in any letter case becomes the shared ImapString.EMPTY, the same value the
                // OrEmpty getters return for a missing element.
                if ("NIL".equalsIgnoreCase(atom)) {
                    return ImapString.EMPTY;
                }
                return new ImapSimpleString(atom);
        }
    }

    private ImapList parseList(char close) throws IOException, MessagingException {
        ImapList list = new ImapList();
        while (true) {
            int ch = peek();
            if (ch == close) {
                read();
                return list;
            }
            if (ch == ' ') {
                read();
                continue;
            }
            // A list must close on the line it opened on. Literal data inside it may still contain
            // line ends, because readLiteral consumes those bytes itself.
            if (ch == '\r' || ch == '\n') {
                throw new MessagingException("Invalid IMAP response: line ends inside a list");
            }
            list.add(parseElement());
        }
    }

    /**
     * An atom ends at a space, a parenthesis, a closing bracket or the line end. A bracketed
     * section inside it is kept whole, spaces included, so "BODY[HEADER.FIELDS (DATE)]" and
     * "BODY[]&lt;0&gt;" are read as one atom.
     */
    private String readAtom() throws IOException {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        while (true) {
            int ch = peek();
            // '"' and '{' end an atom, so a quoted string or literal right after it is parsed as a
            // separate element.
            if (depth == 0 && (ch == ' ' || ch == '(' || ch == ')' || ch == ']' || ch == '\r'
                    || ch == '\n' || ch == '"' || ch == '{')) {
                return sb.toString();
            }
            // Inside brackets only the line end stops the atom, so an unbalanced '[' takes the
            // rest of the line.
            if (depth > 0 && (ch == '\r' || ch == '\n')) {
                return sb.toString();
            }
            // For BODY[]<0>, '[' makes depth 1, and ']' brings it back to 0 and is appended. '<0>'
            // follows, and the next space ends the atom.
            if (ch == '[') {
                depth++;
            } else if (ch == ']') {
                depth--;
            }
            sb.append((char) read());
        }
    }

    private String readQuoted() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            int ch = read();
            if (ch == '"') {
                break;
            }
            // A backslash takes the next byte as it is, whatever it is.
            if (ch == '\\') {
                ch = read();
            } else if (ch == '\r' || ch == '\n') {
                throw new IOException("Line ends inside a quoted string");
            }
            out.write(ch);
        }
        // Bytes are collected and decoded once at the end, so multi-byte UTF-8 characters survive;
        // the line log still shows each byte as its own char.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private ImapString readLiteral() throws IOException, MessagingException {
        StringBuilder digits = new StringBuilder();
        int ch;
        // A '+' among the digits is skipped, which accepts the {n+} form; any other non-digit is
        // rejected.
        while ((ch = read()) != '}') {
            if (ch >= '0' && ch <= '9') {
                digits.append((char) ch);
            } else if (ch != '+') {
                throw new MessagingException("Invalid literal length");
            }
        }
        // readEol consumes through read, which clears mPeek, so no looked-ahead byte is lost when
        // the data is then read straight from mIn.
        readEol();
        int length;
        try {
            // No digits, as in "{}", or a count beyond int range makes parseInt fail, and this is
            // reported as an invalid length.
            length = Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            throw new MessagingException("Invalid literal length: " + digits);
        }
        byte[] data = new byte[length];
        int offset = 0;
        // InputStream.read may return fewer bytes than asked, so the loop repeats until length
        // bytes are in; "{0}" reads nothing.
        while (offset < length) {
            int count = mIn.read(data, offset, length - offset);
            if (count < 0) {
                throw new IOException("End of stream reached inside a literal");
            }
            offset += count;
        }
        // The data bypasses read and so the log. With "{5}" already logged by read, a five-byte
        // literal shows as "{5}{5 bytes}".
        mLineLog.append("{").append(length).append(" bytes}");
        return new ImapMemoryLiteral(data);
    }

    private byte[] readUntilEol() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            int ch = peek();
            // CR and LF are left to readEol, so the returned bytes never include them.
            if (ch == '\r' || ch == '\n') {
                readEol();
                return out.toByteArray();
            }
            out.write(read());
        }
    }

    private void readEol() throws IOException {
        int ch = read();
        // Both CRLF and a bare LF end a line; a CR followed by anything else is an error.
        if (ch == '\r') {
            ch = read();
        }
        if (ch != '\n') {
            throw new IOException("Expected line end, got '" + (char) ch + "'");
        }
    }

    private void skipSpaces() throws IOException {
        while (peek() == ' ') {
            read();
        }
    }

    private int peek() throws IOException {
        if (mPeek == NO_PEEK) {
            mPeek = mIn.read();
        }
        // On end of stream the lookahead is reset before throwing, so a later call reads the
        // stream again instead of repeating a stored -1.
        if (mPeek == -1) {
            mPeek = NO_PEEK;
            throw new IOException("End of stream reached");
        }
        return mPeek;
    }

    private int read() throws IOException {
        int ch = peek();
        mPeek = NO_PEEK;
        // Line ends are kept out of the log, so each logged entry is one response without its
        // terminators.
        if (ch != '\r' && ch != '\n') {
            mLineLog.append((char) ch);
        }
        return ch;
    }
}
