/*
 * Alarm receiver that stops the Vmail debug service, passing true, only while LifecycleTracker
 * reports the app is in the background; otherwise it only logs.
 */
package com.samsung.vvm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.lifecycle.LifecycleTracker;
import com.samsung.vvm.utils.Log;

public class DebugServiceAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String TAG = "UnifiedVVM_DebugServiceAlarmReceiver";
        Log.i(TAG, ">>>> OnReceiver <<<<<");

        if (LifecycleTracker.getInstance().isBackground()) {
            Vmail.stopVmailDebugService(true);
        }
    }
}
