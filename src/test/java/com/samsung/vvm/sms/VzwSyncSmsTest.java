package com.samsung.vvm.sms;

import android.content.Context;
import android.database.Cursor;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.AppIdle;
import com.samsung.vvm.testing.FinishedSetup;
import com.samsung.vvm.testing.LoopbackVoicemail;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwSyncSmsTest {
    private VzwCarrier mCarrier;

    @After
    public void tearDown() throws Exception {
        AppIdle.await();
        mCarrier.stop();
    }

    @Test
    public void syncSmsSyncsTheInboxFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        mCarrier = new VzwCarrier();
        LoopbackVoicemail.sendDirectedSms(mCarrier.statusSms(), VzwSim.SUB_ID);
        Poll.until("the inbox listed", () -> inbox(app) != null);
        FinishedSetup.mark(VzwSim.SLOT, inbox(app).mAccountKey);
        Set<String> uids = new TreeSet<>();
        for (int i = 1; i <= 2; i++) {
            uids.add(Long.toString(mCarrier.imap.addMessage(VoicemailImapServer.INBOX,
                    LoopbackVoicemail.voicemail("555000000" + i, i).getBytes(StandardCharsets.ISO_8859_1))));
        }

        LoopbackVoicemail.sendDirectedSms("SYNC:ev=NM;id=2;c=2;t=v;s=5550000002;dt=03/12/2024 10:02 +0000;l=4",
                VzwSim.SUB_ID);

        Poll.until("the voicemails synced", 20000, () -> serverIds(app).equals(uids));
    }

    private static Mailbox inbox(Context app) {
        Account account = Account.restoreAccount(app, VzwSim.SUB_ID);
        return account == null ? null : Mailbox.restoreMailboxOfType(app, account.mId, 0);
    }

    private static Set<String> serverIds(Context app) {
        Set<String> ids = new TreeSet<>();
        try (Cursor c = app.getContentResolver().query(VmailContent.Message.CONTENT_URI,
                new String[] {VmailContent.SyncColumns.SERVER_ID}, "mailboxKey=?",
                new String[] {Long.toString(inbox(app).mId)}, null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }
}
