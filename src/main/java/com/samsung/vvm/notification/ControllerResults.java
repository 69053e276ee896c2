/*
 * Turns Controller.Result callbacks for mailbox sync, sending, authentication, provisioning,
 * greeting upload and incoming SMS into notification actions. Most overrides first hand the call
 * to super, log it, then build a fresh DefaultNotificationsImpl through one of the four
 * getNotifications* factories and call one notify or cancel method on it. Most error callbacks
 * pass the MessagingException to notifyError with the same flag values. The sync and inbox
 * callbacks also read and write per-account Preference keys to decide whether new-message and
 * inbox-full notifications appear, and clear pending MWI through VolteUtility. Instances hold no
 * state beyond the constant TAG.
 */
package com.samsung.vvm.notification;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.ArrayList;

/**
 * Callbacks that result from the API calls
 */
class ControllerResults extends Controller.Result {
    /**
     * Log tag shared by every log call in this class.
     */
    private static final String TAG = "UnifiedVVM_NotificationManager:ControllerResults";

    /**
     * Handles four outcomes in order: a failed bootup sync is dropped, any other failure becomes
     * an error notification, local or type-10 mailboxes are ignored, and a finished sync (progress
     * 100) cancels id -3, clears MWI and may post a new-message notification. For example, with
     * numNewMessages 0, a stored account id of 5 and accountId 7, nothing is posted; with
     * accountId 5, notifyNew(5, 0) is called.
     */
    @Override
    public void updateMailboxCallback(MessagingException result, long accountId, long mailboxId,
                                      int progress, int numNewMessages, ArrayList<Long> addedMessages,
                                      boolean smsRequest, boolean bootupRequest) {
        super.updateMailboxCallback(result, accountId, mailboxId, progress, numNewMessages,
                addedMessages, smsRequest, bootupRequest);
        Log.i(TAG, "updateMailboxCallback : accountId = " + accountId + " : mailBoxId = " + mailboxId + " : numNewMessages = " + numNewMessages +
                " : addedMessages = " + addedMessages + " : bootupRequest=" + bootupRequest);
        // phoneId stays 0 when accountId is -1 or isGoogleFi() is true, so MWI clearing then
        // targets phone 0.
        int phoneId = 0;

        // For Default account
        if (!VolteUtility.isGoogleFi() && accountId != -1L) {
            phoneId = Account.getPhoneId(Vmail.getAppContext(), accountId);
        }
        // This check comes before the general error branch, so a failed bootup sync raises no
        // error notification at all.
        if (bootupRequest && result != null) {
            Log.e(TAG, "bootup sync failed  : bootupRequest=" + bootupRequest);
            return;
        }
        if (result != null) {
            // This is the only notifyError call in the class that passes true as its second
            // argument.
            getNotifications(accountId).notifyError(accountId, true, result, false);
        } else {
            // A null mailbox is not filtered out here and falls through to the progress check.
            Mailbox mailbox = Mailbox.restoreMailboxWithId(Vmail.getAppContext(), mailboxId);
            if (mailbox != null && (mailbox.isLocal() || mailbox.mType == 10)) {
                // Nothing to notify for local mailboxes or mailboxes of type 10
                return;
            }

            // Only notify once the sync has completed
            if (progress == 100) {
                // The cancel goes through the no-cancellation instance, which is the one the MWI
                // and new-message steps below also use.
                getNotificationsWithNoCancellation(accountId).cancel(-3);

                // cancel & update MWI notification
                VolteUtility.clearPendingMwi(Vmail.getAppContext(), true, phoneId);

                // The stored value under this key, read with this accountId; a match lets the
                // notification be posted even when numNewMessages is 0.
                long notifyAccountId = Preference.getLong("notification_new_account_id", accountId);
                if (numNewMessages > 0 || notifyAccountId == accountId) {
                    getNotificationsWithNoCancellation(accountId).notifyNew(accountId, numNewMessages);
                    // MWI is cleared a second time after notifyNew, so the pending state is also
                    // cleared after the new notification is posted.
                    VolteUtility.clearPendingMwi(Vmail.getAppContext(), true, phoneId);
                }
            }
        }
    }

