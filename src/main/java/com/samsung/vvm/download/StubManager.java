/*
 * Decides when to ask the server for a newer app version, and tells registered IUpdateListener
 * objects whether an update applies and whether it is forced. checkForAppUpdate passes through a
 * chain of guards: own package, a stored failure flag, a data connection, a 24-hour dialog gap and
 * a 15-day request window. It then either answers from the version code and name that
 * UpdateCheckTask saved in Preference or starts a new request through StubUtil.checkUpdate. The
 * reply returns through onUpdateAvailable, which stores the failure flag and notifies listeners.
 * One shared instance comes from getInstance; registration, update checks and downloads do nothing
 * outside the app's own package name.
 */
package com.samsung.vvm.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.Log;

import java.util.HashSet;

public class StubManager implements IOmcListener {
    /**
     * Guarded by synchronizing on the set itself; a HashSet keeps one entry per equal listener, so
     * registering the same listener twice notifies it once.
     */
    HashSet<IUpdateListener> listeners = new HashSet<>();
    private static final String TAG = "UnifiedVVM_StubManager";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile StubManager instance = null;

    /**
     * True when the installed code sorts before the server's saved code, or cannot be read. The
     * comparison is numeric, falling back to text when either value is not a number. No saved
     * value yet means not outdated.
     */
    private boolean isVersionCodeOutdated() {
        String versionCode = StubUtil.getVersionCode();
        if (TextUtils.isEmpty(versionCode)) {
            return true;
        }
        String savedCode = Preference.getString("version_code", -1L);
        if (TextUtils.isEmpty(savedCode)) {
            return false;
        }
        try {
            // Numeric first, so installed "9" against saved "10" counts as outdated (9 < 10),
            // which text order would not give; trim lets surrounding spaces still parse.
            return Long.parseLong(versionCode.trim()) < Long.parseLong(savedCode.trim());
        } catch (NumberFormatException e) {
            return versionCode.compareTo(savedCode) >= 0 ? false : true;
        }
    }

    /**
     * Same rules as isVersionCodeOutdated but always by text order: an empty installed name counts
     * as outdated, and no saved name counts as current.
     */
    private boolean isVersionNameOutdated() {
        String versionName = StubUtil.getVersionName();
        if (TextUtils.isEmpty(versionName)) {
            return true;
        }
        String savedName = Preference.getString("version_name", -1L);
        if (TextUtils.isEmpty(savedName)) {
            return false;
        }
        return versionName.compareTo(savedName) >= 0 ? false : true;
    }

    private static boolean isOwnPackage(Context context) {
        return "com.samsung.vvm".equalsIgnoreCase(context.getPackageName());
    }

    /**
     * True if either the code or the name trails the server's saved value; both read Preference
     * fresh on each call.
     */
    private boolean hasPendingUpdate() {
        return isVersionCodeOutdated() || isVersionNameOutdated();
    }

    /**
     * Calls each listener on the caller's thread while holding the set's lock; with no listeners
     * it does nothing.
     */
    private void notifyListeners(boolean isForceUpdate) {
        synchronized (listeners) {
            for (IUpdateListener listener : listeners) {
                listener.onUpdateAvailable(isForceUpdate);
            }
        }
    }

