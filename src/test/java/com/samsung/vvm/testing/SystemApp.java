package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.robolectric.RuntimeEnvironment;

/** The app as the device image installs it: a system app (the SMS receivers drop everything otherwise). */
public final class SystemApp {
    private SystemApp() {
    }

    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
        return app;
    }
}
