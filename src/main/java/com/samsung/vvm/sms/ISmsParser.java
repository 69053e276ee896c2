package com.samsung.vvm.sms;

/**
 * Turns an SMS text into a message, or null when the text is not of the parser's format.
 */
public interface ISmsParser {
    IOmtpMessage parse(String sms);
}
