/*
 * Chooses which audio stream the hardware volume keys adjust while the owning Activity's window is
 * in front: the Bluetooth SCO stream when audioControl reports SCO on, or the voice-call stream on
 * request. If the context is not an Activity, the window stays null and both setters only log.
 */
package com.samsung.vvm.media;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.Window;

import com.samsung.vvm.media.utils.MediaUtils;

public class VolumeControl {

    private Window window;
    private AudioControl audioControl;

    @SuppressWarnings("unused")
    private VolumeControl() {
    }

    public VolumeControl(Context context, AudioControl audioControl) {
        try {
            window = ((Activity) context).getWindow();
        } catch (ClassCastException exception) {
            MediaUtils.log("UnifiedVVM_VolumeControl",
                    "Supplied context is not of type Activity");
        }
        this.audioControl = audioControl;
    }

    public void setVolumeStreamBluetooth() {
        MediaUtils.log("UnifiedVVM_VolumeControl",
                "setVolumeStreamBluetooth mWindow = " + window);
        if (window == null)
            return;
        // With SCO off the call returns without touching the window, so whatever stream was set
        // before stays in effect.
        if (!audioControl.isBluetoothScoOn())
            return;
        // Platform-specific mapping of the bluetooth stream type.
        window.setVolumeControlStream(AudioManager.STREAM_BLUETOOTH_SCO);
    }

    public void setVolumeStreamPhone() {
        MediaUtils.log("UnifiedVVM_VolumeControl",
                "setVolumeStreamPhone mWindow = " + window);
        if (window == null)
            return;
        window.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }
}
