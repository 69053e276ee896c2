/*
 * Builds the intents, PendingIntents and notification builders that voicemail notifications use,
 * plus small text helpers for their content. Notification types are negative ints.
 * createNotificationIntent turns each handled type into either an action broadcast or an intent
 * aimed at NotificationOnClickManager, and getContentIntent wraps it as an activity or broadcast
 * PendingIntent according to activityTypes. Request codes come from three sources: getCacheKey for
 * per-account, per-type intents, the account id for mailbox-status actions, and the clock for
 * one-off tap and call intents. All members are static and take the application context from
 * Vmail.
 */
package com.samsung.vvm.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.Util;

import java.util.Arrays;
import java.util.List;

public class NotificationUtil {

    private static Context getAppContext() {
        return Vmail.getAppContext();
    }

    /**
     * Any type not listed returns null, including -1 and -8. Types -7 and -9 become implicit
     * broadcasts limited to this package by setPackage. Types -2 to -5 name
     * NotificationOnClickManager directly and carry their type, so the receiver can tell them
     * apart. Only -2 also carries the auto-delete status.
     */
    private static Intent createNotificationIntent(int mType, long accountId, boolean mIsAutoDelete) {
        Intent i;
        switch (mType) {
            case -7:
                i = new Intent();
                i.setPackage(Vmail.getAppContext().getPackageName());
                i.setAction("com.samsung.vvm.intent.action.MSG_FULL_NOTIFICATION");
                i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", accountId);
                return i;
            case -9:
                i = new Intent();
                i.setPackage(Vmail.getAppContext().getPackageName());
                i.setAction("com.samsung.vvm.intent.action.MSG_ALMOST_FULL_NOTIFICATION");
                i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", accountId);
                return i;
            case -5:
            case -4:
            case -3:
                i = new Intent(Vmail.getAppContext(), NotificationOnClickManager.class);
                i.setPackage(Vmail.getAppContext().getPackageName());
                i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", accountId);
                i.putExtra("com.samsung.vvm.intent.extra.DELETE_NOTIFICATION_TYPE", mType);
                return i;
            case -2:
                i = new Intent(Vmail.getAppContext(), NotificationOnClickManager.class);
                i.setPackage(Vmail.getAppContext().getPackageName());
                i.putExtra("com.samsung.vvm.intent.extra.DELETE_NOTIFICATION_TYPE", mType);
                i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID",accountId);
                i.putExtra("com.samsung.vvm.intent.extra.SEND_NOTIFICATION_STATUS",mIsAutoDelete);
                return i;
            default:
                return null;
        }
    }

    public static long getCacheKey(long accountId, int notificationType) {
        // Shift binds tighter than OR, so the type is widened and moved up 16 bits before it is
        // merged with the account id. A negative type sets the high bits. Example: account 3 with
        // type -4 gives -262144 | 3 = -262141, which comes through the int cast used for request
        // codes unchanged.
        return accountId | (long)notificationType << 16;
    }

