package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.stub.imap.VoicemailImapServer;
import com.samsung.vvm.stub.vmg.VmgGateway;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/**
 * The VZW carrier's side of the VzwSim line: its voicemail box (the IMAP stand-in), its VMG
 * gateway, and its SMS center, which answers each STATUS request the phone sends with a STATUS
 * SMS built from the current state: st N until CLOSE_NUT, then R; the box's current password;
 * dev_t from the plan the gateway holds (5 basic, 6 premium, 7 free trial).
 */
public final class VzwCarrier {
    public static final String USER = VzwSim.MDN + "@vzw.example";
    /** A new line's password: "1" and the MDN's last four digits. */
    public static final String DEFAULT_PASSWORD = "1" + VzwSim.MDN.substring(VzwSim.MDN.length() - 4);

    public final VoicemailImapServer imap = new VoicemailImapServer(USER, DEFAULT_PASSWORD);
    public final VmgGateway vmg = new VmgGateway();
    private final int mPort;
    private boolean mSetUp;

    public VzwCarrier() throws IOException {
        // the box's provisioning: its greeting types (three caller groups) and group size
        imap.setMetadata("/private/VVM/GreetingTypesAllowed",
                "personal,voiceSignature,CliDependentGreeting1,CliDependentGreeting2,CliDependentGreeting3");
        imap.setMetadata("/private/VVM/ServiceSettings", "mailing_list_length=10");
        mPort = imap.start(0);
        vmg.start(0);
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
     * STATUS SMS, waits for the account it creates and leaves the marks of a finished setup on the
     * phone; returns the account id.
     */
    public long setUpPhone() {
        mSetUp = true;
        LoopbackVoicemail.sendDirectedSms(statusSms(), VzwSim.SUB_ID);
        Application app = RuntimeEnvironment.getApplication();
        until("the account", () -> Account.restoreAccount(app, VzwSim.SUB_ID) != null
                && Mailbox.restoreMailboxOfType(app, Account.restoreAccount(app, VzwSim.SUB_ID).mId, Mailbox.TYPE_INBOX) != null);
        long accountId = Account.restoreAccount(app, VzwSim.SUB_ID).mId;
        FinishedSetup.mark(VzwSim.SLOT, accountId);
        return accountId;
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
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(VzwSim.SUB_ID));
        if (sms.getLastSentTextMessageParams() != null && "STATUS".equals(sms.getLastSentTextMessageParams().getText())) {
            sms.clearLastSentTextMessageParams();
            LoopbackVoicemail.sendDirectedSms(statusSms(), VzwSim.SUB_ID);
        }
    }

    /**
     * Waits until the phone holds the box's current password. After a password change its next
     * login fails and it asks for a STATUS SMS, which brings the new one.
     */
    public void untilPhoneHasPassword() {
        Application app = RuntimeEnvironment.getApplication();
        until("the phone to get the box's password", () -> {
            Account account = Account.restoreAccount(app, VzwSim.SUB_ID);
            return account != null && imap.getPassword().equals(HostAuth.restoreHostAuthWithId(app, account.mHostAuthKeyRecv).mPassword);
        });
    }

    /** Polls (up to 20 s) until condition holds, answering STATUS requests meanwhile. */
    public void until(String what, BooleanSupplier condition) {
        Poll.until(what, 20000, () -> {
            answerStatusRequest();
            return condition.getAsBoolean();
        });
    }

    public void stop() throws IOException {
        imap.stop();
        vmg.stop();
    }
}
