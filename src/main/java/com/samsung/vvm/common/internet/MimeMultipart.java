/*
 * Writes a list of body parts as one multipart body, each after a boundary delimiter line, then a
 * closing delimiter. A new multipart makes its own boundary and Content-Type. One read from a
 * message takes its boundary from the given Content-Type, so writing it back uses the same
 * boundary.
 */
package com.samsung.vvm.common.internet;

import com.samsung.vvm.common.mail.BodyPart;
import com.samsung.vvm.common.mail.Multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

/**
 * A multipart/* body: its parts separated by a boundary.
 */
public class MimeMultipart extends Multipart {

    /**
     * Text before the first delimiter, written first when set.
     */
    protected String mPreamble;

    protected String mBoundary;

    /**
     * A new multipart/mixed with a fresh boundary.
     */
    public MimeMultipart() {
        // A random UUID with its dashes removed makes it unlikely that the boundary occurs inside
        // any part's content.
        mBoundary = "--_vvm_" + UUID.randomUUID().toString().replace("-", "");
        setSubType("mixed");
    }

    /**
     * A multipart read from a message, keeping its Content-Type and boundary.
     */
    public MimeMultipart(String contentType) {
        mContentType = contentType;
        // Null when the Content-Type has no boundary parameter.
        mBoundary = MimeUtility.getHeaderParameter(contentType, "boundary");
    }

    public void setSubType(String subType) {
        // Uses the current mBoundary, so the boundary has to be set before this is called.
        mContentType = String.format(Locale.US, "multipart/%s; boundary=\"%s\"", subType, mBoundary);
    }

    /**
     * The parts as they are written by writeTo.
     */
    @Override
    public InputStream getInputStream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole body is built in memory again on each call.
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            if (mPreamble != null) {
                out.write((mPreamble + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            byte[] delimiter = ("--" + mBoundary + "\r\n").getBytes(StandardCharsets.US_ASCII);
            for (BodyPart part : mParts) {
                out.write(delimiter);
                part.writeTo(out);
                // The CRLF after each part comes before the next delimiter line, so the part's own
                // bytes are left as they are.
                out.write('\r');
                out.write('\n');
            }
            // The closing delimiter carries two trailing dashes and ends the multipart.
            out.write(("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII));
        } catch (IOException e) {
            throw MimeUtility.sneakyThrow(e);
        }
    }
}
