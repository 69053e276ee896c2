package com.samsung.vvm.mwi;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

import java.util.HashSet;

/**
 * Singleton Pattern with thread-safe
 **/
public class WaitingIndicator {
    /**
     * Created once per process. Later getInstance calls ignore their Context argument.
     */
    private static WaitingIndicator instance;
    private String logTag = "UnifiedVVM_WaitingIndicator";
    private TelephonyManager telephonyManager;
    private Context context;
    private HashSet<IWaitingIndicatorUpdate> updateListeners = new HashSet<>();

    /**
     * Each callback re-reads the count from TelephonyManager and ignores the mwi flag it is given.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        /**
         * Notifies all registered listeners of the current voice mail count
         */
        @Override
        public void onMessageWaitingIndicatorChanged(boolean mwi) {
            // Listeners are called while the set's lock is held, so addListener and removeListener
            // cannot change the set during iteration.
            synchronized (updateListeners) {
                Integer waitingIndicatorCount = getWaitingIndicatorCount();
                for (IWaitingIndicatorUpdate waitingIndicatorUpdate : updateListeners) {
                    waitingIndicatorUpdate.updateWaitingIndicator(waitingIndicatorCount);
                }
            }
        }
    };

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WaitingIndicator getInstance(Context context) {
        if (instance == null) {
            instance = new WaitingIndicator(context);
        }

        return instance;
    }

    private WaitingIndicator(Context context) {
        this.context = context;
        // Check permission for WaitingIndicator
        EnumPermission permission = EnumPermission.PERMISSION_READ_PHONE_STATE;
        // Without READ_PHONE_STATE, telephonyManager stays null and no MWI events are registered.
        if (PermissionUtil.hasPermission(context, permission)) {
            // Register "LISTEN_MESSAGE_WAITING_INDICATOR" event
            telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_MESSAGE_WAITING_INDICATOR);
        } else {
            Log.e(logTag, "WaitingIndicator permission missing=" + permission.toString());
        }
    }

    public void addListener(IWaitingIndicatorUpdate iWaitingIndicatorUpdate) {
        synchronized (updateListeners) {
            updateListeners.add(iWaitingIndicatorUpdate);
        }
    }

    /**
     * Needs telephonyManager, which is set only when the permission was granted at construction.
     */
    public Integer getWaitingIndicatorCount() {
        Integer mUnreadVoiceMailCount = telephonyManager.getVoiceMessageCount();
        Log.i(logTag, "Unread voice mail count : " + mUnreadVoiceMailCount);
        return mUnreadVoiceMailCount;
    }

    public void removeListener(IWaitingIndicatorUpdate iWaitingIndicatorUpdate) {
        synchronized (updateListeners) {
            updateListeners.remove(iWaitingIndicatorUpdate);
        }
    }
}
