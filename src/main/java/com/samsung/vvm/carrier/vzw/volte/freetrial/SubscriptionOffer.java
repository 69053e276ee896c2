package com.samsung.vvm.carrier.vzw.volte.freetrial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.R;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

/**
 * Activity to show free trial subscription offer
 */
public class SubscriptionOffer extends FreeTrialBaseActivity {
    /**
     * Offer code from the caller: 1 and 3 show the premium offer, 2 the 30-day free trial, and any
     * other value a screen with no offer text.
     */
    private int mOffer = -1;

    private TextView qualityTextView;

    @StringRes
    private int subscribeTextRes;

    private String messageText;

    @StringRes
    private int headingTextRes;

    /**
     * Both bullet rows are always shown, and only the quality text visibility depends on the
     * offer.
     */
    private void bindViews() {
        LinearLayout layout1 = findViewById(R.id.vvm_trial_bullet_one);
        LinearLayout layout2 = findViewById(R.id.vvm_trial_bullet_two);
        qualityTextView = findViewById(R.id.quality_text);
        layout1.setVisibility(View.VISIBLE);
        layout2.setVisibility(View.VISIBLE);
    }

    /**
     * Configure UI for subscription offer screen
     */
    private void setupView() {
        initButtonPanel();
        setEndButtonVisibility(View.GONE);
        setSubscribeButtonText(subscribeTextRes);
        // For an unknown offer headingTextRes stays 0, so getString throws and the header falls
        // back to empty text.
        try {
            initHeader(getResources().getString(headingTextRes));
        } catch (Exception e) {
            initHeader("");
        }
        TextView msgTxtView = findViewById(R.id.message_text);
        msgTxtView.setText(messageText);
    }

    /**
     * Handle "no thanks" button click
     * @param v instance of view
     */
    @Override
    public void noThanksButtonOnClick(View v) {
        super.noThanksButtonOnClick(v);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Handle configuration changed callback
     * @param newConfig instance of new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, so setupView must reapply the button, header and message
        // text. bindViews, the toolbar and the quality text visibility are applied again here.
        setContentView(R.layout.subscription_offer);
        bindViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(R.string.setup_title);
        if (mOffer == 1 || mOffer == 3) {
            qualityTextView.setVisibility(View.GONE);
        } else if (mOffer == 2) {
            qualityTextView.setVisibility(View.VISIBLE);
        }
        setupView();
    }

    /**
     * Handle activity creation callback
     * @param savedInstanceState Bundle that has fields used in this class for restoring
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "UnifiedVVM_SubscriptionOffer";
        setContentView(R.layout.subscription_offer);
        bindViews();
        mContext = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setTitle(R.string.setup_title);

        Intent intent = getIntent();
        if (intent != null) {
            mOffer = intent.getIntExtra("offer", -1);
            mAccountId = intent.getLongExtra("accountId", -1L);
        }
        // Saved state, when present, overrides the intent extras.
        if (savedInstanceState != null) {
            mOffer = savedInstanceState.getInt("offer", -1);
            mAccountId = savedInstanceState.getLong("accountId", -1L);
        }
        if (mAccountId == -1L) {
            mAccountId = getAccountId();
        }
        switch (mOffer) {
            case 1:
            case 3:
                mServicePlan = "PVVM";
                // Sets the premium flag for the account before the screen is built.
                Preference.putBoolean("pf", true, getAccountId());
                qualityTextView.setVisibility(View.GONE);
                subscribeTextRes = R.string.premium_subscribe_text;
                messageText = getString(R.string.ft_premium_text);
                headingTextRes = R.string.premium_ft_heading_text;
                setupView();
                break;
            case 2:
                mServicePlan = "PVVM_FT";
                Preference.putBoolean("ftf", true, getAccountId());
                qualityTextView.setVisibility(View.VISIBLE);
                subscribeTextRes = R.string.ft_30day_text;
                messageText = "" + getString(R.string.ft_premium_text);
                headingTextRes = R.string.basic_ft_heading_text;
                setupView();
                break;
            default:
                Log.i(TAG, " >>> logical error in getting view <<<");
                // An unknown offer still shows the screen, but with no subscribe text, message or
                // heading set.
                setupView();
        }
    }

    /**
     * Handle saved instance state callback
     * @param savedInstanceState Bundle that has fields used in this class for restoring
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones read back in onCreate.
        savedInstanceState.putInt("offer", mOffer);
        savedInstanceState.putLong("accountId", getAccountId());
    }

    /**
     * Handle "Subscribe" button click
     * @param v instance of view
     */
    @Override
    public void subscribeButtonOnClick(View v) {
        super.subscribeButtonOnClick(v);
        // RESULT_OK makes SubscriptionController open confirmation, while "no thanks" returns
        // RESULT_CANCELED and leads to the inbox.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
