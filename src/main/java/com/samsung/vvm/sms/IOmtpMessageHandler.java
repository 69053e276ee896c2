package com.samsung.vvm.sms;

/**
 * Parses an SMS text and acts on the resulting message.
 */
public interface IOmtpMessageHandler {
    void process(String msgBody);

    void process(int phoneId, int subId, String msgBody);
}
