package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreServiceWrapper;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreSyncController;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.sec.internal.ims.cmstore.CloudMessageProvider;
import com.sec.internal.ims.cmstore.CloudMessageService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * A phone of the T-Mobile build (ro.csc.sales_code TMB) with a TMB SIM in slot 0, in service, with
 * a voicemail number, the app a system app with every permission it asks for, and the IMS
 * service's cloud message store (the stand-ins CloudMessageService and CloudMessageProvider).
 * Tests start the app as such a phone with {@code @Config(application = TmoPhone.App.class)}: the
 * phone is ready before the app's onCreate, which binds the store.
 */
public final class TmoPhone {
    public static final int SLOT = 0;
    public static final int SUB_ID = 1;
    public static final String MCCMNC = "310260";
    public static final String MSISDN = "14255550147";
    /** A short AMR recording, as a voicemail reaches the store. */
    public static final byte[] AUDIO = {0x23, 0x21, 0x41, 0x4d, 0x52, 0x0a, 0x3c, (byte) 0x91, 0x17, 0x16};

    private static CloudMessageService.SlotStore[] sStores;

    private TmoPhone() {
    }

    /** The app on a TMB phone. */
    public static class App extends Vmail {
        @Override
        public void onCreate() {
            setUp(this);
            super.onCreate();
        }
    }

    public static void setUp(Application app) {
        FreshProcess.reset();
        SystemApp.install();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowSystemProperties.override("ro.csc.sales_code", "TMB");
        SimCard.insert(SLOT, SUB_ID, MCCMNC, "TMB", MSISDN);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        for (TelephonyManager t : new TelephonyManager[] {tm, tm.createForSubscriptionId(SUB_ID)}) {
            shadowOf(t).setSimState(SLOT, TelephonyManager.SIM_STATE_READY);
            shadowOf(t).setSimState(TelephonyManager.SIM_STATE_READY);
            shadowOf(t).setVoiceMailNumber("+18056377243");
            shadowOf(t).setServiceState(inService);
        }
        installImsStore(app);
    }

    /**
     * The start command's hook: registers the store's provider and makes the app's per-slot binds
     * of com.sec.imsservice/...CloudMessageService reach the stand-in's binders. Drops the binders
     * and the sync thread an earlier test's app left in the app's singletons.
     */
    public static CloudMessageService.SlotStore[] installImsStore(Application app) {
        ReflectionHelpers.setStaticField(MStoreServiceWrapper.class, "instance", null);
        MStoreSyncController.sInstance = null;
        Robolectric.setupContentProvider(CloudMessageProvider.class, CloudMessageProvider.AUTHORITY);
        CloudMessageService service = Robolectric.setupService(CloudMessageService.class);
        ComponentName name = new ComponentName("com.sec.imsservice", "com.sec.internal.ims.cmstore.CloudMessageService");
        sStores = new CloudMessageService.SlotStore[2];
        for (int slot = 0; slot < 2; slot++) {
            Intent bind = new Intent(slot == 1 ? "action_bind_mstore_slot2" : "action_bind_mstore_slot1").setComponent(name);
            sStores[slot] = (CloudMessageService.SlotStore) service.onBind(bind);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, sStores[slot]);
        }
        return sStores;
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
