/*
 * Clears stored voicemail data for the SIM slots flagged in an Intent, running briefly as a
 * foreground service. onStartCommand ignores intents unless the CLEAR_DATA extra is true.
 * Otherwise it creates the notification channel, posts the foreground notification, hands the
 * SIM_SLOTS array to clearAccountsData and stops. clearAccountsData is static, so other code can
 * run the same clearing with any Context.
 */
package com.samsung.vvm.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;

import java.util.Arrays;

public class ClearDataService extends Service {
    public static final String CLEAR_DATA = "CLEAR_DATA";

    public static final String VOICEMAIL_NOTIFICATION_CHANNEL = "normal";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The channel must exist before startForeground posts a notification on it. It uses the
     * VOICEMAIL_NOTIFICATION_CHANNEL id and hides the launcher badge.
     */
    private void createServiceChannel() {
        NotificationChannel serviceChannel = new NotificationChannel(
                VOICEMAIL_NOTIFICATION_CHANNEL,
                "Clear data Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        serviceChannel.setShowBadge(false);
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(serviceChannel);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !intent.getBooleanExtra(CLEAR_DATA, false)) {
            return START_NOT_STICKY;
        }

        Log.i("UnifiedVVM_ClearDataService", ">>>>> Starting Service <<<<<");
        createServiceChannel();
        // Id 1 names the foreground notification, and startForeground requires a nonzero id.
        startForeground(1, new NotificationCompat.Builder(this, VOICEMAIL_NOTIFICATION_CHANNEL)
                     .setContentTitle("Visual Voice Mail")
                     .setSmallIcon(R.drawable.vvm_sub_icon_vvm)
                     .setContentText("Resetting voicemail data as new sim is detected")
                     .build());

        clearAccountsData(intent, this);
        // The clearing is queued on the controller, so the service and its notification go now
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Position i in SIM_SLOTS is treated as slot index i. For example, {0, 1} clears only slot 1,
     * while {1, 1} queues clearing for slots 0 and 1. A missing array clears nothing.
     */
    public static void clearAccountsData(Intent intent, Context context) {
        int[] simSlots = intent.getIntArrayExtra("SIM_SLOTS");
        SemLog.i("UnifiedVVM_ClearDataService", "onStartCommand, sim slots = " + Arrays.toString(simSlots));
        int slot_index = 0;
        if (simSlots != null) {
            for (int slot : simSlots) {
                // A value of 1 marks a slot whose data must be cleared
                if (slot == 1) {
                    Account account = Account.restoreAccountFromSlotId(context, slot_index);
                    Log.i("UnifiedVVM_ClearDataService", "onStartCommand, account = " + account);
                    Log.i("UnifiedVVM_ClearDataService", "onStartCommand, slot_index = " + slot_index);
                    // Clearing runs asynchronously on the Controller singleton, keyed by both the
                    // account id and the slot index.
                    Controller.getInstance(Vmail.getAppContext()).clearDataAsync(VolteUtility.getAccountId(account), slot_index);
                }
                // The index advances for every entry, flagged or not, so it stays aligned with the
                // array position.
                slot_index++;
            }
        }
    }
}
