package com.samsung.vvm.vvmapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.att.volte.nut.SetupController;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;

import java.util.Arrays;

/**
 * Launcher entry of the app (also reached through the VVMApplicationAlias launcher alias and the
 * watch's launch action). It shows no screen: it opens the setup flow while no account is set up
 * or a setup was left unfinished, otherwise the inbox, and then finishes.
 */
public class VVMApplication extends Activity {
    private static final String TAG = "UnifiedVVM_VVMApplication";

    public static void actionOpenAccountInbox(Activity fromActivity, long accountId) {
        fromActivity.startActivity(createOpenAccountInboxIntent(fromActivity, accountId));
    }

    public static Intent createOpenMessageIntent(Context context, long accountId, long mailboxId, long messageId) {
        return UiUtilities.createOpenMessageIntent(context, accountId, mailboxId, messageId);
    }

    public static Intent createOpenAccountInboxIntent(Context context, long accountId) {
        return UiUtilities.createOpenAccountIntent(context, accountId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same inbox intent SetupController opens once setup is done
        Intent inboxIntent = UiUtilities.createOpenAccountIntentArray(this, Account.getAccountIdWithValidMailbox(),
                Account.getAllAccountsIdWithMailbox(false));
        long[] accountIds = Account.getAllAccountsIdWithMailbox(true);
        boolean hasAccount = accountIds != null && (accountIds[0] != -1L || accountIds[1] != -1L);
        // SetupController keeps its step under key_setup_state; 4 means the flow finished
        boolean setupPending = Preference.containsKey(-1L, "key_setup_state")
                && Preference.getInt("key_setup_state", -1L) != 4;
        Log.i(TAG, "onCreate, accounts = " + Arrays.toString(accountIds) + ", setupPending = " + setupPending);

        if (!hasAccount || setupPending) {
            Intent setupIntent = new Intent(this, SetupController.class);
            setupIntent.putExtra("inbox", inboxIntent);
            startActivity(setupIntent);
        } else {
            startActivity(inboxIntent);
        }
        finish();
    }
}
