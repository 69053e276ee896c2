/*
 * Runs the voicemail password setup screen, where the user enters a new password twice. Text
 * watchers enforce the account's length range and turn the Continue button on or off, and submit
 * validates the pair before sending it through the Controller. The chosen password is first stored
 * in AttSetupData as a temporary value, then sent with setTuiPassword while a progress dialog
 * shows. PasswordChangeResult, run on the UI thread, receives the outcome. It either saves the
 * credentials and moves on by setup type, or opens ErrorDialog, whose button resets the fields.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;

import java.util.regex.Pattern;

/**
 * This is the fragment class for the change password and setup password screen
 */
public class AttChangePasswordFragment extends AttSetupFragment implements TextView.OnEditorActionListener {

    /**
     * Also returned by getFragmentTag, so the hosting activity can locate this fragment by it.
     */
    public static final String TAG = "UnifiedVVM_" + AttChangePasswordFragment.class.getSimpleName();
    protected Controller mController;
    /**
     * The wrapper posts Controller callbacks through a Handler made where this fragment is built,
     * so passwordChangeNotify can touch views. This single instance is what gets added and removed
     * as the callback.
     */
    private final Controller.Result controllerResult = new ControllerResultUiThreadWrapper<>(new Handler(),
            new PasswordChangeResult());
    private TextView screenHeading;
    private TextView passwordText;
    private TextView currentPasswordTitle;
    private TextInputLayout currentPasswordLayout;
    private EditText currentPasswordField;
    private TextView passwordTypeTitle;
    private EditText newPasswordField;
    private EditText retypePasswordField;
    private Button negativeButton;
    private Button positiveButton;
    /**
     * Copy of the temporary password restored in onCreate; after a successful change it is cleared
     * together with the AttSetupData copy.
     */
    private String tempPassword;
    /**
     * Last new-password text that passed the length check. The retype watcher compares against it,
     * and it keeps that value even after the field later becomes invalid.
     */
    private String newPassword;
    private boolean fromSettings = false;
    private long accountId = -1L;
    /**
     * Initial bounds come from the protocol capability for account -1. onCreateView replaces both
     * with the per-account preferences before any view uses them.
     */
    private int minPasswordLength = ProtocolManager.getProtocol(-1L).getCapability(-1L).getMinPasswordLength();
    private int maxPasswordLength = ProtocolManager.getProtocol(-1L).getCapability(-1L).getMaxPasswordLength();
    /**
     * When true, the current-password row is shown and must hold a valid length before the
     * new-password field unlocks. It also decides whether that field is saved, restored and
     * cleared.
     */
    private boolean requiresCurrentPassword = false;
    /**
     * Set when a failed change finds that an MO SMS was already sent for the account.
     * resetAfterError then returns to the welcome screen instead of clearing fields.
     */
    private boolean returnToWelcome = false;

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onBackPressed() {
        // Setup type 1 goes back to the welcome fragment inside the same activity; any other flow
        // closes the activity.
        if (AttSetupData.getSetupType() == 1) {
            mActivity.showFragment(AttWelcomeFragment.TAG);
        } else {
            mActivity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The temporary password survives recreation only when the shared setup data marks an
        // instance-state save.
        if (AttSetupData.isSaveinstanceState) {
            tempPassword = AttSetupData.getTempPassword();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The account and the settings-entry flag come from the launching intent; without extras
        // they keep -1 and false.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            accountId = intent.getLongExtra("accountId", -1L);
            fromSettings = intent.getBooleanExtra("settings", false);
        }

        View v = inflater.inflate(R.layout.nut_password_setup, null);
        screenHeading = (TextView) v.findViewById(R.id.screen_heading);
        screenHeading.setVisibility(View.GONE);

        passwordText = (TextView) v.findViewById(R.id.password_text);
        passwordText.setVisibility(View.GONE);

        // Read before initViews so the length filters and watchers use this account's bounds, and
        // before the title text formats them.
        minPasswordLength = Preference.getInt("pw_len_min", getAccountId());
        maxPasswordLength = Preference.getInt("pw_len_max", getAccountId());

        currentPasswordTitle = (TextView) v.findViewById(R.id.current_password_type_text_title);
        currentPasswordTitle.setText(R.string.enter_current_password);

        currentPasswordField = (EditText) v.findViewById(R.id.current_voicemail_password);
        currentPasswordLayout = (TextInputLayout) v.findViewById(R.id.curPwdTextInputLaout);
        currentPasswordLayout.setVisibility(View.GONE);
        currentPasswordField.setVisibility(View.GONE);
        currentPasswordTitle.setVisibility(View.GONE);

        passwordTypeTitle = (TextView) v.findViewById(R.id.password_type_text_title);
        passwordTypeTitle.setText(String.format(getString(R.string.volte_password_text), minPasswordLength,
                maxPasswordLength));

        initViews(v, savedInstanceState);

        // The result callback is registered before the controller request for the min/max password
        // info is issued.
        mController = Controller.getInstance(Vmail.getAppContext());
        mController.addResultCallback(controllerResult);
        mController.getMinMaxPasswordInfo(getAccountId(), true, true);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mController.removeResultCallback(controllerResult);
    }

    @Override
    public void onDestroyView() {
        // Removing the callback here stops result handling once the views are torn down, before
        // onDestroy runs.
        mController.removeResultCallback(controllerResult);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean returnValue = false;
        // Only the Next action from the new-password field is handled. A too-short entry shows a
        // toast, and returning true consumes the action so focus stays put. An entry at exactly
        // the maximum length unlocks the retype field, and returning false lets the keyboard move
        // focus.
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                String pass1 = newPasswordField.getText().toString().trim();
                if (pass1.length() < minPasswordLength) {
                    Toast.makeText(getActivity(), R.string.password_min_length_mismatch, Toast.LENGTH_SHORT).show();
                    returnValue = true;
                    break;
                } else if (newPasswordField.getText().toString().trim().length() == maxPasswordLength) {
                    setRetypePasswordEnabled(true);
                }
                break;
            default:
                break;
        }
        return returnValue;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The action bar is hidden while this screen is resumed, and onStop shows it again.
        mActivity.getSupportActionBar().hide();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The password keys written here are the ones initViews reads back when the view is
        // rebuilt.
        outState.putLong("accountId", accountId);
        outState.putBoolean("settings", fromSettings);
        if (requiresCurrentPassword && currentPasswordField.getText() != null) {
            outState.putString("current_password", currentPasswordField.getText().toString());
        }
        if (newPasswordField.getText() != null) {
            outState.putString("password", newPasswordField.getText().toString());
        }

        if (retypePasswordField.getText() != null) {
            outState.putString("reenter_password", retypePasswordField.getText().toString());
        }
    }

