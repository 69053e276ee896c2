/*
 * Static helpers around the platform SubscriptionManager that look up SIM subscriptions by slot or
 * subscription id, read numbers and carrier ids, and move the device's default or preferred
 * mobile-data subscription. One lazily fetched SubscriptionManager is shared by the methods.
 * Preference entries stored with id -1 carry the data-switch state between calls: switchMobileData
 * saves the prior default under "original_default_data_sub_id", setDefaultDataSubscriptionId sets
 * "preferred_mobile_data_changed", and checkAndChangeDefaultData later reads both to restore the
 * saved id. When checkIfEsimIsOpportunistic reports an opportunistic SIM, data is moved through
 * the preferred-data call instead of the default-data call.
 */
package com.samsung.vvm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.samsung.vvm.Controller;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class SubscriptionManagerUtil {
    private static final String TAG = "UnifiedVVM_SubscriptionManagerUtil";

    /**
     * Cached system service that stays null until ensureSubscriptionManager first runs; each
     * method that touches it calls ensureSubscriptionManager before using it.
     */
    private static SubscriptionManager subscriptionManager;

    /**
     * Fetches the service from the application context returned by Vmail.getAppContext, so the
     * cached instance does not hold on to any activity.
     */
    private static void ensureSubscriptionManager() {
        if (subscriptionManager == null) {
            subscriptionManager = (SubscriptionManager) Vmail.getAppContext().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }
    }

    /**
     * Restores default data to prefId only on Q or later and only when prefId is usable. With no
     * stored original, prefId is -1, which fails the usable check, so nothing is written, false is
     * returned and the changed flag stays set.
     */
    private static boolean resetDefaultDataSubscriptionId(int prefId) {
        Log.i(TAG, "resetDefaultDataSubscriptionId, prefId = " + prefId);
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && SubscriptionManager.isUsableSubscriptionId(prefId)) {
            result = setDefaultDataSubscriptionId(prefId);
            // The flag and the stored original are cleared even if the set call failed, so later
            // checks do not keep retrying the same restore.
            Preference.putBoolean("preferred_mobile_data_changed", false, -1L);
            Preference.remove(-1L, "original_default_data_sub_id");
        }
        return result;
    }

    /**
     * Returns true when the switch was issued. On success the "preferred_mobile_data_changed" flag
     * is set, which makes checkAndChangeDefaultData restore the saved original later.
     */
    private static boolean setDefaultDataSubscriptionId(int subId) {
        Log.i(TAG, "setDefaultDataSubscriptionId, subId = " + subId);
        boolean isSet = false;
        ensureSubscriptionManager();
        if (checkIfEsimIsOpportunistic()) {
            // On a device with an opportunistic SIM, data is redirected through the preferred-data
            // call rather than the default. The opportunistic subscription is passed as itself and
            // any other id as Integer.MAX_VALUE, which shouldSwitchMobileData reads as "no
            // override". True is returned without waiting, because no consumer is passed to
            // receive the outcome.
            setPreferredDataSubscription(isSimOpportunistic(subId) ? subId : Integer.MAX_VALUE, null);
            Preference.putBoolean("preferred_mobile_data_changed", true, -1L);
            return true;
        }
        try {
            // Hidden API, reached through reflection
            Method method = SubscriptionManager.class.getMethod("setDefaultDataSubId", new Class[]{int.class});
            // Any reflection failure is caught below, leaving the flag untouched and returning
            // false.
            method.invoke(subscriptionManager, new Object[]{Integer.valueOf(subId)});
            Preference.putBoolean("preferred_mobile_data_changed", true, -1L);
            isSet = true;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            ReflectiveOperationException exception = e;
            exception.printStackTrace();
            Log.i(TAG, "setDefaultDataSubscriptionId, exception = " + exception);
        }
        return isSet;
    }

    /**
     * Undoes an earlier data switch and returns whether a restore was issued. It returns false
     * before Q and on devices with an opportunistic SIM, where data was redirected by the
     * preferred-data call instead.
     */
    public static boolean checkAndChangeDefaultData() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        if (checkIfEsimIsOpportunistic()) {
            Log.d(TAG, "Not Changing default data due to opprtunistic SIM to work only on preferred Data");
            return false;
        }
        boolean dataChanged = Preference.getBoolean("preferred_mobile_data_changed", -1L);
        int currentDefaultDataSubId = getDefaultDataSubscriptionId();
        // -1 stands for "no original saved" when the key is absent.
        int originalDefaultDataSubId = -1;
        if (Preference.containsKey(-1L, "original_default_data_sub_id")) {
            originalDefaultDataSubId = Preference.getInt("original_default_data_sub_id", -1L);
        }
        Log.i(TAG, "checkAndChangeDefaultData, dataChanged = " + dataChanged + ", currentDefaultDataSubId = " + currentDefaultDataSubId + ", originalDefaultDataSubId = " + originalDefaultDataSubId);
        // A restore is tried when the flag is set or the saved id differs from the current
        // default. For example, saved 3 and current 5 restores 3. With nothing saved, -1 differs
        // from any real current id, so resetDefaultDataSubscriptionId is reached but does nothing.
        if (dataChanged || originalDefaultDataSubId != currentDefaultDataSubId) {
            return resetDefaultDataSubscriptionId(originalDefaultDataSubId);
        }
        return false;
    }

    /**
     * True only when the sales code is one of the two listed values and the active subscription in
     * slot 0 or slot 1 reports itself opportunistic; before Q the result is always false. Each
     * true result also writes "data_switching" = true, so every caller that reaches this check,
     * including getDefaultDataSubscriptionId, can trigger that write.
     */
    public static boolean checkIfEsimIsOpportunistic() {
        String salesCode = VolteUtility.getSalesCode();
        if (!salesCode.equals("CCT") && !salesCode.equals("CHA")) {
            return false;
        }
        ensureSubscriptionManager();
        boolean isSim0Opportunistic = false;
        boolean isSim1Opportunistic = false;
        // Both slot lookups run before the SDK check, because only isOpportunistic needs Q. An
        // empty slot gives null and counts as not opportunistic.
        SubscriptionInfo subIdSIM0 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
        SubscriptionInfo subIdSIM1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (subIdSIM0 != null) {
                isSim0Opportunistic = subIdSIM0.isOpportunistic();
            }
            if (subIdSIM1 != null) {
                isSim1Opportunistic = subIdSIM1.isOpportunistic();
            }
        }
        if (isSim0Opportunistic || isSim1Opportunistic) {
            Log.i(TAG, "Sim is opportunistic");
            Preference.putBoolean("data_switching", true, -1L);
            Log.i(TAG, "Data Switch turning on for Opportunistic SIM " + Preference.getBoolean("data_switching", -1L));
            return true;
        }
        return false;
    }

    /**
     * Copies the values stored under id -1 onto the account whose mailbox belongs to slotIndex.
     * The slot index is used directly as the array index, and a -1 entry means that slot has no
     * account, so nothing is copied.
     */
    public static void copyPreferenceValues(int slotIndex) {
        long[] accountsWithMailbox = Account.getAllAccountsIdWithMailbox(false);
        if (accountsWithMailbox != null && accountsWithMailbox[slotIndex] != -1) {
            Preference.copy(-1L, accountsWithMailbox[slotIndex]);
        }
    }

    /**
     * Keeps only the last ten characters so numbers with and without a country prefix compare
     * equal, for example "+15551234567" becomes "5551234567". Null, empty or shorter input is
     * returned unchanged.
     */
    public static String findNumber(String number) {
        if (!TextUtils.isEmpty(number) && number.length() > 10) {
            return number.substring(number.length() - 10);
        }
        return number;
    }

    /**
     * The app's own permission check runs first, then the platform runtime check, where 0 means
     * granted. Either one failing returns null instead of querying the service.
     */
    public static List<SubscriptionInfo> getActiveSubscriptionInfoList() {
        ensureSubscriptionManager();
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return null;
            }
            return subscriptionManager.getActiveSubscriptionInfoList();
        }
        return null;
    }

    /**
     * Returns the carrier id of the active subscription in slotIndex, or -1 when permission is
     * missing or the slot has no active subscription.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static int getCarrierId(int slotIndex) {
        ensureSubscriptionManager();
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return -1;
            }
            SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
            if (subInfo != null) {
                return subInfo.getCarrierId();
            }
        }
        return -1;
    }

    /**
     * On an opportunistic-SIM device this returns the preferred-data id read through reflection,
     * which may be -1 if that read fails. Otherwise it returns the platform default-data id.
     */
    public static int getDefaultDataSubscriptionId() {
        if (checkIfEsimIsOpportunistic()) {
            int activeDataSubid = getPreferredDataSubscriptionId();
            Log.d(TAG, " getPreferredDataSubscriptionId activeDataSubid = " + activeDataSubid);
            return activeDataSubid;
        }
        return SubscriptionManager.getDefaultDataSubscriptionId();
    }

    /**
     * Returns "" when permission is missing or subId has no active subscription; otherwise it
     * returns whatever the subscription info reports as its number.
     */
    public static String getNumber(int subId) {
        ensureSubscriptionManager();
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return "";
            }
            SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfo(subId);
            if (subInfo != null) {
                return subInfo.getNumber();
            }
        }
        return "";
    }

    /**
     * Returns 0 or 1 for the slot holding an opportunistic subscription, or -1 if neither does.
     * Slot 0 wins when both are opportunistic, and the result is always -1 before Q.
     */
    public static int getOpportunisticSimSlotIndex() {
        ensureSubscriptionManager();
        boolean isSim0Opportunistic = false;
        boolean isSim1Opportunistic = false;
        SubscriptionInfo subIdSIM0 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
        SubscriptionInfo subIdSIM1 = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (subIdSIM0 != null) {
                isSim0Opportunistic = subIdSIM0.isOpportunistic();
            }
            if (subIdSIM1 != null) {
                isSim1Opportunistic = subIdSIM1.isOpportunistic();
            }
        }
        if (!isSim0Opportunistic && !isSim1Opportunistic) {
            return -1;
        }
        Log.i(TAG, "Sim is opportunistic, isSim0Opportunistic = " + isSim0Opportunistic);
        return isSim0Opportunistic ? 0 : 1;
    }

    /**
     * Reads the hidden preferred-data id by reflection and returns -1 when the method is missing,
     * inaccessible or throws.
     */
    public static int getPreferredDataSubscriptionId() {
        Log.d(TAG, "getPreferredDataSubscriptionId");
        int activeDataSubid = -1;
        ensureSubscriptionManager();
        try {
            Method method = SubscriptionManager.class.getMethod("getPreferredDataSubscriptionId", new Class[0]);
            activeDataSubid = ((Integer) method.invoke(subscriptionManager, new Object[0])).intValue();
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            ReflectiveOperationException exception = e;
            exception.printStackTrace();
            Log.d(TAG, "getPreferredDataSubscriptionId, exception = " + exception);
        }
        return activeDataSubid;
    }

    public static int getSimSlotIndex(int subId) {
        ensureSubscriptionManager();
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return -1;
            }
            SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfo(subId);
            if (subInfo != null) {
                return subInfo.getSimSlotIndex();
            }
        }
        return -1;
    }

    /**
     * Maps a phone number to the slot whose own number has the same last ten characters. Slot 0 is
     * tried first, so a number matching both slots gives 0. Empty input, an empty device number or
     * no match gives -1.
     */
    public static int getSlotFromNumber(String number) {
        int primarysubid = getSubscriptionId(0);
        int secondarySubid = getSubscriptionId(1);
        String primaryDeviceNumber = getNumber(primarysubid);
        String secondaryDeviceNumber = getNumber(secondarySubid);
        String trimmedNumber = findNumber(number);
        String trimmedPrimaryNumber = findNumber(primaryDeviceNumber);
        String trimmedSecondaryNumber = findNumber(secondaryDeviceNumber);
        Log.d(TAG, " number= " + trimmedNumber + " numbmer1 = " + trimmedPrimaryNumber + "number2 = " + trimmedSecondaryNumber);
        if (!TextUtils.isEmpty(trimmedNumber) && !TextUtils.isEmpty(trimmedPrimaryNumber) && trimmedPrimaryNumber.equals(trimmedNumber)) {
            return 0;
        }
        if (TextUtils.isEmpty(trimmedNumber) || TextUtils.isEmpty(trimmedSecondaryNumber) || !trimmedSecondaryNumber.equals(trimmedNumber)) {
            return -1;
        }
        return 1;
    }

    /**
     * Chains getSubIdForSubscription and getSimSlotIndex, so an unknown subscription name ends as
     * -1.
     */
    public static int getSlotIndexForSubscription(String subscription) {
        int subId = getSubIdForSubscription(subscription);
        return getSimSlotIndex(subId);
    }

    /**
     * Accepts only "data" or "voice" and returns -1 for anything else. A null argument throws,
     * because equals is called on it.
     */
    public static int getSubIdForSubscription(String subscription) {
        int subId = -1;
        if (subscription.equals("data")) {
            subId = getDefaultDataSubscriptionId();
        } else if (subscription.equals("voice")) {
            subId = SubscriptionManager.getDefaultVoiceSubscriptionId();
        }
        return subId;
    }

    /**
     * Returns the subscription id active in slotIndex, or -1 when permission is missing or the
     * slot is empty; callers such as getSlotFromNumber then look up number "" for that slot.
     */
    public static int getSubscriptionId(int slotIndex) {
        ensureSubscriptionManager();
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return -1;
            }
            SubscriptionInfo subInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
            if (subInfo != null) {
                return subInfo.getSubscriptionId();
            }
        }
        return -1;
    }

    public static SubscriptionInfo getSubscriptionInfoForSlotIndex(int slotIndex) {
        ensureSubscriptionManager();
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return null;
            }
            return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex);
        }
        return null;
    }

    public static SubscriptionInfo getSubscriptionInfoForSubId(int subId) {
        ensureSubscriptionManager();
        if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
            if (ContextCompat.checkSelfPermission(Vmail.getAppContext(), "android.permission.READ_PHONE_STATE") != 0) {
                return null;
            }
            return subscriptionManager.getActiveSubscriptionInfo(subId);
        }
        return null;
    }

    /**
     * First resolves the slot of subId, then looks up whatever subscription is active in that
     * slot, and reports whether it is opportunistic. The result is false before Q or when no
     * subscription is found.
     */
    public static boolean isSimOpportunistic(int subId) {
        ensureSubscriptionManager();
        int simSlotIndex = getSimSlotIndex(subId);
        SubscriptionInfo subIdSIM = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(simSlotIndex);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && subIdSIM != null && subIdSIM.isOpportunistic();
    }

    /**
     * Branches are tried in order. First, an opportunistic SIM gives true. Next, slot 0 absent or
     * off while slot 1 is present gives true. Finally, when slot 1 is present and on, or slot 0 is
     * absent, the answer depends on the device check against the per-slot checks from
     * VolteUtility; in every other case the answer is true.
     */
    public static boolean isSingleSimDSDSDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && checkIfEsimIsOpportunistic()) {
            Log.i(TAG, "Single SIM DSDS Device with opportunistic sim");
            return true;
        } else if ((ConnectionManager.getInstance().isSimAbsentOnSlot(0) || ConnectionManager.getInstance().isSimTurnoff(0)) && !ConnectionManager.getInstance().isSimAbsentOnSlot(1)) {
            return true;
        } else {
            if ((!ConnectionManager.getInstance().isSimAbsentOnSlot(1) && !ConnectionManager.getInstance().isSimTurnoff(1)) || ConnectionManager.getInstance().isSimAbsentOnSlot(0)) {
                if (!VolteUtility.isTMODevice() && (VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 0) || VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 1))) {
                    return true;
                }
                if (VolteUtility.isTMODevice() && (!VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 0) || !VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 1))) {
                    return true;
                }
                return false;
            }
            return true;
        }
    }

    /**
     * Decides only from the maximum active-subscription count being 1; the phone count is logged
     * but does not affect the result.
     */
    public static boolean isSingleSimDevice() {
        ensureSubscriptionManager();
        TelephonyManager tm = (TelephonyManager) Vmail.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        Log.i(TAG, "isSingleSimDevice, phoneCount = " + tm.getPhoneCount());
        Log.i(TAG, "sManager.getActiveSubscriptionInfoCountMax() =  " + subscriptionManager.getActiveSubscriptionInfoCountMax());
        return subscriptionManager.getActiveSubscriptionInfoCountMax() == 1;
    }

    /**
     * Builds an intent for the setup screen class that Controller returns for the subscription in
     * slot position, carrying both the slot and the subscription id as extras. It returns null
     * when the activity is null or finishing, or when no class is found; requestCode is only
     * logged.
     */
    public static Intent processSimSetup(int requestCode, int position, Activity mActivity) {
        Intent setupIntent = null;
        if (!(mActivity == null || mActivity.isFinishing())) {
            Log.i(TAG, "processSimSetup, requestCode= " + requestCode + ", slotIndex= " + position);
            int subid = getSubscriptionId(position);
            Class subclass = Controller.getInstance(Vmail.getAppContext()).getSubscriptionClass(-1L, subid);
            Log.i(TAG, "processSimSetup, subid = " + subid + ", subClass = " + subclass);
            if (subclass != null) {
                setupIntent = new Intent(mActivity, subclass);
                setupIntent.putExtra("SLOT_INDEX", position);
                setupIntent.putExtra("SUBSCRIPTION_ID", subid);
                setupIntent.addFlags(67108864);
            }
        }
        return setupIntent;
    }

    /**
     * Same reflective set as setDefaultDataSubscriptionId, but it skips the opportunistic path and
     * clears "preferred_mobile_data_changed", so checkAndChangeDefaultData will not treat this
     * switch as one to undo.
     */
    public static boolean setDefaultDataSubscriptionIdNew(int subId) {
        Log.i(TAG, "setDefaultDataSubscriptionIdNew, subId = " + subId);
        boolean isSet = false;
        ensureSubscriptionManager();
        try {
            Method method = SubscriptionManager.class.getMethod("setDefaultDataSubId", new Class[]{Integer.TYPE});
            method.invoke(subscriptionManager, new Object[]{Integer.valueOf(subId)});
            Preference.putBoolean("preferred_mobile_data_changed", false, -1L);
            isSet = true;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            ReflectiveOperationException exception = e;
            exception.printStackTrace();
            Log.i(TAG, "setDefaultDataSubscriptionIdNew, exception = " + exception);
        }
        return isSet;
    }

    /**
     * Calls the hidden preferred-data setter by reflection with subId, true, the shared AsyncTask
     * thread pool and consumer. The outcome is delivered to consumer on that pool, and consumer
     * may be null. Reflection failures are only logged, so callers get no signal of failure.
     */
    public static void setPreferredDataSubscription(int subId, Consumer<Integer> consumer) {
        Log.i(TAG, "setPreferredDataSubscription, subId = " + subId);
        ensureSubscriptionManager();
        try {
            Method method = SubscriptionManager.class.getMethod("setPreferredDataSubscriptionId", Integer.TYPE, Boolean.TYPE, Executor.class, Consumer.class);
            method.invoke(subscriptionManager, Integer.valueOf(subId), true, AsyncTask.THREAD_POOL_EXECUTOR, consumer);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            ReflectiveOperationException exception = e;
            exception.printStackTrace();
            Log.i(TAG, "setPreferredDataSubscription, exception = " + exception);
        }
    }

    /**
     * Decides whether data must move to subId. It needs Q or later, phone-state permission, at
     * least two active subscriptions and both SIMs loaded; otherwise it returns false.
     */
    public static boolean shouldSwitchMobileData(Context context, int subId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
            return false;
        }
        ensureSubscriptionManager();
        int count = subscriptionManager.getActiveSubscriptionInfoCount();
        Log.i(TAG, "shouldSwitchMobileData, count = " + count + ", subId = " + subId);
        if (count < 2) {
            return false;
        }
        if (!ConnectionManager.getInstance().isSimLoaded(0) || !ConnectionManager.getInstance().isSimLoaded(1)) {
            return false;
        }
        int defaultDataSubId = getDefaultDataSubscriptionId();
        // With an opportunistic SIM, only the preferred-data state counts. For the opportunistic
        // subscription, a switch is needed unless it is already preferred. For any other
        // subscription, a switch is needed unless the preferred id is Integer.MAX_VALUE, the value
        // setDefaultDataSubscriptionId uses for "no override".
        if (checkIfEsimIsOpportunistic()) {
            int activeDataSubId = getPreferredDataSubscriptionId();
            int primaryDeviceSubId = getSubscriptionId(getOpportunisticSimSlotIndex());
            if (subId == primaryDeviceSubId) {
                if (activeDataSubId != subId) {
                    return true;
                }
            } else if (activeDataSubId != Integer.MAX_VALUE) {
                return true;
            }
            return false;
        }
        Log.i(TAG, "" + defaultDataSubId);
        Log.i(TAG, "" + Preference.getBoolean("preferred_mobile_data_changed", -1L));
        Log.i(TAG, "" + Preference.containsKey(-1L, "original_default_data_sub_id"));
        Log.i(TAG, "" + Preference.getInt("original_default_data_sub_id", -1L));
        // If an earlier switch is still pending restore, the saved original id is compared instead
        // of the current default. This way a temporary switch does not hide a sales-code
        // difference from the real default.
        if (Preference.getBoolean("preferred_mobile_data_changed", -1L) && Preference.containsKey(-1L, "original_default_data_sub_id")) {
            defaultDataSubId = Preference.getInt("original_default_data_sub_id", -1L);
        }
        int defaultDataSlot = getSimSlotIndex(defaultDataSubId);
        String defaultDataParentSalesCode = Carrier.getParentSalesCode(defaultDataSlot);
        String defaultSalesCode = VolteUtility.getSalescodeDsds(context, defaultDataSlot);
        Log.i(TAG, "defaultDataSlot" + defaultDataSlot + ", defaultDataSubId = " + defaultDataSubId);
        int slot = getSimSlotIndex(subId);
        String parentSalesCode = Carrier.getParentSalesCode(slot);
        String salesCode = VolteUtility.getSalescodeDsds(context, slot);
        Log.i(TAG, "shouldSwitchMobileData defaultSalesCode = " + defaultSalesCode + " salesCode = " + salesCode);
        Log.i(TAG, "shouldSwitchMobileData, defaultDataParentSalesCode = " + defaultDataParentSalesCode + ", parentSalesCode = " + parentSalesCode);
        // Only the per-slot sales codes decide the result; the parent codes are logged but unused.
        // The result is true when subId's slot has a non-empty code different from the default
        // slot's code, so for example equal codes on both slots give false.
        if (TextUtils.isEmpty(salesCode) || defaultSalesCode.equals(salesCode)) {
            return false;
        }
        return true;
    }

    /**
     * Maps the setup request code to a slot, 2 to slot 0 and 3 to slot 1, then copies the stored
     * values onto that slot's account. Other codes, and a null activity, do nothing; resultCode
     * and data are ignored.
     */
    public static void simSetupActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        Log.i(TAG, "onActivityResult requestCode :" + requestCode + " resultCode :" + resultCode);
        if (activity != null) {
            int slotIndex;
            if (requestCode != 2) {
                if (requestCode != 3) {
                    return;
                }
                slotIndex = 1;
            } else {
                slotIndex = 0;
            }
            copyPreferenceValues(slotIndex);
        }
    }

    /**
     * Saves the current default-data id as the original only if it is still an active
     * subscription, then switches to subId. The order matters: saving after the switch would store
     * subId itself and leave nothing to restore.
     */
    public static void switchMobileData(int subId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ensureSubscriptionManager();
            int originalDefaultSubId = getDefaultDataSubscriptionId();
            Log.i(TAG, "switchMobileData, subId = " + subId + " originalDefaultSubId = " + originalDefaultSubId);
            if (subscriptionManager.isActiveSubscriptionId(originalDefaultSubId)) {
                Preference.putInt("original_default_data_sub_id", originalDefaultSubId, -1L);
            }
            setDefaultDataSubscriptionId(subId);
        }
    }

    /**
     * Same as the one-argument form, but the caller supplies the original id. Nothing happens when
     * subId equals that original, so no flag is set and nothing is saved.
     */
    public static void switchMobileData(int originalDefaultSubId, int subId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ensureSubscriptionManager();
            Log.i(TAG, "switchMobileData, two parameters, to subId = " + subId + " originalDefaultSubId = " + originalDefaultSubId);
            if (subId != originalDefaultSubId) {
                if (subscriptionManager.isActiveSubscriptionId(originalDefaultSubId)) {
                    Preference.putInt("original_default_data_sub_id", originalDefaultSubId, -1L);
                }
                setDefaultDataSubscriptionId(subId);
            }
        }
    }
}
