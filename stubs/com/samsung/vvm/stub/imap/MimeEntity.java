// Stands in for the carrier's voicemail IMAP server: the MIME view of a stored message (BODYSTRUCTURE, ENVELOPE, body sections).
package com.samsung.vvm.stub.imap;

import static com.samsung.vvm.stub.imap.VoicemailImapServer.ascii;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One MIME entity of a raw message: header lines, content type, and its children (multipart
 * parts, or the embedded message of a message/rfc822 part). Offsets point into the shared raw bytes.
 */
final class MimeEntity {
    private static final Pattern ADDRESS = Pattern.compile("\\s*(?:\"?([^\"<]*?)\"?\\s*<)?([^<>@\\s]+)(?:@([^<>\\s]+))?>?\\s*");
    private final byte[] mRaw;
    private final int mStart;
    private final int mBodyStart;
    private final int mEnd;
    /** name, unfolded value, raw lines (CRLF-terminated) */
    private final List<String[]> mHeaders = new ArrayList<>();
    private final String mType;
    private final String mSubtype;
    private final Map<String, String> mParams;
    private final List<MimeEntity> mParts;
    private final MimeEntity mMessage;

    MimeEntity(byte[] raw, int start, int end) {
        mRaw = raw;
        mStart = start;
        mEnd = end;
        // stored messages have CRLF line ends; the header ends at the first empty line
        int blank = start + 1 < end && raw[start] == '\r' && raw[start + 1] == '\n' ? start - 2 : indexOf(ascii("\r\n\r\n"), start);
        mBodyStart = blank < 0 ? end : blank + 4;
        parseHeaders(new String(raw, start, mBodyStart - start, StandardCharsets.ISO_8859_1));

        String contentType = header("Content-Type");
        String[] typeAndParams = splitParams(contentType == null ? "text/plain" : contentType);
        String type = typeAndParams[0].trim().toLowerCase(Locale.ROOT);
        int slash = type.indexOf('/');
        mType = slash > 0 ? type.substring(0, slash) : (type.isEmpty() ? "text" : type);
        mSubtype = slash > 0 ? type.substring(slash + 1) : "plain";
        mParams = params(typeAndParams);
        if ("text".equals(mType)) mParams.putIfAbsent("charset", "us-ascii");
        mParts = "multipart".equals(mType) && mParams.containsKey("boundary") ? splitMultipart(mParams.get("boundary")) : null;
        mMessage = "message".equals(mType) && "rfc822".equals(mSubtype) ? new MimeEntity(raw, mBodyStart, mEnd) : null;
    }

