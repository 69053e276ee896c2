/*
 * A HandlerThread that runs Wearable API work off the caller's thread. The three public methods
 * post a message with a task code and payload, and MessageHandler runs the tasks one at a time on
 * this thread's looper in posting order. The two send tasks block with await(): SEND_DATAMAP
 * writes the map as a data item at "/wearaction", and SEND_MESSAGE sends the string to every
 * reachable node with the "capability_vvm" capability. GET_DATAITEMS reads data items without
 * blocking and hands the list stored at "/listdata" to DataHolder on a new thread.
 */
package com.samsung.vvm.connection;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.samsung.vvm.data.DataHolder;

import java.util.Iterator;
import java.util.Set;

public class DataConnectionThread extends HandlerThread {
    private static final String TAG = "UnifiedVVM_" + DataConnectionThread.class.getSimpleName();
    private static final int SEND_DATAMAP = 100;
    private static final int SEND_MESSAGE = 101;
    private static final int GET_DATAITEMS = 102;
    private static final String VVM_CAPABILITY = "capability_vvm";
    private static final String MESSAGE_PATH = "/message";
    private static final String LIST_KEY = "msg_key";
    private MessageHandler mHandler;
    /**
     * Replaced by whatever client getDataItem is given.
     */
    private GoogleApiClient mGoogleClient;


    public DataConnectionThread(String name, GoogleApiClient googleClient) {
        super(name);
        mGoogleClient = googleClient;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        getHandler();
    }

    /**
     * Synchronized so onLooperPrepared and a posting caller cannot create two handlers; getLooper
     * blocks until the looper is ready.
     */
    private synchronized MessageHandler getHandler() {
        if (mHandler == null) {
            mHandler = new MessageHandler(getLooper());
        }
        return mHandler;
    }

    class MessageHandler extends Handler{

        //Handler for processing messages
        public MessageHandler(Looper looper) {
            super(looper);
        }
        //Handling different tasks on a background thread
        @Override
        public void handleMessage(Message msg) {

            Log.i(TAG, "handle msg id: " + msg.what);

            if (msg.what == SEND_DATAMAP) {
                DataMap changeConfig = (DataMap)msg.obj;
                // A null map is dropped without sending.
                if (null == changeConfig) {
                    return;
                }
                // Every map goes to this same path, so each put overwrites the previous item there
                // instead of adding one.
                PutDataMapRequest request = PutDataMapRequest.create("/wearaction");
                request.getDataMap().putAll(changeConfig);

                PutDataRequest upload = request.asPutDataRequest();

                // Blocks this thread until the put completes, holding back later queued tasks.
                DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(mGoogleClient, upload).await();
                if (dataItemResult.getStatus().isSuccess()) {
                    Log.i(TAG, "DataMap: " + changeConfig.toString() + " sent");
                } else {
                    // Log an error
                    Log.i(TAG, "ERROR: failed to send DataMap");
                }

            } else if (msg.what == SEND_MESSAGE) {
                // Nodes are looked up again for each send rather than taken from Connection's last
                // check.
                CapabilityApi.GetCapabilityResult result =
                        Wearable.CapabilityApi.getCapability(
                                mGoogleClient, VVM_CAPABILITY, CapabilityApi.FILTER_REACHABLE).await(); //FILTER_REACHABLE : reachable from current node, including direct and indirect connections
                CapabilityInfo remoteCapability = result.getCapability();
                // With no capability or no nodes the message is dropped silently.
                if (remoteCapability == null) return;
                Set<Node> remoteNodes = remoteCapability.getNodes();

                if (remoteNodes == null) return;
                for(Node node : remoteNodes) {
                    Log.i(TAG,"Is Node is Nearby: "+node.isNearby());
                    String message = (String) msg.obj;
                    // Null or empty strings are skipped; getBytes uses the platform default
                    // charset, UTF-8 on Android.
                    if (!TextUtils.isEmpty(message)) {
                        // Each node is sent to in turn and awaited; one failure does not stop the
                        // rest.
                        MessageApi.SendMessageResult sendMessageResult =
                                Wearable.MessageApi.sendMessage(mGoogleClient, node.getId(), MESSAGE_PATH, message.getBytes())
                                        .await();
                        if (sendMessageResult.getStatus().isSuccess()) {
                            Log.i(TAG, "Message : {" + message + "} sent to: " + node.getDisplayName());
                        } else {
                            // Log an error
                            Log.i(TAG, "Failed to send Message to: " + node.getDisplayName());
                        }
                    }
                }
            }else if (msg.what == GET_DATAITEMS)
            {
                // Unlike the sends this does not block; the handler returns and the result reaches
                // the callback later.
                Wearable.DataApi.getDataItems(mGoogleClient).setResultCallback(new
                                                    ResultCallback<DataItemBuffer>() {
                      @Override
                      public void onResult(DataItemBuffer dataItemBuffer) {

                          for (Iterator<DataItem> it = dataItemBuffer.iterator(); it.hasNext();) {

                              DataItem item = it.next();
                              Log.i(TAG, "DataItem path: " + item.getUri().getPath());

                              // Only the first "/listdata" item is used; its map is read before
                              // the buffer is released, and returning here avoids a second
                              // release.
                              if ("/listdata".equals(item.getUri().getPath())){
                                  DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                                  dataItemBuffer.release();
                                  // The DataHolder update runs on a new thread, not on this
                                  // handler thread.
                                  new Thread(new Runnable() {
                                      @Override
                                      public void run() {
                                          DataHolder.getInstance().updateData(dataMap.getDataMapArrayList(LIST_KEY));
                                      }
                                  }).start();
                                  return;
                              }
                          }
                          // Reached only when no "/listdata" item was found.
                          dataItemBuffer.release();
                    }
                });
            }
        }
    }

    public void sendDataItem(final DataMap changeConfig){
        Message msg = Message.obtain();
        msg.what = SEND_DATAMAP;
        msg.obj = changeConfig;
        getHandler().sendMessage(msg);
    }

    public void getDataItem(final GoogleApiClient googleClient){
        // This client serves this task and every later one, replacing the one from the
        // constructor.
        mGoogleClient = googleClient;
        Message msg = Message.obtain();
        msg.what = GET_DATAITEMS;
        getHandler().sendMessage(msg);
    }

    public void sendMessageData(final String message){
        Message msg = Message.obtain();
        msg.what = SEND_MESSAGE;
        msg.obj = message;
        getHandler().sendMessage(msg);
    }
}
