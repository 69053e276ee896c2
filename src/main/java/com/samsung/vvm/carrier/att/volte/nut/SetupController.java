/*
 * Runs a voicemail setup flow as a numbered state machine whose current step is persisted with
 * Preference under "key_setup_state" for account id -1. onCreate handles a "/simsetup" link for
 * one slot, resumes a saved state, or picks welcome (0) or finished (4) from the accounts present.
 * Each step starts a child activity with startActivityForResult, using the state number as the
 * request code. onActivityResult routes the result to a handler that reads the per-slot statuses
 * "sim_0" and "sim_1", stores the next state, and then launches that step or finishes. State 4
 * opens the inbox in a fresh task.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.SetupVoicemailActivity;
import com.samsung.vvm.carrier.vzw.volte.nut.WelcomeMessage;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.Arrays;

/**
 * Activity which controls the Setup flow.
 * Sets up the device for VVM depending upon
 * the device type and sim cards present.
 * Goal is to guide user to main Inbox after all the process.
 */
@SuppressLint("MissingPermission")
public class SetupController extends AppCompatActivity {
    /**
     * Read from the launching intent's "inbox" extra and passed to every SIM setup activity. When
     * it is absent, launchActivityCb builds it from the accounts with a mailbox.
     */
    private Intent inboxIntent;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity. Only the delayed SIM setup start uses it.
     */
    private Handler handler = new Handler();

