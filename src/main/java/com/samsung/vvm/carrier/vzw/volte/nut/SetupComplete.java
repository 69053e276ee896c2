/*
 * Final setup screen: the positive button asks the Controller to close setup for the account
 * through closeNut and waits behind a progress dialog. An optional greeting button, shown unless
 * the account's "skip_greetings_setup" preference is set, ends the screen with RESULT_OK without
 * that request. CloseNutResultCallback receives the outcome, records success in "close_nut_done",
 * and finishes with RESULT_OK or with result code 13 plus an error intent. The callback is
 * registered in onCreate and removed in onDestroy.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;

public class SetupComplete extends BaseNutActivity {

    private Button greetingButton;
    private Boolean skipGreetings = false;
    private Controller.Result closeNutCallback;

    /**
     * Returns RESULT_OK without calling closeNut, so "close_nut_done" is not written on this path.
     */
    private View.OnClickListener greetingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    };

    private void setupView() {
        initButtonPanel();
        setNegativeButtonVisibility(View.GONE);
        setPositiveButtonText(R.string.okay_action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        closeNutCallback = new ControllerResultUiThreadWrapper<>(new Handler(),
                new CloseNutResultCallback());

        if (intent != null) {
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        // Registered before the layout and buttons exist, so it is in place before the positive
        // button can trigger closeNut.
        Controller.getInstance(Vmail.getAppContext()).addResultCallback(closeNutCallback);
        setContentView(R.layout.nut_setup_complete);

        greetingButton = (Button) findViewById(R.id.greetingButton);
        skipGreetings = Preference.getBoolean("skip_greetings_setup", mAccountId);
        if (skipGreetings) {
            greetingButton.setVisibility(View.GONE);
        } else {
            greetingButton.setVisibility(View.VISIBLE);
            greetingButton.setOnClickListener(greetingListener);
        }
        setupView();

    }

    @Override
    protected void onDestroy() {
        Controller.getInstance(Vmail.getAppContext()).removeResultCallback(closeNutCallback);
        super.onDestroy();
    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        createProgressDialog(getString(R.string.please_wait));
        Controller.getInstance(Vmail.getAppContext()).closeNut(getAccountId());
    }

    class CloseNutResultCallback extends Controller.Result {
        @Override
        public void closeNutNotify(MessagingException result, long accountId) {
            // Dismissed first so the dialog is gone on both outcomes.
            dismissProgressDialog();
            if (result.getExceptionType() == -1) {
                // Written only when the exception type is -1, the value treated as success.
                Preference.putBoolean("close_nut_done", true, getAccountId());
                setResult(RESULT_OK);
            } else {
                setResult(13,
                        VolteUtility.getNutErrorActivityIntent(SetupComplete.this,
                                0, result, mAccountId));
            }
            // The screen finishes on either outcome, and the caller tells them apart by result
            // code.
            finish();
        }
    }
}
