/*
 * Broadcast receiver that routes notification actions and locale changes to the
 * NotificationManager singleton, creating it on demand. Delete broadcasts clear the preference and
 * cache state that repostAllNotification would replay. Call and message actions go to
 * handleNotificationIntent, mailbox actions open the mailbox screens, and a locale change reposts
 * everything once the display language differs. Actions are matched case-insensitively, and
 * unmatched ones are ignored.
 */
package com.samsung.vvm.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

import java.util.Locale;

public class NotificationReceiver extends BroadcastReceiver {
    /**
     * A missing type reads as NOTIFICATION_ID_NEW and a missing account as 0; each branch undoes
     * the state for its type so a later repost skips it.
     */
    private void handleDeleteNotification(Intent intent, NotificationManager notificationManager)  {
        int messageId = intent.getIntExtra(NotificationConstants.EXTRA_NOTIFICATION_TYPE, NotificationConstants.NOTIFICATION_ID_NEW);
        long accountId = intent.getLongExtra(NotificationConstants.EXTRA_ACCOUNT_ID, 0);
        switch (messageId) {
            // New voicemail is both reset in preferences and cancelled; the other types are only
            // forgotten here, not cancelled.
            case NotificationConstants.NOTIFICATION_ID_NEW:
                // Reset new notification accountId
                Preference.putLong("notification_new_account_id", -1, accountId);
                notificationManager.cancel(NotificationConstants.NOTIFICATION_ID_NEW);
                break;
            case NotificationConstants.NOTIFICATION_ID_SEND:
                NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_ID_SEND));
                break;
            // Error types write 0 under notification_no_account_id and drop their cache entry,
            // keyed by account and type through NotificationUtil.getCacheKey.
            case NotificationConstants.NOTIFICATION_ID_ERROR:
                Preference.putLong("notification_no_account_id", 0, accountId);
                NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_ID_ERROR));
                break;
            case NotificationConstants.NOTIFICATION_INCOMPATIBLE_SMS_ERROR:
                Preference.putLong("notification_no_account_id", 0, accountId);
                NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_INCOMPATIBLE_SMS_ERROR));
                break;
            case NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT:
                Preference.putLong("notification_no_account_id", 0, accountId);
                NotificationCache.remove(NotificationUtil.getCacheKey(accountId, NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT));
                break;
            default:
                // Handle for else other types of messages
                Log.i("UnifiedVVM_NotificationReceiver", "default notificaiton type for action=" + NotificationConstants.ACTION_DELETE_NOTIFICATION);
                break;
        }
    }

    /**
     * Opens the mailbox editor with the status from EXTRA_MAILBOX_STATUS, default
     * MAILBOX_STATUS_NONE; the new-task flags are needed because a receiver's context has no
     * activity task.
     */
    private void handleEditMailboxNotification(Intent intent,
                                               NotificationManager notificationManager,
                                               Context context) {
        notificationManager.collapsePanels();
        long accountId = intent.getLongExtra(NotificationConstants.EXTRA_ACCOUNT_ID, 0);
        int status = intent.getIntExtra(NotificationConstants.EXTRA_MAILBOX_STATUS, NotificationConstants.MAILBOX_STATUS_NONE);
        notificationManager.cancel(NotificationConstants.NOTIFICATION_ID_NEW);
        Intent editMailBoxIntent = NotificationUtil.getNewNotificationEditMailBoxIntent(accountId, status);
        editMailBoxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(editMailBoxIntent);
    }

    /**
     * The stored language is updated before reposting, so a repeated broadcast with the same
     * language does nothing, and a null language never reposts. Example: stored "English", new
     * "French": store "French", then repost all.
     */
    private void handleLocaleChanged(NotificationManager notificationManager) {
        String updatedDisplayLanguage = Locale.getDefault().getDisplayLanguage();
        Log.i("UnifiedVVM_NotificationReceiver", "updatedDisplayLanguage = " + updatedDisplayLanguage
                + " mDisplayLanguage = " + notificationManager.getDisplayLanguage());
        if (updatedDisplayLanguage != null && !updatedDisplayLanguage.equalsIgnoreCase(notificationManager.getDisplayLanguage())) {
            notificationManager.setDisplayLanguage(updatedDisplayLanguage);
            notificationManager.repostAllNotification();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // Fetching the manager first makes sure the singleton and its cache exist before any
        // branch uses them.
        NotificationManager notificationManager = NotificationManager.initNotificationManager();
        Log.i("UnifiedVVM_NotificationReceiver", "mNotificationReceiver action = " + action);

        if (NotificationConstants.ACTION_DELETE_NOTIFICATION.equalsIgnoreCase(action)) {
            handleDeleteNotification(intent, notificationManager);

        } else if (NotificationConstants.ACTION_NEW_NOTIFICATION_CALL.equalsIgnoreCase(action)
                || NotificationConstants.ACTION_NEW_NOTIFICATION_MSG.equalsIgnoreCase(action)
                || NotificationConstants.ACTION_CALL.equalsIgnoreCase(action)) {
            notificationManager.handleNotificationIntent(intent, context);

        } else if (Intent.ACTION_LOCALE_CHANGED.equalsIgnoreCase(action)) {
            handleLocaleChanged(notificationManager);

        } else if (NotificationConstants.ACTION_MSG_FULL_NOTIFICATION.equalsIgnoreCase(action)
                || NotificationConstants.ACTION_MSG_ALMOST_FULL_NOTIFICATION.equalsIgnoreCase(action)) {
            // Full and almost-full taps both go to onMailboxFullClicked, which reposts the full
            // notification and opens the account screen; new voicemail is cancelled afterwards.
            notificationManager.onMailboxFullClicked(intent.getLongExtra(NotificationConstants.EXTRA_ACCOUNT_ID, 0), context);
            notificationManager.cancel(NotificationConstants.NOTIFICATION_ID_NEW);
        } else if (NotificationConstants.ACTION_EDIT_MAILBOX_NOTIFICATION.equalsIgnoreCase(action)) {
            handleEditMailboxNotification(intent, notificationManager, context);

        } else if (NotificationConstants.ACTION_CANCEL_NOTIFICATION.equalsIgnoreCase(action)) {
            // Cancel takes down new voicemail and the mailbox warning that EXTRA_MAILBOX_STATUS
            // names (2 full, 1 almost full); it changes no cache or preference state.
            notificationManager.collapsePanels();
            notificationManager.cancel(NotificationConstants.NOTIFICATION_ID_NEW);
            // A missing status reads as 0 and so cancels the almost-full notification.
            notificationManager.cancel(intent.getIntExtra(NotificationConstants.EXTRA_MAILBOX_STATUS, 0) == NotificationConstants.MAILBOX_STATUS_FULL
                    ? NotificationConstants.NOTIFICATION_ID_MSG_FULL : NotificationConstants.NOTIFICATION_ID_MSG_ALMOST_FULL);
        }
    }
}
