package com.samsung.vvm.mail.transport;

import java.io.OutputStream;

/**
 * This class class is used to count size of the bytes passing through.
 */
public class CountingOutputStream extends OutputStream {
    /**
     * Only grows, and never resets, so a new instance is needed for each measurement.
     */
    private long mCount = 0;

    public CountingOutputStream() {
        super();
    }

    /**
     * Returns count of the bytes
     * @return count
     */
    public long getCount() {
        return this.mCount;
    }

    /* (non-Javadoc)
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int oneByte) {
        // Only the count is kept and the byte itself is dropped, so this stream measures a size
        // without buffering data.
        this.mCount++;
    }
}
