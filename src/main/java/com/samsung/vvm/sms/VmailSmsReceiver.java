/*
 * Receives directed-SMS broadcasts, works out which subscription they came on, and forwards the
 * text to Controller.processSms for that subscription's account. The message is dropped with a
 * reason written to the dump if the app or carrier is unsupported. It is also dropped when data
 * switching is off, the two SIM slots carry different sales codes, and the SMS did not arrive on
 * the default data subscription. The part before the first colon is dumped for every message that
 * passes.
 */
package com.samsung.vvm.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class VmailSmsReceiver extends BaseSmsReceiver {

    private String logTag;
    /**
     * Created once per receiver instance for SMS status entries; it is dumped after each entry is
     * added.
     */
    private DumpManager dumpManager;
    public VmailSmsReceiver() {
        logTag = "UnifiedVVM_VmailSmsReceiver";
        dumpManager = new DumpManager(new DumpManager.SmsStatus());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(logTag, "Into onReceive VmailSmsReceiver");
        if (!VolteUtility.isAppSupported(context)) {
            dumpManager.add(DumpManager.SMS_RECIEVED, "App not Supported");
            dumpManager.dump();
            return;
        }
        mContext = context;
        String sms = null;
        // Defaults used when the intent has no matching extras: phone 0, and subscription -1
        // meaning not yet known.
        int phoneId = 0;
        int subId = -1;

        // Only this action fills sms and the ids; with any other intent sms stays null, so it
        // never reaches processSms.
        if (intent != null && intent.getAction() != null && intent.getAction().equals("verizon.intent.action.DIRECTED_SMS_RECEIVED")) {
            Bundle dataBundle = intent.getExtras();

            for (String key : dataBundle.keySet()) {
                // The SMS text may carry credentials, so its value is not logged here
                Log.i(logTag, "KEY = " + key + " VALUE = "
                        + ("parameters".equals(key) ? "<hidden>" : dataBundle.get(key)));
                if (key.equals("android.telephony.extra.SUBSCRIPTION_INDEX")) {
                    subId = (int) dataBundle.get(key);
                } else if (key.equals("phone")) {
                    phoneId =  (int) dataBundle.get(key);
                }
            }
            sms = intent.getStringExtra("parameters");
        }

        // Example: with no subscription extra and phone 1, the id is looked up for slot 1.
        if (subId == -1) {
            subId = SubscriptionManagerUtil.getSubscriptionId(phoneId);
        }

        if(!Carrier.isCarrierSupported(subId)) {
            dumpManager.add(DumpManager.SMS_RECIEVED, "App not Supported");
            dumpManager.dump();
            return;
        }

        if (!Preference.getBoolean("data_switching", -1L)
                && !VolteUtility.getSalescodeDsds(Vmail.getAppContext(), 0).equalsIgnoreCase(VolteUtility.getSalescodeDsds(Vmail.getAppContext(), 1))
                && subId != SubscriptionManagerUtil.getDefaultDataSubscriptionId()) {
            dumpManager.add(DumpManager.SMS_RECIEVED, "Primary sim is different");
            dumpManager.dump();
            return;
        }

        int delimiter = -1;
        if (sms != null) {
            delimiter = sms.indexOf(":");
        }

        String sub;
        // delimiter must be above 0: "SYNC:ev=NM" dumps "SYNC", while text with no colon, or
        // starting with one, is dumped whole.
        if (delimiter > 0) {
            sub = sms.substring(0, delimiter);
        } else {
            sub = sms;
        }
        if (Debug.DEBUG || Device.secEnabledDebugHigh()) {
            Log.i(logTag, "SMS RECEIVED: " + sms);
            Log.i(logTag, "subId: " + subId + "  phoneId: " + phoneId);
        }

        dumpManager.add(DumpManager.SMS_RECIEVED, sub);
        dumpManager.dump();

        // Null or empty text stops here, after the dump entry. In debug or engineering builds a
        // copy is first sent to the device's own number, and a send failure does not stop
        // processing.
        if (!TextUtils.isEmpty(sms)) {
            if (Debug.SEND_SMS_TO_SELF || (Device.IS_BUILD_TYPE_ENG && Device.secEnabledDebugHigh() )) {
                Log.i(logTag, "Sending SMS to self");
                try {
                    VolteUtility.sendSMS(mConnectionMgr.getMdn(), sms);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
            }
            Controller.getInstance(context).processSms(phoneId, subId, sms, getAccountId(subId));
        }
    }
}
