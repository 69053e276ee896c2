package com.samsung.vvm.common.internet;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.mail.Body;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Multipart;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.utils.Log;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.james.mime4j.codec.Base64InputStream;
import org.apache.james.mime4j.codec.Base64OutputStream;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.QuotedPrintableInputStream;
import org.apache.james.mime4j.codec.QuotedPrintableOutputStream;
import org.apache.james.mime4j.stream.NameValuePair;
import org.apache.james.mime4j.stream.RawBody;
import org.apache.james.mime4j.stream.RawField;
import org.apache.james.mime4j.stream.RawFieldParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for MIME parts: walking the part tree, reading text and header parameters, and the
 * transfer encodings.
 */
public class MimeUtility {
    private static final String TAG = "UnifiedVVM_MimeUtility";

    private static final String[] DATE_PATTERNS = {
            "EEE, d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm:ss z",
            "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm Z",
    };

    /**
     * Sorts the leaves of the part tree. A text/plain or text/html part that is not marked as an
     * attachment and has no file name is viewable; every other leaf (audio, a transcription sent
     * as an attachment, an embedded message/rfc822) is an attachment.
     */
    public static void collectParts(Part part, ArrayList<Part> viewables, ArrayList<Part> attachments) {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                collectParts(multipart.getBodyPart(i), viewables, attachments);
            }
            return;
        }
        String disposition = part.getDisposition();
        boolean isAttachment = disposition != null
                && "attachment".equalsIgnoreCase(getHeaderParameter(disposition, null));
        boolean hasFileName = getHeaderParameter(disposition, "filename") != null
                || getHeaderParameter(part.getContentType(), "name") != null;
        String mimeType = part.getMimeType();
        if (!isAttachment && !hasFileName && ("text/plain".equals(mimeType) || "text/html".equals(mimeType))) {
            viewables.add(part);
        } else {
            attachments.add(part);
        }
    }

    /**
     * The message embedded in a message/rfc822 part (as in a delivery status report), parsed, or
     * null when there is none.
     */
    public static Message getRfc822Part(Message message) {
        Part part = findPartOfType(message, "message/rfc822");
        if (part == null || part.getBody() == null) {
            return null;
        }
        try (InputStream in = part.getBody().getInputStream()) {
            return new MimeMessage(in);
        } catch (IOException | MessagingException e) {
            Log.e(TAG, "getRfc822Part: " + e);
            return null;
        }
    }

    private static Part findPartOfType(Part part, String mimeType) {
        Body body = part.getBody();
        if (body instanceof Multipart) {
            Multipart multipart = (Multipart) body;
            for (int i = 0; i < multipart.getCount(); i++) {
                Part found = findPartOfType(multipart.getBodyPart(i), mimeType);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        return mimeType.equalsIgnoreCase(part.getMimeType()) ? part : null;
    }

    /**
     * The decoded text of a text/* part in its charset (UTF-8 when none is given), or null for a
     * part that is not text or has no body.
     */
    public static String getTextFromPart(Part part) {
        if (part == null || part.getBody() == null || !part.getMimeType().startsWith("text/")) {
            return null;
        }
        Charset charset = StandardCharsets.UTF_8;
        String charsetName = getHeaderParameter(part.getContentType(), "charset");
        if (charsetName != null) {
            try {
                charset = Charset.forName(charsetName);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "getTextFromPart: unknown charset " + charsetName);
            }
        }
        try (InputStream in = part.getBody().getInputStream()) {
            return new String(IOUtils.toByteArray(in), charset);
        } catch (IOException | MessagingException e) {
            Log.e(TAG, "getTextFromPart: " + e);
            return null;
        }
    }

    /**
     * A parameter of a structured header value: getHeaderParameter("audio/amr; name=\"a.amr\"",
     * "name") gives a.amr. A null name gives the value before the parameters. Null when absent.
     */
    public static String getHeaderParameter(String header, String name) {
        if (header == null) {
            return null;
        }
        RawBody body = RawFieldParser.DEFAULT.parseRawBody(new RawField("X", unfold(header)));
        if (name == null) {
            return body.getValue();
        }
        for (NameValuePair param : body.getParams()) {
            if (name.equalsIgnoreCase(param.getName())) {
                return param.getValue();
            }
        }
        return null;
    }

    /**
     * Wraps in so that reading it removes the given Content-Transfer-Encoding (base64 or
     * quoted-printable; anything else is read as it is).
     */
    public static InputStream getInputStreamForContentTransferEncoding(InputStream in, String encoding) {
        if (encoding != null) {
            encoding = getHeaderParameter(encoding, null);
        }
        if ("base64".equalsIgnoreCase(encoding)) {
            return new Base64InputStream(in, DecodeMonitor.SILENT);
        }
        if ("quoted-printable".equalsIgnoreCase(encoding)) {
            return new QuotedPrintableInputStream(in, DecodeMonitor.SILENT);
        }
        return in;
    }

    static String getMimeType(String contentType) {
        String mimeType = getHeaderParameter(contentType, null);
        return (mimeType == null || mimeType.isEmpty()) ? "text/plain" : mimeType.toLowerCase(Locale.US);
    }

    static String stripContentId(String contentId) {
        if (contentId == null) {
            return null;
        }
        contentId = contentId.trim();
        if (contentId.startsWith("<") && contentId.endsWith(">")) {
            contentId = contentId.substring(1, contentId.length() - 1);
        }
        return contentId;
    }

    /**
     * Removes header folding: a line break followed by blank space.
     */
    static String unfold(String s) {
        return s == null ? null : s.replaceAll("\r?\n", "");
    }

    static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        String date = value.replaceAll("\\([^)]*\\)", "").replaceAll("\\s+", " ").trim();
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(date);
    }

    /**
     * Headers that go with a new leaf body: a TextBody is UTF-8 text written in Base64; any other
     * body is written in Base64 unless the part already names an encoding.
     */
    static void setLeafBodyHeaders(MimeHeader header, Body body) {
        if (body instanceof TextBody) {
            header.setHeader(MimeHeader.HEADER_CONTENT_TYPE,
                    getMimeType(header.getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE)) + ";\n charset=utf-8");
            header.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
        } else if (body != null && header.getFirstHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING) == null) {
            header.setHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING, "base64");
        }
    }

    /**
     * Writes body in the Content-Transfer-Encoding of header: base64, quoted-printable, or the
     * bytes as they are (7bit, 8bit, binary).
     */
    static void writeBody(MimeHeader header, Body body, OutputStream out) throws IOException {
        if (body instanceof Multipart) {
            body.writeTo(out);
            return;
        }
        String encoding = getHeaderParameter(header.getFirstHeader(MimeHeader.HEADER_CONTENT_TRANSFER_ENCODING), null);
        InputStream in;
        try {
            in = body.getInputStream();
        } catch (MessagingException e) {
            throw new IOException(e);
        }
        try {
            if ("base64".equalsIgnoreCase(encoding)) {
                OutputStream base64 = new Base64OutputStream(CloseShieldOutputStream.wrap(out));
                IOUtils.copy(in, base64);
                base64.close();
            } else if ("quoted-printable".equalsIgnoreCase(encoding)) {
                OutputStream qp = new QuotedPrintableOutputStream(CloseShieldOutputStream.wrap(out), false);
                IOUtils.copy(in, qp);
                qp.close();
            } else {
                IOUtils.copy(in, out);
            }
        } finally {
            in.close();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
