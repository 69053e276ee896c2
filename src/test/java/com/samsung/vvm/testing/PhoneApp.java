package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;

import com.samsung.vvm.Vmail;

import org.robolectric.shadows.ShadowStatFs;

/**
 * The app started as a fresh process on a phone that is ready before the app's onCreate: what an
 * earlier test of the same JVM left in the process is dropped (FreshProcess), the app is a system
 * app whose user has allowed every permission it asks for, the phone has free storage and its
 * shared storage mounted (SharedStorage, in the test's own directories), and the given step
 * inserts the phone's SIMs. Each phone's application class for
 * {@code @Config(application = …)} (e.g. VzwSim.App) extends it.
 */
public class PhoneApp extends Vmail {
    private final Runnable mInsertSims;

    protected PhoneApp(Runnable insertSims) {
        mInsertSims = insertSims;
    }

    @Override
    public void onCreate() {
        FreshProcess.reset();
        SystemApp.install();
        try {
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        mInsertSims.run();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        SharedStorage.mount();
        super.onCreate();
    }
}
