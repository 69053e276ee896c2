/*
 * Wraps a SELECT failure: the IMAP response becomes the message, and the error code sets type 41
 * when it equals either public phrase, ignoring case.
 */
package com.samsung.vvm.carrier.vzw.volte.exception;

import android.text.TextUtils;

import com.samsung.vvm.common.MessagingException;

public class SelectExecuteException extends MessagingException {
    public static final String STR_INTERNAL_ERROR = "internal error";
    public static final String STR_TEMP_ERROR = "Temporary not available";

    public SelectExecuteException(int type) {
        super(type);
    }

    public SelectExecuteException(String errorCode, String imapResponse) {
        super(imapResponse);
        updateExceptionCode(errorCode);
    }

    @Override
    protected void updateExceptionCode(String line) {
        if (mExceptionType == 0) {
            if (!TextUtils.isEmpty(line)) {
                // Both phrases share one type and must match whole, spaces included; any other
                // code leaves mExceptionType as it was.
                if (STR_INTERNAL_ERROR.equalsIgnoreCase(line) || STR_TEMP_ERROR.equalsIgnoreCase(line)) {
                    setExceptionType(41);
                }
            }
        }
    }
}
