/*
 * Sets up process-wide state when the app starts and keeps it in static fields that other code
 * reads through static getters: the app context, the UI thread, the controller and a localized
 * decode-error string. onCreate runs a fixed sequence of initializers, binds MStoreManager per SIM
 * slot on TMO devices, starts VmailService and arms a one-shot alarm, and registers desktop-mode
 * and dock listeners. It also corrects a stored preference and the preferred data subscription.
 * The service start and stop methods share the debugServiceStarted flag, so startDebugService
 * sends a start only while the flag is clear, and a stop is sent only while it is set and no
 * account has a pending sync.
 */
package com.samsung.vvm;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;
import com.samsung.android.util.SemLog;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.TempDirectory;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.lifecycle.LifecycleTracker;
import com.samsung.vvm.notification.NotificationManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.service.AppKilledService;
import com.samsung.vvm.service.VmailService;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SalesCodeInfoList;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.wearable.WearableManager;

public class Vmail extends Application {

    private static final String logTag = "UnifiedVVM_" + Vmail.class.getSimpleName();
    public static final int VISIBLE_LIMIT_DEFAULT = 40;
    /**
     * Read and written only through the synchronized static getter and setter below, so both use
     * the class lock.
     */
    private static boolean notifyUiAccountsChanged = false;
    /**
     * Filled in onCreate from a string resource; getMessageDecodeErrorString maps the null it
     * holds before then to an empty string.
     */
    private static String messageDecodeError;
    private static Controller controller;
    /**
     * Null until onCreate runs, so warnIfUiThread never warns before that.
     */
    private static Thread uiThread;
    /**
     * Set first in attachBaseContext to the Application itself, then replaced in onCreate by
     * getApplicationContext; the static service methods dereference it, so they must not run
     * before attachBaseContext.
     */
    private static Context sAppContext;
    private BroadcastReceiver mDockReceiver;
    /**
     * 10 * 60 * 1000 = 600000 ms, the delay added to the current time each time the alarm is
     * armed.
     */
    private static int debugServiceInterval = 10 * 60 * 1000;
    /**
     * True from a sent start intent until a sent stop intent, so repeated startDebugService calls
     * send one start and stopVmailDebugService skips the stop when nothing was started.
     */
    private static boolean debugServiceStarted = false;

