package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.stub.vmg.VmgGateway;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The VZW carrier's side of the VzwSim line, as a JUnit rule (CarrierServers): its voicemail box
 * (the IMAP stand-in), its VMG gateway, and its SMS center, which answers each STATUS request the phone
 * sends with a STATUS SMS built from the current state: st N until CLOSE_NUT (R for a line set up
 * before the test), then R; the box's current password; dev_t from the plan the gateway holds
 * (5 basic, 6 premium, 7 free trial).
 */
public final class VzwCarrier extends CarrierServers {
    public static final String USER = VzwSim.MDN + "@vzw.example";
    /** A new line's password: "1" and the MDN's last four digits. */
    public static final String DEFAULT_PASSWORD = "1" + VzwSim.MDN.substring(VzwSim.MDN.length() - 4);

    public final VoicemailImapServer imap = new VoicemailImapServer(USER, DEFAULT_PASSWORD);
    public final PaidLines vmg = new PaidLines();
    private int mPort;
    private boolean mSetUp;

    @Override
    protected void before() throws IOException {
        // the box's provisioning: its greeting types (three caller groups) and group size
        imap.setMetadata("/private/VVM/GreetingTypesAllowed",
                "personal,voiceSignature,CliDependentGreeting1,CliDependentGreeting2,CliDependentGreeting3");
        imap.setMetadata("/private/VVM/ServiceSettings", "mailing_list_length=10");
        mPort = imap.start(0);
        vmg.start(0);
    }

    @Override
    protected void stop() throws IOException {
        imap.stop();
        vmg.stop();
    }

    /** Delivers text as the platform delivers a directed SMS of the line. */
    public static void sms(String text) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("verizon.intent.action.DIRECTED_SMS_RECEIVED")
                .putExtra("parameters", text).putExtra("phone", VzwSim.SLOT)
                .putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", VzwSim.SUB_ID));
    }

    /** A voicemail to the line as the box holds it: from the number, at 10:minute on 3 Dec 2024, 4 s of AmrClip. */
    public static byte[] voicemail(String from, int minute) {
        return ("Date: Tue, 3 Dec 2024 10:" + String.format("%02d", minute) + ":00 +0000\n"
                + "From: " + from + "@vzw.example\nTo: " + USER + "\nSubject: voice mail\n"
                + "Message-Context: voice-message\nContent-Duration: 4\nMIME-Version: 1.0\n"
                + "Content-Type: multipart/mixed; boundary=\"b1\"\n\n"
                + "--b1\nContent-Type: text/plain\n\nYou have a new voice message\n"
                + "--b1\nContent-Type: audio/amr\nContent-Transfer-Encoding: base64\n"
                + "Content-Disposition: attachment; filename=\"vm.amr\"\n\n" + AmrClip.BASE64 + "\n--b1--\n")
                .getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The subscriber pays and asks for the premium plan on the carrier's plan page, as in a browser. */
    public void buyPremium() throws IOException {
        vmg.setPaid(VzwSim.MDN, true);
        HttpURLConnection page = (HttpURLConnection) new URL(vmg.getSpgUrl() + "?VZW_MDN=" + VzwSim.MDN + "&VZW_SERVICE="
                + VmgGateway.PREMIUM).openConnection();
        try (InputStream in = page.getInputStream()) {
            in.readAllBytes();
        }
    }

    /**
     * A line that finished first-time setup before the test: st is R from the start. Delivers its
     * STATUS SMS, waits for the account it creates and its inbox and leaves the marks of a
     * finished setup on the phone; returns the account id.
     */
    public long setUpPhone() {
        mSetUp = true;
        sms(statusSms());
        Application app = RuntimeEnvironment.getApplication();
        until("the account", () -> Account.restoreAccount(app, VzwSim.SUB_ID) != null
                && Mailbox.restoreMailboxOfType(app, Account.restoreAccount(app, VzwSim.SUB_ID).mId, Mailbox.TYPE_INBOX) != null);
        long accountId = Account.restoreAccount(app, VzwSim.SUB_ID).mId;
        FinishedSetup.mark(VzwSim.SLOT, accountId);
        return accountId;
    }

    /**
     * The line set up (setUpPhone), then count (1..59) voicemails from 55500000ii at 10:ii reach the
     * box and a SYNC SMS brings them into the app; returns the account id once each is a Message row.
     */
    public long deliver(int count) {
        long accountId = setUpPhone();
        for (int i = 1; i <= count; i++) {
            imap.addMessage(VoicemailImapServer.INBOX, voicemail(String.format("55500000%02d", i), i));
        }
        sms(String.format("SYNC:ev=NM;id=%d;c=%d;t=v;s=55500000%02d;dt=03/12/2024 10:%02d +0000;l=4", count, count, count, count));
        until(count + " voicemails", () -> VmailContent.count(RuntimeEnvironment.getApplication(), VmailContent.Message.CONTENT_URI) >= count);
        return accountId;
    }

    /** The file of the first downloaded recording, once the download has written it. */
    public static String recordingPath() {
        String[] path = new String[1];
        Poll.until("the recording", () -> {
            try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(VmailContent.Attachment.CONTENT_URI,
                    new String[] {"accountKey", "_id"}, "contentUri IS NOT NULL", null, null)) {
                return c.moveToFirst() && (path[0] = AttachmentUtilities.getAttachmentFilename(RuntimeEnvironment.getApplication(),
                        c.getLong(0), c.getLong(1)).getPath()) != null;
            }
        });
        return path[0];
    }

    public String statusSms() {
        String plan = vmg.getPlan(VzwSim.MDN);
        int devT = VmgGateway.PREMIUM.equals(plan) ? 6 : VmgGateway.FREE_TRIAL.equals(plan) ? 7 : 5;
        return "STATUS:st=" + (mSetUp || imap.isNutClosed() ? "R" : "N") + ";rc=0;srv=127.0.0.1;ipt=" + mPort + ";spt=" + mPort
                + ";u=" + USER + ";pw=" + imap.getPassword() + ";lang=1;g_len=180;vs_len=10;cdg_len=180;pw_len=4-7;dev_t=" + devT
                + ";vmg=Y;vmg_url=" + vmg.getVmgUrl();
    }

    /** Answers the phone's STATUS request, if it sent one since the last call. */
    public void answerStatusRequest() {
        ShadowSmsManager phone = shadowOf(SmsManager.getSmsManagerForSubscriptionId(VzwSim.SUB_ID));
        if (phone.getLastSentTextMessageParams() != null && "STATUS".equals(phone.getLastSentTextMessageParams().getText())) {
            phone.clearLastSentTextMessageParams();
            sms(statusSms());
        }
    }

    /** Polls (up to 20 s) until condition holds, answering STATUS requests meanwhile. */
    public void until(String what, BooleanSupplier condition) {
        Poll.until(what, 20000, () -> {
            answerStatusRequest();
            return condition.getAsBoolean();
        });
    }

    /** The gateway with the lines a test marks paid; the stand-in itself answers every line unpaid. */
    public static final class PaidLines extends VmgGateway {
        private final Set<String> mPaid = ConcurrentHashMap.newKeySet();

        public void setPaid(String mdn, boolean paid) {
            if (paid) {
                mPaid.add(mdn);
            } else {
                mPaid.remove(mdn);
            }
        }

        @Override
        protected boolean isPaid(String mdn) {
            return mPaid.contains(mdn);
        }
    }
}