    private void parseHeaders(String text) {
        for (String line : text.split("\r?\n")) {
            if (line.isEmpty()) continue;
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !mHeaders.isEmpty()) {
                String[] last = mHeaders.get(mHeaders.size() - 1);
                // Folded lines are joined with one space after trimming, unlike RFC 5322
                // unfolding, which removes only the CRLF and keeps the leading whitespace, so "a"
                // folded onto "  b" reads "a b" here and "a  b" by that rule.
                last[1] = last[1] + " " + line.trim();
                last[2] = last[2] + line + "\r\n";
            } else {
                int colon = line.indexOf(':');
                if (colon > 0) mHeaders.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim(), line + "\r\n"});
            }
        }
    }

    String header(String name) {
        return mHeaders.stream().filter(h -> h[0].equalsIgnoreCase(name)).map(h -> h[1]).findFirst().orElse(null);
    }

    /** Splits "value; a=b; c=\"d;e\"" at the semicolons outside quotes. */
    private static String[] splitParams(String value) {
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (char c : value.toCharArray()) {
            if (c == '"') quoted = !quoted;
            if (c == ';' && !quoted) { out.add(sb.toString()); sb.setLength(0); } else sb.append(c);
        }
        out.add(sb.toString());
        return out.toArray(new String[0]);
    }

    private static Map<String, String> params(String[] parts) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                String v = parts[i].substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                map.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT), v);
            }
        }
        return map;
    }

    private List<MimeEntity> splitMultipart(String boundary) {
        List<MimeEntity> parts = new ArrayList<>();
        byte[] delim = ascii("--" + boundary);
        int pos = mBodyStart;
        int partStart = -1;
        while (true) {
            int i = indexOf(delim, pos);
            if (i < 0) break;
            if (i != mBodyStart && mRaw[i - 1] != '\n') { pos = i + 1; continue; }
            if (partStart >= 0) {
                int partEnd = i;
                if (partEnd > partStart && mRaw[partEnd - 1] == '\n') partEnd--;
                if (partEnd > partStart && mRaw[partEnd - 1] == '\r') partEnd--;
                parts.add(new MimeEntity(mRaw, partStart, partEnd));
            }
            int after = i + delim.length;
            if (after + 1 < mEnd && mRaw[after] == '-' && mRaw[after + 1] == '-') break;
            int nl = after;
            while (nl < mEnd && mRaw[nl] != '\n') nl++;
            if (nl >= mEnd) break;
            partStart = nl + 1;
            pos = partStart;
        }
        return parts;
    }

    private int indexOf(byte[] what, int from) {
        outer:
        for (int i = from; i + what.length <= mEnd; i++) {
            for (int j = 0; j < what.length; j++) {
                if (mRaw[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    byte[] whole() { return Arrays.copyOfRange(mRaw, mStart, mEnd); }
    byte[] head() { return Arrays.copyOfRange(mRaw, mStart, mBodyStart); }
    byte[] body() { return Arrays.copyOfRange(mRaw, mBodyStart, mEnd); }

    /** The header lines named (or, with not, all others), then the blank line. */
    private byte[] headerFields(List<String> names, boolean not) {
        StringBuilder sb = new StringBuilder();
        for (String[] h : mHeaders) {
            boolean listed = names.stream().anyMatch(n -> n.equalsIgnoreCase(h[0]));
            if (listed != not) sb.append(h[2]);
        }
        return sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Part n below this entity; top is true for the message itself. */
    private MimeEntity child(int n, boolean top) {
        MimeEntity base = (!top && mMessage != null) ? mMessage : this;
        if (base.mParts != null) {
            return n >= 1 && n <= base.mParts.size() ? base.mParts.get(n - 1) : null;
        }
        return (n == 1 && (top || base != this)) ? base : null;
    }

    /**
     * RFC 3501 section text: "", HEADER, TEXT, HEADER.FIELDS (..), HEADER.FIELDS.NOT (..), n[.n...],
     * n.MIME, n.HEADER, n.TEXT. Returns null when the section does not exist.
     */
    byte[] section(String spec) {
        MimeEntity cur = this;
        boolean top = true;
        int i = 0;
        while (i < spec.length() && Character.isDigit(spec.charAt(i))) {
            int j = i;
            while (j < spec.length() && Character.isDigit(spec.charAt(j))) j++;
            cur = cur.child(Integer.parseInt(spec.substring(i, j)), top);
            if (cur == null) return null;
            top = false;
            i = j < spec.length() && spec.charAt(j) == '.' ? j + 1 : j;
        }
        String rest = spec.substring(i).trim().toUpperCase(Locale.ROOT);
        if (rest.isEmpty()) return top ? cur.whole() : cur.body();
        if (rest.equals("MIME")) return top ? null : cur.head();
        MimeEntity msg = top ? cur : cur.mMessage;
        if (msg == null) return null;
        if (rest.equals("HEADER")) return msg.head();
        if (rest.equals("TEXT")) return msg.body();
        if (rest.startsWith("HEADER.FIELDS")) {
            int open = rest.indexOf('('), close = rest.lastIndexOf(')');
            List<String> names = new ArrayList<>();
            if (open >= 0 && close > open) {
                for (String n : rest.substring(open + 1, close).trim().split("\\s+")) {
                    if (!n.isEmpty()) names.add(n.replace("\"", ""));
                }
            }
            return msg.headerFields(names, rest.startsWith("HEADER.FIELDS.NOT"));
        }
        return null;
    }

    /** BODYSTRUCTURE of RFC 3501 7.4.2, with the extension data. */
    void bodyStructure(StringBuilder sb) {
        sb.append('(');
        if (mParts != null) {
            for (MimeEntity part : mParts) part.bodyStructure(sb);
            sb.append(' ').append(quote(mSubtype)).append(' ').append(paramList(mParams)).append(' ').append(disposition());
            sb.append(' ').append(nstring(header("Content-Language"))).append(' ').append(nstring(header("Content-Location"))).append(')');
            return;
        }
        sb.append(quote(mType)).append(' ').append(quote(mSubtype)).append(' ').append(paramList(mParams));
        sb.append(' ').append(nstring(header("Content-ID"))).append(' ').append(nstring(header("Content-Description")));
        String encoding = header("Content-Transfer-Encoding");
        sb.append(' ').append(quote(encoding == null ? "7BIT" : encoding.toUpperCase(Locale.ROOT)));
        sb.append(' ').append(mEnd - mBodyStart);
        if (mMessage != null) {
            sb.append(' ');
            mMessage.envelope(sb);
            sb.append(' ');
            mMessage.bodyStructure(sb);
            sb.append(' ').append(lines());
        } else if ("text".equals(mType)) {
            sb.append(' ').append(lines());
        }
        sb.append(' ').append(nstring(header("Content-MD5"))).append(' ').append(disposition());
        sb.append(' ').append(nstring(header("Content-Language"))).append(' ').append(nstring(header("Content-Location"))).append(')');
    }

    private int lines() {
        int n = 0;
        for (int i = mBodyStart; i < mEnd; i++) if (mRaw[i] == '\n') n++;
        return (mEnd > mBodyStart && mRaw[mEnd - 1] != '\n') ? n + 1 : n;
    }

    private String disposition() {
        String value = header("Content-Disposition");
        if (value == null) return "NIL";
        String[] parts = splitParams(value);
        return "(" + quote(parts[0].trim()) + " " + paramList(params(parts)) + ")";
    }

    private static String paramList(Map<String, String> params) {
        if (params.isEmpty()) return "NIL";
        StringBuilder sb = new StringBuilder("(");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 1) sb.append(' ');
            sb.append(quote(e.getKey())).append(' ').append(quote(e.getValue()));
        }
        return sb.append(')').toString();
    }

    /** ENVELOPE of RFC 3501 7.4.2; sender and reply-to default to from. */
    void envelope(StringBuilder sb) {
        String from = addresses(header("From"));
        String sender = header("Sender") == null ? from : addresses(header("Sender"));
        String replyTo = header("Reply-To") == null ? from : addresses(header("Reply-To"));
        sb.append('(').append(nstring(header("Date"))).append(' ').append(nstring(header("Subject")))
                .append(' ').append(from).append(' ').append(sender).append(' ').append(replyTo)
                .append(' ').append(addresses(header("To"))).append(' ').append(addresses(header("Cc")))
                .append(' ').append(addresses(header("Bcc"))).append(' ').append(nstring(header("In-Reply-To")))
                .append(' ').append(nstring(header("Message-ID"))).append(')');
    }

    /** An address list as ((name NIL mailbox host) ...); "Name <box@host>" and bare box@host forms. */
    private static String addresses(String value) {
        if (value == null || value.isBlank()) return "NIL";
        StringBuilder sb = new StringBuilder("(");
        for (String a : value.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            Matcher m = ADDRESS.matcher(a);
            // Unlike RFC 3501, which marks an address group in an ENVELOPE with a start entry that
            // has a NIL host and an all-NIL end entry, this stub has no group form: each
            // comma-split entry either matches ADDRESS and becomes one address or is left out, so
            // an entry such as "team: a@b" is dropped.
            if (!m.matches()) continue;
            String name = m.group(1) == null || m.group(1).isBlank() ? null : m.group(1).trim();
            sb.append('(').append(nstring(name)).append(" NIL ").append(nstring(m.group(2))).append(' ').append(nstring(m.group(3))).append(')');
        }
        return sb.length() == 1 ? "NIL" : sb.append(')').toString();
    }

    static String nstring(String s) {
        return s == null ? "NIL" : quote(s);
    }

    /** IMAP quoted string, or a literal when the text holds CR, LF or 8-bit characters. */
    static String quote(String s) {
        for (char c : s.toCharArray()) {
            if (c == '\r' || c == '\n' || c > 0x7e) {
                return "{" + s.getBytes(StandardCharsets.ISO_8859_1).length + "}\r\n" + s;
            }
        }
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
