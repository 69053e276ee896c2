package com.samsung.vvm.testing;

import org.robolectric.shadows.ShadowBuild;

/**
 * An AT&T SIM (sales code ATT) in slot 0 of a single-SIM phone, in service, with a voicemail
 * number, on a device model named as the carrier's client id expects ("SM-…"); its carrier's side
 * is AttCarrier.
 */
public final class AttSim {
    public static final int SLOT = 0;
    public static final int SUB_ID = 1;
    public static final String MCCMNC = "310410";
    public static final String MSISDN = "14045551234";

    private AttSim() {
    }

    /** The app on such a phone: use with {@code @Config(application = AttSim.App.class)}. */
    public static class App extends PhoneApp {
        public App() {
            super(AttSim::insert);
        }
    }

    public static void insert() {
        ShadowBuild.setModel("SM-S921U");
        SimCard.insert(SLOT, SUB_ID, MCCMNC, "ATT", MSISDN);
        SimCard.inService(SUB_ID, "+18885551000");
    }
}
