package com.samsung.vvm.common.mail;

import com.samsung.vvm.common.MessagingException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Content of a message part. writeTo declares no checked exceptions, so implementations such as
 * TextBody rethrow write failures unchecked.
 */
public interface Body {

    /**
     * Returns an input stream to read the contents of the body. Any Content-Transfer-Encoding present in the message
     * has been removed. The returned stream must be fully read, as some implementations may remove data from a file on
     * disk when the next part of the multipart message is read.
     *
     * @return an InputStream
     * @throws MessagingException
     */
    InputStream getInputStream() throws MessagingException;

    /**
     * Writes the body's content to the given stream.
     *
     * @param out
     */
    void writeTo(OutputStream out);
}
