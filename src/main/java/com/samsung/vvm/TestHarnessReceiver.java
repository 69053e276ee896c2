/*
 * Handles a configuration broadcast from a test harness app. Non-empty "spg_url" and "vms_url"
 * extras are saved as staging URLs, and a marker preference records that they came from the
 * harness. A comma-separated "extra_info" extra can set a debug MDN and open the account settings
 * screen.
 */
package com.samsung.vvm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

/**
 *  This receiver class is responsible to listen for the intent from the Test Harness App.
 */
public class TestHarnessReceiver extends BroadcastReceiver {
    public static final String EXTRA_INFO = "extra_info";
    public static final String DEBUG_MDN = "mdn";
    public static final String DEBUG_ON = "debug";
    public static final String DEBUG_ON_X = "debugx";

    public TestHarnessReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Any other action, or a missing action, is ignored.
        if (action == null || !action.equals("com.samsung.vvm3.CONFIG_URL")) {
            return;
        }

        Log.i( "UnifiedVVM_TestHarnessReceiver","Received the intent from Test Harness App");

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e( "UnifiedVVM_TestHarnessReceiver","Bundle is NULL !!!");
            return;
        }

        // Set when either staging URL is stored, and used only to decide whether to write the
        // marker.
        boolean isReboot = false;

        // Read SPG URL
        String data = extras.getString("spg_url");
        if (!TextUtils.isEmpty(data)) {
            Preference.putString("stagingspgurl", data, -1L);
            isReboot = true;
        }

        // Read VMS URL
        data = extras.getString("vms_url");
        if (!TextUtils.isEmpty(data)) {
            Preference.putString("statgingvmgurl", data, -1L);
            isReboot = true;
        }

        // Mark that the staging URLs were set by the Test Harness App
        if (isReboot) {
            // Only the key's presence is stored; the empty value carries no data.
            Preference.putString("from_test_harness_app", "", -1L);
        }

        // Read Extra_Info
        data = extras.getString(EXTRA_INFO);
        if (TextUtils.isEmpty(data)) {
            return;
        }

        // For example, "mdn=5551234,debug" splits into two tokens. The first sets the debug MDN
        // and the second opens account settings.
        String[] temp_data = data.split(",");
        if (temp_data == null || temp_data.length == 0) {
            return;
        }

        for (String temp : temp_data) {
            if (TextUtils.isEmpty(temp)) {
                continue;
            }

            // The key must match "mdn" ignoring case. Only the part before a second "=" is kept as
            // the value, and a token like "mdn=" stores nothing because the split gives one
            // element.
            if (temp.contains("=") && temp.contains(DEBUG_MDN)) {
                String[] mdn_num = temp.split("=");
                if (mdn_num.length > 1 && DEBUG_MDN.equalsIgnoreCase(mdn_num[0])) {
                    Preference.putString("debug_mdn", mdn_num[1], -1L);
                }
            }

            // Show AccountSettings Screen
            if (DEBUG_ON.equalsIgnoreCase(temp) | DEBUG_ON_X.equalsIgnoreCase(temp)) {

                // A receiver context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start the activity. The lowercased token ("debug" or "debugx") is passed as
                // the "name" extra.
                Intent tIntent = new Intent(context, AccountSettings.class);
                tIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tIntent.putExtra("name", VolteUtility.toLowerString(temp));
                context.startActivity(tIntent);
            }
        }

    }


}
