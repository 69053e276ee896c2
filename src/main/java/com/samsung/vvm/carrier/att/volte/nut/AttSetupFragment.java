/*
 * Base for the setup screens hosted by AttSetupActivity: it maps tag strings to screen instances,
 * tracks attach and pause state, and offers shared progress and error dialogs. On attach, each
 * screen stores its tag in AttSetupData and keeps the host as mActivity. On create, it reads slot
 * index and subscription id from its arguments and resolves the account id in the background into
 * AttSetupData, which getAccountId reads back. The progress dialog is a DialogFragment looked up
 * by a fixed tag, so show and dismiss can find one added earlier. Subclasses supply the tag and
 * the back handling.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.app.Activity;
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
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.utility.VmailAsyncTask;

public abstract class AttSetupFragment extends Fragment {
    private static final String LOG_TAG = "UnifiedVVM_" + AttSetupFragment.class.getSimpleName();
    protected AttSetupActivity mActivity;
    protected AlertDialog mAlertDialog;
    protected boolean mAttached;
    protected AttSetupProgressDialog mProgressDialog;
    protected boolean mPaused = false;
    protected int mSlotIndex = -1;
    protected int mSubId = -1;

    /**
     * A null tag throws, and an unrecognised tag returns null, so callers must handle a null
     * result. For example, AttWelcomeFragment.TAG yields a new AttWelcomeFragment. The
     * enter-password screen is matched by its literal tag string.
     */
    static AttSetupFragment createFragmentForTag(String tag) {
        Log.i(LOG_TAG, "create, tag = " + tag);
        if (tag == null) {
            throw new IllegalArgumentException("No tag specified");
        } else if (AttNotProvisionedFragment.TAG.equals(tag)) {
            return new AttNotProvisionedFragment();
        } else {
            if (AttChangePasswordFragment.TAG.equals(tag)) {
                return new AttChangePasswordFragment();
            }
            if ("UnifiedVVM_AttEnterPasswordFragment".equals(tag)) {
                return new AttEnterPasswordFragment();
            }
            if (AttSetupWaitingFragment.TAG.equals(tag)) {
                return new AttSetupWaitingFragment();
            }
            if (AttSetupCompleteFragment.TAG.equals(tag)) {
                return new AttSetupCompleteFragment();
            }
            if (AttWelcomeFragment.TAG.equals(tag)) {
                return new AttWelcomeFragment();
            }
            if (AttADNNotReceivedFragment.TAG.equals(tag)) {
                return new AttADNNotReceivedFragment();
            }
            if (AttSetupErrorFragment.TAG.equals(tag)) {
                return new AttSetupErrorFragment();
            }
            return null;
        }
    }

    /**
     * When the field is empty, the dialog is looked up in the fragment manager by its tag, so a
     * dialog added before this field was set can still be dismissed. Dismissing allowing state
     * loss lets this run after the activity has saved its state.
     */
    protected void dismissProgressDialog() {
        if (this.mProgressDialog == null) {
            this.mProgressDialog = (AttSetupProgressDialog) getFragmentManager().findFragmentByTag(AttSetupProgressDialog.DIALOG_TAG);
        }
        if (this.mProgressDialog != null) {
            this.mProgressDialog.dismissAllowingStateLoss();
            this.mProgressDialog = null;
        }
    }

    /**
     * The value is written asynchronously by onCreate, and directly by the waiting screen, so a
     * read right after creation may still return what was stored before.
     */
    protected final long getAccountId() {
        return AttSetupData.getAccountId();
    }

    /**
     * Subclasses that are error screens override this to return true.
     */
    protected boolean isForError() {
        return false;
    }

    protected abstract void onBackPressed();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // getFragmentTag runs before mActivity is assigned. The cast on the next line throws
        // ClassCastException if the host is not an AttSetupActivity.
        AttSetupData.setCurrentFragmentTag(getFragmentTag());
        this.mActivity = (AttSetupActivity) context;
        this.mAttached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so slot, subscription and dialog
        // fields survive activity re-creation.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getInt returns 0 for a missing key, so the -1 defaults remain only when there
            // are no arguments at all.
            this.mSlotIndex = arguments.getInt("SLOT_INDEX");
            this.mSubId = arguments.getInt("SUBSCRIPTION_ID");
        }
        Log.i(getFragmentTag(), "onCreate, mSlotIndex = " + this.mSlotIndex + ", mSubId = " + this.mSubId);
        // Restores the account for mSubId off the UI thread and publishes its id to AttSetupData
        // for getAccountId.
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                AttSetupData.setAccountId(VolteUtility.getAccountId(Account.restoreAccount(Vmail.getAppContext(), AttSetupFragment.this.mSubId)));
            }
        });
    }

    @Override
    public void onDetach() {
        this.mAttached = false;
        super.onDetach();
    }

    @Override
    public void onPause() {
        // mPaused and mAttached together gate showProgressDialog.
        this.mPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mPaused = false;
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. OK finishes the host with result 13,
     * provided the fragment is still attached.
     */
    public void showErrorDialog(int messageResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.compose_discard_title);
        builder.setMessage(messageResId).setCancelable(false).setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Activity activity = AttSetupFragment.this.getActivity();
                if (activity != null) {
                    activity.setResult(13);
                    activity.finish();
                }
            }
        });
        this.mAlertDialog = builder.create();
        this.mAlertDialog.show();
    }

    protected void showProgressDialog(String progressMessage) {
        // Skips showing while detached or paused, so no fragment transaction is started while the
        // screen is not active.
        if (this.mAttached && !this.mPaused) {
            FragmentManager fragmentManager = getFragmentManager();
            this.mProgressDialog = (AttSetupProgressDialog) fragmentManager.findFragmentByTag(AttSetupProgressDialog.DIALOG_TAG);
            // If a dialog with the tag already exists, it is reused and keeps its earlier message.
            if (this.mProgressDialog == null) {
                this.mProgressDialog = AttSetupProgressDialog.newInstance(this, progressMessage);
                fragmentManager.beginTransaction().add(this.mProgressDialog, AttSetupProgressDialog.DIALOG_TAG).commitAllowingStateLoss();
            }
        }
    }

    protected abstract String getFragmentTag();

    /**
     * Indeterminate, non-cancellable spinner shown while a setup step runs.
     */
    public static class AttSetupProgressDialog extends DialogFragment {
        private static final String DIALOG_TAG = ("UnifiedVVM_" + AttSetupProgressDialog.class.getSimpleName());
        /**
         * Static, so every instance shares one message: newInstance sets it and onCreateDialog
         * reads it, and the latest newInstance call wins.
         */
        private static String message;

        public static AttSetupProgressDialog newInstance(Fragment fragment, String progressMessage) {
            AttSetupProgressDialog dialog = new AttSetupProgressDialog();
            message = progressMessage;
            dialog.setTargetFragment(fragment, 0);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();
            // Together with onDestroyView clearing the dismiss message, retaining the instance
            // keeps the dialog from being dismissed when its view is torn down during re-creation.
            setRetainInstance(true);
            setCancelable(false);
            ProgressDialog progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            // Style 0 is ProgressDialog.STYLE_SPINNER.
            progressDialog.setProgressStyle(0);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            return progressDialog;
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }
    }
}