    @Override
    public void onStop() {
        mActivity.getSupportActionBar().show();
        super.onStop();
    }

    private void submit() {
        // On status 0 the trimmed password goes into AttSetupData first, because
        // passwordChangeNotify reads it back from there to update the host credentials. Any
        // nonzero code becomes an error dialog instead of a request.
        int status = validatePasswords();
        if (status == 0) {
            AttSetupData.setTempPassword(newPasswordField.getText().toString().trim());
            mController.addResultCallback(controllerResult);
            sendPasswordChange();
            return;
        }
        showErrorDialog(status, null, false);
    }

    public final void showErrorDialog(final int reasonId, final MessagingException e,  boolean finish) {
        // Builds a one-button dialog from VolteUtility's description of the code or exception, and
        // its button clears the password fields. setErrorTitle adds a title only for validation
        // codes; the finish flag is only logged.
        Log.i(TAG, "handle Error errorCode:" + reasonId + " exception:" + (e == null ? e : e.toString()) + " finish:" + finish);
        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(getContext(), VolteUtility.getErrorDescription(getContext(), reasonId, e, getAccountId()), (dialog, which) -> onErrorOkClick(dialog, which));
        setErrorTitle(reasonId ,builder);
        builder.show();
    }

    private static String getErrorMessage(final Context context, final MessagingException e) {
        // Picks a string resource from the exception type. When the trimmed raw message is
        // non-empty, that text is passed as the format argument. For example, type 5 with message
        // "denied" uses the _fmt auth string filled with "denied", while type 5 with a blank
        // message uses the plain auth string.
        String rawMessage = e.getMessage();
        if (rawMessage != null) {
            rawMessage = rawMessage.trim();
        }

        int messageId;
        switch (e.getExceptionType()) {
            case 1:
                messageId = R.string.account_setup_failed_ioerror;
                break;
            case 5:
                if (TextUtils.isEmpty(rawMessage)) {
                    messageId = R.string.account_setup_failed_dlg_auth_message;
                } else {
                    messageId = R.string.account_setup_failed_dlg_auth_message_fmt;
                }
                break;
            case 13:
                messageId = R.string.account_setup_failed_check_credentials_message;
                break;
            case 14:
                messageId = R.string.account_setup_failed_access_denied;
                break;
            default:
                // If there's an error message, use the exception's message id.
                if (!TextUtils.isEmpty(rawMessage)) {
                    messageId = e.getErrorMessageId();
                } else {
                    // Otherwise, use the generic server message
                    messageId = R.string.account_setup_failed_dlg_server_message;
                }
                break;
        }

        // Format arguments are supplied only when raw text exists, which matches the _fmt resource
        // chosen for type 5 in that case.
        if (!TextUtils.isEmpty(rawMessage)) {
            return context.getString(messageId, rawMessage);
        } else {
            return context.getString(messageId);
        }
    }

