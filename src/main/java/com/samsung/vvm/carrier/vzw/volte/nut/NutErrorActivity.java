/*
 * Shows a setup error message and closes with a result code when the user acts. The message and
 * the negative button label come from intent extras. The label defaults to the call-voicemail
 * option, and that option also makes the negative click place a call. During dual-SIM setup it
 * records this slot's failure in Preference and reads the other slot's status. From that status it
 * decides whether to offer a positive button leading to the next step. A controller callback is
 * registered in onCreate and removed in onDestroy, and any status message that reaches it closes
 * the screen.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class NutErrorActivity extends BaseNutActivity {

    /**
     * Text for the error_text view, or null when the intent has no "error_text" extra.
     */
    private String             errorText;
    /**
     * String resource id used as the negative button label; when it equals R.string.call_vm_option
     * the negative click dials voicemail and setupCloseButton can show a close button.
     */
    private int                buttonText;

    /**
     * Only for the call option: shows the positive button labelled close, so the user can leave
     * without placing a call.
     */
    private void setupCloseButton() {
        if (buttonText == R.string.call_vm_option) {
            setPositiveButtonVisibility(View.VISIBLE);
            setPositiveButtonText(R.string.vvm_close);
        }
    }

    /**
     * Writes status 4 for the failing slot, then picks buttons from the other slot's stored
     * status; slot indices other than 0 and 1 only hide the hint.
     */
    private void handleSimSetupFailure() {
        Log.i("UnifiedVVM_NutErrorActivity", "simSetupFailure, slot = " + mSlotIndex);
        TextView tv = findViewById(R.id.sim_setup_hint);
        // The hint stays hidden unless a branch below offers a next step.
        tv.setVisibility(View.GONE);
        if (mSlotIndex == 0) {
            // The other slot's status is read before this slot's own status is written below.
            int statusSim1 = Preference.getInt("sim_1", -1L);
            Log.i("UnifiedVVM_NutErrorActivity", "simSetupFailure, statusSim1 = " + statusSim1);
            Preference.putInt("sim_0", 4, -1L);

            // Only other-slot status 2 offers the "set up SIM 2" button and hint; any other value
            // falls back to the close button.
            if (statusSim1 == 2) {
                setPositiveButtonVisibility(View.VISIBLE);
                setPositiveButtonText(R.string.setup_sim_2);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.sim_setup_failure_continue, getString(R.string.setup_sim_2)));
            } else {
                setupCloseButton();
            }
        }

        if (mSlotIndex == 1) {
            int statusSim0 = Preference.getInt("sim_0", -1L);
            Log.i("UnifiedVVM_NutErrorActivity", "simSetupFailure, statusSim0 = " + statusSim0);
            Preference.putInt("sim_1", 4, -1L);

            // When slot 0 also holds 4, key_setup_state becomes 1 and the flow still reaches
            // setupCloseButton below.
            if (statusSim0 == 4) {
                Preference.putInt("key_setup_state", 1, -1L);
            } else if (statusSim0 == 3) {
                setPositiveButtonVisibility(View.VISIBLE);
                setPositiveButtonText(R.string.continue_action);
                tv.setVisibility(View.VISIBLE);
                tv.setText(getString(R.string.sim_setup_failure_continue_inbox));
                // Returning here keeps the continue label, which setupCloseButton would otherwise
                // replace with close.
                return;
            }
            setupCloseButton();
        }
    }

    /**
     * The positive button is hidden first so that only handleSimSetupFailure can make it visible
     * again.
     */
    private void setupView() {
        initButtonPanel();
        setPositiveButtonVisibility(View.GONE);
        handleSimSetupFailure();
        setNegativeButtonText(buttonText);
        TextView errorTv = (TextView) UiUtilities.getView(this, R.id.error_text);
        errorTv.setText(errorText);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void negativeButtonOnClick(View v) {
        super.negativeButtonOnClick(v);
        // Progress is finished before anything else, so no progress screen outlives this one.
        mProgressCallback.finishProgress();
        if (buttonText == R.string.call_vm_option) {
            Intent callIntent = new Intent(Intent.ACTION_CALL, null);
            // The dial string is one of two, chosen by VolteUtility.isTlsKdoOnSlot for this slot.
            String url = VolteUtility.isTlsKdoOnSlot(Vmail.getAppContext(), mSlotIndex) ? "tel:+16475804001" : "tel:*86";
            callIntent.setData(Uri.parse(url));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
            }
        }
        // Result 17 is returned whether or not a call was placed, and back press returns the same
        // code.
        setResult(17);
        finish();
    }

    @Override
    public void onBackPressed() {
        mProgressCallback.finishProgress();
        setResult(17);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.nut_error_layout);
        Intent intent = getIntent();
        mController.addResultCallback(resultCallback4);
        if (intent != null) {
            errorText = intent.getStringExtra("error_text");
            buttonText = intent.getIntExtra("button_text", R.string.call_vm_option);
        }
        setupView();
        SubscriptionManagerUtil.checkAndChangeDefaultData();
    }

    @Override
    protected void onDestroy() {
        // The account is restored by subscription id only to find the account id whose
        // notifications are cleared.
        Account mAccount = Account.restoreAccount(this, mSubId);
        long accountId = VolteUtility.getAccountId(mAccount);
        mController.clearAllNotification(accountId);
        mController.removeResultCallback(resultCallback4);
        super.onDestroy();
    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        setResult(13);
        finish();
    }

    /**
     * new Handler() binds to the looper of the thread constructing the activity, and the wrapper
     * is built with that handler.
     */
    private Controller.Result resultCallback4 = new ControllerResultUiThreadWrapper<>(new Handler(),
            new StatusResult());

    /**
     * Every status message closes the screen, and the same-hash variant cancels the SMS wait timer
     * first.
     */
    class StatusResult extends Controller.Result {
        @Override
        public void statusMessageReceived(MessagingException messagingException, long hashId) {
            finish();
        }

        @Override
        public void statusMessageReceivedWithSameHash(MessagingException messagingException, long accountId) {
            mController.cancelSmsWaitTimer();
            finish();
        }
    }
}
