// Stand-in for the device platform's com.samsung.android.desktopmode.SemDesktopModeState; this device has no desktop mode.
package com.samsung.android.desktopmode;

public class SemDesktopModeState {
    private final int mEnabled;

    SemDesktopModeState(int enabled) {
        mEnabled = enabled;
    }

    public int getEnabled() {
        return mEnabled;
    }

    @Override
    public String toString() {
        return "SemDesktopModeState{enabled=" + mEnabled + "}";
    }
}
