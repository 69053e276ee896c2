/*
 * An activity that runs the multi-step setup flow for one SIM slot. It rebuilds the current step
 * from the persisted "nut_state" preference as an IState object and calls process() on it. Backend
 * results, progress-screen events and state callbacks all lead back to mState.process() or to
 * launching the next screen. Screens are started for result with their step code as request code,
 * and onActivityResult maps each request and result pair to the next step through advanceFlow.
 * onCreate only checks the slot, subscription and mobile data; the flow starts in
 * onMandatoryPermissionResult, and onDestroy unregisters the listeners.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.AppExitDialogActivity;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.SimSetupCompletion;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.state.IState;
import com.samsung.vvm.carrier.vzw.volte.nut.state.IStateCallBack;
import com.samsung.vvm.carrier.vzw.volte.nut.state.InitNut;
import com.samsung.vvm.carrier.vzw.volte.nut.state.NutState;
import com.samsung.vvm.carrier.vzw.volte.nut.state.PostNut;
import com.samsung.vvm.carrier.vzw.volte.nut.state.VmgValidation;
import com.samsung.vvm.carrier.vzw.volte.nut.state.VmsValidation;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

/**
 * NutController drives the NUT flow through NutState changes and shows the
 * activities of each step of the flow.
 */

public class NutController extends BaseNutActivity {

    private static final String LOG_TAG = "UnifiedVVM_NutController";

    /***
     * Backend call back interface
     *
     */
    class ControllerCallback extends Controller.Result {

        /**
         * Exception type -1 means success and drives the current state forward; any other type
         * routes to the error screen. While the persisted state is still INIT_NUT and the
         * setup-complete step has not been reached, the message is ignored so the screens already
         * shown are not disrupted.
         */
        @Override
        public void statusMessageReceived(MessagingException result, long accountId) {
            Log.i(LOG_TAG, "ControllerCallBack, statusMessageReceived, result = " + result +
                    ", accountId = " + accountId);

            mAccountId = accountId;

            // status SMS arriving while the NUT screens are still shown
            if (isInitNutInProgress()) {
                Log.i(LOG_TAG, ">>> New status SMS during NUT activity flow <<<");
                return;
            }

            // The state is rebuilt from the persisted ordinal rather than reusing mState, so a
            // state saved by another path is picked up. getNutState also assigns mState, so the
            // following line and process() act on the new object.
            mState = getNutState(NutState.values()[Preference.getInt("nut_state", getAccountId(mSubId))]);
            mState.setAccountId(mAccountId);

            if (result.getExceptionType() != -1) {
                // reset the SMS retry count for exception type 32
                if (32 == result.getExceptionType()) {
                    VolteUtility.setSmsRetryCount(0, mAccountId);
                }
                showErrorActivity(0, result);
            } else {
                mState.process();
            }
        }

        /**
         * A null result means no error. Intermediate progress values are only logged, and the
         * state advances once, when progress reaches 100.
         */
        @Override
        public void updateMailboxListCallback(MessagingException result, long accountId,
                int progress) {

            Log.i(LOG_TAG, "ControllerCallBack, updateMailboxListCallback, "
                    + "result = " + result + ", progress = " + progress + ", accoundId = "
                    + accountId);

            if (result == null) {
                if (100 == progress) {
                    mState.process();
                }
            } else {
                showErrorActivity(0, result);
            }
        }

        /**
         * On failure the controller's pending work for the account is flushed and the stored T&C
         * version retry counter is reset to 0 before the error screen opens.
         */
        @Override
        public void getTcVersionNotify(MessagingException e, long accountId) {
            // if error , show error message activity
            if (e.getExceptionType() == -1) {
                mState.process();
            } else {
                mController.flushController(-1, accountId);
                Preference.putInt("tcversion_retry_count", 0, mAccountId);
                showErrorActivity(0, e);
            }
        }

