/*
 * Shows the setup-failure screen for one SIM slot and lets the user close setup or, in some
 * two-SIM states, continue. onCreateView inflates the layout, hides the positive button and makes
 * the negative button finish the host activity with result 17. It then calls initErrorViews, which
 * records this slot as failed in Preference and reads the other slot's stored status. In some of
 * those states it shows the positive button and a hint, and the positive button finishes with
 * result 13. Only slot index 0 or 1, taken from the base class arguments, writes a status.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class AttSetupErrorFragment extends AttSetupFragment {
    public static final String TAG = "UnifiedVVM_" + AttSetupErrorFragment.class.getSimpleName();
    public TextView mErrorText;
    public Button mNegativeButton;
    public Button mPositiveButton;

    /**
     * Returns quietly when the fragment is detached, because there is no activity to receive the
     * result.
     */
    private void finishWithResult(int resultCode) {
        if (getActivity() == null) {
            return;
        }
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    private void setPositiveButtonVisibility(int visibility) {
        if (this.mPositiveButton != null) {
            this.mPositiveButton.setVisibility(visibility);
        }
    }

    /**
     * The hint view is hidden at the start of initErrorViews and becomes visible only through this
     * method, together with the relabelled positive button.
     */
    private void showErrorText(String buttonText, TextView hintView, String hintText) {
        setPositiveButtonVisibility(View.VISIBLE);
        this.mPositiveButton.setText(buttonText);
        hintView.setVisibility(View.VISIBLE);
        hintView.setText(hintText);
    }

    /**
     * Marks slot 0 as failed (status 4). Only when slot 1's stored status is 2 does it offer to
     * continue with SIM 2 setup; any other status leaves only the close button.
     */
    private void handleSlot0Failure(TextView hintView) {
        if (this.mSlotIndex != 0) {
            return;
        }
        int statusSim1 = Preference.getInt("sim_1", -1L);
        Log.i(TAG, "simSetupFailure, statusSim1 = " + statusSim1);
        // The write happens after sim_1 is read and whatever its value, so the slot 1 handler on a
        // later failure sees 4 here.
        Preference.putInt("sim_0", 4, -1L);
        if (statusSim1 == 2) {
            showErrorText(getString(R.string.setup_sim_2), hintView, getString(R.string.sim_setup_failure_continue, getString(R.string.setup_sim_2)));
        }
    }

    /**
     * Marks slot 1 as failed. If slot 0 is also failed (4), the overall key_setup_state is set to
     * 1 and no continue button appears. If slot 0 is 3, the user is offered to continue to the
     * inbox instead.
     */
    private void handleSlot1Failure(TextView hintView) {
        if (this.mSlotIndex != 1) {
            return;
        }
        int statusSim0 = Preference.getInt("sim_0", -1L);
        Log.i(TAG, "simSetupFailure, statusSim0 = " + statusSim0);
        Preference.putInt("sim_1", 4, -1L);
        if (statusSim0 == 4) {
            Preference.putInt("key_setup_state", 1, -1L);
        } else if (statusSim0 == 3) {
            showErrorText(getString(R.string.continue_action), hintView, getString(R.string.sim_setup_failure_continue_inbox));
        }
    }

    /**
     * Both slot handlers are called, but each returns early unless mSlotIndex matches, so at most
     * one runs; with the default index -1, neither does.
     */
    private void initErrorViews(View view) {
        Log.i(TAG, "simSetupFailure, slot = " + this.mSlotIndex);
        SubscriptionManagerUtil.checkAndChangeDefaultData();
        TextView hintView = (TextView) view.findViewById(R.id.sim_setup_hint);
        hintView.setVisibility(View.GONE);
        handleSlot0Failure(hintView);
        handleSlot1Failure(hintView);
        // The listener is attached even when no handler revealed the button, so it only matters
        // once the button is visible.
        this.mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttSetupErrorFragment.this.finishWithResult(13);
            }
        });
    }

    @Override
    protected String getFragmentTag() {
        // Returns null, so the base class onAttach stores null as the current fragment tag for
        // this screen.
        return null;
    }

    @Override
    protected boolean isForError() {
        return true;
    }

    @Override
    protected void onBackPressed() {
        // Back reports the same result code, 17, as the close button.
        getActivity().setResult(17);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied
        // against a container.
        View view = inflater.inflate(R.layout.nut_error_layout, null);
        this.mPositiveButton = (Button) view.findViewById(R.id.positiveButton);
        this.mNegativeButton = (Button) view.findViewById(R.id.negativeButton);
        // Stays hidden unless one of the two-SIM cases calls showErrorText.
        this.mPositiveButton.setVisibility(View.GONE);
        this.mErrorText = (TextView) view.findViewById(R.id.error_text);
        this.mErrorText.setText(R.string.update_mailbox_error);
        this.mNegativeButton.setText(R.string.close_visual_voicemail);
        this.mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttSetupErrorFragment.this.finishWithResult(17);
            }
        });
        initErrorViews(view);
        return view;
    }
}
