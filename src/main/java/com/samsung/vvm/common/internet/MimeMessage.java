package com.samsung.vvm.common.internet;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.mail.Address;
import com.samsung.vvm.common.mail.Body;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Multipart;
import com.samsung.vvm.common.mail.Part;

import org.apache.commons.io.IOUtils;
import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.util.ByteSequence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.IdentityHashMap;

/**
 * A MIME message: header fields and a body, which is a MimeMultipart of MimeBodyParts or a single
 * decoded body. parse reads RFC 822 / MIME from a stream, writeTo writes it back.
 */
public class MimeMessage extends Message {

    protected final MimeHeader mHeader = new MimeHeader();

    protected MimeHeader mExtendedHeader;

    protected Body mBody;

    protected int mSize;

    public MimeMessage() {
    }

    /**
     * Parses the message from in, e.g. a stored .eml file.
     */
    public MimeMessage(InputStream in) throws IOException, MessagingException {
        parse(in);
    }

    /**
     * Replaces the headers and body with those read from in. Transfer encodings are removed from
     * the bodies; a message/rfc822 part is kept whole as its body. Each body part gets its IMAP
     * part id ("1", "2.1", or "TEXT" for a single-part message) in the internal store-data header.
     * The UID, flags, internal date and size stay as they are.
     */
    public void parse(InputStream in) throws IOException {
        mHeader.clear();
        mBody = null;
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentDecoding(true);
        parser.setNoRecurse();
        parser.setContentHandler(new Builder());
        try {
            parser.parse(in);
        } catch (MimeException e) {
            throw new IOException(e);
        }
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public String[] getHeader(String name) {
        return mHeader.getHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        mHeader.setHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        mHeader.addHeader(name, value);
    }

    @Override
    public void removeHeader(String name) {
        mHeader.removeHeader(name);
    }

    @Override
    public Body getBody() {
        return mBody;
    }

    /**
     * A multipart body also sets Content-Type (with its boundary) and MIME-Version; a TextBody
     * sets a UTF-8 charset and Base64, the encoding TextBody itself writes.
     */
    @Override
    public void setBody(Body body) {
        mBody = body;
        if (body instanceof Multipart) {
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, ((Multipart) body).getContentType());
            setHeader("MIME-Version", "1.0");
        } else {
            MimeUtility.setLeafBodyHeaders(mHeader, body);
        }
    }

    @Override
    public String getContentType() {
        String contentType = mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        return contentType != null ? contentType : "text/plain";
    }

