/*
 * Signals a failed language change, carrying either a type given directly or one derived from the
 * server's result text.
 */
package com.samsung.vvm.carrier.vzw.volte.exception;

import android.text.TextUtils;

import com.samsung.vvm.common.MessagingException;

public class LanguageChangeException extends MessagingException {
    public LanguageChangeException(int type) {
        super(type);
    }

    /**
     * The log text is checked as well, but it can only set a type while mExceptionType is still 0.
     */
    public LanguageChangeException(int errType, String log) {
        super(errType, log);
        updateExceptionCode(log);
    }

    public LanguageChangeException(String result) {
        super(result);
        updateExceptionCode(result);
    }

    @Override
    protected void updateExceptionCode(String result) {
        if (mExceptionType == 0) {
            if (!TextUtils.isEmpty(result)) {
                // Matching ignores case, so "Invalid Language" also maps to 23.
                if (result.equalsIgnoreCase("invalid language")) {
                    setExceptionType(23);
                }
            }
        }
    }

}
