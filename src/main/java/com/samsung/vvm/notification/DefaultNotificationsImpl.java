/*
 * Builds Android notifications for voicemail events. Each is posted through
 * NotificationManagerCompat with its NotificationConstants type as the id and no tag, so only one
 * notification per type is shown, whatever the account. Each notify method takes its text from
 * resources, the MessagingException or the message provider, and builds through statusBuilder or
 * NotificationUtil's new-voicemail builder. It then posts directly or through postCached. cancel
 * clears the shown notification by type and the cache entry by account and type. The new-voicemail
 * notification is never cached; it is rebuilt from a provider query each time, also when
 * repostNewNotification runs.
 */
package com.samsung.vvm.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

/**
 * Posts the app's notifications, one per NotificationConstants type id. Creating an instance
 * creates the notification channels. Instances built with false as the first argument post
 * notifications that stay when tapped; the others dismiss them on tap. Posted mailbox, error,
 * incompatible-SMS, no-account and send notifications are kept in NotificationCache so
 * NotificationManager.repostAllNotification can post them again.
 */
public class DefaultNotificationsImpl implements INotifications {
    private static final String TAG = "UnifiedVVM_DefaultNotificationsImpl";

    private final Context mContext = Vmail.getAppContext();
    /**
     * Passed to setAutoCancel on the builders; false keeps a tapped notification shown.
     */
    private final boolean mAutoCancel;
    /**
     * -1 when built without an account, in which case repostNewNotification reposts the cached
     * no-account notification.
     */
    private final long mAccountId;
    /**
     * Slot given to the builders and used for the SIM number in texts; -1 when unknown.
     */
    private final int mSlotIndex;

    public DefaultNotificationsImpl() {
        // No account and slot -1; the (boolean, long, int) constructor is chosen because -1L is a
        // long.
        this(true, -1L, -1);
    }

    public DefaultNotificationsImpl(long accountId) {
        this(true, accountId, Account.getPhoneId(Vmail.getAppContext(), accountId));
    }

    public DefaultNotificationsImpl(long accountId, int slotIndex) {
        this(true, accountId, slotIndex);
    }

    public DefaultNotificationsImpl(boolean autoCancel, long accountId) {
        this(autoCancel, accountId, Account.getPhoneId(Vmail.getAppContext(), accountId));
    }

    /**
     * Here the two ints are the slot and the subscription id, and the account id comes from the
     * account restored for that subscription.
     */
    public DefaultNotificationsImpl(boolean autoCancel, int slotIndex, int subId) {
        this(autoCancel, VolteUtility.getAccountId(Account.restoreAccount(Vmail.getAppContext(), subId)), slotIndex);
    }

    private DefaultNotificationsImpl(boolean autoCancel, long accountId, int slotIndex) {
        mAutoCancel = autoCancel;
        mAccountId = accountId;
        mSlotIndex = slotIndex;
        // Channels are created on every construction; creating a channel whose id already exists
        // does not add another.
        createChannels();
    }

