package com.samsung.vvm.utils;

/**
 * Sales code and parent sales code of one SIM slot, as cached by SalesCodeInfoList.
 */
class SalesCodeInfo {
    final int slotIndex;
    final int subId;
    final String salesCode;
    final String parentSalesCode;

    SalesCodeInfo(int slotIndex, int subId, String salesCode, String parentSalesCode) {
        this.slotIndex = slotIndex;
        this.subId = subId;
        this.salesCode = salesCode;
        this.parentSalesCode = parentSalesCode;
    }

    @Override
    public String toString() {
        return "SalesCodeInfo{slotIndex=" + slotIndex + ", subId=" + subId + ", salesCode=" + salesCode
                + ", parentSalesCode=" + parentSalesCode + "}";
    }
}