    private void onErrorOkClick(DialogInterface dialog, int whichButton) {
        // Clears the fields before dismissing, so the user starts over with an empty form.
        clearPasswordFields();
        dialog.dismiss();
    }

    private void resetAfterError(boolean resetPasword) {
        // Used by ErrorDialog after a failed server change. It either leaves the flow for the
        // welcome screen with flow mode 0, or clears the retype field and, when asked, the current
        // password.
        if (returnToWelcome) {
            AttSetupData.setFlowMode(0);
            mActivity.showFragment(AttWelcomeFragment.TAG);
        } else {
            if (resetPasword) {
                currentPasswordField.setText("");
            }
            retypePasswordField.setText("");
            currentPasswordField.requestFocus();
        }
    }

    private void clearPasswordFields() {
        // Reset the fields
        if (requiresCurrentPassword) {
            currentPasswordField.setText("");
            currentPasswordField.requestFocus();
        } else {
            newPasswordField.requestFocus();
        }
        retypePasswordField.setText("");
        newPasswordField.setText("");
        positiveButton.setTextColor(getResources().getColor(R.color.color_button_disabled));
        retypePasswordField.setEnabled(false);
    }

    private void sendPasswordChange() {
        Log.i(TAG, "processPasswordCommand");
        // Sends the trimmed text read from the field, not the AttSetupData copy. The progress
        // dialog stays up until passwordChangeNotify dismisses it.
        Controller.getInstance(Vmail.getAppContext()).setTuiPassword(getAccountId(),
                newPasswordField.getText().toString().trim(), null, false);
        showProgressDialog(getString(R.string.volte_nut_setup_progress));
    }

    private void bindButtons(View v) {
        negativeButton = (Button) v.findViewById(R.id.negativeButton);
        positiveButton = (Button) v.findViewById(R.id.positiveButton);
    }

    class PasswordChangeResult extends Controller.Result {

        @Override
        public void passwordChangeNotify(final MessagingException result, final long messageId, final boolean onServer) {
            Log.i(TAG, "passwordChangeNotify result=" + (result == null ? result : result.toString()));
            dismissProgressDialog();
            // A null result or exception type -1 counts as success; anything else goes to the
            // error dialog.
            if (result == null || (result.getExceptionType() == -1)) {
                Log.i(TAG, "IMAP Update Password OK");
                mController.updateHostAuthDetails(messageId, AttSetupData.getTempPassword(), null, null, -1);
                if (AttSetupData.getSetupType() == 1) {
                    // Status "I" is written unless the account already has status "C", so an
                    // existing "C" is kept.
                    if (!"C".equals(VolteUtility.getStatus(messageId))) {
                        VolteUtility.setStatus("I", messageId);
                    }
                    mActivity.showFragment(AttSetupCompleteFragment.TAG);
                } else {
                    // Setup type 3 refreshes the mailbox list and opens VmailActivity before this
                    // activity finishes; other non-1 types simply finish.
                    if (AttSetupData.getSetupType() == 3) {
                        Controller.getInstance(Vmail.getAppContext()).updateMailboxList(messageId);
                        startActivity(new Intent(getActivity(), VmailActivity.class));
                    }
                    mActivity.finish();
                }
                // The temporary password is dropped from both places once the host credentials
                // have been updated.
                tempPassword = null;
                AttSetupData.setTempPassword(tempPassword);
            } else {
                // Marking returnToWelcome here makes the error dialog's button send the user back
                // to the welcome screen.
                if (AttUtility.getMoSmsSent(messageId)) {
                    returnToWelcome = true;
                }
                showErrorDialogFragment(result);
            }
        }
    }

    public static class ErrorDialog extends DialogFragment {
        public static final String TAG = "ErrorDialog";

