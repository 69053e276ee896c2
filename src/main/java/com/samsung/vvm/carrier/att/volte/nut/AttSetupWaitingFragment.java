/*
 * Waits for the carrier's status reply after setup has started, then moves the host activity to
 * the matching next screen. onCreateView registers a Controller result callback wrapped so that
 * results arrive through a Handler, and onDestroyView removes it again. statusMessageReceived
 * decides between processFlowAfterSms and the ADN-not-received screen. processFlowAfterSms reads
 * the stored status for the account and runs one of five Runnables, each of which asks mActivity
 * to show a screen by tag. The back handler does nothing while waiting.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.utils.Log;

public class AttSetupWaitingFragment extends AttSetupFragment {
    public static final String TAG = "UnifiedVVM_" + AttSetupWaitingFragment.class.getSimpleName();
    protected Controller mController;
    private FrameLayout container = null;
    /**
     * The Handler is created when the fragment is constructed, on that thread's looper, and the
     * wrapper delivers controller results there.
     */
    private final Controller.Result controllerResult = new ControllerResultUiThreadWrapper<>(new Handler(), new StatusResultCallback());
    /**
     * Each action uses mActivity, which the base class sets in onAttach, so these actions must
     * only run while attached.
     */
    private Runnable adnNotReceivedAction = new Runnable() {
        @Override
        public void run() {
            AttSetupWaitingFragment.this.mActivity.showFragment(AttADNNotReceivedFragment.TAG);
        }
    };
    private Runnable notProvisionedAction = new Runnable() {
        @Override
        public void run() {
            AttSetupWaitingFragment.this.mActivity.showFragment(AttNotProvisionedFragment.TAG);
        }
    };
    private Runnable enterPasswordAction = new Runnable() {
        @Override
        public void run() {
            AttSetupWaitingFragment.this.mActivity.showFragment("UnifiedVVM_AttEnterPasswordFragment");
        }
    };
    private Runnable setupCompleteAction = new Runnable() {
        @Override
        public void run() {
            AttSetupWaitingFragment.this.mActivity.showFragment(AttSetupCompleteFragment.TAG);
        }
    };
    private Runnable changePasswordAction = new Runnable() {
        @Override
        public void run() {
            AttSetupWaitingFragment.this.mActivity.showFragment(AttChangePasswordFragment.TAG);
        }
    };

    class StatusResultCallback extends Controller.Result {
        StatusResultCallback() {
        }

        @Override
        public void statusMessageReceived(MessagingException messagingException, long accountId) {
            StringBuilder sb = new StringBuilder();
            sb.append("statusMessageReceived accountId+");
            sb.append(accountId);
            sb.append(" result=");
            sb.append(messagingException == null ? null : messagingException.toString());
            Log.i(AttSetupWaitingFragment.TAG, sb.toString());
            // A null exception or type NO_ERROR always proceeds. Any other type still proceeds when a
            // status is stored for the account; only a missing status goes to the ADN-not-received
            // screen.
            if (messagingException != null && messagingException.getExceptionType() != MessagingException.NO_ERROR) {
                if (!TextUtils.isEmpty(VolteUtility.getStatus(accountId))) {
                    AttSetupWaitingFragment.this.processFlowAfterSms(accountId);
                } else {
                    AttSetupWaitingFragment.this.adnNotReceivedAction.run();
                }
            } else {
                AttSetupWaitingFragment.this.processFlowAfterSms(accountId);
            }
        }
    }

    /**
     * Routes by stored status. For example, "I" with the password in the ADN and the user
     * authenticated goes to setup complete, and "I" otherwise goes to enter password. "C" or "R"
     * goes to change password. Any other or missing status goes to not provisioned when the
     * account is not VVM-capable, otherwise to ADN-not-received.
     */
    private void processFlowAfterSms(long accountId) {
        String status = VolteUtility.getStatus(accountId);
        Runnable runnable;
        // Stores the account id before routing, so the next screen's getAccountId reads this
        // account.
        AttSetupData.setAccountId(accountId);
        Log.i(TAG, "processFlowAfterSms, accountId = " + accountId + ", status = " + status);
        // Comparing from the literal side keeps a null status from throwing; a null status falls
        // through to the capability check.
        if ("I".equals(status)) {
            if (AttUtility.isPasswordIsInAdn(accountId) && AttUtility.isAttUserAuthenticated(accountId)) {
                runnable = this.setupCompleteAction;
            } else {
                runnable = this.enterPasswordAction;
            }
        } else if ("C".equals(status) || "R".equals(status)) {
            runnable = this.changePasswordAction;
        } else if (!AttUtility.isVvmCapable(accountId)) {
            runnable = this.notProvisionedAction;
        } else {
            runnable = this.adnNotReceivedAction;
        }
        runnable.run();
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    protected void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the inner content is swapped, so the view returned from onCreateView stays in
        // place. This relies on onCreateView having created the container.
        this.container.removeAllViews();
        this.container.addView(LayoutInflater.from(getActivity()).inflate(R.layout.vvm_setup_waiting_att, null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        this.mController = Controller.getInstance(Vmail.getAppContext());
        // Registered each time the view is created and removed in onDestroyView, so each
        // registration has a matching removal.
        this.mController.addResultCallback(this.controllerResult);
        // The wrapper FrameLayout exists so that onConfigurationChanged can re-inflate the layout
        // inside it.
        this.container = new FrameLayout(getActivity());
        this.container.addView(inflater.inflate(R.layout.vvm_setup_waiting_att, null));
        return this.container;
    }

    @Override
    public void onDestroyView() {
        // Removing the callback stops status results from reaching this fragment after its view is
        // gone.
        this.mController.removeResultCallback(this.controllerResult);
        super.onDestroyView();
    }
}
