/*
 * Represents a failed password change and maps the server's result text, ignoring case, onto one
 * of three exception types: a length problem, an old-password mismatch or invalid characters.
 * Constructors take a type directly, a type plus log text, or just the result text, which also
 * becomes the message.
 */
package com.samsung.vvm.carrier.vzw.volte.exception;

import android.text.TextUtils;

import com.samsung.vvm.common.MessagingException;

public class PasswordChangeException extends MessagingException {
    /**
     * Fixed result phrases compared against the server text; nothing here reassigns them.
     */
    private static String invalidPasswordCharacters = "password contains invalid characters";
    private static String oldPasswordMismatch = "old password mismatch";
    private static String passwordTooLong = "password too long";
    private static String passwordTooShort = "password too short";

    public PasswordChangeException(int type) {
        super(type);
    }

    public PasswordChangeException(int errType, String log) {
        super(errType, log);
        updateExceptionCode(log);
    }

    public PasswordChangeException(String result) {
        super(result);
        updateExceptionCode(result);
    }

    @Override
    protected void updateExceptionCode(String result) {
        if (mExceptionType == 0) {
            if (!TextUtils.isEmpty(result)) {
                // Too long and too short share type 24, so callers cannot tell them apart from the
                // type alone.
                if (result.equalsIgnoreCase(passwordTooLong) || result.equalsIgnoreCase(passwordTooShort)) {
                    setExceptionType(24);
                } else if (result.equalsIgnoreCase(oldPasswordMismatch)) {
                    setExceptionType(25);
                } else if (result.equalsIgnoreCase(invalidPasswordCharacters)) {
                    setExceptionType(26);
                }
            }
        }
    }
}
