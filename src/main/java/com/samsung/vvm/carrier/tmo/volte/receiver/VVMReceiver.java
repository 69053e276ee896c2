/*
 * Turns broadcasts from the device's network service, account service and home screen into calls
 * on VVMService, MStoreManager, BadgeManager and NotificationController. onReceive logs every
 * extra, returns on a null action, and then dispatches on the action string. Line activation and
 * readiness changes start or stop sync for the numbers they carry. Config updates download account
 * info and run a full sync per account. Config changes go to handleDeviceConfigChanged, which
 * reads the service status from a content provider, clears notifications and this app's tasks when
 * the service is enabled, and wipes data on a "1" to "0" status change.
 */
package com.samsung.vvm.carrier.tmo.volte.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.carrier.tmo.volte.BadgeManager;
import com.samsung.vvm.carrier.tmo.volte.NotificationController;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.tmo.volte.service.VVMService;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VVMReceiver extends BroadcastReceiver {

    public static final Uri CONTENT_URI_LOGIN_STATUS = Uri
            .parse("content://com.samsung.ims.nsds.provider/devices/own_login_status");

    /**
     * Queried by isNSDSServiceEnabled, which reads the nsds_service_status column from the first
     * row.
     */
    private static final Uri
            SERVICE_STATUS_CONTENT_URI = Uri
            .parse("content://com.samsung.ims.nsds.provider/devices/own_nsds_service_status");

    /**
     * Extra keys read by handleDeviceConfigChanged; their values are compared as the strings "1"
     * and "0".
     */
    public static final String NSDS_SERVICE_NEW_STATUS = "nsds_service_new_status";
    public static final String NSDS_SERVICE_PREVIOUS_STATUS = "nsds_service_previous_status";

    private Context mContext = null;

    /**
     * True only for the pair "1" then "0", ignoring case. A null in either argument gives false,
     * because equalsIgnoreCase(null) returns false.
     */
    private boolean isStatusTransitionToDisabled(String previousStataus, String newStatus) {
        return "1".equalsIgnoreCase(previousStataus) && "0".equalsIgnoreCase(newStatus);
    }

    private void handleDeviceConfigChanged(Intent intent, Context context) {
        SemLog.secI("VVMReceiver", "DEVICE_CONFIG_CHANGED");

        // These defaults hold only when there are no extras. If extras exist but a key is absent,
        // getString returns null and replaces the default, and the transition check then yields
        // false.
        String previousStatus = "0", newStatus = "0";

        if (intent.getExtras() != null) {
            previousStatus = intent.getExtras().getString(NSDS_SERVICE_PREVIOUS_STATUS);
            newStatus = intent.getExtras().getString(NSDS_SERVICE_NEW_STATUS);
        }
        SemLog.secI("VVMReceiver", "prev_status : "+ previousStatus+ ", new_status : "+newStatus);


        // This check reads the provider's current status rather than the intent's extras, so
        // notifications and tasks are cleared on every config change while the service is enabled,
        // even with no status transition.
        if(isNSDSServiceEnabled(context)) {
            Log.i("VVMReceiver", "Remove notification and all unfinished activity");
            NotificationController.cancelNotification(context);
            ActivityManager am =  (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            // getAppTasks lists only this app's own tasks, so finishing them closes the app's open
            // screens.
            List<ActivityManager.AppTask> backgroundTasks = am.getAppTasks();
            for(ActivityManager.AppTask bgTask : backgroundTasks) {
                if(bgTask != null) {
                    bgTask.finishAndRemoveTask();
                }
            }
        }

        if (isStatusTransitionToDisabled(previousStatus, newStatus)) {
            Log.i("VVMReceiver", "wipe out data when jansky disabled");
            VVMService.wipeDataOut(context);
        }
        // The result is only logged; no action follows a changed number.
        if (TmoUtility.isMSISDNChanged(context)) {
            Log.i("VVMReceiver", "sim swap occurred");
        }
    }

    /**
     * Returns true only when the first row's status equals 1. A null cursor, an empty cursor or
     * any other value gives false. Try-with-resources closes the cursor and skips a null one.
     */
    public boolean isNSDSServiceEnabled(Context context) {
        boolean returnValue = false;
        int nsdsServiceStatus = 0;
        try (Cursor c = context.getContentResolver().query(
                SERVICE_STATUS_CONTENT_URI, null, null, null, null)) {
            if(c != null && c.moveToFirst()) {
                nsdsServiceStatus = c.getInt(c.getColumnIndex("nsds_service_status"));
            }
        }

        Log.i("VVMReceiver", "isNSDSServiceEnabled: "+nsdsServiceStatus);
        if(1 == nsdsServiceStatus) {
            returnValue = true;
        }

        return returnValue;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every extra is logged before the action is checked, so even broadcasts with a null
        // action are recorded.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Log.d("VVMReceiver", key + " : "
                        + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
            }
        }

        SemLog.i("VVMReceiver", " DataClearReceiver");
        mContext = context;

        if (intent.getAction() == null) {
            return;
        }

        String action = intent.getAction();

        SemLog.i("VVMReceiver", "onReceive Action: " + action);
        if ("com.sec.android.intent.action.HOME_RESUME".equals(action)) {
            BadgeManager.updateBadgeProvider(context);
        } else if ("com.samsung.nsds.action.ACCOUNT_LOGIN_COMPLETED".equals(action)) {
            VVMService.startFullSyncForAllLine(context);
        } else if ("com.sec.android.action.JANSKY_ACCOUNT_STATUS".equals(action)) {
            // no implementation
        } else if ("com.samsung.nsds.action.LINE_ACTIVATED".equals(action)) {
            SemLog.i("VVMReceiver", "LINES_ACTIVATED");
            // This action reads msisdn_list as a single string and wraps it in a one-element list.
            // The readiness action below reads the same key as a string list. A missing extra
            // leaves a null element in the list.
            String msisdn = intent.getStringExtra("msisdn_list");
            SemLog.secI("VVMReceiver", "msisdn : " + msisdn);
            ArrayList<String> msisdns = new ArrayList<>();
            msisdns.add(msisdn);
            VVMService.startFullSync(context, msisdns);
        } else if ("com.samsung.nsds.action.LINE_DEACTIVATED".equals(action)) {
            SemLog.i("VVMReceiver", "LINES_DEACTIVATED");
            String msisdn = intent.getStringExtra("msisdn_list");
            SemLog.secI("VVMReceiver", "msisdn : " + msisdn);
            ArrayList<String> msisdns = new ArrayList<>();
            msisdns.add(msisdn);
            VVMService.stopSync(context, msisdns);
        } else if ("com.samsung.nsds.action.LINES_READY_STATUS_UPDATED".equals(action)) {
            SemLog.secI("VVMReceiver", "LINES_READY_STATUS_UPDATED");
            ArrayList<String> msisdns = intent.getStringArrayListExtra("msisdn_list");
            if (msisdns == null) {
                return;
            }
            // A missing extra defaults to -100, which never equals 2. Example: 1 to 2 starts a
            // full sync, 2 to 0 stops sync, and 2 to 2 or -100 to -100 does nothing.
            int oldStatus = intent.getIntExtra("from_reg_status", -100);
            int currentStatus = intent.getIntExtra("to_reg_status", -100);
            SemLog.secI("VVMReceiver", "msisdns : " + msisdns.toString());
            if (2 != oldStatus && 2 == currentStatus) {
                VVMService.startFullSync(context, msisdns);
            } else if (2 == oldStatus && 2 != currentStatus) {
                VVMService.stopSync(context, msisdns);
            }
        } else if ("com.samsung.app.jansky.REQUEST_WIPE_DATA_OUT".equals(action)) {
            SemLog.secI("VVMReceiver", "REQUEST_WIPE_DATA_OUT");
        } else if ("com.samsung.nsds.action.DEVICE_CONFIG_UPDATED".equals(action)) {
            SemLog.secD("VVMReceiver", "DEVICE_CONFIG_UPDATED");
            // A missing request_status counts as failure, so nothing syncs. The error code is only
            // logged.
            boolean result = intent.getBooleanExtra("request_status", false);
            int errCode = intent.getIntExtra("orig_error_code", 0);
            SemLog.secI("VVMReceiver", "RESULT:"+result+",ERRC:"+errCode);
            Account[] accounts = Account.restoreAccounts(context);
            if (accounts != null && accounts.length > 0) {
                for(Account account : accounts) {
                    if (result) {
                        // Only accounts whose per-account close_nut_done preference is set are
                        // synced. Each one uses the primary number for its phone slot, and account
                        // info is downloaded before the full sync starts.
                        boolean isCloseNutDone = Preference.getBoolean("close_nut_done", account.mId);
                        if (isCloseNutDone) {
                            int slotId = account.phoneId;
                            SemLog.secD("VVMReceiver", "Downloading and Full Sync");
                            String lineNumberPref = TmoUtility.getPrimaryMsisdn(context, slotId);
                            Log.d("VVMReceiver","linenumber VVMREc = "+lineNumberPref + "slot = "+slotId);
                            ArrayList<String> msisdns = new ArrayList<String>(Arrays.asList(lineNumberPref));
                            MStoreManager.getInstance().downloadAccountInfo(msisdns, slotId);
                            MStoreManager.getInstance().startFullSync(msisdns, slotId);
                        }
                    }
                }
            }
        } else if ("com.samsung.nsds.action.DEVICE_CONFIG_CHANGED".equals(action)) {
            handleDeviceConfigChanged(intent, context);
        }
    }
}
