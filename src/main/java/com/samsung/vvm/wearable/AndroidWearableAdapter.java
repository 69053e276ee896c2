/*
 * Bridges the voicemail app to Android Wear devices over the Google Play services Wearable data
 * layer. Construction builds and connects a GoogleApiClient and starts a dedicated data thread
 * that performs the actual sends. ConnectionListener then tracks whether any reachable wear node
 * advertises the capability, and keeps the shared connected flag current. The send methods turn
 * message details or playback bundles into DataMaps and hand them to the data thread under a fixed
 * path. isConnected lets callers skip the adapter when no watch is reachable or the current
 * protocol lacks wear support.
 */
package com.samsung.vvm.wearable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.wearable.connection.AndroidDataConnectionThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

/**
 *  Wearable adapter to be used for android wear devices.
 */
public class AndroidWearableAdapter implements IWearable {
    private final static String TAG = "UnifiedVVM_" + AndroidWearableAdapter.class.getSimpleName();
    /**
     * Capability looked up among reachable nodes; a watch counts as present only if it advertises
     * this name.
     */
    private static String capabilityName = "capability_vvm";


    /**
     * Background looper thread that sends on apiClient; every send method goes through its
     * sendDataMapList.
     */
    private AndroidDataConnectionThread dataConnectionThread;
    private GoogleApiClient apiClient;
    private Context context;
    /**
     * Written only from ConnectionListener callbacks. It is true once a reachable node has the
     * capability, and false on failure, on suspension or when no nodes are found.
     */
    private boolean connected;

    /**
     * Package-private, so instances are made by WearableConnector; it takes the application
     * context rather than a component's.
     */
    AndroidWearableAdapter() {
        Log.i(TAG, "AndroidWearableAdapter ()");
        context = Vmail.getAppContext();
        init();
    }

    private void init() {
        Log.i(TAG, "init ()");
        ConnectionListener listener = new ConnectionListener();

        // addApiIfAvailable lets the client connect even when the Wearable API is unavailable
        // instead of failing the whole connection; one listener receives both connection and
        // failure callbacks.
        apiClient = new GoogleApiClient.Builder(context)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(listener)
                .addOnConnectionFailedListener(listener)
                .build();
        apiClient.connect();
        // The data thread gets the same client, so its sends use the connection started just
        // above.
        dataConnectionThread = new AndroidDataConnectionThread("WearableDataLayerThread", apiClient);
        dataConnectionThread.start();
    }

    /**
     * Encodes the bitmap as PNG into memory and wraps the bytes in an Asset; PNG is lossless, so
     * the quality argument of 100 has no effect.
     */
    private Asset toAsset(Bitmap bm) {
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return Asset.createFromBytes(baos.toByteArray());
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // quitSafely lets messages already due be handled before the data thread's looper stops.
        dataConnectionThread.getLooper().quitSafely();
    }

    /**
     * Flattens one MessageDetails into DataMap keys. An id of -1 marks a placeholder, and the map
     * then carries only mMessageId; sendMessageList uses this to signal missing permissions or
     * unaccepted terms.
     */
    public DataMap getDataMap(MessageDetails details) {
        DataMap map = new DataMap();
        map.putLong("mMessageId", details.mMessageId);

        if (details.mMessageId == -1) {
            return map;
        }

        String transcription;
        // When the premium check passes and there is no transcription, a localized placeholder
        // text is sent instead of null, and the slot-0 check picks which string. Otherwise the
        // transcription passes through as is, possibly null.
        if (VolteUtility.isPremiumFeatureCode(-1) && null == details.mTranscription) {
            if (VolteUtility.isTmkTmbOnSlot(context,0)) {
                transcription = Vmail.getAppContext().getString(R.string.No_transcription_Available);
            } else {
                transcription = Vmail.getAppContext().getString(R.string.no_transcription_message_view_text);
            }
        } else {
            transcription = details.mTranscription;
        }
        map.putString("mTranscription", transcription);
        map.putLong("mDate", details.mDate);
        map.putString("mFrom", details.mFrom);
        map.putLong("mDuration", details.mDuration);
        map.putInt("mFlags", details.mFlags);
        map.putInt("mType", details.mType);
        map.putAsset("mPhoto", toAsset(details.mPhoto));
        map.putBoolean("mRead", details.mRead);
        map.putBoolean("mIsFax", details.mIsFax);
        map.putBoolean("mIsPrivate", details.mIsPrivate);
        map.putBoolean("mIsDsn", details.mIsDsn);
        // Send time, which differs on every call, so two maps for the same message are never
        // identical.
        map.putLong("time", System.currentTimeMillis());
        return map;
    }

