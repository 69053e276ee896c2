package com.samsung.vvm.activity;

import android.app.Activity;
import android.view.WindowManager;

import com.samsung.vvm.debug.Debug;

/**
 * Window setup shared by the activities.
 */
public class ActivityHelper {

    /**
     * Turns hardware acceleration on for the activity's window, unless the debug option that
     * inhibits graphics acceleration is set, in which case it is turned off.
     */
    public static void debugSetWindowFlags(Activity activity) {
        if (Debug.sDebugInhibitGraphicsAcceleration) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
}
