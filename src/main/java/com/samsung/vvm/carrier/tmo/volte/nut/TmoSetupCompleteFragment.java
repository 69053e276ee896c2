/*
 * Last setup screen for one SIM slot. It registers a controller result callback when created,
 * shows a progress dialog and requests a mailbox list update. The callback switches the activity
 * to TmoSetupErrorFragment on failure, or shows the completion layout at progress 100. The
 * completion state stores status 3 for this slot in "sim_0" or "sim_1" and, depending on the other
 * slot's status, either offers setup of the second SIM or reduces to a single OK button. Finish
 * and skip both set "close_nut_done" for the account and leave through the activity's launchInbox
 * or continueNextSimSetup; the callback is removed in onDestroy.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingSetup;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

public class TmoSetupCompleteFragment extends TmoSetupFragment {

    public static final String TAG = "UnifiedVVM_" + TmoSetupCompleteFragment.class.getSimpleName();
    private LinearLayout completeLayout;
    private Button greetingButton;
    private TextView continueSetupMsg;
    private Button finishButton;
    private Button skipButton;
    private LinearLayout buttonLayout;
    /**
     * Controller obtained in onCreate; the same instance registers and removes resultCallback.
     */
    private Controller controller;

    /*
     * Controller callbacks
     */
    private final Controller.Result resultCallback =
            new ControllerResultUiThreadWrapper<>(new Handler(), new ResultHandler());

    /*
     * Callback Result handler
     */
    class ResultHandler extends Controller.Result {
        /**
         * Called when the allowed greeting length has been fetched; opens the greeting setup.
         */
        @Override
        public void getGreetingMaxLengthAllowedNotify(
                MessagingException messagingException, long accountId, boolean isExtended,
                boolean isGreetingAndNameSupported ) {
            // Acts only when "st_tmo" is set for the account; it then drops the callback before
            // opening GreetingSetup with the account id.
            if (isTmoStoreEnabled()) {
                dismissProgressDialog();
                controller.removeResultCallback(resultCallback);
                Intent intent = new Intent(getActivity(), GreetingSetup.class);
                intent.putExtra("accountId", getAccountId());
                startActivity(intent);
            }
        }

        @Override
        public void updateMailboxListCallback(
                MessagingException result, long accountId, int progress) {
            Log.i(TAG,
                    "updateMailboxListCallback progress=" + progress +
                            " result=" + (result == null ? result : result.toString()));
            // Any reported exception ends the wait and shows the error screen, while a null result
            // counts as success; progress below 100 is only logged.
            if (result != null && !result.noException()) {
                dismissProgressDialog();
                mActivity.showFragment(TmoSetupErrorFragment.TAG);
                return;
            }
            if (100 == progress) {
                dismissProgressDialog();
                showCompleteState();
            }
        }
    }

    /**
     * @return true if the "st_tmo" preference is set for this account, false otherwise
     */
    private boolean isTmoStoreEnabled() {
        return Preference.getBoolean("st_tmo", getAccountId());
    }
    /**
     * True only on slot 0 when slot 1's stored status is 2, which is the same condition under
     * which showCompleteState keeps the set-up-second-SIM option.
     */
    private boolean isNextSimSetupNeeded() {
        return mSlotIndex == 0 && Preference.getInt("sim_1", -1L) == 2;
    }

    @Override
    protected String getFragmentTag() {
        return null;
    }

    /**
     * Called from the mailbox-update callback. It uses the fragment's own view when there is one,
     * otherwise it inflates the layout only to install its toolbar as the action bar.
     */
    private void showCompleteState() {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View contentView = getView() != null
                ? getView() : layoutInflater.inflate(R.layout.vvm_setup_complete_att, null);
        Toolbar toolbar = contentView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Example: on slot 0 with "sim_1" at 2, both buttons stay and the continue message
        // appears; with any other value, skip is hidden and finish becomes an OK button.
        if (mSlotIndex == 0) {
            Preference.putInt("sim_0", 3, -1L);
            if (Preference.getInt("sim_1", -1L) != 2) {
                skipButton.setVisibility(View.GONE);
                finishButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ripple_effect_1));
                finishButton.setText(R.string.okay_action);
            } else {
                continueSetupMsg.setVisibility(View.VISIBLE);
            }
        }

        // Slot 1 mirrors slot 0 but checks "sim_0".
        if (mSlotIndex == 1) {
            Preference.putInt("sim_1", 3, -1L);
            int simStatus0 = Preference.getInt("sim_0", -1L);
            Log.i(TAG, "sim0status = " + simStatus0);
            if (simStatus0 != 2) {
                skipButton.setVisibility(View.GONE);
                finishButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ripple_effect_1));
                finishButton.setText(R.string.okay_action);
            } else {
                continueSetupMsg.setVisibility(View.VISIBLE);
            }
        }

        completeLayout.setVisibility(View.VISIBLE);

        // With "st_tmo" set, the greeting button is offered. Otherwise greeting types are
        // requested in the background at once, and the button stays hidden from onCreateView.
        if (isTmoStoreEnabled()) {
            greetingButton.setVisibility(View.VISIBLE);
        } else {
            Controller.getInstance(Vmail.getAppContext()).getGreetingTypesAllowed(getAccountId());
            Controller.getInstance(Vmail.getAppContext()).fetchActiveGreetingType(getAccountId());
        }

        greetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The greeting result handler removes the callback, so a second tap must register
                // it again before the allowed length is requested.
                if (!controller.isCallBackRegistered(resultCallback)) {
                    Log.i(TAG, " ## Callback was not registered...so register again");
                    controller.addResultCallback(resultCallback);
                }
                Controller.getInstance(Vmail.getAppContext()).getGreetingTypesAllowed(getAccountId());
                Controller.getInstance(Vmail.getAppContext()).fetchGreetingsAllowedLength(
                        getAccountId(), true, true);
                showProgressDialog(getString(R.string.please_wait));
            }
        });
        buttonLayout.setVisibility(View.VISIBLE);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mFinishButton.onClick, accountId = " + getAccountId());
                // Finish resets the auth state and marks setup done, so TmoSetupActivity.onResume
                // then goes to the inbox. When "st_tmo" is set, it passes false to
                // MStoreManager.setNutValue for the slot's primary MSISDN and this account's
                // "vvmRowId" before clearing "st_tmo".
                VolteUtility.setAuthState(getAccountId(), -1);
                Preference.putBoolean("close_nut_done", true, getAccountId());
                if (Preference.getBoolean("st_tmo", getAccountId())) {
                    MStoreManager.getInstance().setNutValue(
                            TmoUtility.getPrimaryMsisdn(getContext(), mSlotIndex), Preference.getLong("vvmRowId",
                                    getAccountId()),
                            false);
                }
                Preference.putBoolean("st_tmo", false, getAccountId());
                // Slot 0 with slot 1 still pending returns through continueNextSimSetup; every
                // other case opens the inbox.
                if (isNextSimSetupNeeded()) {
                    ((TmoSetupActivity) getActivity()).continueNextSimSetup(1);
                } else{
                    ((TmoSetupActivity) getActivity()).launchInbox();
                }
            }
        });
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip marks setup done like finish does, but leaves "st_tmo" untouched and always
                // opens the inbox.
                VolteUtility.setAuthState(getAccountId(), -1);
                Preference.putBoolean("close_nut_done", true, getAccountId());
                ((TmoSetupActivity) getActivity()).launchInbox();
            }
        });
    }

    @Override
    protected void onBackPressed() {
        // Finishes the host activity rather than going back to an earlier step.
        mActivity.finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the view exists, so the mailbox update started in onCreateView reports
        // back here.
        controller = Controller.getInstance(Vmail.getAppContext());
        controller.addResultCallback(resultCallback);
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Everything starts hidden behind the progress dialog until progress reaches 100. Finish
        // starts with the set-up-SIM-2 label and becomes OK only when no other slot is pending.
        View layoutInfo = inflater.inflate(R.layout.vvm_setup_complete_att, null);
        completeLayout = layoutInfo.findViewById(R.id.layout_complete);
        completeLayout.setVisibility(View.INVISIBLE);
        greetingButton = layoutInfo.findViewById(R.id.btn_set_greeting);
        greetingButton.setVisibility(View.GONE);
        continueSetupMsg = layoutInfo.findViewById(R.id.tv_continue_setup_msg);
        continueSetupMsg.setVisibility(View.INVISIBLE);
        continueSetupMsg.setText(getString(R.string.sim_setup_completion_continue,
                getString(R.string.setup_sim_2), getString(R.string.vvm_setup_skip)));
        finishButton = layoutInfo.findViewById(R.id.positiveButton);
        finishButton.setText(R.string.setup_sim_2);
        skipButton = layoutInfo.findViewById(R.id.negativeButton);
        skipButton.setText(R.string.vvm_setup_skip);
        buttonLayout = layoutInfo.findViewById(R.id.button_layout);
        buttonLayout.setVisibility(View.INVISIBLE);
        showProgressDialog(getString(R.string.please_wait));
        Controller.getInstance(Vmail.getAppContext()).updateMailboxList(getAccountId());
        // "tmo_setup_complete" is written as soon as the view is built, before the mailbox update
        // result arrives.
        Preference.putBoolean("tmo_setup_complete", true, getAccountId());
        return layoutInfo;
    }

    @Override
    public void onDestroy() {
        // Keeps the controller from calling into a destroyed fragment.
        controller.removeResultCallback(resultCallback);
        super.onDestroy();
    }
}