    public static void enableStrictMode(boolean enabled) {
        TmoUtility.enableStrictMode(enabled);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Receivers declared in the manifest may be built before onCreate, and their fields read
        // the app context.
        sAppContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs on the main thread, so this records the UI thread for warnIfUiThread.
        uiThread = Thread.currentThread();
        sAppContext = getApplicationContext();

        Debug.initialize(this);

        SalesCodeInfoList.init();
        Carrier.updateCarrierSupport();

        TempDirectory.setTempDirectory(this);
        LifecycleTracker.getInstance(this);
        RefreshManager.getInstance(this);

        // Must be assigned before initOneTimeNotification below, which calls
        // manageOneTimeNotification on it.
        controller = Controller.getInstance(this);

        initMessageDecodeError();

        if (VolteUtility.isTMODevice()) {
            Log.i(logTag, " binding to service");
            // Both slots holding TmkTmb SIMs binds both; otherwise only single-SIM or single-SIM
            // DSDS devices bind, and slot 0 wins over slot 1; a device matching neither case binds
            // nothing.
            if (VolteUtility.isTmkTmbOnSlot(getAppContext(), 0)
                    && VolteUtility.isTmkTmbOnSlot(getAppContext(), 1)) {
                MStoreManager.checkAndBindService(0);
                MStoreManager.checkAndBindService(1);
            } else if (SubscriptionManagerUtil.isSingleSimDSDSDevice()
                    || SubscriptionManagerUtil.isSingleSimDevice()) {
                if (VolteUtility.isTmkTmbOnSlot(getAppContext(), 0)) {
                    MStoreManager.checkAndBindService(0);
                } else if (VolteUtility.isTmkTmbOnSlot(getAppContext(), 1)) {
                    MStoreManager.checkAndBindService(1);
                }
            }
        }

        // Runs after sAppContext is set, which this static method reads.
        startDebugService();

        com.samsung.vvm.notification.NotificationManager.initNotificationManager();

        // Send one time notification if any
        initOneTimeNotification();

        DesktopModeManagerUtil.init();
        DesktopModeManagerUtil.registerListener(desktopModeListener);
        WearableManager.getInstance(getAppContext());
        VolteUtility.seperatePermissionGroups();
        // Register the dock event receiver
        registerDockReceiver();

        // Reset the auto save/delete preference if vmail doesn't have permission to
        // write to external storage
        int autoSaveOrDelety = Preference.getInt("auto_save_or_delete", -1L);
        // When the stored mode is 1 and write-external-storage permission is missing, the mode is
        // rewritten to 0 under the same -1L key scope used to read it.
        if (1 == autoSaveOrDelety) {
            if (!PermissionUtil.hasPermission(Vmail.this, EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
                ServiceLogger.CriticalLogStats.logStats("Storage permission disabled, disable Auto Save");
                Preference.putInt("auto_save_or_delete", 0, -1L);
            }
        }

        startService(new Intent(this, AppKilledService.class));

        // Reset the preferred data subscription to the opportunistic SIM (CBRS case)
        if (SubscriptionManagerUtil.checkIfEsimIsOpportunistic()) {
            Log.d(logTag, "Vmail onCreate reset CBRS case");
            int opportunisticSubId = SubscriptionManagerUtil.getSubscriptionId(SubscriptionManagerUtil.getOpportunisticSimSlotIndex());
            int currentPreferredSubId = SubscriptionManagerUtil.getPreferredDataSubscriptionId();
            Log.d(logTag, "Vmail onCreate reset currentPreferredSubId = " + currentPreferredSubId + ", opportunisticSimSubId = " + opportunisticSubId);
            // Changes the preferred data subscription only on Android Q or later and only when the
            // opportunistic subscription is not already preferred.
            if (opportunisticSubId != currentPreferredSubId &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SubscriptionManagerUtil.setPreferredDataSubscription(opportunisticSubId, null);
                Log.d(logTag, "Vmail onCreate reset preferred data to opportunistic");
            }
        }
    }

    /*
     * Set the alarm again for Vmail service
     */
    public static void setDebugServiceAlarm() {
        Intent debugServiceIntent = new Intent("com.samsung.vvm.stopdeugservice");
        // Limits delivery of the broadcast to this app's own package.
        debugServiceIntent.setPackage(getAppContext().getPackageName());

        // FLAG_ONE_SHOT lets the pending intent be sent once; the alarm time is now plus 600000
        // ms.
        PendingIntent debugServicePending = PendingIntent.getBroadcast(sAppContext, 0,
                debugServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        VolteUtility.setAlarm(sAppContext, System.currentTimeMillis() + debugServiceInterval,
                debugServicePending);
    }

    /*
     * Starts the Vmail service for the debug purpose
     */
    public static void startDebugService() {
        // Does nothing when the service is not allowed; otherwise the start intent goes out once
        // per flag cycle but the alarm is re-armed on every call.
        if (VolteUtility.isServiceAllowed()) {
            if (!debugServiceStarted) {
                debugServiceStarted = true;
                Log.i(logTag, "startDebugService, VmailService started");
                Intent intent = new Intent(sAppContext, VmailService.class);
                sAppContext.startService(intent);
            }

            setDebugServiceAlarm();
        }
    }

    /*
     * Starts the Vmail service for a pending sync
     */
    public static void startDebugServiceForPendingSync() {
        // Unlike startDebugService, sends the start intent even when the flag is already set.
        if (VolteUtility.isServiceAllowed()) {
            debugServiceStarted = true;
            Log.i(logTag, "startDebugServiceForPendingSync, VmailService started");

            Intent intent = new Intent(sAppContext, VmailService.class);
            sAppContext.startService(intent);

            setDebugServiceAlarm();
        }
    }

    /*
     * Stops the Vmail service for the debug purpose
     */
    public static void stopVmailDebugService(boolean canStopService) {
        // A false argument only re-arms the alarm; otherwise any account with pending_sync returns
        // early, leaving the service running, the flag set and no new alarm.
        if (VolteUtility.isServiceAllowed()) {
            if (!canStopService) {
                setDebugServiceAlarm();
                return;
            }

            Account[] accounts = Account.restoreAccounts(getAppContext());
            // A null accounts array counts as no accounts.
            for (int i = 0; accounts != null && i < accounts.length; i++) {
                if (Preference.getBoolean("pending_sync", accounts[i].mId)) {
                    return;
                }
            }
            if (!debugServiceStarted) {
                return;
            }
            // Cleared before stopService, so an exception from it still leaves the flag clear and
            // is only logged.
            debugServiceStarted = false;
            try {
                Log.i(logTag, ">>>> StopService <<<<<");
                Intent intent = new Intent(sAppContext, VmailService.class);
                sAppContext.stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i(logTag, ">>>> Service Not allowed <<<<<");
        }
    }

    public static synchronized boolean getNotifyUiAccountsChanged() {
        return notifyUiAccountsChanged;
    }

    public static synchronized void setNotifyUiAccountsChanged(boolean newValue) {
        notifyUiAccountsChanged = newValue;
    }

    public static void warnIfUiThread() {
        // Only logs a warning with a stack trace; the caller continues.
        if (Thread.currentThread().equals(uiThread)) {
            Log.w(logTag, "Method called on the UI thread", new Exception("STACK TRACE"));
        }
    }

    /**
     * Shows the one time notification if it has not been shown yet.
     */
    private void initOneTimeNotification() {
        // The key's presence, not its value, marks the notification as shown; storing it before
        // showing means only the first launch reaches the controller.
        if (!Preference.containsKey(-1L, "one_time_notification")) {
            // One time notification has not been shown so far and it should be shown as part of launch
            Preference.putBoolean("one_time_notification", true, -1L);
            controller.manageOneTimeNotification(true);
        }
    }

    /**
     * The method removes one time notification from notification drawer
     */
    public static void removeOneTimeNotification() {
        // Uses the controller set in onCreate, so calling it earlier dereferences null.
        controller.manageOneTimeNotification(false);
    }

    private void initMessageDecodeError() {
        messageDecodeError = getString(R.string.message_decode_error);
    }

    public static String getMessageDecodeErrorString() {
        return messageDecodeError == null ? "" : messageDecodeError;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    // Listener for device desktop mode changes
    private static SemDesktopModeManager.DesktopModeListener desktopModeListener =
            new SemDesktopModeManager.DesktopModeListener() {
                @Override
                public void onDesktopModeStateChanged(SemDesktopModeState desktopModeState) {
                    SemLog.i("UnifiedVVM_", "onDesktopModeChanged : " + desktopModeState);
                    DesktopModeManagerUtil.checkDesktopMode();
                }
            };

    public void registerDockReceiver() {
        IntentFilter intentFilter;
        intentFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        mDockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != intent && !TextUtils.isEmpty(intent.getAction())) {
                    if (Intent.ACTION_DOCK_EVENT.equals(intent.getAction())) {
                        // A missing extra defaults to -1, which differs from
                        // EXTRA_DOCK_STATE_UNDOCKED (0), so it counts as docked, as does every
                        // state other than undocked.
                        int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
                        DesktopModeManagerUtil.checkDesktopMode2(state != Intent.EXTRA_DOCK_STATE_UNDOCKED);
                    }
                }
            }
        };
        registerReceiver(mDockReceiver, intentFilter);
    }

    public void unregisterDockReceiver() {
        // Skips the call when the receiver was never registered.
        if (mDockReceiver != null) {
            unregisterReceiver(mDockReceiver);
        }
    }
}
