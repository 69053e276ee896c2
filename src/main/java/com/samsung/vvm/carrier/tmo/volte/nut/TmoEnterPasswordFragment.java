/*
 * Runs the password step of a voicemail setup flow. It collects a new PIN twice, plus the current
 * PIN when changing rather than creating, then validates and submits it. onCreateView picks create
 * or change mode, builds the fields through initViews and registers a result callback, and
 * PasswordTextWatcher unlocks fields and the Continue button as the user types. Continue or the
 * keyboard Done action runs validatePassword, and only a zero result reaches submitPassword, which
 * shows a progress dialog and asks the Controller to set the password. The outcome arrives later
 * in PasswordChangeResult, which dismisses the dialog and then moves to the completion fragment,
 * closes the activity or shows an error.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TmoEnterPasswordFragment extends TmoSetupFragment implements TextView.OnEditorActionListener {
    public static final String TAG = "UnifiedVVM_TmoEnterPasswordFragment";
    public static final int TYPE_CREATE = 0x01;
    public static final int TYPE_CHANGE = 0x02;
    /**
     * Static, so the mode chosen in onCreateView is shared by all instances. It keeps its last
     * value when the old-password capability is off, because onCreateView then leaves it
     * unchanged.
     */
    public static int mType;
    protected Controller mController;
    /**
     * Wraps the result handler with a Handler built on the thread that constructs the fragment, so
     * callbacks are delivered through that thread's looper. It is added in onCreateView and
     * removed in onDestroyView.
     */
    private final Controller.Result resultCallback = new ControllerResultUiThreadWrapper<>(new Handler(),
            new PasswordChangeResult());
    private TextView passwordTypeTitle;
    private EditText passwordEdit;
    private EditText retypePasswordEdit;
    private Button cancelButton;
    private Button continueButton;
    /**
     * True only in change mode with old-password support; it shows the current-password field and
     * makes it the first field to fill.
     */
    private boolean showCurrentPassword = false;
    private EditText currentPasswordEdit;
    /**
     * Holds the last new-password text whose length was in range. It keeps that value after the
     * field is edited out of range, and the retype watcher compares against it.
     */
    private String newPassword;
    
    private String currentPassword;

    private TextView passwordText;
    private TextView currentPasswordTitleText;
    /**
     * Public static text that, when not empty, replaces the generic message in the failure dialog.
     * It is cleared on view creation, on view destruction and when that dialog is dismissed, so it
     * does not carry over.
     */
    public static String MSTORE_PIN_ERROR_MESSAGE = "";
    /**
     * Minimum gap between password updates: 5 * 1000 = 5000 ms.
     */
    private long updateIntervalMillis = 5 * 1000;
    /**
     * Both length limits are read once, when the fragment is constructed, and drive the title
     * text, the input filters, the watchers and validation.
     */
    private int minPasswordLength = ProtocolManager.getProtocol(-1L).getCapability(
            -1L).getMinPasswordLength();
    private int maxPasswordLength = ProtocolManager.getProtocol(-1L).getCapability(
            -1L).getMaxPasswordLength();
    /**
     * Time of the last stored password update, reloaded from preferences on each validation.
     */
    private long lastPasswordUpdateTime;
    private TextInputLayout currentPasswordLayout;
    private boolean fromSettings;

    private void bindButtons(View view) {
        cancelButton = (Button) view.findViewById(R.id.negativeButton);
        continueButton = (Button) view.findViewById(R.id.positiveButton);
    }

    /**
     * Returns true when any three adjacent characters rise by one code point each. For example, in
     * "5123" the chars '1','2','3' at index 1 match. Descending runs such as "321" are not caught
     * here, and strings shorter than three never enter the loop.
     */
    private boolean hasSequentialChars(String PIN) {
        char[] PINArray = PIN.toCharArray();
        for(int i = 0; i < PINArray.length-2 ; i++) {
            if(PINArray[i+1] == (PINArray[i]+1) && PINArray[i+2] == (PINArray[i]+2)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Returns true when the whole PIN is a substring of the ascending or descending digit run, so
     * "4321" or "6789" match but "1357" does not. It only runs after hasSequentialChars, so in
     * practice it adds the descending case.
     */
    private boolean isDigitSequence(String PIN) {
        String asciiForwardSeq = "0123456789";
        String asciiBackwardSeq = "9876543210";
        if (asciiForwardSeq.contains(PIN) || asciiBackwardSeq.contains(PIN) ) {
            return true;
        }
        return false;
    }
    /**
     * Clears retype before the new password. When the password watcher then fires, retype is
     * already empty, so it locks the retype field again and disables Continue. Focus returns to
     * the first field the user must fill.
     */
    private void resetPasswordFields() {
        if (showCurrentPassword) {
            currentPasswordEdit.setText("");
            currentPasswordEdit.requestFocus();
        } else {
            passwordEdit.requestFocus();
        }
        retypePasswordEdit.setText("");
        passwordEdit.setText("");
        continueButton.setTextColor(getResources().getColor(R.color.color_button_disabled));
        retypePasswordEdit.setEnabled(false);
    }

    /**
     * Starts an asynchronous password change; success or failure is reported to
     * PasswordChangeResult, which also dismisses the progress dialog shown here. Create mode
     * passes the default password for mSubId as the old one, and change mode passes the typed
     * current PIN; both entered values are trimmed.
     */
    private void submitPassword() {
        Log.d(TAG, "TMO_processPasswordCommand");
        showProgressDialog(getString(R.string.volte_nut_setup_progress));
        if (mType == TYPE_CREATE) {
            try{
                Controller.getInstance(Vmail.getAppContext()).setTuiPassword(getAccountId(),passwordEdit.getText().toString().trim(),
                        VolteUtility.getDefaultPassword(mSubId), false);
            }catch (MessagingException e) {
                // If the default password cannot be obtained, no request is sent, so the dialog is
                // dismissed here and error 4 is shown instead of waiting for a callback.
                e.printStackTrace();
                dismissProgressDialog();
                showErrorDialog(4, e, false);
            }

        } else {
            Controller.getInstance(Vmail.getAppContext()).setTuiPassword(getAccountId(), passwordEdit.getText().toString().trim(),
                    currentPasswordEdit.getText().toString().trim(), false);
        }
    }

    /**
     * The error code is not consulted; every error dialog gets the same title.
     */
    private void setErrorTitle(int error, AlertDialog.Builder builder) {
            builder.setTitle(getString(R.string.volte_password_error_titile));
    }

    /**
     * Disabling also removes focusability and clickability, so the locked field cannot be reached
     * by touch or by focus traversal.
     */
    private void setPasswordInputEnabled(boolean isEnable) {
        if (!isEnable) {
            passwordEdit.setEnabled(false);
        }
        passwordEdit.setEnabled(isEnable);
        passwordEdit.setFocusableInTouchMode(isEnable);
        passwordEdit.setFocusable(isEnable);
        passwordEdit.setClickable(isEnable);
    }

    private void setRetypeInputEnabled(boolean isEnable) {
        if (!isEnable) {
            retypePasswordEdit.setEnabled(false);
        }
        retypePasswordEdit.setEnabled(isEnable);
        retypePasswordEdit.setFocusableInTouchMode(isEnable);
        retypePasswordEdit.setFocusable(isEnable);
        retypePasswordEdit.setClickable(isEnable);
    }

    /**
     * Binds the buttons and the three edit fields, sets limits, listeners and keyboard actions,
     * locks the fields that must wait for earlier ones, and restores typed text after recreation.
     * It needs currentPasswordLayout and currentPasswordTitleText already bound, which
     * onCreateView does before calling it.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        bindButtons(view);

        if (fromSettings) {
            continueButton.setText(R.string.continue_action);
            cancelButton.setVisibility(View.VISIBLE);
        }
        else {
            cancelButton.setText(R.string.exit_button_cancel);
            continueButton.setText(R.string.continue_action);
        }

        // Continue starts disabled; only the watchers enable it once the fields are filled
        // consistently.
        setNextButtonEnabled(false);

        // The filter permits one character more than the maximum, so an over-long entry stays
        // visible and fails the watcher's length check rather than being cut to a valid length.
        InputFilter[] passwordFilter = { new InputFilter.LengthFilter(maxPasswordLength + 1) };
        // Initialize UI Elements
        passwordEdit = (EditText) view.findViewById(R.id.voicemail_password);
        passwordEdit.setFilters(passwordFilter);
        passwordEdit.addTextChangedListener(new PasswordTextWatcher(passwordEdit));
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        passwordEdit.setOnEditorActionListener(this);

        retypePasswordEdit = (EditText) view.findViewById(R.id.voicemail_retype_password);
        retypePasswordEdit.setFilters(passwordFilter);

        retypePasswordEdit.addTextChangedListener(new PasswordTextWatcher(retypePasswordEdit));
        retypePasswordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // On the Done key the retype field submits just like Continue. It returns true for every
        // action, so the keyboard's default handling never runs for this field.
        retypePasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && (retypePasswordEdit.getText() != null)) {
                    onNextClicked();
                }
                return true;
            }
        });

        currentPasswordEdit = (EditText) view.findViewById(R.id.current_voicemail_password);

        currentPasswordEdit.setFilters(passwordFilter);

        currentPasswordEdit.addTextChangedListener(new PasswordTextWatcher(currentPasswordEdit));
        currentPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (!showCurrentPassword) {
            currentPasswordLayout.setVisibility(View.GONE);
            currentPasswordEdit.setVisibility(View.GONE);
            currentPasswordTitleText.setVisibility(View.GONE);
        } else {
            currentPasswordLayout.setVisibility(View.VISIBLE);
            currentPasswordEdit.setVisibility(View.VISIBLE);
            currentPasswordTitleText.setVisibility(View.VISIBLE);
        }

        // The retype field stays locked until the new password reaches a valid length. In change
        // mode the new password also stays locked until the current one does; the watchers unlock
        // them.
        setRetypeInputEnabled(false);

        if (showCurrentPassword) { // the current password is entered first
            setPasswordInputEnabled(false);
        }
        // Restoring text fires the watchers, which unlock the later fields and recompute the
        // Continue state as if the user had typed it.
        if (savedInstanceState != null) {

            if (showCurrentPassword) {
                String current = savedInstanceState.getString("current_password");
                if (!TextUtils.isEmpty(current)) {
                    currentPasswordEdit.setText(current);
                }
            }
            String pass = savedInstanceState.getString("password");
            if (!TextUtils.isEmpty(pass)) {
                passwordEdit.setText(pass);

            }
            String repass = savedInstanceState.getString("reenter_password");
            if (!TextUtils.isEmpty(repass))
                retypePasswordEdit.setText(repass);
        }
    }

    /**
     * Keeps the button's text colour and its enabled state in step.
     */
    private void setNextButtonEnabled(boolean enabled) {
        int color = (true == enabled) ? R.color.color_control_activated : 
            R.color.color_button_disabled;
        continueButton.setTextColor(getResources().getColor(color));
        continueButton.setEnabled(enabled);
    }

    /** Returns 0 when the password is acceptable, otherwise the error code to show. */
    private int validatePassword() {

        // Checks run in a fixed order and the first failing one decides the code. The order is
        // empty fields, update interval, minimum length, mismatch, new equals current, repeated
        // digits, last four phone digits, then sequences when the capability forbids them.
        if (showCurrentPassword && TextUtils.isEmpty(currentPasswordEdit.getText())) {
            Log.d(TAG, "validatefornext_TMO_CurrentPasswordEmpty");
            return 4;
        }
        if (TextUtils.isEmpty(passwordEdit.getText()) || TextUtils.isEmpty(retypePasswordEdit.getText())) {
            return 4;
        }
        // If a password was stored less than five seconds ago, for example 3000 ms earlier, the
        // difference is below updateIntervalMillis and 13 is returned.
        lastPasswordUpdateTime = Preference.getLong("password_last_update", getAccountId());

        if (lastPasswordUpdateTime > 0) {
            if ((System.currentTimeMillis() - lastPasswordUpdateTime) < updateIntervalMillis) {
                return 13;
            }
        }

        String pwText = passwordEdit.getText().toString().trim();
        String repwText = retypePasswordEdit.getText().toString().trim();
        if (pwText.length() < minPasswordLength || repwText.length() < minPasswordLength) {
            return 4;
        }

        if (showCurrentPassword) {
            Log.d(TAG, "validatefornext_TMO_CurrentPasswordEmpty");
            String currentPassWord = currentPasswordEdit.getText().toString().trim();
            if (currentPassWord.length() < minPasswordLength) {
                return 4;
            }
        }

        // The comparison ignores case, so "Ab12" and "aB12" count as equal here. The retype
        // watcher, by contrast, needs an exact match to enable Continue.
        if (!pwText.equalsIgnoreCase(repwText)) {
            return 3;
        }

        if (showCurrentPassword) {
            String currentPassWord = currentPasswordEdit.getText().toString().trim();
            if (currentPassWord.equalsIgnoreCase(pwText)) {
                Log.d(TAG, "TMO_CurrentPasswordandnewPasswordsame");
                return 14;
            }
        }

        // Matches a PIN made of a single repeated digit, such as "7777"; matches() requires the
        // whole string to fit.
        String singularChar = "([0-9])\\1*";
        Pattern pWithSingulerChar = Pattern.compile(singularChar);
        Matcher patternMatch = pWithSingulerChar.matcher(pwText);
        boolean threeSameCharFound = patternMatch.matches();

        if (threeSameCharFound) {
            return 5;
        }

        // Matches an all-digit PIN with three equal digits in a row anywhere, for example "12333"
        // or "4441". A PIN with any non-digit never matches.
        String threeSameChar = "\\d*(\\d)\\1{2}\\d*";
        Pattern p = Pattern.compile(threeSameChar);
        Matcher m = p.matcher(pwText);
        boolean threeCharFound = m.matches();

        if (threeCharFound) {
            return 5;
        }
        // Check for MDN.
        String MDNString;
        // If the last four digits of the line number appear anywhere in the new PIN, 12 is
        // returned. When they cannot be read, the check is skipped and validation continues.
        try {
            MDNString = VolteUtility.getLastFourDigitMDN(mSubId);
            if (pwText.contains(MDNString))
                return 12;
        }
        catch (MessagingException e) {
            e.printStackTrace();
        }

        // Sequence checks apply only when the account's capability disallows them; otherwise a PIN
        // like "1234" passes.
        boolean isSequentialPwdAllowed = ProtocolManager.getProtocol(getAccountId()).getCapability(
                getAccountId()).isSequentialPwdAllowed();
        if(!isSequentialPwdAllowed) {
            if(hasSequentialChars(pwText)) {
                return 11;
            }

            // check for digits sequence
            if(isDigitSequence(pwText)) {
                return 7;
            }
        }

        Log.v(TAG, "pwd match");
        return 0;
    }

    /**
     * Shared by the Continue button and the retype field's Done key. A non-zero code shows the
     * error dialog, whose button clears the fields.
     */
    private void onNextClicked() {

        int error = validatePassword();
        Log.d(TAG, "checkAccount, validationError =  " + error);
        if (error == 0) {
            submitPassword();
            return;
        }
        showErrorDialog(error, null, false);
    }

    /**
     * One watcher is attached to each field. It uses the watched view's id to decide which fields
     * to unlock and whether Continue is enabled.
     */
    private class PasswordTextWatcher implements TextWatcher {
        private View view;
        private Drawable redDrawable;
        private Drawable greenDrawable;

        private PasswordTextWatcher(View view) {
            this.view = view;
            redDrawable = getResources().getDrawable(R.drawable.tw_textfield_activated_red_holo);
            greenDrawable = getResources().getDrawable(R.drawable.tw_textfield_activated_green_holo);
        }

        /**
         * True only for non-empty text whose trimmed length lies between the minimum and maximum
         * inclusive. A null value, as newPassword has before any valid entry, yields false.
         */
        private boolean isValidLength(String editable) {
            if (TextUtils.isEmpty(editable))
                return false;
            return (editable.trim().length() >= minPasswordLength && editable.trim().length() <= maxPasswordLength);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String retype;
            switch (view.getId()) {
                // A current PIN of valid length is stored and unlocks the new-password field.
                // Continue is enabled only if a stored new password equals the retype text,
                // ignoring case. An out-of-range current PIN disables Continue but leaves the
                // new-password field as it is.
                case R.id.current_voicemail_password:
                    retype = passwordEdit.getText().toString();
                    retype = retypePasswordEdit.getText().toString();
                    if (isValidLength(editable.toString())) {
                        currentPassword = editable.toString();
                        setPasswordInputEnabled(true);
                        if (!TextUtils.isEmpty(retype) && newPassword != null && newPassword.equalsIgnoreCase(retype)) {
                            if (!TextUtils.isEmpty(newPassword)) {
                                setNextButtonEnabled(true);
                            }
                        }
                    } else {
                        setNextButtonEnabled(false);
                    }
                    break;

                // A valid new password is stored and unlocks the retype field; Continue follows a
                // case-insensitive match with the retype text.
                case R.id.voicemail_password:
                    retype = retypePasswordEdit.getText().toString();
                    if (isValidLength(editable.toString())) {
                        newPassword = editable.toString();
                        setRetypeInputEnabled(true);
                        if (newPassword.equalsIgnoreCase(retype)) {
                            setNextButtonEnabled(true);
                        } else {
                            setNextButtonEnabled(false);
                        }
                    } else {
                        // When the new password falls out of range, the retype field stays enabled
                        // while it still holds text so the user can clear it. It is locked only
                        // when empty.
                        if (TextUtils.isEmpty(retype)) {
                            setRetypeInputEnabled(false);
                        } else {
                            retypePasswordEdit.setEnabled(true);
                        }
                        setNextButtonEnabled(false);
                    }
                    break;
                // Compares against the stored newPassword, not the live field text, and needs an
                // exact case-sensitive match. Nothing changes while no valid new password has been
                // stored, except that an empty retype field is locked.
                case R.id.voicemail_retype_password:
                    retype = retypePasswordEdit.getText().toString();
                    if (TextUtils.isEmpty(retype) && !isValidLength(newPassword)) {
                        setRetypeInputEnabled(false);
                        break;
                    }

                    if (!isValidLength(newPassword)) {
                        break;
                    }

                    if (!TextUtils.isEmpty(retype) && retype.equals(newPassword)) {
                        setNextButtonEnabled(true);
                    } else {
                        setNextButtonEnabled(false);
                    }
                    break;
            }
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onBackPressed() {
        mActivity.showFragment(TmoWelcomeFragment.TAG);
    }

    /**
     * Mode is decided only when the account supports entering the old password. A true "st_tmo"
     * preference means create, otherwise change, and the current-password field is shown only in
     * change mode.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MSTORE_PIN_ERROR_MESSAGE="";
        View view = inflater.inflate(R.layout.nut_password_setup, null);
        Bundle args = getArguments();
        if (args != null) {
            fromSettings = args.getBoolean("settings");
        }

        if (ProtocolManager.getProtocol(getAccountId()).getCapability(getAccountId()).isOldPasswordSupport()) {
            boolean tmoActivationStatus = Preference.getBoolean("st_tmo", getAccountId());

            if (tmoActivationStatus)
                mType = TYPE_CREATE;
            else
                mType = TYPE_CHANGE;

            showCurrentPassword = (mType == TYPE_CHANGE)
                    && ProtocolManager.getProtocol(getAccountId()).getCapability(getAccountId()).isOldPasswordSupport();
            Log.i(TAG, "TMO_status=" + tmoActivationStatus + ", showCurrentPassword = " + showCurrentPassword + ", accountId = " + getAccountId());
        }
        // The current-password field is set up here with a filter at exactly the maximum.
        // initViews runs afterwards and sets the filter that finally applies to it.
        InputFilter[] passwordFilter = {new InputFilter.LengthFilter(maxPasswordLength)};
        passwordText = (TextView) view.findViewById(R.id.password_text);
        passwordText.setVisibility(View.GONE);
        currentPasswordTitleText = (TextView) view.findViewById(R.id.current_password_type_text_title);
        currentPasswordTitleText.setText("Enter Current Password");
        currentPasswordEdit = (EditText) view.findViewById(R.id.current_voicemail_password);
        currentPasswordLayout = (TextInputLayout) view.findViewById(R.id.curPwdTextInputLaout);
        currentPasswordEdit.setFilters(passwordFilter);
        currentPasswordEdit.addTextChangedListener(new PasswordTextWatcher(currentPasswordEdit));
        currentPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        if (!showCurrentPassword) {
            currentPasswordLayout.setVisibility(View.GONE);
            currentPasswordEdit.setVisibility(View.GONE);
            currentPasswordTitleText.setVisibility(View.GONE);
        } else {
            currentPasswordLayout.setVisibility(View.VISIBLE);
            currentPasswordEdit.setVisibility(View.VISIBLE);
            currentPasswordTitleText.setVisibility(View.VISIBLE);
        }
        passwordTypeTitle = (TextView) view.findViewById(R.id.password_type_text_title);

        passwordTypeTitle.setText(String.format(getString(R.string.volte_password_text), minPasswordLength,
                maxPasswordLength));

        // initViews relies on the layout and title views bound above, so this call must come after
        // them.
        initViews(view, savedInstanceState);
        cancelButton = (Button) view.findViewById(R.id.negativeButton);
        cancelButton.setText(R.string.exit_button_cancel);
        // In change mode Cancel closes the whole activity; otherwise it returns to the welcome
        // fragment, as Back does.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (showCurrentPassword) {
                    mActivity.finish();
                } else {
                    mActivity.showFragment(TmoWelcomeFragment.TAG);
                }
            }
        });

        continueButton = (Button) view.findViewById(R.id.positiveButton);
        continueButton.setText(R.string.continue_action);
        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onNextClicked();
            }
        });

        mController = Controller.getInstance(Vmail.getAppContext());
        // This registration is paired with removeResultCallback in onDestroyView, tying result
        // delivery to the lifetime of this view.
        mController.addResultCallback(resultCallback);
        mController.getMinMaxPasswordInfo(getAccountId(), true, true);

        return view;
    }

    @Override
    public void onDestroyView() {
        mController.removeResultCallback(resultCallback);
        MSTORE_PIN_ERROR_MESSAGE="";
        super.onDestroyView();
    }

    // Override Ime Action for Keyboard Return Key.
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true for a too-short password consumes the Next action, so focus stays in the
        // field. At exactly the maximum length the retype field is unlocked first. Returning false
        // lets the keyboard's default Next handling move focus.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (passwordEdit.getText().toString().trim().length() < minPasswordLength) {
                return true;
            }
            if (passwordEdit.getText().toString().trim().length() == maxPasswordLength) {
                // Enable the confirm password text-view.
                setRetypeInputEnabled(true);
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        // The action bar is hidden while the fragment is resumed and shown again on stop.
        mActivity.getSupportActionBar().hide();
        super.onResume();
    }

    @Override
    public void onStop() {
    	mActivity.getSupportActionBar().show();
        super.onStop();
    }

    /**
     * Shows the message for the given code or exception; pressing its button clears the password
     * fields so the user starts over.
     */
    public final void showErrorDialog(int error, MessagingException e, boolean finish) {
        Log.v(TAG, "handle Error errorCode:" + error + " exception:" + ((e == null) ? e : e.toString()) + " finish:"
                + finish);

        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(getContext(),
                VolteUtility.getErrorDescription(getContext(), error, e, getAccountId()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetPasswordFields();
                        dialog.dismiss();
                    }
                });
        setErrorTitle(error, builder);
        builder.show();
    }

    /**
     * Receives the asynchronous result of setTuiPassword, delivered through the wrapped handler.
     */
    class PasswordChangeResult extends Controller.Result {
        @Override
        public void passwordChangeNotify(MessagingException result, long accountId, boolean status) {
            Log.d(TAG, "passwordChangeNotify result=" + ((result == null) ? result : result.toString()) + ", mType = "
                    + mType);
            dismissProgressDialog();
            // A null result or an exception type of -1 counts as success. Create mode, or any run
            // outside settings, continues to the completion fragment; a change started from
            // settings just closes the activity.
            if (result == null || result.getExceptionType() == -1) {
                if (mType == TYPE_CREATE || !fromSettings) {
                    Log.d(TAG, "mType create = " + mType);
                    mActivity.showFragment(TmoSetupCompleteFragment.TAG);
                } else {
                    mActivity.finish();
                }
            } else {
                // Failures show a dialog that cannot be cancelled. Unlike validation errors, the
                // fields are not cleared here.
                AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(getContext(),
                        (!TextUtils.isEmpty(MSTORE_PIN_ERROR_MESSAGE)) ? MSTORE_PIN_ERROR_MESSAGE : VolteUtility
                                .getErrorDescription(getContext(), 4, result,
                                        getAccountId()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MSTORE_PIN_ERROR_MESSAGE = "";
                            }
                        }).setCancelable(false);
                setErrorTitle(4, builder);
                builder.show();
            }
        }
    }
}
