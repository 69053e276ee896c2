package com.samsung.vvm.mail.store.imap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * A string element of an IMAP response: an atom, a quoted string or a literal.
 */
public abstract class ImapString extends ImapElement {

    /**
     * Returned by the "OrEmpty" getters in place of a missing string; NIL is parsed as this too.
     */
    public static final ImapString EMPTY = new ImapString() {
        @Override
        public String getString() {
            return "";
        }

        @Override
        public InputStream getAsStream() {
            return new ByteArrayInputStream(new byte[0]);
        }
    };

    public abstract String getString();

    /**
     * The raw bytes of the string; for a literal these are the bytes the server sent.
     */
    public abstract InputStream getAsStream();

    @Override
    public final boolean isList() {
        return false;
    }

    @Override
    public final boolean isString() {
        return true;
    }

    public boolean isEmpty() {
        return getString().length() == 0;
    }

    /**
     * Keyword compare, ignoring case: is("EXISTS") matches "exists".
     */
    public boolean is(String s) {
        return s != null && s.equalsIgnoreCase(getString());
    }

    public boolean startsWith(String prefix) {
        return prefix != null && getString().toUpperCase(Locale.US).startsWith(prefix.toUpperCase(Locale.US));
    }

    /**
     * The string as a decimal number, or 0 when it is not one.
     */
    public int getNumberOrZero() {
        try {
            return Integer.parseInt(getString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
