/*
 * Holds one MIME part's header fields and body and writes them out in wire form. Header access
 * goes through a MimeHeader. setBody keeps the encoding headers in step with the body, and writeTo
 * then relies on those headers, through MimeUtility.writeBody, to encode the body. The extended
 * header is a separate set, made on first write, that writeTo never emits.
 */
package com.samsung.vvm.common.internet;

import com.samsung.vvm.common.mail.Body;
import com.samsung.vvm.common.mail.BodyPart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One part of a MimeMultipart: header fields and a body.
 */
public class MimeBodyPart extends BodyPart {

    protected final MimeHeader mHeader = new MimeHeader();

    /**
     * Null until setExtendedHeader is first called; getExtendedHeader answers null until then.
     */
    protected MimeHeader mExtendedHeader;

    protected Body mBody;

    /**
     * Not taken from the body; it stays 0 until setSize is called.
     */
    protected int mSize;

    public MimeBodyPart() {
    }

    @Override
    public int getSize() {
        return mSize;
    }

    /**
     * The expected size of the part, which fetch progress is measured against.
     */
    public void setSize(int size) {
        mSize = size;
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
     * A multipart body also sets Content-Type with its boundary; a TextBody sets a UTF-8 charset
     * and Base64.
     */
    @Override
    public void setBody(Body body) {
        mBody = body;
        // For any body that is not a MimeMultipart, setLeafBodyHeaders sets the encoding; e.g. a
        // non-text body with no Content-Transfer-Encoding gets base64.
        if (body instanceof MimeMultipart) {
            setHeader(MimeHeader.HEADER_CONTENT_TYPE, ((MimeMultipart) body).getContentType());
        } else {
            MimeUtility.setLeafBodyHeaders(mHeader, body);
        }
    }

    @Override
    public String getContentType() {
        String contentType = mHeader.getFirstHeader(MimeHeader.HEADER_CONTENT_TYPE);
        // A part with no Content-Type counts as text/plain, and getMimeType and isMimeType build
        // on this.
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
        // A null value removes the field instead of storing null.
        if (value == null) {
            mExtendedHeader.removeHeader(name);
        } else {
            mExtendedHeader.setHeader(name, value);
        }
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            mHeader.writeTo(out);
            // The blank CRLF line ends the header block; without it the body would be read as more
            // header fields.
            out.write('\r');
            out.write('\n');
            // A part with no body still writes its header and the blank line.
            if (mBody != null) {
                MimeUtility.writeBody(mHeader, mBody, out);
            }
        } catch (IOException e) {
            // sneakyThrow rethrows the IOException unchecked, since writeTo declares no exception.
            throw MimeUtility.sneakyThrow(e);
        }
    }
}
