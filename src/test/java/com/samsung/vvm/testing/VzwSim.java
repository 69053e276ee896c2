package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A phone of the VZW build (ro.csc.sales_code VZW), with a VZW SIM in slot 0 on LTE; its
 * carrier's side is VzwCarrier.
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
    public static class App extends PhoneApp {
        public App() {
            super(VzwSim::insert);
        }
    }

    public static void insert() {
        ShadowSystemProperties.override("ro.csc.sales_code", "VZW");
        SimCard.insert(SLOT, SUB_ID, MCCMNC, "VZW", MDN);
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        for (TelephonyManager t : new TelephonyManager[] {tm, tm.createForSubscriptionId(SUB_ID)}) {
            shadowOf(t).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
            shadowOf(t).setGroupIdLevel1(GID1);
        }
    }
}
