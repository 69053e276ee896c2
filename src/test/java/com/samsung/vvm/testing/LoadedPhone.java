package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.vvm.Vmail;

import org.robolectric.RuntimeEnvironment;

/**
 * A booted phone running the app (a system app, every permission allowed) with SIMs of one sales
 * code loaded (state READY) in slots 0.. (sub ids 1.., numbers 555123456x). As on a device,
 * TelephonyManager also answers for the invalid subscription id. Tests start the app on it as a
 * fresh process with {@code @Config(application = LoadedPhone.OneVzwSim.class)} (or TwoCctSims).
 */
public final class LoadedPhone {
    public static final String NUMBER = "555123456";

    private LoadedPhone() {
    }

    public static class OneVzwSim extends Vmail {
        @Override
        public void onCreate() {
            FreshProcess.reset();
            withSims("VZW", 1);
            super.onCreate();
        }
    }

    public static class TwoCctSims extends Vmail {
        @Override
        public void onCreate() {
            FreshProcess.reset();
            withSims("CCT", 2);
            super.onCreate();
        }
    }

    static void withSims(String salesCode, int count) {
        Application app = SystemApp.install();
        GrantedPermissions.all();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        for (int slot = 0; slot < count; slot++) {
            SimCard.insert(slot, slot + 1, "311480", salesCode, NUMBER + slot);
            shadowOf(telephony).setSimState(slot, TelephonyManager.SIM_STATE_READY);
        }
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.INVALID_SUBSCRIPTION_ID, telephony);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
