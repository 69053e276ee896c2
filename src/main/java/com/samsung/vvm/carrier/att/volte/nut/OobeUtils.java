/*
 * Collects the static helpers used by the out-of-box setup screens. isSetupWizard reads the global
 * provisioning flag, and getFlags, showImmersiveMode and showVvmInfoDialog use it to hide the
 * system bars only while the device is still unprovisioned. initializeUi colours the bars and
 * registers a listener that calls showImmersiveMode again. initSetupDesignUtil collapses the
 * layout header and wires the two footer buttons. uponBackPressed broadcasts a cancellation
 * result, and getErrorString turns a MessagingException into display text.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.Settings;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.setupcompat.template.FooterBarMixin;
import com.google.android.setupcompat.template.FooterButton;
import com.google.android.setupdesign.GlifLayout;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.common.MessagingException;

public class OobeUtils {
    private static final String TAG = "UnifiedVVM_OobeUtils";

    /**
     * Sends a broadcast to the receiver intent built by AttUtility.getR2gResponseReceiver(-1L). It
     * carries back the "token" extra from the incoming intent together with created="cancelled",
     * configured=true and launchReason="backButton". A missing token extra is passed on as a null
     * extra.
     */
    public static void uponBackPressed(Context context, Intent data, long clientId) {
        final String token = data.getStringExtra("token");
        final Intent responseIntent = new Intent(AttUtility.getR2gResponseReceiver(-1L));
        responseIntent.putExtra("token", token);
        responseIntent.putExtra("created", "cancelled");
        responseIntent.putExtra("configured", true);
        responseIntent.putExtra("launchReason", "backButton");
        context.sendBroadcast(responseIntent);
        Log.i(TAG, "VVM Setup cancelled by USER(back-default)");
    }

    /**
     * DEVICE_PROVISIONED defaults to 0 here when the setting is absent, so an unset value also
     * counts as being inside the setup wizard.
     */
    public static boolean isSetupWizard(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0) == 0;
    }

    /**
     * The layout flags let content extend under the status and navigation bars, and
     * HIDE_NAVIGATION hides the navigation bar. IMMERSIVE keeps it hidden until the user swipes
     * from the edge.
     */
    public static int getFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
    }

    /**
     * Does nothing once the device is provisioned.
     */
    public static void showImmersiveMode(Context context, Window window, TextView actionBarTitle,
            ImageView appIconView) {
        if (isSetupWizard(context)) {
            window.getDecorView().setSystemUiVisibility(getFlags());
            // The visible display frame is measured after the flags are applied, so its top edge
            // gives the height still covered at the top of the window. That height becomes the top
            // padding of the title and the icon, keeping them below that area. Start, end and
            // bottom padding are kept as they were.
            final Rect visibleDisplayFrame = new Rect();
            window.getDecorView().getWindowVisibleDisplayFrame(visibleDisplayFrame);
            final int top = visibleDisplayFrame.top;
            actionBarTitle.setPaddingRelative(actionBarTitle.getPaddingStart(), top,
                    actionBarTitle.getPaddingEnd(), actionBarTitle.getPaddingBottom());
            appIconView.setPaddingRelative(appIconView.getPaddingStart(), top,
                    appIconView.getPaddingEnd(), appIconView.getPaddingBottom());
        }
    }

    public static void initializeUi(Context context, Window window, TextView actionBarTitle,
            ImageView appIconView) {
        // The window must draw its own bar backgrounds, and translucent status must be cleared, or
        // the status bar colour set on the next lines has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.oobe_base_color));
        window.setNavigationBarColor(context.getResources().getColor(R.color.oobe_base_color));
        // The listener keeps a reference to the passed views and window, so immersive mode is
        // reapplied whenever a visibility change reports the fullscreen flag cleared, for example
        // after the user swipes the bars in.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                showImmersiveMode(context, window, actionBarTitle, appIconView);
            }
        });
    }

    public static void initSetupDesignUtil(Context mContext, GlifLayout viewRoot, View.OnClickListener backButtonlistener,
            View.OnClickListener setUpButtonlistener) {
        // The header view is first given a height and top and bottom margins of glif_remove_area
        // and then hidden with GONE. As a GONE view it takes no space in the layout.
        final TextView headerTextView = viewRoot.getHeaderTextView();
        ViewGroup.MarginLayoutParams headerLp = (ViewGroup.MarginLayoutParams) headerTextView.getLayoutParams();
        headerLp.height = mContext.getResources().
                getDimensionPixelSize(R.dimen.glif_remove_area);
        headerTextView.setLayoutParams(headerLp);
        ViewGroup.MarginLayoutParams paddingLayout =
                (ViewGroup.MarginLayoutParams) headerTextView.getLayoutParams();
        paddingLayout.topMargin = mContext.getResources().
                getDimensionPixelSize(R.dimen.glif_remove_area);
        paddingLayout.bottomMargin = mContext.getResources().
                getDimensionPixelSize(R.dimen.glif_remove_area);
        headerTextView.setLayoutParams(paddingLayout);
        viewRoot.setBackgroundBaseColor(mContext.
                getColorStateList(R.color.actionbar_text_color));
        viewRoot.getHeaderTextView().setVisibility(View.GONE);

        // Skip is added as the secondary footer button and runs the back listener. Next is added
        // as the primary button and runs the setup listener, so a caller's "skip" and "set up"
        // handling comes from the two listeners passed in.
        FooterBarMixin mixin = viewRoot.getMixin(FooterBarMixin.class);
        FooterButton secondaryButton = new FooterButton.Builder(mContext)
                .setText(mContext.getString(R.string.vvm_setup_skip))
                .setButtonType(FooterButton.ButtonType.SKIP)
                .setListener(backButtonlistener)
                .build();
        FooterButton primaryButton = new FooterButton.Builder(mContext)
                .setText(mContext.getString(R.string.vvm_setup))
                .setButtonType(FooterButton.ButtonType.NEXT)
                .setListener(setUpButtonlistener)
                .build();
        mixin.setSecondaryButton(secondaryButton);
        mixin.setPrimaryButton(primaryButton);
    }

    public static void showVvmInfoDialog(Context context) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.oobe_setup_about_visual_voicemail);
        alert.setPositiveButton(R.string.oobe_setup_dialog_ok, (dialog, which) -> dialog.dismiss());
        // The layout is inflated with a null parent because the dialog supplies its own container
        // for custom views.
        alert.setView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.vvm_oobe_setup_vvm_info_dialog, null));
        AlertDialog dialog = alert.create();
        dialog.show();
        // The dialog has a window of its own, separate from the activity's, so during setup the
        // same immersive flags are applied to it after show().
        if (isSetupWizard(context)) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(getFlags());
        }
    }

    /**
     * Example: type 5 with message "bad login" selects auth_message_fmt and returns it formatted
     * with "bad login". Type 5 with an empty message returns auth_message unformatted. Any other
     * type not listed keeps the server-message default when the message is empty, and otherwise
     * uses the exception's own message id.
     */
    public static String getErrorString(Context context, MessagingException messagingException) {
        String message = messagingException.getMessage();
        if (message != null) {
            // Trimming before the emptiness checks means a message of only whitespace is treated
            // as empty.
            message = message.trim();
        }
        int resId = R.string.account_setup_failed_dlg_server_message;
        // Exception type codes as reported by MessagingException
        switch (messagingException.getExceptionType()) {
            case 5:
                resId = !TextUtils.isEmpty(message) ? R.string.account_setup_failed_dlg_auth_message_fmt : R.string.account_setup_failed_dlg_auth_message;
                break;
            case 13:
                resId = R.string.account_setup_failed_check_credentials_message;
                break;
            case 14:
                resId = R.string.account_setup_failed_access_denied;
                break;
            default:
                if (!TextUtils.isEmpty(message)) {
                    resId = messagingException.getErrorMessageId();
                }
                break;
        }
        // This check runs after the switch, so type 1 always ends with the I/O-error string,
        // whatever the switch chose.
        if (messagingException.getExceptionType() == 1) {
            resId = R.string.account_setup_failed_ioerror;
        }
        // The trimmed message fills the string's format argument only when it is non-empty.
        // Otherwise the resource is returned as is.
        return TextUtils.isEmpty(message) ? context.getString(resId) : context.getString(resId, message);
    }
}
