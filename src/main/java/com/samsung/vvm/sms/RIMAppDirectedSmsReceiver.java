/*
 * Queues a dump entry for an app-directed sync SMS, then leaves all handling to
 * DifferentSyncSmsReceiver.onReceive. The entry is added before the parent runs, even if the
 * parent returns early.
 */
package com.samsung.vvm.sms;

import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.utils.Log;

public class RIMAppDirectedSmsReceiver extends DifferentSyncSmsReceiver {
    private String logTag = "UnifiedVVM_RIMAppDirectedSmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(logTag, "Into onReceive RIMAppDirectedSmsReceiver");
        mDump.add(DumpManager.DIFFERENT_SYNC_SMS_RECIEVED, "RIM Sync SMS");
        super.onReceive(context,intent);
    }
}
