/*
 * Registers as an SMS broadcast receiver whose onReceive ignores every intent it receives.
 */
package com.samsung.vvm.carrier.att.volte.receiver;

import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.sms.BaseSmsReceiver;

public class TestDataSmsReceiver extends BaseSmsReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
