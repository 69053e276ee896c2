/*
 * Handles an expired eligibility alarm. It reads the account id from the "AccountId" extra, which
 * stays -1 when the intent or extra is absent, and asks the Controller to check eligibility only
 * when that account's protocol capability reports VMG enabled.
 */
package com.samsung.vvm.carrier.vzw.volte.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.factory.ProtocolManager;

public class EligibilityAlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "UnifiedVVM_" + EligibilityAlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SemLog.i(TAG, "Eligibility timer expired");
        Context appContext = Vmail.getAppContext();
        long accountId = -1;
        if (null != intent) {
            accountId = intent.getLongExtra("AccountId", -1);
        }
        if (ProtocolManager.getProtocol(accountId).getCapability(accountId).isVmgEnabled()) {
            Controller.getInstance(appContext).checkEligibility(accountId, true);
        }
    }
}
