package com.samsung.vvm.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SemSystemProperties;

import com.samsung.vvm.BuildConfig;

/**
 * Facts about the build the app runs on. Each flag is false unless the build says otherwise.
 */
public class Device {
    /** An engineering build of the platform. */
    public static final boolean IS_BUILD_TYPE_ENG = "eng".equals(Build.TYPE);
    /** The platform's debug level is set to high. */
    public static final boolean IS_BUILD_DEBUG_LEVEL_HIGH =
            "0x4948".equalsIgnoreCase(SemSystemProperties.get("ro.boot.debug_level", ""));
    /** A debuggable platform build. */
    public static final boolean IS_BUILD_SEC_ENABLED =
            "1".equals(SemSystemProperties.get("ro.debuggable", "0"));

    /**
     * True on debuggable builds whose debug level is high; extra diagnostics are logged then.
     */
    public static boolean secEnabledDebugHigh() {
        return IS_BUILD_SEC_ENABLED && IS_BUILD_DEBUG_LEVEL_HIGH;
    }

    /**
     * The app's version name as installed, or the one it was built with.
     */
    public static String getSoftwareVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null) {
                return versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return BuildConfig.VERSION_NAME;
    }
}
