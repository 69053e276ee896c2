/*
 * Shows a single-choice dialog as soon as the activity is created. When the user picks an entry,
 * it replaces the activity's whole content view with one fixed setup-screen layout and closes the
 * dialog. No data or listeners are bound to the chosen layout, so each screen is only displayed
 * and not driven by any state.
 */
package com.samsung.vvm.carrier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.R;

/**
 * This activity simulates the launching of Unified VVM for each app type.
 */
public class AttLaunchActivity extends AppCompatActivity {

    /**
     * The dialog entries come from the AttAppType string array, and the tapped entry's index
     * selects the layout, so the order of that array must match the switch cases below.
     */
    private void showAppTypeDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.offer_type);

        // First argument is an array of available choices, the second one
        // sets the default option checked, the third one is the callback for click event.
        builder1.setSingleChoiceItems(getResources().getStringArray(R.array.AttAppType), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes 0 to 7 each map to one layout. Any other index leaves the
                        // current view unchanged, and the dialog is still dismissed.
                        switch (which) {
                            case 0:
                                setContentView(R.layout.vvm_welcome_no_adn_att);
                                break;
                            case 1:
                                setContentView(R.layout.vvm_setup_waiting_att);
                                break;
                            case 2:
                                setContentView(R.layout.vvm_setup_adn_not_received_fragment);
                                break;
                            case 3:
                                setContentView(R.layout.vvm_setup_adn_not_received_fragment_mosms);
                                break;
                            case 4:
                                setContentView(R.layout.vvm_setup_enter_password_att);
                                break;
                            case 5:
                                setContentView(R.layout.vvm_setup_change_password_att);
                                break;
                            case 6:
                                setContentView(R.layout.vvm_not_provisioned_att);
                                break;
                            case 7:
                                setContentView(R.layout.vvm_setup_complete_att);
                                break;
                        }
                        // Dismissing after setContentView leaves the newly chosen screen visible.
                        // Because -1 was passed as the checked item, no entry is preselected, and
                        // the dialog does not close until a choice is tapped.
                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    // overriding functions
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate with no content view set yet, so the dialog sits over an empty
        // window until a choice is made.
        showAppTypeDialog();
    }
}
