/*
 * Answers a broadcast request with a response broadcast whose action comes from the request's
 * responseReceiver extra. The response carries the request's token plus version, support and
 * eligibility extras. onReceive sends a default, not-eligible response in three cases: the
 * SMS/phone permission is missing, the user is authenticated with close_nut_done set, or no MSISDN
 * is available. Otherwise it answers at once from the stored status, or it sends a status SMS and
 * waits. During that wait, a StatusMessageCallback registered on the Controller answers when the
 * reply arrives, and a runnable posted ten seconds later sends the default response. The intents
 * and responseSent are instance state shared by these paths.
 */
package com.samsung.vvm.carrier.att.volte.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.sms.BaseSmsReceiver;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class R2GReceiver extends BaseSmsReceiver {
    /**
     * Milliseconds that timeoutRunnable waits for the status reply: 10 * 1000 = 10000.
     */
    public static final int TIMEOUT_ADN = 10 * 1000;
    private Intent requestIntent;
    private Intent responseIntent;
    private String launchType;
    /**
     * Bound to the looper of the thread that builds the receiver; the same instance must be used
     * to post and to remove timeoutRunnable.
     */
    private Handler handler = new Handler();
    protected Controller mController;
    /**
     * Set after sendStatusResponse broadcasts, so a status reply that arrives later does not send
     * a second response.
     */
    private boolean responseSent = false;

    private final Controller.Result resultCallback = new ControllerResultUiThreadWrapper<>(
            new Handler(), new StatusMessageCallback());

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // reset flag
            AttUtility.setMoSmsSent(false, getAccountId());
            // Unregistering here stops a status reply that arrives after the timeout from also
            // running sendStatusResponse.
            if (mController != null && resultCallback != null) {
                mController.removeResultCallback(resultCallback);
            }
            sendDefaultResponse();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("UnifiedVVM_R2GReceiver", "VVM received R2G broadcast intent = " + intent);
        Log.i("UnifiedVVM_R2GReceiver", "VVM Ver Name : " + AttUtility.getVvmVersion(context));

        requestIntent = intent;
        mContext = context;
        long accountId = getAccountId();
        // Every response path below broadcasts this intent, so its action is whatever the caller
        // named.
        responseIntent = new Intent(intent.getStringExtra("responseReceiver"));
        launchType = intent.getStringExtra("launchType");
        AttUtility.setR2gLaunchType(launchType, accountId);
        // The receiver name is stored under id -1, while the launch type above is stored under the
        // current account id.
        AttUtility.setR2gResponseReceiver(intent.getStringExtra("responseReceiver"), -1);
        if (!PermissionUtil.hasOobeSetupPermission(context)) {
            Log.i("UnifiedVVM_R2GReceiver", "VVM doesn't have permission for SMS/Phone.");
            sendDefaultResponse();
            return;
        }

        if (AttUtility.isAttUserAuthenticated(accountId)
                && Preference.getBoolean("close_nut_done", accountId)) {
            Log.i("UnifiedVVM_R2GReceiver", "VVM already Authenticated/Msisdn not available.");
            sendDefaultResponse();
            return;
        }

        if (!AttUtility.isMsisdnAbilable(context)) {
            Log.i("UnifiedVVM_R2GReceiver", "VVM already Authenticated/Msisdn not available.");
            sendDefaultResponse();
            return;
        }
        mController = Controller.getInstance(Vmail.getAppContext());
        // Cleared before a path is chosen, so the flag from an earlier request cannot suppress
        // this request's status reply.
        responseSent = false;
        // With the MO SMS already sent and the password in the ADN, the reply is built from the
        // stored status, with no new SMS and no timeout.
        if (AttUtility.getMoSmsSent(accountId) && AttUtility.isPasswordIsInAdn(accountId)) {
            Log.i("UnifiedVVM_R2GReceiver", "sendR2gResponse()");
            sendStatusResponse();
        } else {
            Log.i("UnifiedVVM_R2GReceiver", "sendStatusSms");
            // The callback is registered and the timeout posted before the SMS goes out, so a
            // quick reply always finds a listener.
            mController.addResultCallback(resultCallback);
            handler.postDelayed(timeoutRunnable, TIMEOUT_ADN);
            int subId = SubscriptionManagerUtil.getSubscriptionId(0);
            Controller.getInstance(Vmail.getAppContext())
                    .sendStatusMessage(false, subId);
        }
    }

    private void sendDefaultResponse() {
        if (responseIntent != null && requestIntent != null && mContext != null) {
            responseIntent.putExtra("token", requestIntent.getStringExtra("token"));
            responseIntent.putExtra("launchPackageName", "com.samsung.vvm");
            responseIntent.putExtra("launchVersion", AttUtility.getVvmVersion(mContext));
            responseIntent.putExtra("optimizedSupport", "handset");
            responseIntent.putExtra("languagesSupported", "en");
            responseIntent.putExtra("configured", true);
            responseIntent.putExtra("created", false);
            responseIntent.putExtra("eligible", false);
            mContext.sendBroadcast(responseIntent);
        }
    }

    private void sendStatusResponse() {
        if (responseIntent != null && requestIntent != null && mContext != null) {
            String status = VolteUtility.getStatus(getAccountId());
            Log.i("UnifiedVVM_R2GReceiver", "status: " + status);
            responseIntent.putExtra("token", requestIntent.getStringExtra("token"));
            responseIntent.putExtra("launchPackageName", "com.samsung.vvm");
            responseIntent.putExtra("launchVersion", AttUtility.getVvmVersion(mContext));
            responseIntent.putExtra("cellConnectionRequired", true);
            responseIntent.putExtra("voiceConnectionRequired", true);
            responseIntent.putExtra("networkConnectionRequired", true);
            responseIntent.putExtra("internetConnectionRequired", true);
            responseIntent.putExtra("optimizedSupport", "handset");
            responseIntent.putExtra("languagesSupported", "en");
            if (!AttUtility.isVvmCapable(getAccountId())) {
                Log.i("UnifiedVVM_R2GReceiver", "VVM status : SIM is not VVM capable.");
                responseIntent.putExtra("eligible", false);
            } else if ("I".equals(status)) {
                Log.i("UnifiedVVM_R2GReceiver", "VVM status : " + status);
                responseIntent.putExtra("eligible", true);
                responseIntent.putExtra("launchSource",
                        "com.samsung.vvm.carrier.att.volte.nut.OobeSetupActivity");
            } else if ("C".equals(status) || "R".equals(status)) {
                Log.i("UnifiedVVM_R2GReceiver", "VVM status : Create/Reset");
                responseIntent.putExtra("eligible", true);
                responseIntent.putExtra("launchSource",
                        "com.samsung.vvm.carrier.att.volte.nut.OobePasswordSetupActivity");
            }
            mContext.sendBroadcast(responseIntent);
            responseSent = true;
        }
    }

    class StatusMessageCallback extends Controller.Result {
        @Override
        public void statusMessageReceived(MessagingException result, long accountId) {
            super.statusMessageReceived(result, accountId);
            Log.i("UnifiedVVM_R2GReceiver", "statusMessageReceived accountId=" + accountId);
            // Otherwise the timeout is cancelled and the callback removed before answering, so the
            // default response cannot follow the status response.
            if (responseSent) {
                Log.i("UnifiedVVM_R2GReceiver", "Response already sent to R2G.");
                return;
            } else {
                Log.i("UnifiedVVM_R2GReceiver", "Account change listener recieved.");
                handler.removeCallbacks(timeoutRunnable);
                if (mController != null && resultCallback != null) {
                    mController.removeResultCallback(resultCallback);
                }
                sendStatusResponse();
            }
        }
    }
}