    /**
     * Both new-voicemail and both status channels; the builders in NotificationUtil pick the ATT
     * or the other one by the slot's sales code.
     */
    private void createChannels() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(mContext);
        String newName = mContext.getString(R.string.notification_channel_new_voicemail);
        String generalName = mContext.getString(R.string.notification_channel_general);
        manager.createNotificationChannel(new NotificationChannel(NotificationConstants.VOICEMAIL_NOTIFICATION_CHANNEL,
                newName, android.app.NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(NotificationConstants.ATT_VISUAL_VOICEMAIL_NOTIFICATION_CHANNEL,
                newName, android.app.NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(NotificationConstants.GENERAL_NOTIFICATION_CHANNEL,
                generalName, android.app.NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(NotificationConstants.ATT_VOICEMAIL_NOTIFICATION_CHANNEL,
                generalName, android.app.NotificationManager.IMPORTANCE_DEFAULT));
    }

    private void post(int type, Notification notification) {
        // The type is the notification id, so posting the same type again replaces what is shown.
        NotificationManagerCompat.from(mContext).notify(type, notification);
    }

    /**
     * Posts and remembers the notification for reposting.
     */
    private void postCached(long accountId, int type, Notification notification, boolean notifyFlag,
                            int unreadCount, MessagingException me) {
        post(type, notification);
        NotificationManager.initNotificationManager();
        // notifyFlag carries notifyError's canceling argument and is false for the other types;
        // unreadCount carries the caller's messageId or count argument.
        NotificationCache.NotificationItem item = new NotificationCache.NotificationItem();
        item.accountId = accountId;
        item.type = type;
        item.notification = notification;
        item.notifyFlag = notifyFlag;
        item.unreadCount = unreadCount;
        item.messagingError = me;
        // Keyed by account and type, so each account keeps its own entry even though the shown
        // notification is shared per type.
        NotificationCache.put(NotificationUtil.getCacheKey(accountId, type), item);
    }

    private void cancel(long accountId, int type) {
        // The shown notification is cancelled by type alone, while only this account's cache entry
        // is removed.
        NotificationManagerCompat.from(mContext).cancel(type);
        NotificationCache.remove(NotificationUtil.getCacheKey(accountId, type));
    }

    /**
     * Status notification in the general channel with the text as title line and body.
     */
    private Notification.Builder statusBuilder(int slotIndex, String text, PendingIntent contentIntent) {
        return NotificationUtil.getGeneralNotificationBuilder(slotIndex)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(mAutoCancel);
    }

    private PendingIntent openAccount(long accountId) {
        // Request code 0 with FLAG_UPDATE_CURRENT: a later matching intent replaces the extras of
        // the existing PendingIntent.
        return PendingIntent.getActivity(mContext, 0, NotificationUtil.getNotificationIntent(accountId),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void cancel(int messageId) {
        // Uses the account given at construction, or -1 if there was none.
        cancel(mAccountId, messageId);
    }

    @Override
    public void cancelAll() {
        // Cancels each integer id from NOTIFICATION_ID_MSG_ALMOST_FULL through NOTIFICATION_ID_NEW
        // inclusive, so it reaches only the types whose constants fall in that range.
        for (int type = NotificationConstants.NOTIFICATION_ID_MSG_ALMOST_FULL;
             type <= NotificationConstants.NOTIFICATION_ID_NEW; type++) {
            cancel(mAccountId, type);
        }
    }

    @Override
    public void manageOneTimeNotification(long accountId, boolean isSyncFailed, MessagingException me) {
        // A failed sync is shown as an error notification. Otherwise a notification that opens the
        // account is posted under the ticker id, without caching.
        if (isSyncFailed) {
            notifyError(accountId, false, me, false);
            return;
        }
        String text = mContext.getString(R.string.one_time_notification_text);
        post(NotificationConstants.NOTIFICATION_ID_TICKER, statusBuilder(mSlotIndex, text, openAccount(accountId)).build());
    }

    /**
     * Posts the error's description; a null or non-error result posts nothing.
     */
    @Override
    public void notifyError(long accountId, boolean canceling, MessagingException me, boolean rePosting) {
        if (me == null || !me.isError()) {
            return;
        }
        // The log line comes before the empty-text check, so an error that posts nothing still
        // leaves a trace.
        String text = VolteUtility.getErrorDescription(mContext, me.getExceptionType(), me, accountId);
        Log.i(TAG, "notifyError accountId=" + accountId + " type=" + me.getExceptionType() + " repost=" + rePosting);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int type = NotificationConstants.NOTIFICATION_ID_ERROR;
        Notification notification = statusBuilder(mSlotIndex, text,
                NotificationUtil.getContentIntent(type, accountId, false))
                .setDeleteIntent(NotificationUtil.getDeleteIntent(type, accountId))
                .build();
        postCached(accountId, type, notification, canceling, 0, me);
    }

    @Override
    public void notifyInboxAlmostFullWarning(long accountId, boolean isRepostNotification) {
        // The current inbox state comes from VolteUtility, not from the caller: nearly full posts
        // the warning, anything else removes it.
        notifyMailboxState(accountId, false, VolteUtility.isInboxNearlyFull(accountId));
    }

    @Override
    public void notifyInboxFull(long accountId, boolean isRepostNotification) {
        notifyMailboxState(accountId, true, VolteUtility.isInboxFull(accountId));
    }

    /**
     * Posts the full or almost-full warning while that state holds and removes it otherwise. The
     * actions open the inbox for deleting or dismiss the warning.
     */
    private void notifyMailboxState(long accountId, boolean full, boolean inState) {
        int type = full ? NotificationConstants.NOTIFICATION_ID_MSG_FULL
                : NotificationConstants.NOTIFICATION_ID_MSG_ALMOST_FULL;
        // Leaving the state cancels the warning and drops its cache entry, so it is no longer kept
        // for reposting.
        if (!inState) {
            cancel(accountId, type);
            return;
        }
        String text;
        // Single-SIM devices and an unknown slot get the plain text. Otherwise the SIM number is
        // one-based, so slot 1 shows as SIM 2.
        if (SubscriptionManagerUtil.isSingleSimDevice() || mSlotIndex < 0) {
            text = mContext.getString(full ? R.string.warning_mailbox_full : R.string.warning_mailbox_almost_full);
        } else {
            text = mContext.getString(full ? R.string.warning_mailbox_full_sim
                    : R.string.warning_mailbox_almost_full_sim, mSlotIndex + 1);
        }
        // Both action intents receive full, so the same helpers serve the full and the almost-full
        // warning.
        Notification notification = statusBuilder(mSlotIndex, text, NotificationUtil.getContentIntent(type, accountId, false))
                .addAction(new Notification.Action.Builder(null, mContext.getString(R.string.delete_action),
                        NotificationUtil.getMailBoxFullEditIntent(accountId, full)).build())
                .addAction(new Notification.Action.Builder(null, mContext.getString(R.string.cancel_action),
                        NotificationUtil.getMailBoxFullCancelIntent(accountId, full)).build())
                .build();
        postCached(accountId, type, notification, false, 0, null);
    }

    @Override
    public void notifyIncompatibleSms(long accountId, MessagingException me, int messageId, boolean isRepostNotification) {
        int type = NotificationConstants.NOTIFICATION_INCOMPATIBLE_SMS_ERROR;
        // The exception's message is shown when there is an exception; otherwise the fixed
        // incompatible-SMS text.
        String text = me != null ? me.getMessage() : mContext.getString(R.string.incompatible_sms_received);
        Notification notification = statusBuilder(mSlotIndex, text, NotificationUtil.getContentIntent(type, accountId, false))
                .setDeleteIntent(NotificationUtil.getDeleteIntent(type, accountId))
                .build();
        // messageId goes into the cache item's unreadCount field.
        postCached(accountId, type, notification, false, messageId, me);
    }

    @Override
    public void notifyNew(long accountId) {
        postNewVoicemail(accountId);
    }

    @Override
    public void notifyNew(long accountId, int messageId) {
        // messageId is only logged; the content comes from the provider query.
        Log.i(TAG, "notifyNew accountId=" + accountId + " count=" + messageId);
        postNewVoicemail(accountId);
    }

    /**
     * New voicemail signalled for a line without a set-up account: asks to set up the slot.
     */
    @Override
    public void notifyNew(long accountId, MessagingException me, int messageId) {
        // Uses this instance's slot; notifyNewSecondSim passes an explicit slot instead.
        postSetupNeeded(accountId, mSlotIndex, me, messageId);
    }

    /**
     * New voicemail of the native voicemail store (no account).
     */
    public void notifyNew() {
        postNewVoicemail(-1L);
    }

    @Override
    public void notifyNewSecondSim(int operatingSlotId, int notificationType, int messageId) {
        // The no-account type asks to set up that slot under account -1. Any other type shows the
        // new voicemail of the account restored from the slot's subscription.
        if (notificationType == NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT) {
            postSetupNeeded(-1L, operatingSlotId, null, messageId);
        } else {
            postNewVoicemail(VolteUtility.getAccountId(Account.restoreAccount(mContext,
                    SubscriptionManagerUtil.getSubscriptionId(operatingSlotId))));
        }
    }

    private void postSetupNeeded(long accountId, int slotIndex, MessagingException me, int count) {
        int type = NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT;
        String text = mContext.getString(R.string.notification_setup_new_voicemail);
        Notification notification = statusBuilder(slotIndex, text,
                NotificationUtil.getContentIntent(type, accountId, false, slotIndex))
                .setDeleteIntent(NotificationUtil.getDeleteIntent(type, accountId))
                .build();
        postCached(accountId, type, notification, false, count, me);
    }

    /**
     * Shows the unread inbox voicemails of the account (all unread ones for -1): the latest
     * sender and transcription, or the count. No unread voicemail removes the notification.
     */
    private void postNewVoicemail(long accountId) {
        String selection;
        String[] args;
        // -1 selects the native store's messages with a selection that takes no arguments.
        // Otherwise the arguments are the account id twice, then its inbox id twice.
        if (accountId == -1L) {
            selection = NotificationConstants.NEW_NOTIFICATION_SELECTION_NATIVE_VVM;
            args = null;
        } else {
            String account = Long.toString(accountId);
            String inbox = Long.toString(Account.getInboxId(mContext, accountId));
            selection = NotificationConstants.NEW_NOTIFICATION_SELECTION;
            args = new String[] {account, account, inbox, inbox};
        }
        // Sorted newest first, so the first row is the latest voicemail; try-with-resources closes
        // the cursor on every return.
        try (Cursor c = mContext.getContentResolver().query(VmailContent.Message.CONTENT_URI,
                NotificationConstants.NEW_NOTIFICATION_PROJECTION, selection, args, "timeStamp DESC")) {
            // A null cursor leaves any shown notification as it is.
            if (c == null) {
                return;
            }
            int count = c.getCount();
            Log.i(TAG, "postNewVoicemail accountId=" + accountId + " unread=" + count);
            // With no unread voicemail, the notification and its cache entry are removed.
            if (count == 0 || !c.moveToFirst()) {
                cancel(accountId, NotificationConstants.NOTIFICATION_ID_NEW);
                return;
            }
            // Columns are read by position (0 message id, 1 sender number, 2 passed to
            // getDurationStr, 6 transcription, 7 time, 8 mailbox id), so they must stay in step
            // with NEW_NOTIFICATION_PROJECTION.
            long messageId = c.getLong(0);
            String sender = NotificationUtil.getContactName(c.getString(1));
            String transcription = c.getString(6);
            long mailboxId = c.getLong(8);
            String title;
            String text;
            // One voicemail: the title is the sender and the text is the transcription, or the
            // one-voicemail string when there is none. Three voicemails: the title is the
            // multiple-voicemail string with 3, and the text is the latest sender.
            if (count == 1) {
                title = sender;
                text = TextUtils.isEmpty(transcription)
                        ? mContext.getString(R.string.notif_one_voicemail, count) : transcription;
            } else {
                title = mContext.getString(R.string.notif_multiple_voicemail, count);
                text = sender;
            }
            // The slot lookup is skipped when the account is this instance's own.
            NotificationCompat.Builder builder = NotificationUtil.getNewMailNotificationBuilder(
                    accountId == mAccountId ? mSlotIndex : Account.getPhoneId(mContext, accountId))
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setSubText(NotificationUtil.getDurationStr(c.getLong(2)))
                    .setWhen(c.getLong(7))
                    .setShowWhen(true)
                    .setNumber(count)
                    .setContentInfo(NotificationUtil.getContentInfo(count))
                    .setContentIntent(NotificationUtil.getNewNotificationContentIntent(count, accountId, mailboxId,
                            messageId, false))
                    .setDeleteIntent(NotificationUtil.getDeleteIntent(NotificationConstants.NOTIFICATION_ID_NEW, accountId))
                    .addAction(0, mContext.getString(R.string.wearable_action_call),
                            callerAction(NotificationConstants.ACTION_NEW_NOTIFICATION_CALL, accountId, c.getString(1)))
                    .addAction(0, mContext.getString(R.string.wearable_action_reply),
                            callerAction(NotificationConstants.ACTION_NEW_NOTIFICATION_MSG, accountId, c.getString(1)))
                    .setAutoCancel(mAutoCancel);
            // Posted directly rather than cached, so reposting runs this query again.
            post(NotificationConstants.NOTIFICATION_ID_NEW, builder.build());
            // Records which account the shown new-voicemail notification belongs to.
            Preference.putLong("notification_new_account_id", accountId, accountId);
        }
    }

    /**
     * Broadcast to NotificationReceiver that calls back or texts the latest caller (action
     * ACTION_NEW_NOTIFICATION_CALL or ACTION_NEW_NOTIFICATION_MSG).
     */
    private PendingIntent callerAction(String action, long accountId, String number) {
        // setPackage limits delivery to this app's own receivers.
        Intent intent = new Intent(action).setPackage(mContext.getPackageName())
                .putExtra(NotificationConstants.EXTRA_ACCOUNT_ID, accountId)
                .putExtra(NotificationConstants.EXTRA_PHONE_NUMBER, number);
        // Both actions use request code 0. The call and reply intents differ in action, so they
        // stay separate PendingIntents, and FLAG_UPDATE_CURRENT puts the latest caller's number
        // into each.
        return PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Send failures stay until tapped; a result without error removes them.
     */
    @Override
    public void notifySend(MessagingException me, long accountId, int messageId) {
        int type = NotificationConstants.NOTIFICATION_ID_SEND;
        // A result without error cancels an earlier failure notification of this type for the
        // account.
        if (me == null || !me.isError()) {
            cancel(accountId, type);
            return;
        }
        Notification notification = statusBuilder(mSlotIndex, me.getMessage(),
                NotificationUtil.getContentIntent(type, accountId, mAutoCancel))
                .setContentTitle(mContext.getString(R.string.voiceMail_sending_failed_list_title))
                .setDeleteIntent(NotificationUtil.getDeleteIntent(type, accountId))
                .build();
        postCached(accountId, type, notification, false, messageId, me);
    }

    /**
     * messageId is the string to show. While not done the notification stays; an error shows the
     * error's text instead.
     */
    @Override
    public void notifyTickerNotification(MessagingException me, int messageId, long accountId, boolean isRepostNotification) {
        // With a null exception the text is getString(messageId); with an error it is the error's
        // message instead.
        String text = me != null && me.isError() ? me.getMessage() : mContext.getString(messageId);
        Notification notification = statusBuilder(mSlotIndex, text, openAccount(accountId))
                .setTicker(text)
                .setOngoing(!isRepostNotification)
                .build();
        // Shares the ticker id with manageOneTimeNotification, so each replaces the other; it is
        // not cached.
        post(NotificationConstants.NOTIFICATION_ID_TICKER, notification);
    }

    @Override
    public void repostNewNotification() {
        // With an account, the new-voicemail notification is rebuilt from the provider. Without
        // one, the setup-needed notification cached under account -1 is posted again.
        if (mAccountId != -1L) {
            postNewVoicemail(mAccountId);
            return;
        }
        // When the cache has not been created there is nothing to repost.
        if (NotificationCache.getNotificationCache() == null) {
            return;
        }
        Object item = NotificationCache.get(NotificationUtil.getCacheKey(mAccountId,
                NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT));
        if (item != null) {
            post(NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT,
                    ((NotificationCache.NotificationItem) item).notification);
        }
    }

    /**
     * The server reset the voicemail password; tapping opens the account.
     */
    public void notifyPasswordReset() {
        String text = mContext.getString(R.string.notification_password_reset);
        // Uses the error id, so it replaces a shown error notification; it is not added to the
        // cache.
        int type = NotificationConstants.NOTIFICATION_ID_ERROR;
        post(type, statusBuilder(mSlotIndex, text, NotificationUtil.getContentIntent(type, mAccountId, false))
                .setDeleteIntent(NotificationUtil.getDeleteIntent(type, mAccountId))
                .build());
    }
}
