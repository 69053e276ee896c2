/*
 * Shows a voicemail status screen for one account and SIM slot: an icon, a new-voicemail count
 * with a last-updated time, a message, a subscribe button and a call button. onCreate reads the
 * slot and subscription and sets up the toolbar, while the main setup waits until mandatory
 * permissions are granted and initialize runs. initialize loads the account id, return code and
 * VMG URL from saved state or Preference, listens to WaitingIndicator, creates
 * UpgradeDowngradeCallBack and draws the screen through setupView. Subscribe either opens a stored
 * SPG URL or starts an upgrade through the Controller; the result comes back through onSuccess,
 * which opens a browser, or onError, which shows a dialog offering a call. onDestroy unregisters
 * both listeners and, unless the screen came from debug, clears the account's preferences and
 * notifications.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.CallLogManager;
import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.freetrial.IUpgradeDowngradeCb;
import com.samsung.vvm.carrier.vzw.volte.freetrial.UpgradeDowngradeCallBack;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.mwi.IWaitingIndicatorUpdate;
import com.samsung.vvm.mwi.WaitingIndicator;
import com.samsung.vvm.permissions.BasePermissionActivity;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NonVolteSimSupport extends BasePermissionActivity implements IUpgradeDowngradeCb, IWaitingIndicatorUpdate {

    private static String LOG_TAG3 = "UnifiedVVM_" + NonVolteSimSupport.class.getSimpleName();

    /**
     * Bundle keys for saved state. The "rc" key has the same name as the preference read as a
     * fallback.
     */
    private static String returnCodeKey = "rc";
    private static String vmgUrlKey = "vmg";
    private Controller controller = Controller.getInstance(Vmail.getAppContext());
    /**
     * Stays -1 until initialize reads it from the intent or saved state.
     */
    private long accountId = -1;
    private ProgressDialog progressDialog;
    private WaitingIndicator waitingIndicator;
    private Bundle savedState;
    private String vmgUrl;
    /**
     * Chooses the layout in setupView: 2 and 3 each have their own layout, and any other value
     * hands off to performNutStateProcess when VMG is enabled.
     */
    private int returnCode = 0;
    /**
     * Latest count from WaitingIndicator, shown by updateCountText.
     */
    private int waitingCount = 0;
    private int slotIndex;
    private int subscriptionId;
    /**
     * Set to this in onCreate and used for dialogs, drawables and launching the browser.
     */
    private Context context5;
    /**
     * When true, the return code comes from the "subscriber_returnType" extra and onDestroy skips
     * clearNotificationState.
     */
    private boolean fromDebug = false;
    private UpgradeDowngradeCallBack upgradeCallBack;


    /**
     * Wipes every preference for the account, clears its notifications and then sets
     * "one_time_notification" under account id -1, so that flag survives the clear.
     */
    private void clearNotificationState() {
        Preference.clear(accountId);
        controller.clearAllNotification(accountId);
        Preference.putBoolean("one_time_notification", true, -1L);
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer. The number depends on
     * VolteUtility.isTlsKdoOnSlot for this slot, and FLAG_ACTIVITY_NEW_TASK starts the call in its
     * own task. If no activity handles the intent, a toast is shown instead of a crash.
     */
    @SuppressLint("MissingPermission")
    private void dialCarrier() {
        Intent intent = new Intent(Intent.ACTION_CALL, null);

        String callAddress = "tel:*86";
        if (VolteUtility.isTlsKdoOnSlot(this, slotIndex)) {
            callAddress = "tel:+16475804001";
        }

        intent.setData(Uri.parse(callAddress));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.activity_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters here. Saved state overrides the intent's account id, each saved value falls
     * back to the preference for that account, and the debug return code overrides both. setupView
     * runs only after returnCode and waitingCount are set.
     */
    private void initialize() {
        Intent intent = getIntent();
        waitingIndicator = WaitingIndicator.getInstance(Vmail.getAppContext());
        waitingCount = waitingIndicator.getWaitingIndicatorCount();
        waitingIndicator.addListener(this);
        if (null != intent) {
            accountId = intent.getLongExtra("accountId", -1L);
            fromDebug = intent.getBooleanExtra("from_debug", false);
        }
        if (null != savedState) {
            accountId = savedState.getLong("accountId", -1);
            returnCode = savedState.getInt(returnCodeKey, Preference.getInt("rc", accountId));
            vmgUrl = savedState.getString(vmgUrlKey, Preference.getString("vmg_url", accountId));
        } else {
            returnCode = Preference.getInt("rc", accountId);
            vmgUrl = Preference.getString("vmg_url", accountId);
        }
        if (fromDebug) {
            // A debug launch without the extra yields -1, which setupView treats as "neither 2 nor
            // 3".
            returnCode = intent.getIntExtra("subscriber_returnType", -1);
        }
        Log.i(LOG_TAG3, "performOnCreate, mAccountId = " + accountId + ", mReturnCode = " + returnCode);
        upgradeCallBack = new UpgradeDowngradeCallBack(accountId, this);
        upgradeCallBack.setServicePlan("BVVM");
        setupView();
        // Runs on each call to initialize, together with removeQcpFiles below.
        CallLogManager.bulkDeleteCallLogEntry(Vmail.getAppContext());

        VolteUtility.removeQcpFiles(Vmail.getAppContext());
    }

    /**
     * Chooses the icon from the slot's sales code. Codes other than "VZW" and "ATT" leave the icon
     * visible but do not set a background.
     */
    private void setupIcon() {
        ImageView icon = (ImageView) UiUtilities.getView(this, R.id.vvm_icon);
        icon.setVisibility(View.VISIBLE);
        if (VolteUtility.getSalescodeDsds(this, slotIndex).equals("VZW")) {
            icon.setBackground(ContextCompat.getDrawable(context5, R.drawable.ic_launcher_vzw));
        } else if (VolteUtility.getSalescodeDsds(this, slotIndex).equals("ATT")) {
            icon.setBackground(ContextCompat.getDrawable(context5, R.drawable.ic_launcher_att));
        }
    }

    /**
     * Replaces the count, last-updated text and subscribe button with the non-provisioned message;
     * each view is null-checked before use.
     */
    private void showNonProvisionedError() {
        TextView cText = (TextView) UiUtilities.getView(this, R.id.count_text);
        TextView luText = (TextView) UiUtilities.getView(this, R.id.last_update_text);
        TextView mText = (TextView) UiUtilities.getView(this, R.id.message_text);
        Button bb = (Button) UiUtilities.getView(this, R.id.subscribe_basic);

        if (cText != null) cText.setVisibility(View.GONE);
        if (luText != null) luText.setVisibility(View.GONE);
        if (mText != null){
            mText.setVisibility(View.VISIBLE);
            mText.setText(getResources().getString(R.string.cct_non_provisioned_error));
        }
        if( bb != null) bb.setVisibility(View.GONE);

    }

    /**
     * A count of 0 or below shows the "no new voicemail" string; for example, 3 is formatted into
     * no_of_new_voicemails. The last-updated text is the current device time when this method
     * runs.
     */
    private void updateCountText(int count) {
        TextView cText = (TextView) UiUtilities.getView(this, R.id.count_text);
        String countTextString = (count <= 0) ? getString(R.string.no_new_voicemail) : String.format(
                getString(R.string.no_of_new_voicemails), count);
        cText.setText(countTextString);
        DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
        TextView luText = (TextView) UiUtilities.getView(this, R.id.last_update_text);
        luText.setText(String.format(getString(R.string.last_updated), dateFormat.format(Calendar
                .getInstance().getTime())));
    }

    public void callButtonOnClick(View view) {
        dialCarrier();
        finish();
    }

    /**
     * Sets the field to null so repeated calls from onError, onSuccess and onDestroy do nothing.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.nut_incompatible_voicemail);
        setupView();
    }

    /**
     * initialize is not called here; savedState is kept so that initialize can read it after
     * permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context5 = this;
        setContentView(R.layout.nut_incompatible_voicemail);
        Intent intent = getIntent();
        if (null != intent) {
            slotIndex = intent.getIntExtra("SLOT_INDEX", -1);
            subscriptionId = intent.getIntExtra("SUBSCRIPTION_ID", -1);
            // Without a subscription extra, the id is looked up from the slot index.
            if(subscriptionId == -1){
                subscriptionId = SubscriptionManagerUtil.getSubscriptionId(slotIndex);
            }
        }
        Log.i(LOG_TAG3, "onCreate, mSlotIndex = " + slotIndex + ", mSubId = " + subscriptionId);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        savedState = savedInstanceState;
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the preferences are cleared. Debug launches keep the
        // account data.
        dismissProgressDialog();
        if (upgradeCallBack != null) upgradeCallBack.removeListner();
        if (waitingIndicator != null) waitingIndicator.removeListener(this);
        if (!fromDebug)clearNotificationState();
        super.onDestroy();
    }

    @Override
    public void onError(MessagingException mException, boolean needActivation) {
        dismissProgressDialog();
        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(context5, mException.getMessage(), null);

        builder.setPositiveButton(R.string.call_vm_option, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialCarrier();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onMandatoryPermissionResult(boolean granted, boolean newFlag) {
        if (!granted) {
            finishApplication();
        } else {
            if (newFlag)initialize();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the values that initialize prefers over preferences when the activity is
        // recreated.
        super.onSaveInstanceState(outState);
        outState.putLong("accountId", accountId);
        outState.putInt(returnCodeKey, returnCode);
        outState.putString(vmgUrlKey, vmgUrl);
    }

    @Override
    public void onSuccess(String mUrl) {
        dismissProgressDialog();
        upgradeCallBack.launchBrowser(mUrl, context5, slotIndex, subscriptionId);
        finish();
    }

    /**
     * With VMG enabled, return code 2 hides the count and last-updated text, 3 hides the message
     * and subscribe button and shows the count, and any other value hands off to
     * performNutStateProcess and finishes. With VMG disabled, the layout is the same as for code
     * 3.
     */
    public void setupView() {
        if (ProtocolManager.getProtocol(accountId, subscriptionId).getCapability(accountId).isVmgEnabled()) {
            if (returnCode == 2) {
                TextView cText = (TextView) UiUtilities.getView(this, R.id.count_text);
                cText.setVisibility(View.GONE);
                TextView luText = (TextView) UiUtilities.getView(this, R.id.last_update_text);
                luText.setVisibility(View.GONE);
                setupIcon();
            } else if (returnCode != 3) {
                controller.performNutStateProcess();
                finish();
            } else {
                TextView mText = (TextView) UiUtilities.getView(this, R.id.message_text);
                mText.setVisibility(View.GONE);
                Button subButton = (Button) UiUtilities.getView(this, R.id.subscribe_basic);
                subButton.setVisibility(View.GONE);
                setupIcon();
                updateCountText(waitingCount);
            }
        } else {
            TextView mText = (TextView) UiUtilities.getView(this, R.id.message_text);
            mText.setVisibility(View.GONE);
            Button subButton = (Button) UiUtilities.getView(this, R.id.subscribe_basic);
            subButton.setVisibility(View.GONE);
            setupIcon();
            updateCountText(waitingCount);
        }

        // Checked after the branches above, so for "CCT" it overrides whatever they showed.
        if(VolteUtility.getSalescodeDsds(this, slotIndex).equals("CCT")) {
            showNonProvisionedError();
        }
    }

    /**
     * Does nothing when VMG is disabled. A stored SPG URL opens directly; otherwise the request
     * goes through the Controller, and the answer arrives in onSuccess or onError.
     */
    public void subscribeButtonOnClick(View view) {
        if (ProtocolManager.getProtocol(accountId, subscriptionId).getCapability(accountId).isVmgEnabled()) {
            String spgUrl = Preference.getString("spgurl", accountId);
            if (spgUrl != null) {
                upgradeCallBack.launchBrowser(spgUrl, context5, slotIndex, subscriptionId);
                finish();
            } else {
                if (!TextUtils.isEmpty(vmgUrl)) {
                    // vmgUrl may come from saved state, so it is written back when it differs,
                    // making the preference match the value this screen holds before the request.
                    if (!vmgUrl.equalsIgnoreCase(Preference.getString("vmg_url", accountId))) {
                        Preference.putString("vmg_url", vmgUrl, accountId);
                    }
                }
                progressDialog = VolteUtility.createProgressDialog(getString(R.string.please_wait), false, context5);
                progressDialog.show();
                controller.upgradeDowngradeSubscription(accountId);
            }
        }
    }

    @Override
    public void updateWaitingIndicator(int count) {
        // Called by WaitingIndicator, which this activity registers with in initialize and leaves
        // in onDestroy.
        SemLog.i(LOG_TAG3, "updateWaitingIndicator=" + count);
        waitingCount = count;
        // The count is only redrawn where it is visible: state 3, or any state without VMG.
        // waitingCount is always updated, so a later setupView uses the latest value.
        if (3 == returnCode || !ProtocolManager.getProtocol(accountId, subscriptionId).getCapability(accountId).isVmgEnabled()) {
            updateCountText(count);
        }
    }
}
