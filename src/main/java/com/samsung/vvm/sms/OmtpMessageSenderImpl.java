/*
 * Sends the voicemail status request SMS for one subscription. requestVvmStatus picks the message
 * text and sendStatusSms picks the destination number. Both branch first on whether the
 * subscription's SIM slot passes isAtcTlsKdoOnSlot and then on its sales code; otherwise they send
 * "STATUS" to the default number. A stored debug_mdn preference replaces the destination.
 */
package com.samsung.vvm.sms;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class OmtpMessageSenderImpl implements IOmtpMessageSender {

    private SmsManager smsManager;

    public OmtpMessageSenderImpl(int subId) {
        // The default manager is replaced at once by the one bound to subId, so every send from
        // this instance goes out on that subscription.
        smsManager = SmsManager.getDefault();
        smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
    }

    private void sendStatusSms(String stMsg, PendingIntent sentIntent, int subId) {
        String vmmc = "900080006200";
        int slotIndex = SubscriptionManagerUtil.getSimSlotIndex(subId);
        if(VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), slotIndex)){
            if(VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex).equals("ATC")) {
                vmmc = "8626";
            } else if (VolteUtility.isDocomo()){
                vmmc = "8633";
            } else if(VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex).equals("LRA")) {
                vmmc = "9348";
            } else {
                vmmc = "7723";
            }
        }

        String dest = vmmc;
        // Logged before the debug override, so the log shows the carrier-chosen number even when
        // debug_mdn redirects the message.
        Log.i("UnifiedVVM_OmtpMessageSenderImpl", String.format("Sending TEXT sms '%s' to %s", stMsg, dest));
        if (Preference.containsKey(-1L, "debug_mdn")) {
            dest = Preference.getString("debug_mdn", -1L);
        }
        // No service centre or delivery intent is passed; only sentIntent reports the result of
        // the send.
        smsManager.sendTextMessage(dest, null, stMsg, sentIntent, null);

    }

    @Override
    public void requestVvmStatus(PendingIntent sentIntent, int subId) {
        String stMsg = "STATUS";
        int slotIndex = SubscriptionManagerUtil.getSimSlotIndex(subId);
        if (VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), slotIndex)) {
            if(VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex).equals("ATC")) {
                stMsg = "Activate:pv=12;ct=;pt=5499;";
            } else if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex).equals("LRA") || VolteUtility.isDocomo()) {
                stMsg = "Activate:pv=12;ct=Samsung.VVM.1.00;pt=5499;";
            } else {
                stMsg = "Activate:pv=11;ct=;pt=5499;";
            }
        }
        sendStatusSms(stMsg, sentIntent, subId);
    }
}
