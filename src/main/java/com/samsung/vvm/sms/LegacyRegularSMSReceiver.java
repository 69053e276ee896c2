/*
 * Handles an incoming SMS broadcast and picks out messages whose originating address contains a
 * fixed number. It records each matching text in the dump and hands the body to
 * Controller.processSms with the receiver's account id. A matching message also aborts the
 * broadcast, while other messages are left untouched.
 */
package com.samsung.vvm.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.utils.Log;

public class LegacyRegularSMSReceiver extends BaseSmsReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            Log.e("UnifiedVVM_LegacyRegularSMSReceiver", "bundle is null!!!!");
            return;
        }
        // Every extra is logged with its value before the PDUs are read.
        for (String key : bundle.keySet()) {
            Log.i("UnifiedVVM_LegacyRegularSMSReceiver", "KEY = " + key + " VALUE = " + bundle.get(key));
        }
        mContext = context;
        Object[] pduObjects = (Object[])bundle.get("pdus");
        SmsMessage[] messages = new SmsMessage[pduObjects.length];
        // Each PDU is decoded and checked on its own, so a message split over several PDUs is
        // processed part by part, once per matching part.
        for (int i=0; i<pduObjects.length; i++) {
            messages[i] = SmsMessage.createFromPdu((byte[]) pduObjects[i]);
            String senderNum = messages[i].getOriginatingAddress();
            if (senderNum != null && senderNum.contains("900080002021")) {
                Log.i("UnifiedVVM_LegacyRegularSMSReceiver", "Legacy regular msg from the originator");
                String sms = messages[i].getMessageBody();
                mDump.add(DumpManager.SMS_RECIEVED, sms);
                mDump.dump();
                // When the debug flag is on, the text is also echoed to the device's own number
                // with a "Legacy VVM:" prefix; a send failure is only printed, and processing
                // continues.
                if (Debug.SEND_SMS_TO_SELF) {
                    Log.i("UnifiedVVM_LegacyRegularSMSReceiver", "Sending SMS to self");
                    try {
                        VolteUtility.sendSMS(mConnectionMgr.getMdn(), "Legacy VVM:" + sms);
                    } catch (MessagingException e) {
                        e.printStackTrace();
                    }
                }
                Controller.getInstance(context).processSms(sms, getAccountId());
                // For an ordered broadcast this stops delivery to lower-priority receivers; the
                // loop still goes on to the remaining PDUs.
                abortBroadcast();
            }
        }
    }
}
