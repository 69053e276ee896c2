package com.samsung.vvm.sms;

import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.utils.Log;

/**
 * Receives the app directed sync SMS for Windows Phone, records it in the dump
 * and hands it on to {@link DifferentSyncSmsReceiver}.
 */
public class WindowsPhoneAppDirectedSmsReceiver extends DifferentSyncSmsReceiver {
    private String logTag = "UnifiedVVM_WindowsPhoneAppDirectedSmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(logTag, "Into onReceive WindowsPhoneAppDirectedSmsReceiver");
        // The dump entry is written before the base class handles the SMS, so it is recorded even
        // if that handling throws.
        mDump.add(DumpManager.DIFFERENT_SYNC_SMS_RECIEVED, "Windows Phone Sync SMS");
        super.onReceive(context, intent);
    }
}
