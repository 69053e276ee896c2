package com.samsung.vvm.mail.store.imap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A literal ({n} followed by n bytes) held in memory. toString gives the text itself.
 */
public class ImapMemoryLiteral extends ImapString {
    private byte[] mData;

    ImapMemoryLiteral(byte[] data) {
        mData = data;
    }

    @Override
    public String getString() {
        return new String(mData, StandardCharsets.UTF_8);
    }

    @Override
    public InputStream getAsStream() {
        return new ByteArrayInputStream(mData);
    }

    @Override
    public void destroy() {
        mData = new byte[0];
    }
}