        /**
         * Same pattern as the version request: -1 advances the state, anything else flushes the
         * controller and shows the error screen.
         */
        @Override
        public void getTcTextNotify(MessagingException e, long accountId) {
            // if error , show error activity
            if (e.getExceptionType() == -1) {
                mState.process();
            } else {
                mController.flushController(-1, accountId);
                showErrorActivity(0, e);
            }
        }

        /**
         * An auto-upgrade notification returns before the progress dialog is dismissed. When
         * ftNotifyOnly is set the flow advances even if the exception carries an error type;
         * errors appear as a dialog over this activity rather than as the error screen.
         */
        @Override
        public void getFtNoOfDaysNotify(MessagingException e,
                long accountId, boolean ftNotifyOnly, boolean autoUpgrade) {
            if (autoUpgrade) {
                Log.i(LOG_TAG, "getFtNoOfDaysNotify autoUpgrade=" + autoUpgrade);
                return;
            }
            dismissProgressDialog();
            if (ftNotifyOnly || (e.getExceptionType() == -1)) {
                // If request success or request for only notification, move to next step
                mState.process();
            } else {
                // show error dialog
                showErrorDialog(0, e, true);
            }
        }

        /**
         * Depending on status message activity result, process the each state
         */
        @Override
        public void nutStateProcessNotify() {
            Log.i(LOG_TAG, "ControllerCallBack, ControllerCallBack, nutStateProcessNotify");
            mState.process();
        }
    }

    /***
     * Progress Bar call backs interface
     *
     */
    class ProgressCallbackImpl extends ProgressStateNotifier.ProgressResult {

        @Override
        public void onUpdateProgressText(String message) {
            Log.i(LOG_TAG, "ProgressResultImpl, updateProgressText");
        }

        /**
         * This is the only progress event that drives the flow: once the progress screen exists,
         * the current state is processed, so states that call createProgress continue from here.
         */
        @Override
        public void onProgressCreated() {
            Log.i(LOG_TAG, "ProgressResultImpl, onProgressCreated, mState = " +
                    mState.getClass().getName());
            mState.process();
        }

        @Override
        public void onFinishProgress() {
            Log.i(LOG_TAG, "ProgressResultImpl, finishProgress");
        }
    }

    /**
     * callback for initiating front end activity launch
     */
    class StateCallbackImpl implements IStateCallBack {

        /**
         * StateCallbackImpl is the callback object handed to every state built by getNutState;
         * states use it to ask this activity for UI actions, and onStateChanged simply re-enters
         * process() on whatever mState is now.
         */
        @Override
        public void onStateChanged() {
            Log.i(LOG_TAG, "onStateChanged, state = " + mState);
            mState.process();
        }

        /**
         * Closes the progress screen first so it is not left behind, then ends this activity.
         */
        @Override
        public void handleMdnChange() {
            Log.i(LOG_TAG, "StateImpl, handleMdnChange");
            mProgressCallback.finishProgress();
            finish();
        }

        /**
         * The code a state passes serves as both the step code that picks the activity class and
         * the request code that onActivityResult later switches on. getStepActivityClass also
         * persists "nut_activity" for most steps.
         */
        @Override
        public void processNutFlow(int resultCode) {
            Intent intent = new Intent(activityContext, getStepActivityClass(resultCode));
            intent.putExtra("SLOT_INDEX", mSlotIndex);
            intent.putExtra("SUBSCRIPTION_ID", mSubId);
            // sending the resultcode to process flow
            launchNutActivity(intent, resultCode);
        }

        /**
         * Password setup is skipped on a TLS KDO slot or when the account has skip_password_setup
         * set. With both false, dynamicState is 5. A RESULT_OK (-1) resultCode then opens
         * PasswordSetup with request code 5, while RESULT_CANCELED (0) goes back to step 1,
         * WelcomeMessage.
         */
        @Override
        public void initPostTermsFlow(int resultCode) {
            boolean isTLSKDO = VolteUtility.isTlsKdoOnSlot(activityContext, mSlotIndex);
            boolean skipPasswordSetup = isTLSKDO
                    || Preference.getBoolean("skip_password_setup", mAccountId);
            int dynamicState = skipPasswordSetup ? 8 : 5;
            Log.i(LOG_TAG, "initPostTermsFlow, dynamicState = " + dynamicState
                    + ", resultCode = " + resultCode);

            advanceFlow(dynamicState, 1, resultCode, null);

        }

