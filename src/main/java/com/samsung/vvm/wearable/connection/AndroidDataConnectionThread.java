/*
 * Sends lists of DataMap entries to connected wearables through the Wearable Data API, using its
 * own background looper. sendDataMapList stores the list and path under dataLock and posts
 * SEND_DATA. PutDataHandler then reads the stored pair under the same lock, wraps the list under
 * "msg_key" in an urgent data item, and blocks until the put finishes, logging the result. The
 * thread must be started and its looper prepared before anything is sent, because the handler
 * exists only from then on.
 */
package com.samsung.vvm.wearable.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;

public class AndroidDataConnectionThread extends HandlerThread {
    private final static String logTag = "UnifiedVVM_" + AndroidDataConnectionThread.class.getSimpleName();
    /**
     * Created in onLooperPrepared and bound to this thread's looper; null until then.
     */
    private PutDataHandler handler;
    private GoogleApiClient apiclient;
    /**
     * Latest list waiting to be sent; callers write it and the handler reads it, both under
     * dataLock.
     */
    private ArrayList<DataMap> dataMaps;
    private String dataPath;
    /**
     * Guards dataMaps and dataPath together, so the handler never pairs one call's list with
     * another call's path.
     */
    private final Object dataLock = new Object();

    public AndroidDataConnectionThread(String name, GoogleApiClient apiclient) {
        super(name);
        this.apiclient = apiclient;
    }

    private void clearDataMaps() {
        dataMaps = null;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Building the handler here ties handleMessage to this thread rather than to the caller's
        // thread.
        handler = new PutDataHandler(getLooper());
    }

    /**
     * Replaces any pending list instead of queuing it: each message reads whatever pair is stored
     * when it runs, so two calls made before the handler runs both send the second list.
     */
    public void sendDataMapList(ArrayList<DataMap> list, String dataPath) {
        synchronized (dataLock) {
            clearDataMaps();
            dataMaps = list;
            this.dataPath = dataPath;
        }
        Message msg = Message.obtain();
        msg.what = PutDataHandler.SEND_DATA;
        handler.sendMessage(msg);
    }


    class PutDataHandler extends Handler {
        static final int SEND_DATA = 100;

        public PutDataHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_DATA: {
                    // Local copies taken under the lock let the blocking put below run without
                    // holding dataLock.
                    ArrayList<DataMap> dataMaps;
                    String dataPath;
                    synchronized (dataLock) {
                        dataMaps = AndroidDataConnectionThread.this.dataMaps;
                        dataPath = AndroidDataConnectionThread.this.dataPath;
                    }
                    // A null list, as before the first call, sends nothing.
                    if (null != dataMaps) {
                        PutDataMapRequest wearableDataMapRequest = PutDataMapRequest.create(dataPath);
                        DataMap dataMap = wearableDataMapRequest.getDataMap();
                        dataMap.putDataMapArrayList("msg_key", dataMaps);

                        PutDataRequest putDataRequest = wearableDataMapRequest.asPutDataRequest();
                        putDataRequest.setUrgent();

                        PendingResult<DataApi.DataItemResult> pendingPutDataItem = Wearable.DataApi.putDataItem(apiclient, putDataRequest);
                        // await blocks this handler thread until the put completes, so later
                        // SEND_DATA messages wait behind it.
                        DataApi.DataItemResult dataItemResult = pendingPutDataItem.await();
                        Status status = dataItemResult.getStatus();
                        if (status.isSuccess()) {
                            Log.i(logTag, "DataMap updated");
                        } else {
                            Log.e(logTag, "Update failed " + dataItemResult.getStatus());
                        }
                    }
                }
                break;
                default:
            }
        }
    }
}
