/*
 * Checks that the status data for a voicemail account has arrived before the setup flow moves from
 * VMS validation to VMG validation. process() reads the stored status values. When they are
 * complete, it runs ordered checks on permission, SIM change, unsupported SIM, provisioning and
 * mailbox. Otherwise it resends the status SMS once and then reports an error. Results go to the
 * IStateCallBack given by setStateImpl, so setAccountId and setStateImpl must be called before
 * process().
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

import android.text.TextUtils;
import android.util.Log;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.NutController;
import com.samsung.vvm.carrier.vzw.volte.nut.ProgressStateNotifier;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;

import java.util.List;

public class VmsValidation extends DefaultStateImpl {

    public VmsValidation(NutController context) {
        mContext = context;
        TAG = "UnifiedVVM_VmsValidation";
    }

    /**
     * True when no status is stored, or when the stored return code is 2 or 3 and the status is
     * "U" in any case; for example rc 3 with status "u" gives true, while rc 1 with "U" gives
     * false.
     */
    private boolean isUnsupportedVoiceMailSim(long accountId) {
        String status = Preference.getString("st", accountId);
        if (TextUtils.isEmpty(status)) {
            Log.e(TAG, "Status is empty ## isUnsupportedVoiceMailSim=" + status);
            return true;
        }

        int returnCode = Preference.getInt("rc", accountId);
        boolean condition = ((2 == returnCode)
                || ((3 == returnCode)));

        return condition && ("U".equalsIgnoreCase(status));
    }

    /**
     * Returns true as soon as a return-code or provisioning error is stored, so process() can
     * reach its error branches. Otherwise it is true only if the account restores and every key in
     * the VMS parameter list is stored, with "cdg_len" exempt and a null list counting as
     * complete; a missing status or account gives false.
     */
    private boolean isVmsDataAvailable(long accountId) {
        Log.i(TAG, "isVmsDataAvailable, status = " + Preference.getString("st", accountId));
        if (Preference.getString("st", accountId) != null) {

            if (VolteUtility.isReturnCodeError(accountId)) {
                Log.i(TAG, "isVmsDataAvailable, isReturnCodeError return");
                return true;
            }

            if (VolteUtility.isProvisonStateError(accountId)) {
                Log.i(TAG, "isVmsDataAvailable, isProvisonStateError return");
                return true;
            }

            if (Account.restoreAccount(Vmail.getAppContext(), subId) != null) {

                List<String> vmsParamList = Controller.getInstance(Vmail.getAppContext()).getVmsParamList(accountId, subId);

                if (vmsParamList != null) {
                    for (String vmsKey : vmsParamList) {
                        Log.i(TAG, "isVmsDataAvaiable, key = " + vmsKey);
                        if (!Preference.containsKey(accountId, vmsKey)) {
                            if (vmsKey.equalsIgnoreCase("cdg_len")) {
                                Log.i(TAG, "cdg_len validation in intentionally ignored");
                            } else {
                                Log.e(TAG, " missing vms key: " + vmsKey);
                                return false;
                            }
                        }
                    }
                    return true;
                } else {
                    Log.i(TAG, "empty vms list");
                    return true;
                }
            } else {
                Log.e(TAG, "account missing");
            }
        } else {
            Log.e(TAG, "status missing");
        }

        return false;
    }

    @Override
    public void process() {
        super.process();
        Log.i(TAG, "process, mAccountId = " + mAccountId);

        if (isVmsDataAvailable(mAccountId)) {
            // Complete data ends the status SMS retry cycle, so the counter goes back to zero.
            VolteUtility.setSmsRetryCount(0, mAccountId);
            // With no progress listener registered, only a progress indicator is created and none
            // of the checks below run.
            if (!ProgressStateNotifier.getInstance().isRegistered()) {
                Log.i(TAG, ">> status msg is received in background start progress <<");
                mStateCb.createProgress(R.string.checking_account);
            } else {
                if (!PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
                    mStateCb.validatePhonePermission();
                    return;
                }

                // A SIM change outranks every later outcome, and the flow advances through
                // updateState() only when every check passes.
                if (mController.isSimChanged()) {
                    mStateCb.handleMdnChange();
                } else if (isUnsupportedVoiceMailSim(mAccountId)) {
                    mStateCb.nonVolteSimSupport(mAccountId);
                } else if (VolteUtility.isProvisonStateError(mAccountId)) {
                    Log.i(TAG, "Provisioning Error");
                    mStateCb.error(6, null);
                } else if (null == Mailbox.restoreMailboxOfType(mContext, mAccountId, 0)) {
                    Log.i(TAG, "process null == mailbox");
                    // no mailbox of type 0 yet: let the controller update the mailbox list
                    Controller.getInstance(mContext).updateMailboxList(mAccountId, subId);
                } else {
                    updateState();
                }
            }
        } else {
            int smsCount = Preference.getInt("sms_count", mAccountId);
            Log.i(TAG, "process, isVmsDataAvailable = false, smsCount = " + smsCount);
            // This allows at most one resend: with smsCount 0 the count becomes 1 and a status
            // message is sent, and the next failed pass sees 1, resets the count to 0 and reports
            // error 2.
            if (smsCount < 1) {
                // Without a registered listener the counter is left unchanged, so the resend is
                // still available on a later pass.
                if(!ProgressStateNotifier.getInstance().isRegistered()) {
                    Log.i(TAG, "process, createProgress, return");
                    mStateCb.createProgress(R.string.checking_account);
                    return;
                }
                VolteUtility.setSmsRetryCount(smsCount + 1, mAccountId);
                mController.sendStatusMessage(false, subId);
            } else {
                VolteUtility.setSmsRetryCount(0, mAccountId);

                // status sms retries exhausted: report an error
                mStateCb.error(2, null);
            }
        }
    }

    @Override
    public IState setAccountId(long accountId) {
        mAccountId = accountId;
        // Records VMS_VALIDATION under "nut_state" for the account each time the account is set.
        Preference.putInt("nut_state", NutState.VMS_VALIDATION.getInt(), mAccountId);
        return this;
    }

    @Override
    public IState setStateImpl(IStateCallBack cb) {
        mStateCb = cb;
        return this;
    }

    @Override
    public void updateState() {
        // The new VmgValidation takes over the account, callback and slot/sub ids. It is installed
        // in the controller before onStateChanged() is called, so the callback sees the new state.
        mContext.mState = new VmgValidation(mContext).setAccountId(mAccountId).setStateImpl(mStateCb).setSimInfo(slotId, subId);
        Log.i(TAG, "updateState new state = " + mContext.mState);

        mStateCb.onStateChanged();
    }
}
