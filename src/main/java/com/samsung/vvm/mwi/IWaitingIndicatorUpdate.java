/*
 * Declares one callback that refreshes the waiting indicator for a given SIM slot.
 */
package com.samsung.vvm.mwi;

public interface IWaitingIndicatorUpdate {
    void updateWaitingIndicator(int mSimSlotId);
}