    /**
     * Runs three separate steps on each call: an optional new-message notification, inbox-full
     * handling and the nearly-full warning; any mix of them can fire together.
     */
    @Override
    public void updateInboxNotify(long accountId, int resultCode, boolean postNew) {
        super.updateInboxNotify(accountId, resultCode, postNew);
        Log.i(TAG, "updateInboxNotify : accountId=" + accountId);

        long notifyAccountId = Preference.getLong("notification_new_account_id", accountId);
        // Both conditions are needed: postNew alone does not post unless this account matches the
        // stored account id.
        if (postNew && notifyAccountId == accountId) {
            // Get here when update inbox complete and there are new messages
            getNotifications(accountId).notifyNew(accountId);
        }

        Log.i(TAG, "isAlmostFull = " + VolteUtility.isInboxNearlyFull(accountId) + " isFull: " + VolteUtility.isInboxFull(accountId));
        // The mailbox_full_notifcation_shown flag records whether the full notice was shown, so
        // the cancellable notice appears once per full period. When the inbox is no longer full,
        // the notice is withdrawn and the flag reset, so the next full state shows it again.
        boolean isFull = VolteUtility.isInboxFull(accountId);
        if (isFull) {
            boolean value = Preference.getBoolean("mailbox_full_notifcation_shown", accountId);
            Log.i(TAG, "value = " + value);
            String salesCode;
            Account accObj = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
            // When the account cannot be restored, -1 is passed to getSalescodeDsds as the slot.
            int slotIndex = -1; // invalid slot
            if (accObj != null)
                slotIndex =  SubscriptionManagerUtil.getSimSlotIndex(accObj.subId);
            salesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex);
            // For this sales code the full notice is reposted on every call through the
            // no-cancellation instance. Other codes post it only while the flag is false.
            if (salesCode.equals("ATT")) {
                getNotificationsWithNoCancellation(accountId).notifyInboxFull(accountId, true);
                if (!value) {
                    Preference.putBoolean("mailbox_full_notifcation_shown", true, accountId);
                }

            } else {
                //Need to make it cancelable
                if (!value) {
                    getNotifications(accountId).notifyInboxFull(accountId, true);
                    Preference.putBoolean("mailbox_full_notifcation_shown", true, accountId);
                }
            }
        } else {
            getNotificationsWithNoCancellation(accountId).notifyInboxFull(accountId, false);
            Preference.putBoolean("mailbox_full_notifcation_shown", false, accountId);
        }

