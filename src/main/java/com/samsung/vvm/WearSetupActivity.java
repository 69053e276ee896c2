/*
 * Setup screen for when the phone link needs attention. When launched with a true "status" extra,
 * it shows the configure view in place of the setup image and text. Otherwise, tapping the setup
 * image shows the check-on-phone prompt, whose callback sends launch data. Leaving the screen
 * exits the app unless the status extra was true.
 */
package com.samsung.vvm;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import connection.WearConnectionManager;

import m1.l_2;

import util.AppUtils;

public class WearSetupActivity extends Activity {

    TextView configureView;
    ImageView setupImage;
    TextView statusText;
    boolean statusOk = false;

    private void sendLaunchAction() {
        Log.i("UnifiedVVM_WearSetupActivity", "sendActionInData");
        final l_2 dataMap = new l_2();
        dataMap.z("actionintent", "com.samsung.vvm.wearable.action.LAUNCH");
        // Two data items are sent, the launch action and a "trial" one, but only the first send's
        // result decides whether the app exits.
        boolean success = WearConnectionManager.getInstance(VmailWear.getAppContext())
                .sendData(dataMap);

        l_2 trailData = new l_2();
        trailData.z("actionintent", "trial");
        WearConnectionManager.getInstance(VmailWear.getAppContext()).sendData(trailData);
        if (success) {
            AppUtils.exitApp(WearSetupActivity.this);
        }
    }

    private void showCheckOnPhone() {
        new r0.a_2().d(getResources().getString(R.string.check_on_phone)).c(() -> sendLaunchAction()).f(WearSetupActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wear_error_layout);
        configureView = findViewById(R.id.configure);
        setupImage = findViewById(R.id.setup);
        statusText = findViewById(R.id.text);
        // statusOk is assigned inside the condition, so it stays false when there is no intent or
        // no extra, and onDestroy then exits the app.
        if (getIntent() != null && (statusOk = getIntent().getBooleanExtra("status", false))) {
            setupImage.setVisibility(View.GONE);
            configureView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
        }

        setupImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckOnPhone();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!statusOk)
            AppUtils.exitApp(WearSetupActivity.this);
    }
}
