package com.samsung.vvm.sms;

import android.app.PendingIntent;

/**
 * Sends the mobile-originated request for a STATUS SMS. sentIntent is fired with the send result.
 */
public interface IOmtpMessageSender {
    void requestVvmStatus(PendingIntent sentIntent, int subId);
}
