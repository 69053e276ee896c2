/*
 * Collects and confirms a new numeric voicemail password during first-time setup, asks the
 * Controller to set it and reports the outcome. onCreate reads the length limits, builds the
 * setup-design layout whose primary footer button runs nextSteps, and wires text watchers that
 * enable that button only while both fields are within the limits. nextSteps checks the pair
 * through validateForNext, keeps the digits in mTempPassword and calls changePassword, which
 * registers the wrapped result callback before sending the request. ControllerCallBack then either
 * writes the password to the account and signals completion by broadcast or notification, or shows
 * an ErrorDialog whose OK button clears both fields.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.setupcompat.template.FooterBarMixin;
import com.google.android.setupcompat.template.FooterButton;
import com.google.android.setupdesign.GlifLayout;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.nut.BaseNutActivity;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OobePasswordSetupActivity extends BaseNutActivity {
    static final String TAG = "UnifiedVVM_" + OobePasswordSetupActivity.class.getSimpleName();
    private FooterButton primaryButton;
    /**
     * Password handed to the Controller in changePassword; the success callback reads it again for
     * updateHostAuthDetails and then sets it to null.
     */
    private String mTempPassword;
    private TextView mTitle;
    private EditText mPasswordText;
    private EditText mConfirmPasswordText;
    private int mMinPassLength;
    private int mMaxPassLength;
    /**
     * Set only by sendCompletedResponse and reset in initializeUI; when it is already true, the
     * success callback posts a notification instead of broadcasting again.
     */
    boolean mResponseSent = false;
    private TextView mActionBarTitle;
    private ImageView mAppIconView;
    private Button mInfoButton;
    private Context mContext;
    protected Controller mController;
    /**
     * ControllerCallBack wrapped together with a Handler created when the activity is constructed;
     * this same instance is added in changePassword and removed in onDestroy, so the removal
     * matches the registration.
     */
    private final Controller.Result mControllerResult =
        new ControllerResultUiThreadWrapper<OobePasswordSetupActivity.ControllerCallBack>(
                new Handler(), new ControllerCallBack());
    boolean isSetupWizard = false;
    /**
     * Whether each field currently shows its digits; both start false, matching the masked input.
     */
    private boolean mIsNewPasswordVisible = false;
    private boolean mIsNewrepeatPasswordVisible = false;
    private ImageButton newPasswordBtn;
    private ImageButton newPasswordRepeatBtn;

    /**
     * Only the minimum length goes into the requirement title; the maximum is enforced by the
     * length filters from setMaxLength.
     */
    private void setupPasswordLimits() {
        if (mTitle != null) {
            mTitle.setText(getString(R.string.setup_password_requirement,
                            mMinPassLength));
        }
    }

    /**
     * One LengthFilter array is shared by both fields, so neither accepts more than mMaxPassLength
     * characters, whether typed or pasted.
     */
    private void setMaxLength() {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(mMaxPassLength);
        mPasswordText.setFilters(FilterArray);
        mConfirmPasswordText.setFilters(FilterArray);
    }

    /**
     * Echoes the token extra from the launching intent to the R2G response receiver with created
     * set, then finishes; mResponseSent is set first, so a later success does not broadcast a
     * second time.
     */
    private void sendCompletedResponse() {
        mResponseSent = true;
        Intent intent = getIntent();
        Intent mreceiver = new Intent(AttUtility.getR2gResponseReceiver(-1L));
        mreceiver.putExtra("token",
                intent.getStringExtra("token"));
        mreceiver.putExtra("created", true);
        mreceiver.putExtra("launchReason", "Completed");
        sendBroadcast(mreceiver);
        Log.i(TAG, "VVM Setup Completed");
        finish();
    }

    public static void show(Context context) {
        Intent startNewIntent = new Intent(context,
                OobePasswordSetupActivity.class);
        context.startActivity(startNewIntent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AttUtility.updateWindow(this, newConfig.orientation);
    }

    /**
     * Both the system back key and the footer back button end here: OobeUtils.uponBackPressed gets
     * the launching intent and account id, then the activity finishes and no password request is
     * sent.
     */
    @Override
    public void onBackPressed() {
        OobeUtils.uponBackPressed(mContext, getIntent(),
                getAccountId());
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the callback that changePassword adds; this also runs when changePassword
        // never ran.
        if (mController != null && mControllerResult != null)
            mController.removeResultCallback(mControllerResult);
    }

    /**
     * Order matters here: the limits are read before initializeUI, which uses them for the title,
     * the filters and the first button state, and initSetupDesign runs before it so primaryButton
     * is set when updateSetupButtonState first reads it.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        mSubId = SubscriptionManagerUtil.getSubscriptionId(0);
        setContentView(
                R.layout.vvm_oobe_setup_intialize_password_fragment);
        mMinPassLength = AttUtility.getMinPasswordLength(getAccountId());
        mMaxPassLength = AttUtility.getMaxPasswordLength(getAccountId());
        initSetupDesign();
        mInfoButton = findViewById(R.id.setup_vvm_detailinfo);
        mInfoButton.setOnClickListener(view -> {
            OobeUtils.showVvmInfoDialog(mContext);
        });
        mTitle = (TextView) findViewById(R.id.password_type_text_title);
        mPasswordText = (EditText) findViewById(R.id.editTextEnterPassword);
        mConfirmPasswordText = (EditText)
                findViewById(R.id.editTextConfirmPassword);
        mActionBarTitle = findViewById(R.id.title);
        mAppIconView = findViewById(R.id.appIcon);
        AttUtility.updateWindow(this, getResources().getConfiguration()
                .orientation);
        isSetupWizard = OobeUtils.isSetupWizard(mContext);
        initializeUI();
        mController = Controller.getInstance(Vmail.getAppContext());
    }

    /**
     * Passes the back and setup listeners to OobeUtils and keeps the footer's primary button; if
     * the layout has no FooterBarMixin, primaryButton stays null and updateSetupButtonState
     * returns without doing anything.
     */
    private void initSetupDesign() {
        GlifLayout layout = findViewById(R.id.glifLayoutInitPasswordFragment);
        OobeUtils.initSetupDesignUtil(mContext, layout, mbackOnclickListener,
                mSetupOnclickListener);
        FooterBarMixin footerBarMixin = layout.getMixin(FooterBarMixin.class);
        if (footerBarMixin != null) {
            primaryButton = footerBarMixin.getPrimaryButton();
        }
    }

    private void initializeUI() {
        setupPasswordLimits();
        setMaxLength();
        OobeUtils.initializeUi(mContext, getWindow(), mActionBarTitle,
                mAppIconView);
        mResponseSent = false;
        // One watcher serves both fields because the button state depends on both lengths.
        mPasswordText.addTextChangedListener(newTextChangeListener);
        mConfirmPasswordText.addTextChangedListener(newTextChangeListener);
        newPasswordBtn = findViewById(R.id.imgshowhide1);
        newPasswordRepeatBtn = findViewById(R.id.imgshowhide2);
        newPasswordBtn.setOnClickListener(newPasswordShowHideListener);
        newPasswordRepeatBtn.setOnClickListener(newPasswordRepeatShowHideListener);
        mIsNewPasswordVisible = false;
        mIsNewrepeatPasswordVisible = false;
        updateSetupButtonState();
    }

    /**
     * Rechecks the button on every edit; only onTextChanged acts, and the other two callbacks are
     * empty.
     */
    private TextWatcher newTextChangeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateSetupButtonState();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }
         @Override public void afterTextChanged(Editable s) { }
    };

    /**
     * Switches the first field between masked numeric input (number class with password variation)
     * and plain numeric input, and swaps the eye icon to match; the flag has to flip with the
     * input type, otherwise the next tap would repeat the same state.
     */
    private View.OnClickListener newPasswordShowHideListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (mIsNewPasswordVisible) {
                mPasswordText.setInputType(
                        InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mIsNewPasswordVisible = false;
                newPasswordBtn.setBackgroundResource(R.drawable.create_ic_password_view_off);
            } else {
                mPasswordText.setInputType(
                        InputType.TYPE_CLASS_NUMBER);
                mIsNewPasswordVisible = true;
                newPasswordBtn.setBackgroundResource(R.drawable.create_ic_password_view_on);
            }
        }
    };

    /**
     * The same toggle for the confirmation field, with its own flag so each field can be shown or
     * hidden on its own.
     */
    private View.OnClickListener newPasswordRepeatShowHideListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (mIsNewrepeatPasswordVisible) {
                mConfirmPasswordText.setInputType(
                        InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                mIsNewrepeatPasswordVisible = false;
                newPasswordRepeatBtn.setBackgroundResource(R.drawable.create_ic_password_view_off);
            } else {
                mConfirmPasswordText.setInputType(
                        InputType.TYPE_CLASS_NUMBER);
                mIsNewrepeatPasswordVisible = true;
                newPasswordRepeatBtn.setBackgroundResource(R.drawable.create_ic_password_view_on);
            }
        }
    };

    /**
     * Enables the primary button only when both fields hold between mMinPassLength and
     * mMaxPassLength characters inclusive; with limits of 4 and 7, for example, entries of 4 and 6
     * digits enable it while 3 and 6 do not. Matching and digit rules are checked later in
     * validateForNext, not here.
     */
    private void updateSetupButtonState() {
        if (primaryButton == null) {
            return;
        }
        final CharSequence newCharSequence = mPasswordText.getText();
        final CharSequence confCharSequence = mConfirmPasswordText.getText();
        if (newCharSequence == null
                || confCharSequence == null
                || newCharSequence.length() < mMinPassLength
                || newCharSequence.length() > mMaxPassLength
                || confCharSequence.length() < mMinPassLength
                || confCharSequence.length() > mMaxPassLength) {
            primaryButton.setEnabled(false);
        } else {
            primaryButton.setEnabled(true);
        }
    }


    private View.OnClickListener mbackOnclickListener = view -> {
          Log.i(TAG, "VVM Setup cancelled by USER(back-soft)");
          onBackPressed();
    };

    private View.OnClickListener mSetupOnclickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nextSteps();
                }
            };

    private boolean passwordsMatch() {
        String newPw = mPasswordText.getText().toString();
        String confPw = mConfirmPasswordText.getText().toString();
        return confPw != null ? confPw.equals(newPw) : false;
    }

    /**
     * The callback is added before setTuiPassword so the result reaches ControllerCallBack; the
     * progress dialog opened here is closed by that callback on success and on failure.
     */
    private void changePassword() {
        mController.addResultCallback(mControllerResult);
        createProgressDialog(getString(R.string.setup_updating));
        mController.setTuiPassword(getAccountId(), mTempPassword, null, false);
    }

    /**
     * Maps validateForNext codes: 0 goes ahead with the entered digits, and 3, 5 and 7 each show
     * their own error dialog; any other code would leave the screen unchanged.
     */
    private void nextSteps() {
        int matchStatus = validateForNext();
        if (matchStatus == 0) {
            mTempPassword = mPasswordText.getText().toString();
            changePassword();
        } else if (3 == matchStatus) {
            showErrorDialog(getString(R.string.volte_password_mismatch));
        } else if (5 == matchStatus) {
            showErrorDialog(getString(R.string.volte_repeating_digit_password_error));
        } else if (7 == matchStatus) {
            showErrorDialog(getString(R.string.volte_consecutive_digit_password_error));
        }
    }

    /**
     * Returns 3 when the fields differ, 5 for repeated digits, 7 for a sequence when the account's
     * capability forbids one, and 0 otherwise. The checks run in that order, so a mismatched pair
     * reports 3 even if it is also sequential.
     */
    private int validateForNext() {
        String newPassword = mPasswordText.getText().toString();
        String confPw = mConfirmPasswordText.getText().toString();

        if (!newPassword.equalsIgnoreCase(confPw)) {
            return 3;
        } else {
            Pattern pattern;
            Matcher matcher;

            // Matches when the whole entry is one digit repeated: 1111 matches, 1112 does not.
            String PASSWORD_PATTERN = "([0-9])\\1*";
            pattern = Pattern.compile(PASSWORD_PATTERN);
            matcher = pattern.matcher(newPassword);

            if (matcher.matches()) {
                return 5;
            }

            // Matches digits that contain some digit three times in a row anywhere: 120005 matches
            // through 000, while 1100 does not.
            PASSWORD_PATTERN = "\\d*(\\d)\\1{2}\\d*";
            pattern = Pattern.compile(PASSWORD_PATTERN);
            matcher = pattern.matcher(newPassword);

            if (matcher.matches()) {
                return 5;
            }
            // The sequence rule applies only when the protocol capability for this account
            // disallows sequential passwords.
            if (!ProtocolManager.getProtocol(getAccountId())
                    .getCapability(getAccountId()).isSequentialPwdAllowed()) {
                if (isSequentialPassword(newPassword)) {
                    return 7;
                }
            }
            com.samsung.vvm.utils.Log.i(TAG, "pwd match");
            return 0;
        }
    }

    /**
     * True when the entry is a contiguous run of 0123456789 or 9876543210, such as 3456 or 6543;
     * 1357 is not, and neither is 9012, because neither string wraps from 9 back to 0.
     */
    private boolean isSequentialPassword(String password) {
        String seqAsc = "0123456789";
        String seqDesc = "9876543210";
        return seqAsc.contains(password) || seqDesc.contains(password);
    }

    /**
     * Both overloads close any progress dialog before showing the error, so a failed request does
     * not leave the progress dialog on screen.
     */
    private void showErrorDialog(MessagingException ex) {
        dismissProgressDialog();
        ErrorDialog.newInstance(mContext, this, ex).onCreateDialog().show();
    }

    private void showErrorDialog(String error) {
        dismissProgressDialog();
        ErrorDialog.newInstance(mContext, this, error).onCreateDialog().show();
    }

    /**
     * Called from the ErrorDialog OK button, which passes true, so both fields are emptied (the
     * watcher then rechecks the button) and focus returns to the first field.
     */
    private void onErrorDialogEditButton(boolean isPwdError) {
        if (isPwdError) {
            //clear both pwd.
            mPasswordText.setText("");
            mConfirmPasswordText.setText("");
        }

        mPasswordText.requestFocus();
    }

    /**
     * A Dialog subclass that only holds the values: onCreateDialog builds and returns a separate
     * AlertDialog, which is the one callers show, with the stored message and an OK button that
     * calls back into the activity.
     */
    public static class ErrorDialog extends Dialog {
        public static final String TAG = "UnifiedVVM_ErrorDialog";
        private Context context;
        private String message;
        private OobePasswordSetupActivity mActivity;

        public ErrorDialog(Context context,
                           OobePasswordSetupActivity activity, String msg) {
            super(context);
            this.context = context;
            message = msg;
            mActivity = activity;
        }

        /**
         * Turns the exception into display text through OobeUtils.getErrorString.
         */
        public static ErrorDialog newInstance(Context context,
                                              OobePasswordSetupActivity activity, MessagingException ex) {
            return new ErrorDialog(context, activity,
                    OobeUtils.getErrorString(context, ex));
        }

        public static ErrorDialog newInstance(Context context,
                        OobePasswordSetupActivity activity, String error) {
            return new ErrorDialog(context, activity, error);
        }

        public Dialog onCreateDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(context.getString(
                            R.string.account_setup_failed_dlg_title))
                    .setMessage(message)
                    .setCancelable(true);
            builder.setPositiveButton(
                    context.getString(R.string.oobe_setup_dialog_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            mActivity.onErrorDialogEditButton(true);

                        }
                    });
            return builder.create();
        }
    }


    class ControllerCallBack extends Controller.Result {
        /**
         * A result counts as success when it is null or its exception type is -1. On success the
         * new password goes into the account's host auth, status and auth state are set,
         * close_nut_done is recorded and the mailbox list is refreshed. If sendCompletedResponse
         * has not run yet it broadcasts and finishes; otherwise a notification reports success.
         * Any other result shows the error dialog.
         */
        @Override
        public void passwordChangeNotify(final MessagingException result, long accountId,
                boolean bfinish) {
            Log.i(TAG, "passwordChangeNotify result="+(result==null?result:result.toString()));
            dismissProgressDialog();
            if (result == null || result.getExceptionType() == -1) {
                Log.i(TAG, "IMAP Update Password OK");
                mController.updateHostAuthDetails(accountId, mTempPassword, null, null, -1);
                VolteUtility.setStatus("I", getAccountId());
                VolteUtility.setAuthState(accountId, -1);
                Preference.putBoolean("close_nut_done", true, accountId);
                Controller.getInstance(Vmail.getAppContext()).
                    updateMailboxList(accountId);
                // The temporary password was already used by updateHostAuthDetails above; the
                // cleared value is also passed to AttSetupData.
                mTempPassword = null;
                AttSetupData.setTempPassword(mTempPassword);
                if (!mResponseSent) {
                    sendCompletedResponse();
                } else {
                    Context context = getApplicationContext();
                    // Tapping the notification opens VmailActivity in a fresh task, with
                    // FROM_NOTIFICATION set.
                    Intent i = new Intent(context, VmailActivity.class);
                    i.putExtra("FROM_NOTIFICATION", true);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pi = PendingIntent.getActivity(context, 0, i,
                            PendingIntent.FLAG_UPDATE_CURRENT
                                    | PendingIntent.FLAG_IMMUTABLE);
                    Notification notification = new Notification.Builder(context,
                            "att_normal_new")
                            .setContentTitle(getApplicationContext().getString(
                                    R.string.vvm_notification_title))
                            .setContentText("VVM setup successfully completed.")
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentIntent(pi)
                            .build();
                    // Auto-cancel removes the notification once it is tapped.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    NotificationManager notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(141,
                            notification);
                }
            } else {
                showErrorDialog(result);
            }
        }
    }

    /**
     * Reapplies immersive mode each time the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            OobeUtils.showImmersiveMode(mContext, getWindow(),
                    mActionBarTitle, mAppIconView);
        }
    }

}