        /**
         * Error code 2 also cancels the pending SMS wait timer so it cannot fire after the error
         * screen is shown.
         */
        @Override
        public void error(int errorCode, MessagingException result) {
            Log.i(LOG_TAG, "StateImpl, error");
            // cancel the SMS wait timer for error code 2
            if (errorCode == 2) {
                mController.cancelSmsWaitTimer();
            }
            showErrorActivity(errorCode, result);
        }

        /**
         * Default preferences are first copied into the slot's account. The inbox intent is built
         * here if none came with the launch intent or saved state. Otherwise its account array is
         * refreshed, but only when the first two entries are not -1. With no offer intent the
         * inbox opens and the flow ends with RESULT_OK. With an offer intent, the inbox intent is
         * nested in it and the offer screen is started with request code 16. Its result later
         * leads to step 15.
         */
        @Override
        public void launchActivityCb(Intent offerIntent) {
            Log.i(LOG_TAG, "launchActivityCb() mInboxIntent =" + mInboxIntent);
            copyAccountPreferences(mSlotIndex);
            if (mInboxIntent == null) {
                // launch Inbox screen and finish Nut
                long[] accountList =
                        Account.getAllAccountsIdWithMailbox(false /*include PIM account*/);
                mInboxIntent =
                        UiUtilities.createOpenAccountIntentArray(activityContext,
                                getAccountId(), accountList);
            } else {
                long[] accountList =
                        Account.getAllAccountsIdWithMailbox(false /*include PIM account*/);
                if (accountList != null && !(accountList[0] == -1L) &&
                        !(accountList[1] == -1L)) {
                    mInboxIntent.putExtra("ACCOUNT_IDS_ARRAY", accountList);
                }
            }
            long accountId = Account.getAccountIdWithValidMailbox();
            Log.i(LOG_TAG, "launchActivityCb() accountId =" + accountId +
                    ", offerIntent =" + offerIntent + ", mInboxIntent =" + mInboxIntent);
            if (accountId != -1L) {
                mInboxIntent.putExtra("ACCOUNT_ID", accountId);
            }

            if (offerIntent == null) {
                launchInboxActivity(mInboxIntent);
                setResult(Activity.RESULT_OK);
                Log.i(LOG_TAG, "launchActivityCb, before finish()");
                finish();
            } else {
                offerIntent.putExtra("inbox", mInboxIntent);
                launchNutActivity(offerIntent, 16);
                overridePendingTransition(R.anim.createin, R.anim.createout);
            }
        }

        // copies the default preferences to the account at the given slot
        private void copyAccountPreferences(int slotIndex) {
            // Preferences stored under account id -1 are copied to the account found at position
            // slotIndex of the mailbox account list, so that list is indexed by slot here.
            Preference.copy(-1L,
                Account.getAllAccountsIdWithMailbox(false)[slotIndex]);
        }

        /**
         * The progress screen is closed before the permission prompt appears. The answer arrives
         * in onPhonePermissionResult, which resumes the state.
         */
        @Override
        public void validatePhonePermission() {
            finishProgressScreen();
            checkAndRequestPermissions(EnumPermission.PERMISSION_READ_PHONE_STATE);
        }

        @Override
        public void finishProgressScreen() {
            Log.i(LOG_TAG, "StateImpl, finishProgressScreen");
            mProgressCallback.finishProgress();
        }

        /**
         * Opens ProgressActivity as a separate screen with request code 0; compare
         * createProgressCb, which shows a dialog inside this activity instead.
         */
        @Override
        public void createProgress(int strId) {
            Log.i(LOG_TAG, "StateImpl, createProgress");
            showProgressScreen(strId);
        }

        @Override
        public void createProgressCb(int strId) {
            Log.i(LOG_TAG, "StateImpl, createProgressCb");
            createProgressDialog(getString(strId));
        }

