// Stand-in for the device platform's com.samsung.android.desktopmode.SemDesktopModeManager; this device has no desktop mode.
package com.samsung.android.desktopmode;

public class SemDesktopModeManager {

    public interface DesktopModeListener {
        void onDesktopModeStateChanged(SemDesktopModeState state);
    }

    // Without desktop mode, getSystemService("desktopmode") gives no manager, so none is built here.
    private SemDesktopModeManager() {
    }

    public SemDesktopModeState getDesktopModeState() {
        return new SemDesktopModeState(0);
    }

    // The state never changes, so a listener is never called.
    public void registerListener(DesktopModeListener listener) {
    }

    public void unregisterListener(DesktopModeListener listener) {
    }
}
