/*
 * Common contract for playable media objects: playback control, prompts, route queries and
 * toggles, plus on-callbacks that MediaManager fans out from broadcast events to each player it
 * tracks. A string key identifies a player so MediaManager can find and hand it over, and
 * updateListener swaps the listener receiving results.
 */
package com.samsung.vvm.media;

import com.samsung.vvm.media.utils.MediaState;

/**
 * Common playback interface
 */
public interface IPlayer {
    void play(String path);
    void play(String filepath, String key);
    void reset();
    void release();
    void pausePlayback();
    void resumePlayback();
    void stopPlayback();
    void seekTo(int msec);
    void playPromt(String message);
    void skipPrompt();
    int getCurrentPostion();
    int getDuration();
    void updateListener(IPlayerListener listener);
    void startFastForward();
    void stopFastForward();
    void startRewind();
    void stopRewind();
    int getCallState();
    MediaState getState();
    void handleCallInterruption();
    void handleBluetoothInterruption();
    void handleSpeakerInterruption();
    void toggleSpeaker();
    void toggleBluetooth();
    boolean isDocked();
    boolean isHeadsetOn();
    boolean isBluetoothScoOn();
    boolean isSpeakerOn();
    void setKey(String key);
    String getKey();
    void onBluetoothScoUpdated(int connectionState);
    void onBluetoothError(int bluetoothError, int savedBluetoothState);
    void onHeadsetUpdated(String devicePath, int state);
    void onBluetoothConnectionUpdated(int connectionState);
    /**
     * Receives the raw AudioManager focus code passed on by AudioFocusListener, including codes
     * that class does not recognise.
     */
    void onAudioFocusChanged(int focusChange);
    void onDockUpdated(int state);
    void onSpeakerUpdated();
    void onScoverUpdated(final boolean isCoverOpen);
    void setSpeakerOff();
}
