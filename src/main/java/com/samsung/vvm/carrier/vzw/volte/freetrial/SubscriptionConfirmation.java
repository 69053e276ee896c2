/*
 * Shows a progress screen while the subscription plan change for the offer passed in the intent
 * runs, then opens a browser or reports an error. onCreate maps the offer to a service plan and
 * confirmation text, and hands this activity, as an IUpgradeDowngradeCb, to an
 * UpgradeDowngradeCallBack. When the mandatory permissions are granted during creation, the
 * controller starts the change for the account. Results arrive through onSuccess or onError, and
 * onDestroy detaches the activity from the callback object.
 */
package com.samsung.vvm.carrier.vzw.volte.freetrial;

import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.schedulers.FtEndSchedulerService;
import com.samsung.vvm.utils.Log;

public class SubscriptionConfirmation extends FreeTrialBaseActivity implements IUpgradeDowngradeCb{

    private String confirmationText;
    /**
     * -1 until read; values 1 to 5 select a plan in onCreate, and any other value leaves
     * mServicePlan null.
     */
    private int offer = -1;
    private TextView spinnerText;
    private UpgradeDowngradeCallBack upgradeCallBack;

    /**
     * Replaces the content with the progress layout and a new toolbar on each call, so spinnerText
     * always points at the current view.
     */
    private void showProgressView() {
        Log.i(TAG, "mOffer=" +offer + " mServicePlan="+mServicePlan);
        setContentView(R.layout.nut_progress);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        spinnerText = (TextView) UiUtilities.getView(this, R.id.spinner_text);
        if (spinnerText != null) {
            spinnerText.setText(confirmationText);
        }
    }

    /**
     * The empty body means Back is ignored while this screen is shown.
     */
    public void onBackPressed() {

    }

    /**
     * Rebuilds the progress view so the confirmation text carries over into the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showProgressView();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "UnifiedVVM_OfferConfirmation";
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            offer = intent.getIntExtra("offer", -1);
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        // Saved state overrides the intent, so a recreated screen keeps its offer and account.
        if (savedInstanceState != null) {
            offer = savedInstanceState.getInt("offer", -1);
            mAccountId = savedInstanceState.getLong("accountId", -1);
        }

        if (mAccountId == -1) {
            mAccountId = getAccountId();
        }
        upgradeCallBack = new UpgradeDowngradeCallBack(mAccountId, this);
        Log.d(TAG, "onCreate, mOffer = " + offer + ", mSlotIndex = " + mSlotIndex + ", mSubId = " + mSubId +
                ", mAccount id = " + mAccountId);
        // Offers 1 and 3 both give PVVM with the same text, 4 and 5 both give BVVM with different
        // texts, and 2 gives PVVM_FT.
        switch (offer) {
            case 1:
                mServicePlan = "PVVM";
                confirmationText = getString(R.string.confirmation_premium);
                break;

            case 2:
                mServicePlan = "PVVM_FT";
                confirmationText = getString(R.string.confirmation_premium_ft);
                break;

            case 5:
                mServicePlan = "BVVM";
                confirmationText = getString(R.string.confirmation_premium_end);
                break;

            case 4:
                mServicePlan = "BVVM";
                confirmationText = getString(R.string.confirmation_premium_ft_end);
                break;

            case 3:
                mServicePlan = "PVVM";
                confirmationText = getString(R.string.confirmation_premium);
                break;

            default:
                Log.i(TAG, " >>> logical error in getting view <<<");
                break;
        }

        showProgressView();
        // The plan is handed over after the view is shown; an unrecognised offer passes null.
        upgradeCallBack.setServicePlan(mServicePlan);
    }

    protected void onDestroy() {
        upgradeCallBack.removeListner();
        super.onDestroy();
    }

    /**
     * Clears the text and hides the spinner so only the dialog remains; false is always passed on,
     * and onOkClick then closes the screen with RESULT_CANCELED.
     */
    public void onError(MessagingException messagingException, boolean finishActivity) {
        if (spinnerText != null) {
            spinnerText.setText("");
        }
        ProgressBar progress = (ProgressBar) UiUtilities.getView(this, R.id.progress);
        if (progress != null) {
            progress.setVisibility(View.INVISIBLE);
        }
        showErrorDialog(messagingException, false);
    }

    /**
     * Without the permissions the whole application closes; the request is started only when the
     * grant arrives with onCreate true.
     */
    protected void onMandatoryPermissionResult(boolean granted, boolean onCreate) {
        Log.d(TAG, "onMandatoryPermissionResult, granted = " + granted + ", onCreate = " + onCreate);
        if (!granted) {
            finishApplication();
        } else if (onCreate) {
            mController.upgradeDowngradeSubscription(getAccountId());
        }
    }

    protected void onOkClick() {
        super.onOkClick();
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("offer", offer);
        outState.putLong("accountId", getAccountId());
    }

    public void onSuccess(String url) {
        Log.d(TAG, "onSuccess, browserUrl = " + url + ", mSlotIndex = " + mSlotIndex);
        dismissProgressDialog();
        // The browser opens first, and the screen then finishes with RESULT_OK for every offer.
        upgradeCallBack.launchBrowser(url, mContext, mSlotIndex, mSubId);

        // Offer 4 also marks the trial-over notice as displayed and schedules
        // FtEndSchedulerService as job 0. The job may run no sooner than 60 seconds and at most 70
        // seconds from now, and carries the subscription and slot ids.
        if (4 == offer) {
            Preference.putBoolean("freetrial_over_displayed", true, mAccountId);
            ComponentName componentName = new ComponentName(Vmail.getAppContext(), FtEndSchedulerService.class);
            JobInfo.Builder jobBuilder = new JobInfo.Builder(0, componentName);
            jobBuilder.setMinimumLatency(60000L);
            jobBuilder.setOverrideDeadline(70000L);
            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putInt("SUBSCRIPTION_ID", mSubId);
            persistableBundle.putInt("SLOT_INDEX", mSlotIndex);
            jobBuilder.setExtras(persistableBundle);
            VolteUtility.scheduleJob(Vmail.getAppContext(), jobBuilder);
        }
        setResult(RESULT_OK);
        finish();
    }
}
