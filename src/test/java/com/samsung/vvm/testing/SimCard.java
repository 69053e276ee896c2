/*
 * Sets up each SIM in the Robolectric telephony shadows and keeps the inserted subscriptions in
 * one static list across calls. insert adds the SIM to that list and publishes the whole list as
 * the active subscriptions. It then gives the SIM its own TelephonyManager marked READY and writes
 * the customer.xml that the slot's system property points to. inService needs the per-subscription
 * manager that insert registered, so call it after insert.
 */
package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.vvm.carrier.Carrier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A SIM as the device reports it: an active subscription in a slot, loaded (state READY), its
 * operator (MCCMNC) and number, its SMS manager that has sent nothing yet, and the carrier's
 * customer.xml (the sales-code table the app reads through persist.sys.omcnw_path /
 * omcnw_path2). Grants READ_PHONE_STATE, which the app needs to see SIMs.
 */
public final class SimCard {
    /**
     * Static, so it outlives a test; it is cleared only when the shadow reports no active
     * subscription, which marks the first SIM of a new test.
     */
    private static final List<SubscriptionInfo> sInserted = new ArrayList<>();

    private SimCard() {
    }

    /** Inserts a SIM; the first SIM inserted in a test also becomes the default data/SMS/voice SIM. */
    public static void insert(int slot, int subId, String mccmnc, String salesCode, String number) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        SubscriptionManager sm = app.getSystemService(SubscriptionManager.class);
        // With no active subscription yet, whatever an earlier test left in the list is dropped,
        // and this subId becomes the default for all four roles.
        if (sm.getActiveSubscriptionInfoList() == null || sm.getActiveSubscriptionInfoList().isEmpty()) {
            sInserted.clear();
            ShadowSubscriptionManager.setDefaultSubscriptionId(subId);
            ShadowSubscriptionManager.setDefaultDataSubscriptionId(subId);
            ShadowSubscriptionManager.setDefaultSmsSubscriptionId(subId);
            ShadowSubscriptionManager.setDefaultVoiceSubscriptionId(subId);
        }
        // Assumes mccmnc has at least three digits: "311480" splits into MCC "311" and MNC "480".
        // The ICCID for sub 1 of "310260" is "89013102601".
        sInserted.add(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(subId).setSimSlotIndex(slot).setNumber(number)
                .setMcc(mccmnc.substring(0, 3)).setMnc(mccmnc.substring(3))
                .setIccId("8901" + mccmnc + subId).buildSubscriptionInfo());
        // A copy is passed, so later additions to sInserted do not change the list the shadow
        // already holds.
        shadowOf(sm).setActiveSubscriptionInfoList(new ArrayList<>(sInserted));
        ShadowSubscriptionManager.putPhoneId(subId, slot);

        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // A TelephonyManager bound to subId, built through its constructor, so the SIM's operator
        // and number stay separate from the default manager's.
        TelephonyManager subTm = ReflectionHelpers.callConstructor(TelephonyManager.class,
                ClassParameter.from(Context.class, app), ClassParameter.from(int.class, subId));
        shadowOf(subTm).setSimOperator(mccmnc);
        shadowOf(subTm).setLine1Number(number);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(subId, subTm);
        // An empty slot's subscription id (-1) gets the default manager, as on a device
        shadowOf(tm).setTelephonyManagerForSubscriptionId(SubscriptionManager.INVALID_SUBSCRIPTION_ID, tm);
        // Only the first SIM in the list also sets its operator and number on the default manager.
        if (sInserted.size() == 1) {
            shadowOf(tm).setSimOperator(mccmnc);
            shadowOf(tm).setLine1Number(number);
        }
        // Both the default and the per-subscription manager report READY, for the slot and with no
        // slot given.
        for (TelephonyManager t : new TelephonyManager[] {tm, subTm}) {
            shadowOf(t).setSimState(slot, TelephonyManager.SIM_STATE_READY);
            shadowOf(t).setSimState(TelephonyManager.SIM_STATE_READY);
        }
        shadowOf(SmsManager.getSmsManagerForSubscriptionId(subId)).clearLastSentTextMessageParams();

        // Slot 1 uses omcnw_path2; every other slot uses omcnw_path.
        ShadowSystemProperties.override(slot == 1 ? "persist.sys.omcnw_path2" : "persist.sys.omcnw_path",
                writeCustomerXml(salesCode, mccmnc).getPath());
        Carrier.clearCarrierSupportMap();
    }

    /** The SIM's network is in service, and the SIM holds the voicemail number. */
    public static void inService(int subId, String voicemailNumber) {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        for (TelephonyManager t : new TelephonyManager[] {tm, tm.createForSubscriptionId(subId)}) {
            shadowOf(t).setVoiceMailNumber(voicemailNumber);
            shadowOf(t).setServiceState(inService);
        }
    }

    private static File writeCustomerXml(String salesCode, String mccmnc) {
        try {
            File dir = Files.createTempDirectory("omcnw").toFile();
            // Files registered with deleteOnExit are deleted in reverse order, so customer.xml is
            // removed before its directory.
            dir.deleteOnExit();
            File xml = new File(dir, "customer.xml");
            xml.deleteOnExit();
            Files.write(xml.toPath(), ("<CustomerData><GeneralInfo><SalesCode>" + salesCode
                    + "</SalesCode><NetworkInfo><MCCMNC>" + mccmnc + "</MCCMNC></NetworkInfo>"
                    + "</GeneralInfo></CustomerData>").getBytes(StandardCharsets.UTF_8));
            // Returns the directory, not the file, so the property names the folder that holds
            // customer.xml.
            return dir;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
