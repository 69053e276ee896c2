/*
 * Finds the subscription and account of an incoming binary VVM SMS and passes the intent on to
 * that pair's protocol. When the app is unsupported, it records a dump entry instead.
 */
package com.samsung.vvm.sms;

import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

/**
 * Takes the binary (port-addressed) VVM SMS and hands the intent to the protocol of the
 * subscription it arrived on, which decodes the PDUs.
 */
public class DataSmsReceiver extends BaseSmsReceiver {
    private static final String TAG = "UnifiedVVM_DataSmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive " + intent);
        if (intent == null || !VolteUtility.isAppSupported(context)) {
            mDump.add(DumpManager.SMS_RECIEVED, "App not Supported");
            mDump.dump();
            return;
        }
        // This must be set before getAccountId, which reads mContext.
        mContext = context;
        int subId = intent.getIntExtra("android.telephony.extra.SUBSCRIPTION_INDEX", -1);
        // Without a subscription extra, the "phone" slot index, 0 by default, is mapped to its
        // subscription instead.
        if (subId == -1) {
            subId = SubscriptionManagerUtil.getSubscriptionId(intent.getIntExtra("phone", 0));
        }
        // This is -1 when no account exists on this subscription, and the protocol still gets the
        // intent.
        long accountId = getAccountId(subId);
        ProtocolManager.getProtocol(accountId, subId).processDataSms(intent, mDump, accountId);
    }
}
