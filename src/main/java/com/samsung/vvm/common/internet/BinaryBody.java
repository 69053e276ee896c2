package com.samsung.vvm.common.internet;

import com.samsung.vvm.common.mail.Body;

import org.apache.commons.io.output.CloseShieldOutputStream;
import org.apache.james.mime4j.codec.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body held as its decoded bytes, such as a parsed or fetched part. Like TextBody, writeTo
 * writes the bytes Base64-encoded.
 */
public class BinaryBody implements Body {
    private final byte[] mData;

    public BinaryBody(byte[] data) {
        mData = data;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(mData);
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            Base64OutputStream base64 = new Base64OutputStream(CloseShieldOutputStream.wrap(out));
            base64.write(mData);
            base64.close();
        } catch (IOException e) {
            throw MimeUtility.sneakyThrow(e);
        }
    }
}
