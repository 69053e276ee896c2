/*
 * Turns a stored voicemail message into MIME bytes, and formats single header lines for other
 * callers. writeTo loads the row and writes the top-level headers through writeHeader. It then
 * writes either a lone text part or a multipart/mixed body, whose parts each go through
 * writeTextPart or writeAttachment. Header text passes through a character Writer, while Base64
 * bodies go straight to the byte stream beneath it, so the Writer is flushed before each body.
 * writeHeader unfolds the value, encodes non-ASCII words through encodeHeaderValue, splitWords and
 * encodeRun, and then folds the result with fold.
 */
package com.samsung.vvm.common.internet;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.IMessageBuilderCallback;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.mail.Address;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.debug.Debug;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.EncoderUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes messages in RFC 822 / MIME form: header lines, and whole stored messages with their
 * attachments.
 */
public class Rfc822Output {

    /**
     * Header lines are folded so that, where blanks allow, none passes this many characters,
     * counting the "Name: " prefix.
     */
    private static final int LINE_LENGTH = 76;

    /**
     * Matches a whole word of the form name="value" with an optional trailing ';': group 1 is
     * name=, group 2 is the text inside the quotes, and group 3 is the ';' or empty. For
     * filename="naïve.txt" the groups are filename=, naïve.txt and empty.
     */
    private static final Pattern QUOTED_PARAMETER = Pattern.compile("^([^=\"\\s]+=)\"(.*)\"(;?)$");
    /**
     * Matches a whole double-quoted word with an optional trailing ',' or ';'; group 1 is the text
     * inside the quotes and group 2 the trailing mark.
     */
    private static final Pattern QUOTED_STRING = Pattern.compile("^\"(.*)\"([,;]?)$");

