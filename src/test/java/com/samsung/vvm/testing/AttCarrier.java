package com.samsung.vvm.testing;

import android.net.Uri;
import android.util.Base64;

import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.stub.imap.VoicemailImapServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The AT&T carrier's side of the AttSim line, as a JUnit rule (CarrierServers): its voicemail box
 * (the IMAP stand-in; user the MSISDN) and the ADN STATUS data SMS naming it.
 */
public final class AttCarrier extends CarrierServers {
    public static final String PASSWORD = "7391846";

    public final VoicemailImapServer imap = new VoicemailImapServer(AttSim.MSISDN, PASSWORD);

    @Override
    protected void before() throws IOException {
        imap.start(0);
    }

    @Override
    protected void stop() throws IOException {
        imap.stop();
    }

    /** The line's account as a finished setup leaves it: pointed at the box, its user authenticated. */
    public Account setUpAccount() {
        Account account = ImapAccount.save(ServiceProvider.Transport.ATT_VOLTE, AttSim.SUB_ID, AttSim.MSISDN, imap);
        FinishedSetup.mark(AttSim.SLOT, account.mId);
        VolteUtility.setAuthState(account.mId, -1);
        return account;
    }

    /**
     * The ADN STATUS, as a data SMS on port 5499: status (I, C, R, U…), the box on 127.0.0.1 at its
     * port, the user (the MSISDN) and the box's password encrypted with the MSISDN (the cipher is
     * an XOR, its own inverse, so the app's AttUtility.decrypt also encrypts).
     */
    public void sendAdn(String status) {
        String encrypted = Base64.encodeToString(AttUtility.decrypt(Base64.encodeToString(
                imap.getPassword().getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP), AttSim.MSISDN)
                .getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP);
        DataSms.send("94183571", 5499, "127.0.0.1?m=" + AttSim.MSISDN + "&v=1&S=" + status + "&i=" + imap.getPort()
                + "&t=" + AttSim.MSISDN + "&P=" + Uri.encode(encrypted), AttSim.SLOT, AttSim.SUB_ID);
    }
}
