package com.samsung.vvm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.vvm.carrier.VolteUtility;

/**
 * Boot, package replacement, SIM state, device config and emergency state broadcasts; all the
 * handling is in VolteUtility.processBroadcastIntent.
 */
public class SystemEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        VolteUtility.processBroadcastIntent(context, intent);
    }
}