        private static final String ARG_MESSAGE = "ErrorDialog.Message";
        private static final String ARG_EXCEPTION_ID = "ErrorDialog.ExceptionId";

        /**
         * The message text is resolved now and kept in the arguments, so the dialog can be rebuilt
         * after recreation. The calling fragment is set as target so the button can reach it
         * later.
         */
        public static ErrorDialog newInstance(
                final Context context, AttChangePasswordFragment setupPW, MessagingException me) {
            final ErrorDialog dialog = new ErrorDialog();

            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, getErrorMessage(context, me));
            args.putInt(ARG_EXCEPTION_ID, me.getExceptionType());
            dialog.setArguments(args);

            dialog.setTargetFragment(setupPW, 0);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context activity = getActivity();
            Bundle args = getArguments();
            final String message = args.getString(ARG_MESSAGE);
            // The target is cast back to this fragment so its private reset method can be called
            // from the button.
            final AttChangePasswordFragment setupPasswordFragment =
                    (AttChangePasswordFragment) getTargetFragment();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(activity.getString(R.string.vvm_title))
                    .setMessage(message)
                    .setCancelable(true);

            builder.setPositiveButton(
                    activity.getString(R.string.account_setup_failed_dlg_edit_details_action),
                    (dialog, which) -> onEditDetailsClick(setupPasswordFragment, dialog, which));

            return builder.create();
        }

