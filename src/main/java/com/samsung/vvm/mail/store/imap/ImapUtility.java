package com.samsung.vvm.mail.store.imap;

/**
 * Helpers for building IMAP commands.
 */
public class ImapUtility {

    /**
     * Returns s as an IMAP quoted string, escaping backslash and double quote: a"b becomes "a\"b".
     */
    public static String imapQuoted(String s) {
        if (s == null) {
            s = "";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