    /**
     * Writes one header line "name: value" with CRLF. Non-ASCII text is written as RFC 2047
     * encoded words (inside the quotes of a parameter such as name="..."), and lines longer than
     * 76 characters are folded at blanks.
     */
    public static void writeHeader(Writer writer, String name, String value) throws IOException {
        // A null value writes nothing, so writeTo drops From or To when Address.toHeader returns
        // null for an empty list.
        if (value == null) {
            return;
        }
        // The value is unfolded first so that line breaks already in it do not reach the output;
        // fold then adds its own CRLF-plus-blank breaks.
        String encoded = encodeHeaderValue(MimeUtility.unfold(value));
        writer.write(name);
        writer.write(": ");
        // The column count starts after the name plus ": ", so for Subject the first line already
        // uses 9 of its 76 characters.
        writer.write(fold(encoded, name.length() + 2));
        writer.write("\r\n");
    }

    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= 0x80) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits at blanks outside double quotes, so a quoted string stays one word.
     */
    private static ArrayList<String> splitWords(String value) {
        ArrayList<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == ' ' && !quoted) {
                words.add(word.toString());
                word.setLength(0);
                continue;
            }
            // A quote right after a backslash is escaped text and leaves the quoted state as it
            // is.
            if (c == '"' && (i == 0 || value.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            }
            word.append(c);
        }
        words.add(word.toString());
        return words;
    }

    /**
     * Encodes each run of blank-separated words that hold non-ASCII text as one encoded word, so
     * the blanks inside the run survive decoding. A quoted string is encoded without its quotes,
     * and a quoted parameter value (name="...") inside its quotes.
     */
    private static String encodeHeaderValue(String value) {
        // Pure ASCII values pass through untouched, so splitting and rejoining happen only when
        // something needs encoding.
        if (isAscii(value)) {
            return value;
        }
        StringBuilder result = new StringBuilder();
        StringBuilder run = null;
        for (String word : splitWords(value)) {
            if (!isAscii(word)) {
                // Quoted words are encoded on their own and never joined to a run, because
                // encodeRun recognises the quote forms only when they make up the whole string.
                if (QUOTED_PARAMETER.matcher(word).matches() || QUOTED_STRING.matcher(word).matches()) {
                    if (run != null) {
                        appendWord(result, encodeRun(run.toString()));
                        run = null;
                    }
                    appendWord(result, encodeRun(word));
                } else if (run == null) {
                    // Example: for "Hi Jürgen Müller ok", Hi is kept, "Jürgen Müller" becomes one
                    // encoded word, and ok is kept.
                    run = new StringBuilder(word);
                } else {
                    run.append(' ').append(word);
                }
                continue;
            }
            // An ASCII word ends any open run, and the run is flushed before the word so the order
            // is kept.
            if (run != null) {
                appendWord(result, encodeRun(run.toString()));
                run = null;
            }
            appendWord(result, word);
        }
        // A run still open at the end of the value is flushed here.
        if (run != null) {
            appendWord(result, encodeRun(run.toString()));
        }
        return result.toString();
    }

    private static void appendWord(StringBuilder sb, String word) {
        // Words are joined by one blank; an empty word from doubled blanks still gets its blank,
        // so the original spacing is kept.
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append(word);
    }

    private static String encodeRun(String run) {
        Matcher m = QUOTED_PARAMETER.matcher(run);
        if (m.matches()) {
            // Only the text between the quotes is encoded; the name=, the quotes and any ';' stay
            // as they are.
            return m.group(1) + "\"" + EncoderUtil.encodeEncodedWord(m.group(2), EncoderUtil.Usage.TEXT_TOKEN) + "\"" + m.group(3);
        }
        m = QUOTED_STRING.matcher(run);
        if (m.matches()) {
            // The quotes are dropped and the inner text becomes a single encoded word, with the
            // trailing ',' or ';' kept after it.
            return EncoderUtil.encodeEncodedWord(m.group(1), EncoderUtil.Usage.WORD_ENTITY) + m.group(2);
        }
        return EncoderUtil.encodeEncodedWord(run, EncoderUtil.Usage.TEXT_TOKEN);
    }

    /**
     * Breaks value before a blank wherever the line would pass 76 characters. Unfolding gives
     * the value back unchanged.
     */
    private static String fold(String value, int used) {
        // The -1 limit keeps trailing empty strings, so blanks at the end of the value are not
        // lost.
        String[] words = value.split(" ", -1);
        StringBuilder sb = new StringBuilder();
        int lineLength = used;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            if (i > 0) {
                // A word that would carry the line past 76 starts a new line "CRLF blank", which
                // counts as 1, and the lineLength > 1 test stops a second break on a line holding
                // only that blank. The first word never breaks: with used at 9, a 70-character
                // first word brings the line to 79. A following 5-character word then gives 79+1+5
                // > 76, so it moves to a new line of length 6.
                if (lineLength + 1 + word.length() > LINE_LENGTH && lineLength > 1) {
                    sb.append("\r\n ");
                    lineLength = 1;
                } else {
                    sb.append(' ');
                    lineLength++;
                }
            }
            sb.append(word);
            lineLength += word.length();
        }
        return sb.toString();
    }

    /**
     * Writes the stored message messageId with its attachments as a MIME message: Date, Subject,
     * Message-ID, From, To, the callback's own headers, then the transcription (when there is
     * one) and each attachment, Base64-encoded. Attachments are left out when the callback says
     * so. The stored row holds no quoted text and no Bcc list, so useSmartReply and sendBcc
     * change nothing in the output.
     */
    public static void writeTo(Context context, long messageId, OutputStream out, boolean useSmartReply,
                               boolean sendBcc, IMessageBuilderCallback callback)
            throws IOException, MessagingException {
        // Throws MESSAGE_NOT_FOUND when no row has this id, before anything is written to out.
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(context, messageId);
        if (message == null) {
            throw new MessagingException(MessagingException.MESSAGE_NOT_FOUND, "Message " + messageId + " not found");
        }
        // Headers and bodies share this buffered stream; the Writer on top encodes header text as
        // UTF-8.
        OutputStream stream = new BufferedOutputStream(out, 1024);
        Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);

        // The Date header comes from mTimeStamp, which java.util.Date reads as milliseconds.
        writeHeader(writer, "Date", MimeUtility.formatDate(new Date(message.mTimeStamp)));
        if (!TextUtils.isEmpty(message.mSubject)) {
            writeHeader(writer, "Subject", message.mSubject);
        }
        if (!TextUtils.isEmpty(message.mMessageId)) {
            writeHeader(writer, "Message-ID", message.mMessageId);
        }
        writeHeader(writer, "From", Address.toHeader(Address.unpack(message.mFrom)));
        writeHeader(writer, "To", Address.toHeader(Address.unpack(message.mTo)));
        writeHeader(writer, "MIME-Version", "1.0");
        if (callback != null) {
            // The callback writes extra headers straight into the same Writer, after MIME-Version
            // and before any Content-Type.
            callback.onUpdateMessageHeader(message, writer);
        }

        // With no callback, attachments are always loaded. Otherwise shouldWriteAttachment
        // decides, and false gives an empty array, so the single-part path is taken.
        VmailContent.Attachment[] attachments = (callback == null || callback.shouldWriteAttachment())
                ? VmailContent.Attachment.restoreAttachmentsWithMessageId(context, messageId)
                : new VmailContent.Attachment[0];
        String text = message.mTranscription;
        if (attachments == null || attachments.length == 0) {
            // With no attachments the message is one text/plain part, written even when the
            // transcription is empty, which gives headers and an empty body.
            writeTextPart(writer, stream, message, text, callback);
        } else {
            // The boundary is "--_vvm_" plus the 32 hex digits of a random UUID with its dashes
            // removed; each delimiter line adds another "--" in front.
            String boundary = "--_vvm_" + UUID.randomUUID().toString().replace("-", "");
            writeHeader(writer, "Content-Type", "multipart/mixed; boundary=\"" + boundary + "\"");
            writer.write("\r\n");
            // In the multipart case the text part is left out altogether when there is no
            // transcription.
            if (!TextUtils.isEmpty(text)) {
                writer.write("--" + boundary + "\r\n");
                writeTextPart(writer, stream, message, text, callback);
                writer.write("\r\n");
            }
            for (VmailContent.Attachment attachment : attachments) {
                writer.write("--" + boundary + "\r\n");
                writeAttachment(context, writer, stream, message, attachment, callback);
                writer.write("\r\n");
            }
            // The closing delimiter ends with "--" after the boundary.
            writer.write("--" + boundary + "--\r\n");
        }
        // The Writer is flushed before the stream so that any buffered header text reaches the
        // bytes below; out itself is flushed but not closed.
        writer.flush();
        stream.flush();
    }

    private static void writeTextPart(Writer writer, OutputStream stream, VmailContent.Message message,
                                      String text, IMessageBuilderCallback callback) throws IOException {
        writeHeader(writer, "Content-Type", "text/plain; charset=utf-8");
        writeHeader(writer, "Content-Transfer-Encoding", "base64");
        if (callback != null) {
            // Part-level callback headers go after the fixed Content-Type and
            // Content-Transfer-Encoding lines and before the blank line that ends the part
            // headers.
            callback.onUpdateMessagePartHeader(message, writer, "text/plain");
        }
        writer.write("\r\n");
        // Flushing here puts the header bytes into stream before writeBase64 writes the body bytes
        // directly to it.
        writer.flush();
        if (!TextUtils.isEmpty(text)) {
            writeBase64(stream, IOUtils.toInputStream(text, StandardCharsets.UTF_8));
        }
    }

    private static void writeAttachment(Context context, Writer writer, OutputStream stream,
                                        VmailContent.Message message, VmailContent.Attachment attachment,
                                        IMessageBuilderCallback callback) throws IOException, MessagingException {
        String mimeType = TextUtils.isEmpty(attachment.mMimeType) ? "application/octet-stream" : attachment.mMimeType;
        String fileName = attachment.mFileName;
        writeHeader(writer, "Content-Type", mimeType + (fileName != null ? ";\n name=\"" + fileName + "\"" : ""));
        writeHeader(writer, "Content-Transfer-Encoding", "base64");
        writeHeader(writer, "Content-Disposition", "attachment" + (fileName != null ? ";\n filename=\"" + fileName + "\"" : ""));
        // Content-ID is written in angle brackets, and only when the attachment has one.
        if (!TextUtils.isEmpty(attachment.mContentId)) {
            writeHeader(writer, "Content-ID", "<" + attachment.mContentId + ">");
        }
        if (callback != null) {
            callback.onUpdateMessagePartHeader(message, writer, mimeType);
        }
        writer.write("\r\n");
        writer.flush();
        InputStream in;
        try {
            // In-memory bytes take precedence over a content URI. A URI with no scheme is read as
            // a plain file path, and any other URI is opened through the ContentResolver.
            if (attachment.mContentBytes != null) {
                in = new ByteArrayInputStream(attachment.mContentBytes);
            } else if (!TextUtils.isEmpty(attachment.mContentUri)) {
                Uri uri = Uri.parse(attachment.mContentUri);
                in = (uri.getScheme() == null) ? new FileInputStream(new File(attachment.mContentUri))
                        : context.getContentResolver().openInputStream(uri);
            } else {
                throw new MessagingException("Attachment " + attachment.mId + " has no content");
            }
        } catch (FileNotFoundException e) {
            // A missing file or a URI that cannot be opened becomes a MessagingException, thrown
            // after this part's headers are already written.
            throw new MessagingException("Invalid attachment.", e);
        }
        writeBase64(stream, in);
    }

    private static void writeBase64(OutputStream stream, InputStream in) throws IOException {
        try {
            // The close shield lets closing the Base64 stream finish the encoding without closing
            // the shared stream, which later parts still need.
            OutputStream base64 = new Base64OutputStream(CloseShieldOutputStream.wrap(stream));
            IOUtils.copy(in, base64);
            base64.close();
        } finally {
            // The input is closed even when copying fails.
            in.close();
        }
    }

    /**
     * Writes message, or the stored message id when message is null, to dir/fileName.
     */
    public static void logMessageToFile(Context context, long id, Message message, String dir, String fileName,
                                        IMessageBuilderCallback callback) {
        Utility.logMessageToFile(context, id, message, dir, fileName, callback);
    }

    /**
     * In debug builds, keeps a copy of an outgoing message in the app's "debug" folder.
     */
    public static void logMessageToFileForDebugging(Context context, long id, Message message, String fileName,
                                                    IMessageBuilderCallback callback) {
        // Outside debug builds nothing is logged.
        if (!Debug.DEBUG) {
            return;
        }
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available, so the app's
        // internal files directory is used instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        logMessageToFile(context, id, message, new File(base, "debug").getPath(), fileName, callback);
    }
}
