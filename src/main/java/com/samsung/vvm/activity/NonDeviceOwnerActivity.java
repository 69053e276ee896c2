/*
 * Shows a cancelable byod_message notice over the nondeviceowner layout and finishes the activity
 * when that dialog is dismissed.
 */
package com.samsung.vvm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.R;

public class NonDeviceOwnerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nondeviceowner);
        showNonOwnerdialog();
    }

    public void showNonOwnerdialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(R.string.byod_message);
        builder.setPositiveButton(R.string.okay_action, null);
        // Dismissal follows both the OK button, whose null listener still closes the dialog, and
        // cancelling, so either way ends the activity.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        AlertDialog noticeDialogue = builder.create();
        noticeDialogue.show();
    }

}
