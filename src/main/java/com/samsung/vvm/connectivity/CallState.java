/*
 * Wraps TelephonyManager to expose call state, SIM serial number, line number, operator names,
 * roaming and SIM state. Each per-subscription variant builds a subscription-bound manager with
 * createForSubscriptionId, while a subId of -1 selects the default manager. The constructor
 * registers a listener whose call state changes go straight to the supplied IPhoneStateCallBack.
 * The ICCID and MDN reads first check READ_PHONE_STATE through the application context. They throw
 * MessagingException when the permission is missing, so callers must be ready for that exception
 * rather than a null result.
 */
package com.samsung.vvm.connectivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

public class CallState {
    /**
     * Comes from Vmail.getAppContext rather than the constructor argument and is used only for the
     * permission checks.
     */
    Context appContext;
    private IPhoneStateCallBack callBack;
    /**
     * Obtained from the context passed to the constructor; when it is null the constructor skips
     * listener registration.
     */
    TelephonyManager telephonyManager;

    /**
     * Forwards each call state change to the callback as a bare state value, dropping the incoming
     * number.
     */
    private PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int phoneState, String incomingNumber) {
            super.onCallStateChanged(phoneState, incomingNumber);
            callBack.onStateChange(phoneState);
        }
    };

    /**
     * Any exception from listen is caught and printed, so construction still succeeds but no call
     * state changes will reach the callback.
     */
    public CallState(Context context, IPhoneStateCallBack callBack) {
        this.callBack = callBack;
        appContext = Vmail.getAppContext();
        telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (telephonyManager != null) {
            try {
                // 32: listen for call state changes
                this.telephonyManager.listen(this.stateListener, 32);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int getCallState() {
        return this.telephonyManager.getCallState();
    }

    /**
     * Reads the call state of one subscription rather than the device-wide state returned by the
     * no-argument overload.
     */
    int getCallState(int subId) {
        return this.telephonyManager.createForSubscriptionId(subId).getCallState();
    }

    @SuppressLint({"MissingPermission"})
    String getIccid() throws MessagingException {
        String iccid = getIccid(-1);
        Log.i("UnifiedVVM_CallState", "getIccid, iccid = " + iccid);
        return iccid;
    }

    @SuppressLint({"MissingPermission"})
    String getIccid(int subId) throws MessagingException {
        if (PermissionUtil.hasPermission(this.appContext, EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            TelephonyManager manager = this.telephonyManager;
            if (subId != -1) {
                manager = this.telephonyManager.createForSubscriptionId(subId);
            }
            String iccid = manager.getSimSerialNumber();
            Log.i("UnifiedVVM_CallState", "getIccid with subid = " + subId + ", iccid = " + iccid);
            return iccid;
        }
        throw new MessagingException(67, EnumPermission.PERMISSION_READ_PHONE_STATE.toString());
    }

    @SuppressLint({"MissingPermission"})
    String getMdn() throws MessagingException {
        return getMdn(-1);
    }

    @SuppressLint({"MissingPermission"})
    String getMdn(int subId) throws MessagingException {
        if (PermissionUtil.hasPermission(this.appContext, EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (subId == -1) {
                String line1Number = this.telephonyManager.getLine1Number();
                // keep only the last 10 digits
                if (!TextUtils.isEmpty(line1Number) && line1Number.length() > 10) {
                    line1Number = line1Number.substring(line1Number.length() - 10);
                }
                Log.i("UnifiedVVM_CallState", "getMdn(subId), subId -1, line1Nuber = " + this.telephonyManager.getLine1Number());
                return line1Number;
            } else {
                String numberFromSubinfo = SubscriptionManagerUtil.getNumber(subId);
                if (!TextUtils.isEmpty(numberFromSubinfo) && numberFromSubinfo.length() > 10) {
                    numberFromSubinfo = numberFromSubinfo.substring(numberFromSubinfo.length() - 10);
                }
                Log.i("UnifiedVVM_CallState", "number after format=" + numberFromSubinfo);
                String line1Number = this.telephonyManager.createForSubscriptionId(subId).getLine1Number();
                Log.i("UnifiedVVM_CallState", "getMdn, subid = " + subId + ", line1number with subID = " + line1Number + "number from sub info = " + numberFromSubinfo);
                if (!TextUtils.isEmpty(line1Number) && line1Number.length() > 10) {
                    line1Number = line1Number.substring(line1Number.length() - 10);
                }
                Log.i("UnifiedVVM_CallState", "linenumber after format= " + line1Number);
                // prefer the subscription info number, fall back to the line 1 number
                if (TextUtils.isEmpty(numberFromSubinfo)) {
                    return line1Number;
                }
                return numberFromSubinfo;
            }
        } else {
            throw new MessagingException(67, EnumPermission.PERMISSION_READ_PHONE_STATE.toString());
        }
    }

    String getNetworkOperatorName() {
        return this.telephonyManager.getNetworkOperatorName();
    }

    String getNetworkOperatorName(int subId) {
        return this.telephonyManager.createForSubscriptionId(subId).getNetworkOperatorName();
    }

    String getSimOperator(int subId) {
        return this.telephonyManager.createForSubscriptionId(subId).getSimOperator();
    }

    String getSimOperatorName(int subId) {
        return this.telephonyManager.createForSubscriptionId(subId).getSimOperatorName();
    }

    boolean isRoaming() {
        Log.i("UnifiedVVM_CallState", "<<< isRoaming =" + this.telephonyManager.isNetworkRoaming());
        return this.telephonyManager.isNetworkRoaming();
    }

    // sim state 1: absent
    boolean isSimAbsent() {
        Log.i("UnifiedVVM_CallState", "isSimAbsent, sim state = " + this.telephonyManager.getSimState());
        return 1 == this.telephonyManager.getSimState();
    }

    /**
     * Same check as isSimAbsent() but on the SIM state of the given subscription's manager.
     */
    boolean isSimAbsent(int subId) {
        int simState = this.telephonyManager.createForSubscriptionId(subId).getSimState();
        Log.i("UnifiedVVM_CallState", "isSimAbsent(subId), sim state = " + simState + ", subId = " + subId);
        if (1 == simState) {
            return true;
        }
        return false;
    }

    /**
     * Takes a slot index rather than a subscription id, because getSimState(int) on the default
     * manager is queried by slot.
     */
    boolean isSimAbsentOnSlot(int slotId) {
        int simState = this.telephonyManager.getSimState(slotId);
        Log.i("UnifiedVVM_CallState", "isSimAbsent(slotId), sim state = " + simState + ", slotId = " + slotId);
        if (1 == simState) {
            return true;
        }
        return false;
    }

    // sim state 5: ready
    boolean isSimLoaded(int slotIndex) {
        // Only the ready state counts as loaded; every other state, including unknown, returns
        // false.
        int simState = this.telephonyManager.getSimState(slotIndex);
        Log.i("UnifiedVVM_CallState", "isSimLoaded(slotIndex), sim state = " + simState + ", slotIndex = " + slotIndex);
        if (5 == simState) {
            return true;
        }
        return false;
    }

    // sim state 6: not ready, 0: unknown
    boolean isSimTurnoff(int slotIndex) {
        int simState = this.telephonyManager.getSimState(slotIndex);
        Log.i("UnifiedVVM_CallState", "isSimTurnoff(slotIndex), sim state = " + simState + ", slotIndex = " + slotIndex);
        if (6 == simState || simState == 0) {
            return true;
        }
        return false;
    }
}
