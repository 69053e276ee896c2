/*
 * Shows the first setup screen. When the footer's setup button is pressed, it marks the account as
 * set up and reports completion to the R2G response receiver without asking for a password.
 * onCreate builds the design layout through OobeUtils with backButtonlistener and
 * setUpButtonlistener. Both back paths end in onBackPressed, which passes the cancel to OobeUtils
 * and finishes.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.setupdesign.GlifLayout;
import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class OobeSetupActivity extends BaseNutActivity {
    static final String TAG = "UnifiedVVM_" + OobeSetupActivity.class.getSimpleName();
    private TextView mActionBarTitle;
    private ImageView mAppIconView;
    private Button mInfoButton;
    private Context mContext;
    boolean isSetupWizard = false;


    View.OnClickListener setUpButtonlistener = view -> {
        long accountId  = getAccountId(SubscriptionManagerUtil.
                getSubscriptionId(0));
        VolteUtility.setAuthState(getAccountId(), -1);
        Preference.putBoolean("close_nut_done", true,
                accountId);
        VolteUtility.setStatus("I", accountId);
        Controller.getInstance(Vmail.getAppContext()).
                updateMailboxList(accountId);
        Log.i(TAG, "VVM Setup completed from R2G ");
        Intent intent = getIntent();
        Intent mreceiver = new Intent(AttUtility.
                getR2gResponseReceiver(-1L));
        Log.i(TAG, "setUpButtonlistener onClick, intent = "
                + intent + ", response receiver = "
                + AttUtility.getR2gResponseReceiver(-1L));
        mreceiver.putExtra("token",
                intent.getStringExtra("token"));
        mreceiver.putExtra("configured", true);
        mreceiver.putExtra("launchReason", "Completed");
        sendBroadcast(mreceiver);
        finish();
    };

    /**
     * The footer back button takes the same path as the system back key.
     */
    View.OnClickListener backButtonlistener = view -> {
        Log.i(TAG, "VVM Setup cancelled from back-soft ");
        onBackPressed();
    };

     public static void show(Context context) {
        Intent startNewIntent = new Intent(context,
                OobeSetupActivity.class);
        context.startActivity(startNewIntent);
    }

     @Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         AttUtility.updateWindow(this, newConfig.orientation);
     }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        mSubId = SubscriptionManagerUtil.getSubscriptionId(0);
        setContentView(R.layout.vvm_oobe_setup_intialize_fragment);
        mActionBarTitle = findViewById(R.id.title);
        mAppIconView = findViewById(R.id.appIcon);
        initSetupDesign();
        mInfoButton = findViewById(R.id.setup_vvm_detailinfo);
        mInfoButton.setOnClickListener(view -> {
            OobeUtils.showVvmInfoDialog(mContext);
        });
        AttUtility.updateWindow(this, getResources().getConfiguration()
                .orientation);
        isSetupWizard = OobeUtils.isSetupWizard(this);
        OobeUtils.initializeUi(mContext, getWindow(),
                mActionBarTitle, mAppIconView);
    }


    /**
     * Unlike the password screen, no primary button is kept here, so the setup button is never
     * disabled on this screen.
     */
    private void initSetupDesign() {
        GlifLayout layout = findViewById(R.id.glifLayoutoobeInitFragment);
        OobeUtils.initSetupDesignUtil(mContext, layout, backButtonlistener,
                setUpButtonlistener);
    }

    /**
     * Passes the launching intent and account id to OobeUtils.uponBackPressed, then finishes
     * without marking the account set up.
     */
    @Override
    public void onBackPressed() {
            OobeUtils.uponBackPressed(this, getIntent(), getAccountId());
            finish();
    }

    /**
     * Reapplies immersive mode whenever the window regains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            OobeUtils.showImmersiveMode(mContext, getWindow(),
                    mActionBarTitle, mAppIconView);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
