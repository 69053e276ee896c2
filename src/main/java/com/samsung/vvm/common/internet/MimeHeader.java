package com.samsung.vvm.common.internet;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The header fields of a message or body part, in order. Values are held as text (folding
 * removed, encoded words decoded); writeTo encodes and folds them again.
 */
final class MimeHeader {
    static final String HEADER_CONTENT_TYPE = "Content-Type";
    static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    static final String HEADER_CONTENT_ID = "Content-ID";

    /**
     * Carries the IMAP part id of a body part. It stays on this side and is never written out.
     */
    static final String HEADER_ANDROID_ATTACHMENT_STORE_DATA = "X-Android-Attachment-StoreData";

    private final ArrayList<String[]> mFields = new ArrayList<>();

    void clear() {
        mFields.clear();
    }

    String getFirstHeader(String name) {
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                return field[1];
            }
        }
        return null;
    }

    /**
     * All values of the header, or null when it is absent.
     */
    String[] getHeader(String name) {
        ArrayList<String> values = new ArrayList<>();
        for (String[] field : mFields) {
            if (field[0].equalsIgnoreCase(name)) {
                values.add(field[1]);
            }
        }
        return values.isEmpty() ? null : values.toArray(new String[0]);
    }

    void addHeader(String name, String value) {
        mFields.add(new String[]{name, value});
    }

    /**
     * Replaces the first field of that name in place and drops any others.
     */
    void setHeader(String name, String value) {
        boolean replaced = false;
        for (int i = 0; i < mFields.size(); i++) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                if (replaced) {
                    mFields.remove(i--);
                } else {
                    mFields.set(i, new String[]{name, value});
                    replaced = true;
                }
            }
        }
        if (!replaced) {
            addHeader(name, value);
        }
    }

    void removeHeader(String name) {
        for (int i = mFields.size() - 1; i >= 0; i--) {
            if (mFields.get(i)[0].equalsIgnoreCase(name)) {
                mFields.remove(i);
            }
        }
    }

    void writeTo(OutputStream out) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        for (String[] field : mFields) {
            if (!HEADER_ANDROID_ATTACHMENT_STORE_DATA.equalsIgnoreCase(field[0]) && field[1] != null) {
                Rfc822Output.writeHeader(writer, field[0], field[1]);
            }
        }
        writer.flush();
    }
}
