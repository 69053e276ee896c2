package com.samsung.vvm.mail.store.imap;

/**
 * One element of a parsed IMAP response: a list (ImapList) or a string (ImapString).
 */
public abstract class ImapElement {

    /**
     * Returned by the "OrNone" getters in place of a missing element, so callers never see null.
     */
    public static final ImapElement NONE = new ImapElement() {
        @Override
        public boolean isList() {
            return false;
        }

        @Override
        public boolean isString() {
            return false;
        }

        @Override
        public String toString() {
            return "[NO ELEMENT]";
        }
    };

    public abstract boolean isList();

    public abstract boolean isString();

    /**
     * Releases what the element holds. The parser calls it once the response is no longer used.
     */
    public void destroy() {
    }
}