    @Override
    public boolean isConnected() {
        // Both the node flag and the current protocol's wear support must hold; WearableConnector
        // skips this adapter otherwise.
        return connected && ProtocolManager.getProtocol(-1L).getCapability(-1L).isWearVvmSupported();
    }

    @Override
    public void sendMessage(String message) {
        Log.i(TAG, "sendMessage ()");
    }

    @Override
    public void sendMessageList(ArrayList<MessageDetails> detailsList) {
        Log.i(TAG, "sendMessageList: ");
        ArrayList<DataMap> messageList = new ArrayList<DataMap>();

        // If any default permission is missing, a single placeholder map (id -1) is sent in place
        // of the list and the method returns, so no message content is sent.
        for (EnumPermission permission : PermissionUtil.getDefaultPermissions()) {
            if (!PermissionUtil.hasPermission(Vmail.getAppContext(), permission)) {
                messageList.add(getDataMap(new MessageDetails(-1)));
                dataConnectionThread.sendDataMapList(messageList, WearConstants.MSGLIST_DATA_PATH);
                return;
            }
        }
        // With terms accepted, each detail becomes a map, and a null list sends an empty list.
        // Without accepted terms, one placeholder map is sent whatever the list holds.
        if (detailsList != null && VolteUtility.isTermsAccepted(-1)) {
            for (MessageDetails details : detailsList) {
                messageList.add(getDataMap(details));
            }
        } else if (!VolteUtility.isTermsAccepted(-1)) {
            messageList.add(getDataMap(new MessageDetails(-1)));
        }
        dataConnectionThread.sendDataMapList(messageList, WearConstants.MSGLIST_DATA_PATH);
    }

    @Override
    public void sendPlaybackStatus(Bundle data) {
        Log.i(TAG, "sendData ()");
        ArrayList<DataMap> datamapList = new ArrayList<DataMap>();
        // The bundle's extras convert directly, so the keys WearableManager sets become the
        // DataMap keys under the playback path.
        datamapList.add(DataMap.fromBundle(data));
        dataConnectionThread.sendDataMapList(datamapList, WearConstants.PLAYBACK_DATA_PATH);
    }

    /**
     * One listener for connection state and capability changes; every callback ends by updating
     * connected, either directly or through queryCapability.
     */
    class ConnectionListener implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener,
            CapabilityApi.CapabilityListener {

        /**
         * Asynchronously asks which reachable nodes advertise the capability. connected is set to
         * true before Controller is asked to refresh the wear list, because WearableConnector only
         * forwards to adapters whose isConnected is true.
         */
        private void queryCapability() {
            PendingResult<CapabilityApi.GetCapabilityResult> pendingResult =
                    Wearable.CapabilityApi.getCapability(apiClient,
                            capabilityName, CapabilityApi.FILTER_REACHABLE);
            pendingResult.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                @Override
                public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                    CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                    if (null == capabilityInfo) {
                        connected = false;
                        return;
                    }
                    Set<Node> nodeList = capabilityInfo.getNodes();
                    if (nodeList != null && (nodeList.size() > 0)) {
                        Log.i(TAG, ">>> Some wear is connected <<< ");
                        connected = true;
                        Controller.getInstance(Vmail.getAppContext()).updateWearMessageList();
                    } else {
                        Log.i(TAG, ">>> All wears are dis-connected <<< ");
                        connected = false;
                    }
                }
            });
        }

        @Override
        public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
            Log.i(TAG, "onCapabilityChanged: " + capabilityInfo);
            queryCapability();
        }

        @Override
        public void onConnected(Bundle bundle) {
            Log.i(TAG, "onConnected");
            // Registers for later capability changes, then queries once to get the current state
            // right away.
            Wearable.CapabilityApi.addCapabilityListener(apiClient, this, capabilityName);
            queryCapability();
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            connected = false;
            Wearable.CapabilityApi.removeCapabilityListener(apiClient, this, capabilityName);
            queryCapability();
        }

        @Override
        public void onConnectionSuspended(int cause) {
            connected = false;
            // No query here; onConnected re-registers the listener and refreshes the flag if the
            // client connects again.
            Wearable.CapabilityApi.removeCapabilityListener(apiClient, this, capabilityName);
        }
    }
}
