/*
 * Declares the callbacks that NetworkState makes. onNetInfoUpdate receives null when no network
 * has the capability being looked for.
 */
package com.samsung.vvm.connectivity;

import android.net.NetworkInfo;

public interface INetworkCallBack
{
    void onAirplaneModeChange(boolean isAirplaneModeOn);

    void onChangeCleanUp();

    void onDataChange();

    void onMobileDataIconChangeInWifi();

    void onNetInfoUpdate(NetworkInfo networkInfo);

    void onWiFiChange(NetworkInfo networkInfo);
}
