/*
 * Holds the account type strings for Exchange and POP/IMAP accounts.
 */
package com.samsung.vvm.common;

public class AccountManagerTypes {
    public static final String TYPE_EXCHANGE = "com.android.exchange";
    public static final String TYPE_POP_IMAP = "com.samsung.vvm";

}
