/*
 * Handles each SMS broadcast by joining the message parts of the intent in order, recording the
 * joined text in the dump and passing it to Controller.processSms with the account from
 * getAccountId only when it is not empty. mContext is set before anything else.
 */
package com.samsung.vvm.sms;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.samsung.vvm.Controller;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.utils.Log;

/**
 * Takes the sync SMS sent to other phone platforms' VVM clients: joins the message parts and
 * hands the text to Controller.processSms for the default account.
 */
public class DifferentSyncSmsReceiver extends BaseSmsReceiver {
    private static final String TAG = "UnifiedVVM_DifferentSyncSmsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // A null intent is treated like an intent with no messages, so getMessagesFromIntent is
        // never called on null.
        SmsMessage[] messages = intent == null ? null : Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            Log.e(TAG, "No message in the intent");
            return;
        }
        StringBuilder sms = new StringBuilder();
        for (SmsMessage message : messages) {
            // Parts without a body are skipped, and the remaining parts are still joined in order.
            if (message != null && message.getMessageBody() != null) {
                sms.append(message.getMessageBody());
            }
        }
        // The dump is written before the empty check, so an empty text is still recorded.
        mDump.add(DumpManager.SMS_RECIEVED, sms.toString());
        mDump.dump();
        if (!TextUtils.isEmpty(sms)) {
            Controller.getInstance(context).processSms(sms.toString(), getAccountId());
        }
    }
}
