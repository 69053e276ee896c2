/*
 * Declares the fields of a parsed STATUS message, each read as a string except the two server
 * addresses, and addValue as the one method that takes a key and a value.
 */
package com.samsung.vvm.sms;

import java.net.URI;

/**
 * A STATUS SMS: provisioning state and the IMAP/SMTP access data of the voicemail server.
 */
public interface IStatusMessage extends IOmtpMessage {
    String addValue(String key, String value);

    String getDeviceType();

    String getReturnCode();

    String getStatus();

    String getVersion();

    String getServerIp();

    String getGreetingMaxLen();

    String getVoiceSigMaxLen();

    String getcdgLen();

    String getPasswordAllowedLen();

    String getImapUserName();

    String getImapPassword();

    String getImapPort();

    String getLanguage();

    /**
     * The sender and store addresses are returned as URIs rather than strings.
     */
    URI getSenderUri();

    URI getStoreUri();

    String getSmtpUserName();

    String getSmtpPassword();

    String getSmtpPort();

    String getVmgFlag();

    String getVmgUrl();
}
