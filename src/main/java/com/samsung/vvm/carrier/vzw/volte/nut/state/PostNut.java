/*
 * Last setup step, reached from InitNut. For VMG-enabled accounts the device type may first route
 * to a free-trial or offer screen, then pending eligibility and days-left retries fire. It then
 * records this slot's status and either defers to view 15 when the other slot holds 2, or marks
 * setup closed and calls launchActivityCb with null. It has no successor state.
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;

public class PostNut extends DefaultStateImpl {
    /**
     * Per-instance guard, not persisted, so the fallback eligibility check runs at most once per
     * PostNut object.
     */
    private int eligibilityRetryCount = 0;

    public PostNut(NutController context) {
        mContext = context;
        TAG = "UnifiedVVM_PostNut";
    }

    @Override
    public void process() {
        super.process();
        // Device type code from dev_t; only 5 and 7 get special handling below.
        int deviceType = Preference.getInt("dev_t", mAccountId);
        Log.i(TAG, "process deviceType: " + deviceType);
        Log.i(TAG, "account id= " + mAccountId);
        if(!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            mStateCb.validatePhonePermission();
            return;
        }

        if (ProtocolManager.getProtocol(mAccountId, subId).getCapability(mAccountId).isVmgEnabled()) {
            Log.i(TAG, "mAccount id = " + mAccountId + "sub id= "+ subId);
            // True means a screen was launched or a retrieval started, so retries, slot
            // bookkeeping and closing setup are all skipped.
            if (handleDeviceTypeFlow(deviceType))
                return;

            // Retry flags from earlier requests: retry_eligibility re-runs eligibility with false,
            // and retry_ft_noofdays_left re-fetches days left for type 7 only.
            if (Preference.getBoolean("retry_eligibility", mAccountId)) {
                Log.i(TAG,"retry eligibility");
                mController.checkEligibility(mAccountId, false);
            }
            if (Preference.getBoolean("retry_ft_noofdays_left", mAccountId)
                    && 7 == deviceType) {
                Log.i(TAG, "Retrive number of days:");
                mController.retrieveFtNoOfDays(mAccountId, true, false);
            }
            // Runs only when the key exists and holds false; an absent key does not trigger it.
            if (Preference.containsKey(mAccountId, "eligibilit_on_downgrade") &&
                    (false == Preference.getBoolean("eligibilit_on_downgrade", mAccountId))) {
                Log.i(TAG, "Eligibility on downgrade");
                mController.checkEligibility(mAccountId, true);
            }
            // When the device-config feature check is false and no retry_eligibility key exists,
            // eligibility is checked once per instance, plus the days-left fetch for type 7.
            if (!DeviceConfig.isVerizonFeature(mContext)) {
                if (!Preference.containsKey(mAccountId,"retry_eligibility")) {
                    if (eligibilityRetryCount == 0) {
                        eligibilityRetryCount++;
                        mController.checkEligibility(mAccountId, true);
                        if (7 == deviceType) {
                            Log.i(TAG, "feature code premium");
                            mController.retrieveFtNoOfDays(mAccountId, true, false);
                        }
                    }
                }
            }
        }
        // Slot statuses are stored under account -1, shared by all accounts: this slot becomes 3,
        // and if the other holds 2 the flow goes to view 15 without closing setup. With slotId -1
        // neither branch runs.
        if (0 == slotId) {
            Preference.putInt("sim_0", 3, -1L);
            int sim1Status = Preference.getInt("sim_1", -1L);
            Log.i(TAG, "sim1Status= " + sim1Status);
            if (2 == sim1Status) {
                mStateCb.processNutFlow(15);
                return;
            }
        }
        if (1 == slotId) {
            Preference.putInt("sim_1", 3, -1L);
            int sim0Status = Preference.getInt("sim_0", -1L);
            Log.i(TAG, "sim0Status= " + sim0Status);
            if (2 == sim0Status) {
                mStateCb.processNutFlow(15);
                return;
            }
        }

        // close_nut_done makes InitNut skip its new-account views next time; key_setup_state 4 is
        // stored under account -1.
        Preference.putBoolean("close_nut_done", true, mAccountId);
        Preference.putInt("key_setup_state", 4, -1L);
        mStateCb.launchActivityCb(null);
    }

    /**
     * Returns true when it launched a screen or started a retrieval; only types 5 and 7 can return
     * true.
     */
    private boolean handleDeviceTypeFlow (int deviceType) {
        Log.i(TAG, "device type= "+ deviceType);

        switch (deviceType) {
            case 5:
                 // The free-trial-over screen is one-shot: its flag is removed before launching.
                 if (Preference.getBoolean("freetrial_over_tobe_displayed", mAccountId)) {
                    Preference.remove(mAccountId, "freetrial_over_tobe_displayed");
                    Log.i(TAG,"process, FEATURE_CODE_BASIC, FT_OVER_T0BE_DISPLAYED = true");
                    mStateCb.launchActivityCb (VolteUtility.getSubscriptionControllerIntent(mContext, true, true, 6));
                    return true;
                }

                return isSubscriptionOfferEligible(deviceType);
            case 7:
                 // With a stored days-left value, an exact expiry date triggers one days-left
                 // refresh with a progress dialog, guarded by the last_ft_noofdays_validation key;
                 // otherwise the expiry screens are tried.
                 if (!TextUtils.isEmpty(Preference.getString("numdaysleft", mAccountId))) {
                    if (VolteUtility.checkExactExpiryDate(mAccountId) &&
                            !Preference.containsKey(mAccountId,"last_ft_noofdays_validation")) {
                        Preference.putBoolean("last_ft_noofdays_validation",true,mAccountId);
                        mStateCb.createProgressCb(R.string.retrieve_ft_no_days);
                        Controller.getInstance(mContext).retrieveFtNoOfDays(mAccountId, true, false);
                        return true;
                    } else if (isFtExpiryFlow(deviceType)) {
                        return true;
                    }
                }
                // isSubscriptionOfferEligible returns false for any type but 5, so type 7 gets
                // false here.
                return isSubscriptionOfferEligible(deviceType);
        }

        return false;
    }

    /**
     * The free-trial-over screen takes priority; the reminder is tried only when it does not show.
     */
    private boolean isFtExpiryFlow(int deviceType) {

        if (isFtOver()) {
            return true;
        }

        if (VolteUtility.doShowFreeTrialReminder(mAccountId)) {
            Log.i(TAG,"isFtExpiryFlow, doShowFreeTrialReminder = true");
            Intent intent = VolteUtility.getSubscriptionControllerIntent(mContext, false, true, 6);
            mStateCb.launchActivityCb(intent);
            return true;
        }
        else
        {
            Log.i(TAG,"isFtOver, doShowFreeTrialReminder = false");
            return false;
        }
    }

    private boolean isFtOver() {
        if (VolteUtility.doShowFreeTrialOver(mAccountId)) {
            Log.i(TAG,"isFtOver, doShowFreeTrialOver = true");
            mStateCb.launchActivityCb (VolteUtility.getSubscriptionControllerIntent(mContext, true, true, 6));
            return true;
        }
        else
        {
            Log.i(TAG,"isFtOver, doShowFreeTrialOver = false");
            return false;
        }
    }

    /**
     * Only type 5 can get an offer: the free-trial offer (mode 2) when eligible and not yet
     * offered, else the premium offer (mode 1) when eligible and neither offer was made. Example:
     * ftOffered true, poEligiblity true, poOffered false returns false.
     */
    private boolean isSubscriptionOfferEligible(int deviceType) {
        if (5 == deviceType) {
            boolean ftEligiblity = VolteUtility.validateFtEligibleVal("Y", mAccountId);
            boolean ftOffered = Preference.getBoolean("ftf", mAccountId);

            Log.i(TAG,"isSubscriptionOfferEligible, FEATURE_CODE_BASIC, ftEligiblity = " + ftEligiblity + ", ftOffered = " + ftOffered);
            if (ftEligiblity && !ftOffered) {
                mStateCb.launchActivityCb(VolteUtility.getSubscriptionControllerIntent(mContext, false, true, 2));
                return true;
            } else {
                boolean poEligiblity = VolteUtility.validatePoEligibleVal("Y", mAccountId);
                boolean poOffered = Preference.getBoolean("pf", mAccountId);

                Log.i(TAG,"isSubscriptionOfferEligible, FEATURE_CODE_BASIC, poEligiblity = " + poEligiblity + ", poOffered = " + poOffered);
                if (poEligiblity && !poOffered && !ftOffered) {
                    mStateCb.launchActivityCb(VolteUtility.getSubscriptionControllerIntent(mContext, false, true, 1));
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public IState setAccountId(long accountId) {
        // Records POST_NUT (3) under nut_state as soon as InitNut.updateState builds this state.
        mAccountId = accountId;
        Preference.putInt("nut_state", NutState.POST_NUT.getInt(), mAccountId);
        return this;
    }

    @Override
    public IState setStateImpl(IStateCallBack stateCb) {
        mStateCb = stateCb;
        return this;
    }

    /**
     * PostNut has no next state, so this only logs.
     */
    @Override
    public void updateState() {
        Log.i(TAG, "## logical Error in state machine ##");
    }
}
