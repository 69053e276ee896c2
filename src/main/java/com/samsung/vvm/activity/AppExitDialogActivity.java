/*
 * Reads an exit reason and a SIM slot array from the launching intent, then shows a non-cancelable
 * alert whose message depends on the reason. Dismissing the alert resets the sim_changed
 * preference and passes the stored slot array to VolteUtility.exitApp, so onCreate must fill both
 * fields before the dialog is built.
 */
package com.samsung.vvm.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;

public class AppExitDialogActivity extends AppCompatActivity {

    private Context context;
    /**
     * Stays -1 when there is no intent or no app_exit extra, and that value falls through to the
     * MDN change warning.
     */
    int exitReason = -1;
    private int[] simSlots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        final Intent intent = getIntent();
        if (intent != null) {
            exitReason = intent.getIntExtra("app_exit", -1);
            simSlots = intent.getIntArrayExtra("SIM_SLOTS");
        }
        setContentView(R.layout.nondeviceowner);
        showMdnChangeDialog(exitReason);
    }

    public void showMdnChangeDialog(int reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        // Reason 2 gives the not-provisioned message, 3 the SIM error, and anything else,
        // including -1, the MDN change warning.
        builder.setMessage((reason == 2) ? getString(R.string.setup_vvm_not_provisioned_message) :
                (reason == 3) ? getString(R.string.sim_error) : getString(R.string.mdn_change_warning));
        builder.setPositiveButton(R.string.okay_action, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Preference.putBoolean("sim_changed", false, -1L);
                VolteUtility.exitApp((AppCompatActivity) context, true, simSlots);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
