package com.samsung.vvm.activity.setup;

import android.content.Context;
import android.widget.TextView;

import com.samsung.vvm.R;

/**
 * Helpers for the account setup fields.
 */
public class AccountSettingsUtils {

    /**
     * Marks a password field whose text begins or ends with a space, since such a password is
     * easily mistyped; clears the mark otherwise.
     */
    public static void checkPasswordSpaces(Context context, TextView passwordField) {
        final String password = passwordField.getText().toString();
        if (password.length() > 0 && !password.equals(password.trim())) {
            passwordField.setError(context.getString(R.string.account_password_spaces_error));
        } else {
            passwordField.setError(null);
        }
    }
}
