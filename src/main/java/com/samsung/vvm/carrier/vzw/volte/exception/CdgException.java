/*
 * Wraps a metadata command failure as a MessagingException whose exception type is chosen by
 * matching a log text, ignoring case, against fixed SETMETADATA and GETMETADATA error phrases.
 */
package com.samsung.vvm.carrier.vzw.volte.exception;

import android.text.TextUtils;

import com.samsung.vvm.common.MessagingException;

public class CdgException extends MessagingException {

    public CdgException(String message) {
        super(message);
        updateExceptionCode(message);
    }

    /**
     * The first argument only selects the exception type, while the second becomes the exception
     * message.
     */
    public CdgException(String logMessage, String message) {
        super(message);
        updateExceptionCode(logMessage);
    }

    @Override
    protected void updateExceptionCode(String logMessage) {
        // Only acts while mExceptionType is still 0; null or empty text, or any other phrase,
        // leaves the type unchanged.
        if (mExceptionType == 0 && !TextUtils.isEmpty(logMessage)) {
            if (logMessage.equalsIgnoreCase("SETMETADATA application error")
                    || logMessage.equalsIgnoreCase("GETMETADATA application error")) {
                setExceptionType(46);
            }

            if (logMessage.equalsIgnoreCase("GETMETADATA invalid parameter")
                    || logMessage.equalsIgnoreCase("SETMETADATA invalid parameter")) {
                // Meta data error
                setExceptionType(47);
            }
        }
    }

}
