/*
 * Chooses which IMAP folder class to build for an account, keyed on the transport type derived
 * from the account's cached type.
 */
package com.samsung.vvm.mail.store;

import com.samsung.vvm.AccountCache;
import com.samsung.vvm.common.mail.Folder;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.ServiceProvider;
import com.samsung.vvm.utils.Log;

public class ImapFolderFactory {

    private final static String LOG_TAG = "UnifiedVVM_" + ImapFolderFactory.class
            .getSimpleName();

    public static Folder getImapFolder(Account account, ImapStore imapStore, String folderServerId) {
        Log.i(LOG_TAG, "accId=" + account.mId + " accType=" + AccountCache.getAccountType(account.mId) +
                " trType=" + ServiceProvider.getTransportFromType(AccountCache.getAccountType(account.mId)));
        // Transport 4 gives the ATTL folder, 2 gives the VZW folder, and any other value gives the
        // plain ImapFolder; for example, transport 3 falls to the default. The account type is
        // looked up again for each log field and for the switch.
        switch (ServiceProvider.getTransportFromType(AccountCache.getAccountType(account.mId))) {
            case 4: // ATTL
                return new AttlVolteImapFolder(imapStore, folderServerId);
            case 2: // VZW
                return new VzwVolteImapFolder(imapStore, folderServerId);
            default:
                return new ImapFolder(imapStore, folderServerId);

        }
    }
}
