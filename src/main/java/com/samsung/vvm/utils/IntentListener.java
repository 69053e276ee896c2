package com.samsung.vvm.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the sent-intent of an outgoing SMS and listens once for its result.
 */
public class IntentListener {
    private static final String TAG = "UnifiedVVM_IntentListener";
    private static final AtomicInteger sRequestCode = new AtomicInteger();

    /**
     * Registers a one-shot receiver and returns the PendingIntent that fires it. Each call gets its
     * own action (the given one plus a counter), so parallel sends do not answer each other. The
     * callback gets onSuccess for RESULT_OK, otherwise onFailure with the result code.
     */
    public static PendingIntent createAndStartListening(Context context, String action, final Callback callback) {
        final Context appContext = context.getApplicationContext();
        int requestCode = sRequestCode.incrementAndGet();
        String uniqueAction = action + "." + requestCode;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                appContext.unregisterReceiver(this);
                int resultCode = getResultCode();
                Log.i(TAG, "onReceive " + intent.getAction() + " resultCode=" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(resultCode);
                }
            }
        };
        appContext.registerReceiver(receiver, new IntentFilter(uniqueAction), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(uniqueAction).setPackage(appContext.getPackageName());
        return PendingIntent.getBroadcast(appContext, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
    }
}
