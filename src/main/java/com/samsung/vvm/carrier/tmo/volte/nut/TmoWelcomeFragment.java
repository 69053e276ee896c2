/*
 * Runs the entry screen of setup. onCreate binds a TelephonyManager to the subscription and checks
 * radio, SIM and voicemail-number readiness. If that fails, it shows an error alert and stops.
 * Otherwise, an account whose "tmo_setup_complete" flag is unset is sent to the terms screen with
 * request code 2; a completed account jumps to the completion screen. When the terms screen
 * returns, the activity either finishes or requests a status message and moves to the waiting
 * screen.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.Log;

public class TmoWelcomeFragment extends TmoSetupFragment {
    public static final String TAG = "UnifiedVVM_" + TmoWelcomeFragment.class.getSimpleName();

    private TelephonyManager mTelephonyManager;

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult requestCode :" + requestCode + " resultCode :" + resultCode);

        switch (requestCode) {
            case 2:
                // The activity is finished only when the result is cancelled and the terms are
                // still unaccepted. For example, RESULT_CANCELED with terms already accepted still
                // proceeds to the status request.
                if (resultCode == Activity.RESULT_CANCELED && !VolteUtility.isTermsAccepted(
                        getAccountId())) {
                    getActivity().finish();
                } else {
                    // Sends the status request for this subscription; the waiting screen shown
                    // next reacts to the statusMessageReceived result.
                    Controller.getInstance(Vmail.getAppContext())
                            .sendStatusMessage(false, mSubId);
                    mActivity.showFragment(TmoSetupWaitingFragment.TAG);
                }
                break;
            default:
                // Any request code other than 2 is only logged.
                Log.v(TAG, "PANIC...Logical Error in onActivityresult");
        }
    }

    @Override
    protected void onBackPressed() {
        // Back on this screen leaves the whole setup activity.
        mActivity.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity is already set by onAttach, and mSubId by super.onCreate, so the super call
        // must come first.
        mTelephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager = mTelephonyManager.createForSubscriptionId(mSubId);
        if (!isReadyForSetup()) {
            return;
        }
        // getAccountId runs the line-number lookup again for the extra, so up to two lookups
        // happen here.
        if (!Preference.getBoolean("tmo_setup_complete", getAccountId())) {
            startActivityForResult(
                    new Intent(getActivity(), TmoTermsAndCondition.class).putExtra("accountId", getAccountId()),
                    2
            );
        } else {
            mActivity.showFragment(TmoSetupCompleteFragment.TAG);
        }
    }

    @SuppressLint("MissingPermission")
    private boolean isReadyForSetup() {
        String gitVoiceMailNumber = mTelephonyManager.getVoiceMailNumber();
        int warningMessageId = 0;
        // A warning id of 0 means no problem was found. No radio (airplane mode) or an absent SIM
        // takes priority over a missing voicemail number, so only one warning is shown.
        if (ConnectionManager.getInstance().isAirplaneModeOn()
                || mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            warningMessageId = R.string.no_cellular_warning;
        } else {
            if (gitVoiceMailNumber == null || TextUtils.isEmpty(gitVoiceMailNumber)) {
                warningMessageId = R.string.no_voice_mail_warning;
            }
        }
        if (warningMessageId != 0) {
            showErrorDialog(warningMessageId);
            return false;
        }
        return true;
    }
}
