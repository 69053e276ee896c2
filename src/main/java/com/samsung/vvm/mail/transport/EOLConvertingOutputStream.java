package com.samsung.vvm.mail.transport;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Wrapper for an output stream that converts standalone \n characters to
 * the designated EOL = \r\n<br>
 * A \n that already follows a \r is passed through unchanged, and a trailing
 * \r is completed with \n on flush.<br>
 * It handles situations in which rfc822 compliant EOLs are not present in a message or file.
 */
public class EOLConvertingOutputStream extends FilterOutputStream {
    /**
     * Starts at 0, so a \n written first still gets a \r before it.
     */
    int mLastByte;
    /**
     * Counts bytes handed to write(), not bytes sent; "a\nb" gives 3 here but puts 4 bytes out.
     */
    int mSize=0;

    public EOLConvertingOutputStream(OutputStream out) {
        super(out);
    }

    public void flush() throws IOException {
        // A message that ends in a bare \r gets its \n here; a second flush adds nothing more.
        if (this.mLastByte == '\r') {
            super.write('\n');
            this.mLastByte = '\n';
        }
        super.flush();
    }

    public int getSize() {
        return mSize;
    }

    public void write(int oneByte) throws IOException {
        // Only a \n not already preceded by \r gets a \r inserted, so existing \r\n pairs are
        // never doubled.
        if (oneByte == '\n' && this.mLastByte != '\r') super.write('\r');
        super.write(oneByte);
        mSize++;
        this.mLastByte = oneByte;
    }
}
