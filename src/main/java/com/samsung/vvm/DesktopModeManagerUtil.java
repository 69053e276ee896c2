/*
 * Keeps a static flag for whether the device is in desktop mode or docked. init fetches the
 * "desktopmode" system service and computes the flag. checkDesktopMode re-reads both the manager
 * state and the sticky dock broadcast, while checkDesktopMode2 takes the dock state from its
 * caller. With a null manager the flag is false and listener registration does nothing.
 * isDesktopMode returns the last computed value, which is false before init runs.
 */
package com.samsung.vvm;

import android.content.Intent;
import android.content.IntentFilter;

import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.util.SemLog;

public class DesktopModeManagerUtil {
    public static final String TAG = "UnifiedVVM_DesktopModeManagerUtil";
    private static SemDesktopModeManager desktopModeManager;
    private static boolean desktopMode;

    public static void checkDesktopMode() {
        if (desktopModeManager != null) {
            // state 4: desktop mode enabled
            boolean isDesktopMode = desktopModeManager.getDesktopModeState().getEnabled() == 4;
            // Registering a null receiver returns the current sticky dock-event intent, if any,
            // without registering anything.
            Intent dockStatus = Vmail.getAppContext().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_DOCK_EVENT));
            // A missing intent counts as undocked. An intent without the extra yields -1, which
            // differs from EXTRA_DOCK_STATE_UNDOCKED and so counts as connected.
            boolean isDesktopDockConnected = (dockStatus != null) && dockStatus.getIntExtra(Intent.EXTRA_DOCK_STATE, -1) != Intent.EXTRA_DOCK_STATE_UNDOCKED;
            SemLog.secI(TAG, "isDesktopMode : " + isDesktopMode + ", isDesktopDockConnected : "
                    + isDesktopDockConnected);
            if (isDesktopMode || isDesktopDockConnected) {
                desktopMode = true;
                return;
            }
        } else {
            SemLog.secI(TAG, "isDesktopMode mDesktopModeManager is null");
        }
        desktopMode = false;
    }

    /**
     * Same decision as checkDesktopMode, but it trusts the caller's dock state and does no
     * logging; with a null manager the flag becomes false even when docked.
     */
    public static void checkDesktopMode2(boolean isDesktopDockConnected) {
        if (desktopModeManager != null) {
            boolean isDesktopMode = desktopModeManager.getDesktopModeState().getEnabled() == 4;
            if (isDesktopMode || isDesktopDockConnected) {
                desktopMode = true;
                return;
            }
        }
        desktopMode = false;
    }

    /**
     * Only init is synchronized; the check methods and the getter read and write the static fields
     * without locking.
     */
    public static synchronized void init() {
        desktopModeManager = (SemDesktopModeManager) Vmail.getAppContext()
                .getSystemService("desktopmode");
        checkDesktopMode();
    }

    public static boolean isDesktopMode() {
        return desktopMode;
    }

    public static void registerListener(SemDesktopModeManager.DesktopModeListener listener) {
        if (desktopModeManager != null) {
            SemLog.secI(TAG, "registerListener : " + listener);
            desktopModeManager.registerListener(listener);
        }
    }

    public static void unRegisterListener(SemDesktopModeManager.DesktopModeListener listener) {
        if (desktopModeManager != null) {
            SemLog.secI(TAG, "unregisterListener : " + listener);
            desktopModeManager.unregisterListener(listener);
        }
    }
}
