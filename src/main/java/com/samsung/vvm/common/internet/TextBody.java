/*
 * Holds a string as a mail body and offers it two ways: getInputStream yields the plain UTF-8
 * bytes, while writeTo emits those same bytes Base64-encoded.
 */
package com.samsung.vvm.common.internet;

import android.util.Base64;

import com.samsung.vvm.common.mail.Body;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class TextBody implements Body {
    /**
     * A null text makes both getInputStream and writeTo fail, because getBytes is called on it.
     */
    String mText;

    public TextBody(String _text) {
        mText = _text;
    }

    /**
     * @return A stream which returns the UTF-8 bytes of the text.
     */
    @Override
    public InputStream getInputStream() {
        try {
            byte[] byteData = mText.getBytes("UTF-8");
            ByteArrayInputStream in = new ByteArrayInputStream(byteData);
            return in;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
            return null;
        }
    }

    public String getText() {
        return mText;
    }

    @Override
    public void writeTo(OutputStream out) {
        try {
            byte[] data = mText.getBytes("UTF-8");
            // Base64.CRLF makes the encoder end each output line with a CR LF pair instead of a
            // bare LF.
            out.write(Base64.encode(data, Base64.CRLF));
        } catch (Throwable t) {
            // Any failure, including a checked IOException from out.write, is rethrown unchanged;
            // sneakyThrow never returns, so the throw keyword only satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