    public static StubManager getInstance() {
        if (instance == null) {
            synchronized (StubManager.class) {
                if (instance == null) {
                    instance = new StubManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 15 inside the app's own package and -1 elsewhere.
     */
    public static long getOmcCheckInterval() {
        if (!isOwnPackage(Vmail.getAppContext())) {
            return -1;
        }
        return 15;
    }

    /**
     * UnRegister function
     * @param listener pass the UpdateListener
     */
    public void UnregisterCallback(IUpdateListener listener) {
        if(!isOwnPackage(Vmail.getAppContext())) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     *
     * @param context :Application
     */
    public void checkForAppUpdate(Context context) {
        if (!isOwnPackage(context)) {
            return;
        }

        // Set by onUpdateAvailable when a reply carries result code "0"; while it stays true, no
        // request and no notification happens here.
        if (Preference.getBoolean("omc_update_failure_status", -1L)) {
            Log.e(TAG, "OMC Update Failure and not perform retry again");
            return;
        }

        if (!ConnectionManager.getInstance().isAnyDataPresent()) {
            Log.i(TAG, "NO Data Connection available, do not procced with update check");
            return;
        }

        // A stored time 10 hours old gives a difference under 24 hours, so the method returns; a
        // time in the future gives a negative difference and also returns.
        long nextShowTime = Preference.getLong("next_show_dialog_time", -1L);
        long diffFromLastShow = System.currentTimeMillis() - nextShowTime;
        if (diffFromLastShow < 24 * 60 * 60 * 1000L) {
            Log.i(TAG, "Dialog is already shown 24 hours earlier. Last dialog shown at=" + nextShowTime);
            return;
        }

        long lastRequestTime = Preference.getLong("update_check_time", -1L);
        // No successful request is recorded yet, because UpdateCheckTask stores this only after a
        // parsed HTTP 200 answer, so ask the server now.
        if (lastRequestTime <= 0) {
            StubUtil.checkUpdate(this);
            return;
        }

        // Inside 15 days the saved server versions are used without a request, and listeners are
        // called even with false. Example: last request 3 days ago, installed code 100, saved 105
        // gives notifyListeners(true).
        if (System.currentTimeMillis() - lastRequestTime < 15 * 24 * 60 * 60 * 1000L) {
            Log.i(TAG, "Last request is less than 15 days");
            notifyListeners(hasPendingUpdate());
            return;
        }

        // Past 15 days with no saved version to compare against, the server is asked again.
        if (TextUtils.isEmpty(Preference.getString("version_code", -1L)) ||
                TextUtils.isEmpty(Preference.getString("version_name", -1L))) {
            StubUtil.checkUpdate(this);
            return;
        }

        // A known newer version after the window is reported as forced without contacting the
        // server.
        if (hasPendingUpdate()) {
            notifyListeners(true);
            return;
        }

        // Up to date and the window expired, so the server's answer is refreshed.
        StubUtil.checkUpdate(this);
    }

    /**
     * Download Update for the from the galaxy apps
     * @param context Context of the application
     */
    public void downloadUpdate(Context context) {
        if (!isOwnPackage(context)) {
            return;
        }
        try {
            Intent intent = new Intent();
            // Opens the store's product page for this package through a custom URI scheme;
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
            intent.setData(Uri.parse("samsungapps://ProductDetail/com.samsung.vvm/?STUB=true"));
            intent.putExtra("type", "cover");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the scheme; the failure is only logged.
            Log.i(TAG, "ActivityNotFoundException for Update ");
        }
    }

    /**
     *
     * @param info Response of the update check
     */
    @Override
    public void onNoMatchingApplication(OmcUpdateInfo info) {
        Log.e(TAG, "onNoMatchingApplication ");
    }

    /**
     *
     * @param info Response of the update check
     */
    @Override
    public void onUpdateAvailable(OmcUpdateInfo info) {
        // Result "0" records a failure and tells no listener. Any other code clears the flag and
        // notifies, forced only for "2", so "1" gives isForced false.
        if ("0".equalsIgnoreCase(info.getResultCode())) {
            Preference.putBoolean("omc_update_failure_status", true, -1L);
            return;
        } else {
            Preference.putBoolean("omc_update_failure_status", false, -1L);
            notifyListeners("2".equalsIgnoreCase(info.getResultCode()));
        }
    }

    /**
     *
     * @param info Response of the update check
     */
    @Override
    public void onUpdateCheckFail(OmcUpdateInfo info) {
        // Only logs; no Preference state or listener is touched.
        Log.e(TAG, "onUpdateCheckFail ");
    }

    /**
     * Register feature
     * @param listener pass the UpdateListener
     */
    public void registerCallback(IUpdateListener listener) {
        // Checked against the application context, whereas checkForAppUpdate checks the context it
        // is given.
        if(!isOwnPackage(Vmail.getAppContext())) {
            return;
        }
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }
}
