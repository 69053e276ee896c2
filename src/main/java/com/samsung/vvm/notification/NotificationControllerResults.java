/*
 * Turns controller result callbacks into notifications for the user. Most overrides first call the
 * Controller.Result version, log, and then hand the outcome to a DefaultNotificationsImpl built by
 * one of four small factory methods (per account, per phone, per SIM or background). The class
 * keeps no per-call state, so a new notifications object is made on every callback. Flags that
 * must survive between calls live in Preference, keyed by account id. Many error callbacks pass
 * the MessagingException straight to notifyError, and some first check a boolean or an exception
 * type to suppress it.
 */
package com.samsung.vvm.notification;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.cocktail.CocktailController;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.ArrayList;

/**
 * Apart from the log tag this class has no fields, so each callback works only from its arguments,
 * Preference and the static helpers it calls.
 */
class NotificationControllerResults extends Controller.Result {
    private static final String LOG_TAG = "UnifiedVVM_NotificationManager:ControllerResults";

    /**
     * Default notifications for an account, used by most callbacks; a fresh instance is built on
     * each call.
     */
    public INotifications getNotifications(long accountId){
        return new DefaultNotificationsImpl(accountId);
    }

    @Override
    public void authenticateCallback(long accountId, MessagingException result, String phoneNumber,int phoneId) {
        super.authenticateCallback(accountId, result, phoneNumber, phoneId);
        // The result is passed on without a null check, with the same three flags used by the
        // other plain error paths.
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    /**
     * Builds notifications bound to both an account and a phone slot; only the four-argument
     * notifyNewCallback uses it.
     */
    public INotifications getPhoneNotifications(long accountId, int phoneId){
        return new DefaultNotificationsImpl(accountId, phoneId);
    }
    /**
     * Builds notifications with the false flag and the two ids given, with no account; used for
     * the second-SIM new-message count.
     */
    public INotifications getSimNotifications(int phoneId, int subId){
        return new DefaultNotificationsImpl(false, phoneId, subId);
    }

    @Override
    public void checkEligibilityNotify(long accountId, MessagingException result, boolean skipDiagnosticNotification) {
        super.checkEligibilityNotify(accountId, result, skipDiagnosticNotification);
        Log.i(LOG_TAG, "checkEligibilityNotify ignoreError=" + skipDiagnosticNotification);
        // When the flag is set, the superclass still handles the result but no error notification
        // is shown.
        if(skipDiagnosticNotification) return;
        getNotifications(accountId).notifyError(accountId, false, result , false);
    }

    @Override
    public void clearAllNotification(long accountId) {
        super.clearAllNotification(accountId);
        Log.i(LOG_TAG, "clearAllNotification accountId=" + accountId);
        getNotifications(accountId).cancelAll();
    }

    @Override
    public void closeNutNotify(MessagingException result, long accountId) {
        super.closeNutNotify(result, accountId);
        Log.i(LOG_TAG, "closeNutNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    /**
     * Builds notifications with the false flag and an account id; used for the inbox-full,
     * almost-full and post-sync new-message paths below.
     */
    public INotifications getBackgroundNotifications(long accountId){
        return new DefaultNotificationsImpl(false, accountId);
    }
    @Override
    public void getFtNoOfDaysNotify(MessagingException result, long accountId, boolean isEligibleForFt, boolean isGetTotalCountDaysFT) {
        super.getFtNoOfDaysNotify(result, accountId, isEligibleForFt, isGetTotalCountDaysFT);
        Log.i(LOG_TAG, "getFtNoOfDaysNotify accountId=" + accountId + " ignoreError=" + isEligibleForFt);
        // The flag is logged as ignoreError: when the account is eligible, no error notification
        // follows.
        if(isEligibleForFt) return;
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void getTcTextNotify(MessagingException result, long accountId) {
        super.getTcTextNotify(result, accountId);
        Log.i(LOG_TAG, "getTcTextNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void getTcVersionNotify(MessagingException result, long accountId) {
        super.getTcVersionNotify(result, accountId);
        Log.i(LOG_TAG, "getTcVersionNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void languageChangeNotify(MessagingException result, long accountId) {
        super.languageChangeNotify(result, accountId);
        Log.i(LOG_TAG, "languageChangeNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void loadMessageForViewCallback(MessagingException result, long accountId, long messageId,
            int progress) {
        // Unlike most overrides, this one does not call the superclass, and it notifies only for
        // one exception type; a null result or any other type posts nothing.
        Log.i(LOG_TAG, "loadMessageForViewCallback accountId=" + accountId);
        // 51: low memory exception type
        if (result != null && 51 == result.getExceptionType()) {
            Log.i(LOG_TAG, "<<< LOW MEMORY >>> for Message:" + messageId);
            getNotifications(accountId).notifyError(accountId, false, result, false);
        }
    }
    @Override
    public void manageOneTimeNotification(boolean isOneTimeNotificationForNewDevice) {
        Log.i(LOG_TAG, "New device");
    }

    @Override
    public void notifyIncompatibleSmsCallback(MessagingException result, long accountId, int phoneId, boolean isIndicatorOnly) {
        super.notifyIncompatibleSmsCallback(result, accountId, phoneId, isIndicatorOnly);
        // The slot defaults to 0 and is looked up only off Google Fi and when the account id is
        // not -1; the log labels phoneId as smsCount.
        int phone_id = 0;
        if (!VolteUtility.isGoogleFi() && accountId!= -1)
            phone_id = Account.getPhoneId(Vmail.getAppContext(), accountId);
        Log.i(LOG_TAG, "notifyIncompatibleSmsCallback accountId=" + accountId + " smsCount=" + phoneId + " ignoreForeground=" + isIndicatorOnly);

        // The pending MWI is cleared for the resolved slot phone_id, while the notification itself
        // receives the raw phoneId argument.
        VolteUtility.clearPendingMwi(Vmail.getAppContext(), true, phone_id);
        getNotifications(accountId).notifyIncompatibleSms(accountId, result, phoneId, isIndicatorOnly);
    }
    @Override
    public void notifyNewCallback(MessagingException result, long accountId, int smsCount) {
        super.notifyNewCallback(result, accountId, smsCount);
        Log.i(LOG_TAG, "notifyNewCallback accountId=" + accountId + " smsCount=" + smsCount);
        getNotifications(accountId).notifyNew(accountId, result, smsCount);
    }
    @Override
    public void notifyNewCallback(MessagingException result, long accountId, int smsCount, int phoneId) {
        // This overload passes only three arguments to the superclass, then posts through
        // per-phone notifications so the slot is carried along.
        super.notifyNewCallback(result, accountId, smsCount);
        Log.i(LOG_TAG, "notifyNewCallback accountId=" + accountId + " smsCount=" + smsCount + ", phoneId = " + phoneId);
        getPhoneNotifications(accountId, phoneId).notifyNew(accountId, result, smsCount);
    }
    @Override
    public void notifyNewSecondSimCallback(int smsCount, int subId, int phoneId) {
        super.notifyNewSecondSimCallback(smsCount, subId, phoneId);
        Log.i(LOG_TAG, "notifyNewSecondSimCallback smsCount = " + smsCount);
        VmailContent account = Account.restoreAccount(Vmail.getAppContext(), phoneId);
        // accountId stays -1 when no account is restored for this phone id, and the SIM
        // notification is still posted with -1.
        long accountId = -1;
        if (account != null)
            accountId = account.mId;
        getSimNotifications(subId, phoneId).notifyNew(accountId, smsCount);
    }
    @Override
    public void notifyOnReboot(long accountId) {
        super.notifyOnReboot(accountId);
        // After a reboot the new-message notification is reposted, with no error handling.
        getNotifications(accountId).repostNewNotification();
    }
    @Override
    public void passwordChangeNotify(MessagingException result, long accountId, boolean skipDiagnosticNotification) {
        super.passwordChangeNotify(result, accountId, skipDiagnosticNotification);
        Log.i(LOG_TAG, "passwordChangeNotify accountId=" + accountId + " ignoreError=" + skipDiagnosticNotification + "result="+result);
        if(skipDiagnosticNotification){
            return;
        }
        // Exception type 25 is silently dropped in the same way as the skip flag; any other
        // non-null type, or null, reaches notifyError.
        if(result != null && result.getExceptionType() == 25) {
            return;
        }
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void promptChangeNotify(MessagingException result, long accountId) {
        super.promptChangeNotify(result, accountId);
        Log.i(LOG_TAG, "promptChangeNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void retrieveSpgUrlStatus(long accountId, MessagingException result, boolean isSpgUrlExists) {
        super.retrieveSpgUrlStatus(accountId, result, isSpgUrlExists);
        Log.i(LOG_TAG, "retrieveSpgUrlStatus accountId=" + accountId + " ignoreError=" + isSpgUrlExists);
        // An existing SPG URL counts as success, so no error notification is raised.
        if(isSpgUrlExists) return;
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void sendMailCallback(MessagingException result, long accountId, long messageId, int progress) {
        super.sendMailCallback(result, accountId, messageId, progress);
        Log.i(LOG_TAG, "sendMailCallback : accountId= " + accountId + " : MessagingException = " + result);
        // Both success and failure go to notifySend, along with the progress value.
        getNotifications(accountId).notifySend(result, accountId, progress);
    }
    @Override
    public void statusMessageReceived(MessagingException result, long accountId) {
        super.statusMessageReceived(result, accountId);
        Log.i(LOG_TAG, "statusMessageReceived accountId=" + accountId);

        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void updateInboxFailNotify(MessagingException result, long accountId) {
        Log.i(LOG_TAG, "updateInboxFailNotify accountId=" + accountId);
        super.updateInboxFailNotify(result, accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }
    @Override
    public void updateInboxNotify(long accountId, int phoneId, boolean newMessage) {
        super.updateInboxNotify(accountId, phoneId, newMessage);
        Log.i(LOG_TAG,"updateInboxNotify : accountId=" + accountId);
        // New-voicemail notifications are posted only for the account stored under this key; for
        // example, with accountId 7 and a stored value of 7 and newMessage true, notifyNew(7)
        // runs, but a stored value of 3 posts nothing.
        long new_account_id = Preference.getLong("notification_new_account_id", accountId);

        if (newMessage && new_account_id == accountId) {
            getNotifications(accountId).notifyNew(accountId);
        }

        Log.i(LOG_TAG,"isAlmostFull = " + VolteUtility.isInboxNearlyFull(accountId) + " isFull: " + VolteUtility.isInboxFull(accountId));

        // The mailbox_full_notifcation_shown flag makes the full-inbox alert a one-shot until the
        // inbox stops being full, when the else branch resets it.
        if (VolteUtility.isInboxFull(accountId)) {
            boolean value = Preference.getBoolean("mailbox_full_notifcation_shown", accountId);
            Log.i(LOG_TAG, "value = " + value);

            // phoneID stays -1 when the account cannot be restored, and -1 is then passed to the
            // sales code lookup.
            int phoneID = -1;
            Account account = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
            if(account != null )
                phoneID = SubscriptionManagerUtil.getSimSlotIndex(account.subId);

            String saleCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), phoneID);

            // For the ATT sales code the background full notification is refreshed on every update
            // and only the flag is one-shot; other codes post the foreground notification only
            // while the flag is false.
            if(saleCode.equals("ATT")){
                getBackgroundNotifications(accountId).notifyInboxFull(accountId, true);
                if(!value){
                    Preference.putBoolean("mailbox_full_notifcation_shown", true, accountId);
                }
            } else {
                if(!value){
                    getNotifications(accountId).notifyInboxFull(accountId, true);
                    Preference.putBoolean("mailbox_full_notifcation_shown", true, accountId);
                }
            }
        } else {
            // When the inbox is not full, the background notification is told full=false and the
            // flag is cleared, so a later full inbox alerts again.
            getBackgroundNotifications(accountId).notifyInboxFull(accountId, false);
            Preference.putBoolean("mailbox_full_notifcation_shown", false, accountId);
        }

        // This check is independent of the full check above, so both the full and almost-full
        // paths can run in the same call.
        if(VolteUtility.isInboxNearlyFull(accountId)) {
            Log.i(LOG_TAG,"Sending notification for almost full from NotificationManager");
            getNotifications(accountId).notifyInboxAlmostFullWarning(accountId, true);
        }
        else{
            Log.i(LOG_TAG,"Not Sending notification for almost full from NotificationManager");
            getBackgroundNotifications(accountId).notifyInboxAlmostFullWarning(accountId, false);
        }
    }

    @Override
    public void updateMailboxCallback(MessagingException result, long accountId, long mailboxId, int progress, int numNewMessages, ArrayList<Long> addedMessages, boolean isNoMsgInInbox, boolean bootupRequest) {
        super.updateMailboxCallback(result, accountId, mailboxId, progress, numNewMessages, addedMessages, isNoMsgInInbox, bootupRequest);
        Log.i(LOG_TAG, "updateMailboxCallback : accountId = " + accountId + " : mailBoxId = "
                + mailboxId + " : numNewMessages = " + numNewMessages
                + " : addedMessages = " + addedMessages
                + " : bootupRequest=" + bootupRequest);
        // Same slot resolution as in notifyIncompatibleSmsCallback: 0 unless the account is not on
        // Google Fi and the id is real.
        int phone_id = 0;
        if (!VolteUtility.isGoogleFi() && accountId != -1)
            phone_id = Account.getPhoneId(Vmail.getAppContext(), accountId);
        // No error notification for a failed bootup sync
        if(bootupRequest && result != null) {
            Log.e(LOG_TAG, "bootup sync failed  : bootupRequest=" + bootupRequest);
            return;
        }

        // This is the only notifyError call here with the second flag set to true.
        if (result != null) {

            getNotifications(accountId).notifyError(accountId, true, result, false);
            return;
        }
        // No notification for local mailboxes or mailbox type 10
        Mailbox outMailbox = Mailbox.restoreMailboxWithId(Vmail.getAppContext(),
                mailboxId);
        // A mailbox that cannot be restored (null) does not stop the flow; only a local mailbox or
        // a type-10 mailbox returns early.
        if (outMailbox != null
                && ((outMailbox.isLocal()) || (outMailbox.mType == 10))) {
            return;
        }

        // Work happens only at progress 100: cancel(-3) on the background notifications, then the
        // pending MWI is cleared before any new-message decision.
        if (progress == 100) {
            getBackgroundNotifications(accountId).cancel(-3);
            VolteUtility.clearPendingMwi(Vmail.getAppContext(), true, phone_id);
            long new_account_id = Preference.getLong("notification_new_account_id", accountId);
            // Posts when there are new messages or this is the stored account; for example,
            // numNewMessages 0 with a stored id different from accountId posts nothing, while 2
            // new messages post regardless of the stored id.
            if(numNewMessages > 0 || new_account_id == accountId) {
                getBackgroundNotifications(accountId).notifyNew(accountId, numNewMessages);
                VolteUtility.clearPendingMwi(Vmail.getAppContext(), true, phone_id);
                // The edge panel shows the new voicemail too.
                if (DeviceConfig.isCocktailBarEnabled()) {
                    CocktailController.getInstance().cocktailNotify(accountId, true, false);
                }
            }
        }
    }
    @Override
    public void updateMailboxListCallback(MessagingException result, long accountId, int progress) {
        super.updateMailboxListCallback(result, accountId, progress);
        Log.i(LOG_TAG, "updateMailboxListCallback accountId=" + accountId + " progress=" + progress);
        // This runs on every progress report, not only when the operation finishes, and passes the
        // result unchecked.
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void upgradeDowngradeSubscriptionNotify(MessagingException result, long accountId, String statusLocal) {
        super.upgradeDowngradeSubscriptionNotify(result, accountId, statusLocal);
        Log.i(LOG_TAG, "upgradeDowngradeSubscriptionNotify accountId=" + accountId);
        // On success (null result), a provisioning-state error leads to getErrorDescription being
        // called with code 6 and no exception.
        if(result != null){
            getNotifications(accountId).notifyError(accountId, false, result, false);
        } else {
            if(VolteUtility.isProvisonStateError(accountId)){
                VolteUtility.getErrorDescription(Vmail.getAppContext(), 6, null, accountId);
            }
        }
    }
    @Override
    public void uploadGreetingNotify(MessagingException result, long progress,
            long accountId, long mailboxType) {
        super.uploadGreetingNotify(result, progress, accountId, mailboxType);
        Log.i(LOG_TAG, "uploadGreetingNotify accountId=" + accountId + " prgoress=" + progress);
        // Greeting notifications stay silent until the close_nut_done preference is true for this
        // account.
        if(!Preference.getBoolean("close_nut_done", accountId)){
            return;
        }
        // mailboxType is tested as a bit mask; for example, 5 (binary 101) has bit 4 set and
        // continues, while 2 does not.
        if ((mailboxType & 4L) == 4L) {
            // For example, progress 40 gives upload_greeting_progress with isDone false, and
            // progress 100 gives upload_greetings_success with isDone true.
            int stringId = progress == 100 ? R.string.upload_greetings_success
                    : R.string.upload_greeting_progress;
            boolean isDone = progress == 100 ? true : false;
            getNotifications(accountId)
                    .notifyTickerNotification(result, stringId, accountId, isDone);
        }
    }
}
