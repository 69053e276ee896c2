/*
 * Collects a new voicemail password twice during setup, checks it locally, then asks the
 * Controller to verify it before saving it. On view creation the fragment registers a
 * Controller.Result callback and requests the account's password length bounds. The reply lands in
 * updatePasswordLengthStatus, which replaces the starting bounds and refreshes the input filters
 * and heading. While the user types, PasswordTextWatcher unlocks the retype field and the continue
 * button only once the new password has a valid length and both entries agree. Continue or Done
 * runs validatePassword: a nonzero code shows a dialog that resets the fields, while zero stores
 * the password in AttSetupData and starts checkConnection, whose result either shows an
 * ErrorDialog or saves the password and moves on.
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttEnterPasswordFragment extends AttSetupFragment implements TextView.OnEditorActionListener {
    public static final String TAG = "UnifiedVVM_AttEnterPasswordFragment";

    protected Controller mController;
    /**
     * The same wrapper instance is added in onCreateView and removed in onDestroyView, so it must
     * not be replaced between those two calls or the removal will miss the registered callback.
     */
    private final Controller.Result controllerResultCallback =
            new ControllerResultUiThreadWrapper<>(new Handler(), new AttEnterPasswordFragment.ControllerResultHandler());
    /**
     * When true, the current-password row is shown and validatePassword also requires it to be
     * filled, at least minPasswordLength long after trimming, and different from the new password
     * ignoring case.
     */
    private boolean changePasswordMode = false;
    /**
     * Starting bounds come from the protocol capability for account -1 and are used until
     * updatePasswordLengthStatus replaces both with the per-account values read from Preference.
     */
    private int minPasswordLength = ProtocolManager.getProtocol(-1).getCapability(-1).getMinPasswordLength();
    private int maxPasswordLength = ProtocolManager.getProtocol(-1).getCapability(-1).getMaxPasswordLength();
    private TextView mScreenHeading;
    private TextView mPasswordText;
    private TextView currentPasswordTitle;
    private EditText currentPasswordEdit;
    private TextView passwordTypeTitle;
    private EditText newPasswordEdit;
    private EditText retypePasswordEdit;
    private Button negativeButton;
    private Button positiveButton;
    public static int mType;
    private TextInputLayout currentPasswordLayout;
    /**
     * Last text of the new-password field whose trimmed length was within bounds; the retype
     * branch of the watcher compares against it, and it is not cleared when the new field later
     * becomes too short or empty.
     */
    private String pendingPassword;

    /**
     * Builds the form first, then registers the result callback and asks for the account's length
     * bounds behind a progress dialog, so the callback exists before any reply can arrive.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.nut_password_setup, null);

                mScreenHeading = view.findViewById(R.id.screen_heading);
                mScreenHeading.setVisibility(View.GONE);

                mPasswordText = (TextView) view.findViewById(R.id.password_text);
                mPasswordText.setVisibility(View.GONE);

                InputFilter[] filterArray = new InputFilter[1];
                // Filters allow one character more than the maximum so PasswordTextWatcher can see
                // the overflow, cut the text back and show a toast; with a maximum of 7 the field
                // takes an eighth character, which afterTextChanged then removes.
                filterArray[0] = new InputFilter.LengthFilter(maxPasswordLength + 1);

                currentPasswordTitle = (TextView) view.findViewById(R.id.current_password_type_text_title);
                currentPasswordTitle.setText(R.string.enter_current_password);
                currentPasswordEdit = (EditText) view.findViewById(R.id.current_voicemail_password);
                currentPasswordLayout = view.findViewById(R.id.curPwdTextInputLaout);
                currentPasswordEdit.setFilters(filterArray);
                currentPasswordEdit.addTextChangedListener(new AttEnterPasswordFragment.PasswordTextWatcher(currentPasswordEdit));
                currentPasswordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                // Current-password widgets take part only in change mode; otherwise they are gone
                // and validatePassword skips every current-password check.
                if(!changePasswordMode) {
                    currentPasswordLayout.setVisibility(View.GONE);
                    currentPasswordEdit.setVisibility(View.GONE);
                    currentPasswordTitle.setVisibility(View.GONE);
                } else {
                    currentPasswordLayout.setVisibility(View.VISIBLE);
                    currentPasswordEdit.setVisibility(View.VISIBLE);
                    currentPasswordTitle.setVisibility(View.VISIBLE);
                }
                passwordTypeTitle = (TextView) view.findViewById(R.id.password_type_text_title);
                String passwordTypeText = getString(R.string.volte_password_text);
                // The heading string takes the minimum and maximum as its two format arguments,
                // e.g. 4 and 7; it is written again when the account's bounds arrive.
                passwordTypeTitle.setText(String.format(passwordTypeText, minPasswordLength, maxPasswordLength));

                newPasswordEdit = (EditText) view.findViewById(R.id.voicemail_password);
                newPasswordEdit.setFilters(filterArray);
                newPasswordEdit.addTextChangedListener(new AttEnterPasswordFragment.PasswordTextWatcher(newPasswordEdit));
                newPasswordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
                // This fragment's onEditorAction handles Next on the new-password field, keeping
                // focus there while the text is under the minimum.
                newPasswordEdit.setOnEditorActionListener(this);

                retypePasswordEdit = (EditText) view.findViewById(R.id.voicemail_retype_password);
                retypePasswordEdit.setFilters(filterArray);
                retypePasswordEdit.addTextChangedListener(new AttEnterPasswordFragment.PasswordTextWatcher(retypePasswordEdit));
                retypePasswordEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
                // Done on the retype field runs the same submit path as the continue button; the
                // listener returns true for every action, so no action falls through to default
                // handling.
                retypePasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            if (retypePasswordEdit.getText() != null)
                                submitPassword();
                        }
                        return true;
                    }
                });
                //set button text and action,cancel
                negativeButton = (Button)view.findViewById(R.id.negativeButton);
                negativeButton.setText(R.string.exit_button_cancel);
                negativeButton.setOnClickListener(v -> onCancelClicked(v));

                //next button
                positiveButton = (Button)view.findViewById(R.id.positiveButton);
                positiveButton.setText(R.string.continue_action);
                positiveButton.setOnClickListener(v -> onContinueClicked(v));

        //restore saved password edit text
        if(AttSetupData.isSaveinstanceState && AttSetupData.getTempStateText() != null) {
            newPasswordEdit.setText(AttSetupData.getTempStateText());
            retypePasswordEdit.setText(AttSetupData.getTempStateText());
        }

        mController = Controller.getInstance(Vmail.getAppContext());
        mController.addResultCallback(controllerResultCallback);
        //Get max and min password length
        showProgressDialog(getString(R.string.please_wait));
        // The reply arrives in ControllerResultHandler.updatePasswordLengthStatus, which dismisses
        // this progress dialog.
        mController.getMinMaxPasswordInfo(getAccountId(),true, true);
        return view;
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onBackPressed() {
        // Setup type 3 closes the whole activity instead of returning to the welcome screen; the
        // same type makes a successful check open VmailActivity.
        if (AttSetupData.getSetupType() == 3) {
            mActivity.finish();
        }
        else {
            mActivity.showFragment(AttWelcomeFragment.TAG);
        }
    }

    private void submitPassword() {
        // Zero means every local check passed. The password is stored in AttSetupData before the
        // check starts because both checkConnection and the later host auth update read it from
        // there; any other code goes to showErrorDialog.
        int msgResId = validatePassword();
        if (msgResId == 0) {
            if(!TextUtils.isEmpty(newPasswordEdit.getText().toString())) {
                AttSetupData.setTempPassword(newPasswordEdit.getText().toString());
                startConnectionCheck();
                // The saved restore text is dropped only once a check has started, so a failed
                // validation keeps it.
                AttSetupData.setTempStateText(null);
            }
        } else {
            showErrorDialog(msgResId, null, false);
        }
    }

    private void onCancelClicked(View v) {
        // Navigation runs first, then the saved restore text is dropped so a later visit does not
        // refill the fields.
        onBackPressed();
        AttSetupData.setTempStateText(null);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the wrapper added in onCreateView so results are no longer delivered to this
        // fragment after its view is gone.
        mController.removeResultCallback(controllerResultCallback);
        super.onDestroyView();
    }

    private void onContinueClicked(View v) {
        submitPassword();
    }

    /**
     * Called from the ErrorDialog's button after a failed connection check; the new-password field
     * keeps its text.
     */
    private void clearPasswordFields() {
        currentPasswordEdit.setText("");
        retypePasswordEdit.setText("");
    }

    /**
     * Called after a validation error dialog. Clearing the retype field and then the new field
     * runs both watchers on empty text, which turns the continue button off and locks the retype
     * field; the lines below repeat that state directly.
     */
    private void resetPasswordFields() {
        if (changePasswordMode) {
            currentPasswordEdit.setText("");
            currentPasswordEdit.requestFocus();
        } else {
            newPasswordEdit.requestFocus();
        }

        retypePasswordEdit.setText("");
        newPasswordEdit.setText("");
        positiveButton.setTextColor(getResources().getColor(R.color.color_button_disabled));
        retypePasswordEdit.setEnabled(false);
    }

    private void showErrorFragment(MessagingException e) {
        // Nothing is shown while detached or paused, and only one ErrorDialog is added at a time,
        // found by its tag; commitAllowingStateLoss lets the add go through even after state has
        // been saved.
        if (!mAttached || mPaused) {
            return;
        }
        dismissProgressDialog();
        FragmentManager fragManager = getFragmentManager();
        ErrorDialog ef = (ErrorDialog) fragManager.findFragmentByTag(ErrorDialog.TAG);
        if (ef != null) {
            return;
        }
        ef = ErrorDialog.newInstance(getActivity(), this, e);
        fragManager.beginTransaction().add(ef, ErrorDialog.TAG).commitAllowingStateLoss();
    }

    // Set the Title according to the validation error code
    private void setErrorTitle(int msgResId, AlertDialog.Builder builder) {
        // Codes 3, 4, 5 and 7 are exactly the nonzero codes validatePassword returns, so every
        // validation failure gets the password error title; other codes keep the builder's own
        // title.
        if (msgResId == 3 || msgResId == 4 || msgResId == 5 || msgResId == 7)
            builder.setTitle(getString(R.string.volte_password_error_titile));
    }

    /**
     * Dialog for a failed connection check. Its message is resolved once in newInstance and kept
     * in the arguments, and the host is reached through the target fragment, so both are restored
     * by the FragmentManager when the dialog is recreated.
     */
    public static class ErrorDialog extends DialogFragment {
        public static final String TAG = "ErrorDialog";

        public static ErrorDialog newInstance(Context context, AttEnterPasswordFragment target, MessagingException e) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString("ErrorDialog.Message", getErrorMessage(context, e));
            args.putInt("ErrorDialog.ExceptionId", e.getExceptionType());
            dialog.setArguments(args);
            dialog.setTargetFragment(target, 0);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            final String message = getArguments().getString("ErrorDialog.Message");
            // The target is the AttEnterPasswordFragment passed to newInstance; its current and
            // retype fields are cleared when the button is pressed.
            final AttEnterPasswordFragment uiFragment = (AttEnterPasswordFragment)getTargetFragment();
            final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(context.getString(R.string.vvm_title))
                    .setMessage(message)
                    .setCancelable(true);
            final ErrorDialog dialog = this;
            builder.setPositiveButton(
                    context.getString(R.string.account_setup_failed_dlg_edit_details_action),
                    (dialogInterface, i) -> dialog.onEditDetailsClicked(uiFragment, dialogInterface, i));

            return builder.create();
        }

        private void onEditDetailsClicked(AttEnterPasswordFragment uiFragment, DialogInterface dialog, int which) {
            dismiss();
            uiFragment.clearPasswordFields();
        }
    }

    /**
     * One instance per field; the id of watchedView picks the branch of afterTextChanged. The
     * current-password field has no branch, so its watcher changes nothing.
     */
    private class PasswordTextWatcher implements TextWatcher {
        private View watchedView;
        private PasswordTextWatcher(View watchedView) {
            this.watchedView = watchedView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        /**
         * Compares the trimmed length with the current bounds, and null or empty is invalid; with
         * bounds 4 to 7, " 1234 " is valid and "123" is not.
         */
        private boolean isLengthValid(String password) {
            if (TextUtils.isEmpty(password)) {
                return false;
            }
            int length = password.trim().length();
            return (length >= minPasswordLength && length <= maxPasswordLength);
        }

        private void setRetypeEnabled(boolean enabled) {
            if (!enabled) retypePasswordEdit.setEnabled(false);
            retypePasswordEdit.setEnabled(enabled);
            retypePasswordEdit.setFocusableInTouchMode(enabled);
            retypePasswordEdit.setFocusable(enabled);
            retypePasswordEdit.setClickable(enabled);
        }

        private void setSubmitEnabled(boolean enabled) {
            int colorId = enabled ? R.color.color_control_activated : R.color.color_button_disabled;
            positiveButton.setTextColor(getResources().getColor(colorId));
            positiveButton.setEnabled(enabled);
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (watchedView.getId()) {
                case R.id.voicemail_password:
                    // Only the focused field is cut back to maxPasswordLength; setting the shorter
                    // text runs this watcher again with it, then a toast reports the length.
                    if (newPasswordEdit.isFocused() && (newPasswordEdit.getText().toString().trim().length() > maxPasswordLength)) {
                        newPasswordEdit.setText(s.toString().substring(0, maxPasswordLength));
                        newPasswordEdit.setSelection(s.length() - 1);
                        Toast.makeText(getActivity(), R.string.password_length_mismatch, Toast.LENGTH_SHORT).show();
                    }
                    String retypepwd = retypePasswordEdit.getText().toString();
                    // A valid new password unlocks the retype field; the button turns on only if
                    // the retype text already matches ignoring case, so "abcd" against "ABCD"
                    // enables it.
                    if (isLengthValid(s.toString())) {
                        pendingPassword = s.toString();
                        setRetypeEnabled(true);
                        if (pendingPassword.equalsIgnoreCase(retypepwd)) {
                            setSubmitEnabled(true);
                        } else {
                            setSubmitEnabled(false);
                        }
                    } else {
                        // An invalid new password locks the retype field only while it is empty,
                        // so text already typed there stays enabled; the button is off in both
                        // cases.
                        if (TextUtils.isEmpty(retypepwd)) {
                            setRetypeEnabled(false);
                        } else {
                            retypePasswordEdit.setEnabled(true);
                        }
                        setSubmitEnabled(false);
                    }
                    break;

                case R.id.voicemail_retype_password:
                    if (retypePasswordEdit.isFocused() && (retypePasswordEdit.getText().toString().trim().length() > maxPasswordLength)) {
                        retypePasswordEdit.setText(s.toString().substring(0, maxPasswordLength));
                        retypePasswordEdit.setSelection(s.length() - 1);
                        Toast.makeText(getActivity(), R.string.password_length_mismatch, Toast.LENGTH_SHORT).show();
                    }
                    // newpwd holds the retype text. Empty retype with no valid pending password
                    // locks the retype field; no valid pending password otherwise returns with the
                    // button unchanged; a case-sensitive match with pendingPassword enables the
                    // button; anything else disables it.
                    String newpwd = retypePasswordEdit.getText().toString();
                    if (TextUtils.isEmpty(newpwd) && !isLengthValid(pendingPassword)) {
                        setRetypeEnabled(false);
                    } else if (!isLengthValid(pendingPassword)) {
                        return;
                    } else if (!TextUtils.isEmpty(newpwd) && newpwd.equals(pendingPassword)) {
                        setSubmitEnabled(true);
                    } else {
                        setSubmitEnabled(false);
                    }
                    break;
            }
        }
    }

    /**
     * Returns 0 when the password may be submitted, else a code for showErrorDialog: 4 for empty
     * or short fields or a current password that is short or equal to the new one, 3 when the two
     * entries differ ignoring case, 5 for repeated digits, 7 for a digit run when the capability
     * forbids it. Checks run in that order on trimmed text, so "123" against "124" with a minimum
     * of 4 gives 4, not 3.
     */
    private int validatePassword() {
        if(changePasswordMode && TextUtils.isEmpty(currentPasswordEdit.getText())) {
            Log.i(TAG, "validatefornext_ATT_CurrentPasswordEmpty");
            return 4;
        }
        else if (TextUtils.isEmpty(newPasswordEdit.getText()) || TextUtils.isEmpty(retypePasswordEdit.getText())) {
            return 4;
        } else {
            String s = newPasswordEdit.getText().toString().trim();
            String r = retypePasswordEdit.getText().toString().trim();
            if (s.length() < minPasswordLength || r.length() < minPasswordLength) {
                return 4;
            }
            if(changePasswordMode) {
                Log.i(TAG, "validatefornext_ATT_CurrentPasswordEmpty");
                String c = currentPasswordEdit.getText().toString().trim();
                if (c.length() < minPasswordLength) {
                    return 4;
                }
            }
            if (!s.equalsIgnoreCase(r)) {
                return 3;
            }
            if (changePasswordMode) {
                String c = currentPasswordEdit.getText().toString().trim();
                if(c.equalsIgnoreCase(s)) {
                    Log.i(TAG, "ATT_CurrentPasswordandnewPasswordsame");
                    return 4;
                }
            }

            // Block a new password made of one repeated digit
            // For Example "1111" OR "2222"
            Pattern p = Pattern.compile("([0-9])\\1*");
            // matches() needs the whole text to fit the pattern, so "1111" gives 5 while "1112"
            // goes on to the next check.
            Matcher m = p.matcher(s);
            if (m.matches()) {
                return 5;
            }

            // This pattern have three identical characters in a row. We will not allow
            // these kind of passwords
            p = Pattern.compile("\\d*(\\d)\\1{2}\\d*");
            // Again the whole text must match: all digits with some digit three times in a row, so
            // "12223" gives 5 and "1223" does not.
            m = p.matcher(s);
            if (m.matches()) {
                return 5;
            }

            // This condition is added for handling 1234 or 4321 type of password
            if (!ProtocolManager.getProtocol(getAccountId()).getCapability(getAccountId()).isSequentialPwdAllowed()
                    && isSequentialPassword(s)) {
                return 7;
            }
            Log.i(TAG, "pwd match");
            return 0;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                // Returning true for a short password consumes Next so focus stays on this field;
                // at exactly the maximum length the retype field is unlocked here too; every other
                // case returns false so the keyboard moves focus as usual.
                if (newPasswordEdit.getText().toString().trim().length() < minPasswordLength) {
                    Toast.makeText(getActivity(), R.string.password_min_length_mismatch, Toast.LENGTH_SHORT).show();
                    return true;
                } else if (newPasswordEdit.getText().toString().trim().length() == maxPasswordLength) {
                    retypePasswordEdit.setEnabled(true);
                    retypePasswordEdit.setFocusableInTouchMode(true);
                    retypePasswordEdit.setFocusable(true);
                    retypePasswordEdit.setClickable(true);
                }
        }
        return false;
    }

    /**
     * Picks a message string from the exception type. A resource containing %d gets the message
     * parsed as an int, so "3" becomes 3. Any other resource gets the raw text. If formatting
     * fails, as with non-numeric text for %d, the text is shown as it is: it is then the display
     * text the exception was built with, such as "... (Error 9993)" for a wrong password.
     */
    private static String getErrorMessage(Context context, MessagingException e) {
        String message = e.getMessage();
        if (message != null) {
            message = message.trim();
        }
        int msgResId = R.string.account_setup_failed_dlg_server_message;
        int exceptionType = e.getExceptionType();
        switch (exceptionType) {
            case 1:
                msgResId = R.string.account_setup_failed_ioerror;
                break;
            case 5:
                // Type 5 uses the format variant only when there is text to put into it.
                msgResId = TextUtils.isEmpty(message)
                        ? R.string.account_setup_failed_dlg_auth_message
                        : R.string.account_setup_failed_dlg_auth_message_fmt;
                break;
            case 13:
                msgResId = R.string.account_setup_failed_check_credentials_message;
                break;
            case 14:
                msgResId = R.string.account_setup_failed_access_denied;
                break;
            default:
                if (TextUtils.isEmpty(message)) {
                    msgResId = R.string.account_setup_failed_dlg_server_message;
                } else {
                    // For unlisted types a non-empty message is formatted into the exception's own
                    // message resource instead of the generic server message.
                    msgResId = e.getErrorMessageId();
                }
                break;
        }
        String errMessage;
        try {
            errMessage = TextUtils.isEmpty(message) ? context.getString(msgResId)
                    : context.getString(msgResId).contains("%d") ?
                    context.getString(msgResId, Integer.parseInt(message))
                    : context.getString(msgResId, message);
        }
        catch (Exception exp) {
            errMessage = message;
        }
        return errMessage;
    }

    @Override
    public void onResume() {
        // onStop shows the action bar again, so it stays hidden only while this screen is in use.
        mActivity.getSupportActionBar().hide();
        super.onResume();
    }

    @Override
    public void onStop() {
        mActivity.getSupportActionBar().show();
        super.onStop();
    }

    class ControllerResultHandler extends Controller.Result {
        @Override
        public void updateConnectionStatus(MessagingException e, long accountId, String msg) {
            super.updateConnectionStatus(e, accountId, msg);
            dismissProgressDialog();

            // A null exception and an exception of type -1 both count as success.
            if (e != null && e.getExceptionType() != -1) {
                showErrorFragment(e);
            }
            else {
                Log.i(TAG, "updateConnectionStatus result="+ (e == null ? null : e.toString()));
                // On success the checked password from AttSetupData is passed to
                // updateHostAuthDetails before the screen is left.
                mController.updateHostAuthDetails(accountId, AttSetupData.getTempPassword(), null, null, -1);
                // Setup type 3 refreshes the mailbox list, opens VmailActivity and closes this
                // activity; other types go to the setup-complete screen.
                if (AttSetupData.getSetupType() == 3) {
                    final Controller controller = Controller.getInstance(Vmail.getAppContext());
                    controller.updateMailboxList(accountId);
                    startActivity(new Intent(getActivity(), VmailActivity.class));
                    mActivity.finish();
                } else {
                    mActivity.showFragment(AttSetupCompleteFragment.TAG);
                }
            }
        }

        @Override
        public void updatePasswordLengthStatus(final MessagingException e, final long accountId, final boolean resetPasswordFeature, final boolean required) {
            dismissProgressDialog();
            // The length checks, the heading text and the input filters all take these new values.
            minPasswordLength = Preference.getInt("pw_len_min", getAccountId());
            maxPasswordLength = Preference.getInt("pw_len_max", getAccountId());
            // Same one-over-maximum filter as in onCreateView, rebuilt so the overflow check in
            // the watcher follows the new maximum.
            InputFilter[] filterArray = new InputFilter[] { new InputFilter.LengthFilter(maxPasswordLength + 1) };
            currentPasswordEdit.setFilters(filterArray);
            newPasswordEdit.setFilters(filterArray);
            retypePasswordEdit.setFilters(filterArray);
            passwordTypeTitle.setText(String.format(getString(R.string.volte_password_text), minPasswordLength, maxPasswordLength));
        }
    }

    private void startConnectionCheck() {
        mController = Controller.getInstance(Vmail.getAppContext());
        // The result arrives in ControllerResultHandler.updateConnectionStatus, which dismisses
        // this progress dialog before handling it.
        showProgressDialog(getString(R.string.volte_nut_setup_progress));
        mController.checkConnection(getAccountId(), AttSetupData.getTempPassword());
    }

    // Set error message and flags according to the result
    public final void showErrorDialog(int msgResId, final MessagingException ex, boolean finish) {
        Log.i(TAG,"handle Error errorCode:" + msgResId + " exception:" + (ex == null ? ex : ex.toString()) +
                " finish:" + finish);
        //Get the error message configured for the errorcode
        String message = VolteUtility.getErrorDescription(getContext(), msgResId, ex, getAccountId());
        // The dialog's single button runs onErrorDialogDismissed, which resets every password
        // field before closing it.
        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(getContext(),
                message, (dialogInterface, i) -> onErrorDialogDismissed(dialogInterface,i));

        //Set the Appropriate Title according to the Error if required
        setErrorTitle(msgResId, builder);
        builder.show();
    }

    private void onErrorDialogDismissed(DialogInterface dialog, int which) {
        resetPasswordFields();
        dialog.dismiss();
    }

    /**
     * True when the text is a run anywhere inside 0123456789 or its reverse, so "3456" and "8765"
     * match while "1357" does not; "9012" is not a run because neither string contains it.
     */
    private boolean isSequentialPassword(String password) {
        final String increasingNumber = "0123456789";
        final String decreasingNumber = "9876543210";
        if (increasingNumber.contains(password) || decreasingNumber.contains(password)) {
            return true;
        }
        return false;
    }
}
