/*
 * Carries out voicemail actions that arrive as broadcasts. onReceive records the context, handles
 * LAUNCH directly, rejects invalid message ids except for PLAYALL, collapses the status bar and
 * passes the action to handleAction. handleAction wakes a locked screen where something must be
 * shown, then deletes, archives, opens, plays, calls back or replies to the message, or relays
 * PAUSE and RESUME as local broadcasts. Only DELETE and ARCHIVE go on to cancel the message's
 * notification. The context field is set in onReceive and read by handleAction and its helpers, so
 * they depend on onReceive having run first.
 */
package com.samsung.vvm.wearable.receiver;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.SemStatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.notification.NotificationUtil;
import com.samsung.vvm.utils.Util;
import com.samsung.vvm.vvmapp.VVMApplication;

public class WearableReceiver extends BroadcastReceiver {
    private static final String logTag = "UnifiedVVM_" + WearableReceiver.class.getSimpleName();
    /**
     * Replaced on every onReceive; null until the first broadcast arrives.
     */
    private Context context;
    private Controller controller;

    protected NotificationManager mNotificationManager;

    public WearableReceiver() {
        mNotificationManager = (NotificationManager) Vmail.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Branches that return skip the notification cancel at the end; only DELETE and ARCHIVE break
     * out and reach it.
     */
    private void handleAction(String action, long messageId, long accountId, boolean isFromWear) {
        switch (action) {
            case "com.samsung.vvm.wearable.action.PLAYALL":
                wakeScreenIfLocked();
                // Resets the stored new-notification account id to -1 before every notification is
                // cleared.
                Preference.putLong("notification_new_account_id", -1L, -1L);
                mNotificationManager.cancelAll();
                showInboxAndPlayAll(accountId);
                return;
            case "com.samsung.vvm.wearable.action.DELETE":
                controller.deleteMessage(messageId);
                break;
            case "com.samsung.vvm.wearable.action.BLOCK":
                return;
            case "com.samsung.vvm.wearable.action.CALL":
                wakeScreenIfLocked();
                // This local shadows the context field with the application context for this
                // branch only.
                Context context = Vmail.getAppContext();
                VmailContent.Message message = VmailContent.Message.restoreMessageWithId(context, messageId);
                if (message == null) {
                    return;
                }
                boolean isLocked = VolteUtility.isScreenLocked(context);
                String numberToCall = message.mFrom;
                // On a locked screen the number is only placed in the dialer; otherwise it is
                // called directly.
                if (isLocked) {
                    Utility.showDialer(numberToCall, context);
                } else {
                    Utility.callNumber(numberToCall, context, true);
                }
                return;
            case "com.samsung.vvm.wearable.action.ARCHIVE":
                controller.archiveMessageSync(messageId);
                break;
            case "com.samsung.vvm.wearable.action.TEXT":
                wakeScreenIfLocked();
                VolteUtility.replyViaMessage(Vmail.getAppContext(), messageId);
                return;
            case "com.samsung.vvm.wearable.action.OPEN":
                wakeScreenIfLocked();
                Intent launchActivityIntent;
                // With no message id (-1), the account's inbox opens instead of a single message.
                if (messageId != -1) {
                    VmailContent.Message messageToOpen = VmailContent.Message.restoreMessageWithId(Vmail.getAppContext(), messageId);
                    if (messageToOpen == null) {
                        return;
                    }
                    launchActivityIntent = Util.createOpenMessageIntent(this.context,
                            messageToOpen.mAccountKey, messageToOpen.mMailboxKey, messageId);
                } else {
                    launchActivityIntent = Util.createOpenAccountInboxIntent(this.context, accountId);
                }
                // NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TASK
                // replaces the task that was showing.
                launchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.context.startActivity(launchActivityIntent);
                return;
            case "com.samsung.vvm.wearable.action.PLAY":
                wakeScreenIfLocked();
                // Without a message id, nothing is played.
                if (messageId != -1) {
                    VmailContent.Message messageToPlay = VmailContent.Message.restoreMessageWithId(Vmail.getAppContext(), messageId);
                    if (messageToPlay == null) {
                        return;
                    }
                    Intent voicemailRecordingsIntent = NotificationUtil.getNewNotificationIntent(messageToPlay.mAccountKey,
                            messageToPlay.mMailboxKey, messageId, 1);
                    voicemailRecordingsIntent.putExtra("AUTO_PLAY", true);
                    Context appContext = Vmail.getAppContext();
                    appContext.startActivity(voicemailRecordingsIntent);
                }
                return;
            case "com.samsung.vvm.wearable.action.PAUSE":
            case "com.samsung.vvm.wearable.action.RESUME": {
                // The same action string is rebroadcast locally, so in-app listeners must register
                // for these exact action names.
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(new Intent(action));
                return;
            }
            default:
                Log.i(logTag, "Action does not match");
                return;
        }
        // The notification id is the message id narrowed to int; for example, message 42 cancels
        // notification 42.
        mNotificationManager.cancel((int) messageId);
    }

    private void showInboxAndPlayAll(long accountId) {
        Intent openVisualVoiceMailNotificationScreen =
                Util.createOpenAccountInboxIntent(Vmail.getAppContext(), accountId);
        // PLAY_ALL is added only when the screen is unlocked; a locked screen just opens the
        // inbox. This line reads the context field set in onReceive.
        if (!VolteUtility.isScreenLocked(context)) openVisualVoiceMailNotificationScreen.putExtra("PLAY_ALL", true);
        openVisualVoiceMailNotificationScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Vmail.getAppContext().startActivity(openVisualVoiceMailNotificationScreen);
    }

    private void wakeScreenIfLocked() {
        final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            PowerManager.WakeLock wakeLock = ((PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.FULL_WAKE_LOCK, "TAG");
            // The 100 ms timeout releases the lock on its own, so it is never released by hand;
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired.
            wakeLock.acquire(100);
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onReceive(Context context, Intent intent) {
        // Taken here, not when the receiver is built, which may be before the app is created.
        controller = Controller.getInstance(Vmail.getAppContext());
        if (null == intent) {
            Log.e(logTag, "Intent is null");
            return;
        }
        this.context = context;
        String action = intent.getAction();
        Log.i(logTag, "Action received from wearable =" + action);
        // LAUNCH needs no message id, so it is handled before the id check.
        if (action.equalsIgnoreCase("com.samsung.vvm.wearable.action.LAUNCH")) {
            Intent launchApplication = new Intent(Vmail.getAppContext(), VVMApplication.class);
            launchApplication.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.context.startActivity(launchApplication);
            return;
        }
        long messageId = intent.getLongExtra("com.samsung.vvm.intent.extra.NEW_NOTIFICATION_MSG_ID", -1);
        // PLAYALL acts on an account rather than on a message, so it may arrive without a valid
        // id.
        if (!VmailContent.Message.isValidMessageId(messageId) && !"com.samsung.vvm.wearable.action.PLAYALL".equals(action)) {
            Log.e(logTag, "Invalid message Id =" + messageId);
            return;
        }
        new SemStatusBarManager(this.context).collapsePanels();
        // The account id defaults to -1 when the extra is missing.
        handleAction(action, messageId,
                intent.getLongExtra("com.samsung.vvm.intent.extra.ACCOUNT_ID", -1),
                intent.getBooleanExtra("com.samsung.vvm.intent.extra.FROM_WEAR", false));
    }
}
