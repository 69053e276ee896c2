/*
 * Declares the connectivity events a listener receives: airplane mode, call state, mobile data,
 * the data icon while on Wi-Fi, and Wi-Fi changes.
 */
package com.samsung.vvm.connectivity;

public interface IConnectivityCallBack
{
    void onAirplaneModeChanged(boolean isAirplaneModeOn);

    void onCallStateChanged(int callState);

    void onDataChange(boolean isConnected);

    void onMobileDataIconChangeInWifi(boolean isMobileDataConnected);
    
    void onWiFiChange(boolean isWiFiConnected);
}
