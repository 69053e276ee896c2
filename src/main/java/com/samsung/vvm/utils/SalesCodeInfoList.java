/*
 * Caches, per SIM slot, a SalesCodeInfo built from the slot's subscription id, sales code and
 * parent sales code, in a static map keyed by slot index. init fills the map from the active
 * subscription list, and isInitialized counts any entry as done, so init does nothing again until
 * clear empties the map. update rebuilds one slot's entry on demand. The getters return an empty
 * string for an unknown slot or an empty code.
 */
package com.samsung.vvm.utils;

import android.telephony.SubscriptionInfo;
import android.text.TextUtils;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.carrier.VolteUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalesCodeInfoList {
    /**
     * Keyed by SIM slot index and shared by all the static methods; the initial capacity of 2
     * suits two slots.
     */
    private static final Map<Integer, SalesCodeInfo> salesCodeInfoMap = new HashMap<>(2);

    public static void clear() {
        salesCodeInfoMap.clear();
    }

    public static String getParentSalesCode(int slotIndex) {
        SalesCodeInfo salesCodeInfo = salesCodeInfoMap.get(slotIndex);
        // Returns an empty string rather than null, so callers can use the result without a null
        // check.
        if (salesCodeInfo == null || TextUtils.isEmpty(salesCodeInfo.parentSalesCode)) {
            return "";
        } else {
            return salesCodeInfo.parentSalesCode;
        }
    }

    public static String getSalesCode(int slotIndex) {
        SalesCodeInfo salesCodeInfo = salesCodeInfoMap.get(slotIndex);
        if (salesCodeInfo == null || TextUtils.isEmpty(salesCodeInfo.salesCode)) {
            return "";
        } else {
            return salesCodeInfo.salesCode;
        }
    }

    public static void init() {
        if (isInitialized()) {
            return;
        }

        List<SubscriptionInfo> subscriptionInfoList;
        subscriptionInfoList = SubscriptionManagerUtil.getActiveSubscriptionInfoList();
        // With no subscription list the map stays empty, so a later init call tries again.
        if (subscriptionInfoList == null) {
            return;
        }
        for (SubscriptionInfo info : subscriptionInfoList) {
            if (info == null) {
                continue;
            }
            int slotIndex = info.getSimSlotIndex();
            int subscriptionId = info.getSubscriptionId();
            String salesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex);
            String parentSalesCode = Carrier.getParentSalesCode(slotIndex);

            // Slots missing either code are skipped; if every slot is skipped, isInitialized stays
            // false and init will retry.
            if (TextUtils.isEmpty(salesCode) || TextUtils.isEmpty(parentSalesCode)) {
                continue;
            }

            SalesCodeInfo salesCodeInfo = new SalesCodeInfo(slotIndex, subscriptionId, salesCode, parentSalesCode);

            Log.d("UnifiedVVM_SalesCodeInfoList", "init, slotIndex = " + slotIndex + ", salesCodeInfo = " + salesCodeInfo.toString());

            salesCodeInfoMap.put(slotIndex, salesCodeInfo);
        }
    }

    public static boolean isInitialized() {
        return !salesCodeInfoMap.isEmpty();
    }

    public static void update(int slotIndex) {
        // Negative slot indices are ignored. Unlike init, the entry is stored even when a code is
        // empty; the getters then return "" for it, while isInitialized becomes true.
        if (slotIndex < 0) {
            return;
        }

        int subscriptionId = SubscriptionManagerUtil.getSubscriptionId(slotIndex);
        String salesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex);
        String parentSalesCode = Carrier.getParentSalesCode(slotIndex);
        SalesCodeInfo salesCodeInfo = new SalesCodeInfo(slotIndex, subscriptionId, salesCode, parentSalesCode);

        Log.d("UnifiedVVM_SalesCodeInfoList", "update, slotIndex = " + slotIndex + ", salesCodeInfo = " + salesCodeInfo.toString());

        salesCodeInfoMap.put(slotIndex, salesCodeInfo);
    }
}
