/*
 * Reacts to the app's task being removed. When the opportunistic eSIM check passes, it makes the
 * opportunistic subscription the preferred data subscription again if it is not already, then
 * stops itself. The service is only started, never bound, since onBind returns null.
 */
package com.samsung.vvm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class AppKilledService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This method will be called when application stopped from task manager
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {

        Log.d("UnifiedVVM_AppKilledService", "onTaskRemoved reset CBRS case");
        super.onTaskRemoved(rootIntent);


        if (SubscriptionManagerUtil.checkIfEsimIsOpportunistic()) {
            Log.d("UnifiedVVM_AppKilledService", "onTaskRemoved reset CBRS case");
            int opportunisticSubId = SubscriptionManagerUtil.getSubscriptionId(SubscriptionManagerUtil.getOpportunisticSimSlotIndex()); // CBRS Case
            int currentPreferredSubId = SubscriptionManagerUtil.getPreferredDataSubscriptionId();
            Log.d("UnifiedVVM_AppKilledService", "onTaskRemoved reset currentPreferredSubId = " + currentPreferredSubId + ", opportunisticSimSubId = " + opportunisticSubId);
            // Equal ids mean there is nothing to change, and the version check limits
            // setPreferredDataSubscription to Android 10 (Q) and later.
            if (opportunisticSubId != currentPreferredSubId && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SubscriptionManagerUtil.setPreferredDataSubscription(opportunisticSubId, null);
                Log.d("UnifiedVVM_AppKilledService", "onTaskRemoved reset preferred data to opportunistic");
            }
        }

        // Stopping here ends the service whether or not the switch ran.
        stopSelf();
    }
}
