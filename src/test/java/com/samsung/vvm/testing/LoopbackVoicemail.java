package com.samsung.vvm.testing;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.stub.imap.VoicemailImapServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The carrier's side of an OMTP voicemail box: the IMAP stand-in on 127.0.0.1 holding voicemails
 * (each with a short AMR recording), and the STATUS and SYNC SMS that name it, delivered as the
 * platform delivers a directed SMS.
 */
public final class LoopbackVoicemail {
    public static final String USER = "5559876543@vzw.example";
    public static final String PASSWORD = "1234";
    /** The recording of every voicemail, base64 as on the server. */
    public static final String AUDIO_BASE64 = "IyFBTVIKPJEXFr5meeHgAeev8AAAAIA=";

    public final VoicemailImapServer server = new VoicemailImapServer(USER, PASSWORD);
    public final int port;

    /** Starts the server holding count (up to 59) voicemails, from 55500000ii at 10:ii, i = 1..count. */
    public LoopbackVoicemail(int count) throws IOException {
        for (int i = 1; i <= count; i++) {
            server.addMessage(VoicemailImapServer.INBOX, voicemail(String.format("55500000%02d", i), i).getBytes(StandardCharsets.ISO_8859_1));
        }
        port = server.start(0);
    }

    public static String voicemail(String from, int minute) {
        return "Date: Tue, 3 Dec 2024 10:" + String.format("%02d", minute) + ":00 +0000\n"
                + "From: " + from + "@vzw.example\nTo: " + USER + "\nSubject: voice mail\n"
                + "Message-Context: voice-message\nContent-Duration: 4\nMIME-Version: 1.0\n"
                + "Content-Type: multipart/mixed; boundary=\"b1\"\n\n"
                + "--b1\nContent-Type: text/plain\n\nYou have a new voice message\n"
                + "--b1\nContent-Type: audio/amr\nContent-Transfer-Encoding: base64\n"
                + "Content-Disposition: attachment; filename=\"vm.amr\"\n\n" + AUDIO_BASE64 + "\n--b1--\n";
    }

    /** A provisioned subscriber's STATUS SMS (plain IMAP on the stand-in's port). */
    public String statusSms() {
        return "STATUS:st=R;rc=0;srv=127.0.0.1;ipt=" + port + ";spt=" + port + ";u=" + USER + ";pw=" + PASSWORD
                + ";lang=1;g_len=180;vs_len=10;cdg_len=180;smtp_u=" + USER + ";smtp_pw=" + PASSWORD
                + ";pw_len=4-15;dev_t=6;vmg=N";
    }

    /** The SYNC SMS for a new message, with the number of voicemails held. */
    public String syncSms() {
        return "SYNC:ev=NM;id=1;c=" + server.getUids(VoicemailImapServer.INBOX).size()
                + ";t=v;s=5550000001;dt=03/12/2024 10:00 +0000;l=4";
    }

    /** Delivers text as the platform delivers a directed SMS on slot 0. */
    public static void sendDirectedSms(String text, int subId) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("verizon.intent.action.DIRECTED_SMS_RECEIVED")
                .putExtra("parameters", text).putExtra("phone", 0)
                .putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", subId));
    }

    /**
     * The STATUS SMS, the end of the SIM's setup, then the SYNC SMS; returns once every voicemail
     * is a Message row. Returns the account id.
     */
    public long deliver(int subId) {
        Context context = RuntimeEnvironment.getApplication();
        sendDirectedSms(statusSms(), subId);
        long[] accountId = {-1L};
        Poll.until("the account's inbox", 20000, () -> (accountId[0] = Account.getDefaultAccountId(context)) != -1L
                && Mailbox.restoreMailboxOfType(context, accountId[0], 0) != null);
        FinishedSetup.mark(0, accountId[0]);
        sendDirectedSms(syncSms(), subId);
        int count = server.getUids(VoicemailImapServer.INBOX).size();
        Poll.until(count + " voicemails", 20000, () -> messageCount(context) >= count);
        return accountId[0];
    }

    private static int messageCount(Context context) {
        try (Cursor c = context.getContentResolver().query(VmailContent.Message.CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    public void stop() throws IOException {
        server.stop();
    }
}
