package com.samsung.vvm.mail;

/**
 * IMAP command texts shared by the carrier code.
 */
public final class ImapConstants {

    /**
     * Opens a SETMETADATA of the client id in the carrier's vendor metadata; the caller appends
     * the quoted id and the closing parenthesis.
     */
    public static final String SET_CLIENT_ID_COMMAND = "SETMETADATA INBOX (/private/vendor/vendor.alu/messaging/ClientID";
}
