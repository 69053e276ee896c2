/*
 * Walks first-time setup from the launcher. Launching VVMApplication starts a SetupController,
 * which passes through the welcome screen to AttSetupActivity. That screen sends an MO SMS and
 * waits for the ADN before it asks for a password. The success test also covers the wrong-password
 * dialog, the stored account and IMAP settings, and a second launch that goes straight to the
 * inbox. The other test checks that status U ends on the not-provisioned screen with no account.
 */
package com.samsung.vvm.carrier.att.volte.nut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.carrier.vzw.volte.nut.WelcomeMessage;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.testing.AttCarrier;
import com.samsung.vvm.testing.AttSim;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.vvmapp.VVMApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = AttSim.App.class)
public class AttSetupFlowTest {
    @Rule
    public final AttCarrier mCarrier = new AttCarrier();
    /**
     * Set by openAttSetup, so the success test can hand AttSetupActivity's result back to the
     * controller that started it.
     */
    private SetupController mController;

    /** Opens the app from the launcher and continues past the welcome screen to the AT&T SIM's setup. */
    private AttSetupActivity openAttSetup() {
        // The launcher activity shows nothing itself; the screen it starts is the controller.
        mController = Screens.open(shadowOf(Robolectric.buildActivity(VVMApplication.class).setup().get()).getNextStartedActivity());
        WelcomeMessage welcome = Screens.openForResult(mController, WelcomeMessage.class);
        welcome.findViewById(R.id.positiveButton).performClick();
        // The welcome result goes back to the controller before it will start the carrier's setup
        // screen.
        Screens.returnResult(mController, welcome);
        return Screens.openForResult(mController, AttSetupActivity.class);
    }

    @Test
    public void setupRunsFromTheLauncherThroughWelcomeToTheInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The AT&T SIM's setup: its welcome step asks the carrier for the ADN by MO SMS and waits.
        AttSetupActivity att = openAttSetup();
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(AttSim.SUB_ID));
        Poll.until("MO SMS", () -> sms.getLastSentTextMessageParams() != null);
        // The destination and message format are compared as fixed strings; the .* stands for the
        // part of the text that can vary.
        assertEquals("94183571", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentTextMessageParams().getText(), sms.getLastSentTextMessageParams().getText()
                .matches("GET\\?c=SAM:S921U/15:.*&v=1\\.0&l=4045551234&AD"));
        // The waiting fragment stays current until an ADN arrives.
        assertEquals(AttSetupWaitingFragment.TAG, AttSetupData.getCurrentFragmentTag());

        mCarrier.sendAdn("I");
        Poll.until("enter password", () -> AttEnterPasswordFragment.TAG.equals(AttSetupData.getCurrentFragmentTag()));
        Account account = Account.restoreAccount(app, AttSim.SUB_ID);
        assertEquals(4, ServiceProvider.getTransportFromType(account.mType));

        // a wrong password is refused with the server's error, its code filled in
        enterPassword(att, "7391840");
        // The server's refusal comes back later, so the test polls for the dialog by its tag.
        Poll.until("the error", () -> att.getSupportFragmentManager().findFragmentByTag(AttEnterPasswordFragment.ErrorDialog.TAG) != null);
        DialogFragment error = (DialogFragment) att.getSupportFragmentManager().findFragmentByTag(AttEnterPasswordFragment.ErrorDialog.TAG);
        // The message is the try-again string with the code 9993 filled in.
        assertEquals(app.getString(R.string.error_please_try_again, 9993), error.getArguments().getString("ErrorDialog.Message"));
        // Dismissed before the second attempt, so the later steps run without the dialog.
        error.dismiss();

        enterPassword(att, AttCarrier.PASSWORD);
        // The layout is null until the complete screen is shown, so both checks are polled
        // together.
        Poll.until("setup complete", () -> att.findViewById(R.id.layout_complete) != null
                && att.findViewById(R.id.layout_complete).getVisibility() == View.VISIBLE);
        att.findViewById(R.id.positiveButton).performClick();

        Intent inbox = shadowOf(app).getNextStartedActivity();
        assertEquals(VmailActivity.class.getName(), inbox.getComponent().getClassName());
        assertEquals(account.mId, inbox.getLongExtra("ACCOUNT_ID", -1));
        assertTrue(Mailbox.restoreMailboxOfType(app, account.mId, 0) != null);
        // The account is loaded again so the test sees the host settings that setup saved, not the
        // copy read before the password step.
        HostAuth imap = Account.restoreAccountWithId(app, account.mId).getOrCreateHostAuthRecv(app);
        assertEquals(mCarrier.imap.getPort(), imap.mPort);
        assertEquals(AttCarrier.PASSWORD, imap.getPassword());
        // Only after the result is returned does the controller finish.
        Screens.returnResult(mController, att);
        assertTrue(mController.isFinishing());

        // The next launch opens the inbox straight away.
        Robolectric.buildActivity(VVMApplication.class).setup();
        assertEquals(VmailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Both fields get the same text, so only the server's check of the password can refuse it.
     */
    private static void enterPassword(AttSetupActivity att, String password) {
        ((EditText) att.findViewById(R.id.voicemail_password)).setText(password);
        ((EditText) att.findViewById(R.id.voicemail_retype_password)).setText(password);
        att.findViewById(R.id.positiveButton).performClick();
    }

    @Test
    public void unprovisionedSubscriberIsToldSoAndGetsNoAccount() throws Exception {
        AttSetupActivity att = openAttSetup();
        Poll.until("MO SMS", () -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(AttSim.SUB_ID)).getLastSentTextMessageParams() != null);

        mCarrier.sendAdn("U");
        Poll.until("not provisioned", () -> AttNotProvisionedFragment.TAG.equals(AttSetupData.getCurrentFragmentTag()));
        // The status U reply must not leave an account row for the subscription.
        assertNull(Account.restoreAccount(att, AttSim.SUB_ID));
    }
}
