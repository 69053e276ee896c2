package com.samsung.vvm.common.mail;

import java.io.OutputStream;

/**
 * Extending Fetchable lets a Part sit in a FetchProfile next to Item constants.
 */
public interface Part extends Fetchable {
    int getSize();

    String[] getHeader(final String name);

    void setHeader(final String name, final String value);

    void addHeader(final String name, final String value);

    void removeHeader(final String name);

    Body getBody();

    void setBody(final Body body);

    /**
     * Returns the mime type as indicated by the MIME header.
     */
    String getMimeType();

    /**
     * Compares the mime type as indicated by the MIME header with the given type and returns true if they are equal
     */
    boolean isMimeType(final String mimeType);

    /**
     * Returns the content type as indicated by the MIME header.
     */
    String getContentType();

    /**
     * Returns the disposition as indicated by the MIME header.
     */
    String getDisposition();

    /**
     * Returns an extended header value for the provided name.
     *
     * @param name
     */
    String getExtendedHeader(final String name);

    /**
     * Sets an extended header value.
     *
     * @param name
     * @param value
     */
    void setExtendedHeader(final String name, final String value);

    /**
     * Returns the Content-ID.
     */
    String getContentId();

    /**
     * Writes the data for this part to the given stream.
     * @param out
     */
    void writeTo(final OutputStream out);
}
