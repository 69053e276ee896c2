/*
 * Tracks connectivity and requests a cellular network with a chosen capability, reporting every
 * result through an INetworkCallBack. The constructor registers a broadcast receiver for airplane
 * mode and a custom connection-change action, plus a default-network callback. These, along with a
 * granted cellular request, all funnel into updateNetworkInfo. That method reports Wi-Fi info,
 * then the info of the network with the wanted capability (or null), and finally calls
 * onDataChange. startNetwork first releases any outstanding request and then counts and files a
 * new one; stopUsingNetwork releases one request, unbinds the process and reports state again.
 * requestCount and mNetCapability are shared by all these paths.
 */
package com.samsung.vvm.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class NetworkState
{
    private static final String TAG = "UnifiedVVM_" + NetworkState.class.getSimpleName();
    /**
     * Custom broadcast action. When it arrives, updateNetworkInfo also calls
     * onMobileDataIconChangeInWifi.
     */
    private static final String CONNECTION_CHANGE_INTENT = "com.samsung.vvm.connection_change";
    private Context context = null;
    /**
     * Set once the receiver is registered, so later calls to registerReceiver do nothing.
     */
    private boolean receiverRegistered = false;
    private ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();
    private ConnectivityManager connectivityManager = null;
    /**
     * A single callback object reused for every cellular request; stopUsingNetwork unregisters it
     * before it can be filed again.
     */
    private RequestNetworkCallback networkCallback = new RequestNetworkCallback();
    private INetworkCallBack callBack = null;
    /**
     * Count of outstanding cellular requests. startNetwork increments it, and stopUsingNetwork
     * decrements it only when the value it reads is above zero.
     */
    private AtomicInteger requestCount = new AtomicInteger();
    /**
     * The capability that updateNetworkInfo looks for when scanning all networks. It stays 0 until
     * startNetwork or setNetCapability sets it.
     */
    public int mNetCapability;
    /**
     * When the default network appears or is lost, this callback triggers a full rescan by passing
     * a null network, rather than reporting only the network it was handed.
     */
    ConnectivityManager.NetworkCallback defaultNetworkCallback = new ConnectivityManager.NetworkCallback()
    {
        @Override
        public void onAvailable(@NonNull Network network)
        {
            Log.i(TAG, "Connectivity Change Network " + network.toString() + " Available");
            updateNetworkInfo(null, null);
        }

        @Override
        public void onLost(@NonNull Network network)
        {
            Log.i(TAG, "Connectivity Change Network" + network.toString() + " Lost");
            updateNetworkInfo(null, null);
        }
    };

    public NetworkState(Context context, INetworkCallBack callBack)
    {
        this.context = context;
        this.callBack = callBack;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registration happens during construction, so callBack may receive events as soon as the
        // object exists.
        registerReceiver();
    }

    /**
     * Order matters here: Wi-Fi info is reported first, then the icon change (only for the custom
     * action; a null action never matches), then network info, and onDataChange comes last so the
     * listener already holds the updated info.
     */
    private void updateNetworkInfo(String action, Network network)
    {
        boolean isNetActive = false;
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        callBack.onWiFiChange(networkInfo);
        if (CONNECTION_CHANGE_INTENT.equalsIgnoreCase(action))
        {
            callBack.onMobileDataIconChangeInWifi();
        }

        // With no network given, it scans and the first network whose capabilities include
        // mNetCapability wins. For example, if a Wi-Fi network lacks the capability and a cellular
        // one has it, the cellular info is reported. If nothing matches, or getAllNetworks returns
        // null, onNetInfoUpdate gets null.
        if (network == null)
        {
            final Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null)
            {
                for (Network net : networks)
                {
                    final NetworkCapabilities nwInfo = connectivityManager.getNetworkCapabilities(net);
                    if (nwInfo != null && (nwInfo.hasCapability(mNetCapability)))
                    {
                        NetworkInfo networkinfo = connectivityManager.getNetworkInfo(net);
                        callBack.onNetInfoUpdate(networkinfo);
                        Log.i(TAG, "##NetworkInfo=" + networkinfo);
                        isNetActive = true;
                        break;
                    }
                }
            }
            if (!isNetActive)
            {
                callBack.onNetInfoUpdate(null);
            }
        }
        else
        {
            // A network handed over by the request callback is reported directly, without a
            // capability check.
            NetworkInfo networkinfo = connectivityManager.getNetworkInfo(network);
            callBack.onNetInfoUpdate(networkinfo);
        }
        callBack.onDataChange();
    }

    /**
     * Releases all outstanding network requests.
     * The count is decremented for each released request.
     */
    private void rationalizeRequestCount()
    {
        // Each stopUsingNetwork call decrements the count once, so a count of 2 takes two passes
        // and the loop ends at 0.
        while (requestCount.get() > 0)
        {
            Log.i(TAG, "<<< rationalizeAutomicCount val=" + requestCount.get());
            stopUsingNetwork();
        }
    }

    private void registerReceiver()
    {
        Log.i(TAG, "RegisterReceiver " + receiverRegistered);
        if (!receiverRegistered)
        {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            filter.addAction(CONNECTION_CHANGE_INTENT);
            context.registerReceiver(connectionReceiver, filter);
            // The service is fetched again here rather than read from connectivityManager; the
            // default-network callback goes to this instance.
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                cm.registerDefaultNetworkCallback(defaultNetworkCallback);
            }
            receiverRegistered = true;
        }
    }

    /**
     * Changes the capability that rescans look for without filing a request.
     */
    void setNetCapability(int netCap)
    {
        mNetCapability = netCap;
    }

    /**
     * Requests a cellular network with the given capability.
     * The request should be released with stopUsingNetwork.
     *
     * @param netCapability network Capability.
     */
    void startNetwork(int netCapability)
    {
        Log.i(TAG, ">>> ***** startNetwrok netCapability=" + netCapability);
        // Releasing first means that, on a single thread, the count goes to 0 and then to 1, and
        // networkCallback is unregistered before it is filed again.
        rationalizeRequestCount();
        requestCount.incrementAndGet();
        NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
        // Storing the requested capability makes later scans in updateNetworkInfo look for the
        // same capability.
        mNetCapability = netCapability;
        networkRequestBuilder.addCapability(netCapability);
        networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        // Bind the request to the default data subscription for opportunistic eSIMs
        if (SubscriptionManagerUtil.checkIfEsimIsOpportunistic()) {
            networkRequestBuilder.setNetworkSpecifier(Integer.toString(SubscriptionManagerUtil.getDefaultDataSubscriptionId()));
        }
        // The result arrives asynchronously in RequestNetworkCallback.onAvailable.
        connectivityManager.requestNetwork(networkRequestBuilder.build(), networkCallback);
    }

    void stopUsingNetwork()
    {
        Log.i(TAG, "<<< stopUsingNetworkFeature **** count=" + requestCount.get());
        // With no outstanding request the call returns at once, so extra calls change nothing.
        if (requestCount.get() <= 0)
        {
            return;
        }
        if (networkCallback != null)
        {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            // The default-network callback is removed and registered again, so later
            // default-network changes still call updateNetworkInfo.
            cm.unregisterNetworkCallback(defaultNetworkCallback);
            cm.registerDefaultNetworkCallback(defaultNetworkCallback);
        }
        requestCount.decrementAndGet();
        // Binding to null sends process traffic back to the default network, undoing the binding
        // made in RequestNetworkCallback.onAvailable.
        connectivityManager.bindProcessToNetwork(null);
        // Rescans so the listener sees the state after the release.
        updateNetworkInfo(null, null);
    }

    public boolean isOngoingrequestNetwork()
    {
        // True while at least one request is counted.
        return requestCount.get() > 0;
    }

    /**
     * Only onAvailable acts. onLosing and onLost just log, so the process binding stays until
     * stopUsingNetwork clears it.
     */
    class RequestNetworkCallback extends ConnectivityManager.NetworkCallback
    {
        @Override
        public void onAvailable(Network network)
        {
            super.onAvailable(network);
            Log.i(TAG, "onAvailable=" + (network == null ? null : network.toString()));
            // Binding the whole process routes the app's sockets through the granted cellular
            // network.
            connectivityManager.bindProcessToNetwork(network);
            updateNetworkInfo(null, network);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive)
        {
            super.onLosing(network, maxMsToLive);
            Log.i(TAG, "onLosing=" + (network == null ? null : network));
        }

        @Override
        public void onLost(Network network)
        {
            super.onLost(network);
            Log.i(TAG, "onLost=" + (network == null ? null : network));
        }
    }

    class ConnectionChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // onChangeCleanUp always runs first, then the airplane-mode report, then
            // updateNetworkInfo with the action, so the custom action also triggers the icon
            // callback.
            callBack.onChangeCleanUp();
            String action = intent != null ? intent.getAction() : null;
            Log.i(TAG, " ******* Connection Intent Action : " + action + " *******");
            if (intent != null && intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED))
            {
                // The "state" extra carries the new airplane mode and defaults to false when it is
                // absent.
                callBack.onAirplaneModeChange(intent.getBooleanExtra("state", false));
            }
            updateNetworkInfo(action, null);
        }
    }
}
