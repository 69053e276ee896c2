/*
 * Runs the R2G path for a new mailbox. A query from the fake R2G app makes the app send the MO
 * SMS, and status C makes the reply name OobePasswordSetupActivity. The test launches that screen,
 * enters a password that is too short and then a valid one, and checks the completion reply and
 * the password now held by the server.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.samsung.vvm.R;
import com.samsung.vvm.testing.AttCarrier;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.R2gApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AttSim.App.class)
public class OobePasswordSetupTest {
    @Rule
    public final AttCarrier mCarrier = new AttCarrier();

    @Test
    public void newSubscriberReachedThroughR2GCreatesThePasswordOnTheServer() throws Exception {
        R2gApp r2g = new R2gApp();
        r2g.query();
        // The reply to the query comes only after the ADN, so the MO SMS must go out before the
        // ADN is sent.
        Poll.until("MO SMS", () -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(AttSim.SUB_ID)).getLastSentTextMessageParams() != null);
        // Status C: a new mailbox whose ADN carries a temporary password.
        mCarrier.sendAdn("C");
        Intent reply = r2g.nextReply();
        assertEquals(OobePasswordSetupActivity.class.getName(), reply.getStringExtra("launchSource"));

        Activity screen = r2g.launch(reply);
        ((EditText) screen.findViewById(R.id.editTextEnterPassword)).setText("258");
        ((EditText) screen.findViewById(R.id.editTextConfirmPassword)).setText("258");
        // Three matching digits still leave the setup button disabled, so a matching retype alone
        // does not enable it.
        assertFalse(R2gApp.footerButton(screen, R.string.vvm_setup).isEnabled());
        ((EditText) screen.findViewById(R.id.editTextEnterPassword)).setText("2580147");
        ((EditText) screen.findViewById(R.id.editTextConfirmPassword)).setText("2580147");
        // Seven matching digits enable the button, and one click creates the password.
        R2gApp.footerButton(screen, R.string.vvm_setup).performClick();
        Intent done = r2g.nextReply();
        assertTrue(done.getBooleanExtra("created", false));
        // The completion reply carries back the same token the query used.
        assertEquals(R2gApp.TOKEN, done.getStringExtra("token"));
        assertEquals("2580147", mCarrier.imap.getPassword());
    }
}
