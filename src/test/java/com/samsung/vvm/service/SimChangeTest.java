/*
 * Sets up a line on slot 0 while the first SIM serial is reported. It then swaps the card: clears
 * the active subscriptions, inserts a SIM with subscription 2 and a new serial, and broadcasts
 * SIM_STATE_CHANGED as LOADED for phone 0. ClearDataService must be among the services the app
 * starts. The test runs that service with the captured intent, waits until slot 0 has no account,
 * and checks the service stopped itself with the start id it was given.
 */
package com.samsung.vvm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.SimCard;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Another SIM in the slot of a set-up line: the app clears that line's account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class SimChangeTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void aNewSimInTheSlotClearsThatSlotsAccountThroughClearDataService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The serial is set before delivery, so the line is set up while the first SIM's serial is
        // reported.
        serial(app, 1, "89148000000000000001");
        mCarrier.deliver(1);
        // Waits for the app's background work from the setup to settle before the SIM is swapped.
        AppIdle.await();

        // An empty active-subscription list drops the old subscription before the new card is
        // inserted.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(new ArrayList<>());
        SimCard.insert(0, 2, "311480", "VZW", "5551112222");
        serial(app, 2, "89148000000000000002");
        // The broadcast names the state in "ss" and the slot in "phone", as the receiver reads
        // them.
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED").putExtra("phone", 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        // Other services may start first; the loop drains the queue until it finds
        // ClearDataService, or null if it never started.
        while (started != null && !ClearDataService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertNotNull("ClearDataService started", started);
        // The first entry of the slots array that the service is started with must be 1.
        assertEquals(1, started.getIntArrayExtra("SIM_SLOTS")[0]);
        // Start id 1 given here is the id that stopSelf has to report once the account is cleared.
        ClearDataService service = Robolectric.buildService(ClearDataService.class, started).create().startCommand(0, 1).get();
        Poll.until("the account to go", () -> Account.restoreAccountFromSlotId(app, 0) == null);
        assertEquals(1, shadowOf(service).getStopSelfId());
    }

    /** The SIM's ICCID, as the subscription's and the default TelephonyManager report it. */
    private static void serial(Application app, int subId, String iccid) {
        // Sets the serial on the default TelephonyManager and on the one for the subscription, so
        // code reading either sees the same ICCID.
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimSerialNumber(iccid);
        shadowOf(tm.createForSubscriptionId(subId)).setSimSerialNumber(iccid);
    }
}
