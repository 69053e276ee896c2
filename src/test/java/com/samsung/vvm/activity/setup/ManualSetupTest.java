package com.samsung.vvm.activity.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.samsung.vvm.R;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The debug screen for the line's voicemail server settings: it shows the account's server, and
 * Done signs in there with what is typed, then opens the inbox.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class ManualSetupTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void doneSignsInToTheShownServerAndOpensTheInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long accountId = mCarrier.deliver(1);

        AccountSetupManual screen = Screens.open(new Intent(app, AccountSetupManual.class));
        assertEquals("127.0.0.1", ((EditText) screen.findViewById(R.id.account_server)).getText().toString());
        // The security type's default port shows; the user types the server's
        ((EditText) screen.findViewById(R.id.account_port)).setText(String.valueOf(mCarrier.imap.getPort()));
        screen.findViewById(R.id.done).performClick();

        Poll.until("the sign-in", 20000, screen::isFinishing);
        Intent inbox = shadowOf(screen).getNextStartedActivity();
        assertNotNull(inbox);
        assertEquals(accountId, inbox.getLongExtra("ACCOUNT_ID", -1));
    }
}