        /**
         * Hands the user to NonVolteSimSupport with the slot, subscription and the account id
         * derived from mSubId, then ends the setup flow.
         */
        @Override
        public void nonVolteSimSupport(long accountId) {
            progressNotifier.finishProgress();
            Intent intent = new Intent(activityContext, NonVolteSimSupport.class);
            intent.putExtra("SLOT_INDEX", mSlotIndex);
            intent.putExtra("SUBSCRIPTION_ID", mSubId);
            intent.putExtra("accountId", getAccountId(mSubId));
            startActivity(intent);
            finish();
        }

    }

    /**
     * Current state object; replaced by getNutState on create, on restart and when a status
     * message arrives outside INIT_NUT.
     */
    public IState mState;

    /**
     * Taken from the launch intent's "inbox" extra or from saved state, and filled in
     * launchActivityCb when still null.
     */
    private Intent mInboxIntent = null;

    private StateCallbackImpl stateCallback;

    /**
     * The Handler is created with the activity, on its thread, so the wrapper posts controller
     * callbacks back to that thread before they touch mState or start activities. Registered only
     * in processOnCreate and removed in cleanup.
     */
    private final Controller.Result controllerResult = new ControllerResultUiThreadWrapper<>(
            new Handler(), new ControllerCallback());

    private final ProgressCallbackImpl progressCallback = new ProgressCallbackImpl();

    /**
     * Shared singleton notifier; this activity adds progressCallback to it and flushes its
     * listeners in cleanup.
     */
    private final ProgressStateNotifier progressNotifier = ProgressStateNotifier.getInstance();

    private Context activityContext;

    /**
     * Kept because processOnCreate runs later, from onMandatoryPermissionResult, and still needs
     * the saved state passed to onCreate.
     */
    private Bundle saveBundle;

    /**
     * Releases the callbacks and listeners of this activity
     */
    private void cleanup() {
        // Unregisters the controller callback and flushes the progress listeners so a destroyed
        // activity receives no further events, then lets the subscription utility restore the
        // default data subscription if needed.
        Log.i(LOG_TAG, "cleanup");
        dismissProgressDialog();
        mController.removeResultCallback(controllerResult);
        progressNotifier.flushListners();
        SubscriptionManagerUtil.checkAndChangeDefaultData();
    }

    /**
     * Handles the welcome screen result and moves to the terms, password or setup complete step
     * @param resultCode result code
     */
    private void handleTermsResult(int resultCode) {
        // Handles the WelcomeMessage result (request code 1). With terms already accepted it goes
        // to step 8 or 5 as in initPostTermsFlow; otherwise it goes to step 2, the terms screen. A
        // back state of -1 means cancelling here ends the flow.
        boolean isTLSKDO = VolteUtility.isTlsKdoOnSlot(activityContext, mSlotIndex);

        boolean isVolteSetupPassword = isTLSKDO
                || Preference.getBoolean("skip_password_setup", mAccountId);

        if (VolteUtility.isTermsAccepted(getAccountId(mSubId))) {
            advanceFlow(isVolteSetupPassword ? 8
                    : 5, -1, resultCode, null);
        } else {
            advanceFlow(2, -1, resultCode, null);
        }
    }

