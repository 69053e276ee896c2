package com.samsung.vvm.carrier.att.volte.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.att.volte.nut.OobeSetupActivity;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.testing.AttCarrier;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.R2gApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AttSim.App.class)
public class R2GReceiverTest {
    @Rule
    public final AttCarrier mCarrier = new AttCarrier();

    @Test
    public void queryIsAnsweredAfterTheAdnAndTheNamedScreenCompletesSetup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        R2gApp r2g = new R2gApp();

        // Not yet set up: the app asks the carrier for the subscriber's status and answers once the ADN is in.
        r2g.query();
        // The reply waits on the ADN, and the ADN is sent only after the MO SMS has gone out.
        Poll.until("MO SMS", () -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(AttSim.SUB_ID)).getLastSentTextMessageParams() != null);
        mCarrier.sendAdn("I");
        Intent reply = r2g.nextReply();
        assertEquals(R2gApp.TOKEN, reply.getStringExtra("token"));
        assertTrue(reply.getBooleanExtra("eligible", false));
        assertEquals(OobeSetupActivity.class.getName(), reply.getStringExtra("launchSource"));

        Activity setup = r2g.launch(reply);
        // The footer button is found by its label; this one press is the whole setup on this
        // screen.
        R2gApp.footerButton(setup, R.string.vvm_setup).performClick();
        Intent done = r2g.nextReply();
        assertEquals(R2gApp.TOKEN, done.getStringExtra("token"));
        assertEquals("Completed", done.getStringExtra("launchReason"));
        // close_nut_done is stored per account, so the account created during setup is looked up
        // by subscription first.
        assertTrue(Preference.getBoolean("close_nut_done", Account.restoreAccount(app, AttSim.SUB_ID).mId));
    }
}
