/*
 * Lazily created singleton that registers a results callback with the Controller and fetches
 * per-account notification objects through it. It handles call-back and message actions, opens the
 * mailbox-full screen, cancels notifications and reposts them. Reposting reads per-account
 * preferences for pending new-voicemail notifications, then replays each NotificationCache entry
 * by type, which is why the constructor initialises that cache. The stored display language lets
 * the locale-change receiver repost only when the language really changed.
 */
package com.samsung.vvm.notification;

import android.annotation.SuppressLint;
import android.app.SemStatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NotificationManager {
    private final static String TAG = "UnifiedVVM_NotificationManager";

    /**
     * Single shared instance, created only through initNotificationManager.
     */
    private static NotificationManager instance;
    private final NotificationControllerResults resultCallback;
    private Context context;
    private SemStatusBarManager statusBarManager;
    private String displayLanguage;
    private Controller controller;

    /**
     * Runs once: registers the callback so per-account notification objects are available, records
     * the current display language for later comparison, and starts NotificationCache as an empty
     * map.
     */
    @SuppressLint("WrongConstant")
    private NotificationManager() {
        this.resultCallback = new NotificationControllerResults();
        context = Vmail.getAppContext();
        controller = Controller.getInstance(context);
        controller.addResultCallback(resultCallback);

        displayLanguage = Locale.getDefault().getDisplayLanguage();
        statusBarManager = new SemStatusBarManager(context);
        NotificationCache.initNotificationCache();
    }

    /**
     * Synchronized so callers from the receiver and the click activity share one instance rather
     * than each constructing its own.
     */
    public static synchronized NotificationManager initNotificationManager() {
        if (instance == null) {
            instance = new NotificationManager();
        }

        return instance;
    }

    String getDisplayLanguage() {
        return displayLanguage;
    }

    /**
     * Cancels the notification whose id came in EXTRA_NOTIFICATION_TYPE, starts a call or a
     * message from the carried number, and collapses the status bar panels.
     */
    void handleNotificationIntent(Intent intent, Context context) {
        if (intent == null || context == null) {
            return;
        }

        // A missing type defaults to NOTIFICATION_ID_NEW and a missing account to -1, so an intent
        // without extras cancels the new-voicemail notification.
        int messageId = intent.getIntExtra(NotificationConstants.EXTRA_NOTIFICATION_TYPE,
                NotificationConstants.NOTIFICATION_ID_NEW);
        long accountId = intent.getLongExtra(NotificationConstants.EXTRA_ACCOUNT_ID, -1);
        String action = intent.getAction();

        resultCallback.getNotifications(accountId).cancel(messageId);

        // Writing -1 marks the account as having no pending new-voicemail notification, so
        // repostAllNotification skips it.
        if (messageId == NotificationConstants.NOTIFICATION_ID_NEW) {
            // reset new notification accountId
            Preference.putLong("notification_new_account_id", -1, accountId);
        }

        if (NotificationConstants.ACTION_NEW_NOTIFICATION_CALL.equalsIgnoreCase(action)
                || NotificationConstants.ACTION_CALL.equalsIgnoreCase(action)) {
            // The call path reads the number from the extras bundle and places no call when it is
            // absent.
            if (intent.getExtras() != null) {
                String phoneNumber = intent.getExtras().getString(NotificationConstants.EXTRA_PHONE_NUMBER);
                if (phoneNumber != null) {
                    Utility.callNumber(phoneNumber, context, true);
                }
            }

        } else if (NotificationConstants.ACTION_NEW_NOTIFICATION_MSG.equalsIgnoreCase(action)) {
            String phoneNumber = intent.getStringExtra(NotificationConstants.EXTRA_PHONE_NUMBER);
            Utility.sendMessage(phoneNumber, context, true);
        } else {
            // Any other action logs and shows a toast, yet the panels are still collapsed below.
            Log.e(TAG, "Unknown action encountered... cannot hanlde");
            Toast.makeText(context, R.string.error_unknown_action, Toast.LENGTH_SHORT).show();
        }

        collapsePanels();
    }

    void setDisplayLanguage(String displayLanguage) {
        this.displayLanguage = displayLanguage;
    }

    /**
     * Each cancel builds a fresh DefaultNotificationsImpl rather than using a per-account object
     * from the callback.
     */
    public void cancel(int notificationId) {
        DefaultNotificationsImpl notifications = new DefaultNotificationsImpl();
        notifications.cancel(notificationId);
    }

    public void cancelAll() {
        DefaultNotificationsImpl notifications = new DefaultNotificationsImpl();
        notifications.cancelAll();
    }

    public void cancelWearable(int notificationId) {
        DefaultNotificationsImpl notifications = new DefaultNotificationsImpl();
        notifications.cancel(notificationId);
    }

    public void collapsePanels() {
        statusBarManager.collapsePanels();
    }

    /**
     * Reposts the mailbox-full notification with its repost flag false, then opens the account's
     * notification screen from the caller's context.
     */
    public void onMailboxFullClicked(long accountId, Context context) {
        resultCallback.getNotifications(accountId).notifyInboxFull(accountId, false);
        context.startActivity(NotificationUtil.getNotificationIntent(accountId));
    }

    public void repostAllNotification() {
        Account[] accountList = Account.restoreAccounts(context);

        // With no accounts, the no-account preference is read for id -1, and only a stored -1
        // fires the Controller's new-SMS callback with -1, -1.
        if (accountList == null) {
            long accAccountId = Preference.getLong("notification_no_account_id", -1);
            Log.i(TAG, "re post notifications for No account: " + accAccountId);
            if (accAccountId == -1) {
                Controller.getInstance(context).notifyNewSmsCallback(-1, -1);
            }

            return;
        }

        for (Account account : accountList) {
            // A value of -1 is what gets written when the account's new-voicemail notification is
            // dismissed or handled, so only other values are reposted.
            long accountId = Preference.getLong("notification_new_account_id", account.mId);
            if (accountId != -1) {
                Log.i(TAG, "repost new notification for account = " + accountId);
                resultCallback.getNotifications(accountId).notifyNew(accountId);
            }
        }

        HashMap<Long, NotificationCache.NotificationItem> cache = NotificationCache.getNotificationCache();
        if (cache == null || cache.size() <= 0) {
            return;
        }

        Set<Map.Entry<Long, NotificationCache.NotificationItem>> cacheSet = cache.entrySet();
        for (Map.Entry<Long, NotificationCache.NotificationItem> entry : cacheSet) {
            NotificationCache.NotificationItem entrySet = entry.getValue();
            // Full and almost-full entries pass true as repost. Incompatible-SMS and no-account
            // entries pass unreadCount as the message id, and send entries pass message id 0. NEW,
            // TICKER and NEW_WEARABLE entries reach the default branch and are not reposted here.
            switch (entrySet.type) {
                case NotificationConstants.NOTIFICATION_ID_MSG_ALMOST_FULL:
                    resultCallback.getNotifications(entrySet.accountId).notifyInboxAlmostFullWarning(entrySet.accountId, true);
                    break;

                case NotificationConstants.NOTIFICATION_ID_MSG_FULL:
                    resultCallback.getNotifications(entrySet.accountId).notifyInboxFull(entrySet.accountId, true);
                    break;

                case NotificationConstants.NOTIFICATION_ID_ERROR:
                    resultCallback.getNotifications(entrySet.accountId).notifyError(entrySet.accountId, entrySet.notifyFlag, entrySet.messagingError, false);
                    break;

                case NotificationConstants.NOTIFICATION_INCOMPATIBLE_SMS_ERROR:
                    resultCallback.getNotifications(entrySet.accountId).notifyIncompatibleSms(entrySet.accountId, entrySet.messagingError, entrySet.unreadCount, false);
                    break;

                case NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT:
                    resultCallback.getNotifications(entrySet.accountId).notifyNew(entrySet.accountId, entrySet.messagingError, entrySet.unreadCount);
                    break;

                case NotificationConstants.NOTIFICATION_ID_SEND:
                    resultCallback.getNotifications(entrySet.accountId).notifySend(entrySet.messagingError, entrySet.accountId, 0);
                    break;

                default:
                    Log.i(TAG, "Unknown notification type, nothing to post!");
            }
        }
    }
}
