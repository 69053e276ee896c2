/*
 * Base screen for the VoLTE setup activities: it reads the SIM slot and subscription id from the
 * launching intent, wires an optional button panel, and offers progress and error dialogs to
 * subclasses. Subclasses must call initButtonPanel after setting their layout; until then every
 * button setter does nothing because the views are still null. Error handling resets the SMS retry
 * count, stops the shared progress notifier and shows a one-button dialog that can close the
 * activity with RESULT_CANCELED. Account ids are looked up from the subscription id.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.permissions.BasePermissionActivity;
import com.samsung.vvm.utils.Log;

public class BaseNutActivity extends BasePermissionActivity {
    protected Controller mController;
    /**
     * Shared singleton notifier; showErrorDialog calls finishProgress on it.
     */
    protected ProgressStateNotifier mProgressCallback = ProgressStateNotifier.getInstance();
    /**
     * Starts at -1 and is what showErrorDialog passes to the SMS retry reset.
     */
    protected long mAccountId = -1;
    protected Button mPositiveButton = null;
    private Button negativeButton = null;
    private LinearLayout buttonPanel;
    protected int mSlotIndex = -1;
    protected int mSubId = -1;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras fall back to -1 when absent; mSubId later drives getAccountId.
            mSlotIndex = intent.getIntExtra("SLOT_INDEX", -1);
            mSubId = intent.getIntExtra("SUBSCRIPTION_ID", -1);
        }
        Log.i("UnifiedVVM_BaseNutActivity", "onCreate, mSlotIndex = " + mSlotIndex + ", mSubId = " + mSubId);
        mController = Controller.getInstance(Vmail.getAppContext());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(8);
        }
    }

    public final void setNegactiveButtonEnabled(boolean pEnable) {
        if (negativeButton != null) {
            negativeButton.setEnabled(pEnable);
        }
    }

    public void positiveButtonOnClick(View v) {
    }

    public void negativeButtonOnClick(View v) {
    }

    protected final void setButtonPanelVisibility(int pVisibility) {
        if (buttonPanel != null) {
            buttonPanel.setVisibility(pVisibility);
        }
    }

    public void setPositiveButtonEnabled(boolean pEnable) {
        if (mPositiveButton != null) {
            mPositiveButton.setEnabled(pEnable);
        }
    }

    protected final void setPositiveButtonText(int pStringId) {
        if (mPositiveButton != null) {
            mPositiveButton.setText(pStringId);
        }
    }

    protected final void setPositiveButtonVisibility(int pVisibility) {
        if (mPositiveButton != null) {
            mPositiveButton.setVisibility(pVisibility);
        }
    }

    protected final void setNegativeButtonText(int pStringId) {
        if (negativeButton != null) {
            negativeButton.setText(pStringId);
        }
    }

    protected final void setNegativeButtonVisibility(int pVisibility) {
        if (negativeButton != null) {
            negativeButton.setVisibility(pVisibility);
        }
    }

    protected final void setHeaderVisibility(boolean pVisible) {
        TextView header = UiUtilities.getView(this, R.id.screen_heading);
        if (header != null) {
            header.setVisibility(pVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void applyErrorTitle(int pErrorCode, AlertDialog.Builder pBuilder) {
        // Codes 3, 4, 5 and 7 get the password error title; any other code keeps whatever title
        // the builder already had.
        switch (pErrorCode) {
            case 3:
            case 4:
            case 5:
            case 7:
                pBuilder.setTitle(getString(R.string.volte_password_error_titile));
                break;
        }
    }

    /**
     * Create progress dialog
     */
    protected final void createProgressDialog(String pMessage) {
        // A dialog is created only when none is held, so a second call while one exists keeps the
        // first message.
        if (progressDialog == null) {
            progressDialog = VolteUtility.createProgressDialog(pMessage, false, this);
            progressDialog.show();
        }
    }

    /**
     * Dismiss progress dialog
     */
    protected final void dismissProgressDialog() {
        // Returns without action once the activity is destroyed.
        if (isDestroyed()) {
            return;
        }
        // The reference is cleared only when the dialog was showing; a held but hidden dialog
        // stays, and createProgressDialog will not replace it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected final void initButtonPanel() {
        buttonPanel = UiUtilities.getView(this, R.id.button_panel);
        mPositiveButton = UiUtilities.getView(this, R.id.positiveButton);
        negativeButton = UiUtilities.getView(this, R.id.negativeButton);
    }

    protected final void initHeader(final String pTitle) {
        TextView head = UiUtilities.getView(this, R.id.screen_heading);
        if (head != null) {
            head.setText(pTitle);
        }
    }

    protected void onOkClick() {
    }

    public final void showErrorDialog(final int pErrorCode, final MessagingException pException, final boolean ifFinish) {
        Log.i("UnifiedVVM_BaseNutActivity", "handle Error errorCode:" + pErrorCode + " exception:" + (pException == null ? pException : pException.toString()) + " finish:" + ifFinish);
        // The SMS retry count is reset to 0 for mAccountId, while the description below uses
        // getAccountId(), which looks the account up by mSubId.
        VolteUtility.setSmsRetryCount(0, mAccountId);
        mProgressCallback.finishProgress();
        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(
                BaseNutActivity.this,
                VolteUtility.getErrorDescription(BaseNutActivity.this, pErrorCode, pException, getAccountId()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The subclass hook runs before the dialog closes and before any finish.
                        onOkClick();
                        dialog.dismiss();
                        if (ifFinish) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                }
        );
        // The title is applied after the builder already has its message and button, just before
        // showing.
        applyErrorTitle(pErrorCode, builder);
        builder.show();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The result is set to cancelled after the default back handling.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * @return the account id
     */
    protected final long getAccountId() {
        // The account is looked up twice, once for the log line and once for the return value.
        Log.i("UnifiedVVM_BaseNutActivity", "account id=" + getAccountId(mSubId));
        return getAccountId(mSubId);
    }

    protected final long getAccountId(int pSubId) {
        // Returns the account's mId, or -1 when no account is stored for the subscription id.
        VmailContent acc = Account.restoreAccount(Vmail.getAppContext(), pSubId);
        if (acc != null) {
            return acc.mId;
        }
        return -1L;
    }

    protected ProgressDialog getProgress() {
        return progressDialog;
    }
}
