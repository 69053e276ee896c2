package com.samsung.vvm.sms;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.ServiceProvider;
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

@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class VzwStatusSmsTest {
    @Rule
    public final VzwCarrier mCarrier = new VzwCarrier();

    @Test
    public void statusSmsCreatesTheAccountWithItsServerAndTheServersMailboxes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();

        VzwCarrier.sms(mCarrier.statusSms());

        // Setup goes on after the SMS returns, so nothing below may be read until the account and
        // both mailboxes are stored. The null check keeps a.mId from being read before the account
        // exists.
        Poll.until("the server's folders listed", () -> {
            Account a = Account.restoreAccount(app, VzwSim.SUB_ID);
            return a != null && Mailbox.restoreMailboxOfType(app, a.mId, 0) != null
                    && Mailbox.restoreMailboxOfType(app, a.mId, 10) != null;
        });
        Account account = Account.restoreAccount(app, VzwSim.SUB_ID);
        assertEquals(ServiceProvider.Transport.VZW_VOLTE, ServiceProvider.getTransportFromType(account.mType));
        HostAuth imap = HostAuth.restoreHostAuthWithId(app, account.mHostAuthKeyRecv);
        assertEquals("127.0.0.1", imap.mAddress);
        assertEquals(mCarrier.imap.getPort(), imap.mPort);
        assertEquals(VzwCarrier.USER, imap.mLogin);
        assertEquals(VzwCarrier.DEFAULT_PASSWORD, imap.mPassword);
        assertEquals(VoicemailImapServer.INBOX, Mailbox.restoreMailboxOfType(app, account.mId, 0).mServerId);
        assertEquals(VoicemailImapServer.GREETINGS, Mailbox.restoreMailboxOfType(app, account.mId, 10).mServerId);
    }
}
