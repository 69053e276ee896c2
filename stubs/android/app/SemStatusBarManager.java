// Stand-in for the device platform's android.app.SemStatusBarManager; works through android.app.StatusBarManager.
package android.app;

import android.content.Context;

public class SemStatusBarManager {
    private final StatusBarManager mStatusBarManager;

    // The platform hands this out from getSystemService("sem_statusbar"), which other devices don't have.
    public SemStatusBarManager(Context context) {
        mStatusBarManager = context.getSystemService(StatusBarManager.class);
    }

    public void collapsePanels() {
        if (mStatusBarManager != null) {
            try {
                mStatusBarManager.collapsePanels();
            } catch (SecurityException e) {
                // Newer platforms keep this to the system, which collapses the panels itself
                // when a notification action opens an activity.
            }
        }
    }

    public void disable(int what) {
        if (mStatusBarManager != null) {
            mStatusBarManager.disable(what);
        }
    }
}
