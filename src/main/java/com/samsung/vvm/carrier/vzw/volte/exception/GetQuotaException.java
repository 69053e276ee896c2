/*
 * Wraps a GETQUOTA failure: the IMAP response becomes the message, and the separate error code
 * picks the exception type by a match that ignores case.
 */
package com.samsung.vvm.carrier.vzw.volte.exception;

import android.text.TextUtils;

import com.samsung.vvm.common.MessagingException;

public class GetQuotaException extends MessagingException {

    public GetQuotaException(String errorCode, String imapResponse) {
        super(imapResponse);
        updateExceptionCode(errorCode);
    }

    @Override
    protected void updateExceptionCode(String line) {
        // Only a type still at 0 is replaced; a null, empty or unmatched code leaves it as it is.
        if (mExceptionType == 0) {
            if (!TextUtils.isEmpty(line)) {
                if (line.equalsIgnoreCase("getquota error: no such mailbox")) {
                    setExceptionType(42);
                } else if (line.equalsIgnoreCase("getquota error: no such mailbox")) {
                    setExceptionType(43);
                }
            }
        }
    }
}
