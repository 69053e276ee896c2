/*
 * Shows the failure screen of the setup flow. onCreateView wires an exit button that wipes the
 * account's preferences and finishes the activity. setupFailureView then records this slot's
 * failure in the global preferences and, depending on the status stored for the other slot, may
 * show a hint and a positive button that finishes the activity with result 13.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class AttNotProvisionedFragment extends AttSetupFragment {
    public static final String TAG = "UnifiedVVM_" + AttNotProvisionedFragment.class.getSimpleName();
    public Button mPositiveButton;


    public AttNotProvisionedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vvm_not_provisioned_att, null);

        //Positive button is hidden by default
        mPositiveButton = view.findViewById(R.id.positiveButton);
        mPositiveButton.setVisibility(View.GONE);

        //Handling the dialog negative button action
        Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
        negativeButton.setText(R.string.volte_button_exit);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The MO SMS flag and the mosmstimedout value are read before Preference.clear
                // wipes the account's entries and written back afterwards, so of this account's
                // preferences only these two outlast the exit.
                boolean moSMSsent = AttUtility.getMoSmsSent(getAccountId());
                boolean offset = Preference.getBoolean("mosmstimedout", getAccountId());
                Preference.clear(getAccountId());
                Controller.getInstance(Vmail.getAppContext()).clearAllNotification(getAccountId());
                AttUtility.setMoSmsSent(moSMSsent, getAccountId());
                Preference.putBoolean("mosmstimedout", offset, getAccountId());
                mActivity.finish();
            }
        });

        // Show the SIM setup failure hint
        setupFailureView(view);
        return view;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onBackPressed() {
        mActivity.showFragment(AttWelcomeFragment.TAG);
    }

    /**
     * Does nothing once the fragment no longer has an activity.
     */
    private void finishWithResult(int result) {
        if (getActivity() == null) {
            return;
        }
        getActivity().setResult(result);
        getActivity().finish();
    }

    private void setPositiveVisibility(int visibility) {
        if (mPositiveButton != null) {
            mPositiveButton.setVisibility(visibility);
        }
    }

    /**
     * Reveals the positive button, labelled with the SIM 2 setup string, along with the given hint
     * text.
     */
    private void showFailureMessage(TextView textView, String failureMessage) {
        setPositiveVisibility(View.VISIBLE);
        mPositiveButton.setText(R.string.setup_sim_2);
        textView.setVisibility(View.VISIBLE);
        textView.setText(failureMessage);
    }

    /**
     * Runs only for slot 0: stores 4 under sim_0 in the global preferences (account -1) and, if
     * sim_1 holds 2, shows the hint offering SIM 2 setup.
     */
    private void showSim1Failure(TextView textView) {
        if (mSlotIndex == 0) {
            int sim1Status = Preference.getInt("sim_1", -1);
            Log.i(TAG, "simSetupFailure, statusSim1 = " + sim1Status );
            Preference.putInt("sim_0", 4, -1);
            if (sim1Status == 2) {
                String failMessage = getString(R.string.sim_setup_failure_continue, getString(R.string.setup_sim_2));
                showFailureMessage(textView, failMessage);
            }
        }
    }

    /**
     * Runs only for slot 1: stores 4 under sim_1; if sim_0 already holds 4, key_setup_state
     * becomes 1 with no hint, and if it holds 3 the inbox hint is shown.
     */
    private void showSim0Failure(TextView textView) {
        if (mSlotIndex == 1) {
            int sim0Status = Preference.getInt("sim_0", -1);
            Log.i(TAG, "simSetupFailure, statusSim0 = " + sim0Status );
            Preference.putInt("sim_1", 4, -1);
            if (sim0Status == 4) {
                Preference.putInt("key_setup_state", 1, -1);
            }
            else if (sim0Status == 3) {
                showFailureMessage(textView, getString(R.string.sim_setup_failure_continue_inbox));
            }
        }
    }

    private void setupFailureView(View view) {
        Log.i(TAG, "simSetupFailure, slot = " + mSlotIndex );
        // Keep this at the top of the setupFailureView method.
        SubscriptionManagerUtil.checkAndChangeDefaultData();
        TextView setupFailureTextView = (TextView) view.findViewById(R.id.sim_setup_hint);
        // The hint and the positive button stay hidden unless a slot check shows a message; at
        // most one check acts, since each needs a different slot index.
        setupFailureTextView.setVisibility(View.GONE);

        showSim1Failure(setupFailureTextView);
        showSim0Failure(setupFailureTextView);

        // The listener is attached even when the button stays hidden; pressing it finishes with
        // result 13.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(13);
            }
        });
    }

    @Override
    protected boolean isForError() {
        return true;
    }
}
