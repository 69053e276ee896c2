package com.samsung.vvm;

import android.widget.AutoCompleteTextView;

import com.samsung.vvm.common.mail.Address;

/**
 * Simple address validator for EditText fields with Email address only
 */
public class EmailAddressValidator implements AutoCompleteTextView.Validator {
    /**
     * Accepts the text when it parses to at least one address.
     */
    @Override
    public boolean isValid(CharSequence text) {
        Address[] addresses = Address.parse(text.toString());
        return (addresses.length > 0) ? true : false;
    }

    /**
     * Clear or override the text if it's invalid (e.g. call setText())
     */
    @Override
    public CharSequence fixText(CharSequence invalidText) {
        // Returning an empty string clears the invalid input instead of correcting it.
        return "";
    }
}
