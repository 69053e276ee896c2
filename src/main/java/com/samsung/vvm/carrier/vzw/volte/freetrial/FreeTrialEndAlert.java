/*
 * Shows either the free-trial reminder or the trial-ended screen from the subscription_offer
 * layout, and returns the user's choice as a result code plus an FT_END_ACTION_EXTRA action.
 * onCreate reads the account and flags from the intent or the saved state. Outside debug launches
 * it records in preferences that the reminder or end notice was displayed, and then builds the
 * view. A configuration change rebuilds the view, and the days-left text comes from the stored
 * numdaysleft preference, or from the intent in debug launches.
 */
package com.samsung.vvm.carrier.vzw.volte.freetrial;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

public class FreeTrialEndAlert extends FreeTrialBaseActivity {

    /**
     * ftEnded picks the ended screen over the reminder; fromDebug skips the preference writes and
     * takes days left from the intent.
     */
    private boolean ftEnded = false, fromDebug = false;

    /**
     * Sets the header and button labels, puts heading in the message view and qualityText in the
     * quality line; initButtonPanel runs first so the label setters find the buttons.
     */
    private void showMessage(String heading, String text, String qualityText) {
        initHeader(getString(R.string.basic_ft_heading_text));
        initButtonPanel();
        ((TextView) findViewById(R.id.message_text)).setText(heading);
        ((TextView) findViewById(R.id.quality_text)).setText(qualityText);

        setSubscribeButtonText(R.string.premium_subscribe_text);
        setNoThanksButtonText(R.string.ft_continue_text);
    }

    /**
     * The result intent always carries the action; the callers here pass 1, 3, 4 or -1.
     */
    private void finishWithResult(int result, int action) {
        Intent intent = new Intent();
        intent.putExtra(FT_END_ACTION_EXTRA, action);
        setResult(result, intent);
        finish();
    }

    private void setupView() {
        // The ended screen hides the end-trial button and skips the day count entirely.
        if (ftEnded) {
            showMessage(getString(R.string.ft_ended_warning_text), getString(R.string.premium_feature_string), getString(R.string.ft_qualify_text));
            setEndButtonVisibility(View.GONE);
            return;
        }

        int iNoOfDays = 0;
        String strNoOfDays = Preference.getString("numdaysleft", mAccountId);
        try {
            // A missing, empty or non-numeric preference counts as 0 days, which shows the
            // expires-today text.
            iNoOfDays = strNoOfDays != null && !strNoOfDays.isEmpty() ? Integer.parseInt(strNoOfDays) : 0;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        // Debug launches replace the stored count with the ft_daysleft extra, which defaults to 0.
        if (getIntent() != null && fromDebug) {
            iNoOfDays = getIntent().getIntExtra("ft_daysleft", 0);
        }

        Log.i(TAG, "no of days:" +iNoOfDays );
        // Counts above 5 are replaced by what getExactDaysLeftForExpiry returns for them; for
        // example, a stored 7 is recomputed, while a stored 5 is used directly.
        if (iNoOfDays > 5) {
            iNoOfDays = VolteUtility.getExactDaysLeftForExpiry(mAccountId, iNoOfDays);
            Log.e(TAG, "days left is more than max. Days left afyer local time comparision="+iNoOfDays);
        }
        // 0 and 1 get fixed today and tomorrow texts; any other value, negatives included, is
        // formatted into the reminder, so 3 gives the reminder text with 3 days.
        if (iNoOfDays == 0) {
            showMessage(getString(R.string.ft_expiry_today_reminder), "", "");
        } else if (1 == iNoOfDays) {
            showMessage(getString(R.string.ft_expiry_tomorrow_reminder), "", "");
        } else {
            showMessage(String.format(getString(R.string.ft_reminder_text_vvm), iNoOfDays), "", "");
        }
    }

    public void endButtonOnClick(View view) {
        super.endButtonOnClick(view);
        finishWithResult(RESULT_OK, 4);
    }

    public void noThanksButtonOnClick(View view) {
        super.noThanksButtonOnClick(view);
        finishWithResult(RESULT_CANCELED, -1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating the layout replaces the old views, so setupView must bind the buttons and
        // texts again.
        setContentView(R.layout.subscription_offer);
        setupView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "UnifiedVVM_FreeTrialEnd";
        setContentView(R.layout.subscription_offer);
        mContext = this;
        final Toolbar top_toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(top_toolbar);
        mController = Controller.getInstance(mContext);

        Intent intent = getIntent();
        if (intent != null) {
            fromDebug = intent.getBooleanExtra("from_debug", false);
            ftEnded = intent.getBooleanExtra("ftend", false);
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        // After recreation the saved state overrides the intent; fromDebug is not saved and is
        // read again from the intent.
        if (savedInstanceState != null) {
            ftEnded = savedInstanceState.getBoolean("ftend", false);
            mAccountId = savedInstanceState.getLong("accountId", -1);
        }

        // Falls back to the subscription lookup when neither source had an account id.
        if (mAccountId == -1) {
            mAccountId = getAccountId();
        }

        if (fromDebug) {
           setupView();
        } else {
            // An ended trial marks both the over notice and the reminder as displayed; a reminder
            // marks itself and also sets the pf flag.
            if (ftEnded) {
                Preference.putBoolean("freetrial_over_displayed", true, getAccountId());
                Preference.putBoolean("freetrial_reminder_displayed", true, getAccountId());
            } else {
                Preference.putBoolean("freetrial_reminder_displayed", true, getAccountId());
                Preference.putBoolean("pf", true, getAccountId());
            }

            setupView();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ftend", ftEnded);
        // Saves the resolved id, so a restored activity skips the lookup unless the id was -1.
        outState.putLong("accountId", getAccountId());
    }

    public void subscribeButtonOnClick(View view) {
        super.subscribeButtonOnClick(view);
        // Action 1 when the trial has ended and 3 during the reminder; end returns 4 with
        // RESULT_OK, and no-thanks returns RESULT_CANCELED with -1.
        finishWithResult(RESULT_OK, ftEnded ? 1 : 3);
    }
}
