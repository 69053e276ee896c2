/*
 * Sends STATUS and SYNC SMS from the simulated carrier and watches the results through a
 * Controller callback, which records each STATUS outcome. The tests therefore wait on the number
 * of reports instead of on timing. The cases are: an identical STATUS repeated, which is reported
 * as same; a STATUS after a password change, whose password the next SYNC logs in with; a STATUS
 * lacking the password or the mailbox domain, which makes no account and is reported with -1; and
 * a SYNC before setup is marked finished, which raises the setup notification without syncing.
 */
package com.samsung.vvm.sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.notification.NotificationConstants;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.FinishedSetup;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules a STATUS or SYNC SMS has to pass before it changes the account or syncs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwOmtpSmsRulesTest {
    /**
     * Announces one new voicemail with id 1 and count 1, from the same number the tests add on the
     * IMAP server.
     */
    private static final String SYNC = "SYNC:ev=NM;id=1;c=1;t=v;s=5550000001;dt=03/12/2024 10:01 +0000;l=4";
    private final Context mApp = RuntimeEnvironment.getApplication();
    /** The STATUS outcomes the Controller reports, as "received <accountId>" or "same <accountId>". */
    private final List<String> mStatusReports = new CopyOnWriteArrayList<>();
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Before
    public void setUp() {
        // Registered before any SMS is sent so the first report is not missed. Reports are added
        // as the app handles each SMS while Poll reads the list, which is why the list is
        // copy-on-write.
        Controller.getInstance(mApp).addResultCallback(new Controller.Result() {
            @Override
            public void statusMessageReceived(MessagingException result, long accountId) {
                mStatusReports.add("received " + accountId);
            }

            @Override
            public void statusMessageReceivedWithSameHash(MessagingException result, long accountId) {
                mStatusReports.add("same " + accountId);
            }
        });
    }

    @Test
    public void aRepeatedStatusOfAnAccountIsDroppedAsTheSameMessage() {
        // The first STATUS creates the account and is reported as received.
        VzwCarrier.sms(mCarrier.statusSms());
        Poll.until("the account made", () -> mStatusReports.size() == 1);
        long accountId = Account.restoreAccount(mApp, VzwSim.SUB_ID).mId;
        // Changing st=N to st=R makes the text differ, so it counts as new and is reported as
        // received again.
        String ready = mCarrier.statusSms().replace("st=N", "st=R");
        VzwCarrier.sms(ready);
        Poll.until("the line's new status handled", () -> mStatusReports.size() == 2);

        // Sending the exact same text again is reported as same for that account, giving the third
        // report.
        VzwCarrier.sms(ready);

        Poll.until("the repeat reported", () -> mStatusReports.size() == 3);
        assertEquals(Arrays.asList("received " + accountId, "received " + accountId, "same " + accountId), mStatusReports);
    }

    @Test
    public void theNextSyncAfterAStatusWithANewPasswordLogsInWithIt() {
        VzwCarrier.sms(mCarrier.statusSms());
        // Waits until the account exists and has a mailbox of the queried type, so setup has
        // listed the inbox before it is marked finished.
        Poll.until("the inbox listed", () -> mStatusReports.size() == 1 && Mailbox.restoreMailboxOfType(mApp,
                Account.restoreAccount(mApp, VzwSim.SUB_ID).mId, 0) != null);
        // Marking setup finished for this slot and account lets a later SYNC sync; the last test
        // shows that without it a SYNC asks for setup instead.
        FinishedSetup.mark(VzwSim.SLOT, Account.restoreAccount(mApp, VzwSim.SUB_ID).mId);
        AppIdle.await(); // the session has ended
        // The subscriber changed the voicemail password by phone; the carrier reports it
        mCarrier.imap.setPassword("4826");
        VzwCarrier.sms(mCarrier.statusSms());
        Poll.until("the new STATUS handled", () -> mStatusReports.size() == 2);
        mCarrier.imap.addMessage(VoicemailImapServer.INBOX,
                VzwCarrier.voicemail("5550000001", 1));

        VzwCarrier.sms(SYNC);

        // One stored message shows the SYNC logged in with the new password and fetched the
        // voicemail.
        Poll.until("the voicemail synced", () -> VmailContent.count(mApp, VmailContent.Message.CONTENT_URI) == 1);
    }

    @Test
    public void aStatusWithoutPasswordOrWithoutTheMailboxDomainCreatesNoAccount() {
        String status = mCarrier.statusSms();
        // Removing the ";pw=" segment leaves a STATUS with no password.
        VzwCarrier.sms(status.replace(";pw=" + VzwCarrier.DEFAULT_PASSWORD, ""));
        Poll.until("the STATUS without password handled", () -> mStatusReports.size() == 1);
        // Replacing the user with the bare number drops the mailbox domain.
        VzwCarrier.sms(status.replace(VzwCarrier.USER, VzwSim.MDN));
        Poll.until("the STATUS with a bare number handled", () -> mStatusReports.size() == 2);

        // Both STATUS messages are handled but report -1 as the account id, and the provider keeps
        // no account.
        assertEquals(Arrays.asList("received -1", "received -1"), mStatusReports);
        assertEquals(0, VmailContent.count(mApp, Account.CONTENT_URI));
    }

    @Test
    public void aSyncBeforeTheSetupIsDoneAsksForTheSetupInsteadOfSyncing() {
        VzwCarrier.sms(mCarrier.statusSms());
        Poll.until("the inbox listed", () -> mStatusReports.size() == 1 && Mailbox.restoreMailboxOfType(mApp,
                Account.restoreAccount(mApp, VzwSim.SUB_ID).mId, 0) != null);
        mCarrier.imap.addMessage(VoicemailImapServer.INBOX,
                VzwCarrier.voicemail("5550000001", 1));

        // Setup was never marked finished, so this SYNC must not fetch the voicemail already on
        // the server.
        VzwCarrier.sms(SYNC);

        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        Poll.until("the set-up notification", () ->
                shadowOf(nm).getNotification(NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT) != null);
        // The setup notification is posted, yet no message row exists.
        assertEquals(0, VmailContent.count(mApp, VmailContent.Message.CONTENT_URI));
    }
}
