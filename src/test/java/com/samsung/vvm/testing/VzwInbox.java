package com.samsung.vvm.testing;

import android.content.Context;
import android.database.Cursor;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.stub.imap.VoicemailImapServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Voicemails in the inbox of the VzwSim line (use with VzwSim.App), as its carrier brings them:
 * the carrier's STATUS SMS sets the line up (its setup then marked finished), the voicemails from
 * 555000000i (i = 1..count) reach the carrier's box, and a SYNC SMS brings them into the app.
 */
public final class VzwInbox {
    private VzwInbox() {
    }

    /** Returns the line's account id once every voicemail is a Message row. */
    public static long deliver(VzwCarrier carrier, int count) {
        Context app = RuntimeEnvironment.getApplication();
        LoopbackVoicemail.sendDirectedSms(carrier.statusSms(), VzwSim.SUB_ID);
        Poll.until("the line's inbox", 20000, () -> inbox(app) != null);
        long accountId = inbox(app).mAccountKey;
        FinishedSetup.mark(VzwSim.SLOT, accountId);
        for (int i = 1; i <= count; i++) {
            carrier.imap.addMessage(VoicemailImapServer.INBOX,
                    LoopbackVoicemail.voicemail("555000000" + i, i).getBytes(StandardCharsets.ISO_8859_1));
        }
        LoopbackVoicemail.sendDirectedSms("SYNC:ev=NM;id=" + count + ";c=" + count + ";t=v;s=555000000" + count
                + ";dt=03/12/2024 10:0" + count + " +0000;l=4", VzwSim.SUB_ID);
        Poll.until(count + " voicemails", 20000, () -> {
            try (Cursor c = app.getContentResolver().query(VmailContent.Message.CONTENT_URI, null, null, null, null)) {
                return c != null && c.getCount() >= count;
            }
        });
        return accountId;
    }

    private static Mailbox inbox(Context app) {
        Account account = Account.restoreAccount(app, VzwSim.SUB_ID);
        return account == null ? null : Mailbox.restoreMailboxOfType(app, account.mId, 0);
    }
}