        private void onEditDetailsClick(AttChangePasswordFragment setupPasswordFragment,
                DialogInterface dialog, int which) {
            dismiss();
            // Passing true also clears the current-password field.
            setupPasswordFragment.resetAfterError(true);
        }
    }

    private void setErrorTitle(int errorCode, AlertDialog.Builder mErrorDialog) {
        // Password validation errors (mismatch, length, repeated, sequential) get a dedicated title
        switch (errorCode) {
            case 7:
            case 3:
            case 5:
            case 4:
                mErrorDialog.setTitle(getString(R.string.volte_password_error_titile));
            default:
        }
    }


    private void showErrorDialogFragment(MessagingException result) {
        // Skipped while detached or paused. The lookup by tag stops a second dialog from stacking
        // on one already shown, and commitAllowingStateLoss lets the add go through even after
        // state was saved.
        if (mAttached && !mPaused) {
            dismissProgressDialog();
            FragmentManager fm = getFragmentManager();
            AttChangePasswordFragment.ErrorDialog errorDialog = (AttChangePasswordFragment.ErrorDialog)
                    fm.findFragmentByTag(AttChangePasswordFragment.ErrorDialog.TAG);
            if (errorDialog == null) {
                errorDialog =
                        AttChangePasswordFragment.ErrorDialog.newInstance(getActivity(), this, result);
                fm.beginTransaction().add(errorDialog, AttChangePasswordFragment.ErrorDialog.TAG)
                        .commitAllowingStateLoss();
            }
        }
    }

    private void setNewPasswordEnabled(boolean enable) {
        // Enabled, focusable and clickable change together, so a locked field cannot gain focus by
        // touch either.
        if (!enable) {
            newPasswordField.setEnabled(false);
        }
        newPasswordField.setEnabled(enable);
        newPasswordField.setFocusableInTouchMode(enable);
        newPasswordField.setFocusable(enable);
        newPasswordField.setClickable(enable);
    }

    private void setRetypePasswordEnabled(boolean enable) {
        if (!enable) {
            retypePasswordField.setEnabled(false);
        }
        retypePasswordField.setEnabled(enable);
        retypePasswordField.setFocusableInTouchMode(enable);
        retypePasswordField.setFocusable(enable);
        retypePasswordField.setClickable(enable);
    }

    private void initViews(View v, Bundle savedInstanceState) {
        bindButtons(v);

        // When opened from settings, the Cancel button is hidden and only Continue remains.
        if (fromSettings) {
            positiveButton.setText(R.string.continue_action);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(R.string.exit_button_cancel);
            positiveButton.setText(R.string.continue_action);
        }
        // Continue starts disabled; only the watchers turn it on.
        setContinueEnabled(false);

        // Filters allow one character over the maximum, so an overflow reaches the watcher, which
        // trims it and shows a toast. With a maximum of 8, the ninth key press lands and is then
        // cut back to 8 characters.
        final InputFilter filters[] = {new InputFilter.LengthFilter(maxPasswordLength + 1)};
        newPasswordField = (EditText) v.findViewById(R.id.voicemail_password);
        newPasswordField.setFilters(filters);
        newPasswordField.addTextChangedListener(new PasswordTextWatcher(newPasswordField));
        newPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        newPasswordField.setOnEditorActionListener(this);

        retypePasswordField = (EditText) v.findViewById(R.id.voicemail_retype_password);
        retypePasswordField.setFilters(filters);
        retypePasswordField.addTextChangedListener(new PasswordTextWatcher(retypePasswordField));
        retypePasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Done on the retype field submits, and the listener consumes every editor action from
        // this field by returning true.
        retypePasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (retypePasswordField.getText() != null) {
                        submit();
                    }

                }
                return true;
            }
        });

        negativeButton.setOnClickListener(v1 -> AttChangePasswordFragment.this.onCancelClick(v1));
        positiveButton.setOnClickListener(v1 -> AttChangePasswordFragment.this.onContinueClick(v1));

        currentPasswordField = (EditText) v.findViewById(R.id.current_voicemail_password);
        currentPasswordField.setFilters(filters);
        currentPasswordField.addTextChangedListener(new PasswordTextWatcher(currentPasswordField));
        currentPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);

        if (!requiresCurrentPassword) {
            currentPasswordLayout.setVisibility(View.GONE);
            currentPasswordField.setVisibility(View.GONE);
            currentPasswordTitle.setVisibility(View.GONE);
        } else {
            currentPasswordLayout.setVisibility(View.VISIBLE);
            currentPasswordField.setVisibility(View.VISIBLE);
            currentPasswordTitle.setVisibility(View.VISIBLE);
        }

        // The retype field always starts locked; the new-password field is also locked while a
        // current password is required.
        setRetypePasswordEnabled(false);
        if (requiresCurrentPassword) {
            setNewPasswordEnabled(false);
        }

        // Restoration runs after the watchers are attached, so restored text re-runs the same
        // enable logic as typing.
        if (savedInstanceState == null) {
            return;
        }

       if (requiresCurrentPassword) {
            String currentPassword = savedInstanceState.getString("current_password");
            if (!TextUtils.isEmpty(currentPassword)) {
                currentPasswordField.setText(currentPassword);
            }
        }
        String password = savedInstanceState.getString("password");
        if (!TextUtils.isEmpty(password)) {
            newPasswordField.setText(password);
        }
        String reenterPassword = savedInstanceState.getString("reenter_password");
        if (!TextUtils.isEmpty(reenterPassword)) {
            retypePasswordField.setText(reenterPassword);
        }
    }

    private class PasswordTextWatcher implements TextWatcher {

        private View view;

        private PasswordTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (view.getId()) {
                case R.id.current_voicemail_password:
                    // setText re-enters this watcher with the shortened text, so the checks below
                    // also run on the trimmed value.
                    if (currentPasswordField.isFocused() &&
                            (currentPasswordField.getText().toString().trim().length() > maxPasswordLength)) {
                        currentPasswordField.setText(s.toString().substring(0, maxPasswordLength));
                        currentPasswordField.setSelection(s.length() - 1);
                        Toast.makeText(getActivity(), R.string.password_length_mismatch, Toast.LENGTH_SHORT).show();
                    }
                    newPasswordField.getText().toString();

                    // A valid current password unlocks the new field. An invalid one only greys
                    // Continue and leaves the new field as it was.
                    if (isLengthValid(s.toString())) {
                        setNewPasswordEnabled(true);
                    } else {
                        updateContinueButton(false);
                    }
                    break;
                case R.id.voicemail_password:
                    if (newPasswordField.isFocused() &&
                            (newPasswordField.getText().toString().trim().length() > maxPasswordLength)) {
                        newPasswordField.setText(s.toString().substring(0, maxPasswordLength));
                        newPasswordField.setSelection(s.length() - 1);
                        Toast.makeText(getActivity(), R.string.password_length_mismatch, Toast.LENGTH_SHORT).show();
                    }

                    String retypedPassword = retypePasswordField.getText().toString();

                    // With a minimum of 4 and a maximum of 6, typing "1357" stores it as
                    // newPassword and unlocks retype. Continue turns on only if retype matches,
                    // ignoring case. Shrinking it to "13" locks retype again if retype is empty;
                    // otherwise retype stays usable and Continue turns off.
                    if (isLengthValid(s.toString())) {
                        newPassword = s.toString();
                        setRetypePasswordEnabled(true);
                        if (newPassword.equalsIgnoreCase(retypedPassword)) {
                            updateContinueButton(true);
                        } else {
                            updateContinueButton(false);
                        }
                    } else if (TextUtils.isEmpty(retypedPassword)) {
                        setRetypePasswordEnabled(false);
                        updateContinueButton(false);
                    } else {
                        retypePasswordField.setEnabled(true);
                        updateContinueButton(false);
                    }
                    break;
                case R.id.voicemail_retype_password:
                    if (retypePasswordField.isFocused() &&
                            (retypePasswordField.getText().toString().trim().length() > maxPasswordLength)) {
                        retypePasswordField.setText(s.toString().substring(0, maxPasswordLength));
                        retypePasswordField.setSelection(s.length() - 1);
                        Toast.makeText(getActivity(), R.string.password_length_mismatch, Toast.LENGTH_SHORT).show();
                    }

                    String retypedPass = retypePasswordField.getText().toString();

                    // Compared case-sensitively against the saved newPassword. While newPassword
                    // fails the length check and retype has text, the method returns without
                    // changing the button.
                    if (TextUtils.isEmpty(retypedPass) && !isLengthValid(newPassword)) {
                        setRetypePasswordEnabled(false);
                    } else if (!isLengthValid(newPassword)) {
                        return;
                    } else if (!TextUtils.isEmpty(retypedPass) && retypedPass.equals(newPassword)) {
                        updateContinueButton(true);
                    } else {
                        updateContinueButton(false);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        private void updateContinueButton(boolean enable) {
            // Text colour and enabled state are set together, so the button's look matches whether
            // it accepts clicks.
            int resId = enable ? R.color.color_control_activated : R.color.color_button_disabled;
            positiveButton.setTextColor(getResources().getColor(resId));
            positiveButton.setEnabled(enable);
        }

        private boolean isLengthValid(String enteredText) {
            // Null or empty text fails. Otherwise the trimmed length must fall within the bounds;
            // with 4 to 6, " 1234 " passes at 4 and "1234567" fails at 7.
            if (TextUtils.isEmpty(enteredText)) {
                return false;
            }
            int len = enteredText.trim().length();
            return ((len >= minPasswordLength) && (len <= maxPasswordLength));
        }
    }

    /**
     * Returns 0 when the passwords are acceptable, otherwise an error code:
     * 4 = too short or empty, 3 = mismatch, 5 = repeated digits, 7 = sequential digits.
     */
    private int validatePasswords() {
        // An empty field in either box reports code 4 before any other check.
        if (TextUtils.isEmpty(newPasswordField.getText()) || TextUtils.isEmpty(retypePasswordField.getText())) {
            return 4;
        }

        String pwd = newPasswordField.getText().toString().trim();
        String pwdRetype = retypePasswordField.getText().toString().trim();
        if (pwd.length() < minPasswordLength || pwdRetype.length() < minPasswordLength) {
            return 4;
        } else if (!pwd.equalsIgnoreCase(pwdRetype)) {
            return 3;
        }

        // A password made of one repeated digit fails, for example "0000" gives 5.
        if (Pattern.compile("([0-9])\\1*").matcher(pwd).matches()) {
            return 5;
        }
        // The whole string must be digits with some digit appearing three times in a row. For
        // example "120007" gives 5, while "1200" passes this check.
        if (Pattern.compile("\\d*(\\d)\\1{2}\\d*").matcher(pwd).matches()) {
            return 5;
        }
        // The sequence check applies only when the account's capability forbids sequential
        // passwords; "3456" then gives 7 and "3457" does not.
        if (!ProtocolManager.getProtocol(getAccountId()).getCapability(getAccountId()).isSequentialPwdAllowed()) {
            if (isSequentialPassword(pwd)) {
                return 7;
            }
        }

        Log.i(TAG, "pwd match");
        return 0;
    }

    private boolean isSequentialPassword(String password) {
        // contains succeeds only when the whole password is an unbroken run taken from one of
        // these strings, so passwords longer than 10 characters never match.
        String ascending = "0123456789";
        String descending = "9876543210";
        return ascending.contains(password) || descending.contains(password);
    }

    private void onCancelClick(View v) {
        // Cancel behaves like the back key.
        onBackPressed();
    }

    private void onContinueClick(View v) {
        submit();
    }

    private void setContinueEnabled(boolean enable) {
        // Same colour-and-enabled pairing as the watcher's updateContinueButton, used before any
        // watcher exists.
        int resId = enable ? R.color.color_control_activated : R.color.color_button_disabled;
        positiveButton.setTextColor(getResources().getColor(resId));
        positiveButton.setEnabled(enable);
    }
}
