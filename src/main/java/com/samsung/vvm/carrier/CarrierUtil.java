/*
 * Prepares a voicemail setup screen hosted by a fragment. It uses the fragment's current view, or
 * inflates the setup-complete layout when the fragment has none, and installs that view's toolbar
 * as the activity's action bar. It then shows the tele-sync and non-tele-sync blocks; when
 * tele-sync is off, it also asks the controller for greeting information.
 */
package com.samsung.vvm.carrier;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;

public class CarrierUtil {
    /**
     * To setup view
     */
    public static void setupView(String simMccmnc, Fragment fragment, Controller mController,
                                 Controller.Result mResult, long mAccountId, boolean supportTeleSync,
                                 String reprovisioningMessage, Button mAttVoicemailOnOffButton,
                                 LinearLayout teleSyncBlock, LinearLayout noTeleSyncBlock) {
        LayoutInflater layoutInflater = LayoutInflater.from(fragment.getActivity());
        // When the fragment has no view yet, the layout is inflated with no parent so that a
        // toolbar can still be found.
        View rootView = fragment.getView() != null
                ? fragment.getView() : layoutInflater.inflate(R.layout.vvm_setup_complete_att, null);
        Toolbar toolbar;
        toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)fragment.getActivity()).setSupportActionBar(toolbar);
        teleSyncBlock.setVisibility(View.VISIBLE);
        // With tele-sync support only the on/off button is revealed; otherwise the controller is
        // asked for the account's allowed greeting types and its active greeting type.
        if (supportTeleSync) {
            mAttVoicemailOnOffButton.setVisibility(View.VISIBLE);
        } else {
            Controller.getInstance(Vmail.getAppContext()).getGreetingTypesAllowed(mAccountId);
            Controller.getInstance(Vmail.getAppContext()).fetchActiveGreetingType(mAccountId);
        }
        // Both blocks end up visible whichever branch ran.
        noTeleSyncBlock.setVisibility(View.VISIBLE);
    }
}
