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
 * watch's launch action). It shows no screen: it opens the setup flow while no SIM's account is
 * set up, otherwise the inbox, and then finishes.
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

        long[] accountIds = Account.getAllAccountsIdWithMailbox(true);
        boolean hasAccount = accountIds != null && (accountIds[0] != -1L || accountIds[1] != -1L);
        // A finished SIM setup leaves state 3 under sim_0 or sim_1; the inbox lists those SIMs' accounts
        boolean simSetUp = Preference.getInt("sim_0", -1L) == 3 || Preference.getInt("sim_1", -1L) == 3;
        Log.i(TAG, "onCreate, accounts = " + Arrays.toString(accountIds) + ", simSetUp = " + simSetUp);

        if (!hasAccount || !simSetUp) {
            // No "inbox" extra: the setup screens build the inbox intent once the accounts exist
            startActivity(new Intent(this, SetupController.class));
        } else {
            // The same inbox intent SetupController opens once setup is done
            startActivity(UiUtilities.createOpenAccountIntentArray(this, Account.getAccountIdWithValidMailbox(),
                    Account.getAllAccountsIdWithMailbox(false)));
        }
        finish();
    }
}
