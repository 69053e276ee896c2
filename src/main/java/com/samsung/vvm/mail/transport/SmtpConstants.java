package com.samsung.vvm.mail.transport;

/**
 * These values are used as preferred authentication Mode
 */
public final class SmtpConstants {
    /** SMTP smtp connection mode */
    public static final String SMTP = "SMTP";
    /** AUTH smtp connection mode */
    public static final String AUTH = "AUTH";
    /** DIGEST_MD5 smtp connection mode */
    public static final String DIGEST_MD5 = "DIGEST-MD5"; // For SASL
}
