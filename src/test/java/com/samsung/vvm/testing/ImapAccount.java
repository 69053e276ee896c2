package com.samsung.vvm.testing;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.stub.imap.VoicemailImapServer;

import org.robolectric.RuntimeEnvironment;

/**
 * A saved account of the given transport (ServiceProvider.Transport) on slot 0 and subscription
 * subId, named by its line's number (the sync drops an account whose name lacks the SIM's MDN),
 * whose IMAP HostAuth logs in to the box (a started IMAP stand-in) as its user, plain IMAP
 * (security 0).
 */
public final class ImapAccount {
    private ImapAccount() {
    }

    public static Account save(int transport, int subId, String number, VoicemailImapServer box) {
        Account account = new Account();
        account.setDisplayName(number);
        account.setEmailAddress(box.getUser());
        account.setType(ServiceProvider.makeType(transport, 0));
        account.phoneId = 0;
        account.subId = subId;
        HostAuth recv = account.getOrCreateHostAuthRecv(RuntimeEnvironment.getApplication());
        recv.setConnection("imap", "127.0.0.1", box.getPort(), HostAuth.FLAG_NONE);
        recv.setLogin(box.getUser(), box.getPassword());
        account.save(RuntimeEnvironment.getApplication());
        return account;
    }
}
