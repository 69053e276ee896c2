/*
 * Waits for the answer to a message-store request by registering a per-slot broadcast receiver and
 * routing each broadcast to a request-specific inspector and the caller's listener.
 * waitForResponse builds the inspector, has setUpReceiver create the slot 0 or slot 1 receiver,
 * arms a 30-second timeout for greeting requests, and registers the receiver for either the sync
 * actions (VVMDATA) or the general response action. Each receiver ignores broadcasts whose line
 * number resolves to another slot and passes the rest to handleResponse. handleResponse
 * unregisters the slot's receiver once a matching result arrives and calls onSuccess or onFail.
 * The receiver fields and timeout handler are shared state, so a new wait on a slot replaces any
 * receiver still active there.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.tmo.volte.nut.TmoEnterPasswordFragment;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class MStoreResponseReceiver {

    private static final String TAG = "UnifiedVVM_MStoreResponseReceiver";
    public static final String KEY_LINE_NUM = "linenum";
    /**
     * Static, so isDisplayGreetingDialog and waitForResponse see the same dialog across instances;
     * waitForResponse returns without waiting while it is showing.
     */
    private static Dialog greetingDialog = null;
    /**
     * One receiver per SIM slot; each unregister in this class is followed by setting the field to
     * null, which the null checks rely on to avoid unregistering twice.
     */
    private BroadcastReceiver receiverSlot0;
    private BroadcastReceiver receiverSlot1;
    Context context;
    /**
     * Created only for greeting requests; message 0 on it is the pending timeout that
     * handleResponse removes when a non-sync response arrives.
     */
    private Handler timeoutHandler;
    private IntentFilter responseFilter;

    public interface ResponseListener {
        void onSuccess();

        void onFail();
    }

    public abstract class ResponseInspector {
        /**
         * 요청 메시지에 대한 응답 메시지인지 판를을 수행하는 메소드이다.
         * @param msgType 응답 메시지 타입
         * @param rowId 응답 메시지의 타입이 VVMDATA인 경우 처리할 필요 없음
         * @return true: 자신이 요청한 응답, false: 자신이 요청한 응답이 아님
         */
        public abstract boolean isRequestedResponse(String msgType, long rowId);

        /**
         * 요청 메시지에 대한 응답 결과를 확인하기 위한 메소드이다.
         * @param rowId 결과값을 검색하기 위한 식별값
         * @return true: 요청 처리 성공, false: 요청 처리 실패
         */
        public abstract boolean isSuccessResponse(long rowId);
    }

    public MStoreResponseReceiver(Context context) {
        this.context = context;
        // Filter for ordinary responses; the sync actions use a separate filter built in
        // waitForResponse.
        responseFilter = new IntentFilter();
        responseFilter.addAction("com.samsung.rcs.framework.cloudmessage.action.VVMDATA");
        responseFilter.addCategory("com.samsung.rcs.framework.cloudmessage.category.ACTION");
    }

    public static boolean isDisplayGreetingDialog() {
        return greetingDialog != null && greetingDialog.isShowing();
    }

    /**
     * Parses the "rowids" extra with ArrayDataModel and returns the last id it yields; returns -1
     * when the extra is absent or yields no ids.
     */
    private long getRowId(Intent intent) {
        long bufferDBId = -1;
        String rowIds = intent.getStringExtra("rowids");
        if (rowIds != null) {
            MStoreSyncController.ArrayDataModel model = new MStoreSyncController.ArrayDataModel(rowIds);
            // the last id in the list wins
            for (int id : model.getIdArray()) {
                bufferDBId = id;
            }
        }
        return bufferDBId;
    }

    private String getMessageType(Intent intent) {
        String messageType = intent.getStringExtra("msgtype");
        return messageType;
    }

    //get buffer status from buffer DB
    final int queryBufferStatus(Uri uri, long bufferDBId) {
        // Reads uploadstatus of row bufferDBId under the given table; stays -1 when the cursor is
        // null or empty.
        int status = -1;
        uri = ContentUris.withAppendedId(uri, bufferDBId);
        String[] projection = {
                "uploadstatus",
                "error_message"};

        SemLog.secI(TAG, "uri : " + uri);

        Cursor cursor = MStoreDataImporter.queryMStoreDatabase(uri, projection,
                null, null, null, context);
        try {
            if (cursor != null && cursor.moveToNext()) {
                status = cursor.getInt(0);
                String error_message = cursor.getString(1);
                SemLog.secI(TAG, "getStatusOfBufferDB result - status : " + status
                        + ", error_message : " + error_message);
                // Copies the row's error message into a static field of TmoEnterPasswordFragment
                // on every successful read, whatever table was queried.
                TmoEnterPasswordFragment.MSTORE_PIN_ERROR_MESSAGE = error_message;
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Dispatches one broadcast by action: sync start, sync finished, sync fail or busy, or any
     * other action as a direct response. Each branch first asks the inspector whether the
     * broadcast belongs to this request; the sync branches pass -1 as the row id because no buffer
     * row is looked up for them.
     */
    private void handleResponse(String lineNumber, int slot, Intent intent, ResponseInspector inspector, ResponseListener listener) {
        if (intent.getAction().equals("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCSTART")) {
            // For a VVMDATA wait the inspector accepts any type, so this branch only marks the
            // account's sync as ongoing; the receiver stays registered for the finish or failure.
            if (!inspector.isRequestedResponse(getMessageType(intent), -1)) {
                SemLog.d(TAG, " returning from requested response");
                return;
            }

            // The account is looked up by the line number taken from the broadcast, since the sync
            // flag is stored per account id.
            VmailContent account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), lineNumber);

            if (account == null)
                return;

            // Set sync ongoing state on preference
            Preference.putBoolean("sync_ongoing", true, account.mId);

        } else if (intent.getAction().equals("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCFINISHED")) {
            if (!inspector.isRequestedResponse(getMessageType(intent), -1))
                return;

            // The sync task received a result message, so stop the receiver.
            if (slot == 0 && receiverSlot0 != null) {
                context.unregisterReceiver(receiverSlot0);
                receiverSlot0 = null;
            } else if (slot == 1 && receiverSlot1 != null) {
                context.unregisterReceiver(receiverSlot1);
                receiverSlot1 = null;
            }

            VmailContent account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), lineNumber);

            // If no account matches the line number, the listener is not called.
            if (account == null)
                return;

            //When Sync is finishing, set value to false meaning sync ongoing has ended
            Preference.putBoolean("sync_ongoing", false, account.mId);

            if (listener != null) {
                listener.onSuccess();
            }

            return;

        } else if (intent.getAction().equals("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCFAIL") ||
                intent.getAction().equals("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.BUSY")) {
            if (!inspector.isRequestedResponse(getMessageType(intent), -1))
                return;

            // The sync task received a result message, so stop the receiver.
            if (slot == 0 && receiverSlot0 != null) {
                context.unregisterReceiver(receiverSlot0);
                receiverSlot0 = null;
            } else if (slot == 1 && receiverSlot1 != null) {
                context.unregisterReceiver(receiverSlot1);
                receiverSlot1 = null;
            }

            VmailContent account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), lineNumber);

            if (account == null)
                return;

            //When Sync is done set sync ongoing false
            Preference.putBoolean("sync_ongoing", false, account.mId);

            if (listener != null) {
                listener.onFail();
            }
            return;
        } else {
            // Any non-sync broadcast cancels the greeting timeout, even before checking that it
            // answers this request.
            if (timeoutHandler != null)
                timeoutHandler.removeMessages(0);

            String messageType = getMessageType(intent);
            long bufferDBId = getRowId(intent);

            SemLog.secI(TAG, "Response receive, messageType : " + messageType
                    + ", bufferDBId : " + bufferDBId);

            // A plain VVMDATA message on the general action is ignored; sync results come through
            // the sync actions.
            if (messageType.equals("VVMDATA"))
                return;

            // The inspector checks the buffer row named by the broadcast and, on a match, caches
            // its status for isSuccessResponse below.
            boolean isResponseMSTOREMessage = inspector.isRequestedResponse(messageType, bufferDBId);
            SemLog.secI(TAG, "isRequestedResponse: " + isResponseMSTOREMessage);
            if (!isResponseMSTOREMessage)
                return;

            // The message-send task received a result message, so stop the receiver.
            if (slot == 0 && receiverSlot0 != null) {
                context.unregisterReceiver(receiverSlot0);
                receiverSlot0 = null;
            } else if (slot == 1 && receiverSlot1 != null) {
                context.unregisterReceiver(receiverSlot1);
                receiverSlot1 = null;
            }

            // Must run after isRequestedResponse, since it reuses the status cached there and
            // queries only when none was cached.
            if (inspector.isSuccessResponse(bufferDBId)) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                if (listener != null) {
                    listener.onFail();
                }
            }
        }
    }

    /**
     * The greeting types must be equal; type 0 then matches without comparing paths, and any other
     * type also needs TmoUtility.compareFilePathWithURI to accept the two paths.
     */
    final boolean matchesFilePath(int requestFileType, int responseFileType,
                                  String requestFilePath, String responseFilePath) {
        if (requestFileType != responseFileType)
            return false;

        if (responseFileType == 0)
            return true;

        return TmoUtility.compareFilePathWithURI(requestFilePath, responseFilePath);
    }

    /**
     * Returns false when either number is null.
     */
    final boolean endsWithSameDigits(String num1, String num2) {
        if (num1 == null || num2 == null)
            return false;

        // compare the trailing digits of both phone numbers.
        int len = Math.min(num1.length(), num2.length());
        String s1 = num1.substring(num1.length() - len);
        String s2 = num2.substring(num2.length() - len);
        return TextUtils.equals(s1, s2);
    }

    /**
     * Builds, but does not register, the receiver for slot 0 or 1; waitForResponse registers it
     * afterwards, and any other subscriptionId leaves both fields unchanged.
     */
    private void setUpReceiver(Dialog progressDialog, final ResponseListener listener, final ResponseInspector inspector, int subscriptionId) {

        if (subscriptionId == 0) {
            // If receiver is still active, close it (It should have been closed normally)
            if (receiverSlot0 != null) {
                context.unregisterReceiver(receiverSlot0);
                receiverSlot0 = null;
            }

            receiverSlot0 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SemLog.d(TAG, "mReceiver_0, receiving action " + intent.getAction());

                    // Logs every extra for diagnosis before any filtering.
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            Log.d(TAG, key + " : " + (value != null ? value : "NULL"));
                        }
                    }

                    // The line number extra is parsed as a URI; for example "tel:+15551234567"
                    // gives the scheme-specific part "+15551234567", and removing "+" leaves
                    // "15551234567", which is mapped to a slot.
                    String line_number = intent.getStringExtra(KEY_LINE_NUM);
                    if (!TextUtils.isEmpty(line_number)) {
                        Uri uri = Uri.parse(line_number);
                        line_number = uri.getSchemeSpecificPart().replace("+", "");
                    }

                    int slotNumber = SubscriptionManagerUtil.getSlotFromNumber(line_number);

                    // Broadcasts for the other slot's line are ignored and leave this receiver
                    // registered.
                    if (slotNumber != 0)
                        return;
                    Log.d(TAG, "mReceiver_0, line_number =  " + line_number + " and slotNumber = " + slotNumber);

                    handleResponse(line_number, 0, intent
                            , inspector, listener);
                }
            };
        } else if (subscriptionId == 1) {
            // If mReceiver_1 is still active, close it (It should have been closed
            // normally)
            if (receiverSlot1 != null) {
                context.unregisterReceiver(receiverSlot1);
                receiverSlot1 = null;
            }

            receiverSlot1 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SemLog.d(TAG, "mReceiver_1, receiving action " + intent.getAction());

                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            Log.d(TAG, key + " : "
                                    + (value != null ? value : "NULL"));
                        }
                    }

                    String line_number = intent.getStringExtra(KEY_LINE_NUM);
                    if (!TextUtils.isEmpty(line_number)) {
                        Uri uri = Uri.parse(line_number);
                        line_number = uri.getSchemeSpecificPart().replace("+", "");
                    }

                    int slotNumber = SubscriptionManagerUtil.getSlotFromNumber(line_number);

                    // Same slot filter as slot 0, keeping only broadcasts whose line maps to slot
                    // 1.
                    if (slotNumber != 1)
                        return;
                    Log.d(TAG, "mReceiver_1, line_number =  " + line_number + " and slotNumber = " + slotNumber);

                    handleResponse(line_number, 1, intent
                            , inspector, listener);
                }
            };
        }
    }

    /**
     * Unregisters whichever slot receivers are still registered and clears their fields.
     */
    public void stop() {
        if (receiverSlot0 != null) {
            context.unregisterReceiver(receiverSlot0);
            receiverSlot0 = null;
        }
        if (receiverSlot1 != null) {
            context.unregisterReceiver(receiverSlot1);
            receiverSlot1 = null;
        }
    }

    /**
     * Starts waiting for the response to a request already sent; the slot is derived from the line
     * number and decides which receiver field and filter are used.
     */
    public void waitForResponse(String messageType, String password, String lineNumber, long bufferDBId, int greetingType, String filePath, ResponseListener listener) {

        int subId = SubscriptionManagerUtil.getSlotFromNumber(lineNumber);

        // Nothing to do while the greeting dialog is showing
        if (greetingDialog != null && greetingDialog.isShowing())
            return;

        // Clears any dismissed dialog, so the timeout handler's dismiss check sees null.
        greetingDialog = null;

        // A fresh inspector per wait keeps its cached status separate from earlier requests.
        ResponseInspector inspector = new MStoreResponseInspector(this, messageType, subId,
                lineNumber, greetingType, filePath);
        setUpReceiver(greetingDialog, listener, inspector, subId);


        // Cancel the greeting update if no response arrives within 30 seconds
        if ("GREETING".equals(messageType)) {
            // Runs on the main looper; after 30000 ms it unregisters the slot's receiver and calls
            // onFail, unless a non-sync response removed message 0 first.
            timeoutHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    SemLog.i(TAG, "Timeout! Cancel update greeting.");

                    if (subId == 0 && receiverSlot0 != null) {
                        context.unregisterReceiver(receiverSlot0);
                        receiverSlot0 = null;
                    } else if (subId == 1 && receiverSlot1 != null) {
                        context.unregisterReceiver(receiverSlot1);
                        receiverSlot1 = null;
                    }

                    if (greetingDialog != null) {
                        greetingDialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onFail();
                    }
                    super.handleMessage(msg);
                }
            };
            timeoutHandler.sendEmptyMessageDelayed(0, 30000L);
        }

        SemLog.secI(TAG + " - waitForResponse", "messageType : " + messageType
                + ", lineNumber : " + lineNumber + ", rowId : " + bufferDBId);

        // Sync responses arrive with their own set of actions
        if (messageType.equals("VVMDATA")) {
            // Four sync actions share the same category as the general filter; handleResponse
            // tells them apart by action.
            IntentFilter responseFilterSync = new IntentFilter();
            responseFilterSync.addAction("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCSTART");
            responseFilterSync.addAction("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCFINISHED");
            responseFilterSync.addAction("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.SYNCFAIL");
            responseFilterSync.addAction("com.samsung.rcs.framework.cloudmessage.action.VVMDATA.BUSY");
            responseFilterSync.addCategory("com.samsung.rcs.framework.cloudmessage.category.ACTION");
            context.registerReceiver(subId == 0 ? receiverSlot0 : receiverSlot1,
                    responseFilterSync);
        } else {
            // Registers the slot receiver that setUpReceiver just built, using the general
            // response filter.
            context.registerReceiver(subId == 0 ? receiverSlot0 : receiverSlot1,
                    responseFilter);
        }
    }

}
