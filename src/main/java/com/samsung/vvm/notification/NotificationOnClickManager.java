/*
 * Activity with no display, started when a notification is tapped: it collapses the status bar
 * panels, acts on the id in EXTRA_NOTIFICATION_TYPE and finishes. New-voicemail and wearable taps
 * cancel the new notification and open the player for the carried message. Error-type taps clear
 * the no-account preference and the matching NotificationCache entry so repostAllNotification will
 * not bring them back, then open a notification screen. initNotificationManager is called so the
 * manager exists even if nothing created it earlier.
 */
package com.samsung.vvm.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

public class NotificationOnClickManager extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("UnifiedVVM_NotificationOnClickManager", "NotificationConstants.ACTION_CLICK_NOTIFICATION:");
        Intent intent = getIntent();
        NotificationManager notificationManager = NotificationManager.initNotificationManager();
        if (intent != null) {
            // A missing account id reads as 0.
            long accountId = intent.getLongExtra(NotificationConstants.EXTRA_ACCOUNT_ID, 0);
            notificationManager.collapsePanels();

            Log.i("UnifiedVVM_NotificationOnClickManager", "NotificationConstants.ACTION_CLICK_NOTIFICATION:" +
                    intent.getIntExtra(NotificationConstants.EXTRA_NOTIFICATION_TYPE, 0));

            // The type defaults to 0, which matches no id and reaches the default branch, so only
            // the panel collapse happens.
            switch (intent.getIntExtra(NotificationConstants.EXTRA_NOTIFICATION_TYPE, 0)) {
                case NotificationConstants.NOTIFICATION_ID_NEW:
                    Log.i("UnifiedVVM_NotificationOnClickManager", "NotificationConstants.NOTIFICATION_ID_NEW:");
                    // Cancels the new-voicemail notification before launching the player, which
                    // receives account, mailbox, message id and unread count from the extras, each
                    // defaulting to 0.
                    notificationManager.cancel(NotificationConstants.NOTIFICATION_ID_NEW);
                    Intent PlayIntent = NotificationUtil.getNewNotificationPlayIntent(accountId,
                            intent.getLongExtra(NotificationConstants.EXTRA_MAILBOX_ID, 0),
                            intent.getLongExtra(NotificationConstants.EXTRA_NEW_NOTIFICATION_MSG_ID, 0),
                            intent.getIntExtra(NotificationConstants.EXTRA_NEW_NOTIFICATION_UNREAD_COUNT, 0),
                            true);
                    // NEW_TASK is required when starting an activity from the application context;
                    // CLEAR_TASK makes the player start in a fresh task.
                    PlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplicationContext().startActivity(PlayIntent);
                    break;
                // A send tap only drops the cached send entry and opens nothing.
                case NotificationConstants.NOTIFICATION_ID_SEND:
                    NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_ID_SEND));
                    break;
                // A wearable tap follows the new-voicemail path, cancelling NOTIFICATION_ID_NEW
                // and opening the player.
                case NotificationConstants.NOTIFICATION_ID_NEW_WEARABLE:
                    Log.i("UnifiedVVM_NotificationOnClickManager", "NotificationConstants.NOTIFICATION_ID_NEW_WEARABLE:");
                    notificationManager.collapsePanels();
                    accountId = intent.getLongExtra(NotificationConstants.EXTRA_ACCOUNT_ID, 0);
                    notificationManager.cancel(NotificationConstants.NOTIFICATION_ID_NEW);
                    Intent PlayIntent2 = NotificationUtil.getNewNotificationPlayIntent(accountId,
                            intent.getLongExtra(NotificationConstants.EXTRA_MAILBOX_ID, 0),
                            intent.getLongExtra(NotificationConstants.EXTRA_NEW_NOTIFICATION_MSG_ID, 0),
                            intent.getIntExtra(NotificationConstants.EXTRA_NEW_NOTIFICATION_UNREAD_COUNT, 0),
                            true);
                    PlayIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    getApplicationContext().startActivity(PlayIntent2);
                    break;
                case NotificationConstants.NOTIFICATION_ID_ERROR:
                    // Writes 0 under notification_no_account_id for this account; removing the
                    // cache entry keeps repostAllNotification from showing the error again.
                    Preference.putLong("notification_no_account_id", 0, accountId);
                    NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_ID_ERROR));
                    getApplicationContext().startActivity(NotificationUtil.getNotificationIntent(accountId));
                    break;
                case NotificationConstants.NOTIFICATION_INCOMPATIBLE_SMS_ERROR:
                    Preference.putLong("notification_no_account_id", 0, accountId);
                    NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_INCOMPATIBLE_SMS_ERROR));
                    getApplicationContext().startActivity(NotificationUtil.getNotificationIntent(accountId));
                    break;
                case NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT:
                    // The screen to open is picked by the slot index from KEY_SLOT_INDEX2 (default
                    // -1) rather than by the account id.
                    final int slotIndex = intent.getIntExtra("KEY_SLOT_INDEX2", -1);
                    Log.d("UnifiedVVM_NotificationOnClickManager","handleActionNotification, slotIndex = " + slotIndex);
                    Preference.putLong("notification_no_account_id", 0, accountId);
                    NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT));
                    getApplicationContext().startActivity(NotificationUtil.getNotificationIntentForSlot(slotIndex));
                    break;
                default:
                    Log.i("UnifiedVVM_NotificationOnClickManager", "default notificaiton type for action=" + NotificationConstants.ACTION_CLICK_NOTIFICATION);
                    break;
            }
        }
        // It shows nothing: a no-display activity must finish before it resumes
        finish();
    }
}
