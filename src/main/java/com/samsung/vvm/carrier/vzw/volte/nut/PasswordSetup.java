/*
 * Collects a new voicemail password twice and sends it to the controller. On protocols with
 * old-password support whose account status is not "C", it also collects the current password
 * (tmoMode). Text watchers unlock the fields in order (current, new, retype) and enable the
 * positive button only when the entries match. On submit, validatePassword applies length, match
 * and digit-pattern rules; any non-zero code opens an error dialog. A valid password goes to
 * Controller.setTuiPassword under a progress dialog. PasswordResult then finishes with RESULT_OK
 * or with result 13 carrying an error-activity intent.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.regex.Pattern;

public class PasswordSetup extends BaseNutActivity {

    /**
     * Chosen in onCreate when the account status is "C"; any other status gives TYPE_CHANGE.
     */
    public static final int TYPE_CREATE = 1;

    public static final int TYPE_CHANGE = 2;

    private static String   logTag      = "UnifiedVVM_PasswordSetup";

    private EditText        passwordField;

    private EditText        retypePasswordField;

    private EditText        currentPasswordField;

    private TextInputLayout currentPasswordLayout;

    /**
     * Last new-password text that passed the length check in the watcher, kept untrimmed; the
     * retype watcher compares against it.
     */
    private String          newPassword;

    /**
     * Static, so the value is shared by all instances and stays set after the activity is gone; it
     * is only assigned when the protocol has old-password support.
     */
    public static int       mType;

    /**
     * Read from the intent or saved state; in settings mode only the positive label is set to
     * done, and no negative label is set.
     */
    private boolean         settingsMode;

    private TextView        passwordTypeTitle;

    private TextView        currentPasswordTitle;

    /**
     * Per-account bounds read from Preference; maxLength also caps typing through a LengthFilter,
     * so validatePassword checks only the minimum.
     */
    private int             minLength;

    private int             maxLength;

    private Account         account;

    /**
     * True only for TYPE_CHANGE on a protocol with old-password support; it adds the
     * current-password field and gates the new-password field behind it.
     */
    private boolean         tmoMode     = false;

    public PasswordSetup() {
        settingsMode = false;
    }

    /**
     * Runs after the error dialog is confirmed; clearing the text fires the watchers, which also
     * leave the positive button disabled.
     */
    private void resetFields() {
        if (tmoMode) {
            currentPasswordField.setText("");
            currentPasswordField.requestFocus();
        } else {
            passwordField.requestFocus();
        }
        retypePasswordField.setText("");
        passwordField.setText("");
        mPositiveButton.setTextColor(getResources().getColor(R.color.color_button_disabled));
        retypePasswordField.setEnabled(false);
    }

    /**
     * Trims before measuring; with min 4 and max 7, " 1234 " counts as length 4 and is valid,
     * while null or empty input is invalid.
     */
    private boolean isLengthValid(String password) {
        if (TextUtils.isEmpty(password))
            return false;
        return password.trim().length() >= minLength && password.trim().length() <= maxLength;
    }

    /**
     * True when str is a contiguous run of either string, e.g. "3456" or "8765"; "1357" is false.
     */
    private boolean isSequentialDigits(String str) {
        String asc = "0123456789";
        String desc = "9876543210";
        return asc.contains(str) || desc.contains(str);
    }

    /**
     * Code 0 submits the password; any other code is passed to showErrorDialog and nothing is
     * sent.
     */
    private void validateAndSubmit() {
        int errorCode = validatePassword();

        if (errorCode == 0) {
            submitPassword();
        } else {
            showErrorDialog(errorCode, null, false);
        }
    }

    /**
     * Both branches send the trimmed new password; tmo mode also sends the trimmed current
     * password, and the outcome arrives in PasswordResult.
     */
    private void submitPassword() {
        if (!tmoMode) {
            Log.i(logTag, "processPasswordCommand");
            Controller.getInstance(Vmail.getAppContext()).setTuiPassword(getAccountId(),
                    passwordField.getText().toString().trim(), null, false);
            createProgressDialog(getString(R.string.volte_nut_setup_progress));
        } else {
            Log.i(logTag, "TMO_processPasswordCommand");
            Controller.getInstance(Vmail.getAppContext()).setTuiPassword(getAccountId(),
                    passwordField.getText().toString().trim(), currentPasswordField.getText().toString().trim(),
                    false);
            createProgressDialog(getString(R.string.volte_nut_setup_progress));
        }
    }

    /**
     * Enabled state, focusability and clickability are switched together, so a disabled field
     * cannot take focus or touch.
     */
    private void setPasswordFieldEnabled(boolean isEnabled) {
        if (!isEnabled)
            passwordField.setEnabled(false);
        passwordField.setEnabled(isEnabled);
        passwordField.setFocusableInTouchMode(isEnabled);
        passwordField.setFocusable(isEnabled);
        passwordField.setClickable(isEnabled);
    }

    private void setRetypeFieldEnabled(boolean isEnabled) {
        if (!isEnabled)
            retypePasswordField.setEnabled(false);
        retypePasswordField.setEnabled(isEnabled);
        retypePasswordField.setFocusableInTouchMode(isEnabled);
        retypePasswordField.setFocusable(isEnabled);
        retypePasswordField.setClickable(isEnabled);
    }

    /**
     * Views are bound and their listeners attached before saved text is restored, so restoring
     * text runs the watchers and recomputes which fields and buttons are enabled.
     */
    private void initViews(Bundle savedInstanceState) {
        initHeader(getString(R.string.volte_title_password_setup));
        initButtonPanel();
        if (settingsMode)
            setPositiveButtonText(R.string.done_action);
        else {
            setNegativeButtonText(R.string.cancel_action);
            setPositiveButtonText(R.string.continue_action);
        }
        // Stays disabled until the watchers see a valid, matching pair.
        setPositiveButtonEnabled(false);
        // One LengthFilter instance is shared by all three fields, so they all have the same
        // maximum.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        currentPasswordField = (EditText) UiUtilities.getView(this, R.id.current_voicemail_password);
        currentPasswordField.setFilters(filterArray);
        currentPasswordField.addTextChangedListener(new PasswordTextWatcher(currentPasswordField));
        currentPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        if (!tmoMode) {
            currentPasswordLayout.setVisibility(View.GONE);
            currentPasswordField.setVisibility(View.GONE);
            currentPasswordTitle.setVisibility(View.GONE);
        } else {
            currentPasswordLayout.setVisibility(View.VISIBLE);
            currentPasswordField.setVisibility(View.VISIBLE);
            currentPasswordTitle.setVisibility(View.VISIBLE);
        }
        passwordField = (EditText) UiUtilities.getView(this, R.id.voicemail_password);
        passwordField.setFilters(filterArray);
        passwordField.addTextChangedListener(new PasswordTextWatcher(passwordField));
        passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        retypePasswordField = (EditText) UiUtilities.getView(this, R.id.voicemail_retype_password);
        retypePasswordField.setFilters(filterArray);
        retypePasswordField.addTextChangedListener(new PasswordTextWatcher(retypePasswordField));
        retypePasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        setRetypeFieldEnabled(false);
        // In tmo mode the new password stays locked until the current password passes the length
        // check.
        if (tmoMode)
            setPasswordFieldEnabled(false);
        if (savedInstanceState != null) {
            if (tmoMode) {
                String curPasswordText = savedInstanceState.getString("current_password");
                if (!TextUtils.isEmpty(curPasswordText))
                    currentPasswordField.setText(curPasswordText);
            }
            String passwordText = savedInstanceState.getString("password");
            if (!TextUtils.isEmpty(passwordText))
                passwordField.setText(passwordText);
            String reenterPasswordText = savedInstanceState.getString("reenter_password");
            if (!TextUtils.isEmpty(reenterPasswordText))
                retypePasswordField.setText(reenterPasswordText);
        }
    }

    /**
     * The ripple background is reapplied on each call, and the text colour follows the enabled
     * state.
     */
    public void setPositiveButtonEnabled(boolean isEnabled) {
        int resId = R.color.color_button_disabled;
        if (true == isEnabled)
            resId = R.color.color_control_activated;
        mPositiveButton.setTextColor(ContextCompat.getColor(Vmail.getAppContext(), resId));
        mPositiveButton
                .setBackground(ContextCompat.getDrawable(Vmail.getAppContext(), R.drawable.ripple_effect_1));
        mPositiveButton.setEnabled(isEnabled);
    }

    /**
     * Checks run in order and the first failure wins: 4 for empty, short, or current equal to new;
     * 3 for mismatch; 5 for repeated-digit patterns; 7 for a disallowed sequence; 0 when all pass.
     */
    private int validatePassword() {
        if (tmoMode && TextUtils.isEmpty(currentPasswordField.getText())) {
            Log.i(logTag, "validatefornext_TMO_CurrentPasswordEmpty");
            return 4;
        }
        if (TextUtils.isEmpty(passwordField.getText()) || TextUtils.isEmpty(retypePasswordField.getText()))
            return 4;
        String newPassword = passwordField.getText().toString().trim();
        String retypePassword = retypePasswordField.getText().toString().trim();
        if (newPassword.length() < minLength || retypePassword.length() < minLength)
            return 4;
        if (tmoMode) {
            Log.i(logTag, "validatefornext_TMO_CurrentPasswordEmpty");
            if (currentPasswordField.getText().toString().trim().length() < minLength)
                return 4;
        }
        // The match ignores case, while the retype watcher uses an exact comparison.
        if (!newPassword.equalsIgnoreCase(retypePassword)) {
            return 3;
        } else if (tmoMode && currentPasswordField.getText().toString().trim().equalsIgnoreCase(newPassword)) {
            Log.i(logTag, "TMO_CurrentPasswordandnewPasswordsame");
            return 4;
        } else if (Pattern.compile("([0-9])\\1*").matcher(newPassword).matches()) {
            return 5;
        } else if (Pattern.compile("\\d*(\\d)\\1{2}\\d*").matcher(newPassword).matches()) {
            return 5;
        } else {
            // If sequential password is not supported then check for
            // sequential digits in pwd.
            if (ProtocolManager.getProtocol(mAccountId).getCapability(mAccountId).isSequentialPwdAllowed() == false
                    && isSequentialDigits(newPassword)) {
                // For example "1234" or "98765" return 7 when sequences are disallowed, while
                // "1357" reaches 0.
                return 7;
            }
            Log.i(logTag, "pwd match");
            return 0;
        }
    }

    @Override
    public void negativeButtonOnClick(View v) {
        // On single-SIM devices the screen cannot be left without a password; a toast is shown and
        // nothing finishes.
        if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
            Toast.makeText(this, "You can not proceed further until you enter the password\n", Toast.LENGTH_SHORT)
                    .show();
        } else {
            super.negativeButtonOnClick(v);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice()) {
            Toast.makeText(this, "You can not proceed further until you enter the password\n", Toast.LENGTH_SHORT)
                    .show();
        } else {
            super.onBackPressed();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mAccountId = intent.getLongExtra("accountId", -1L);
            settingsMode = intent.getBooleanExtra("settings", false);
        }
        // On recreation the saved values replace the intent extras.
        if (null != savedInstanceState) {
            mAccountId = savedInstanceState.getLong("accountId", -1L);
            settingsMode = savedInstanceState.getBoolean("settings", false);
        }
        Context context = Vmail.getAppContext();
        int phoneId = Account.getPhoneId(context, mAccountId);
        if (ProtocolManager.getProtocol(mAccountId).getCapability(mAccountId).isOldPasswordSupport()) {
            String mPrimaryMsisdn = TmoUtility.getPrimaryMsisdn(context, phoneId);
            account = Account.restoreAccountInfoWithLineNumber(context, mPrimaryMsisdn);
            String status = account.getStatus();
            Log.i(logTag, "TMO_status=" + status);
            if (status.equals("C")) {
                mType = TYPE_CREATE;
            } else {
                mType = TYPE_CHANGE;
            }
            // Inside this branch isOldPasswordSupport is already true, so tmoMode equals mType ==
            // TYPE_CHANGE.
            tmoMode = mType == TYPE_CHANGE
                    && ProtocolManager.getProtocol(mAccountId).getCapability(mAccountId).isOldPasswordSupport();
        }
        setContentView(R.layout.nut_password_setup);
        mController.addResultCallback(resultCallback5);
        // The bounds must be read before the title format and before initViews builds the
        // LengthFilter.
        minLength = Preference.getInt("pw_len_min", getAccountId());
        maxLength = Preference.getInt("pw_len_max", getAccountId());
        currentPasswordTitle = findViewById(R.id.current_password_type_text_title);
        currentPasswordTitle.setText("Enter Current Password");
        currentPasswordField = (EditText) UiUtilities.getView(this, R.id.current_voicemail_password);
        currentPasswordLayout = findViewById(R.id.curPwdTextInputLaout);
        if (!tmoMode) {
            currentPasswordLayout.setVisibility(View.GONE);
            currentPasswordField.setVisibility(View.GONE);
            currentPasswordTitle.setVisibility(View.GONE);
        } else {
            currentPasswordLayout.setVisibility(View.VISIBLE);
            currentPasswordField.setVisibility(View.VISIBLE);
            currentPasswordTitle.setVisibility(View.VISIBLE);
        }
        passwordTypeTitle = findViewById(R.id.password_type_text_title);
        // Fills the minimum and maximum into the volte_password_text format.
        passwordTypeTitle.setText(String.format(getString(R.string.volte_password_text), minLength, maxLength));
        initViews(savedInstanceState);
        retypePasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action submits only when the retype text passes the length
                // check; returning true consumes the action either way.
                if (actionId == EditorInfo.IME_ACTION_DONE && null != retypePasswordField.getText()
                        && isLengthValid(retypePasswordField.getText().toString()))
                    validateAndSubmit();
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        mController.removeResultCallback(resultCallback5);
        super.onDestroy();
    }

    /**
     * After the error dialog's OK, the fields are emptied so the user can try again.
     */
    @Override
    protected void onOkClick() {
        super.onOkClick();
        resetFields();
    }

    /**
     * Saves the account id, mode and typed text, which onCreate and initViews read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("accountId", mAccountId);
        outState.putBoolean("settings", settingsMode);
        if (tmoMode && null != currentPasswordField.getText())
            outState.putString("current_password", currentPasswordField.getText().toString());
        if (null != passwordField.getText())
            outState.putString("password", passwordField.getText().toString());
        if (null != retypePasswordField.getText())
            outState.putString("reenter_password", retypePasswordField.getText().toString());
    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        validateAndSubmit();
    }

    private Controller.Result resultCallback5 = new ControllerResultUiThreadWrapper<>(new Handler(),
            new PasswordResult());

    class PasswordResult extends Controller.Result {

        @Override
        public void passwordChangeNotify(MessagingException result, long accountId, boolean isCancel) {
            // A cancelled change returns without dismissing progress or finishing.
            if (isCancel)
                return;
            dismissProgressDialog();
            // Exception type -1 takes the success path and sets skip_password_setup for this
            // account; any other type returns result 13 with an intent built by
            // VolteUtility.getNutErrorActivityIntent.
            if (result.getExceptionType() == -1) {
                Preference.putBoolean("skip_password_setup", true, mAccountId);
                setResult(RESULT_OK);
            } else {
                setResult(13,
                        VolteUtility.getNutErrorActivityIntent(PasswordSetup.this, 0, result, mAccountId));
            }
            finish();
        }
    }

    /**
     * One watcher per field; afterTextChanged branches on the id of the field the watcher was
     * created for.
     */
    private class PasswordTextWatcher implements TextWatcher {

        private View view;

        private PasswordTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                // A valid current password unlocks the new-password field and leaves the positive
                // button untouched; a short one only disables the positive button.
                case R.id.current_voicemail_password:
                    String passwordFieldVal = passwordField.getText().toString();
                    if (isLengthValid(s.toString())) {
                        setPasswordFieldEnabled(true);
                        return;
                    }
                    setPositiveButtonEnabled(false);
                    break;
                case R.id.voicemail_password:
                    String retypeFieldVal = retypePasswordField.getText().toString();
                    // Valid new text is stored and unlocks retype; the positive button turns on
                    // only if retype already matches, ignoring case.
                    if (isLengthValid(s.toString())) {
                        newPassword = s.toString();
                        setRetypeFieldEnabled(true);
                        if (newPassword.equalsIgnoreCase(retypeFieldVal))
                            setPositiveButtonEnabled(true);
                        else
                            setPositiveButtonEnabled(false);
                    } else {
                        // Retype is locked only while empty; with text in it, it stays enabled so
                        // the user can edit it.
                        if (TextUtils.isEmpty(retypeFieldVal)) {
                            setRetypeFieldEnabled(false);
                        } else
                            retypePasswordField.setEnabled(true);
                        setPositiveButtonEnabled(false);
                    }
                    break;
                case R.id.voicemail_retype_password:
                    String newRetypeFieldVal = retypePasswordField.getText().toString();
                    // Empty retype with an invalid new password locks retype; with an invalid new
                    // password and non-empty retype, nothing changes.
                    if (TextUtils.isEmpty(newRetypeFieldVal) && !isLengthValid(newPassword)) {
                        setRetypeFieldEnabled(false);
                        return;
                    }
                    if (!isLengthValid(newPassword))
                        return;
                    // Exact comparison: with newPassword "1234", retype "123" keeps the button off
                    // and "1234" turns it on.
                    if (TextUtils.isEmpty(newRetypeFieldVal) || !newRetypeFieldVal.equals(newPassword)) {
                        setPositiveButtonEnabled(false);
                        return;
                    }
                    setPositiveButtonEnabled(true);
            }
        }
    }
}
