/*
 * Starts AT&T voicemail setup, or skips ahead to a later screen when AttSetupData already holds a
 * flow mode. onCreate gets a TelephonyManager bound to mSubId. Flow modes 1, 2, 3, 5 and 6 jump
 * straight to a screen; otherwise it checks airplane mode, SIM state and the voicemail number. If
 * those checks pass, it either resends the status request and shows the waiting screen (when a
 * timeout flag is stored), or clears the MO SMS flag and listens for service state. Once the phone
 * is in service, the listener dials voicemail, sends the status request, shows the waiting screen
 * and unregisters itself; onDestroy unregisters it as well.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.Log;

public class AttWelcomeFragment extends AttSetupFragment {
    public static final String TAG = "UnifiedVVM_" + AttWelcomeFragment.class.getSimpleName();
    private TelephonyManager telephonyManager;
    /**
     * Created in persistent mode: it ignores out-of-service updates and unregisters only after
     * acting on an in-service state. Non-persistent mode unregisters on the first update and shows
     * an error dialog if there is no service.
     */
    PhoneStateListener stateListener = new ServiceStateListener(true);

    private class ServiceStateListener extends PhoneStateListener {
        private boolean persistent;

        public ServiceStateListener(boolean persistent) {
            this.persistent = persistent;
        }

        private void unregisterListener() {
            ((TelephonyManager) AttWelcomeFragment.this.getActivity().getSystemService("phone")).listen(this, 0);
            Log.i(AttWelcomeFragment.TAG, "PhoneStateListener Unregistered.");
        }

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            if (!this.persistent) {
                unregisterListener();
            }
            Log.i(AttWelcomeFragment.TAG, "onServiceStateChanged state = " + serviceState.getState());
            // State 0 is ServiceState.STATE_IN_SERVICE; any other state counts as no service.
            if (serviceState.getState() != 0) {
                if (!this.persistent) {
                    AttWelcomeFragment.this.showErrorDialog(R.string.no_cellular_warning);
                }
            } else {
                VolteUtility.callVoiceMailNumber(AttWelcomeFragment.this.getActivity(), AttWelcomeFragment.this.mSubId);
                Controller.getInstance(Vmail.getAppContext()).sendStatusMessage(true, AttWelcomeFragment.this.mSubId);
                AttWelcomeFragment.this.mActivity.showFragment(AttSetupWaitingFragment.TAG);
                if (this.persistent) {
                    unregisterListener();
                }
            }
        }
    }

    /**
     * Returns true only when airplane mode is off, the SIM state is not 1 (SIM_STATE_ABSENT), and
     * a voicemail number is present. Airplane mode or a missing SIM shows the no-cellular warning,
     * while a missing voicemail number shows the no-voicemail warning.
     */
    @SuppressLint({"MissingPermission"})
    private boolean isConditionFavorable() {
        String voiceMailNumber = this.telephonyManager.getVoiceMailNumber();
        Log.i(TAG, "isConditionFavorable, voicemailNumber = " + voiceMailNumber);
        int warningResId;
        if (!ConnectionManager.getInstance().isAirplaneModeOn() && this.telephonyManager.getSimState() != 1) {
            if (voiceMailNumber != null && !TextUtils.isEmpty(voiceMailNumber)) {
                return true;
            }
            warningResId = R.string.no_voice_mail_warning;
        } else {
            warningResId = R.string.no_cellular_warning;
        }
        showErrorDialog(warningResId);
        return false;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onBackPressed() {
        this.mActivity.finish();
    }

    @Override
    public void onDestroy() {
        if (this.telephonyManager != null) {
            // Listening with 0 removes the listener if it is still registered, for example when
            // the fragment is destroyed before service was reached.
            this.telephonyManager.listen(this.stateListener, 0);
        }
        super.onDestroy();
    }

    @Override
    @SuppressLint({"MissingPermission"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.telephonyManager = (TelephonyManager) this.mActivity.getSystemService("phone");
        // Binding to mSubId makes the voicemail number, SIM state, line number and service state
        // refer to this subscription.
        this.telephonyManager = this.telephonyManager.createForSubscriptionId(this.mSubId);
        // Mode 6 goes to not provisioned, 5 to setup complete, 2 to enter password, and 1 or 3 to
        // change password; any other mode runs the precondition checks.
        if (AttSetupData.getFlowMode() == 1 || AttSetupData.getFlowMode() == 2 || AttSetupData.getFlowMode() == 3 || AttSetupData.getFlowMode() == 5 || AttSetupData.getFlowMode() == 6) {
            if (AttSetupData.getFlowMode() == 6) {
                this.mActivity.showFragment(AttNotProvisionedFragment.TAG);
            } else if (AttSetupData.getFlowMode() == 5) {
                this.mActivity.showFragment(AttSetupCompleteFragment.TAG);
            } else if (AttSetupData.getFlowMode() == 2) {
                this.mActivity.showFragment("UnifiedVVM_AttEnterPasswordFragment");
            } else {
                this.mActivity.showFragment(AttChangePasswordFragment.TAG);
            }
        } else if (isConditionFavorable()) {
            // With the listener as initialised here, this check comes down to whether the
            // subscription reports a line number.
            if (this.telephonyManager.getLine1Number() != null || this.stateListener == null) {
                // When the timeout flag is stored for the account, the status request is resent at
                // once and the waiting screen shown, without waiting for service state.
                if (Preference.getBoolean("mosmstimedout", getAccountId())) {
                    Controller.getInstance(Vmail.getAppContext()).sendStatusMessage(false, this.mSubId);
                    this.mActivity.showFragment(AttSetupWaitingFragment.TAG);
                    return;
                }
            }
            AttUtility.setMoSmsSent(false, getAccountId());
            // 1 is LISTEN_SERVICE_STATE. Registering reports the current service state, so a phone
            // already in service proceeds right away.
            this.telephonyManager.listen(this.stateListener, 1);
        }
    }
}
