/*
 * Keeps one lazily created shared instance that holds a binder per SIM slot, 0 and 1, to the IMS
 * cloud message service. reconnectService binds only while that slot's binder is null, and the
 * slot's ServiceConnection stores the binder when the connection arrives. If the account for that
 * slot's primary number has "request_mstore_to_update" set, the connection callback downloads
 * account info, starts a full sync and then clears the flag. On an unexpected disconnect the
 * binder is cleared and a rebind is attempted. getService wraps whatever binder is current, so
 * callers check isConnected first.
 */
package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.sec.ims.ICentralMsgStoreService;

import java.util.ArrayList;
import java.util.Arrays;

public class MStoreServiceWrapper {

    private static MStoreServiceWrapper instance;
    private final static String tag = "UnifiedVVM_" + MStoreServiceWrapper.class.getSimpleName();
    /**
     * Each binder is null until its slot connects and again after a disconnect; isConnected
     * reports exactly this.
     */
    private IBinder binderSlot0;
    private IBinder binderSlot1;

    /**
     * Each slot has its own connection object, so its callbacks always update that slot's binder.
     */
    private ServiceConnection connectionSlot0 = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName component, final IBinder binder) {

            Log.d(tag, "onservice called for slot0 binder = " + binder);
            handleServiceConnected(component, binder, 0);
        }

        @Override
        public void onServiceDisconnected(final ComponentName component) {
            SemLog.e(tag, "mStore Service has unexpectedly disconnected");
            // The binder is cleared before reconnecting; otherwise isConnected would still report
            // true and no rebind would happen.
            binderSlot0 = null;
            reconnectService(0);
        }
    };

    private ServiceConnection connectionSlot1 = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName component, final IBinder binder) {

            Log.d(tag, "onservice called for slot1 binder = " + binder);
            handleServiceConnected(component, binder, 1);
        }

        @Override
        public void onServiceDisconnected(final ComponentName component) {
            SemLog.e(tag, "mStore Service has unexpectedly disconnected");
            binderSlot1 = null;
            reconnectService(1);
        }
    };

    private MStoreServiceWrapper() {
    }

    private void bindService2(ServiceConnection cur_conn, int slot) {
        SemLog.i(tag, "bindService slot= " + slot + "connection = " + cur_conn);
        final Intent intent = new Intent();
        // Slot 1 maps to the "slot2" action and any other value to the "slot1" action; the slot
        // also travels in the "sim_slot" extra.
        String action = slot == 1 ? "action_bind_mstore_slot2" : "action_bind_mstore_slot1";
        intent.setAction(action);
        intent.setComponent(new ComponentName("com.sec.imsservice", "com.sec.internal.ims.cmstore.CloudMessageService"));
        SubscriptionManagerUtil.getSubscriptionId(slot);
        intent.putExtra("sim_slot", slot);

        // BIND_AUTO_CREATE starts the service if needed; the binder arrives later, asynchronously,
        // in the connection callback.
        Vmail.getAppContext().bindService(intent, cur_conn, Context.BIND_AUTO_CREATE);
    }

    private void handleServiceConnected(final ComponentName component, final IBinder binder, int slot) {
        // A slot other than 0 or 1 stores no binder but still goes on to the account check.
        if (slot == 0) {
            binderSlot0 = binder;
        }
        if (slot == 1) {
            binderSlot1 = binder;
        }
        SemLog.i(tag, "Remote Service Connected");
        String line_id = TmoUtility.getPrimaryMsisdn(Vmail.getAppContext(), slot);
        Account account = Account.restoreAccountInfoWithLineNumber(Vmail.getAppContext(), line_id);
        Log.d(tag, "slot onServiceConnected = " + slot + " lineNumber = " + line_id);

        if (account == null) {
            return;
        } else {
            long id = account.mId;
            // A pending update request is served once the service is connected.
            if (Preference.getBoolean("request_mstore_to_update", id)) {
                SemLog.d(tag, "from service connection");
                // Both requests receive a one-element list holding this slot's primary number.
                ArrayList<String> account_line_list = new ArrayList(
                        Arrays.asList(line_id));
                MStoreManager.getInstance().downloadAccountInfo(account_line_list, slot);

                MStoreManager.getInstance().startFullSync(account_line_list, slot);
                // The flag is cleared only after both requests are issued, so later reconnects do
                // not repeat them.
                Preference.putBoolean("request_mstore_to_update", false, id);
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized MStoreServiceWrapper getInstance() {
        if (instance == null) {
            instance = new MStoreServiceWrapper();
        }

        return instance;
    }

    /**
     * This method would return the reference of the interface to the
     * CMStore service for the given slot.
     *
     * @return ICentralMsgStoreService reference for sending request.
     */
    public ICentralMsgStoreService getService(int slot) {
        // Any slot other than 1 reads the slot 0 binder; while that binder is null, the AIDL
        // asInterface returns null.
        return ICentralMsgStoreService.Stub.asInterface(slot == 1 ? binderSlot1 : binderSlot0);
    }

    public ICentralMsgStoreService getService62(int slot) {
        return ICentralMsgStoreService.Stub.asInterface(slot == 1 ? binderSlot1 : binderSlot0);
    }

    public boolean isConnected(int slot) {
        if (slot == 1) {
            SemLog.secI(tag, "Remote Service - isConnected to slot 1: " + binderSlot1);
            return binderSlot1 != null;
        } else {
            SemLog.secI(tag, "Remote Service - isConnected to slot 0: " + binderSlot0);
            return binderSlot0 != null;
        }
    }

    /**
     * Binds to the remote service for the given slot if it is not connected yet.
     *
     * @param slot SIM slot to bind for
     */

    public void reconnectService(int slot) {
        SemLog.i(tag, "checkAndBindService");
        // For a slot other than 0 or 1, isConnected checks slot 0, and if it is not connected
        // neither bind branch runs.
        if (!isConnected(slot)) {
            SemLog.i(tag, "Not connected");
            if (slot == 0) {
                bindService2(connectionSlot0, slot);
            }
            if (slot == 1) {
                bindService2(connectionSlot1, slot);
            }

        } else {
            SemLog.i(tag, "Already Connected");
            return;
        }
    }
}
