package com.samsung.vvm.sms;

import android.content.Context;
import android.database.Cursor;

import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.testing.Poll;
import com.samsung.vvm.testing.VzwCarrier;
import com.samsung.vvm.testing.VzwSim;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwSyncSmsTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void syncSmsSyncsTheInboxFromTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        long inbox = Mailbox.findMailboxOfType(app, mCarrier.setUpPhone(), Mailbox.TYPE_INBOX);
        Set<String> uids = new TreeSet<>();
        for (int i = 1; i <= 2; i++) {
            uids.add(Long.toString(mCarrier.imap.addMessage(VoicemailImapServer.INBOX, VzwCarrier.voicemail("555000000" + i, i))));
        }

        VzwCarrier.sms("SYNC:ev=NM;id=2;c=2;t=v;s=5550000002;dt=03/12/2024 10:02 +0000;l=4");

        // Comparing the sets fails on a missing id and on any extra one, so the poll ends only
        // when both voicemails, and nothing else, are in the inbox.
        Poll.until("the voicemails synced", () -> serverIds(app, inbox).equals(uids));
    }

    private static Set<String> serverIds(Context app, long inbox) {
        Set<String> ids = new TreeSet<>();
        // Filtering on mailboxKey counts only the inbox's rows. The try-with-resources closes the
        // cursor on each poll.
        try (Cursor c = app.getContentResolver().query(VmailContent.Message.CONTENT_URI,
                new String[] {VmailContent.SyncColumns.SERVER_ID}, "mailboxKey=?", new String[] {Long.toString(inbox)}, null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }
}
