/*
 * Shows a waiting screen while the app waits for the carrier's status-message result, then routes
 * to the next setup screen. While the view exists, it registers a controller result callback
 * wrapped with a Handler. A result of exception type -1 reads the per-account "st_tmo" flag and
 * opens either the password screen or the completion screen. A result of type 28 opens the error
 * screen. A null exception or any other type leaves the screen as it is.
 */
package com.samsung.vvm.carrier.tmo.volte.nut;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

public class TmoSetupWaitingFragment extends TmoSetupFragment {
    public static final String TAG = "UnifiedVVM_" + TmoSetupWaitingFragment.class.getSimpleName();

    protected Controller mController;
    private FrameLayout mContainer = null;

    /**
     * The Handler is created with the constructing thread's looper when the fragment is
     * instantiated, and it is passed to the wrapper together with StatusResultCallback.
     */
    private final Controller.Result mResultCallback = new ControllerResultUiThreadWrapper<>(
            new Handler(),
            new StatusResultCallback());


    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        mController = Controller.getInstance(Vmail.getAppContext());
        // This registration is paired with removeResultCallback in onDestroyView, so results reach
        // this fragment only while its view exists.
        mController.addResultCallback(mResultCallback);
        mContainer = new FrameLayout(getActivity());
        // The layout is inflated with no parent and then placed inside a new FrameLayout, which
        // becomes the fragment's root view.
        View view = inflater.inflate(R.layout.vvm_setup_waiting_att, null);
        mContainer.addView(view);
        return mContainer;
    }

    @Override
    public void onDestroyView() {
        mController.removeResultCallback(mResultCallback);
        super.onDestroyView();
    }

    private void processFlowAfterSms(long accountId) {
        // A true "st_tmo" value for the account means a password is still needed; false, or an
        // unset value, goes straight to the completion screen.
        boolean showPasswordFragment = Preference.getBoolean(
                "st_tmo", accountId
        );
        Log.d(TAG, "processFlowAfterSms, status =" + showPasswordFragment + ", accountId = " + accountId);
        (showPasswordFragment ? mShowPasswordRunnable : mShowCompleteRunnable).run();
    }

    /**
     * Both runnables navigate through mActivity, so they must run while the fragment is attached.
     */
    private Runnable mShowCompleteRunnable = new Runnable() {
        public void run() {
            // Move onto the setup complete screen
            mActivity.showFragment(TmoSetupCompleteFragment.TAG);
        }
    };

    private Runnable mShowPasswordRunnable = new Runnable() {
        public void run() {
            // Move onto the enter password screen
            mActivity.showFragment("UnifiedVVM_TmoEnterPasswordFragment");
        }
    };

    class StatusResultCallback extends Controller.Result {
        @Override
        public void statusMessageReceived(MessagingException messagingException, long accountId) {
            // An exception object carries the status result. Type -1 counts as the success path,
            // and the account id is passed on so the per-account flag can be read.
            if (messagingException != null
                    && messagingException.getExceptionType() == -1) {
                processFlowAfterSms(accountId);
            } else if (messagingException != null
                    && messagingException.getExceptionType() == 28) {
                mActivity.showFragment(TmoSetupErrorFragment.TAG);
            }
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onBackPressed() {

    }
}