    /**
     * Moves forward the NUT state machine
     * @param nextState nextState, -1 finishes the flow, 11 processes the current state
     * @param backState backState
     * @param resultCode result code
     * @param intent intent
     */
    private void advanceFlow(int nextState, int backState, int resultCode, Intent intent) {
        // A next state of -1 ends the flow whatever the result code is.
        if (nextState == -1) {
            finish();
            return;
        }
        switch (resultCode) {
            // Result 13 means the child supplied an intent to show next; it is started with
            // request code 12, so its result is handed up and the flow ends. intent must be
            // non-null on this path.
            case 13:
                intent.putExtra("SLOT_INDEX", mSlotIndex);
                intent.putExtra("SUBSCRIPTION_ID", mSubId);
                startActivityForResult(intent, 12);
                overridePendingTransition(R.anim.createin, R.anim.createout);
                break;
            case Activity.RESULT_OK:
                Log.d(LOG_TAG, "successCode=" + nextState);
                // Step 11 is not a screen: it resumes the current state object instead of
                // launching an activity.
                if (nextState == 11) {
                    mState.process();
                } else {
                    Log.d(LOG_TAG, "mSlotIndex=" + mSlotIndex
                            + " mSubId= " + mSubId);
                    Intent nextIntent = new Intent(activityContext, getStepActivityClass(nextState));
                    nextIntent.putExtra("SLOT_INDEX", mSlotIndex);
                    nextIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                    launchNutActivity(nextIntent, nextState);
                    overridePendingTransition(R.anim.createin, R.anim.createout);
                }
                break;
            case Activity.RESULT_CANCELED:
                // A back state of -1 means there is no previous screen, so cancelling ends the
                // flow; otherwise the previous step is shown with the reverse animation.
                if (backState == -1) {
                    finish();
                } else {
                    Intent nextIntent = new Intent(activityContext, getStepActivityClass(backState));
                    nextIntent.putExtra("SLOT_INDEX", mSlotIndex);
                    nextIntent.putExtra("SUBSCRIPTION_ID", mSubId);
                    launchNutActivity(nextIntent, backState);
                    overridePendingTransition(R.anim.destroyin, R.anim.destroyout);
                }
                break;
            // Any other result code ends the flow.
            default:
                Log.i(LOG_TAG, "unhandled resultCode: " + resultCode);
                finish();
                break;
        }
    }

    /**
     * Launches Inbox Activity
     * @param screenIntent screenIntent
     */
    private void launchInboxActivity(Intent screenIntent) {
        screenIntent.putExtra("accountId", getAccountId(mSubId));
        screenIntent.putExtra("SLOT_INDEX", mSlotIndex);
        screenIntent.putExtra("SUBSCRIPTION_ID", mSubId);
        // NEW_TASK with CLEAR_TASK starts the inbox in a fresh task, removing the setup screens
        // from the back stack.
        screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(screenIntent);
    }

    /**
     * Launches NUT activity
     * @param intent intent
     * @param nutScreenCode step code of the NUT screen
     */
    private void launchNutActivity(Intent intent, int nutScreenCode) {
        intent.putExtra("accountId", getAccountId(mSubId));
        intent.putExtra("SLOT_INDEX", mSlotIndex);
        intent.putExtra("SUBSCRIPTION_ID", mSubId);
        // CLEAR_TOP removes screens above an existing instance of the target. The request code
        // equals the step code, so onActivityResult knows which screen returned.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, nutScreenCode);
    }

