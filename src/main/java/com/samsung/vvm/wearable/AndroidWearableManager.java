/*
 * Keeps a Wearable API client connected, tracks whether any reachable node advertises the
 * capability_vvm capability, and pushes message lists and playback status to nodes as DataMap
 * lists on two paths. Construction builds and connects the client, then starts a background thread
 * that shares it and does the sending, so the send methods only hand their lists to that thread.
 * The inner callback class owns the connection flag. It sets the flag true only when a capability
 * query finds a reachable node, and then asks the controller to refresh the wearable message list.
 * It clears the flag on suspension, on failure, or when a query finds no nodes.
 */
package com.samsung.vvm.wearable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.wearable.connection.AndroidDataConnectionThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class AndroidWearableManager implements IWearable
{
    private static final String TAG = AndroidWearableManager.class.getSimpleName();

    private GoogleApiClient mGoogleClient;

    private Context mContext;

    /**
     * The listener registration and the reachability query both use this same capability name.
     */
    private static String VVM_CAPABILITY = "capability_vvm";

    /**
     * Written from the connection callbacks and the asynchronous query result, and read by
     * isConnected.
     */
    private boolean mWearConnected;

    private AndroidDataConnectionThread mSendDataThread;

    AndroidWearableManager()
    {
        Log.d(TAG, "AndroidWearableManager ()");
        mContext = Vmail.getAppContext();

        init();
    }

    /**
     * True only when a reachable node was found and the carrier feature check on the app context
     * also passes.
     */
    public boolean isConnected()
    {
        return mWearConnected
                && DeviceConfig.isVerizonFeature(Vmail.getAppContext());
    }

    private void init()
    {
        Log.d(TAG, "init ()");

        WearConnectionCb mConnectionCb = new WearConnectionCb();
        // addApiIfAvailable lets the client build even when the Wearable API is unavailable on the
        // device.
        mGoogleClient = new GoogleApiClient.Builder(mContext)
                .addApiIfAvailable(Wearable.API)
                .addConnectionCallbacks(mConnectionCb)
                .addOnConnectionFailedListener(mConnectionCb)
                .build();

        // connect() returns before the connection is made; onConnected later registers the
        // capability listener and runs the first reachability check.
        mGoogleClient.connect();

        // The send thread is started without waiting for the connection to complete.
        mSendDataThread = new AndroidDataConnectionThread("WearableDataLayerThread", mGoogleClient);
        mSendDataThread.start();

    }

    @Override
    public void sendMessageList(final ArrayList<MessageDetails> messageList)
    {
        Log.d(TAG, "sendMessageList: ");
        ArrayList<DataMap> dataList = new ArrayList<>();
        // If any default permission is missing, one placeholder entry with id -1 is sent in place
        // of the list, and the method returns.
        for (EnumPermission permission: PermissionUtil.getDefaultPermissions())
        {
            if (!PermissionUtil.hasPermission(Vmail.getAppContext(), permission))
            {
                dataList.add(getDataMap(new MessageDetails(-1)));
                mSendDataThread.sendDataMapList(dataList, "/listdata");
                return;
            }
        }
        // With terms accepted, each message becomes one DataMap, and a null list sends an empty
        // list. Without accepted terms, only the id -1 placeholder is sent.
        if (messageList != null && VolteUtility.isTermsAccepted(-1))
        {
            for (MessageDetails message : messageList)
            {
                dataList.add(getDataMap(message));
            }
        }
        else if (!VolteUtility.isTermsAccepted(-1))
        {
            dataList.add(getDataMap(new MessageDetails(-1)));
        }

        mSendDataThread.sendDataMapList(dataList, "/listdata");
    }

    /**
     * Always stores the id. For the -1 placeholder nothing else is added, so the map carries only
     * mMessageId.
     */
    public DataMap getDataMap(final MessageDetails details)
    {
        DataMap map = new DataMap();
        map.putLong("mMessageId", details.mMessageId);
        if ( details.mMessageId != -1) {
            // If the premium feature check passes and the transcription is null, a localized
            // no-transcription text is sent in its place; otherwise the transcription is sent as
            // it is.
            if (VolteUtility.isPremiumFeatureCode(-1) && details.mTranscription == null){
                map.putString("mTranscription", Vmail.getAppContext().getString(com.samsung.vvm.R.string.no_transcription_message_view_text));
            }
            else{
                map.putString("mTranscription", details.mTranscription);
            }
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
            map.putLong("time", System.currentTimeMillis());
        }
        return map;
    }

    /**
     * Compresses the bitmap to PNG in an in-memory buffer and wraps the bytes as an Asset. PNG is
     * lossless, so the quality value of 100 has no effect.
     */
    private Asset toAsset(final Bitmap bitmap)
    {
        ByteArrayOutputStream byteStream = null;
        try {
            byteStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
            return Asset.createFromBytes(byteStream.toByteArray());
        } finally {
            if (null != byteStream) {
                try {
                    byteStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only logs; nothing is sent for the given path.
     */
    @Override
    public void sendMessage(final String path)
    {
        Log.d(TAG, "sendMessage ()");
    }

    @Override
    public void sendPlaybackStatus(final Bundle data)
    {
        Log.d(TAG, "sendData ()");
        // The bundle becomes one DataMap, which is sent as a one-element list on the playback
        // path.
        DataMap map = DataMap.fromBundle(data);

        ArrayList<DataMap> dataList = new ArrayList<>();
        dataList.add(map);

        mSendDataThread.sendDataMapList(dataList, "/playback");
    }

    /**
     * Serves as the client's connection callback, its failure listener, and its capability
     * listener, so all connection and capability events update mWearConnected here.
     */
    class WearConnectionCb implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener
    {

        @Override
        public void onConnected(final Bundle bundle)
        {
            Log.i(TAG, "onConnected");
            // The listener is added on each connect and removed on suspension or failure, so a
            // reconnect registers it again.
            Wearable.CapabilityApi.addCapabilityListener(mGoogleClient, this, VVM_CAPABILITY);
            validateWearConnect();
        }

        @Override
        public void onConnectionSuspended(final int cause)
        {
            mWearConnected = false;
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleClient, this, VVM_CAPABILITY);
        }

        @Override
        public void onConnectionFailed(final ConnectionResult connectionResult)
        {
            mWearConnected = false;
            // Still re-runs the query after a failure, so a later result that finds a node can set
            // the flag back to true.
            Wearable.CapabilityApi.removeCapabilityListener(mGoogleClient, this, VVM_CAPABILITY);

            validateWearConnect();
        }

        private void validateWearConnect()
        {
            // An asynchronous query for reachable nodes that have the capability; only the
            // callback changes the flag.
            Wearable.CapabilityApi.getCapability(mGoogleClient, VVM_CAPABILITY, CapabilityApi.FILTER_REACHABLE)
                    .setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
                        @Override
                        public void onResult(@NonNull CapabilityApi.GetCapabilityResult getCapabilityResult) {
                            CapabilityInfo capabilityInfo = getCapabilityResult.getCapability();
                            if (capabilityInfo != null) {
                                Set<Node> conNodes = capabilityInfo.getNodes();
                                // For example, two reachable nodes set the flag and trigger a list
                                // refresh, while zero nodes or a null node set clear it.
                                if (conNodes != null && conNodes.size() > 0) {
                                    Log.i(TAG, ">>> Some wear is connected <<< ");
                                    mWearConnected = true;
                                    Controller.getInstance(Vmail.getAppContext()).updateWearMessageList();
                                } else {
                                    Log.i(TAG, ">>> All wears are dis-connected <<< ");
                                    mWearConnected = false;
                                }
                            } else {
                                mWearConnected = false;
                            }
                        }
                    });
        }

        @Override
        public void onCapabilityChanged(final CapabilityInfo capabilityInfo)
        {
            Log.d(TAG, "onCapabilityChanged: " + capabilityInfo);
            validateWearConnect();
        }
    }
}
