/*
 * Error screen shown when the mailbox update fails during setup. It stores status 4 for its slot
 * in "sim_0" or "sim_1". Depending on the other slot's stored status, it shows a hint and relabels
 * its single button to continue with the other SIM or go to the inbox. That button, as rewired in
 * setupFailureView, finishes the host activity with result 13; back finishes it without setting a
 * result.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class TmoSetupErrorFragment extends TmoSetupFragment{

    public final static String TAG = "UnifiedVVM_" + TmoSetupErrorFragment.class.getSimpleName();
    public Button mPositiveButton;
    public TextView mErrorText;

    @Override
    protected String getFragmentTag() {
        return null;
    }

    @Override
    protected void onBackPressed() {
        getActivity().finish();
    }

    /**
     * Does nothing once the fragment is detached and getActivity() is null.
     */
    private void finishWithResult(int result) {
        if (getActivity() == null) {
            return;
        }
        getActivity().setResult(result);
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View layoutInfo = inflater.inflate(R.layout.nut_error_layout, null);
        // Only the positive button is used on this screen.
        layoutInfo.findViewById(R.id.negativeButton).setVisibility(View.GONE);
        mPositiveButton = layoutInfo.findViewById(R.id.positiveButton);
        mErrorText = layoutInfo.findViewById(R.id.error_text);
        mErrorText.setText(R.string.update_mailbox_error);
        mPositiveButton.setText(R.string.close_visual_voicemail);
        // setupFailureView replaces this listener before the view is returned, so the button ends
        // up finishing with result 13.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        setupFailureView(layoutInfo);
        return layoutInfo;
    }

    /**
     * Example: on slot 1 with "sim_0" at 3 (written when the other slot completed), the button
     * reads continue and a hint about the inbox appears. With "sim_0" at 4, both slots have failed
     * and "key_setup_state" is set to 1.
     */
    private void setupFailureView(View layoutInfo) {
        Log.i(TAG, "simSetupFailure, slot = " + mSlotIndex);
        SubscriptionManagerUtil.checkAndChangeDefaultData();
        TextView hintText = layoutInfo.findViewById(R.id.sim_setup_hint);
        hintText.setVisibility(View.GONE);

        // On slot 0 the hint appears only while slot 1 is at status 2, the value the completion
        // screen uses to offer second-SIM setup.
        if (mSlotIndex == 0) {
            int simStatus1 = Preference.getInt("sim_1", -1L);
            Log.i(TAG, "simSetupFailure, statusSim1 = " + simStatus1);
            Preference.putInt("sim_0", 4, -1L);

            if (simStatus1 == 2) {
                showPositiveAction(getString(R.string.setup_sim_2), hintText,
                        getString(R.string.sim_setup_failure_continue, getString(R.string.setup_sim_2)));
            }
        }

        if (mSlotIndex == 1) {
            int simStatus0 = Preference.getInt("sim_0", -1L);
            Log.i(TAG, "simSetupFailure, statusSim0 = " + simStatus0);
            Preference.putInt("sim_1", 4, -1L);

            if (simStatus0 == 4) {
                Preference.putInt("key_setup_state", 1, -1L);
            } else if (simStatus0 == 3) {
                showPositiveAction(getString(R.string.continue_action), hintText, getString(R.string.sim_setup_failure_continue_inbox));
            }
        }
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(13);
            }
        });
    }

    private void showPositiveAction(String buttonName, TextView hintText, String sim_setup_failure_continue) {
        setPositiveButtonVisibility(View.VISIBLE);
        mPositiveButton.setText(buttonName);
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(sim_setup_failure_continue);
    }

    private void setPositiveButtonVisibility(int status) {
        if (mPositiveButton != null) {
            mPositiveButton.setVisibility(status);
        }
    }
}