    /**
     * Recreates NutState from Preferences and calls process()
     */
    private void processOnCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, ">> processOnCreate <<");
        Intent i = getIntent();
        if (i != null) {
            mInboxIntent = i.getParcelableExtra("inbox");
        }

        // The controller callback is registered only while the stored step is below 5, that is
        // before password setup is reached.
        int accountCreationStage = Preference.getInt("nut_activity", mAccountId);
        Log.i(LOG_TAG, "processOnCreate, nut_activity = "
                        + accountCreationStage + ", mAccountId = " + mAccountId);
        if (accountCreationStage < 5) {
            mController.addResultCallback(controllerResult);
        }

        stateCallback = new StateCallbackImpl();
        progressNotifier.addListner(progressCallback);

        // After recreation only the two validation states are resumed here; other states wait for
        // the result of the screen already on top. The account id is restored from the saved
        // bundle, defaulting to -1.
        if (savedInstanceState != null) {
            mState = getNutState(NutState.values()[Preference.getInt("nut_state", getAccountId(mSubId))]);
            mInboxIntent = savedInstanceState.getParcelable("inbox");
            mAccountId = savedInstanceState.getLong("accountId", -1);
            int nutState = Preference.getInt("nut_state", getAccountId());
            if (NutState.VMG_VALIDATION == NutState.values()[nutState] ||
                    NutState.VMS_VALIDATION == NutState.values()[nutState]) {
                Log.i(LOG_TAG, ">> Nut recreated for vmgValidation and vmsValidation<<");
                mState.process();
            }
        } else {
            mState = getNutState(NutState.values()[Preference.getInt("nut_state", getAccountId(mSubId))]);
            mState.process();
        }
    }

    /**
     * True while the stored step is below 8 (setup complete not yet shown) and the persisted state
     * is INIT_NUT.
     */
    private boolean isInitNutInProgress() {
        return Preference.getInt("nut_activity", mAccountId) < 8
                && NutState.INIT_NUT ==
                    NutState.values()[Preference.getInt("nut_state", getAccountId())];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only validates the slot, subscription and mobile data here; the flow itself starts from
        // onMandatoryPermissionResult using saveBundle.
        super.onCreate(savedInstanceState);
        Log.i(LOG_TAG, ">>> OnCreate <<<");
        activityContext = this;
        saveBundle = savedInstanceState;
        getIntent();
        Log.i(LOG_TAG, "onCreate, mSlotIndex = " + mSlotIndex + ", mSubId = " + mSubId);

        // Without a slot index the flow cannot run, so it ends with RESULT_CANCELED.
        if (mSlotIndex == -1) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // A missing subscription id is derived from the slot before the account id is looked up.
        if (mSubId == -1) {
            mSubId = SubscriptionManagerUtil.getSubscriptionId(mSlotIndex);
        }

        mAccountId = getAccountId(mSubId);
        // When no data switch is needed, the method returns and the activity stays. If switching
        // is needed, it switches when the default-account data_switching preference is set, or
        // leaves data as is for an opportunistic eSIM. Otherwise it shows a warning and falls
        // through to cancel and finish.
        if (SubscriptionManagerUtil.shouldSwitchMobileData(this, mSubId)) {
            if (Preference.getBoolean("data_switching", -1)) {
                SubscriptionManagerUtil.switchMobileData(mSubId);
                return;
            } else if (SubscriptionManagerUtil.checkIfEsimIsOpportunistic()) {
                Log.d(LOG_TAG, "SIM is opportunistic , No need to switch Data");
                return;
            } else {
                Toast.makeText(Vmail.getAppContext(), R.string.Data_switch_warning,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            return;
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Shows the progress screen with the given text
     * @param strId string resource id of the progress text
     */
    private void showProgressScreen(int strId) {
        // Step 0 maps to ProgressActivity without writing "nut_activity". Its result arrives under
        // request code 0, where results 1 and 15 end the flow.
        Intent startIntent = new Intent(this, getStepActivityClass(0));
        startIntent.putExtra("content", getString(strId));
        startActivityForResult(startIntent, 0);
    }

    /**
     * Returns the activity class of the given NUT step and stores the step
     * as the current NUT activity where needed.
     * @param step step code of the NUT screen
     */
    private Class<?> getStepActivityClass(int step) {
        // Besides choosing the class, steps 1, 2, 5, 6, 8 and 15 are persisted as "nut_activity",
        // which processOnCreate and isInitNutInProgress read back. Steps 0, 9 and 12 are not
        // persisted, and unknown steps return null.
        switch (step) {
            case 0:
                return ProgressActivity.class;
            case 1:
                Preference.putInt("nut_activity", 1, getAccountId());
                return WelcomeMessage.class;
            case 2:
                Preference.putInt("nut_activity", 2, getAccountId());
                return VolteTermsAndCondition.class;
            case 5:
                Preference.putInt("nut_activity", 5, getAccountId());
                return PasswordSetup.class;
            case 6:
                Preference.putInt("nut_activity", 6, getAccountId());
                return GreetingSetup.class;
            case 8:
                Preference.putInt("nut_activity", 8, getAccountId());
                return SetupComplete.class;
            case 9:
                return DeclineEula.class;
            case 12:
                return NutErrorActivity.class;
            case 15:
                Preference.putInt("nut_activity", 15, getAccountId());
                return SimSetupCompletion.class;
            default:
                Log.i(LOG_TAG, "PANIC.. Logical Error in NUT flow");
                return null;
        }
    }

    /**
     * Creates the state object for the given NutState and makes it the current state.
     *
     * @param nutState
     *  state to create
     */
    private IState getNutState(NutState nutState) {
        Log.i(LOG_TAG, "getNutState, state = " + nutState);
        // Any enum value without its own case falls back to VmsValidation.
        switch (nutState) {
            case VMS_VALIDATION:
                mState = new VmsValidation(this);
                break;
            case VMG_VALIDATION:
                mState = new VmgValidation(this);
                break;
            case INIT_NUT:
                mState = new InitNut(this);
                break;
            case POST_NUT:
                mState = new PostNut(this);
                break;
            default:
                mState = new VmsValidation(this);
                break;
        }

        // Every new state is given the account, the shared stateCallback and the SIM slot and
        // subscription, so its UI requests reach this activity.
        mState.setAccountId(getAccountId(mSubId)).setStateImpl(stateCallback)
                .setSimInfo(mSlotIndex, mSubId);
        return mState;
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy(), slot = " + mSlotIndex);
        // Callbacks are released before the superclass tears down the activity.
        cleanup();
        super.onDestroy();
    }

    @Override
    protected void onPhonePermissionResult(EnumPermission permission, boolean permitted) {
        // After a grant, the progress listener is re-added and the progress screen opened in VMG
        // validation, as its onProgressCreated drives the state. The stored MDN and ICCID are
        // rewritten together when either is empty. A MessagingException there is only printed, and
        // the state is processed anyway. A denial shows the permission's exit dialog.
        super.onPhonePermissionResult(permission, permitted);
        if (permitted) {
            long accountId = getAccountId(mSubId);
            // In VMG validation, the progress listener is re-registered before the progress screen
            // opens, so its onProgressCreated can drive the state.
            if (NutState.VMG_VALIDATION == NutState.values()[Preference
                    .getInt("nut_state", accountId)]) {
                Log.i(LOG_TAG, "onPhonePermissionResult, progress addListner");
                progressNotifier.addListner(progressCallback);
                showProgressScreen(R.string.checking_account);
            }
            // store MDN and ICCID if they are not stored yet
            try {
                if (TextUtils.isEmpty(Preference.getString("mdn", accountId)) ||
                        TextUtils.isEmpty(Preference.getString("iccid", accountId))) {
                    Preference.putString("mdn", ConnectionManager.getInstance().getMdn(mSubId), accountId);
                    Preference.putString("iccid", ConnectionManager.getInstance().getIccid(mSubId), accountId);

                }
            } catch (MessagingException e) {
                e.printStackTrace();
            }
            mState.process();
        } else {
           VolteUtility.showInformativeExitDialog(this
                   , getString(permission.getPermissionExitStringId())
                   , true
                   , null);
        }
    }

    /*
     * Process activity results
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(LOG_TAG, "onActivityResult requestCode :" + requestCode + " resultCode :" + resultCode);
        // The request code identifies which screen returned. RESULT_OK (-1), 12 (error screen) and
        // 14 pass the result up and end the flow.
        switch (requestCode) {
            case RESULT_OK:
            case 12:
            case 14:
                setResult(resultCode);
                finish();
                break;
            case 1:
                handleTermsResult(resultCode);
                break;
            case 0:
                if (resultCode == 1) {
                    finish();
                }
                if (resultCode == 15) {
                    finish();
                }
            break;
            // Cancelling password setup ends the flow with result 18; otherwise it proceeds to
            // setup complete, step 8.
            case 5:
                if (resultCode == Activity.RESULT_CANCELED) {
                    setResult(18);
                    finish();
                } else {
                    advanceFlow(8, 1, resultCode, intent);
                }
                break;
            case 2:
                // Cancelling the terms screen ends the flow only if terms are still not accepted;
                // otherwise the current state continues.
                if (resultCode == Activity.RESULT_CANCELED) {
                    if (!VolteUtility.isTermsAccepted(getAccountId(mSubId))) {
                        advanceFlow(-1, -1, resultCode, intent);
                        break;
                    }
                }
                mState.process();
                break;
            case 9:
                advanceFlow(-1, -1, resultCode, intent);
                break;
            case 6:
                // Greeting setup leads to step 8 whether it was accepted or cancelled.
                advanceFlow(8, 8, resultCode, intent);
                break;
           case 8:
                // Unless close_nut_done is set, an OK from setup complete opens greeting setup
                // (6). Otherwise advanceFlow with 11 resumes the state on OK, or, on cancel, goes
                // back to WelcomeMessage (1) when password setup is skipped, else PasswordSetup
                // (5).
                if (!Preference.getBoolean("close_nut_done", mAccountId)
                        && Activity.RESULT_OK == resultCode) {
                    advanceFlow(6, 8,
                            resultCode, intent);
                } else {
                    boolean isTLSKDO = VolteUtility.isTlsKdoOnSlot(activityContext, mSlotIndex);
                    boolean isVolteSetupPassword = isTLSKDO
                            || Preference.getBoolean("skip_password_setup", mAccountId);

                    advanceFlow(11,
                            isVolteSetupPassword ? 1
                                : 5
                                , resultCode, intent);
                }
                break;
           case 15:
                // Cancelling SimSetupCompletion resumes the current state; any other result is
                // passed up and ends the flow.
                if (resultCode == Activity.RESULT_CANCELED) {
                    mState.process();
                } else {
                    setResult(resultCode);
                    finish();
                }
                break;
           case 16:
                // The offer screen's result is not checked; SimSetupCompletion (step 15) always
                // follows.
                stateCallback.processNutFlow(15);
                break;
            default:
                Log.i(LOG_TAG, "PANIC...Logical Error in onActivityresult");
                break;
        }
    }

    protected void showErrorActivity(int errorCode, MessagingException result) {
        Log.i(LOG_TAG, "showErrorActivity " + result);
        // The SMS retry count is reset and the progress screen closed before the error screen
        // opens with request code 12, whose result ends the flow.
        VolteUtility.setSmsRetryCount(0, mAccountId);
        progressNotifier.finishProgress();
        Intent intent = VolteUtility.getNutErrorActivityIntent(NutController.this, errorCode,
                result, getAccountId(mSubId));
        intent.putExtra("SLOT_INDEX", mSlotIndex);
        intent.putExtra("SUBSCRIPTION_ID", mSubId);
        startActivityForResult(intent, 12);
        overridePendingTransition(R.anim.createin, R.anim.createout);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(LOG_TAG, ">> on restart << this = " + this);
        // Rebuilds the state from preferences so any state persisted while the activity was
        // stopped is used; it is not processed here.
        mState = getNutState(NutState.values()[Preference.getInt("nut_state", getAccountId(mSubId))]);
    }

    @Override
    protected void onMandatoryPermissionResult(boolean permitted, boolean isCheckDone) {
        // A denial closes the application. Nothing happens until isCheckDone is true, and then the
        // flow starts only if the carrier is supported or the slot has no SIM; otherwise the
        // app-exit screen is shown with code 3.
        if (!permitted) {
            finishApplication();
            return;
        }
        if (isCheckDone) {
            boolean isCarrierSupported = Carrier.isCarrierSupported(mSubId)
                    || ConnectionManager.getInstance().isSimAbsentOnSlot(mSlotIndex);
            if (!isCarrierSupported) {
                Intent intent = new Intent(this, AppExitDialogActivity.class);
                intent.putExtra("app_exit"
                        , 3);
                startActivity(intent);
                finish();
                return;
            }
            processOnCreate(saveBundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The inbox intent and account id saved here are read back in processOnCreate after
        // recreation.
        super.onSaveInstanceState(outState);
        outState.putParcelable("inbox", mInboxIntent);
        outState.putLong("accountId", mAccountId);
    }

}
