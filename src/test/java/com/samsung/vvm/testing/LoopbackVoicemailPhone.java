package com.samsung.vvm.testing;

import com.samsung.vvm.Vmail;

import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A phone of the VZW build whose SIM (slot 0, sub id 1) carries the line of the LoopbackVoicemail
 * box (number 5559876543), the app a system app with every permission allowed. Tests start the
 * app as such a phone, as a fresh process, with {@code @Config(application = LoopbackVoicemailPhone.App.class)}.
 */
public final class LoopbackVoicemailPhone {
    public static final int SLOT = 0;
    public static final int SUB_ID = 1;
    public static final String NUMBER = "5559876543";

    private LoopbackVoicemailPhone() {
    }

    public static class App extends Vmail {
        @Override
        public void onCreate() {
            FreshProcess.reset();
            StoreCache.clear();
            insert();
            super.onCreate();
        }
    }

    public static void insert() {
        SystemApp.install();
        GrantedPermissions.all();
        ShadowSystemProperties.override("ro.csc.sales_code", "VZW");
        SimCard.insert(SLOT, SUB_ID, "311480", "VZW", NUMBER);
    }
}
