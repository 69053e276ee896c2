/*
 * Setup step before InitNut: once the progress notifier is registered, VMG-enabled accounts get
 * their VMG parameters, TC text and free-trial days fetched, each with bounded retries, before
 * progress closes and InitNut takes over. Each branch that starts a request returns without
 * advancing, so the state moves on only when a later process call finds the data present. Accounts
 * without VMG just get default eligibility values.
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.carrier.vzw.volte.nut.ProgressStateNotifier;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;

import java.util.List;

public class VmgValidation extends DefaultStateImpl {
    /**
     * In-memory counters reset when this object is replaced; the VMG and TC version counters live
     * in preferences instead.
     */
    private int tcTextRetryCount = 0;
    private int ftRetryCount = 0;

    public VmgValidation(NutController context) {
        mContext = context;
        TAG = "UnifiedVVM_VmgValidation";
    }

    @Override
    public void process() {
        super.process();
        Log.i(TAG, "process, mAccountId = " + mAccountId);
        // Until the notifier is registered, only a progress screen is requested and nothing is
        // checked.
        if (!ProgressStateNotifier.getInstance().isRegistered()) {
            mStateCb.createProgress(R.string.checking_account);
            return;
        }

        if (ProtocolManager.getProtocol(mAccountId, subId).getCapability(mAccountId).isVmgEnabled()) {
            Log.i (TAG,"process, vmg enabled");
            int vmgRetryCount = Preference.getInt("vmg_retry_count", mAccountId);
            if (!isVmgDataAvailable(mAccountId)) {
                Log.i (TAG,"process, isVmgDataAvailable = false, vmgRetryCount = " +vmgRetryCount);
                // The eligibility or retrieveSpgUrl request goes out only on the first pass with
                // missing data (stored count 0).
                if (vmgRetryCount == 0) {
                    setVmgRetryCount(vmgRetryCount + 1);
                    if (VolteUtility.isBasicFeatureCode(mAccountId)) {
                        Log.i (TAG,"process, isBasicFeatureCode");
                        mController.checkEligibility(mAccountId, true);
                    } else {
                        Log.i (TAG,"process, isBasicFeatureCode = false");
                        updateEligibilityPreferences ();
                        mController.retrieveSpgUrl(mAccountId, true);
                    }
                }

                int tcVersionRetryCount = Preference.getInt("tcversion_retry_count", mAccountId);
                // Counts 0, 1 and 2 each fetch and bump the stored count, allowing three requests;
                // at 3 the loop is reported, the count reset to 0 and error 8 raised.
                if (tcVersionRetryCount <= 2) {
                    setTcVersionRetryCount(tcVersionRetryCount + 1);
                    mController.retrieveTcVersion(mAccountId);
                } else {
                    mDump.notifyError(mContext,
                            "TC version retry failed. Prevent looping retryCount=" + tcVersionRetryCount, true);
                    setTcVersionRetryCount(0);
                    mStateCb.error(8, null);
                }
                return;
            }

            // Data is complete, so both persisted counters restart for the next time it goes
            // missing.
            setTcVersionRetryCount(0);
            setVmgRetryCount(0);

            if (tcTextRetryCount <= 2) {
                // TC text is fetched only when the stored version is not 1.1 and no text was
                // retrieved, at most three times per object; the fourth pass reports error 9 and,
                // lacking a return, continues below.
                if (!"1.1".equalsIgnoreCase(Preference.getString("tcversion", mAccountId)) &&
                        !Preference.getBoolean("tc_text_retrieved", mAccountId)) {
                    tcTextRetryCount++;
                    mController.retrieveTcText(mAccountId);
                    return;
                }
                tcTextRetryCount = 0;
            } else {
                mDump.notifyError(mContext,
                        "TC text retry failed. Prevent looping retryCount=" + tcTextRetryCount, true);
                tcTextRetryCount = 0;
                mStateCb.error(9, null);
            }

            if (VolteUtility.isFreeTrialFeatureCode(mAccountId)) {
                if (ftRetryCount <= 2) {
                    // Free-trial accounts fetch days left until retry_ft_noofdays_left exists,
                    // with the same three-attempt limit; error 10 also falls through.
                    if (!Preference.containsKey(mAccountId, "retry_ft_noofdays_left")) {
                        ftRetryCount++;
                        Controller.getInstance(mContext).retrieveFtNoOfDays(mAccountId, true, false);
                        return;
                    }
                    ftRetryCount = 0;
                } else {
                    mDump.notifyError(mContext,
                            "retrieveFT retry failed. Prevent looping retryCount=" + ftRetryCount, true);
                    ftRetryCount = 0;
                    mStateCb.error(10, null);
                }
            }
        } else {
            updateEligibilityPreferences ();
        }
        // Reached with data present, after a fall-through error, or without VMG.
        mStateCb.finishProgressScreen();
        updateState ();
    }

    @Override
    public IState setAccountId(long accountId) {
        // Records VMG_VALIDATION (1) under nut_state for this account.
        mAccountId = accountId;
        Preference.putInt("nut_state", NutState.VMG_VALIDATION.getInt(), mAccountId);
        return this;
    }

    @Override
    public IState setStateImpl(IStateCallBack stateCb) {
        mStateCb = stateCb;
        return this;
    }
    /**
     * True when every key in the controller's VMG parameter list is stored; a null or empty list
     * counts as available, so process skips the fetches.
     */
    private boolean isVmgDataAvailable(long accountId) {
        List<String> vmgParamList = Controller.getInstance(Vmail.getAppContext()).getVmgParamList(accountId);
        if (vmgParamList == null) {
            Log.i(TAG,"empty vmg list");
            return true;
        }

        for (String key : vmgParamList) {
            if (!Preference.containsKey(mAccountId, key)) {
                Log.i(TAG," missing vmg key: "+key);
                return false;
            }
        }
        return true;
    }

    private void setTcVersionRetryCount(int i) {
        Preference.putInt("tcversion_retry_count", i, mAccountId);
    }

    private void setVmgRetryCount(int i) {
        Preference.putInt("vmg_retry_count", i, mAccountId);
    }

    /**
     * Stores default eligibility values based on the feature code:
     * premium offer eligible only for feature code 7, free trial never.
     */
    private void updateEligibilityPreferences () {
        if (Preference.getInt("dev_t", mAccountId) != 7) {
            Preference.putString("poeligible", "N", mAccountId);
        } else {
            Preference.putString("poeligible", "Y", mAccountId);
        }
        Preference.putString("fteligible", "N", mAccountId);
    }

    @Override
    public void updateState() {
        // The InitNut is configured before it goes into mContext.mState, then the callback is
        // notified.
        mContext.mState = new InitNut(mContext).setAccountId(mAccountId).setStateImpl(mStateCb).setSimInfo(slotId, subId);
        mStateCb.onStateChanged();
    }
}
