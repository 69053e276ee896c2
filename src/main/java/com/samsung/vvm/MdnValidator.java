/*
 * Decides whether the SIM behind each voicemail account has changed by comparing the MDN and ICCID
 * stored in preferences with the values the connection manager reports now. The public handlers
 * for boot, emergency mode and SIM state changes all lead to validateSimChange, which walks the
 * restored accounts and checks each one through verifyMdns. A mismatch sets the simChanged flag
 * and resets or flushes that account's data, while a match clears the flag and finishes any
 * pending boot sync. When the current values are not yet available, a Timer polls every two
 * seconds and a Handler stops the polling after the validation delay. The timer, timer task and
 * handler are shared state that cancelTimers always resets together.
 */
package com.samsung.vvm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.notification.DefaultNotificationsImpl;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MdnValidator {

    private Context context;
    /**
     * Set to true only when a mismatch is found; cleared on a match, when a retry is scheduled, or
     * when a slot has no SIM, and read through isSimChange.
     */
    private boolean simChanged = false;
    DumpManager dumpManager = new DumpManager(new DumpManager.Mdn());
    /**
     * Length of one polling window: 60000 ms, after which retryRunnable stops the timer.
     */
    private static int validationDelayMs = 60000;
    /**
     * Used as both the first delay and the repeat period of the polling timer.
     */
    private static int timerPeriodMs = 2000;
    private Timer timer = null;
    private static String logTag = "UnifiedVVM_MdnValidator";

    // Stops polling for the MDN once the validation delay has elapsed
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Nulling handler first makes cancelTimers skip removeCallbacks and leaves handler
            // null, so a later scheduleMdnRetry can open a new polling window.
            handler = null;
            cancelTimers();
        }
    };
    private TimerTask timerTask = null;
    private Handler handler = null;
    private ConnectionManager connectionManager;

    /**
     * Clears the "loaded" flag of every stored account, so handleBootComplete validates a slot
     * only after handleSimStateChangeAction has marked it loaded again.
     */
    public MdnValidator() {
        this.connectionManager = ConnectionManager.getInstance();
        context = Vmail.getAppContext();

        Account[] accounts = Account.restoreAccounts(context);

        if (accounts != null && accounts.length > 0) {
            for(Account account : accounts) {
                Preference.remove(account.mId, "loaded");
            }
        }
    }

    /**
     * Can be called repeatedly; nulling each field lets the null checks in scheduleMdnRetry and
     * startMdnPolling start a fresh poll later.
     */
    private void cancelTimers() {

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (handler != null) {
            handler.removeCallbacks(retryRunnable);
            handler = null;
        }
    }

    /**
     * Returns true, which stops validation for the account, when either stored value is null or
     * empty, and dumps the collected diagnostics.
     */
    private boolean isPreviousMdnMissing(String prevMdn, String prevIccId) {
        dumpManager.add(DumpManager.PREVIOUS_MDN, prevMdn);
        dumpManager.add(DumpManager.PREVIOUS_ICCID, prevIccId);

        if (Device.IS_BUILD_TYPE_ENG || Device.secEnabledDebugHigh()) {
            Log.i(logTag, "checkPreviousMdn, previousMdn = " + prevMdn + ", previousIccId = " + prevIccId);
        }
        if (TextUtils.isEmpty(prevMdn) || TextUtils.isEmpty(prevIccId)) {
            Log.e(logTag, "no previous mdn or iccid");
            dumpManager.dump();
            return true;
        }

        return false;
    }

    /**
     * Returns true on a mismatch and false when both values match, ignoring case. If clearing data
     * is disabled by the capability, only the two per-account flags are reset; otherwise the
     * controller is flushed and SIM change handling runs once per account.
     */
    private boolean handleMdnIccidMismatch(String prevMdn, String prevIccId, String mdn,
            String iccid, int slotIndex, long accountId, Controller controller) {

        if (!prevMdn.equalsIgnoreCase(mdn) || !prevIccId.equalsIgnoreCase(iccid)) {
            simChanged = true;
            Log.e(logTag, "mdn or iccid mismatch");

            if (ProtocolManager.getProtocol(accountId).getCapability(accountId).
                    isClearDataSupportDisable()) {
                Preference.putBoolean("close_nut_done", false, accountId);
                Preference.putBoolean("first_refresh", false, accountId);
            }

            if (!ProtocolManager.getProtocol(accountId).getCapability(accountId).
                    isClearDataSupportDisable()) {
                controller.flushController(slotIndex, accountId);

                if (!Preference.containsKey(accountId,
                        "sim_changed")) {
                    Log.i(logTag, "preference does not contain SIM_CHANGED for accountId = "
                            + accountId);

                    // One entry per slot; for slot 1 this gives {0, 1}, and a slot outside 0 to 1
                    // leaves both entries zero. This local shadows the simChanged field.
                    int[] simChanged = new int[2];
                    if (slotIndex >= 0 && slotIndex < 2) {
                        simChanged[slotIndex] = 1;
                    }
                    // If the controller cannot handle the change, the app is exited and
                    // sim_changed is never written, so a later call will try handleSimChange
                    // again.
                    if (!controller.handleSimChange(simChanged)) {
                        Log.i(logTag, "handleSimChange false");
                        VolteUtility.exitApp(simChanged);
                        return true;
                    }
                }
            }

            Log.i(logTag, "SIM_CHANGED, slotIndex = " + slotIndex);
            Preference.putBoolean("sim_changed", true, accountId);
            // The slot keys are stored under account id -1 rather than the account's id, and the
            // stored value is the slot index itself.
            if (slotIndex == 0) {
                Preference.putInt("sim_changed_slot_0", slotIndex, -1L);
            }
            if (slotIndex == 1) {
                Preference.putInt("sim_changed_slot_1", slotIndex, -1L);
            }

            return true;
        }

        return false;
    }

    /**
     * Only the first call in a window creates the handler, posts the stop runnable and starts
     * polling; later calls while it is active just dump diagnostics and clear the flag.
     */
    private void scheduleMdnRetry(final int sub) {
        Log.e(logTag, "mdn or iccid is null...perform this operations for some time interval");
        dumpManager.dump();
        if (handler == null) {
            handler = new Handler();
            handler.postDelayed(retryRunnable, validationDelayMs);
            startMdnPolling(sub);
        }
        simChanged = false;
    }

    // Keeps only the last 10 digits of the number
    private String formatMdn(String mdn) {
        if (Device.IS_BUILD_TYPE_ENG || Device.secEnabledDebugHigh()) {
            Log.i(logTag, "format, input number = " + mdn);
        }
        if (!TextUtils.isEmpty(mdn)) {
            int n = mdn.length();
            // For example "+11234567890" has length 12, so substring(2) gives "1234567890"; null,
            // empty or short numbers are returned unchanged.
            if (n > 10) {
                mdn = mdn.substring(n - 10);
                if (Device.IS_BUILD_TYPE_ENG || Device.secEnabledDebugHigh()) {
                    Log.i(logTag, "format, formatted number = " + mdn);
                }
            }
        }
        return mdn;
    }

    /**
     * Removing the "boot_complete" key first keeps this sync from running again on the next
     * successful validation; mailbox type 0 is restored and passed to the controller.
     */
    private void completePendingBootSync(Controller controller, long accountId) {
        Preference.remove(accountId, "boot_complete");
        VmailContent mailbox = Mailbox.restoreMailboxOfType(context, accountId, 0);
        if (mailbox != null) {
            controller.updateMailbox(accountId, mailbox.mId, false, true, false, true);
        }
    }

    // Polls for the MDN until it becomes available, then re-validates all accounts
    private void startMdnPolling(final int sub) {
        // Prevents a second timer from starting while one is already running.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Log.e(logTag, "two second timer");
                    String mdn = null;
                    try {
                        // When getMdn throws, mdn stays null and the task simply tries again on
                        // the next tick.
                        mdn =  connectionManager.getMdn(sub);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                    // With a negative sub this never succeeds, so only retryRunnable ends the
                    // polling, after the validation delay.
                    if ((sub >= 0) && (!TextUtils.isEmpty(mdn))) {
                        // Stops this task, then re-validates on the main thread. Timers are
                        // cancelled before re-validating so that validation cannot start a second
                        // poll of this one.
                        cancel();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                cancelTimers();
                                // Runs with onReboot false, so a matching account also gets
                                // notifyOnReboot.
                                validateSimChange(-1, false);
                            }
                        });
                    }
                }
            };
            // First run after 2 s, then every 2 s until cancelled.
            timer.scheduleAtFixedRate(timerTask, timerPeriodMs, timerPeriodMs);
        }
    }

    /**
     * slotIndex is only logged; each account is checked on its own phoneId. The first account
     * whose slot has no SIM ends the loop and skips the remaining accounts, while null accounts
     * are skipped.
     */
    private void validateSimChange(int slotIndex, boolean onReboot) {
        Log.i(logTag, "validateSimChange, slotIndex = " + slotIndex + ", onBoot = " + onReboot);
        Account[] accounts = Account.restoreAccounts(context);
        if (accounts == null) {
            Log.e(logTag, "no accounts.. return");
            return;
        }

        for (Account account : accounts) {
            Log.i(logTag, "validateSimChange, account = " + account);
            if (account != null) {
                if (connectionManager.isSimAbsentOnSlot(account.phoneId)) {
                    Log.e(logTag, "sim card is absent");
                    simChanged = false;
                    break;
                }
            } else {
                Log.e(logTag, "account null continue..");
                dumpManager.dump();
                continue;
            }
            validateSimChangeForAccount(account.phoneId, account.subId, account.mId, onReboot);
        }
    }

    private void validateSimChangeForAccount(int slotIndex, int subId, long accountId, boolean onReboot) {
        // The subscription is resolved from the slot, not taken from the account; the stored subId
        // is used only for logging and the notification.
        int subIdFromSlotIndex = SubscriptionManagerUtil.getSubscriptionId(slotIndex);
        Log.i(logTag, "validateSimChangeForAccount, slotIndex = " + slotIndex
                + ", subId from account = " + subId + ", accountId = " + accountId + ", onBoot =  " + onReboot
                + ", subIdFromSlotIndex = " + subIdFromSlotIndex + ", sim absent = " +
                connectionManager.isSimAbsentOnSlot(slotIndex));

        Controller controller = Controller.getInstance(context);
        // A true result covers missing stored values, a scheduled retry, a read error and a
        // detected mismatch, and in all of these nothing further is done.
        if (verifyMdns(controller, accountId, subIdFromSlotIndex, slotIndex)) {
            return;
        }

        // An account id of -1 gets the default notification reposted.
        if (accountId == -1) {
            DefaultNotificationsImpl defNot = new DefaultNotificationsImpl(false, slotIndex, subId);
            defNot.repostNewNotification();
        }

        simChanged = false;

        if (!VolteUtility.isTermsAccepted(accountId)) {
            Log.e(logTag, "same mdn but terms and conditions not accepted");
            return;
        }

        boolean pendingBootSync = Preference.containsKey(accountId, "boot_complete");
        Log.e(logTag, "same mdn pendingBootSync=" + pendingBootSync);
        // Callers on boot and in emergency mode pass true and so skip this notification.
        if (!onReboot) {
            controller.notifyOnReboot(accountId);
        }
        if (pendingBootSync) {
            completePendingBootSync(controller, accountId);
        }
    }

    /**
     * Returns true when the caller should stop. Only the stored MDN is trimmed to ten digits; the
     * current one is compared as returned.
     */
    private boolean verifyMdns(Controller controller, long accountId, int subId, int slotIndex) {
        String prevMdn  = formatMdn(Preference.getString("mdn", accountId));
        String prevIccId  = Preference.getString("iccid", accountId);
        if (isPreviousMdnMissing(prevMdn, prevIccId)) {
            return true;
        }
        String mdn;
        String iccid;
        try {
            mdn = connectionManager.getMdn(subId);
            dumpManager.add(DumpManager.NEW_MDN, mdn);
            iccid = connectionManager.getIccid(subId);
            dumpManager.add(DumpManager.NEW_ICCID, iccid);
            if (Device.IS_BUILD_TYPE_ENG || Device.secEnabledDebugHigh()) {
                Log.i(logTag, "verifyMdns, mdn = " + mdn + ", iccid = " + iccid);
            }

            // A subId of -1 or an empty value means the SIM is not ready yet, so polling is
            // scheduled instead of comparing.
            if (subId == -1 || TextUtils.isEmpty(mdn) || TextUtils.isEmpty(iccid)) {
                scheduleMdnRetry(subId);
                return true;
            }

        } catch (MessagingException e) {
            // A read failure is logged as a permission problem and ends validation without
            // polling.
            e.printStackTrace();
            Log.i(logTag, "Permission denied" + e.getMessage());
            return true;
        }

        if (Device.IS_BUILD_TYPE_ENG || Device.secEnabledDebugHigh()) {
            Log.i(logTag, "previous MDN=" + prevMdn);
            Log.i(logTag, "previous ICCID=" + prevIccId);
            Log.i(logTag, "current MDN=" + mdn);
            Log.i(logTag, "current ICCID=" + iccid);
        }
        return handleMdnIccidMismatch(prevMdn, prevIccId, mdn, iccid, slotIndex,
                accountId, controller);
    }

    /**
     * Slots 0 and 1 are checked in turn, but validateSimChange checks every account each time, so
     * with both slots loaded each account is validated twice.
     */
    public void handleBootComplete() {
        Log.i(logTag, "handleBootComplete");
        Account account1 = Account.restoreAccountFromSlotId(context, 0);
        boolean isLoaded = Preference.getBoolean("loaded",
                VolteUtility.getAccountId(account1));
        if (isLoaded) {
            validateSimChange(0, true);
        }
        Account account2 = Account.restoreAccountFromSlotId(context, 1);
        isLoaded = Preference.getBoolean("loaded",
                VolteUtility.getAccountId(account2));
        if (isLoaded) {
            validateSimChange(1, true);
        }
    }

    /**
     * Validates all accounts with onReboot true, so a match does not call notifyOnReboot.
     */
    public void handleEmergencyMode() {
        Log.i(logTag, "handleEmergencyMode");
        validateSimChange(-1, true);
    }

    public void handleSimStateChangeAction(int slotIndex) {
        int subId = SubscriptionManagerUtil.getSubscriptionId(slotIndex);
        Log.i(logTag, "handleSimStateChangeAction, subId = " + subId + ", slotIndex = " + slotIndex);
        // Looks up the account by subscription first and falls back to the slot when none matches.
        Account account = Account.restoreAccount(context, subId);
        if (account == null) {
            account = Account.restoreAccountFromSlotId(context,slotIndex);
        }

        Log.i(logTag, "handleSimStateChangeAction, account = " + account);
        // When the SIM is not loaded, nothing is validated; the controller is notified only when
        // the slot is empty or airplane mode is on.
        if (!connectionManager.isSimLoaded(slotIndex)) {
            dumpManager.add(DumpManager.SIM_STATE, "SIM Not loaded");
            dumpManager.dump();
            boolean simAbsent = connectionManager.isSimAbsentOnSlot(slotIndex);
            if (simAbsent || connectionManager.isAirplaneModeOn()) {
                Log.i(logTag, "simAbsent= " + simAbsent + " airplane=" + connectionManager.isAirplaneModeOn());
                Controller.getInstance(context).notifyOnReboot(VolteUtility.getAccountId(account));
            }
        } else {
            VolteUtility.updateSalesCodePreference(context, slotIndex);
            // Marks the account loaded so later boot-complete handling validates this slot.
            Preference.putBoolean("loaded",true,
                    VolteUtility.getAccountId(account));
            validateSimChange(slotIndex, false);
        }
    }

    /**
     * Reports the result of the most recent validation, which is false until a mismatch has been
     * found.
     */
    public boolean isSimChange() {
        return simChanged;
    }
}