    /*
    Starts the passed intent in a new, cleared task.
     */
    private void startActivityNewTask(Intent intent) {
        // CLEAR_TASK only takes effect together with NEW_TASK. It empties the target task, so Back
        // from the launched screen cannot return to setup screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void startActivityForResultClearTop(Intent intent, int requestCode) {
        // Welcome and carrier steps always receive accountId -1, the same id under which every
        // setup preference here is stored.
        intent.putExtra("accountId", -1L);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, requestCode);
    }

    // Setup states: 0 welcome, 1 carrier setup, 2 SIM slot 0 setup, 3 SIM slot 1 setup, 4 finished.
    private void launchSetupState(int setupState, boolean saveCurrentState) {
        Log.i("UnifiedVVM_SetupController", "launchSetupState, state = " + setupState + ", updateState = " + saveCurrentState);

        // onCreate passes false when resuming, because the value it resumes from is already
        // stored.
        if (saveCurrentState) {
            Preference.putInt("key_setup_state", setupState, -1L);
        }

        // Any value outside 1 to 4, including 0 and unexpected stored numbers, falls through to
        // the welcome step.
        switch (setupState) {
            case 1:
                processSetup(1);
                break;
            case 2:
                processSimSetup(2, 0, false);
                break;
            case 3:
                processSimSetup(3, 1, false);
                break;
            case 4:
                // The finished state opens the inbox, and then finish removes the controller so it
                // is not left under the inbox.
                launchActivityCb(null);
                finish();
                break;
            default:
                processSetup(0);
        }
    }

    private void processSimSetup(int requestCode, int slot, boolean startInADelayedFashion) {
        Log.i("UnifiedVVM_SetupController", "processSimSetup, requestCode= " + requestCode + ", slotIndex= " + slot);
        // Slot 0 is paired with request code 2 and slot 1 with 3, which is how onActivityResult
        // tells which slot answered.
        int subId = SubscriptionManagerUtil.getSubscriptionId(slot);
        Controller controller = Controller.getInstance(Vmail.getAppContext());
        Class subClass = controller.getSubscriptionClass(-1L, subId);
        Log.i("UnifiedVVM_SetupController", "processSimSetup, subid = " + subId + ", subClass = " + subClass);
        // With no class for the subscription, nothing is started and nothing is finished, so the
        // controller stays on screen with no child.
        if (subClass == null) return;
        Intent intent = new Intent(this, subClass);
        intent.putExtra("SLOT_INDEX", slot);
        intent.putExtra("SUBSCRIPTION_ID", subId);
        intent.putExtra("inbox", inboxIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The delayed start is used when moving straight from one SIM's result or error to the
        // other SIM, after 200 ms.
        if (startInADelayedFashion) {
            // Start the SIM setup after a short delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(intent, requestCode);
                }
            }, 200L);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    private void restartSimSetup(int targetSlot) {
        // Target slot 1 gives state 3 and any other slot gives 2. The state doubles as the request
        // code, so the result routes to the right slot.
        int nextSetupState = targetSlot == 1 ? 3 : 2;
        Preference.putInt("key_setup_state", nextSetupState, -1L);

        // Clears the previous SIM's setup preferences before the other SIM's setup begins.
        resetNutParams();
        processSimSetup(nextSetupState, targetSlot, true);
    }

    /**
     * Copies account -1's preferences into the account at position slot. When the array is not
     * null it must have at least slot+1 entries, and an entry of -1 skips the copy.
     */
    public static void copyPreferenceValues(int slot) {
        long[] accountId = Account.getAllAccountsIdWithMailbox(false);
        if (accountId != null && accountId[slot] != -1L) {
            Preference.copy(-1L, accountId[slot]);
        }
    }

    /**
     * Setup is needed when there is no real account or when close_nut_done is false. For example,
     * [-1, 42] with the flag true gives false (go to state 4), while [-1, -1] always gives true.
     * Arrays of three or more entries are judged by the flag alone.
     */
    private boolean isAccountSetupRequired(long[] accounts) {
        return accounts == null ||
                accounts.length == 0 ||
                accounts.length == 1 && accounts[0] == -1L ||
                accounts.length == 2 && accounts[0] == -1L && accounts[1] == -1L ||
                !Preference.getBoolean("close_nut_done", -1L);
    }

    private Class<?> getSetupActivityClass(int requestCode) {
        Class<?> actClass;

        // Besides choosing the class, this stores the state, so a later onCreate resumes at this
        // same step.
        switch (requestCode) {
            case 0:
                Preference.putInt("key_setup_state", 0, -1L);
                actClass = WelcomeMessage.class;
                break;
            case 1:
                Preference.putInt("key_setup_state", 1, -1L);
                actClass = SetupVoicemailActivity.class;
                break;
            default:
                Log.i("UnifiedVVM_SetupController", "PANIC.. Logical Error in Setup flow");
                actClass = null;
        }

        return actClass;
    }

    /**
     * Runs for result code 18. Slot 1 with the other SIM at status 3 finishes. A multi-SIM device
     * that is not DSDS goes to carrier setup (1). A single-SIM DSDS device with slot 0 absent or
     * off goes to slot 1 (3). Every other case goes to slot 0 (2), even when slot 1 reported.
     */
    private void resolveNextSetupState(int slot, int otherSimStatus) {
        if (slot == 1 && otherSimStatus == 3) {
            launchSetupState(4, true);
            return;
        }
        if (!SubscriptionManagerUtil.isSingleSimDevice()) {
            if (!SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
                launchSetupState(1, true);
                return;
            }
            if (ConnectionManager.getInstance().isSimAbsentOnSlot(0) ||
                    ConnectionManager.getInstance().isSimTurnoff(0)) {
                launchSetupState(3, true);
                return;
            }
        }

        launchSetupState(2, true);
    }

    /*
    Resets the NUT related preferences of the default account.
    Any new variables that need to be reset are added here.
    */
    public static void resetNutParams() {
        Log.i("UnifiedVVM_SetupController", ">> resetNutParams <<");
        // Restores the default values: the NUT state becomes 0, the NUT activity 2, and the
        // completion flag false. As a result, isAccountSetupRequired reports setup as needed until
        // the flag is set again.
        Preference.putInt("nut_state", 0, -1L);
        Preference.putInt("nut_activity", 2, -1L);
        Preference.putBoolean("close_nut_done", false, -1L);

        Preference.remove(-1L, "st");
        Preference.putBoolean("tcf", false, -1L);
        Preference.remove(-1L, "account_auth_state");
        VolteUtility.setSmsRetryCount(0, -1L);

        Preference.remove(-1L, "gid");
        Preference.remove(-1L, "pw");

        // Unlike the other flags, this one is set to true rather than cleared.
        Preference.putBoolean("mosmstimedout", true, -1L);
        Preference.remove(-1L, "greeting_types_allowed");
    }

    private void handleSim0NutError() {
        // Marks slot 0 with status 4. If slot 1 is still at 2, its setup starts after the delay.
        // Otherwise the resume state is saved and the controller finishes: 1 on a multi-SIM
        // non-DSDS device, 0 elsewhere.
        Preference.putInt("sim_0", 4, -1L);
        int sim1Value = Preference.getInt("sim_1", -1L);
        Log.i("UnifiedVVM_SetupController", "handleResultSim0NutError, sim1Status = " + sim1Value);

        if (sim1Value == 2) {
            Preference.putInt("key_setup_state", 3, -1L);
            resetNutParams();
            processSimSetup(3, 1, true);
        } else {
            boolean isSupportedDevice = !SubscriptionManagerUtil.isSingleSimDevice() &&
                    !SubscriptionManagerUtil.isSingleSimDSDSDevice();
            int setupState = isSupportedDevice ? 1 : 0;
            Preference.putInt("key_setup_state", setupState, -1L);
            finish();
        }
    }

    private void handleSim1NutError() {
        // Marks slot 1 with status 4. If slot 0 already has status 3, the inbox opens. Otherwise
        // the resume state becomes 1 on a multi-SIM non-DSDS device or 2 elsewhere. finish runs on
        // every path.
        Preference.putInt("sim_1", 4, -1L);
        int sim0Value = Preference.getInt("sim_0", -1L);
        Log.i("UnifiedVVM_SetupController", "handleResultSim1NutError, sim0Status = " + sim0Value);

        if (sim0Value == 3) {
            Preference.putInt("key_setup_state", 4, -1L);
            launchActivityCb(null);
            finish();
        } else {
            boolean isSupportedDevice = !SubscriptionManagerUtil.isSingleSimDevice() &&
                    !SubscriptionManagerUtil.isSingleSimDSDSDevice();
            int state = isSupportedDevice ? 1 : 2;
            Preference.putInt("key_setup_state", state, -1L);
        }
        finish();
    }

    private void handleSimSetupResult(int resultCode) {
        // Handles the carrier setup result (request code 1). On OK, slot 0 at status 2 is set up
        // first, then slot 1 at status 2. Otherwise, or on any other result, the controller
        // finishes with the saved state unchanged.
        if (resultCode == RESULT_OK) {
            Log.i("UnifiedVVM_SetupController", "Preference sim 0" + (Preference.getInt("sim_0", -1L) == 2));
            Log.i("UnifiedVVM_SetupController", "Preference sim 1" + (Preference.getInt("sim_1", -1L) == 2));

            if (Preference.getInt("sim_0", -1L) == 2) {
                Preference.putInt("key_setup_state", 2, -1L);
                processSimSetup(2, 0, false);
                return;
            } else if (Preference.getInt("sim_1", -1L) == 2){
                Preference.putInt("key_setup_state", 3, -1L);
                processSimSetup(3, 1, false);
                return;
            }
        }
        finish();
    }

    private void handleWelcomeResult(int resultCode) {
        // A single-SIM device always goes to slot 0, and a DSDS device goes to slot 1 only when
        // slot 0 is absent or off. Other devices go to carrier setup, and a non-OK result
        // finishes.
        if (resultCode == RESULT_OK && SubscriptionManagerUtil.isSingleSimDevice()) {
            Preference.putInt("key_setup_state", 2, -1L);
            processSimSetup(2, 0, false);
        } else if (resultCode == RESULT_OK && SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
            if (ConnectionManager.getInstance().isSimAbsentOnSlot(0) ||
                    ConnectionManager.getInstance().isSimTurnoff(0)) {
                Log.d("UnifiedVVM_SetupController", "handleResultWelcome");
                Preference.putInt("key_setup_state", 3, -1L);
                processSimSetup(3, 1, false);
            } else {
                Preference.putInt("key_setup_state", 2, -1L);
                processSimSetup(2, 0, false);
            }
        } else if (resultCode == RESULT_OK) {
            Log.d("UnifiedVVM_SetupController", "result ok in setupcontroller");
            Preference.putInt("key_setup_state", 1, -1L);
            processSetup(1);
        } else {
            finish();
        }
    }

    private void handleSimResult(int resultCode, int slot) {
        // Status 2 is treated here as a slot still waiting for setup, and status 3 as a completed
        // one.
        String prefKey = slot == 0 ? "sim_0" : "sim_1";
        String otherSimPrefKey = slot == 0 ? "sim_1" : "sim_0";

        // Both statuses are read before any handler runs, so they hold the values from before
        // handleSimError writes status 4.
        int thisSimValue = Preference.getInt(prefKey, -1L);
        int otherSimValue = Preference.getInt(otherSimPrefKey, -1L);

        int sourceAccount = slot == 0 ? 0 : 1;
        // The copy runs for every result code, before the result is examined.
        copyPreferenceValues(sourceAccount);

        Log.i("UnifiedVVM_SetupController", "handleSimResult, otherSimStatus = " + otherSimValue + ", slotIndex = " + slot);

        // Result codes other than OK, 13, 17, 18 and canceled lead to no action, and the
        // controller stays open.
        if (resultCode == RESULT_OK) {
            handleOtherSimState(otherSimValue, slot);
        } else if (resultCode == 13) {
            handleSimError(slot);
        } else if (resultCode == 17 || resultCode == RESULT_CANCELED) {
            finishSimSetup(thisSimValue, otherSimValue);
        } else if (resultCode == 18) {
            resolveNextSetupState(slot, otherSimValue);
        }
    }

    /**
     * Worked cases on a multi-SIM non-DSDS device: this status 2 with the other at 3 saves state
     * 4, while the other at 2 saves state 1. Any device with this status 3 saves 4.
     */
    private void finishSimSetup(int thisSimStatus, int anotherSimStatus) {
        if (thisSimStatus == 3) {
            Preference.putInt("key_setup_state", 4, -1L);
        } else {
            int setupState;
            if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
                setupState = 0;
            } else {
                setupState = anotherSimStatus == 3 ? 4 : 1;
            }
            Preference.putInt("key_setup_state", setupState, -1L);
        }
        resetNutParams();
        finish();
    }

    private void handleSimError(int slot) {
        resetNutParams();
        if (slot == 0) {
            handleSim0NutError();
        } else {
            handleSim1NutError();
        }
    }

    private void handleOtherSimState(int otherSimStatus, int slot) {
        // A waiting other slot gets its own setup. Otherwise state 4 is saved and the controller
        // finishes without opening the inbox; the next onCreate resumes at 4 and opens it.
        if (otherSimStatus == 2) {
            int nextSlot = slot == 0 ? 1 : 0;
            restartSimSetup(nextSlot);
        } else {
            Preference.putInt("key_setup_state", 4, -1L);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent openIntent = getIntent();
        Uri inboxUri = openIntent != null ? openIntent.getData() : null;

        if (openIntent != null) {
            inboxIntent = openIntent.getParcelableExtra("inbox");
        }

        if (inboxUri != null) {
            String uriPath = inboxUri.getPath();
            Log.d("UnifiedVVM_SetupController", "onCreate, path = " + uriPath);
            // A link such as ".../simsetup?SLOT_INDEX=1" goes directly to that slot's setup
            // without saving a state. Slot 0 uses code 2, and any other parsed value, for example
            // 5, uses 3.
            if ("/simsetup".equals(uriPath)) {
                int slotIndex = -1;
                try {
                    String slot = inboxUri.getQueryParameter("SLOT_INDEX");
                    Log.d("UnifiedVVM_SetupController", "onCreate, slot = " + slot);
                    slotIndex = !TextUtils.isEmpty(slot) ? Integer.parseInt(slot) : -1;
                } catch (NumberFormatException e) {
                    // The slot query parameter is not a number.
                    slotIndex = -1;
                }

                // A missing, empty or non-numeric slot falls through to the normal resume logic
                // below.
                if (slotIndex != -1) {
                    int requestCode = slotIndex == 0 ? 2 : 3;
                    processSimSetup(requestCode, slotIndex, false);
                    return;
                }
            }
        }

        // A saved state takes precedence over the account check. It is replayed without being
        // rewritten.
        if (Preference.containsKey(-1L, "key_setup_state")) {
            int stateToResume = Preference.getInt("key_setup_state", -1L);
            Log.i("UnifiedVVM_SetupController", "onCreate, KEY_SETUP_STATE present, state = " + stateToResume);
            launchSetupState(stateToResume, false);
        } else {
            long[] accountIds = Account.getAllAccountsIdWithMailbox(true);
            Log.i("UnifiedVVM_SetupController", "onCreate, KEY_SETUP_STATE absent, accounts = " +
                    (accountIds != null ? Arrays.toString(accountIds) : null));

            // A fresh start stores its chosen state, so an interrupted flow resumes from it.
            int stateToStart = isAccountSetupRequired(accountIds) ? 0 : 4;
            launchSetupState(stateToStart, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("UnifiedVVM_SetupController", "onActivityResult requestCode :" + requestCode + " resultCode :" + resultCode);
        switch (requestCode) {
            case 0:
                handleWelcomeResult(resultCode);
                break;

            case 1:
                handleSimSetupResult(resultCode);
                break;

            case 2:
                handleSimResult(resultCode, 0);
                break;

            case 3:
                handleSimResult(resultCode, 1);
                break;
        }
    }

    /**
     * Starts the setup activity for the given state: WelcomeMessage for 0, SetupVoicemailActivity for 1.
     * @param state - setup state, also used as request code
     */

    public void processSetup(int state) {
        // The request code equals the state, so the result returns to the matching handler in
        // onActivityResult.
        Class<?> activityToStart = getSetupActivityClass(state);
        Intent intent = new Intent(this, activityToStart);
        startActivityForResultClearTop(intent, state);
    }

    /**
     * Starts the given activity with the inbox intent attached, or the inbox itself if none is given.
     * @param next - activity to launch upon completion of the controller activity
     */

    public void launchActivityCb(Intent next) {
        // The lazily built intent is kept in the field, so later calls reuse it.
        if (inboxIntent == null) {
            Intent intent = UiUtilities.createOpenAccountIntentArray(this, -1L, Account.getAllAccountsIdWithMailbox(false));
            inboxIntent = intent;
        }
        // ACCOUNT_ID is added only when a valid mailbox account exists; otherwise any earlier
        // value stays.
        long accountId = Account.getAccountIdWithValidMailbox();
        if (accountId != -1L) {
            inboxIntent.putExtra("ACCOUNT_ID", accountId);
        }
        if (next == null) {
            startActivityNewTask(inboxIntent);
        } else {
            // The next activity carries the inbox intent so it can open the inbox itself. The
            // custom transition applies only on this path.
            next.putExtra("inbox", inboxIntent);
            startActivityNewTask(next);
            overridePendingTransition(R.anim.createin, R.anim.createout);
        }
    }
}