        // The nearly-full warning is posted or withdrawn on every call, whatever the full state
        // decided above.
        if (VolteUtility.isInboxNearlyFull(accountId)) {
            Log.i(TAG, "Sending notification for almost full from NotificationManager");
            getNotifications(accountId).notifyInboxAlmostFullWarning(accountId, true);
        } else {
            Log.i(TAG, "Not Sending notification for almost full from NotificationManager");
            getNotificationsWithNoCancellation(accountId).notifyInboxAlmostFullWarning(accountId, false);
        }
    }

    /**
     * Result and progress go straight to notifySend; this class keeps no send state.
     */
    @Override
    public void sendMailCallback(MessagingException result, long accountId, long messageId, int progress) {
        super.sendMailCallback(result, accountId, messageId, progress);
        Log.i(TAG, "sendMailCallback : accountId= " + accountId + " : MessagingException = " + result);

        getNotifications(accountId).notifySend(result, accountId, progress);
    }

    /**
     * result is forwarded as received, null included, with the same flags as the other error
     * callbacks.
     */
    @Override
    public void authenticateCallback(long accountId, MessagingException result,
                                     String accountName, int progress) {
        super.authenticateCallback(accountId, result, accountName, progress);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void updateInboxFailNotify(MessagingException result, long accountId) {
        Log.i(TAG, "updateInboxFailNotify accountId=" + accountId);
        super.updateInboxFailNotify(result, accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    /**
     * When ignoreError is true, super still runs but no notification is raised.
     */
    @Override
    public void checkEligibilityNotify(long accountId, MessagingException result, boolean ignoreError) {
        super.checkEligibilityNotify(accountId, result, ignoreError);
        Log.i(TAG, "checkEligibilityNotify ignoreError=" + ignoreError);
        if (ignoreError) {
            return;
        }

        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    /**
     * MWI is cleared before the incompatible-SMS notification is posted; phoneId is chosen the
     * same way as in updateMailboxCallback.
     */
    @Override
    public void notifyIncompatibleSmsCallback(MessagingException result, long accountId, int smsCount, boolean ignoreForeground) {
        super.notifyIncompatibleSmsCallback(result, accountId, smsCount, ignoreForeground);
        int phoneId = 0;
        // For Default account
        if (!VolteUtility.isGoogleFi() && accountId != -1L) {
            phoneId = Account.getPhoneId(Vmail.getAppContext(), accountId);
        }

        Log.i(TAG, "notifyIncompatibleSmsCallback accountId=" + accountId + " smsCount=" + smsCount + " ignoreForeground=" + ignoreForeground);

        // cancel & update MWI notification
        VolteUtility.clearPendingMwi(Vmail.getAppContext(), true, phoneId);

        getNotifications(accountId).notifyIncompatibleSms(accountId, result, smsCount, ignoreForeground);
    }

    @Override
    public void notifyNewCallback(MessagingException result, long accountId, int newSmsCount) {
        super.notifyNewCallback(result, accountId, newSmsCount);
        Log.i(TAG, "notifyNewCallback accountId=" + accountId + " smsCount=" + newSmsCount);
        getNotifications(accountId).notifyNew(accountId, result, newSmsCount);
    }

    /**
     * super gets the three-argument form; slotIndex is used only in the log and to pick the
     * per-slot notification instance.
     */
    @Override
    public void notifyNewCallback(MessagingException result, long accountId, int newSmsCount, int slotIndex) {
        super.notifyNewCallback(result, accountId, newSmsCount);
        Log.i(TAG, "notifyNewCallback accountId=" + accountId + " smsCount=" + newSmsCount + ", phoneId = " + slotIndex);
        getNotifications(accountId, slotIndex).notifyNew(accountId, result, newSmsCount);
    }

    /**
     * The account is looked up by subId; if none is found, notifyNew receives -1 as the account
     * id, while the instance itself is keyed by phoneId and subId.
     */
    @Override
    public void notifyNewSecondSimCallback(int newSmsCount, int phoneId, int subId) {
        super.notifyNewSecondSimCallback(newSmsCount, phoneId, subId);
        Log.i(TAG, "notifyNewSecondSimCallback smsCount = " + newSmsCount);
        long accountId = -1L;
        Account account = Account.restoreAccount(Vmail.getAppContext(), subId);
        if (account != null)
            accountId = account.mId;
        getNotificationsWithNoCancellation(phoneId, subId).notifyNew(accountId, newSmsCount);
    }

    /**
     * Each factory call returns a new DefaultNotificationsImpl, so no notifier is shared between
     * callbacks. The NoCancellation variants pass false as the first constructor argument.
     */
    public INotifications getNotifications(long accountId) {
        return new DefaultNotificationsImpl(accountId);
    }

    // For multiple SIM
    public INotifications getNotifications(long accountId, int slotId) {
        return new DefaultNotificationsImpl(accountId, slotId);
    }

    public INotifications getNotificationsWithNoCancellation(long accountId) {
        return new DefaultNotificationsImpl(false, accountId);
    }

    // For multiple SIM
    public INotifications getNotificationsWithNoCancellation(int slotIndex, int subId) {
        return new DefaultNotificationsImpl(false, slotIndex, subId);
    }

    @Override
    public void statusMessageReceived(MessagingException result, long accountId) {
        super.statusMessageReceived(result, accountId);
        Log.i(TAG, "statusMessageReceived accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }


    @Override
    public void updateMailboxListCallback(MessagingException result, long accountId, int progress) {
        super.updateMailboxListCallback(result, accountId, progress);
        Log.i(TAG, "updateMailboxListCallback accountId=" + accountId + " progress=" + progress);
        getNotifications(accountId).notifyError(accountId, false, result, false);

    }

    @Override
    public void languageChangeNotify(MessagingException result, long accountId) {
        super.languageChangeNotify(result, accountId);
        Log.i(TAG, "languageChangeNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    /**
     * An error notification follows only when ignoreError is false and the exception type is not
     * 25; a null result still reaches notifyError.
     */
    @Override
    public void passwordChangeNotify(MessagingException result, long accountId, boolean ignoreError) {
        super.passwordChangeNotify(result, accountId, ignoreError);
        Log.i(TAG, "passwordChangeNotify accountId=" + accountId + " ignoreError=" + ignoreError + "result=" + result);
        if (ignoreError) {
            return;
        }

        // No notification for exception type 25
        if ((result != null) && (result.getExceptionType() == 25)) {
            return;
        }
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void promptChangeNotify(MessagingException result, long accountId) {
        super.promptChangeNotify(result, accountId);
        Log.i(TAG, "promptChangeNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void closeNutNotify(MessagingException result, long accountId) {
        super.closeNutNotify(result, accountId);
        Log.i(TAG, "closeNutNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void getFtNoOfDaysNotify(MessagingException result, long accountId, boolean ignoreError, boolean autoUpgrade) {
        super.getFtNoOfDaysNotify(result, accountId, ignoreError, autoUpgrade);
        Log.i(TAG, "getFtNoOfDaysNotify accountId=" + accountId + " ignoreError=" + ignoreError);
        if (ignoreError) {
            return;
        }

        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void getTcTextNotify(MessagingException result, long accountId) {
        super.getTcTextNotify(result, accountId);
        Log.i(TAG, "getTcTextNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void getTcVersionNotify(MessagingException result, long accountId) {
        super.getTcVersionNotify(result, accountId);
        Log.i(TAG, "getTcVersionNotify accountId=" + accountId);
        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    @Override
    public void retrieveSpgUrlStatus(long accountId, MessagingException result, boolean ignoreError) {
        super.retrieveSpgUrlStatus(accountId, result, ignoreError);
        Log.i(TAG, "retrieveSpgUrlStatus accountId=" + accountId + " ignoreError=" + ignoreError);
        if (ignoreError) {
            return;
        }

        getNotifications(accountId).notifyError(accountId, false, result, false);
    }

    /**
     * cancelAll runs on a fresh instance built for this account.
     */
    @Override
    public void clearAllNotification(long accountId) {
        super.clearAllNotification(accountId);
        Log.i(TAG, "clearAllNotification accountId=" + accountId);
        getNotifications(accountId).cancelAll();
    }

    /**
     * Nothing is shown until the close_nut_done preference is true for the account, and only
     * upload types with bit 4 set count. For example, uploadType 6 (binary 110) passes and 3 does
     * not. Progress 50 shows the progress string with false; progress 100 switches to the success
     * string and passes true.
     */
    @Override
    public void uploadGreetingNotify(MessagingException result, long progress, long accountId, long uploadType) {
        super.uploadGreetingNotify(result, progress, accountId, uploadType);
        Log.i(TAG, "uploadGreetingNotify accountId=" + accountId + " prgoress=" + progress);
        if (!Preference.getBoolean("close_nut_done", accountId)) {
            return;
        }
        if ((uploadType & 4L) == 4L) {
            int id = R.string.upload_greeting_progress;
            if (progress == 100) {
                id = R.string.upload_greetings_success;
            }
            getNotifications(accountId).notifyTickerNotification(result, id, accountId, (progress == 100));
        }
    }

    /**
     * An exception ends the call with an error notification. Otherwise getErrorDescription is
     * called with 6 only when the provisioning state is in error, and its return value is not
     * used.
     */
    @Override
    public void upgradeDowngradeSubscriptionNotify(MessagingException exception, long accountId, String rdr) {
        super.upgradeDowngradeSubscriptionNotify(exception, accountId, rdr);
        Log.i(TAG, "upgradeDowngradeSubscriptionNotify accountId=" + accountId);
        if (exception != null) {
            getNotifications(accountId).notifyError(accountId, false, exception, false);
            return;
        }

        if (VolteUtility.isProvisonStateError(accountId)) {
            VolteUtility.getErrorDescription(Vmail.getAppContext(), 6, null, accountId);
        }
    }

    /**
     * Re-posts the new-message notification for the account after a reboot.
     */
    @Override
    public void notifyOnReboot(long accountId) {
        super.notifyOnReboot(accountId);
        getNotifications(accountId).repostNewNotification();
    }

    /**
     * super is not called here, and a notification is raised only for exception type 51, which the
     * log line labels as low memory; all other results are just logged.
     */
    @Override
    public void loadMessageForViewCallback(MessagingException result, long accountId, long messageId, int progress) {
        Log.i(TAG, "loadMessageForViewCallback accountId=" + accountId);

        if ((result != null) && (51 == result.getExceptionType())) {
            Log.i(TAG, "<<< LOW MEMORY >>> for Message:" + messageId);
            getNotifications(accountId).notifyError(accountId, false, result, false);
        }
    }
    
    /**
     * Writes a fixed log line; newUserType does not affect anything here and super is not called.
     */
    @Override
    public void manageOneTimeNotification(boolean newUserType){
        Log.i(TAG,"New device");
    }
}
