/*
 * Holds a proximity screen-off wake lock, which lets the proximity sensor blank the screen while
 * it is held. acquire takes the lock only when none of speaker, wired headset, Bluetooth SCO, A2DP
 * or dock is active, and skips a lock already held; release plays a tone before letting go of a
 * held lock. finalize releases any lock still held when the object is collected.
 */
package com.samsung.vvm.media;

import android.content.Context;
import android.os.PowerManager;

import com.samsung.vvm.media.utils.MediaUtils;

/**
 * Control Proximity Sensor
 */
public class ProximitySensor {
    private AudioControl audioControl;
    private PowerManager.WakeLock wakeLock;

    @SuppressWarnings("deprecation")
    public ProximitySensor(Context context, AudioControl control) {
        this.audioControl = control;
        PowerManager pmgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The tag names the lock for the system; wake locks are reference-counted by default,
        // which is why acquire and release check isHeld first instead of calling blindly.
        wakeLock = pmgr.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "UnifiedVVM_ProximitySensor");
    }

    public void acquire() {
        MediaUtils.logAndDump("UnifiedVVM_ProximitySensor", "ax= acquire proximity" + "isSpeakerOn() : "
                + audioControl.isSpeakerOn() + " isWiredHeadsetOn() : " + audioControl.isWiredHeadsetOn()
                + " isBluetoothScoOn() : " + audioControl.isBluetoothScoOn());
        // Any other active route keeps the screen untouched; the lock is taken only with all five
        // checks false.
        if (!audioControl.isSpeakerOn() && !audioControl.isWiredHeadsetOn() && !audioControl.isBluetoothScoOn()
                && !audioControl.isBluetoothA2dpOn() && !audioControl.isDocked()) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            } else {
                MediaUtils.log("UnifiedVVM_ProximitySensor", "Proximity Sensor is already acquired.");
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        MediaUtils.log("UnifiedVVM_ProximitySensor", "finalize mProximityWakeLock:isHeld=" + wakeLock.isHeld());
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.finalize();
    }

    public boolean isHeld() {
        return wakeLock.isHeld();
    }

    public void release() {
        String message;
        if (wakeLock.isHeld()) {
            // The tone sounds only when a held lock is actually released, not on the
            // already-released path.
            MediaUtils.playTone();
            wakeLock.release();
            message = "ax=release proximity";
        } else {
            message = "ax=release proximity: Proximity Sensor is already released.";
        }
        MediaUtils.logAndDump("UnifiedVVM_ProximitySensor", message);
    }

    @Override
    public String toString() {
        return "mProximityWakeLock isHeld = " + wakeLock.isHeld();
    }
}
