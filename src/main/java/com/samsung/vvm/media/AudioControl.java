/*
 * Gathers audio-routing and Bluetooth calls behind one object by forwarding each method to one of
 * two trackers given at construction: focus, speaker, dock, wired headset and phone routing go to
 * the AudioTracker, while SCO, A2DP, device connection, gear and headset-only checks go to the
 * BluetoothTracker. It keeps no state beyond the two references, so every answer comes from the
 * trackers.
 */
package com.samsung.vvm.media;

import android.media.AudioManager;

import com.samsung.vvm.media.audio.AudioTracker;
import com.samsung.vvm.media.audio.BluetoothTracker;
import com.samsung.vvm.media.utils.BluetoothError;

/**
 * All audio and bluetooth management
 */
public class AudioControl {
    private AudioTracker audioTracker;
    private BluetoothTracker bluetoothTracker;

    /**
     * Kept private so callers must supply both trackers through the public constructor.
     */
    @SuppressWarnings("unused")
    private AudioControl(){}

    /**
     * No null check is made here, so a null tracker shows up as a NullPointerException on the
     * first call that uses it.
     */
    public AudioControl(AudioTracker tracker, BluetoothTracker blthTracker){
        audioTracker = tracker;
        bluetoothTracker = blthTracker;
    }

    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener){
        audioTracker.abandonAudioFocus(listener);
    }

    /**
     * Returns the Bluetooth tracker's BluetoothError result on whether SCO may be toggled now;
     * nothing in this class changes.
     */
    public BluetoothError canToggleBluetoothSco() {
        return bluetoothTracker.canToggleSco();
    }

    public void connectBluetoothSco() {
        bluetoothTracker.connectSco();
    }

    public boolean disconnectBluetoothSco() {
        return bluetoothTracker.disconnectSco();
    }

    public void doWaitAndConnectBluetoothSco() {
        bluetoothTracker.doWaitForDeviceAndConnectSco();
    }

    public boolean isAudioRoutedToPhone(){
        return audioTracker.isAudioRoutedToPhone();
    }

    public boolean isBluetoothA2dpOn() {
        return bluetoothTracker.isA2dpOn();
    }

    public boolean isBluetoothConnected() {
        return bluetoothTracker.isDeviceConnected();
    }

    public boolean isBluetoothHeadSetDeviceOnly(){
        return bluetoothTracker.isBluetoothHeadSetDeviceOnly();
    }

    public boolean isBluetoothScoOn() {
        return bluetoothTracker.isScoOn();
    }

    public boolean isDocked(){
        return audioTracker.isDocked();
    }

    public boolean isGear() {
        return bluetoothTracker.isGearConnected();
    }

    public boolean isSpeakerOn(){
        return audioTracker.isSpeakerOn();
    }

    public boolean isWiredHeadsetOn(){
        return audioTracker.isWiredHeadsetOn();
    }

    /**
     * The isRegistered flag passes straight through; AudioFocusListener supplies whether it has
     * already requested focus before.
     */
    public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener, boolean isRegistered){
        audioTracker.requestAudioFocus(listener, isRegistered);
    }

    public void setSpeakerOff() {
        audioTracker.setSpeakerOff();
    }

    public void setSpeakerOn() {
        audioTracker.setSpeakerOn();
    }

    public void stopBluetoothSco() {
        bluetoothTracker.stopBluetoothSco();
    }
}
