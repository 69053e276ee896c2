/*
 * Covers a password change started from account settings. With the account's status set to I, the
 * change-password row starts AttSetupActivity, where the new password is typed twice and
 * submitted. The test then waits until the stored receive credentials hold the new password, and
 * checks that the fake server has it too. A final mailbox-list update shows the app can still sign
 * in afterwards.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.setup.AccountSettings;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.testing.AttCarrier;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.Poll;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AttSim.App.class)
public class AttPasswordChangeTest {
    private static final String NEW_PASSWORD = "2580147";
    @Rule
    public final AttCarrier mCarrier = new AttCarrier();

    @Test
    public void passwordChangedFromSettingsTakesEffectOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = mCarrier.setUpAccount();
        // Set before the settings screen is built, so the screen is created with this status in
        // place.
        VolteUtility.setStatus("I", account.mId);

        AccountSettings settings = Robolectric.buildActivity(AccountSettings.class,
                AccountSettings.createAccountSettingsIntent(app, account.mId, null)).setup().get();
        settings.findViewById(R.id.change_password).performClick();
        // Activities started from a built activity are recorded on the application's shadow, which
        // is where this intent is read.
        Intent change = shadowOf(app).getNextStartedActivity();
        assertEquals(AttSetupActivity.class.getName(), change.getComponent().getClassName());

        AttSetupActivity att = Robolectric.buildActivity(AttSetupActivity.class, change).setup().get();
        // The password fields appear only once the change screen's content is in place, so the
        // test polls for them.
        Poll.until("change password screen", () -> att.findViewById(R.id.voicemail_password) != null);
        ((EditText) att.findViewById(R.id.voicemail_password)).setText(NEW_PASSWORD);
        ((EditText) att.findViewById(R.id.voicemail_retype_password)).setText(NEW_PASSWORD);
        att.findViewById(R.id.positiveButton).performClick();

        // Only the stored password is polled for. Once it holds the new value, the server must
        // already have it and the screen must be closing.
        Poll.until("the new password stored", () -> NEW_PASSWORD.equals(
                Account.restoreAccountWithId(app, account.mId).getOrCreateHostAuthRecv(app).getPassword()));
        assertEquals(NEW_PASSWORD, mCarrier.imap.getPassword());
        assertTrue(att.isFinishing());
        // The app goes on logging in to the mailbox, now with the new password.
        Controller.getInstance(app).updateMailboxList(account.mId);
        // A mailbox of type 0 is found only after a listing that signed in, which here uses the
        // new password.
        Poll.until("the mailboxes listed", () -> Mailbox.restoreMailboxOfType(app, account.mId, 0) != null);
    }
}
