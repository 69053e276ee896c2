/*
 * Receives events from a wearable. A changed data item at "/wearaction" becomes a broadcast to
 * this app carrying the action, message id and message type. A "CONNECT" message asks the
 * Controller to refresh the wear message list.
 */
package com.samsung.vvm.wearable.receiver;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;

public class DataListenerService extends WearableListenerService {
    private static final String TAG = "UnifiedVVM_DataListenerService";

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        android.util.Log.i(TAG, "onDataChanged : ");
        for (DataEvent dataEvent : dataEvents) {
            // Deleted items are skipped; only changed items carry an action.
            if (dataEvent.getType() != DataEvent.TYPE_CHANGED) {
                continue;
            }
            String path = dataEvent.getDataItem().getUri().getPath();
            if (path.equals("/wearaction")) {
                DataMapItem mItem = DataMapItem.fromDataItem(dataEvent.getDataItem());
                DataMap dm = mItem.getDataMap();
                if (dm == null) {
                    // Returning rather than continuing drops any remaining events in the buffer.
                    return;
                }
                Intent intent = new Intent();
                String action = dm.getString("actionintent");
                // The action name comes from the wearable's map; setPackage limits delivery to
                // this app.
                intent.setAction(action);
                intent.setPackage(Vmail.getAppContext().getPackageName());
                intent.putExtra("com.samsung.vvm.intent.extra.NEW_NOTIFICATION_MSG_ID", dm.getLong("messageid"));
                // The type travels as a long and is narrowed to int for the extra.
                intent.putExtra("com.samsung.vvm.intent.extra.MESSAGE_TYPE", (int) dm.getLong("mtype"));
                // WearableReceiver reads this extra into the isFromWear argument of handleAction.
                intent.putExtra("com.samsung.vvm.intent.extra.FROM_WEAR", true);
                Vmail.getAppContext().sendBroadcast(intent);
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The payload is the action name, decoded with the platform default charset.
        String action = new String(messageEvent.getData());
        com.samsung.vvm.utils.Log.e(TAG, "onMessageReceived" + " action=" + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Matched ignoring case; every other message is ignored.
        if ("com.samsung.vvm.wearable.action.CONNECT".equalsIgnoreCase(action)) {
            Controller.getInstance(Vmail.getAppContext()).updateWearMessageList();
        }
    }
}
