package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.samsung.vvm.Controller;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.sec.internal.ims.cmstore.CloudMessageProvider;
import com.sec.internal.ims.cmstore.CloudMessageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * A phone of the T-Mobile build (ro.csc.sales_code TMB) with a TMB SIM in slot 0, in service, with
 * a voicemail number, and the IMS service's cloud message store (the stand-ins
 * CloudMessageService and CloudMessageProvider), which the app's onCreate binds.
 */
public final class TmoPhone {
    public static final int SLOT = 0;
    public static final int SUB_ID = 1;
    public static final String MCCMNC = "310260";
    public static final String MSISDN = "14255550147";

    private static CloudMessageService.SlotStore[] sStores;

    private TmoPhone() {
    }

    /** The app on such a phone: use with {@code @Config(application = TmoPhone.App.class)}. */
    public static class App extends PhoneApp {
        public App() {
            super(TmoPhone::insert);
        }
    }

    public static void insert() {
        ShadowSystemProperties.override("ro.csc.sales_code", "TMB");
        SimCard.insert(SLOT, SUB_ID, MCCMNC, "TMB", MSISDN);
        SimCard.inService(SUB_ID, "+18056377243");
        // the store's provider, and the app's per-slot binds of com.sec.imsservice/...CloudMessageService reach its binders
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CloudMessageProvider.class, CloudMessageProvider.AUTHORITY);
        CloudMessageService service = Robolectric.setupService(CloudMessageService.class);
        ComponentName name = new ComponentName("com.sec.imsservice", "com.sec.internal.ims.cmstore.CloudMessageService");
        sStores = new CloudMessageService.SlotStore[2];
        for (int slot = 0; slot < 2; slot++) {
            Intent bind = new Intent(slot == 1 ? "action_bind_mstore_slot2" : "action_bind_mstore_slot1").setComponent(name);
            sStores[slot] = (CloudMessageService.SlotStore) service.onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, sStores[slot]);
        }
    }

    /**
     * The line's account as the setup's status request leaves it (created by the app, its profile
     * applied from the store), with setup marked finished as its last screen leaves it (no more
     * first-use PIN: st_tmo false). Returns the account id.
     */
    public static long setUpAccount() {
        Controller.getInstance(RuntimeEnvironment.getApplication()).sendStatusMessage(false, SUB_ID);
        Poll.until("profile applied", () -> {
            Account account = Account.restoreAccountInfoWithLineNumber(RuntimeEnvironment.getApplication(), MSISDN);
            return account != null && MSISDN.equals(Preference.getString("line_num", account.mId));
        });
        long accountId = Account.restoreAccountInfoWithLineNumber(RuntimeEnvironment.getApplication(), MSISDN).mId;
        FinishedSetup.mark(SLOT, accountId);
        Preference.putBoolean("st_tmo", false, accountId);
        return accountId;
    }

    /** The store of slot 0. */
    public static CloudMessageService.SlotStore store() {
        return sStores[SLOT];
    }
}
