/*
 * Shows the terms text for the account passed in the launching intent and records the user's
 * choice. The account id read in onCreate keys both the stored text lookup and the accept flag.
 * Decline opens the DeclineEula screen for a result, and whatever that screen returns, this screen
 * then ends canceled.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteConstants;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

/**
 * Setup step showing the terms and conditions text stored for the account ("tctext", from the
 * carrier when retrieved, else the default). Accept records "tcf" and returns RESULT_OK; decline
 * shows the DeclineEula notice, then returns RESULT_CANCELED, as back does.
 */
public class VolteTermsAndCondition extends BaseNutActivity {
    private static final String TAG = "UnifiedVVM_VolteTermsAndCondition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // getLongExtra gives -1 when the extra is absent, and Preference is then read and
            // written under -1.
            mAccountId = intent.getLongExtra("accountId", -1);
        }
        setContentView(R.layout.nut_terms_and_condition);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.terms_and_conditions_title);
        initHeader(getString(R.string.terms_and_conditions_title));
        initButtonPanel();
        setPositiveButtonText(R.string.terms_accept);
        setNegativeButtonText(R.string.terms_decline);

        String terms = Preference.getString("tctext", mAccountId);
        TextView termsText = findViewById(R.id.terms_text);
        // An empty or missing stored text falls back to the built-in string, so an account with no
        // retrieved terms still shows some.
        termsText.setText(TextUtils.isEmpty(terms) ? getString(R.string.volte_terms_and_conditions) : terms);
    }

    @Override
    public void positiveButtonOnClick(View v) {
        Log.i(TAG, "terms accepted, accountId=" + mAccountId);
        // The flag is kept under the same account id the text was read with.
        Preference.putBoolean("tcf", true, mAccountId);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void negativeButtonOnClick(View v) {
        Log.i(TAG, "terms declined, accountId=" + mAccountId);
        // The launching intent's extras, accountId among them, are passed on to the notice.
        startActivityForResult(new Intent(this, DeclineEula.class).putExtras(getIntent()), VolteConstants.DECLINE_EULA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so OK and back on the notice both end this step as
        // canceled.
        if (requestCode == VolteConstants.DECLINE_EULA) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
