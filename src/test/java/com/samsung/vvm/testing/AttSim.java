package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.AttUtility;

import org.robolectric.shadows.ShadowBuild;

import java.nio.charset.StandardCharsets;

/**
 * An AT&T SIM (sales code ATT) in slot 0 of a single-SIM phone, in service, with a voicemail
 * number, on a device model named as the carrier's client id expects ("SM-…"); the app is a
 * system app with every permission it asks for.
 */
public final class AttSim {
    public static final int SLOT = 0;
    public static final int SUB_ID = 1;
    public static final String MCCMNC = "310410";
    public static final String MSISDN = "14045551234";

    private AttSim() {
    }

    /** The app on such a phone, started as a fresh process: use with {@code @Config(application = AttSim.App.class)}. */
    public static class App extends Vmail {
        @Override
        public void onCreate() {
            FreshProcess.reset();
            StoreCache.clear();
            insert();
            super.onCreate();
        }
    }

    public static Application insert() {
        Application app = SystemApp.install();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        ShadowBuild.setModel("SM-S921U");
        SimCard.insert(SLOT, SUB_ID, MCCMNC, "ATT", MSISDN);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        for (TelephonyManager t : new TelephonyManager[] {tm, tm.createForSubscriptionId(SUB_ID)}) {
            shadowOf(t).setSimState(SLOT, TelephonyManager.SIM_STATE_READY);
            shadowOf(t).setSimState(TelephonyManager.SIM_STATE_READY);
            shadowOf(t).setVoiceMailNumber("+18885551000");
            shadowOf(t).setServiceState(inService);
        }
        // The phone's SMS manager of that SIM has sent nothing yet.
        shadowOf(SmsManager.getSmsManagerForSubscriptionId(SUB_ID)).clearLastSentTextMessageParams();
        return app;
    }

    /**
     * The carrier's ADN STATUS, as a data SMS on port 5499: status (I, C, R, U…), the IMAP stand-in
     * on 127.0.0.1 at port, the user (the MSISDN) and the password encrypted with the MSISDN (the
     * cipher is an XOR, its own inverse, so the app's AttUtility.decrypt also encrypts).
     */
    public static void sendAdn(String status, int port, String password) {
        String encrypted = Base64.encodeToString(AttUtility.decrypt(Base64.encodeToString(
                password.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP), MSISDN).getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        DataSms.send("94183571", 5499, "127.0.0.1?m=" + MSISDN + "&v=1&S=" + status + "&i=" + port + "&t=" + MSISDN
                + "&P=" + Uri.encode(encrypted), SLOT, SUB_ID);
    }
}
