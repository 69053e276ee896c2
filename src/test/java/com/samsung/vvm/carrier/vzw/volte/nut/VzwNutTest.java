/*
 * Drives the carrier's first-time setup as a user would, through its screens under Robolectric,
 * and checks both the screens reached and what the VzwCarrier rule's gateway and IMAP servers
 * recorded. Each test opens the NutController with VzwNut.open, then moves on with
 * Screens.openForResult and Screens.returnResult, passing the screen that launched each next one,
 * so the calls follow the order in which the app starts its screens. One test goes through to the
 * inbox, one records and uploads a greeting, and one declines the terms.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.vvm.R;
import com.samsung.vvm.activity.VmailActivity;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.freetrial.SubscriptionController;
import com.samsung.vvm.carrier.vzw.volte.freetrial.SubscriptionOffer;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.AmrClip;
import com.samsung.vvm.testing.Screens;
import com.samsung.vvm.testing.ShadowRecordingMediaRecorder;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwNut;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** VZW first-time setup (NUT), from the launcher with a VZW SIM, against the carrier's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class, shadows = ShadowRecordingMediaRecorder.class)
public class VzwNutTest {
    /**
     * The password each test sets during setup; the first test checks that the IMAP server ends up
     * holding exactly this value.
     */
    private static final String NEW_PASSWORD = "2580";
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own
     * VzwCarrier.
     */
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void nutRunsThroughTermsPasswordAndCompletionWithTheDefaultGreetingIntoTheInbox() {
        NutController nut = VzwNut.open(mCarrier);
        // Opening setup must already have asked the gateway for eligibility and for the terms
        // version and text; containsAll ignores order and any other operations.
        assertTrue(mCarrier.vmg.getOperations().containsAll(Arrays.asList("checkEligibility", "retrieveTCVersion", "retrieveTCText")));
        // The account is read back by the SIM's subscription id, and the terms-accepted flag is
        // checked against its id.
        long accountId = Account.restoreAccount(mApp, VzwSim.SUB_ID).mId;
        VzwNut.acceptTerms(nut);
        assertTrue(VolteUtility.isTermsAccepted(accountId));
        // The new password must reach the IMAP server itself, since the completion step below logs
        // in with it.
        VzwNut.setPassword(nut, mCarrier, NEW_PASSWORD);
        assertEquals(NEW_PASSWORD, mCarrier.imap.getPassword());

        // the default greeting is kept: CLOSE_NUT logs in with the new password
        VzwNut.complete(nut, mCarrier);
        // a basic line is offered premium, as the gateway reported it eligible; no thanks
        SubscriptionController offers = Screens.openForResult(nut, SubscriptionController.class);
        // The premium offer is opened from the subscription controller, and declining it is handed
        // back to the controller as the offer's result.
        SubscriptionOffer offer = Screens.openForResult(offers, SubscriptionOffer.class);
        offer.findViewById(R.id.no_thanks).performClick();
        Screens.returnResult(offers, offer);
        // After the decline, the controller's next started activity must be the inbox;
        // getNextStartedActivity returns null if nothing was started, which would fail here.
        Intent inbox = shadowOf(offers).getNextStartedActivity();
        assertEquals(VmailActivity.class.getName(), inbox.getComponent().getClassName());
        Screens.open(inbox);
    }

    @Test
    public void greetingRecordedAfterTheNewPasswordIsUploadedToTheBox() {
        NutController nut = VzwNut.open(mCarrier);
        VzwNut.acceptTerms(nut);
        VzwNut.setPassword(nut, mCarrier, NEW_PASSWORD);

        // The completion screen is opened directly so that its greeting button can be pressed
        // instead of keeping the default greeting.
        SetupComplete complete = Screens.openForResult(nut, SetupComplete.class);
        complete.findViewById(R.id.greetingButton).performClick();
        Screens.returnResult(nut, complete);
        GreetingSetup greetings = Screens.openForResult(nut, GreetingSetup.class);
        ListView rows = greetings.findViewById(R.id.greeting_list);
        // Picks row 2 of the greeting list; performItemClick needs the child view, its position
        // and its id, so at least three rows must be laid out.
        rows.performItemClick(rows.getChildAt(2), 2, rows.getItemIdAtPosition(2));
        greetings.findViewById(R.id.positiveButton).performClick();
        GreetingsRecorder recorder = Screens.openForResult(greetings, GreetingsRecorder.class);
        recorder.findViewById(R.id.btn_record).performClick();
        // Advances the main looper by three seconds of clock time so the recorder's timer can post
        // its updates; the until check below reads the seek bar as a count of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar elapsed = recorder.findViewById(R.id.seekbar);
        mCarrier.until("three seconds recorded", () -> elapsed.getProgress() >= 3);
        // A second press on the record button stops recording before the positive button saves it.
        recorder.findViewById(R.id.btn_record).performClick();
        recorder.findViewById(R.id.positiveButton).performClick();
        Screens.returnResult(greetings, recorder);
        // until polls the condition under the given label; the result code is read only once the
        // greeting screen is finishing.
        mCarrier.until("the greeting saved", greetings::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(greetings).getResultCode());

        // The first uid in the server's greetings folder is the upload; ISO-8859-1 maps each byte
        // to one char, so the base64 text of the body survives the decode unchanged.
        List<Long> uploaded = mCarrier.imap.getUids(VoicemailImapServer.GREETINGS);
        String greeting = new String(mCarrier.imap.getMessage(VoicemailImapServer.GREETINGS, uploaded.get(0)), StandardCharsets.ISO_8859_1);
        assertTrue(greeting, greeting.contains(AmrClip.BASE64));
    }

    @Test
    public void declinedTermsShowTheNoticeAndEndTheSetup() {
        // The terms are set on the gateway before setup opens, so the terms screen must show
        // exactly this text.
        mCarrier.vmg.setTerms("3.1", "The carrier's terms of visual voicemail.");
        NutController nut = VzwNut.open(mCarrier);
        VolteTermsAndCondition terms = Screens.openForResult(nut, VolteTermsAndCondition.class);
        assertEquals("The carrier's terms of visual voicemail.", ((TextView) terms.findViewById(R.id.terms_text)).getText().toString());
        // The negative button declines, and the notice screen opened from the terms screen
        // confirms the decline.
        terms.findViewById(R.id.negativeButton).performClick();
        DeclineEula notice = Screens.openForResult(terms, DeclineEula.class);
        notice.findViewById(R.id.positiveButton).performClick();
        Screens.returnResult(terms, notice);
        assertTrue(terms.isFinishing());
        Screens.returnResult(nut, terms);

        assertTrue(nut.isFinishing());
        // Drains every activity started on the application until getNextStartedActivity returns
        // null; none of them may be the inbox.
        for (Intent started; (started = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            assertNotEquals(VmailActivity.class.getName(), started.getComponent().getClassName());
        }
        // After a decline the account's terms stay unaccepted, and the IMAP server never sees
        // setup closed.
        assertFalse(VolteUtility.isTermsAccepted(Account.restoreAccount(mApp, VzwSim.SUB_ID).mId));
        assertFalse(mCarrier.imap.isNutClosed());
    }
}
