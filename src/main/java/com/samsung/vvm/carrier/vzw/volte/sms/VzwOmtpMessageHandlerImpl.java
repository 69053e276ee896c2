/*
 * Processes parsed carrier voicemail SMS messages of two kinds, status and sync, and turns them
 * into per-account preferences, account setup and mailbox actions. process() parses the raw text
 * and the parsed message calls back into one of the visit() overloads. Status messages go through
 * handleStatusMessage, which creates or updates an account, stores each field through
 * storeStatusMessage and storeStatusDetails, and runs follow-up work when the device type changed.
 * Sync messages are stored and then drive a mailbox refresh or a new-message callback. Two pieces
 * of instance state carry between calls: the inherited statusMsg field, set at the start of
 * handleStatusMessage and read by isStatusTransient and shouldUseHostAuth, and the
 * deviceTypeChanged flag, set in checkStatusChanges and cleared in handleStatusMessage.
 */
package com.samsung.vvm.carrier.vzw.volte.sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.SubscriptionInfo;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.sms.DefaultMessageHandlerImpl;
import com.samsung.vvm.sms.IOmtpMessage;
import com.samsung.vvm.sms.ISmsParser;
import com.samsung.vvm.sms.IStatusMessage;
import com.samsung.vvm.sms.ISyncMessage;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class VzwOmtpMessageHandlerImpl extends DefaultMessageHandlerImpl {
    /**
     * Becomes true when an incoming device type differs from the stored one. It is cleared only in
     * handleStatusMessage when neither a provisioning-state error nor a return-code error is
     * present, so otherwise it stays true into later messages.
     */
    private boolean deviceTypeChanged = false;

    /**
     * mContext and mListener are assigned here. Every later helper uses them, including the
     * listener callbacks for device-type and greeting updates.
     */
    public VzwOmtpMessageHandlerImpl(ISmsParser smsParser, Context context, Controller.LegacyListener listener) {
        super(smsParser, context);
        mContext = context;
        mListener = listener;
        TAG = "UnifiedVVM_" + VzwOmtpMessageHandlerImpl.class.getSimpleName();
    }

    // Device type 7 -> 5 means the free trial has expired
    private boolean isFreeTrialExpiredTransition(int oldDevType, int newDevType) {
        return ((oldDevType == 7) && (newDevType == 5));
    }

    private boolean isGreetingUpdateEvent(String event) {
        boolean result;

        // The match ignores case, so "gu" or "mlu" also counts. A null event gives false because
        // equalsIgnoreCase(null) returns false.
        result = "GU".equalsIgnoreCase(event) || "MLU".equalsIgnoreCase(event);
        if (result) Log.e(TAG, "SMS event is gre greeting update. event=" + event);
        return result;
    }

    /**
     * Reads the statusMsg field, not a parameter, so it depends on handleStatusMessage having set
     * that field first. It returns true only for status U, B or P (any case), and false when no
     * message is set or the status is empty.
     */
    private boolean isStatusTransient() {
        return (null != statusMsg) && !TextUtils.isEmpty(statusMsg.getStatus()) &&
        ("U".equalsIgnoreCase(statusMsg.getStatus())
         || "B".equalsIgnoreCase(statusMsg.getStatus())
         || "P".equalsIgnoreCase(statusMsg.getStatus()));
    }

    /**
     * Puts the per-account NUT preferences back to nut_state 0, nut_activity 1 and close_nut_done
     * false whenever checkStatusChanges sees a changed status or return code.
     */
    private void resetNutParams(long accountId) {
        Log.i(TAG, ">> resetNutParams <<");
        Preference.putInt("nut_state", 0, accountId);
        Preference.putInt("nut_activity", 1, accountId);
        Preference.putBoolean("close_nut_done", false, accountId);
    }

    /**
     * Compares each non-empty argument with the stored value, so callers must call it before
     * writing the new value. Otherwise the comparison would always see equal values. Callers pass
     * one non-null argument at a time. If any of st, rc or dev_t has never been stored, nothing is
     * compared, so the first status message never resets NUT parameters or flags a device-type
     * change.
     */
    private void checkStatusChanges(long accountId, String status, String rc, String deviceType) {
        if(!Preference.containsKey(accountId, "st")
            || !Preference.containsKey(accountId, "rc")
            || !Preference.containsKey(accountId, "dev_t")) {

            Log.i(TAG, "First status message");
            return;
        }

        // New provisioning status ?
        if (!TextUtils.isEmpty(status)) {
            String currentStatus = Preference.getString("st", accountId);
            Log.i(TAG, "update status: curr status=" + currentStatus + " new status=" + status);
            if(Preference.containsKey(accountId, "st")
                && !status.equalsIgnoreCase(currentStatus)) {
                resetNutParams(accountId);
            }
        }

        // New return code ?
        if (!TextUtils.isEmpty(rc)) {
            // A non-numeric code throws NumberFormatException here, and the caller's try block
            // catches it. Example: stored rc 0 and new "1" resets the NUT parameters, while an
            // identical code leaves them alone.
            int newCode = Integer.parseInt(rc);
            int currentCode = Preference.getInt("rc", accountId);
            Log.i(TAG, "update retrun code: current RC=" + currentCode + " new RC=" + newCode);
            if(Preference.containsKey(accountId, "rc")
                && currentCode != newCode) {
                resetNutParams(accountId);
            }
        }

        // New device type ?
        if (!TextUtils.isEmpty(deviceType)) {
            int newDevType = Integer.parseInt(deviceType);
            int currentDevType = Preference.getInt("dev_t", accountId);
            // The listener hears about every device type present in the message, even when it
            // matches the stored one.
            mListener.deviceTypeUpdated();
            Log.i(TAG, "update deviceType: curr dev_t=" + currentDevType + " new status=" + newDevType);
            if (Preference.containsKey(accountId, "dev_t")
                && newDevType != currentDevType) {
                deviceTypeChanged = true;
            }
            // Example: stored dev_t 7, new "5", and freetrial_over_displayed not yet true sets
            // freetrial_over_tobe_displayed. If the notice was already displayed, nothing is set.
            if (isFreeTrialExpiredTransition(currentDevType, newDevType)
                && !Preference.getBoolean("freetrial_over_displayed", accountId)) {
                Log.i(TAG, "Free trial expired and new status sms is received");
                Preference.putBoolean("freetrial_over_tobe_displayed", true, accountId);
            }
        }
    }

    /**
     * Sets the auth state to -1 before storing anything. Each numeric field is parsed and stored
     * in a fixed order, so one malformed field stops the fields after it inside the try. For
     * example, a bad g_len leaves vs_len, dev_t and the password lengths unwritten.
     * storeStatusDetails still runs afterwards with rc left at 0 when it was absent or failed to
     * parse.
     */
    private void storeStatusMessage(IStatusMessage statusMsg, long accountId) {
        if (null == statusMsg) {
            return;
        }
        VolteUtility.setAuthState(accountId, -1);
        StringBuilder attribsToDump = new StringBuilder();
        int rc = 0;
        try {
            if (null != statusMsg.getReturnCode()) {
                // checkStatusChanges runs before putInt so it compares against the previous rc,
                // not the one about to be written.
                checkStatusChanges(accountId, null, statusMsg.getReturnCode(), null);
                rc = Integer.parseInt(statusMsg.getReturnCode());
                Preference.putInt("rc", rc, accountId);
                attribsToDump.append("rc" + "=" + rc + ";");
            }

            if (null != statusMsg.getGreetingMaxLen()) {
                int gl_len = Integer.parseInt(statusMsg.getGreetingMaxLen());
                Preference.putInt("g_len", gl_len, accountId);
                attribsToDump.append("g_len" + "=" + gl_len + ";");
            }

            if (null != statusMsg.getcdgLen()) {
                int cdg_len = Integer.parseInt(statusMsg.getcdgLen());
                Preference.putInt("cdg_len", cdg_len, accountId);
                attribsToDump.append("cdg_len" + "=" + cdg_len + ";");
            }

            if (null != statusMsg.getVoiceSigMaxLen()) {
                int vs_len = Integer.parseInt(statusMsg.getVoiceSigMaxLen());
                Preference.putInt("vs_len", vs_len, accountId);
                attribsToDump.append("vs_len" + "=" + vs_len + ";");
            }

            if (null != statusMsg.getDeviceType()) {
                // Runs before dev_t is stored, so deviceTypeChanged and the free-trial check see
                // the old value.
                checkStatusChanges(accountId, null, null, statusMsg.getDeviceType());
                int dev_t = Integer.parseInt(statusMsg.getDeviceType());
                Preference.putInt("dev_t", dev_t, accountId);
                attribsToDump.append("dev_t" + "=" + dev_t + ";");
            }

            if (null != statusMsg.getPasswordAllowedLen()) {
                // We expect something like : <min>-<max>
                String[] pw_len = statusMsg.getPasswordAllowedLen().split("-");
                // Example: "6-15" stores pw_len_min 6 and pw_len_max 15. A value with no dash
                // makes pw_len[1] throw, and the IndexOutOfBoundsException handler catches it, so
                // neither bound is written.
                int len_min = Integer.parseInt(pw_len[0]);
                int len_max = Integer.parseInt(pw_len[1]);
                Preference.putInt("pw_len_max", len_max, accountId);
                Preference.putInt("pw_len_min", len_min, accountId);
            }

        } catch (NumberFormatException e) {
            Log.e(TAG, "Bad formatted data NFE !!!!");
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "Bad formatted data IOBE !!!!");
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "Something unexpected !!!!");
            e.printStackTrace();
        }

        // Runs even after a parse failure above, so status, server and language fields are still
        // stored and attribsToDump holds only the fields parsed before the failure.
        storeStatusDetails(statusMsg, attribsToDump, rc, accountId);
        mDump.add(DumpManager.SMS_ATTRIBUTES, attribsToDump.toString());
        mDump.add(DumpManager.NUT_STATE_DURING_SMS, Integer.toString(Preference.getInt("nut_state", -1L)));
        mDump.add(DumpManager.NUT_ACTIVITY_DURING_SMS,
            Integer.toString(Preference.getInt("nut_activity", -1L)));
    }

    /**
     * accountId stays 0 when no account exists for subId, so the values are stored under key 0. A
     * NumberFormatException skips the remaining numeric fields only. The string fields below are
     * outside the try and are always stored when present.
     */
    private void storeSyncMessage(ISyncMessage sync, int phoneId, int subId) {
        if (null == sync) {
            return;
        }

        long accountId = 0;
        StringBuilder attribsToDump = new StringBuilder();
        Account account;
        try {
            account = Account.restoreAccount(mContext, subId);
            if (null != account) {
                accountId = account.mId;
            }
            if (null != sync.getNewMessageCount()) {
                int c = Integer.parseInt(sync.getNewMessageCount());
                Preference.putInt("c", c, accountId);
                attribsToDump.append("c" + "=" + c + ";");
            }
            if (null != sync.getMessageLength()) {
                Preference.putInt("l", Integer.parseInt(sync.getMessageLength()), accountId);
            }
            if (null != sync.getDeviceType()) {
                int dev_t = Integer.parseInt(sync.getDeviceType());
                Preference.putInt("dev_t", dev_t, accountId);
                attribsToDump.append("dev_t" + "=" + dev_t + ";");
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "Bad formatted SYNC SMS NFE !!!!");
            e.printStackTrace();
        }

        // The event stored here is the same value that visit() passes to updateMailBoxForEvent
        // right after this method returns.
        if (null != sync.getEvent()) {
            Preference.putString("ev", sync.getEvent(), accountId);
            attribsToDump.append("ev" + "=" + sync.getEvent() + ";");
        }
        if (null != sync.getMessageUid()) {
            Preference.putString("id", sync.getMessageUid(), accountId);
        }
        if (null != sync.getMessageType()) {
            Preference.putString("t", sync.getMessageType(), accountId);
            attribsToDump.append("t" + "=" + sync.getMessageType() + ";");
        }
        if (null != sync.getMessageSender()) {
            Preference.putString("s", sync.getMessageSender(), accountId);
        }
        if (null != sync.getDepositDate()) {
            Preference.putString("dt", sync.getDepositDate(), accountId);
        }

        mDump.add(DumpManager.SMS_ATTRIBUTES, attribsToDump.toString());
    }

    /**
     * phoneId falls back to 0 for Google Fi or when there is no account id. rc is the value parsed
     * by storeStatusMessage, or 0.
     */
    private void storeStatusDetails(IStatusMessage statusMsg, StringBuilder attribsToDump, int rc, long accountId) {
        String status = null;
        int phoneId;
        if(!VolteUtility.isGoogleFi() && accountId != -1L) {
            phoneId = Account.getPhoneId(Vmail.getAppContext(), accountId);
        } else {
            phoneId = 0;
        }

        if (null != statusMsg.getStatus()) {
            status = statusMsg.getStatus();
            // The previous st is compared before the new one is written below. The pending MWI is
            // cleared only for a non-transient status with no device-type change in progress.
            checkStatusChanges(accountId, status, null, null);
            // Cancel user's pending notification
            if (!isStatusTransient() && !deviceTypeChanged) {
                VolteUtility.clearPendingMwi(mContext, true, phoneId);
            }

            Preference.putString("st", status, accountId);
            attribsToDump.append("st" + "=" + status + ";");
        }

        if (null != statusMsg.getServerIp()) {
            Preference.putString("srv", statusMsg.getServerIp(), accountId);
        }
        if (null != statusMsg.getImapPort()) {
            Preference.putString("ipt", statusMsg.getImapPort(), accountId);
        }
        if (null != statusMsg.getSmtpPort()) {
            Preference.putString("spt", statusMsg.getSmtpPort(), accountId);
        }
        if (null != statusMsg.getLanguage()) {
            Preference.putString("lang", statusMsg.getLanguage(), accountId);
            attribsToDump.append("lang" + "=" + statusMsg.getLanguage() + ";");
        }
        if (null != statusMsg.getVmgUrl()) {
            Preference.putString("vmg_url", statusMsg.getVmgUrl(), accountId);
        }
        if (null != statusMsg.getVmgFlag()) {
            // Only an exact, case-sensitive "Y" enables it; "y" or "N" store false.
            Preference.putBoolean("vmg_enable_status", statusMsg.getVmgFlag().equals("Y"), accountId);
            attribsToDump.append("vmg_enable_status" + "=" + statusMsg.getVmgFlag() + ";");
        }
        // status is null here if the message carried none. In that case the check uses null
        // together with rc.
        if (VolteUtility.isMailBoxDeletedOnServer(status, rc)) {
            Log.e(TAG, ">> wipe our data for st=" + statusMsg.getStatus() + " rc=" + statusMsg.getReturnCode()
                + " <<");

            // The wipe is skipped when there is no account id, so nothing is cleared under -1.
            if (-1L != accountId) {

                clearDataAndKill(accountId);
            }
        }
    }

    /**
     * An empty event returns before any lookup. Greeting events go only to the listener when an
     * account exists. With no account, a greeting event falls through and is dropped later because
     * it is neither NM nor MBU.
     */
    private void updateMailBoxForEvent(String event, String nmcString, int phoneId, int subId) {
        int simSlot = 0;
        int messageCount = 0;

        Log.i(TAG, "updateMailBox: phoneId: " + phoneId + "  subId: " + subId + ", slotindex DATA ="
            + SubscriptionManagerUtil.getSlotIndexForSubscription("data") + ", slotIndex CALL ="
            + SubscriptionManagerUtil.getSlotIndexForSubscription("voice"));

        if (TextUtils.isEmpty(event)) {
            return;
        }
        // Greeting update events are handed to the listener
        Account account = Account.restoreAccount(mContext, subId);
        long accountId = VolteUtility.getAccountId(account);
        if (isGreetingUpdateEvent(event) && -1L != accountId) {
            mListener.greetingUpdated(accountId, event);
            return;
        }

        Log.i(TAG, "updateMailBox, pp account = " + (account == null ? null : (account.mId + "," + account.subId)));

        SubscriptionInfo si = SubscriptionManagerUtil.getSubscriptionInfoForSubId(subId);
        String number = SubscriptionManagerUtil.getNumber(subId);
        Log.i(TAG, "updateMailBox, subscriptionInfo = " + si + ", number =" + number);
        // The slot comes from the account's own subId when one is stored, otherwise from the
        // phoneId the SMS arrived on.
        if(account != null)
            simSlot = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
        else
            simSlot = phoneId;
        // Slot 0 reads sim_0 and any other slot reads sim_1, both under account id -1L.
        int simPreference = Preference.getInt(simSlot==0?"sim_0":"sim_1", -1L);

        // Only an existing account whose SIM preference equals 3 gets a direct inbox sync (mailbox
        // type 0). NM and MBU differ only in the third updateMailbox argument.
        if (-1L != accountId && simPreference == 3) {
            Mailbox box = Mailbox.restoreMailboxOfType(mContext, accountId, 0);

            if (event.equals("NM") && box!=null) {
                Controller.getInstance(mContext).updateMailbox(accountId, box.mId, false, true, false, false);
            } else if (event.equals("MBU") && box!=null) {
                Controller.getInstance(mContext).updateMailbox(accountId, box.mId, true, true, false, false);
            }
        } else {
            Log.i(TAG, "Either NO_ACCOUNT OR no CLOSE_NUT_DONE");
            if (!event.equals("NM") && !event.equals("MBU")) {
                return;
            }
            Log.i(TAG, "Either NO_ACCOUNT OR no CLOSE_NUT_DONE and (NM or MBU)");
            // A null or non-numeric count makes parseInt throw NumberFormatException, and
            // messageCount stays 0. The callback still fires with that 0.
            try {
                messageCount = Integer.parseInt(nmcString);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            Controller.getInstance(mContext).notifyNewSmsCallback(accountId, messageCount ,phoneId);
        }
    }

    /**
     * Reads the statusMsg field, so handleStatusMessage must set it first. The result is true for
     * Docomo, for the TLS, KDO or LRA sales codes of the SIM's slot, or when both the IMAP and
     * SMTP user names contain "@".
     */
    private boolean shouldUseHostAuth(int phoneId, int subId) {
        int slotId = SubscriptionManagerUtil.getSimSlotIndex(subId);

        return (VolteUtility.isDocomo() ||
                VolteUtility.getSalescodeDsds(mContext, slotId).equals("TLS") ||
                VolteUtility.getSalescodeDsds(mContext, slotId).equals("KDO") ||
                VolteUtility.getSalescodeDsds(mContext, slotId).equals("LRA") ||
                (statusMsg.getImapUserName().contains("@") && statusMsg.getSmtpUserName().contains("@")));
    }

    /**
     * Assigning the field first matters because isStatusTransient and shouldUseHostAuth read
     * this.statusMsg, not the parameter. When there is enough account info and host auth applies,
     * an existing account is updated or a new one created. Otherwise fields are only stored
     * against the legacy account's id.
     */
    private void handleStatusMessage(IStatusMessage statusMsg, int phoneId, int subId, Account legacyAccount) {
        this.statusMsg = statusMsg;
        Account account;
        // handle the phone status sms
        if(isAccountEssentialInfoAvailable() && shouldUseHostAuth(phoneId, subId)) {

            if (null != legacyAccount) {
                Log.i(TAG, "Going to update " + legacyAccount.mEmailAddress);

                // Only transport type 2 may be updated. Any other type has its data cleared and
                // the message is dropped without storing fields.
                if (ServiceProvider.getTransportFromType(legacyAccount.mType) != 2) {
                    Log.e(TAG, "Invalid service provider for host AUTH update");
                    ServiceLogger.CriticalLogStats.logStats(
                        "################### Invalid service provider for host AUTH update ##############");
                    clearDataAndKill(legacyAccount.mId);
                    return;
                }
                updateHostAuth(legacyAccount, true, true);
                account = legacyAccount;
            } else {
                // No existing account for this subscription, so one is created with transport type
                // 2 for this phone and subscription.
                account = createNewAccount(2, true, phoneId, subId);
            }

            storeStatusMessage(statusMsg, VolteUtility.getAccountId(account));

            // Follow-up work runs once per device-type change and only when no provisioning or
            // return-code error is recorded. Clearing the flag here prevents repeats, while an
            // error keeps it set for the next message.
            if(deviceTypeChanged && true != VolteUtility.isProvisonStateError(account.mId)
                    && true != VolteUtility.isReturnCodeError(account.mId)) {

                deviceTypeChanged = false;
                Mailbox inBox = Mailbox.restoreMailboxOfType(mContext, account.mId, 0);
                // These early returns call mDump.dump() themselves because they skip the dump at
                // the end of the method.
                if(null == inBox) {
                    Log.i(TAG, "we dont have inbox so far.");
                    mDump.notifyError(mContext, "we dont have inbox so far.", false);
                    mDump.dump();
                    return;
                }
                updateVisibleLimit(inBox);

                Mailbox greetingsBox = Mailbox.restoreMailboxOfType(mContext, account.mId, 10);
                if (null == greetingsBox) {
                    Log.i(TAG, "we dont have greetingsBox so far.");
                    mDump.notifyError(mContext, "we dont have greetingsBox so far.", false);
                    mDump.dump();
                    return;
                }
                updateVisibleLimit(greetingsBox);

                Controller ctrl = Controller.getInstance(mContext);
                // Quota is requested for the inbox only after the inbox and greetings visible
                // limits are both reset.
                ctrl.getMailboxQuota(account.mId, inBox.mId);

                if(ProtocolManager.getProtocol(account.mId).getCapability(account.mId).isVmgEnabled()) {
                    if(VolteUtility.isBasicFeatureCode(account.mId)) {
                        Log.i(TAG, "startEligibilityTimer");
                        Preference.putBoolean("eligibilit_on_downgrade", true, account.mId);
                        Intent in = new Intent("com.samsung.vvm.CHECKELIGIBILITY").setPackage(mContext.getPackageName()).
                                    putExtra("AccountId", account.mId);
                        // AlarmManager.set replaces any earlier alarm for an equal PendingIntent.
                        // ELAPSED_REALTIME does not wake the device, so the broadcast may be
                        // delayed past the minute while asleep.
                        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, in,
                                PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                        // Check eligibility again in one minute
                        am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60000, pi);
                    }
                    if(VolteUtility.isFreeTrialFeatureCode(account.mId)) {
                        ctrl.retrieveFtNoOfDays(account.mId, true, true);
                    }
                }

                /* For premium feature code subscribers, drop the stored
                 * eligibility values so that they are retrieved again.
                 */
                if (VolteUtility.isPremiumFeatureCode(account.mId)) {
                    Preference.remove(account.mId, "fteligible");
                    Preference.remove(account.mId, "poeligible");
                }
            }

            mDump.dump();

        } else {

            Log.i(TAG, "Info not sufficient to create/update an Account");
            // No account is created or updated here. VolteUtility.getAccountId decides the id from
            // a possibly null legacy account.
            storeStatusMessage(statusMsg, VolteUtility.getAccountId(legacyAccount));

            // Transient statuses (U, B, P) are expected to lack full info, so only other statuses
            // are reported as an error.
            if(!isStatusTransient()) {
                mDump.notifyError(mContext, "Info insufficient to create account by STATUS SMS", false);
            }
            mDump.dump();
        }
    }

    @Override
    public void process(int phoneId, int subId, String message) {
        // A null parse result is logged and dropped. Otherwise the message's visit() calls back
        // into the matching visit overload here, carrying phoneId and subId.
        IOmtpMessage omtpMsg = mSmsParser.parse(message);
        if (null != omtpMsg) {
            Log.i(TAG, "process subId: " + subId);
            omtpMsg.visit(this, phoneId, subId);
        } else {
            Log.e(TAG, "Message NULL !!!!");
        }

    }

    @Override
    public void process(String message) {
        // Without phone or subscription, the parsed message uses the single-argument visit path,
        // which picks the first restored account.
        IOmtpMessage omtpMsg = mSmsParser.parse(message);
        if (null != omtpMsg) {
            omtpMsg.visit(this);
        } else {
            Log.e(TAG, "Message NULL !!!!");
        }
    }

    /**
     * Writes visibleLimit 40 through the content resolver to the mailbox's own URI.
     */
    public void updateVisibleLimit(Mailbox box) {
        ContentValues updateValues = new ContentValues();

        updateValues.put("visibleLimit", 40);
        mContext.getContentResolver().update(box.getUri(), updateValues, null, null);
    }

    @Override
    public void visit(IStatusMessage status) {
        // Uses the first restored account. phoneId and subId of -1 mark that no subscription is
        // known, which drives the -1 fallbacks later.
        Account[] legacyAccounts = Account.restoreAccounts(mContext);
        Account legacyAccount = null;

        if (null != legacyAccounts) {
            legacyAccount = legacyAccounts[0];
        }
        handleStatusMessage(status, -1, -1, legacyAccount);
    }

    @Override
    public void visit(IStatusMessage status, int phoneId, int subId) {
        // The account may be null when none is stored for subId. handleStatusMessage then creates
        // one or stores fields without an account.
        Account account = Account.restoreAccount(mContext, subId);
        handleStatusMessage(status, phoneId, subId, account);
    }

    @Override
    public void visit(ISyncMessage sync, int phoneId, int subId) {
        Log.i(TAG, "visit subId: " + subId);
        // Fields are stored before the event is acted on, and the dump is written only after both
        // steps.
        storeSyncMessage(sync, phoneId, subId);
        updateMailBoxForEvent(sync.getEvent(), sync.getNewMessageCount(), phoneId, subId);
        mDump.dump();
    }
}
