/*
 * Drives the SIM setup path in Robolectric. A voicemail is first placed in the platform provider
 * through GoogleFiPhone, and SetupController is launched with the SIM setup intent; it must start
 * GoogleFISetupActivity. That activity is then built from the very intent the controller recorded.
 * The test checks that it starts VmailActivity, finishes itself, and leaves exactly one row in the
 * message table.
 */
package com.samsung.vvm.carrier.googlefi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.carrier.att.volte.nut.SetupController;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.testing.GoogleFiPhone;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GoogleFiPhone.App.class)
public class GoogleFiSetupTest {
    /**
     * The SIM setup of a Google Fi SIM opens GoogleFISetupActivity, which imports what the
     * platform's voicemail provider holds, opens the inbox and closes.
     */
    @Test
    public void simSetupImportsTheProvidersVoicemailAndReachesInbox() throws Exception {
        GoogleFiPhone.insertVoicemail("6505550123", 1733220000000L, true);
        // setup() runs the controller through create, start and resume, so its redirect is already
        // recorded when the next line reads it.
        Activity controller = Robolectric.buildActivity(SetupController.class, Util.createLaunchSimSetupIntent(0)).setup().get();
        Intent setup = shadowOf(controller).getNextStartedActivity();
        assertEquals(GoogleFISetupActivity.class.getName(), setup.getComponent().getClassName());

        // Building from the captured intent hands the activity whatever extras SetupController put
        // into it.
        Activity fiSetup = Robolectric.buildActivity(GoogleFISetupActivity.class, setup).setup().get();

        Intent inbox = shadowOf(fiSetup).getNextStartedActivity();
        assertEquals(VmailActivity.class.getName(), inbox.getComponent().getClassName());
        assertTrue(fiSetup.isFinishing());
        // This is waited on rather than asserted at once, as the import may complete after the
        // activity has finished; one row matches the single voicemail inserted above.
        Poll.until("the voicemail imported", () -> VmailContent.count(fiSetup, VmailContent.Message.CONTENT_URI) == 1);
    }
}
