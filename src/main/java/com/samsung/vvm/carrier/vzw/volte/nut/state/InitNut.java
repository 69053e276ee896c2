/*
 * Setup step between VmgValidation and PostNut: it checks phone permission and terms acceptance,
 * routes new accounts into a saved view or the post-terms flow through the callback, and otherwise
 * hands off to PostNut. The welcome-flow flag is persisted under init_nut_welcome, and a one-time
 * validation per account runs before routing. setAccountId and setStateImpl must precede process,
 * since every preference read is keyed by the account id and each branch ends in a callback.
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

public class InitNut extends DefaultStateImpl {
    boolean welcomeFlow = false;

    public InitNut(NutController context) {
        mContext = context;
        TAG = "UnifiedVVM_InitNut";
    }

    @Override
    public void process() {
        super.process();
        Log.i(TAG, "process, accountId = " + mAccountId);

        welcomeFlow = Preference.getBoolean("init_nut_welcome", mAccountId);
        if(!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            mStateCb.validatePhonePermission();
            return;
        }
        // When terms are not yet accepted, the account is marked as in the welcome flow, and the
        // stored nut_activity view is resumed, or view 2 when none is stored; nothing else runs.
        if (!VolteUtility.isTermsAccepted(mAccountId)) {
            welcomeFlow = true;
            Preference.putBoolean("init_nut_welcome", true, mAccountId);
            if (Preference.containsKey(mAccountId,"nut_activity")) {
                mStateCb.processNutFlow (Preference.getInt("nut_activity", mAccountId));
            } else {
                mStateCb.processNutFlow (2);
            }
            return;
        }

        // A stored view of 2 also marks the welcome flow, so routing below calls
        // initPostTermsFlow(-1) instead of reopening view 2.
        if (Preference.getInt("nut_activity", mAccountId) == 2) {
            welcomeFlow = true;
            Preference.putBoolean("init_nut_welcome", true, mAccountId);
        }
        if(!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            mStateCb.validatePhonePermission();
            return;
        }
        performInitialValidation();
        // PostNut sets close_nut_done when it finishes, so after setup completes a new-status
        // account goes straight to PostNut here.
        if (VolteUtility.isStatusNew(mAccountId) && !Preference.getBoolean("close_nut_done", mAccountId)) {
            Log.i(TAG, "process, status new");
            // The saved view is resumed only outside the welcome flow; welcome accounts get mode
            // -1, others mode 0.
            if (Preference.containsKey(mAccountId,"nut_activity") && !welcomeFlow) {
                Log.i(TAG, "process, contains Nut activity and mWelcomeFlow = false, nutactivity = " + Preference.getInt("nut_activity", mAccountId));
                mStateCb.processNutFlow(Preference.getInt("nut_activity", mAccountId));
            } else {
                Log.i(TAG, "process, mWelcomeFlow = " +welcomeFlow);
                if (welcomeFlow) {
                    mStateCb.initPostTermsFlow(-1);
                }
                else {
                    mStateCb.initPostTermsFlow(0);
                }

            }
        }
        else {
            updateState();
        }
    }

    @Override
    public IState setAccountId(long accountId) {
        mAccountId = accountId;
        // Records INIT_NUT (2) under nut_state as soon as VmgValidation.updateState builds this
        // state.
        Preference.putInt("nut_state", NutState.INIT_NUT.getInt(), mAccountId);
        return this;
    }

    @Override
    public IState setStateImpl(IStateCallBack stateCb) {
        mStateCb = stateCb;
        return this;
    }

    /**
     * Runs at most once per account: first_validation and tui_update_greeting are set before any
     * server work, so later calls return early even if that work fails.
     */
    private void performInitialValidation() {

        boolean mFirstValidation = Preference.getBoolean("first_validation", mAccountId);
        Log.i(TAG, "performInitialValidation, FIRST_VALIDATION = " + Preference.getBoolean("first_validation", mAccountId));
        Log.i(TAG, "performInitialValidation, TUI_GREETING_UPDATE = " + Preference.getBoolean("tui_update_greeting", mAccountId));
        Log.i(TAG, "performInitialValidation, GREETING_TYPES_ALLOWED = " + Preference.getInt("greeting_types_allowed", mAccountId));
        Log.i(TAG, "performInitialValidation, SKIP_PASSWORD_SETUP = " + Preference.getBoolean("skip_password_setup", mAccountId));
        Log.i(TAG, "performInitialValidation, SKIP_GREETING_SETUP = " + Preference.getBoolean("skip_greetings_setup", mAccountId));

        if (!mFirstValidation) {
            Preference.putBoolean("first_validation", true, mAccountId);
            Preference.putBoolean("tui_update_greeting", true, mAccountId);
        } else {
            return;
        }
        Controller mController = Controller.getInstance(Vmail.getAppContext());

        if (!Preference.containsKey(mAccountId, "greeting_types_allowed")) {
            mController.getGreetingTypesAllowed(mAccountId);
        }
        Log.i(TAG, "performInitialValidation, isStatusNew = " + VolteUtility.isStatusNew(mAccountId));
        // Only a new-status account gets the default TUI password for its subscription and a
        // greetings update, each skippable by its own flag; a MessagingException from the password
        // call is only printed, so the greetings step still runs.
        if (VolteUtility.isStatusNew(mAccountId)) {
            if (!Preference.getBoolean("skip_password_setup", mAccountId)) {
                try {
                    mController.setTuiPassword(mAccountId, VolteUtility.getDefaultPassword(subId), null,true);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
            if (!Preference.getBoolean("skip_greetings_setup", mAccountId))
                VolteUtility.updateGreetingsList(Vmail.getAppContext(), mAccountId, false, false);
        }
    }

    @Override
    public void updateState() {
        // The PostNut is fully configured before it goes into mContext.mState, and onStateChanged
        // runs only after that assignment.
        mContext.mState = new PostNut(mContext).setAccountId(mAccountId).setStateImpl(mStateCb).setSimInfo(slotId, subId);
        mStateCb.onStateChanged();
    }
}
