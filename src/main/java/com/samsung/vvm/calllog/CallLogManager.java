/*
 * Mirrors voicemail messages into the device call log as incoming-call rows tagged with logtype
 * 900 and the message's server id, and removes them again by that tag. Every public method does
 * nothing without the write-call-log permission. A single insert skips messages whose delivery
 * failed and messages outside the inbox, and checks for an existing row first. A bulk insert
 * writes every given message without those checks. Deletions match on logtype, plus messageid when
 * removing a single entry.
 */
package com.samsung.vvm.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberUtils;

import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

import java.util.Locale;

public class CallLogManager {

    public static final String CALLLOG_LAUNCH_ACTION = "com.samsung.vvmapp.action.LAUNCH_VVM";
    public static final String AUTHORITY = "call";
    /**
     * Marker written to the logtype column. Every query and delete here filters on it, so only
     * rows written by this class are touched.
     */
    private static final int VOICE_MAIL_LOG_TYPE = 900;

    /**
     * Number stored for a sender whose address equals UNKNOWN in any letter case.
     */
    private static final String CALLLOG_NUMBER_PRIVATE = "-2";
    private static final String PRIVATE_STRING = "UNKNOWN";

    private static final Uri CALLLOG_CONTENT_URI = Uri.parse("content://logs/call");
    private static final String TAG = "CallLog";

    /**
     * Has no effect when permission is missing, the message's delivery failed, its mailbox is not
     * the inbox, or a row with its server id and logtype already exists.
     */
    public static void insertVoiceMailCallLog(Context context, VmailContent.Message message) {
        if (PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_WRITE_CALL_LOG)) {
            Log.v(TAG, "insertVoicemailCallLog");
            if (message.isDeliveryFailed()) {
                Log.e(TAG, "call log entry is not added for DSN message");
            } else {
                Mailbox mailbox = Mailbox.restoreMailboxWithId(context, message.mMailboxKey);
                if (mailbox.mType != Mailbox.TYPE_INBOX) {
                    return;
                }
                if (mailbox.mType == Mailbox.TYPE_INBOX
                        && !isMessageInCallLog(context, message.mServerId)) {
                    ContentValues recentValues = new ContentValues();
                    if (message.mFrom.equalsIgnoreCase(PRIVATE_STRING)) {
                        recentValues.put(Calls.NUMBER, CALLLOG_NUMBER_PRIVATE);
                    } else {
                        // Here the sender is normalized, so "(555) 123-4567" becomes "5551234567".
                        // The bulk path instead formats the number for the default locale's
                        // country.
                        recentValues.put(Calls.NUMBER, PhoneNumberUtils.normalizeNumber(message.mFrom));
                    }
                    recentValues.put(Calls.DATE, message.mTimeStamp);
                    recentValues.put(Calls.TYPE, Calls.INCOMING_TYPE);
                    recentValues.put(Calls.DURATION, message.mMessageDuration);
                    recentValues.put("logtype", VOICE_MAIL_LOG_TYPE);
                    // messageid is what deleteCallLogEntry and isMessageInCallLog later match on
                    // to find this row.
                    recentValues.put("messageid", message.mServerId);
                    try {
                        context.getContentResolver().insert(CALLLOG_CONTENT_URI, recentValues);
                    } catch (NullPointerException ne) {
                        ne.printStackTrace();
                        Log.e(TAG, "Exception in insertVmHeaderIntoCallLog: " + ne.getMessage()
                                + " serverId " + message.mServerId);
                    }
                }
            }
        }
    }

    /**
     * Builds one row per message in array order and writes them all in one bulkInsert call; an
     * empty array sends zero rows.
     */
    public static void bulkInsertVoiceMailCallLog(Context context, VmailContent.Message[] inVmMsgs) {
        if (PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_WRITE_CALL_LOG)) {
            Log.v(TAG, "bulkInsertVoicemailCallLog");
            ContentValues[] recentValuesArray = new ContentValues[inVmMsgs.length];
            int i = 0;
            for (VmailContent.Message message : inVmMsgs) {
                recentValuesArray[i] = new ContentValues();
                if (message.mFrom.equalsIgnoreCase(PRIVATE_STRING)) {
                    recentValuesArray[i].put(Calls.NUMBER, CALLLOG_NUMBER_PRIVATE);
                } else {
                    // Formatted for the default locale's country, so the stored text can keep
                    // separators, unlike the normalized number in the single insert.
                    recentValuesArray[i].put(Calls.NUMBER, PhoneNumberUtils.formatNumber(message.mFrom,
                            Locale.getDefault().getCountry()));
                }
                recentValuesArray[i].put(Calls.DATE, message.mTimeStamp);
                recentValuesArray[i].put(Calls.TYPE, Calls.INCOMING_TYPE);
                recentValuesArray[i].put(Calls.DURATION, message.mMessageDuration);
                recentValuesArray[i].put("logtype", VOICE_MAIL_LOG_TYPE);
                recentValuesArray[i].put("messageid", message.mServerId);
                i++;
            }
            try {
                context.getContentResolver().bulkInsert(CALLLOG_CONTENT_URI, recentValuesArray);
            } catch (NullPointerException ne) {
                ne.printStackTrace();
                Log.e(TAG, "Exception in bulkInsertVmHeaderIntoCallLog: " + ne.getMessage());
            }
        }
    }

    public static void deleteCallLogEntry(Context context, String msgServerId) {
        if (PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_WRITE_CALL_LOG)) {
            Log.v(TAG, "deleteCallLogEntry of msgId " + msgServerId);
            // Builds the clause messageid=? AND logtype='900'. The server id is bound as the
            // argument rather than concatenated into the string.
            String deleteString = "messageid=? AND logtype='" + VOICE_MAIL_LOG_TYPE + "'";
            context.getContentResolver().delete(CALLLOG_CONTENT_URI, deleteString,
                    new String[]{String.valueOf(msgServerId)});
        }
    }

    public static void bulkDeleteCallLogEntry(Context context) {
        if (PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_WRITE_CALL_LOG)) {
            Log.v(TAG, "bulkDeleteCallLogEntry");
            // Removes every row tagged with logtype 900, whatever its messageid.
            String deleteString = "logtype='" + VOICE_MAIL_LOG_TYPE + "'";
            context.getContentResolver().delete(CALLLOG_CONTENT_URI, deleteString, null);
        }
    }

    /**
     * Returns true only when read permission is granted and at least one row has this server id
     * and logtype 900. A null cursor counts as absent.
     */
    private static boolean isMessageInCallLog(Context context, String serverId) {
        boolean isInCalllog = false;
        if (PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_READ_CALL_LOG)) {
            String selection_voicemail_type = "logtype=" + VOICE_MAIL_LOG_TYPE;
            Cursor cursor = context.getContentResolver().query(
                    CALLLOG_CONTENT_URI,
                    null,
                    "messageid =? AND " + selection_voicemail_type,
                    new String[]{String.valueOf(serverId)}, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        isInCalllog = true;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return isInCalllog;
    }
}
