/*
 * Screen that gates the app on runtime permissions. Each time it starts, it checks six
 * permissions; when all are granted it finishes with RESULT_OK, otherwise it shows a row for each
 * missing phone, SMS or contacts group. The request code, read from the intent and restored from
 * saved state, decides whether the positive button returns to the caller or opens this app's
 * system settings page. A callback registered with Controller for the activity's lifetime shows an
 * exit dialog if the number changes while the screen is in front. Back and the negative button
 * both exit the app.
 */
package com.samsung.vvm.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

public class PermissionCheckActivity extends AppCompatActivity {
    protected Button mPositiveButton = null;
    /**
     * Set to this in onCreate; the callback's Runnable casts it to AppCompatActivity for the exit
     * dialog.
     */
    private Context context;
    /**
     * 1000 (also the default when the intent lacks the extra) means "continue back to the caller";
     * any other value sends the user to app settings.
     */
    private int requestCode;
    private TextView contactsText;
    private TextView actionText;

    private Button negativeButton = null;
    private LinearLayout phoneLayout;
    private LinearLayout smsLayout;
    private LinearLayout contactsLayout;
    /**
     * One instance is created with the activity so the same object is passed to both
     * addResultCallback and removeResultCallback.
     */
    private MdnResultCallback resultCallback = new MdnResultCallback();

    /**
     * Exit application.
     */
    private void exitApp() {
        VolteUtility.exitApp(this, false);
    }

    private void bindViews() {
        phoneLayout = this.findViewById(R.id.phone_permission);
        smsLayout = this.findViewById(R.id.sms_permission);
        contactsLayout = this.findViewById(R.id.contacts_permission);
        contactsText = this.findViewById(R.id.contacts_text);
        actionText = this.findViewById(R.id.action);
        mPositiveButton = this.findViewById(R.id.positiveButton);
        negativeButton = this.findViewById(R.id.negativeButton);
    }

    /**
     * Closes the whole app through exitApp instead of finishing with a result.
     */
    public void negativeButtonOnClick(final View view) {
        exitApp();
    }

    /**
     * Back goes through exitApp in place of the default finish, so the caller never sees this
     * screen simply close.
     */
    @Override
    public void onBackPressed() {
        exitApp();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.permission_check);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Look for the intent parameter
        Intent intent = getIntent();
        if (intent != null) {
            this.requestCode = intent.getIntExtra("permission_request_code", 1000);
        }
        // Saved state is read after the intent, so after a recreation the restored value wins over
        // the launch extra.
        if (savedInstanceState != null) {
            this.requestCode = savedInstanceState.getInt("permission_request_code");
        }
        // Registered here and removed in onDestroy, so the callback stays live for the whole
        // activity lifetime, including while stopped.
        Controller.getInstance(this).addResultCallback(resultCallback);
        // Must run before onStart, because updateViews uses these fields; onCreate always precedes
        // onStart.
        bindViews();
    }

    @Override
    protected void onDestroy() {
        Controller.getInstance(this).removeResultCallback(resultCallback);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("permission_request_code", this.requestCode);
    }

    @Override
    protected void onStart() {
        // onStart runs again when the user comes back from the settings page, so permissions
        // granted there are picked up and the screen finishes on its own.
        super.onStart();
        // Check is all required permissions are granted
        if (PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_READ_PHONE_STATE) &&
                PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_MODIFY_PHONE_STATE) &&
                PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_SEND_SMS) &&
                PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_WRITE_CALL_LOG) &&
                PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_READ_CONTACT) &&
                PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_ADD_VOICEMAIL)) {
            setResult(RESULT_OK);
            finish();
        } else {
            updateViews();
        }
    }

    /**
     * Button labels depend only on requestCode, and each permission row is hidden once its
     * permissions are held. The phone row needs both READ_PHONE_STATE and WRITE_CALL_LOG; for
     * example, with phone state granted but call log denied, the row stays visible.
     */
    private void updateViews() {
        this.negativeButton.setText(getResources().getText(R.string.close_visual_voicemail));
        if (requestCode == 1000) {
            mPositiveButton.setText(getResources().getText(R.string.continue_action));
            actionText.setText(getResources().getText(R.string.action_continue));
        }  else {
            mPositiveButton.setText(getResources().getText(R.string.exit_button_settings));
            actionText.setText(getResources().getText(R.string.action_settings));
        }
        phoneLayout.setVisibility(PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_READ_PHONE_STATE) &&
                PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_WRITE_CALL_LOG) ? View.GONE : View.VISIBLE);
        smsLayout.setVisibility(PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_SEND_SMS) ? View.GONE : View.VISIBLE);
        if (PermissionUtil.hasPermission(this, EnumPermission.PERMISSION_READ_CONTACT)) {
            contactsLayout.setVisibility(View.GONE);
        } else {
            contactsLayout.setVisibility(View.VISIBLE);
            // Chooses between premium and basic wording for the contacts explanation, using the
            // VolteUtility check with the value passed here.
            if (VolteUtility.isPremiumFeatureCode(-1L)) {
                contactsText.setText(getResources().getText(R.string.contacts_premium_user_permission_text));
            } else {
                contactsText.setText(getResources().getText(R.string.contacts_basic_user_permission_text));
            }
        }
    }

    /**
     * Continue button click
     *
     * @param view View
     */
    public void positiveButtonOnClick(final View view) {
        // With code 1000 the result is RESULT_OK even though onStart only gets here while some
        // permission is missing; the result marks the user's choice to continue, not a full grant.
        if (requestCode == 1000) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Opens this app's system details page through a "package:" URI; this activity stays
            // underneath, and onStart rechecks when the user returns.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivity(intent);
        }
    }

    /**
     * Inner class, so it reaches the enclosing activity's isResumed and resources.
     */
    class MdnResultCallback extends Controller.Result {
        @Override
        public boolean onMdnChange(final int[] ids) {
            Log.i("UnifiedVVM_PermissionCheckActivity", ">>>>>>>>>>>>>>> onMdnChange isResumed=" + isResumed());
            // Show Info dialog and quit the application.
            if (isResumed()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String warning = getResources().getString(R.string.mdn_change_warning);
                        VolteUtility.showInformativeExitDialog((AppCompatActivity) context, warning,
                                true, ids);
                    }
                });
            }
            return isResumed();
        }
    }
}
