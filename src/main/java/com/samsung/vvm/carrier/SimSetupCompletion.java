/*
 * Shows the completion screen after a SIM's voicemail setup, offering to continue with the other
 * SIM or to skip it. onCreate cancels at once when no slot index is known, fills in the
 * subscription id when none was passed, and writes a state for this slot's preference. It then
 * fills in the texts and wires the two buttons, each of which ends the activity with its own
 * result code. Back presses are ignored, so a button is the only way to leave.
 */
package com.samsung.vvm.carrier;

import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

/**
 * Sim setup completion
 * mSlotIndex = -1 means invalid slot index.
 * mSlotIndex = 0 means slot 0.
 * mSlotIndex = 1 means slot 1.
 */
public class SimSetupCompletion extends BaseNutActivity {
    private static final String TAG = "UnifiedVVM_SimSetupCompletion";

    private TextView simSetupInfoView;
    private Button skipButton, continueButton;
    private SubscriptionInfo subscriptionInfo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_setup_completion);

        // An invalid slot ends with RESULT_CANCELED before any view is looked up.
        if (mSlotIndex == -1) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        subscriptionInfo = SubscriptionManagerUtil.getSubscriptionInfoForSlotIndex(mSlotIndex);
        int currentSubId = SubscriptionManagerUtil.getSubscriptionId(mSlotIndex);
        Log.i(TAG, "minfo= " + subscriptionInfo + "subId= " + currentSubId);

        // -1 means no subscription id was supplied, so the one currently in the slot is used.
        if (mSubId == -1) {
            mSubId = currentSubId;
        }

        // Slot 0 writes sim_0 and any other slot writes sim_1, storing 3 under account id -1.
        Preference.putInt(mSlotIndex == 0 ? "sim_0" :
                "sim_1", 3, -1L);

        simSetupInfoView = findViewById(R.id.sim_setup_info);
        skipButton = findViewById(R.id.btn_skip);
        continueButton = findViewById(R.id.btn_continue);

        // Expects subscription info for this slot to be present; a null value would throw here.
        simSetupInfoView.setText(getString(R.string.sim_setup_info, subscriptionInfo.getDisplayName().toString().trim()));

        TextView messageView = findViewById(R.id.sim_setup_completion_msg);
        messageView.setText(getString(R.string.sim_setup_completion_continue, getString(R.string.setup_sim_2), getString(R.string.vvm_setup_skip)));

        skipButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Skips setup of the other SIM and closes the screen
             */
            @Override
            public void onClick(final View v) {
                Log.i(TAG, "skip, simSlot = " + mSlotIndex);
                // Skipping writes 5 to the opposite slot's preference, for example sim_1 when the
                // current slot is 0.
                Preference.putInt(mSlotIndex == 0 ?
                        "sim_1" : "sim_0", 5, -1L);
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            /**
             * Continues with setup and closes the screen
             */
            @Override
            public void onClick(final View v) {
                Log.i(TAG, "continue, simSlot = " + mSlotIndex);

                // Unlike skip, continuing writes no preference and only returns RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    // Back is ignored on this screen
    @Override
    public void onBackPressed() {
    }
}