    public static PendingIntent getCallPenIntent(String number, Context context) {
        // Close the notification drawer
        NotificationManager.initNotificationManager().collapsePanels();
        // ACTION_CALL with a tel: URI places the call to the number directly rather than opening
        // it in a dialer.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("origin", "from_contact");
        // The clock-based request code gives each call its own PendingIntent instead of reusing an
        // earlier one, and FLAG_IMMUTABLE stops the sender from filling in the intent.
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static String getContactName(String phoneNumber) {
        // A cached contact with a non-empty name wins; a missing contact, a null name or an empty
        // name all fall through to the formatted number.
        Contact contact = ContactCache.getInstance().retrieve(phoneNumber);
        if (!(contact == null || contact.mContactName == null || contact.mContactName.isEmpty())) {
            Log.i("UnifiedVVM_Util", "contact name found!");
            return contact.mContactName;
        }
        return VolteUtility.getFormattedNumber(phoneNumber);
    }

    public static String getContentInfo(int unreadCount) {
        // Zero or negative counts give an empty string rather than "0".
        return unreadCount > 0 ? Integer.toString(unreadCount) : "";
    }

    /**
     * Types in activityTypes start an activity and the rest send a broadcast. The request code is
     * derived from the account and type, so each pair keeps its own PendingIntent. Extras do not
     * count toward that match.
     */
    public static PendingIntent getContentIntent(int mType, long accountId, boolean mIsAutoDelete) {
        Intent intent;
        intent = createNotificationIntent(mType, accountId, mIsAutoDelete);
        // Types -2 to -5 go through getActivity, while -7 and -9 become broadcasts, matching the
        // action-only intents createNotificationIntent builds for them.
        return activityTypes.contains(mType)
                ? PendingIntent.getActivity(getAppContext(), (int) getCacheKey(accountId, mType), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(getAppContext(), (int) getCacheKey(accountId, mType), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Works like the three-argument overload, plus the slot extra. The key ignores the slot and
     * FLAG_UPDATE_CURRENT replaces extras, so a later call for the same account and type, through
     * either overload, overwrites the slot value held by the earlier PendingIntent.
     */
    public static PendingIntent getContentIntent(int mType, long accountId, boolean mIsAutoDelete, int simSlotIndex) {
        Intent intent;
        intent = createNotificationIntent(mType, accountId, mIsAutoDelete);
        intent.putExtra("KEY_SLOT_INDEX2", simSlotIndex);
        return activityTypes.contains(mType)
                ? PendingIntent.getActivity(getAppContext(), (int) getCacheKey(accountId, mType), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                PendingIntent.getBroadcast(getAppContext(), (int) getCacheKey(accountId, mType), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static String getContentText(int unreadCount) {
        // Counts above 1 select the plural string; 1, 0 and negative counts all use the singular
        // one.
        return unreadCount > 1 ? getAppContext().getString(R.string.num_voice_mails_multiple) :
                getAppContext().getString(R.string.num_voice_mails);
    }

    // Intent to delete notification
    public static PendingIntent getDeleteIntent(int mType, long accountId) {
        Intent i;
        i = new Intent();
        i.setPackage(Vmail.getAppContext().getPackageName());
        i.setAction("com.samsung.vvm.intent.action.DELETE_NOTIFICATION");
        i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", accountId);
        // Only these types carry the type extra; for any other type, such as -7 or -9, the
        // receiver gets just the account id.
        if (mType == -5 ||
                mType == -4 ||
                mType == -3 ||
                mType == -2 ||
                mType == -1) {
            i.putExtra("com.samsung.vvm.intent.extra.DELETE_NOTIFICATION_TYPE", mType);
        }

        // Uses the same getCacheKey request code as getContentIntent, yet stays a distinct
        // PendingIntent because its action differs from that of every content intent built here.
        return PendingIntent.getBroadcast(getAppContext(), (int) getCacheKey(accountId, mType), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static String getDurationStr(final long seconds) {
        // Prints whole minutes, then seconds padded to two digits: 125 gives "2:05" and 3600 gives
        // "60:00".
        return String.format("%d:%02d", seconds /60, seconds % 60);
    }

    /**
     * Picks the att_error channel when the slot's sales code is exactly "ATT" and error otherwise.
     * It then sets the error header title, the icon and alert-once, so updates to an already
     * posted notification do not sound again.
     */
    public static Notification.Builder getGeneralNotificationBuilder(int simSlotIndex) {
        Notification.Builder notificationBuilder;

        // Decide channel ID
        notificationBuilder = new Notification.Builder(getAppContext(), VolteUtility.getSalescodeDsds(getAppContext(),
                simSlotIndex).equals("ATT") ? "att_error" :
                "error");
        notificationBuilder.setContentTitle(getAppContext().getString(R.string.errmsg_vm_activity_header));
        notificationBuilder.setSmallIcon(R.drawable.vvm_sub_icon_vvm);
        notificationBuilder.setOnlyAlertOnce(true);
        return notificationBuilder;
    }

    
    /**
     * A compat variant on the same channels, titled with R.string.vvmver. It carries one action
     * with that same label, the OOBE icon and no PendingIntent.
     */
    public static NotificationCompat.Builder getGeneralNotificationCompatBuilder(int simSlotIndex) {
        NotificationCompat.Builder notificationBuilder;

        // Decide channel ID
        notificationBuilder = new NotificationCompat.Builder(getAppContext(), VolteUtility.getSalescodeDsds(getAppContext(),
                simSlotIndex).equals("ATT") ? "att_error" :
                "error");
        notificationBuilder.setContentTitle(getAppContext().getString(R.string.vvmver));
        notificationBuilder.setSmallIcon(R.drawable.vvm_sub_icon_vvm);
        notificationBuilder.setOnlyAlertOnce(true);
        int actionIcon = R.drawable.vvm_oobe_icon;
        CharSequence actionTitle = getAppContext().getString(R.string.vvmver);
        notificationBuilder.addAction(actionIcon, actionTitle, null);
        return notificationBuilder;
    }

    
    /**
     * The request code is the account id alone, shared with getMailBoxFullEditIntent; the two stay
     * separate because their actions differ. MAILBOX_STATUS is 2 when the mailbox is full and 1
     * otherwise.
     */
    public static PendingIntent getMailBoxFullCancelIntent(long accountId,boolean iFull) {
        Intent i;
        i = new Intent();
        i.setPackage(Vmail.getAppContext().getPackageName());
        i.setAction("com.samsung.vvm.intent.action.CANCEL_NOTIFICATION");
        i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", accountId);
        i.putExtra("com.samsung.vvm.intent.extra.MAILBOX_STATUS", iFull?2:1);
        return PendingIntent.getBroadcast(getAppContext(), (int) accountId, i,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Same extras and request code as getMailBoxFullCancelIntent; only the action differs.
     */
    public static PendingIntent getMailBoxFullEditIntent(long accountId,boolean iFull) {
        Intent i;
        i = new Intent();
        i.setPackage(Vmail.getAppContext().getPackageName());
        i.setAction("com.samsung.vvm.intent.action.EDIT_MAILBOX_NOTIFICATION");
        i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", accountId);
        i.putExtra("com.samsung.vvm.intent.extra.MAILBOX_STATUS", iFull?2:1);
        return PendingIntent.getBroadcast(getAppContext(), (int) accountId, i,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Uses att_normal_new for an "ATT" sales code and normal_new otherwise; unlike the error
     * builders, it sets no title.
     */
    public static NotificationCompat.Builder getNewMailNotificationBuilder(int simSlotIndex) {
        NotificationCompat.Builder notificationBuilder;

        // Decide channel ID
        notificationBuilder = new NotificationCompat.Builder(getAppContext(),
                VolteUtility.getSalescodeDsds(getAppContext(), simSlotIndex).
                        equals("ATT") ? "att_normal_new" :
                        "normal_new");
        notificationBuilder.setSmallIcon(R.drawable.vvm_sub_icon_vvm);
        notificationBuilder.setOnlyAlertOnce(true);
        return notificationBuilder;
    }

    public static PendingIntent getNewNotificationContentIntent(int unreadCount, long accountId,
                                                                long mailboxId, long messageId, boolean isLastVoicemail) {
        Intent i = new Intent(Vmail.getAppContext(), NotificationOnClickManager.class);
        i.setPackage(Vmail.getAppContext().getPackageName());
        i.putExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", accountId);
        i.putExtra("com.samsung.vvm.intent.extra.MAILBOX_ID", mailboxId);
        i.putExtra("com.samsung.vvm.intent.extra.NEW_NOTIFICATION_MSG_ID", messageId);
        i.putExtra("com.samsung.vvm.intent.extra.NEW_NOTIFICATION_UNREAD_COUNT", unreadCount);
        // Type -1 when this is the last voicemail or the only unread one, and -8 otherwise. It is
        // stored under the same extra key that createNotificationIntent and getDeleteIntent use
        // for their types.
        i.putExtra("com.samsung.vvm.intent.extra.DELETE_NOTIFICATION_TYPE", isLastVoicemail || unreadCount == 1 ? -1 :
                -8);
        // The clock-based request code means a new tap intent does not update the extras of an
        // earlier one built for another message.
        return PendingIntent.getActivity(getAppContext(), (int) System.currentTimeMillis(), i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Intent getNewNotificationEditMailBoxIntent(long accountId, int status) {
        Intent intent = Util.createOpenAccountInboxIntent(getAppContext(), accountId);
        intent.putExtra("com.samsung.vvm.intent.extra.MAILBOX_STATUS", status);
        return intent;
    }

    public static Intent getNewNotificationIntent(long accountId, long mailboxId,
                                                  long messageId, int unreadCount) {
        Intent intent;
        // Opens the message itself when there is at most one unread voicemail or a concrete
        // message id; only several unread with id -1 fall back to the inbox. Example: unreadCount
        // 3 with messageId -1 opens the inbox, while unreadCount 3 with messageId 42 opens message
        // 42.
        if (unreadCount <= 1 || messageId != -1L) {
            intent = Util.createOpenMessageIntent(getAppContext(), accountId, mailboxId, messageId);
        } else {
            intent = Util.createOpenAccountInboxIntent(getAppContext(), accountId);
        }
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK, which
        // needs NEW_TASK, drops any existing task so the target screen opens as a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static PendingIntent getNewNotificationPlayContentIntent(int unreadCount,
                                                                    long accountId, long mailboxId, long messageId, boolean isLastVoicemail) {
        // Collapses the shade before building. It then replaces the flags set by
        // getNewNotificationPlayIntent with the same two plus BROUGHT_TO_FRONT, and always passes
        // true as the new-play flag.
        NotificationManager.initNotificationManager().collapsePanels();
        Intent intent = getNewNotificationPlayIntent(accountId, mailboxId, messageId, unreadCount, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(getAppContext(), (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static Intent getNewNotificationPlayIntent(long accountId, long mailboxId,
                                                      long messageId, int unreadCount, boolean isNewPlayEvent) {
        Intent intent = Util.createOpenAccountInboxPlayIntent(getAppContext(),
                accountId, mailboxId, messageId, isNewPlayEvent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent getNotificationIntent(long accountId) {
        Intent intent = Util.createOpenAccountInboxIntent(getAppContext(), accountId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.i("UnifiedVVM_Util", "intent " + intent);
        return intent;
    }

    public static Intent getNotificationIntentForSlot(int simSlotIndex) {
        // Opens SIM setup for the given slot instead of an account's inbox, with the same task
        // flags as getNotificationIntent.
        Intent intent = Util.createLaunchSimSetupIntent(simSlotIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Log.i("UnifiedVVM_Util", "intent " + intent);
        return intent;
    }

    public static int getNotificationType(MessagingException exception){
        int notificationType = 0;
        // Exception type 37 maps to -4 and 38 maps to -5. Every other type leaves 0, which matches
        // no case in createNotificationIntent and is not in activityTypes.
        switch (exception.getExceptionType()){
            case 37:
                notificationType = -4;
                break;
            case 38:
                notificationType = -5;
                break;
        }

        return notificationType;
    }

    // Notification types whose content intent opens an activity instead of sending a broadcast
    private static List<Integer> activityTypes = Arrays.asList(-2, -3, -4, -5);
}
