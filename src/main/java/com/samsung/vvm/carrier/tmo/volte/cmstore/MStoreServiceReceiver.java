/*
 * Receives broadcasts from the IMS cloud message store and first logs every extra. It then
 * rewrites the reported line number into a single form: the matching slot's primary MSISDN, with
 * the URI scheme and any "+" removed. Finally it dispatches on the action. Data notifications are
 * handed to MStoreSyncController with their message type and row ids, while initial-sync start,
 * finish and failure set or clear the "sync_ongoing" preference of the account for that line. A
 * delete-failure broadcast is accepted but changes nothing.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.Set;

/**
 * The MStoreServiceReceiver class receives the data and sync notifications broadcast by the
 * MStore service.
 */
public class MStoreServiceReceiver extends BroadcastReceiver {

    /**
     * Action and category strings must match exactly what the sender broadcasts, or onReceive
     * falls through every branch and does nothing beyond logging.
     */
    public static final String ACTION_MSTORE_NOTIFY = "com.samsung.rcs.framework.cloudmessage.action.VVMDATA";

    public static final String ACTION_MSTORE_DELETE_FAILURE_NOTIFY = "com.samsung.rcs.framework.cloudmessage.action.VVMDATADELETEFAILURE";

    public static final String CATEGORY_MSTORE_NOTIFY = "com.samsung.rcs.framework.cloudmessage.category.ACTION";

    public static final String KEY_KIND = "kind";
    public static final String KEY_LINE_NUM = "linenum";
    public static final String KEY_ROW_IDS = "rowids";
    public static final String KEY_MSG_TYPE = "msgtype";
    /**
     * Only SYNCSTART, SYNCFINISHED and SYNCFAIL have branches in onReceive, and each looks up the
     * account by the rewritten line number.
     */
    public static final String VVMINTENT_INITIALSYNCSTART = "com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCSTART";
    public static final String VVMINTENT_INITIALSYNCEND = "com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCFINISHED";
    public static final String VVMINTENT_INITIALSYNCFAIL = "com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCFAIL";
    public static final String VVMINTENT_NORMALSYNCPROCESSING = "com.samsung.rcs.framework.cloudmessage.action.VVMDATA.BUSY";

    public static class Extras {
        /**
         * Same literal key that MStoreServiceWrapper puts on its bind intent for the SIM slot.
         */
        public static final String SIM_SLOT = "sim_slot";
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        SemLog.secI("UnifiedVVM_" + MStoreServiceReceiver.class.getSimpleName(), "onReceive action = " + action);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Set<String> allKeys = bundle.keySet();
            for (String key : allKeys) {
                Object result = bundle.get(key);
                // Each key is logged with its value, and an absent value is shown as "NULL".
                String msg = key + ": " + ((result != null) ? result : "NULL");
                Log.d("UnifiedVVM_" + MStoreServiceReceiver.class.getSimpleName(), msg);
            }
        }

        String line_number = intent.getStringExtra("linenum");
        String primaryMsisdn0 = TmoUtility.getPrimaryMsisdn(Vmail.getAppContext(), 0);
        String primaryMsisdn1 = TmoUtility.getPrimaryMsisdn(Vmail.getAppContext(), 1);
        String msisdn0 = SubscriptionManagerUtil.findNumber(primaryMsisdn0);
        String msisdn1 = SubscriptionManagerUtil.findNumber(primaryMsisdn1);
        // The incoming number and both slots' primary MSISDNs pass through findNumber so that they
        // compare in one form. On a match, the stored primary form replaces the incoming one. If
        // both slots match, slot 1 wins because it is checked second.
        String incomingMsisdn = SubscriptionManagerUtil.findNumber(line_number);
        if (!TextUtils.isEmpty(incomingMsisdn)) {
            if (incomingMsisdn.equals(msisdn0))
                line_number = primaryMsisdn0;
            if (incomingMsisdn.equals(msisdn1))
                line_number = primaryMsisdn1;
        }
        if (!TextUtils.isEmpty(line_number)) {
            // Example: "tel:+15551234567" gives the scheme-specific part "+15551234567", and
            // removing "+" leaves "15551234567". A null or empty number skips this step and stays
            // as it is.
            line_number = Uri.parse(line_number).getSchemeSpecificPart().replace("+", "");
        }

        Log.d("UnifiedVVM_" + MStoreServiceReceiver.class.getSimpleName(),
                "line_number = " + " " + line_number + " and slotNumber = "
                        + SubscriptionManagerUtil.getSlotFromNumber(line_number));

        if (ACTION_MSTORE_NOTIFY.equals(action)) {
            String msgType = intent.getStringExtra(KEY_MSG_TYPE);
            String rowIDs = intent.getStringExtra(KEY_ROW_IDS);
            SemLog.secI("UnifiedVVM_" + MStoreServiceReceiver.class.getSimpleName(),
                    "onReceive(ACTION_MSTORE_NOTIFY) - msgType = " + msgType + " / rowIDs = " + rowIDs);

            // The message type and row ids are forwarded exactly as received, including null when
            // the extra is absent.
            MStoreSyncController.getInstance().syncWithMStoreBufferDb(msgType, rowIDs, line_number);

        } else if (ACTION_MSTORE_DELETE_FAILURE_NOTIFY.equals(action)) {
            // do nothing.
        } else if (VVMINTENT_INITIALSYNCSTART.equals(action)) {
            // A line number with no matching account ends handling silently, so no preference is
            // written.
            Account account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), line_number);
            if (account == null) {
                return;
            }
            // The flag is stored per account id and stays true until a finished or failed
            // broadcast for the same line clears it.
            Preference.putBoolean("sync_ongoing", true, account.mId);
        } else if (VVMINTENT_INITIALSYNCEND.equals(action)) {
            Account account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), line_number);
            if (account == null) {
                return;
            }
            Preference.putBoolean("sync_ongoing", false, account.mId);
        } else if (VVMINTENT_INITIALSYNCFAIL.equals(action)) {
            Account account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), line_number);
            if (account == null) {
                return;
            }
            // Failure clears the flag exactly as a normal finish does, so "sync_ongoing" never
            // stays set after a failed initial sync.
            Preference.putBoolean("sync_ongoing", false, account.mId);
        }
    }
}
