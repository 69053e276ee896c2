package com.samsung.vvm.testing;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * The platform's side of the app's cellular network requests: mobile data is up, so every request
 * for a cellular network (internet or MMS APN) is answered with onAvailable for the mobile network.
 * Call it again whenever the app may have made a new request (Poll does, each round).
 */
public final class MobileData {
    private MobileData() {
    }

    public static void answerRequests() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        Network mobile = null;
        for (Network network : cm.getAllNetworks()) {
            if (cm.getNetworkInfo(network) != null
                    && cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_MOBILE) {
                mobile = network;
            }
        }
        if (mobile == null) return;
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_MMS);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_TRUSTED);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VCN_MANAGED);
        shadow.setNetworkCallbacksEnabled(true);
        // Each callback hears onAvailable once; later calls only reach newly made requests.
        shadow.setNetworkCapabilities(mobile, caps);
    }
}
