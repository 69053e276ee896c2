// Stand-in for the cover SDK's com.samsung.android.sdk.cover.ScoverState (true when the cover is open).
package com.samsung.android.sdk.cover;

public class ScoverState {
    private final boolean mSwitchState;

    ScoverState(boolean switchState) {
        mSwitchState = switchState;
    }

    public boolean getSwitchState() {
        return mSwitchState;
    }
}
