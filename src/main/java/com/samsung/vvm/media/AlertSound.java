package com.samsung.vvm.media;

import android.annotation.SuppressLint;
import android.app.SemStatusBarManager;
import android.content.Context;

import com.samsung.vvm.media.utils.MediaUtils;

/**
 * <pre>
 * This class provides the methods to enable and disable the alert sound
 * through the status bar manager.
 * </pre>
 */
public class AlertSound {
    /**
     * Log tag shared by both the enable and disable log lines.
     */
    private static final String TAG = "UnifiedVVM_voicemailrecorder : AlertSound";

    private SemStatusBarManager mSemStatusBarManager = null;

    /**
     * Blocks construction without a Context, so the manager field is set in every usable instance.
     */
    @SuppressWarnings("unused")
    private AlertSound() {}

    /**
     * <pre>
     * Constructor
     *   : It obtains the status bar manager
     * </pre>
     *
     * @param context
     */
    @SuppressLint("WrongConstant")
    public AlertSound(Context context) {
        mSemStatusBarManager = new SemStatusBarManager(context);
    }

    /**
     * <pre>
     * Disables the alert sound.
     * </pre>
     */
    public void disable() {
        MediaUtils.log(TAG, "disableAlertSound");

        try {
            // A SecurityException is only logged, so the alert sound may stay on without the
            // caller knowing.
            this.mSemStatusBarManager.disable(0x00040000);
        } catch (SecurityException se) {
            MediaUtils.loge(TAG, "STATUS_BAR_SERVICE is not available", se);
        }
    }

    /**
     * <pre>
     * Enables the alert sound.
     * </pre>
     */
    public void enable() {
        MediaUtils.log(TAG, "enableAlertSound");

        try {
            // Enabling reuses the same disable call with a zero mask rather than a separate enable
            // method.
            this.mSemStatusBarManager.disable(0x0);
        } catch (SecurityException se) {
            MediaUtils.loge(TAG, "STATUS_BAR_SERVICE is not available", se);
        }
    }
}
