/*
 * A process-wide singleton that owns a GoogleApiClient for the Wearable API and a
 * DataConnectionThread that does the actual transfers. Whether a device is usable depends on two
 * things: the client is connected, and mDeviceConnected is set. That flag is recomputed
 * asynchronously from the reachable nodes that advertise "capability_vvm" whenever the client
 * connects, is suspended or the capability changes, and each recomputation tells every registered
 * IConnectionListener. Callers connect() first; sendMessage and sendDataItem refuse with false and
 * onDisconnected callbacks while either part is down, and otherwise queue work on the thread.
 * disconnect() clears the singleton so the next getInstance builds a new client and thread.
 */
package com.samsung.vvm.connection;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.HashSet;
import java.util.Set;

public class Connection {
    private static final String TAG = "UnifiedVVM_VVMWear: Connection";
    private static String VVM_CAPABILITY = "capability_vvm";
    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile Connection sInstance;
    private DataConnectionThread mConnectionThread;
    /**
     * Starts false, so sends are refused until the first capability check finds a nearby node.
     */
    private boolean mDeviceConnected = false;
    /**
     * Every access locks this set; being a set, adding the same listener twice registers it once.
     */
    private final Set<IConnectionListener> mListeners = new HashSet<IConnectionListener>();
    /**
     * Static, so each new Connection overwrites the client any earlier instance referred to.
     */
    private static GoogleApiClient mGoogleClient;


    public GoogleApiClient getClient(){
        return mGoogleClient;
    }

    /**
     * The outer check skips locking once created; the inner check keeps two threads from each
     * building a client. The context is used only on first creation.
     */
    public static Connection getInstance(Context context){
        if (sInstance == null)
        {
            synchronized (Connection.class)
            {
                if (sInstance == null)
                    sInstance = new Connection(context);
            }
        }
        return sInstance;
    }
    private Connection( Context context){
        WearConnectionCb connectionCb = new WearConnectionCb();
        // The Wearable API is added only if available, so the client can still be built without
        // it.
        mGoogleClient = new GoogleApiClient.Builder(context)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(connectionCb)
                .addOnConnectionFailedListener(connectionCb)
                .build();
        mConnectionThread = new DataConnectionThread("WearableDataLayerThread", mGoogleClient);
        // Started here so its looper exists before the first send; getHandler waits on getLooper
        // until then.
        mConnectionThread.start();
    }

    public void setListener(IConnectionListener connectionListener){
        if (connectionListener == null)
            return;
        synchronized (mListeners) {
            mListeners.add(connectionListener);
        }
    }

    public void removeListener(IConnectionListener connectionListener){
        if (connectionListener == null)
            return;
        synchronized (mListeners) {
            mListeners.remove(connectionListener);
        }
    }


    class WearConnectionCb
            implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
                       CapabilityApi.CapabilityListener {

        @Override
        public void onConnected(Bundle bundle) {
            Log.i(TAG, "onConnected mDeviceConnected=" + mDeviceConnected);
            // The listener reports only later changes, so validateWearConnect does the initial
            // check right away.
            Wearable.CapabilityApi.addCapabilityListener(mGoogleClient, this, VVM_CAPABILITY);
            validateWearConnect();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.i(TAG, "onConnectionSuspended");
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleClient, this, VVM_CAPABILITY);
            validateWearConnect();
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleClient, this, VVM_CAPABILITY);
            // Unlike the other callbacks, listeners are not told about this change.
            mDeviceConnected = false;
        }

        @Override
        public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
            Log.i(TAG, "onCapabilityChanged: " + capabilityInfo);
            validateWearConnect();
        }
    }
    public void connect(){
        Log.i(TAG, "Connect Current status="+  mGoogleClient.isConnected());
        if (!mGoogleClient.isConnected()){
            mGoogleClient.connect();
        }
    }

    public boolean isConnected(){
        // Example: client connected but no nearby node found gives false.
        return mGoogleClient.isConnected() && mDeviceConnected;
    }

    public boolean sendMessage(final String message)
    {
        Log.i(TAG,"sendMessage connection="+  mGoogleClient.isConnected() + " mDeviceConnected="+mDeviceConnected);
        // Each refused send notifies every listener of onDisconnected, even if they were already
        // told.
        if (!mGoogleClient.isConnected() || !mDeviceConnected)
        {
            synchronized (mListeners) {
                for (IConnectionListener connectionListener : mListeners) {
                    connectionListener.onDisconnected();
                }
                return false;
            }
        } else {
            mConnectionThread.sendMessageData(message);
            return true;
        }
    }

    public boolean sendDataItem(final DataMap dataMap){
        Log.i(TAG,"sendDataItem connection="+  mGoogleClient.isConnected() + " mDeviceConnected="+mDeviceConnected);
        if (!mGoogleClient.isConnected() || !mDeviceConnected){
            synchronized (mListeners) {
                for (IConnectionListener connectionListener : mListeners) {
                    connectionListener.onDisconnected();
                }
                return false;
            }
        } else {
            mConnectionThread.sendDataItem(dataMap);
            return true;
        }
    }

    public boolean getDataItem(){
        // Checks only the client, not mDeviceConnected, and notifies no listener on refusal.
        if(!mGoogleClient.isConnected())
        {
            return false;
        }
        else {
            mConnectionThread.getDataItem(mGoogleClient);
            return true;
        }
    }

    public void disconnect() {
        Log.i(TAG, "Disconnect Current status=" + mGoogleClient.isConnected());
        // Only acts when connected; otherwise the singleton, client and thread are kept.
        if (mGoogleClient.isConnected()) {
            mGoogleClient.disconnect();
            sInstance = null;
            mConnectionThread.quit();
        }
    }

    // Send a request for the list of connected nodes.
    private void validateWearConnect() {
        // The result arrives later on the callback, which then updates mDeviceConnected and the
        // listeners.
        Wearable.CapabilityApi.getCapability(
                mGoogleClient,
                VVM_CAPABILITY,
                CapabilityApi.FILTER_REACHABLE).setResultCallback(
                new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                    @Override
                    public void onResult(CapabilityApi.GetCapabilityResult getCapabilityResult) {
                        if (getCapabilityResult.getStatus().isSuccess()) {
                            CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                            checkNodeConnection(capabilityInfo);
                        } else {
                            Log.e(TAG, "Failed to get capabilities, status: "
                                    + getCapabilityResult.getStatus().getStatusMessage());
                        }
                    }
                });
    }

    private void checkNodeConnection(CapabilityInfo capabilityInfo) {
        Log.i(TAG, "checkNodeConnection");
        if (capabilityInfo == null) {
            Log.i(TAG, "Capability is empty");
            return;
        }
        Set<Node> connectedNodes = capabilityInfo.getNodes();
        // A missing or empty node set counts as disconnected.
        if (connectedNodes == null || connectedNodes.size() == 0) {
            Log.i(TAG, "No connectedNodes");
            mDeviceConnected = false;
        } else {
            Log.i(TAG, "connectedNodes node exists");
            // Stops at the first nearby node, otherwise keeps the last node's value: nodes [far,
            // near] give true, [far, far] give false.
            for (Node connected : connectedNodes)  {
                mDeviceConnected = connected.isNearby();
                if (mDeviceConnected) break;
            }
        }
        // Listeners hear the current state every time, even when it did not change.
        synchronized (mListeners) {
            for (IConnectionListener connectionListener : mListeners) {
                if (mDeviceConnected) {
                    connectionListener.onConnected();
                } else {
                    connectionListener.onDisconnected();
                }
            }
        }
    }
}
