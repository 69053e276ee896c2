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
import com.samsung.vvm.testing.LoopbackVoicemail;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The rules a STATUS or SYNC SMS has to pass before it changes the account or syncs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwOmtpSmsRulesTest {
    private static final String SYNC = "SYNC:ev=NM;id=1;c=1;t=v;s=5550000001;dt=03/12/2024 10:01 +0000;l=4";
    private final Context mApp = RuntimeEnvironment.getApplication();
    /** The STATUS outcomes the Controller reports, as "received <accountId>" or "same <accountId>". */
    private final List<String> mStatusReports = new CopyOnWriteArrayList<>();
    private VzwCarrier mCarrier;

    @Before
    public void setUp() throws Exception {
        mCarrier = new VzwCarrier();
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

    @After
    public void tearDown() throws Exception {
        AppIdle.await();
        mCarrier.stop();
    }

    @Test
    public void aRepeatedStatusOfAnAccountIsDroppedAsTheSameMessage() {
        LoopbackVoicemail.sendDirectedSms(mCarrier.statusSms(), VzwSim.SUB_ID);
        Poll.until("the account made", () -> mStatusReports.size() == 1);
        long accountId = Account.restoreAccount(mApp, VzwSim.SUB_ID).mId;
        String ready = mCarrier.statusSms().replace("st=N", "st=R");
        LoopbackVoicemail.sendDirectedSms(ready, VzwSim.SUB_ID);
        Poll.until("the line's new status handled", () -> mStatusReports.size() == 2);

        LoopbackVoicemail.sendDirectedSms(ready, VzwSim.SUB_ID);

        Poll.until("the repeat reported", () -> mStatusReports.size() == 3);
        assertEquals(Arrays.asList("received " + accountId, "received " + accountId, "same " + accountId), mStatusReports);
    }

    @Test
    public void theNextSyncAfterAStatusWithANewPasswordLogsInWithIt() {
        LoopbackVoicemail.sendDirectedSms(mCarrier.statusSms(), VzwSim.SUB_ID);
        Poll.until("the inbox listed", () -> mStatusReports.size() == 1 && Mailbox.restoreMailboxOfType(mApp,
                Account.restoreAccount(mApp, VzwSim.SUB_ID).mId, 0) != null);
        FinishedSetup.mark(VzwSim.SLOT, Account.restoreAccount(mApp, VzwSim.SUB_ID).mId);
        AppIdle.await(); // the session has ended
        // The subscriber changed the voicemail password by phone; the carrier reports it
        mCarrier.imap.setPassword("4826");
        LoopbackVoicemail.sendDirectedSms(mCarrier.statusSms(), VzwSim.SUB_ID);
        Poll.until("the new STATUS handled", () -> mStatusReports.size() == 2);
        mCarrier.imap.addMessage(VoicemailImapServer.INBOX,
                LoopbackVoicemail.voicemail("5550000001", 1).getBytes(StandardCharsets.ISO_8859_1));

        LoopbackVoicemail.sendDirectedSms(SYNC, VzwSim.SUB_ID);

        Poll.until("the voicemail synced", () -> VmailContent.count(mApp, VmailContent.Message.CONTENT_URI) == 1);
    }

    @Test
    public void aStatusWithoutPasswordOrWithoutTheMailboxDomainCreatesNoAccount() {
        String status = mCarrier.statusSms();
        LoopbackVoicemail.sendDirectedSms(status.replace(";pw=" + VzwCarrier.DEFAULT_PASSWORD, ""), VzwSim.SUB_ID);
        Poll.until("the STATUS without password handled", () -> mStatusReports.size() == 1);
        LoopbackVoicemail.sendDirectedSms(status.replace(VzwCarrier.USER, VzwSim.MDN), VzwSim.SUB_ID);
        Poll.until("the STATUS with a bare number handled", () -> mStatusReports.size() == 2);

        assertEquals(Arrays.asList("received -1", "received -1"), mStatusReports);
        assertEquals(0, VmailContent.count(mApp, Account.CONTENT_URI));
    }

    @Test
    public void aSyncBeforeTheSetupIsDoneAsksForTheSetupInsteadOfSyncing() {
        LoopbackVoicemail.sendDirectedSms(mCarrier.statusSms(), VzwSim.SUB_ID);
        Poll.until("the inbox listed", () -> mStatusReports.size() == 1 && Mailbox.restoreMailboxOfType(mApp,
                Account.restoreAccount(mApp, VzwSim.SUB_ID).mId, 0) != null);
        mCarrier.imap.addMessage(VoicemailImapServer.INBOX,
                LoopbackVoicemail.voicemail("5550000001", 1).getBytes(StandardCharsets.ISO_8859_1));

        LoopbackVoicemail.sendDirectedSms(SYNC, VzwSim.SUB_ID);

        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        Poll.until("the set-up notification", () ->
                shadowOf(nm).getNotification(NotificationConstants.NOTIFICATION_SYNC_SMS_NO_ACCOUNT) != null);
        assertEquals(0, VmailContent.count(mApp, VmailContent.Message.CONTENT_URI));
    }
}
