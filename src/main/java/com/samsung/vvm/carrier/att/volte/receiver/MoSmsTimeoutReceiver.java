package com.samsung.vvm.carrier.att.volte.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;

/**
 * The "com.samsung.vvm.mosms_timeout" alarm armed by AttMessagingController.handleSmsSent: no
 * reply came within its window, so each waiting account (mosmstimedout false) is marked as timed
 * out and no longer waiting for an MO SMS reply.
 */
public class MoSmsTimeoutReceiver extends BroadcastReceiver {
    private static final String TAG = "UnifiedVVM_MoSmsTimeoutReceiver";

    private void timeout(long accountId) {
        if (!Preference.getBoolean("mosmstimedout", accountId)) {
            Log.i(TAG, "MOSMS timed out for accountId=" + accountId);
            AttUtility.setMoSmsSent(false, accountId);
            Preference.putBoolean("mosmstimedout", true, accountId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "MOSMS timeout at :" + (System.currentTimeMillis() / 1000));
        // The alarm carries no account id; the SMS may have been sent before any account existed.
        timeout(-1L);
        Account[] accounts = Account.restoreAccounts(context);
        if (accounts != null) {
            for (Account account : accounts) {
                timeout(account.mId);
            }
        }
    }
}
