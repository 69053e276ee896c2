package com.samsung.vvm.sms;

/**
 * A SYNC SMS: a mailbox event such as a new message.
 */
public interface ISyncMessage extends IOmtpMessage {
    String getEvent();

    String getNewMessageCount();

    String getMessageLength();

    String getNewMessageUserName();

    String getMessageSender();

    String getDepositDate();

    String getMessageUid();

    String getNewMessagePort();

    String getMessageType();

    String getDeviceType();
}
