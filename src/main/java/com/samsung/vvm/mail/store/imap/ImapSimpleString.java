package com.samsung.vvm.mail.store.imap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An atom or a quoted string. toString renders it as an IMAP quoted string, so it can be put
 * into a command as it is.
 */
public class ImapSimpleString extends ImapString {
    private String mString;

    public ImapSimpleString(String string) {
        mString = (string != null) ? string : "";
    }

    @Override
    public String getString() {
        return mString;
    }

    @Override
    public InputStream getAsStream() {
        return new ByteArrayInputStream(mString.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void destroy() {
        mString = "";
    }

    @Override
    public String toString() {
        return ImapUtility.imapQuoted(mString);
    }
}