    @Override
    public String getDisposition() {
        return mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_DISPOSITION);
    }

    @Override
    public String getContentId() {
        return MimeUtility.stripContentId(mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_ID));
    }

    @Override
    public String getMimeType() {
        return MimeUtility.getMimeType(getContentType());
    }

    @Override
    public boolean isMimeType(String mimeType) {
        return getMimeType().equalsIgnoreCase(mimeType);
    }

    @Override
    public String getExtendedHeader(String name) {
        return mExtendedHeader != null ? mExtendedHeader.getFirstHeader(name) : null;
    }

    @Override
    public void setExtendedHeader(String name, String value) {
        if (mExtendedHeader == null) {
            mExtendedHeader = new MimeHeader();
        }
        if (value == null) {
            mExtendedHeader.removeHeader(name);
        } else {
            mExtendedHeader.setHeader(name, value);
        }
    }

    @Override
    public Date getHeaderTypeDate(String name) {
        return MimeUtility.parseDate(mHeader.getFirstHeader(name));
    }

    /**
     * Sets header name to date in RFC 822 form; getHeaderTypeDate reads it back.
     */
    public void setTypeDateHeader(String name, Date date) {
        setHeader(name, MimeUtility.formatDate(date));
    }

    @Override
    public void setMessageId(String messageId) {
        setHeader("Message-ID", messageId);
    }

    @Override
    public Address[] getRecipients(RecipientType type) {
        String name = (type == RecipientType.TO) ? "To" : (type == RecipientType.CC) ? "Cc" : "Bcc";
        String[] values = mHeader.getHeader(name);
        return Address.parse(values == null ? null : String.join(", ", values));
    }

    /**
     * Writes the header and the body, encoded as its Content-Transfer-Encoding says.
     */
    @Override
    public void writeTo(OutputStream out) {
        try {
            mHeader.writeTo(out);
            out.write('\r');
            out.write('\n');
            if (mBody != null) {
                MimeUtility.writeBody(mHeader, mBody, out);
            }
            out.flush();
        } catch (IOException e) {
            throw MimeUtility.sneakyThrow(e);
        }
    }

    /**
     * Turns the parser's events into this message's part tree.
     */
    private class Builder extends AbstractContentHandler {
        private final ArrayDeque<Object> mStack = new ArrayDeque<>();
        private final IdentityHashMap<Object, String> mPartIds = new IdentityHashMap<>();

        @Override
        public void startMessage() {
            mStack.push(MimeMessage.this);
            mPartIds.put(MimeMessage.this, "");
        }

        @Override
        public void endMessage() {
            mStack.pop();
        }

        @Override
        public void startBodyPart() {
            MimeMultipart multipart = (MimeMultipart) mStack.peek();
            MimeBodyPart bodyPart = new MimeBodyPart();
            multipart.addBodyPart(bodyPart);
            String prefix = mPartIds.get(multipart);
            mPartIds.put(bodyPart, (prefix.isEmpty() ? "" : prefix + ".") + multipart.getCount());
            mStack.push(bodyPart);
        }

        @Override
        public void endBodyPart() {
            mStack.pop();
        }

        @Override
        public void field(Field field) {
            headerOf(mStack.peek()).addHeader(field.getName(), decodeFieldValue(field));
        }

        @Override
        public void startMultipart(BodyDescriptor bd) {
            Part part = (Part) mStack.peek();
            MimeMultipart multipart = new MimeMultipart(part.getContentType());
            if (part instanceof MimeMessage) {
                ((MimeMessage) part).mBody = multipart;
            } else {
                ((MimeBodyPart) part).mBody = multipart;
            }
            mPartIds.put(multipart, mPartIds.get(part));
            mStack.push(multipart);
        }

        @Override
        public void endMultipart() {
            mStack.pop();
        }

        @Override
        public void preamble(InputStream is) throws IOException {
            String preamble = new String(IOUtils.toByteArray(is), StandardCharsets.UTF_8);
            if (!preamble.trim().isEmpty()) {
                ((MimeMultipart) mStack.peek()).mPreamble = preamble;
            }
        }

        @Override
        public void body(BodyDescriptor bd, InputStream is) throws IOException {
            Object part = mStack.peek();
            byte[] data = IOUtils.toByteArray(is);
            String partId;
            if (part == MimeMessage.this) {
                // A header-only parse (no body at all) leaves the body unset.
                if (data.length == 0) {
                    return;
                }
                mBody = new BinaryBody(data);
                partId = "TEXT";
            } else {
                ((MimeBodyPart) part).mBody = new BinaryBody(data);
                partId = mPartIds.get(part);
            }
            MimeHeader header = headerOf(part);
            if (header.getFirstHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA) == null) {
                header.addHeader(MimeHeader.HEADER_ANDROID_ATTACHMENT_STORE_DATA, partId);
            }
        }

        private MimeHeader headerOf(Object part) {
            return (part instanceof MimeMessage) ? ((MimeMessage) part).mHeader : ((MimeBodyPart) part).mHeader;
        }
    }

    /**
     * The field's value as text: the raw bytes read as UTF-8, unfolded, trimmed and with RFC 2047
     * encoded words decoded.
     */
    static String decodeFieldValue(Field field) {
        String value;
        ByteSequence raw = field.getRaw();
        if (raw != null) {
            String line = new String(raw.toByteArray(), StandardCharsets.UTF_8);
            int colon = line.indexOf(':');
            value = colon >= 0 ? line.substring(colon + 1) : field.getBody();
        } else {
            value = field.getBody();
        }
        value = MimeUtility.unfold(value).trim();
        return DecoderUtil.decodeEncodedWords(value, DecodeMonitor.SILENT);
    }
}
