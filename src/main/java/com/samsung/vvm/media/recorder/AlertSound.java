/*
 * Switches notification alert sounds off and on through the status bar system service, for use
 * around a voicemail recording. disable() sets the notification-alert flag and enable() passes 0
 * to clear it. The service is looked up once in the public constructor, and a SecurityException
 * from either call is only logged.
 */
package com.samsung.vvm.media.recorder;

import android.app.SemStatusBarManager;
import android.content.Context;

import com.samsung.vvm.media.utils.MediaUtils;

public class AlertSound {

    private static final String TAG = "voicemailrecorder : AlertSound";

    private SemStatusBarManager mStatusBarManager = null;

    /**
     * Left private so that callers must supply a Context for the service lookup.
     */
    private AlertSound() {
        // placeholder to avoid a default constructor;
    }

    public AlertSound(Context context) {
        mStatusBarManager = (SemStatusBarManager) context.getSystemService("sem_statusbar");
    }

    public void enable() {
        MediaUtils.log(TAG, "enableAlertSound");
        try {
            // Passing 0 replaces the flag set by disable(), so alerts come back.
            mStatusBarManager.disable(0);
        } catch (SecurityException e) {
            MediaUtils.loge(TAG, "STATUS_BAR_SERVICE is not available", e);
        }
    }

    public void disable() {
        MediaUtils.log(TAG, "disableAlertSound");
        try {
            // 0x40000: disable notification alerts
            mStatusBarManager.disable(262144);
        } catch (SecurityException e) {
            MediaUtils.loge(TAG, "STATUS_BAR_SERVICE is not available", e);
        }
    }
}
