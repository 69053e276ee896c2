/*
 * Lets the user edit the voicemail-to-text email address of the account chosen by the "accountId"
 * extra. onCreate resolves the slot and the account and fills the field. The positive button
 * writes the new address to the account row at once, registers a response listener with
 * MStoreResponseReceiver, and asks MStoreManager to send the address to the message store. Success
 * closes the screen; failure writes back the address captured when the screen loaded. The receiver
 * is stopped in onDestroy.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreResponseReceiver;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;

public class EmailSetup extends BaseNutActivity {

    private static String TAG = "UnifiedVVM_EmailSetup" ;
    private Account account;
    private TextView headingView;
    private EditText emailEditText;
    private String originalEmailAddress;
    private MStoreResponseReceiver responseReceiver;

    /**
     * Only index 0 is supported and any other index throws. As a side effect, the address is
     * recorded in originalEmailAddress for onFail to restore. With no account it returns "" and
     * originalEmailAddress stays null.
     */
    private String getEmailAddressAt(final int whichEmail) {
        String emailAddress = "";
        if(account != null) {
            switch (whichEmail) {
                case 0: {
                    originalEmailAddress = account.getEmailAddress() ;
                    emailAddress = account.getEmailAddress();
                    break;
                }
                default: {
                    throw new IllegalStateException("whichEmail : " + whichEmail);
                }
            }
        }

        return emailAddress;
    }

    private void saveEmailAddress() {
        String line_number = TmoUtility.getPrimaryMsisdn(this, mSlotIndex);
        if(account == null) {
            account = new Account();
            account.mDisplayName = line_number ;
        }
        String email = emailEditText.getText().toString() ;

        account.mEmailAddress = email ;
        ContentValues values_email = new ContentValues();
        values_email.put("emailAddress1", account.mEmailAddress);
        // The account row is updated before the server replies; only onFail undoes this change.
        getApplicationContext().getContentResolver().update(
                ContentUris.withAppendedId(Account.CONTENT_URI, account.mId),
                values_email, null, null);

        String waitMessage = getString(R.string.setup_updating);
        MStoreResponseReceiver.ResponseListener mListener = new MStoreResponseReceiver.ResponseListener() {
            @Override
            public void onSuccess() {
                Log.d(TAG, " onSuccess");
                Toast.makeText(getApplicationContext(), getString(R.string.email_addresses_saved),
                        Toast.LENGTH_SHORT).show();

                finish();
            }

            @Override
            public void onFail() {
                Log.d(TAG, " onFail");
                Toast.makeText(getApplicationContext(), getString(R.string.unable_to_save_email),
                        Toast.LENGTH_SHORT).show();

                // Restore the previous address after a failed update
                ContentValues values_email = new ContentValues();
                // Restores the value read in onCreate by getEmailAddressAt, both in memory and in
                // the account row.
                account.mEmailAddress = originalEmailAddress  ;
                values_email.put("emailAddress1", account.mEmailAddress);
                getApplicationContext().getContentResolver().update(
                        ContentUris.withAppendedId(Account.CONTENT_URI, account.mId),
                        values_email, null, null);
            }
        };

        // The listener is registered before the request is sent and is keyed by line number and
        // account id, with "VOICEMAILTOTEXT" as the kind of response awaited.
        responseReceiver.waitForResponse("VOICEMAILTOTEXT", waitMessage, line_number, account.mId, 0, null, mListener);
        MStoreManager.getInstance().setVoicemailToTextEmailAddress(line_number, account.mId, email, null);
    }

    @Override
    public void negativeButtonOnClick(View view) {
        super.negativeButtonOnClick(view);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if (i != null) {
            // mAccountId stays -1 when the extra is missing.
            mAccountId = i.getLongExtra("accountId", -1);
        }

        setContentView(R.layout.activity_email_setup);
        // The slot comes from the account id, but the account itself is then looked up by that
        // slot's primary number rather than by the id.
        mSlotIndex = Account.getPhoneId(Vmail.getAppContext(), mAccountId);
        account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), TmoUtility.getPrimaryMsisdn(Vmail.getAppContext(), mSlotIndex));
        responseReceiver = new MStoreResponseReceiver(this) ;

        headingView = (TextView) UiUtilities.getView(this, R.id.screen_heading);
        headingView.setText(R.string.email_update_title);

        // The variable first hides the negative button and is then reused for the positive button.
        Button positiveButton = (Button) findViewById(R.id.negativeButton);
        positiveButton.setVisibility(View.GONE);

        positiveButton = (Button) findViewById(R.id.positiveButton);
        positiveButton.setText(R.string.positive_button_text);

        String email = getEmailAddressAt(0);
        emailEditText = (EditText) findViewById(R.id.email1);
        emailEditText.setText(email);
        // Places the cursor at the end of the loaded address.
        emailEditText.setSelection(email != null ? email.length() : 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the receiver so no listener call reaches this screen after it is destroyed.
        responseReceiver.stop();
    }

    @Override
    public void positiveButtonOnClick(View view) {
        super.positiveButtonOnClick(view);
        saveEmailAddress();
    }
}
