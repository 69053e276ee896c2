package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.samsung.vvm.Vmail;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A phone of the VZW build (ro.csc.sales_code VZW), with free storage and a VZW SIM in slot 0, in
 * service, the app a system app with every permission it asks for; the phone is ready before the
 * app's onCreate, and what an earlier test's app left in the process is dropped.
 */
public final class VzwSim {
    public static final int SLOT = 0;
    public static final int SUB_ID = 1;
    public static final String MCCMNC = "311480";
    public static final String MDN = "9255550100";
    /** The carrier's GID1, which marks a SIM of its premium-capable (VMG) line-up. */
    public static final String GID1 = "BAE0000000000000";

    private VzwSim() {
    }

    /** The app on a VZW phone: use with {@code @Config(application = VzwSim.App.class)}. */
    public static class App extends Vmail {
        @Override
        public void onCreate() {
            FreshProcess.reset();
            StoreCache.clear();
            insert(this);
            super.onCreate();
        }
    }

    /** Makes the running app's phone such a phone, ending with the platform's SIM_STATE_CHANGED broadcast. */
    public static Application insert() {
        Application app = RuntimeEnvironment.getApplication();
        insert(app);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED").putExtra("phone", SLOT));
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    private static void insert(Application app) {
        SystemApp.install();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowSystemProperties.override("ro.csc.sales_code", "VZW");
        SimCard.insert(SLOT, SUB_ID, MCCMNC, "VZW", MDN);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        for (TelephonyManager t : new TelephonyManager[] {tm, tm.createForSubscriptionId(SUB_ID)}) {
            shadowOf(t).setSimState(SLOT, TelephonyManager.SIM_STATE_READY);
            shadowOf(t).setSimState(TelephonyManager.SIM_STATE_READY);
            shadowOf(t).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
            shadowOf(t).setGroupIdLevel1(GID1);
        }
    }
}
