/*
 * Gives the player one object for audio routing: Bluetooth queries and SCO actions go straight to
 * the BluetoothTracker, while speaker, wired headset, dock, audio focus and phone-routing calls go
 * to the AudioTracker. It keeps no state and makes no checks of its own, so both trackers passed
 * to the constructor must be non-null or every delegated call throws NullPointerException.
 */
package com.samsung.vvm.media.audio;

import android.media.AudioManager;

import com.samsung.vvm.media.utils.BluetoothError;

public class AudioControl {

    private AudioTracker mAudioTracker;
    private BluetoothTracker mBluetoothTracker;

    /**
     * Private and never called, so an instance can only be built with both trackers supplied.
     */
    @SuppressWarnings("unused")
    private AudioControl() {
    }

    public AudioControl(AudioTracker audio, BluetoothTracker bluetooth) {
        mAudioTracker = audio;
        mBluetoothTracker = bluetooth;
    }

    public boolean isBluetoothConnected() {
        return mBluetoothTracker.isDeviceConnected();
    }

    public boolean isBluetoothScoOn() {
        return mBluetoothTracker.isScoOn();
    }

    public boolean isBluetoothHeadSetDeviceOnly() {
        return mBluetoothTracker.isBluetoothHeadSetDeviceOnly();
    }

    public boolean isBluetoothA2dpOn() {
        return mBluetoothTracker.isA2dpOn();
    }

    public void connectBluetoothSco() {
        mBluetoothTracker.connectSco();
    }

    public void  doWaitAndConnectBluetoothSco() {
         mBluetoothTracker.doWaitForDeviceAndConnectSco();
    }

    public boolean disconnectBluetoothSco() {
        return mBluetoothTracker.disconnectSco();
    }

    public void stopBluetoothSco() {
        mBluetoothTracker.stopBluetoothSco();
    }

    /**
     * The BluetoothError comes back from the tracker unchanged.
     */
    public BluetoothError canToggleBluetoothSco() {
        return mBluetoothTracker.canToggleSco();
    }

    public boolean isGear() {
        return mBluetoothTracker.isGearConnected();
    }

    public boolean isSpeakerOn() {
        return mAudioTracker.isSpeakerOn();
    }

    public boolean isWiredHeadsetOn() {
        return mAudioTracker.isWiredHeadsetOn();
    }

    public boolean isDocked() {
        return mAudioTracker.isDocked();
    }

    public void setSpeakerOn() {
        mAudioTracker.setSpeakerOn();
    }

    public void setSpeakerOff() {
        mAudioTracker.setSpeakerOff();
    }

    public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // Callers ask only when they hold no focus yet, so focus is always requested here
        mAudioTracker.requestAudioFocus(listener, false);
    }

    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        // Pass the same listener instance that was given to requestAudioFocus, since focus is
        // abandoned per listener.
        mAudioTracker.abandonAudioFocus(listener);
    }

    public boolean isAudioRoutedToPhone() {
        return mAudioTracker.isAudioRoutedToPhone();
    }
}
