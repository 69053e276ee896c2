package com.samsung.vvm.activity.setup;

import android.content.Context;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.provider.Account;

/**
 * Gives the manual setup screen the account whose server settings it edits: the first stored
 * VoLTE account, read afresh on each call, with its receive and send settings loaded. Null when
 * no account is stored.
 */
public class SetupData {

    public static Account getAccount() {
        final Context context = Vmail.getAppContext();
        final Account account = Account.restoreFirstVolteAccount(context);
        if (account != null) {
            account.getOrCreateHostAuthRecv(context);
            account.getOrCreateHostAuthSend(context);
        }
        return account;
    }
}
