/*
 * Final setup screen: it waits behind a progress dialog until the mailbox list finishes updating,
 * then reveals the completion view. Stored per-SIM preferences decide whether it offers setup of
 * the second SIM. Controller results reach it through a callback registered in onCreate and
 * wrapped to run on the Handler's thread; an update error swaps in the error fragment, and
 * progress 100 builds the view. The buttons then either fetch greeting settings and open the
 * greeting screen, or mark setup closed and use the activity's next-SIM or inbox route.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.CarrierUtil;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.GreetingSetup;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

public class AttSetupCompleteFragment extends AttSetupFragment {
    public static final String TAG = "UnifiedVVM_" + AttSetupCompleteFragment.class.getSimpleName();
    private Button greetingButton;
    private LinearLayout completeLayout;
    private TextView continueSetupMessage;
    private LinearLayout buttonLayout;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Receives controller results for this fragment; both handlers dismiss the progress dialog
     * that was shown before their requests.
     */
    class ControllerResultListener extends Controller.Result {
        @Override
        public void getGreetingMaxLengthAllowedNotify(MessagingException result, long accountKey, boolean isDefaultGreetingSuppport, boolean isLengthControlSupport){
            // Opens greeting setup only when the account status is "R" or "C"; otherwise the
            // notification is ignored and the progress dialog stays up.
            if(isSetupReady(accountKey)) {
                dismissProgressDialog();
                // Unregisters before opening the greeting screen; the greeting button registers
                // again on its next click.
                controller.removeResultCallback(resultCallback);
                Intent intent = new Intent(getActivity(), GreetingSetup.class);
                intent.putExtra("accountId", getAccountId());
                startActivity(intent);
            }
        }

        @Override
        public void updateMailboxListCallback(MessagingException result, long accountId, int progress) {
            Log.i(TAG, "updateMailboxListCallback progress=" + progress + " result=" + (result == null ? result : result.toString()));
            if(getActivity() == null) return;
            // A non-null result that carries an exception ends this screen and shows the error
            // fragment instead.
            if (result != null && !result.noException()) {
                dismissProgressDialog();
                mActivity.showFragment(AttSetupErrorFragment.TAG);
                return;
            }
            // Intermediate progress values are only logged; the view is built once progress
            // reaches 100.
            if (100 == progress) {
                dismissProgressDialog();
                setupCompleteView();
            }
        }
    }

    private boolean isSetupReady(long accountId) {
        return "R".equals(VolteUtility.getStatus(accountId))
                || "C".equals(VolteUtility.getStatus(accountId));
    }

    /**
     * True only on slot 0 when the stored value for sim_1 is 2. For example, slot 0 with sim_1
     * stored as 2 sends the positive button to continueNextSimSetup, while slot 1 always gives
     * false.
     */
    private boolean isNextSimAvailable() {
        return (( (mSlotIndex == 0) ) && (Preference.getInt("sim_1", -1L)  == 2));
    }

    /**
     * Wraps the listener so results are posted through a Handler created on the thread that
     * constructs the fragment.
     */
    private final Controller.Result resultCallback = new ControllerResultUiThreadWrapper<>(
            new Handler(), new ControllerResultListener());
    private Controller controller;

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onBackPressed() {
        // Back leaves the whole setup activity rather than returning to an earlier step.
        mActivity.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = Controller.getInstance(Vmail.getAppContext());
        // Registered here and removed in onDestroy; the greeting path may remove it earlier and
        // register it again.
        controller.addResultCallback(resultCallback);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.vvm_setup_complete_att,
                null);
        completeLayout = view.findViewById(R.id.layout_complete);
        // Everything except the progress dialog starts hidden; setupCompleteView shows the parts
        // that apply once the mailbox update completes.
        completeLayout.setVisibility(View.INVISIBLE);
        greetingButton = view.findViewById(R.id.btn_set_greeting);
        greetingButton.setVisibility(View.GONE);
        continueSetupMessage = view.findViewById(R.id.tv_continue_setup_msg);
        continueSetupMessage.setVisibility(View.INVISIBLE);

        continueSetupMessage.setText(getString(R.string.sim_setup_completion_continue, getString(R.string.setup_sim_2), getString(R.string.vvm_setup_skip)));
        positiveButton = view.findViewById(R.id.positiveButton);
        positiveButton.setText(R.string.setup_sim_2);

        negativeButton = view.findViewById(R.id.negativeButton);
        negativeButton.setText(R.string.vvm_setup_skip);

        buttonLayout = view.findViewById(R.id.button_layout);
        buttonLayout.setVisibility(View.INVISIBLE);
        showProgressDialog(getString(R.string.please_wait));
        // Starts the update whose progress arrives in updateMailboxListCallback.
        Controller.getInstance(Vmail.getAppContext()).updateMailboxList(getAccountId());
        return view;
    }

    @Override
    public void onDestroy() {
        controller.removeResultCallback(resultCallback);
        super.onDestroy();
    }

    /**
     * Sets up the complete view.
     */
    private void setupCompleteView() {
        // The shared carrier helper lays out the greeting button, completion layout and button
        // layout. This method then records state 3 for its own slot and compares that with the
        // other slot's stored state. When the other SIM is not at state 2, the skip button is
        // hidden and the positive button becomes a plain OK; otherwise the message offering setup
        // of the second SIM is shown.
        Log.i(TAG,"setupView, slotIndex = " + mSlotIndex);
        CarrierUtil.setupView("ATT", this, controller, resultCallback, getAccountId(), isSetupReady(getAccountId()),
                TAG, greetingButton, completeLayout, buttonLayout );
        if(mSlotIndex == 0) {
            Preference.putInt("sim_0", 3, -1L);
            if(Preference.getInt("sim_1", -1L) != 2) {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.ripple_effect_1));
                positiveButton.setText(R.string.okay_action);
            } else {
                continueSetupMessage.setVisibility(View.VISIBLE);
            }
        }

        if(mSlotIndex == 1) {
            Preference.putInt("sim_1", 3, -1L);
            int lastSimState = Preference.getInt("sim_0", -1L);
            Log.i(TAG, "sim0status = " + lastSimState);
            // For slot 1 the same check is made against slot 0's stored state.
            if(lastSimState != 2) {
                negativeButton.setVisibility(View.GONE);
                positiveButton.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.ripple_effect_1));
                positiveButton.setText(R.string.okay_action);
            } else {
                continueSetupMessage.setVisibility(View.VISIBLE);
            }
        }

        greetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When we reach here we might have unregistered from controller callback
                // register it back if it is not registered
                if(!controller.isCallBackRegistered(resultCallback)) {
                    Log.i(TAG, " ## Callback was not registered...so register again");
                    controller.addResultCallback(resultCallback);
                }
                // The reply to the length request arrives in getGreetingMaxLengthAllowedNotify,
                // which opens the greeting screen.
                Controller.getInstance(Vmail.getAppContext()).getGreetingTypesAllowed(getAccountId());
                Controller.getInstance(Vmail.getAppContext()).fetchGreetingsAllowedLength(getAccountId(), true, true);
                showProgressDialog(getString(R.string.please_wait));
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clears the auth state and the stored fragment tag and marks setup closed, so
                // later resumes of the setup activity send an authenticated user straight to the
                // inbox.
                VolteUtility.setAuthState(getAccountId(), -1);
                AttSetupData.setCurrentFragmentTag(null);
                Preference.putBoolean("close_nut_done", true, getAccountId());
                Log.i(TAG, "continue button click, next sim available = " + isNextSimAvailable());
                if(isNextSimAvailable()) {
                    ((AttSetupActivity) getActivity()).continueNextSimSetup(1);
                }
                else {
                    // Writes the same setup state value that launchInbox writes as well.
                    Preference.putInt("key_setup_state", 4, -1L);
                    ((AttSetupActivity) getActivity()).launchInbox();
                }
            }
        });

        // Skip closes setup for this SIM in the same way as the positive button, but always goes
        // to the inbox without offering the second SIM.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // launch inbox for current sim.
                VolteUtility.setAuthState(getAccountId(), -1);
                AttSetupData.setCurrentFragmentTag(null);
                Preference.putBoolean("close_nut_done", true, getAccountId());
                ((AttSetupActivity) getActivity()).launchInbox();
            }
        });
    }
}
