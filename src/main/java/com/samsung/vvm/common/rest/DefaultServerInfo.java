/*
 * Default IHttpServerHelper for subclasses to extend. It requests an internet-capable network and
 * uses the RestConstants start timeout and retry limit. The start-network flag stays false until
 * set, and both the request URL and the connection are returned as null, so subclasses must supply
 * them.
 */
package com.samsung.vvm.common.rest;

import android.net.NetworkCapabilities;

import com.samsung.vvm.common.MessagingException;

import java.io.IOException;
import java.net.HttpURLConnection;

public class DefaultServerInfo implements IHttpServerHelper {

    private int networkCapability;
    /**
     * Log tag: "UnifiedVVM_" plus the runtime subclass name.
     */
    protected String TAG = "UnifiedVVM_" + getClass().getSimpleName();
    private boolean startNetworkFeature = false;

    public DefaultServerInfo() {
        networkCapability = NetworkCapabilities.NET_CAPABILITY_INTERNET;
    }

    @Override
    public long getNetworkStartTimeout() {
        // 30 000 ms, from START_NETWORK_TIMEOUT.
        return RestConstants.START_NETWORK_TIMEOUT;
    }

    @Override
    public String getRequestUrl(IHttpCommand command) {
        return null;
    }

    @Override
    public void setStartNetwrokFeature(boolean startNetworkFeature) {
        this.startNetworkFeature = startNetworkFeature;
    }

    @Override
    public boolean getStartNetwrokFeature() {
        return this.startNetworkFeature;
    }

    @Override
    public int getNetworkCapability() {
        return networkCapability;
    }

    @Override
    public void setNetCapability(int capability) {
        networkCapability = capability;
    }

    @Override
    public long getNetworkStartRetryCount() {
        return RestConstants.START_NETWORK_MAX_RETRY;
    }

    @Override
    public HttpURLConnection getHttpConnection(IHttpCommand command) throws MessagingException, IOException {
        return null;
    }

}
