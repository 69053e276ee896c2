/*
 * Collects key/value pairs that describe one event and renders them as a single line of
 * space-separated "key=value" entries. It then hands that line to a pluggable IDumpRoutine, and
 * each nested implementation forwards it to one ServiceLogger history. Callers add pairs with add
 * and then call dump, which renders and empties the map, so each call reports only the pairs added
 * since the previous one. Values under the number and ICCID keys are cut to their last four
 * characters. notifyError skips the map and sends a string straight to ServiceLogger's panic
 * notification path.
 */
package com.samsung.vvm.dump;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DumpManager {
    //Keys with string value limit
    public static String PREVIOUS_MDN = "old-num";
    public static String PREVIOUS_ICCID = "old-icc";
    public static String NEW_MDN = "new-num";
    public static String NEW_ICCID = "new-icc";

    public static String SIM_STATE = "simst";
    public static String ICC_SIM_STATE = "iccst";
    public static String ALREADY_EXISITS = "duplicate";
    public static String LEGACY_SMS_RECIEVED = "legacy_sms";    // Legacy SMS Received
    public static String CONN_AVAIABLE = "avail";
    public static String CONN_AIRPLANE = "plane";
    public static String CONN_STATE = "ste";
    public static String CONN_WIFI = "wifi";
    public static String CONN_EXTRA = "ext";
    public static String CONN_SUBTYPE = "sub";
    public static String CONN_TYPE = "typ";
    public static String CONN_PHONESTATE = "phone";
    public static String CONN_APNENABLE = "apnenable";
    public static String SMS_RECIEVED = "sms";  // sms received
    public static String SMS_ATTRIBUTES = "sms_attr";  // fields of a received STATUS/SYNC sms
    public static String DIFFERENT_SYNC_SMS_RECIEVED = "different_sync_sms";
    public static String NUT_ACTIVITY_DURING_SMS = "nut_act_at_status";
    public static String NUT_STATE_DURING_SMS = "nut_st_at_status";
    public static String PHONEBOOK_TOTAL_CHANGED = "pb_total_changed";
    public static String PHONEBOOK_QUERY_STARTED = "pb_query_started";
    public static String PHONEBOOK_QUERY_FINISHED = "pb_query_finished";
    public static String MSG_DATE = "date";
    public static String MSG_COMMAND_NAME = "command";
    public static String MSG_EXECUTION_TIME = "exctime"; // Time taken for the execution
    public static String MSG_CONTROLLER_COMMAND_QUEUE = "cmd_queue";
    public static String MSG_MAX_RETRY_COUNT = "maxrtct";
    public static String MSG_RETRY_COUNT = "rtct";
    public static String MSG_MESSAGING_EXCEPTION = "excep";
    public static String MSG_MESSAGING_EXCEPTION_DESCRIPTION = "excepDesc";
    public static String MSG_NETWORK_ERROR = "neterr";
    public static String MSG_WAIT_TIME = "waittime";
    public static String MSG_RETRY = "retry";

    /**
     * Pairs waiting for the next dump. A concurrent map lets several threads call add while
     * another thread dumps. A repeated key overwrites its earlier value, so only the latest value
     * is reported.
     */
    ConcurrentHashMap<String, String> keyValues = new ConcurrentHashMap<>();
    /**
     * Keys whose values are shortened before output; initTruncatedKeys fills this list in each
     * constructor.
     */
    List<String> truncatedKeys = new CopyOnWriteArrayList<>();
    /**
     * Sink for the rendered line; only the one-argument constructor sets it.
     */
    IDumpRoutine routine;
    private static String TAG = "UnifiedVVM_" + DumpManager.class.getSimpleName();

    public DumpManager() {
        initTruncatedKeys();
    }

    public DumpManager(IDumpRoutine routine) {
        this.routine = routine;
        initTruncatedKeys();
    }

    /**
     * Walks the map in its unspecified iteration order, so the order of keys can differ between
     * dumps. Example: after add(NEW_MDN, "1234567") and add(SIM_STATE, "5"), the result holds "
     * new-num=4567" and " simst=5". Each pair starts with a space, and an empty map yields an
     * empty string.
     */
    private String buildDumpString() {
        StringBuilder builder = new StringBuilder();
        for (String key : keyValues.keySet()) {
            if (truncatedKeys.contains(key)) {
                // Only the last four characters of these values are logged
                String value = keyValues.get(key);
                // add stores "null" for empty input, which this step outputs as "null". A stored
                // value shorter than four characters makes substring throw; the exception is
                // caught, so that key is left out of the line.
                if(!TextUtils.isEmpty(value)){
                try{
                    builder.append(" " + key + "=" + value.substring(value.length() - 4));
                }catch(Exception e){
                    e.printStackTrace();
                }
                }
            }
            else
                builder.append(" " + key + "=" + keyValues.get(key));
        }
        // Emptying the map after rendering makes each dump start from a fresh set of pairs.
        keyValues.clear();
        return builder.toString();
    }

    private void initTruncatedKeys() {
        truncatedKeys.add(PREVIOUS_MDN);
        truncatedKeys.add(PREVIOUS_ICCID);
        truncatedKeys.add(NEW_MDN);
        truncatedKeys.add(NEW_ICCID);
    }

    public void add(String key, String value) {
        // Empty or null values are stored as the literal "null", so the key still shows up in the
        // dump.
        keyValues.put(key, TextUtils.isEmpty(value) ? "null" : value);
    }

    /**
     * Renders and clears the pairs, then passes the line to the routine chosen at construction;
     * for example, Connectivity sends it to ServiceLogger.logConnectivityStatus.
     */
    public void dump() {
        routine.dump(buildDumpString());
    }

    public static class PhoneBook implements IDumpRoutine {
        @Override
        public void dump(String string) {
            ServiceLogger.logContactCache(string);
        }
    }

    public static class SmsStatus implements IDumpRoutine {

        @Override
        public void dump(String string) {
            ServiceLogger.logSmsDetails(string);
        }
    }

    public static class MsgingControllerStatus implements IDumpRoutine {
        @Override
        public void dump(String string) {
            ServiceLogger.logMessagingController(string);
        }
    }

    public static class Mdn implements IDumpRoutine {
        @Override
        public void dump(String string) {
            ServiceLogger.logMdnDetails(string);
        }
    }

    public static class Connectivity implements IDumpRoutine {
        @Override
        public void dump(String string) {
            ServiceLogger.logConnectivityStatus(string);
        }
    }

    /**
     * Single-method sink for a rendered dump line; each nested class above feeds a different
     * ServiceLogger history.
     */
    public interface IDumpRoutine {
        public void dump(String string);
    }

    /**
     * Writes the string to the system log, then posts it through ServiceLogger.postToNotification,
     * which also records it in the critical-log history; start is passed on as the
     * isMailLoggingEnabled flag.
     */
    public void notifyError(Context context, String notifyString, boolean start) {
        SemLog.i(TAG, "### Dump notification error String ### " + notifyString);
        ServiceLogger.postToNotification(context, notifyString, start);
    }
}
