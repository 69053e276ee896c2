/*
 * Builds the setup error screen that appears when the expected ADN does not arrive. Its layout and
 * the positive button's label depend on the account's MO SMS flag from AttUtility. "Not now"
 * finishes the activity with result 13 and back finishes it with result 17, so the caller can tell
 * the two apart. The retry button dials voicemail, sends a status message and switches to the
 * waiting fragment. Each time the view is built, the SIM slot's failure state is also written to
 * preferences.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class AttADNNotReceivedFragment extends AttSetupFragment {
    public static final String TAG = "UnifiedVVM_" + AttADNNotReceivedFragment.class.getSimpleName();
    private Button positiveButton;
    private Button negativeButton;

    @Override
    protected boolean isForError() {
        return true;
    }

    @Override
    protected void onBackPressed() {
        mActivity.setResult(17);
        mActivity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        // The MO SMS flag is read again when the label is set and when the button is clicked. A
        // click therefore sees the flag as it is at that moment, not as it was when the view was
        // built.
        if (AttUtility.getMoSmsSent(getAccountId())) {
            view = inflater.inflate(R.layout.vvm_setup_adn_not_received_fragment_mosms, null);
        } else {
            view = inflater.inflate(R.layout.vvm_setup_adn_not_received_fragment, null);
        }

        negativeButton = (Button) view.findViewById(R.id.negativeButton);
        negativeButton.setBackground(ContextCompat.getDrawable(Vmail.getAppContext(),
                R.drawable.ripple_effect_1));
        negativeButton.setText(R.string.setup_not_now);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.setResult(13);
                mActivity.finish();
            }
        });

        positiveButton = (Button) view.findViewById(R.id.positiveButton);
        positiveButton.setBackground(ContextCompat.getDrawable(Vmail.getAppContext(),
                R.drawable.ripple_effect_1));
        if (AttUtility.getMoSmsSent(getAccountId())) {
            positiveButton.setText(R.string.setup_vvm);
        } else {
            positiveButton.setText(R.string.setup_call_again);
        }
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry steps run in order: dial voicemail, send the status message, then show
                // the waiting fragment.
                VolteUtility.callVoiceMailNumber(getActivity(), mSubId);
                Controller.getInstance(Vmail.getAppContext()).sendStatusMessage(true, mSubId);
                mActivity.showFragment(AttSetupWaitingFragment.TAG);
                // Clearing the flag makes the next instance of this screen use the layout and
                // "call again" label for the case without MO SMS.
                if (AttUtility.getMoSmsSent(getAccountId())) {
                    AttUtility.setMoSmsSent(false, getAccountId());
                }
            }
        });

        // Because this runs in onCreateView, the failure state is written again whenever the view
        // is rebuilt, for example after the fragment is recreated.
        handleSimSetupFailure();
        return view;
    }

    // Records the setup failure state for this SIM slot.
    private void handleSimSetupFailure(){
        Log.i(TAG, "simSetupFailure, slot = " + mSlotIndex);
        SubscriptionManagerUtil.checkAndChangeDefaultData();
        // A slot index of 0 selects the "sim_0" key, and any other index, not only 1, selects
        // "sim_1".
        Preference.putInt(mSlotIndex == 0
                            ? "sim_0"
                            : "sim_1",
                    4,
                    -1L);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }
}
