/*
 * Runs the shared base behaviour for the setup screens hosted by TmoSetupActivity. onCreate reads
 * the SIM slot and subscription id from the fragment arguments, and subclasses use them later. A
 * static factory turns a screen tag into a new subclass instance. A single progress DialogFragment
 * is shown and dismissed by its fragment-manager tag, so a recreated fragment can still find it.
 * The base also shows a simple error alert and resolves the account id from the slot's primary
 * line number. The mAttached and mPaused flags gate the progress dialog.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;

public abstract class TmoSetupFragment extends Fragment {
    /**
     * Set true in onAttach and false in onDetach; showProgressDialog does nothing while it is
     * false, because it needs a host fragment manager.
     */
    protected boolean mAttached;
    protected boolean mPaused = false;
    /**
     * Both ids stay -1 only when no arguments bundle was given; with a bundle that lacks a key,
     * Bundle.getInt yields 0 instead.
     */
    protected int mSlotIndex = -1;
    protected int mSubId = -1;
    protected AlertDialog mAlertDialog;
    protected TmoSetupProgressDialog mProgressDialog;
    protected TmoSetupActivity mActivity;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be a TmoSetupActivity or this cast throws ClassCastException; subclasses
        // rely on mActivity for navigation, such as showFragment and finish.
        mActivity = (TmoSetupActivity) context;
        mAttached = true;
    }

    @Override
    public void onDetach() {
        mAttached = false;
        super.onDetach();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, including mSlotIndex, mSubId and dialog
        // references, across configuration changes instead of being recreated.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSlotIndex = bundle.getInt("SLOT_INDEX");
            mSubId = bundle.getInt("SUBSCRIPTION_ID");
        }
        Log.d(getFragmentTag(), "onCreate, mSlotIndex = " + mSlotIndex + ", mSubId = " + mSubId);
    }

    protected abstract String getFragmentTag();

    protected abstract void onBackPressed();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
    }

    /**
     * A null tag throws, and an unknown tag returns null, so callers must handle null. The
     * password screen is matched by a literal tag string rather than a TAG constant.
     */
    static TmoSetupFragment newFragmentForTag(String tag) {
        if (tag == null) {
            throw new IllegalArgumentException("No tag specified");
        }
        if (TmoSetupWaitingFragment.TAG.equals(tag)) {
            return new TmoSetupWaitingFragment();
        }
        if (TmoWelcomeFragment.TAG.equals(tag)) {
            return new TmoWelcomeFragment();
        }
        if ("UnifiedVVM_TmoEnterPasswordFragment".equals(tag)) {
            return new TmoEnterPasswordFragment();
        }
        if (TmoSetupCompleteFragment.TAG.equals(tag)) {
            return new TmoSetupCompleteFragment();
        }
        if (TmoSetupErrorFragment.TAG.equals(tag)) {
            return new TmoSetupErrorFragment();
        }
        return null;
    }

    protected void showProgressDialog(String message) {
        // Returns without showing anything while detached or paused.
        if (!mAttached || mPaused) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        // Looking up by tag first means repeated calls reuse a dialog already on screen instead of
        // stacking a second one. A new dialog is added only when none exists, and
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        mProgressDialog = (TmoSetupProgressDialog) fm.findFragmentByTag(
                TmoSetupProgressDialog.PROGRESS_DIALOG_TAG);
        if (mProgressDialog == null) {
            mProgressDialog = TmoSetupProgressDialog.newInstance(this, message);
            fm.beginTransaction()
                    .add(mProgressDialog, TmoSetupProgressDialog.PROGRESS_DIALOG_TAG)
                    .commitAllowingStateLoss();
        }
    }

    protected void dismissProgressDialog() {
        // The field can be null while the dialog still exists, for example after another code path
        // cleared it, so the dialog is recovered by tag before dismissing.
        if (mProgressDialog == null) {
            FragmentManager fm = this.getFragmentManager();
            mProgressDialog = (TmoSetupProgressDialog) fm.findFragmentByTag(
                    TmoSetupProgressDialog.PROGRESS_DIALOG_TAG);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismissAllowingStateLoss();
            // Cleared so the next show or dismiss starts from a fresh tag lookup.
            mProgressDialog = null;
        }
    }

    public static class TmoSetupProgressDialog extends DialogFragment {
        private static final String PROGRESS_DIALOG_TAG = "UnifiedVVM_"
                + TmoSetupProgressDialog.class.getSimpleName();
        /**
         * This message is static, so every dialog instance shares it. newInstance writes it and
         * onCreateDialog reads it, so a dialog always shows the text from the most recent
         * newInstance call, not from a saved bundle.
         */
        private static String message = null;

        public static TmoSetupProgressDialog newInstance(Fragment fragment, String msg) {
            TmoSetupProgressDialog dialog = new TmoSetupProgressDialog();
            message = msg;
            // Request code 0; the calling fragment is recorded as the target.
            dialog.setTargetFragment(fragment, 0);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();
            setRetainInstance(true);
            // Cancel is disabled on both the DialogFragment and the inner ProgressDialog, so
            // neither back nor an outside touch closes the spinner; only dismissProgressDialog
            // does.
            setCancelable(false);
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(message);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                // For a retained dialog, clearing the dismiss message stops the dialog's own
                // teardown from dismissing it when its view is destroyed during a configuration
                // change.
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }
    }

    /**
     * getActivity must be non-null when this runs. The built dialog is cancelable, its OK button
     * simply cancels it, and the dialog is kept in mAlertDialog.
     */
    public void showErrorDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.compose_discard_title);
        builder.setMessage(messageId)
                .setCancelable(true)
                .setPositiveButton(R.string.okay_action, (dialog, id) -> dialog.cancel());
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Returns false by default; subclasses may override it.
     */
    protected boolean isForError() {
        return false;
    }

    /**
     * Looks up the primary line number for mSlotIndex, then finds the account stored with that
     * number. It returns that account's id, or -1 when no account matches; each call repeats the
     * lookup.
     */
    protected final long getAccountId() {
        String lineNumber = TmoUtility.getPrimaryMsisdn(Vmail.getAppContext(), mSlotIndex);
        Log.d("UnifiedVVM_TmoSetupFragment", "linenumber= " + lineNumber);
        VmailContent account = Account.restoreAccountInfoWithLineNumber(
                Vmail.getAppContext(), lineNumber
        );
        Log.d("UnifiedVVM_TmoSetupFragment", " accountid=" + ((account != null) ? account.mId : -1L));
        return (account != null) ? account.mId : -1L;
    }
}
