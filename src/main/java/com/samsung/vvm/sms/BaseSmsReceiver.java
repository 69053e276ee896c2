package com.samsung.vvm.sms;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.dump.DumpManager;

/**
 * Common state of the SMS receivers. Subclasses set mContext in onReceive before asking for an
 * account id.
 */
public abstract class BaseSmsReceiver extends BroadcastReceiver {
    protected Context mContext;
    protected ConnectionManager mConnectionMgr = ConnectionManager.getInstance();
    protected DumpManager mDump = new DumpManager(new DumpManager.SmsStatus());

    /**
     * The default account's id, or -1 when there is no account.
     */
    protected long getAccountId() {
        return Account.getDefaultAccountId(mContext);
    }

    /**
     * The id of the account on the given subscription, or -1 when there is none.
     */
    protected long getAccountId(int subId) {
        return VolteUtility.getAccountId(Account.restoreAccount(mContext, subId));
    }
}
