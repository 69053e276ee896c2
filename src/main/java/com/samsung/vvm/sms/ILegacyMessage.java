package com.samsung.vvm.sms;

/**
 * A legacy or otherwise incompatible VVM SMS. Its key-value map carries "newMailCount".
 */
public interface ILegacyMessage extends IOmtpMessage {
    String getDeviceInfo();

    String getExtraInfo();

    String getMsgCountInSms();

    String getLocation();

    String getMd5Hash();

    String getLenOfLocation();

    String getUnreadCount();

    String getUrgency();
}
