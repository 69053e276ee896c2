package com.samsung.vvm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

public class CallLogManager {

    private final static Uri callLogUri = Uri.parse("content://logs/call");
    public final static String CALLLOG_LAUNCH_ACTION = "com.samsung.vvmapp.action.LAUNCH_VVM";
    public final static String AUTHORITY = "call";

    /**
     * Returns false without read permission, so the caller then inserts without the duplicate
     * check. Otherwise it returns true when any logtype 900 row has this message id.
     */
    private static boolean hasCallLogEntry(Context context, final String msgId) {
        if (!PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_READ_CALL_LOG)) {
            return false;
        }
        String WHERE_CONDITION = "messageid =? AND logtype=900";
        boolean result = false;

        try (Cursor cursor = context.getContentResolver().query(callLogUri,
                null, WHERE_CONDITION, new String[]{msgId}, null)) {
            if (cursor != null) {
                result = cursor.getCount() > 0;
            }
        }
        return result;
    }

    public static void bulkDeleteCallLogEntry(Context context) {
        if (!DeviceConfig.isVerizonFeature(context)) {
            Log.i("UnifiedVVM_CallLog", "bulkDeleteCallLogEntry: Not allowed");
            return;
        }
        if (!PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_WRITE_CALL_LOG)) {
            return;
        }
        Log.i("UnifiedVVM_CallLog", "bulkDeleteCallLogEntry");
        // Removes every voicemail row tagged by this class, whatever its message.
        String WHERE_CONDITION = "logtype='900'";
        context.getContentResolver().delete(callLogUri, WHERE_CONDITION, null);
    }

    public static void deleteCallLogEntry(Context context, final String msgId) {
        if (!DeviceConfig.isVerizonFeature(context)) {
            Log.i("UnifiedVVM_CallLog", "deleteCallLogEntry: Not allowed");
            return;
        }
        if (!PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_WRITE_CALL_LOG)) {
            return;
        }
        Log.i("UnifiedVVM_CallLog", "deleteCallLogEntry of msgId " + msgId);
        String WHERE_CONDITION =
                "messageid=?" + " AND " + "logtype='900'";
        context.getContentResolver().delete(callLogUri, WHERE_CONDITION, new String[]{msgId});
    }

    /**
     * Insert each message and update Call Log
     */
    public static void insertVoiceMailCallLog(Context context, VmailContent.Message localMessage) {
        if (!PermissionUtil.hasPermission(context, EnumPermission.PERMISSION_WRITE_CALL_LOG)) {
            return;
        }
        Log.i("UnifiedVVM_CallLog", "insertVoicemailCallLog");

        if (localMessage.isDeliveryFailed()) {
            Log.e("UnifiedVVM_CallLog", "call log entry is not added for DSN message");
            return;
        }
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, localMessage.mMailboxKey);
        if (mailbox.mType != 0) {
            return;
        }
        if (mailbox.mType != 0) {
            return;
        }
        if (hasCallLogEntry(context, localMessage.mServerId)) {
            return;
        }
        ContentValues cv = new ContentValues();
        String normnumlast10 = null;
        // A sender of UNKNOWN, in any letter case, is stored as "-2".
        if (localMessage.mFrom.equalsIgnoreCase("UNKNOWN")) {
            normnumlast10 = "-2";
            cv.put("number", "-2");
        } else {
            if (CallerNameManager.isCallerIdExists()) {
                String normnumfull;
                normnumlast10 = VolteUtility.getNormalisedNumber(VolteUtility.getLastTenDigitNumber(localMessage.mFrom));
                normnumfull = VolteUtility.getNormalisedNumber(localMessage.mFrom);

                Log.i("UnifiedVVM_CallLog", "localMessage.mFrom: " + localMessage.mFrom);
                Log.i("UnifiedVVM_CallLog", "mormnumlast10: " + normnumlast10);
                if (normnumfull != null) {
                    // For a full number starting with +1, the country code digit is dropped, so
                    // +15551234567 becomes +5551234567. Three candidates are then tried in order:
                    // the last ten digits, this form, then the full number.
                    if (normnumfull.length() >= 2 && normnumfull.substring(0, 2).equals("+1")) {
                        String normNumber = "+" + normnumfull.substring(2);
                        Log.i("UnifiedVVM_CallLog", "normNumber: " + normNumber);
                        CallerNameContact callerNameContact = CallerNameManager.queryCANID(normnumlast10, localMessage.mFrom);
                        // Because getState() must also be non-null in the later part, this reduces
                        // to a contact that has both a state and a state abbreviation.
                        if (callerNameContact != null
                                && (callerNameContact.getCountry() != null || callerNameContact.getState() != null)
                                && callerNameContact.getState() != null && callerNameContact.getStateabbr() != null) {
                            cv.put("number", normnumlast10);
                        } else {
                            Log.i("UnifiedVVM_CallLog", "Callernamemanager canid returned null for " + normnumlast10);
                            callerNameContact = CallerNameManager.queryCANID(normNumber, localMessage.mFrom);
                            if (callerNameContact != null && callerNameContact.getCountry() != null) {
                                cv.put("number", normNumber);
                            } else {
                                CallerNameManager.queryCANID(normnumfull, localMessage.mFrom);
                                Log.i("UnifiedVVM_CallLog", "Callernamemanager canid returned null for " + normNumber);
                                cv.put("number", normnumfull);
                            }
                        }
                    } else {
                        Log.i("UnifiedVVM_CallLog", "number is greater than 10 digit " + normnumfull);
                        CallerNameManager.queryCANID(normnumfull, localMessage.mFrom);

                        cv.put("number", normnumfull);
                    }
                } else {
                    // With no normalised number, no number value is put, so the row is inserted
                    // without one.
                    Log.d("UnifiedVVM_CallLog", "normnumfull is null : " + normnumfull);
                }
            } else {
                // Without caller ID the sender is only normalised by the platform, which strips
                // formatting characters.
                normnumlast10 = PhoneNumberUtils.normalizeNumber(localMessage.mFrom);
                cv.put("number", normnumlast10);
            }
        }
        Log.i("UnifiedVVM_CallLog", "Number To CallLog: " + cv.getAsString("number"));
        cv.put("date", localMessage.mTimeStamp);
        cv.put("type", 1);
        cv.put("duration", localMessage.mMessageDuration);
        // The 900 tag and messageid are what hasCallLogEntry and both delete methods match on.
        cv.put("logtype", 900);
        cv.put("messageid", localMessage.mServerId);

        try {
            context.getContentResolver().insert(callLogUri, cv);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            Log.e("UnifiedVVM_CallLog", "Exception in insertVmHeaderIntoCallLog: " + ex.getMessage() + " serverId " + localMessage.mServerId);
        }
    }
}
