/*
 * Sends the status-request MO SMS for one subscription. requestVvmStatus builds the body from
 * three parts: the subscription's phone number, a check of its SIM operator code, and a client id
 * made from the device model, Android release and app version. When no body can be built, it
 * reports MessagingException(32) to the listener with account -1 instead of sending. The
 * SmsManager and TelephonyManager are both bound to the subscription passed to the constructor.
 */
package com.samsung.vvm.carrier.att.volte.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.carrier.VolteConstants;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.sms.IOmtpMessageSender;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class AttMessageSenderImpl implements IOmtpMessageSender {
    private static final String LOG_TAG = "UnifiedVVM_" + AttMessageSenderImpl.class.getSimpleName();

    /**
     * SmsManager instance for the subscription.
     */
    private SmsManager smsManager = SmsManager.getDefault();
    MessagingListener listener;
    Context context;
    TelephonyManager telephonyManager;

    /**
     * Both managers are replaced with instances for this subId, so sendTextSms always sends
     * through this subscription's SmsManager.
     */
    public AttMessageSenderImpl(MessagingListener listener, Context context, int subId) {
        this.listener = listener;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
        smsManager = SmsManager.getSmsManagerForSubscriptionId(subId);
        telephonyManager = telephonyManager.createForSubscriptionId(subId);
    }

    /**
     * Builds an MO SMS content
     *
     * @return MO SMS Content in the required format, or null if it can't be built
     */
    private String buildMoSmsContent(Context context, int subId) {
        String number = SubscriptionManagerUtil.getNumber(subId);
        String tmLine1Number = telephonyManager.createForSubscriptionId(subId).getLine1Number();
        Log.i(LOG_TAG, "getSmsContent, subId = " + subId
                + ", telephonymanager subid line1number = "
                + tmLine1Number + ", number = " + number);
        // The subscription number wins; the telephony line-1 number is used only when that one is
        // null or empty.
        number = TextUtils.isEmpty(number) ? tmLine1Number : number;
        // A body is built only for a number of at least 10 characters on a SIM whose operator code
        // is in VolteConstants.ATT_MCCMNC; otherwise null makes requestVvmStatus report the error.
        if (number == null || number.isEmpty() || number.length() < 10 || !isValidMccmnc(subId)) {
            // no message to send
            return null;
        } else {
            Log.i(LOG_TAG, "Sending MO SMS to VVM server.");
            // Keeps the last 10 characters, e.g. +10123456789 becomes 0123456789.
            number = number.substring(number.length() - 10);
            String clientId = getClientID(context);
            // With client id C and number 0123456789 this gives GET?c=C&v=1.0&l=0123456789&AD; a
            // null client id is written as the text null.
            String smsContent = "GET?c=" + clientId + "&v=1.0&l=" + number + "&AD";
            Log.i(LOG_TAG, "MO SMS Message :" + smsContent);
            return smsContent;
        }
    }

    private boolean isValidMccmnc(int subId) {
        String mccmnc = CheckSIM(subId);
        for (String validMCCMNC : VolteConstants.ATT_MCCMNC) {
            // Exact string match; the first listed code that matches returns true.
            if (mccmnc.compareTo(validMCCMNC) == 0) {
                Log.i(LOG_TAG, "Valid mccmnc : " + validMCCMNC);
                return true;
            }
        }
        Log.e(LOG_TAG, "Invalid MCC-MNC:" + mccmnc);
        return false;
    }

    private void sendTextSms(String smsBody, PendingIntent sentIntent, int subId) {
        Log.i(LOG_TAG, String.format("Sending TEXT sms '%s' to %s", smsBody, "94183571"));
        Log.i(LOG_TAG, "sendSms, preference value, PreferenceKey.MDN_FROM_TEST_HARNESS_APP = "
                + Preference.getString("debug_mdn", -1L));
        // Sends to the debug_mdn preference stored under id -1 when that key exists, otherwise to
        // the fixed number; only sentIntent is passed, no delivery intent.
        smsManager.sendTextMessage(Preference.containsKey(-1L, "debug_mdn")
                ? Preference.getString(
                "debug_mdn", -1L) : "94183571",
                null,
                smsBody, sentIntent, null);
    }

    public String CheckSIM(int subId) {
        TelephonyManager tm = telephonyManager.createForSubscriptionId(subId);
        String simOperator;
        simOperator = tm.getSimOperator();
        // Null codes, codes under five characters, and the values 0 and 000000 are reported as
        // unknown.
        if (simOperator != null && simOperator.length() > 4
                && simOperator.compareTo("0") != 0
                && simOperator.compareTo("000000") != 0) {
            // A five-character code gets one leading zero, e.g. 12345 becomes 012345.
            if (simOperator.length() != 6) {
                int diff = 6 - simOperator.length();
                while (diff != 0) {
                    simOperator = "0" + simOperator;
                    diff--;
                }
            }

            // Rechecked after padding: 00000 passes the first test but pads to 000000 and is
            // reported as unknown.
            if (simOperator.compareTo("000000") == 0) {
                return "Unknown or no SIM card";
            }
        } else {
            simOperator = "Unknown or no SIM card";
        }
        return simOperator;
    }


    /*
     * Builds the client ID sent in the MO SMS
     */
    public String getClientID(Context context) {
        String model = Build.MODEL;
        Log.i(LOG_TAG, "getClientId, model = " + model);
        String[] modelParts = model.split("-");
        String version = Build.VERSION.RELEASE;
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String clientId;
        if (pInfo != null) {
            // Uses the model text after its first hyphen, or the whole model when there is none.
            // For example, model AB-C123, release 13 and version 2.0 give SAM:C123/13:2.0. Without
            // package info the id is null.
            clientId = "SAM:" + model.substring(model.indexOf('-') + 1) + "/" + version + ":" + pInfo.versionName;
        } else {
            clientId = null;
        }
        return clientId;
    }

    @Override
    public void requestVvmStatus(PendingIntent intent, int subId) {
        String msgContent = buildMoSmsContent(context, subId);
        if (TextUtils.isEmpty(msgContent)) {
            listener.statusMessageReceived(new MessagingException(32), -1);
        } else {
            Log.i(LOG_TAG, "requestVmmStatus, before sendSms msgContent = " + msgContent);
            sendTextSms(msgContent, intent, subId);
        }
    }
}
