/*
 * A no-op implementation of IConnectivityCallBack. Each of its five methods ignores its argument,
 * so a subclass only needs to override the connectivity events it cares about.
 */
package com.samsung.vvm.connectivity;

public class DefaultConnectivityCallBackImpl implements IConnectivityCallBack
{

    @Override
    public void onAirplaneModeChanged(boolean isAirplaneOn)
    {

    }

    @Override
    public void onCallStateChanged(int callState)
    {

    }

    @Override
    public void onDataChange(boolean isMobileDataConnected)
    {

    }

    @Override
    public void onMobileDataIconChangeInWifi(boolean isMobileDataConnected)
    {

    }

    @Override
    public void onWiFiChange(boolean isWifiConnected)
    {

    }
}
