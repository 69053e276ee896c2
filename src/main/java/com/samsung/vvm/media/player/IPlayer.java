/*
 * Player contract for the media layer: it covers playback and prompt control, seeking and position
 * queries, and incoming notices of Bluetooth SCO, speaker, headset, cover, dock, call and
 * audio-focus changes that an implementation reacts to. getState and the is* queries expose the
 * resulting state and routing, and updateListener replaces the IPlayerListener that receives
 * outcomes.
 */
package com.samsung.vvm.media.player;

import com.samsung.vvm.media.utils.MediaState;

public interface IPlayer {

    void release();

    void play(String key, String file);
    
    void play(String file);
    
    void playPromt(String file);
    
    void skipPrompt();
    
    void pausePlayback();
    
    void resumePlayback();
    
    void stopPlayback();

    void reset();
    
    void startFastForward();
    
    void stopFastForward();
    
    void startRewind();
    
    void stopRewind();
    
    void seekTo(int position);
    
    int getDuration();
    
    int getCurrentPostion();    
    
    void onBluetoothScoUpdated(int state);
    
    void onSpeakerUpdated();
    
    void toggleSpeaker();
    
    void setSpeakerOff();
    
    void onHeadsetUpdated(String receiver, int state);
    
    void onScoverUpdated(boolean open);
    
    void onDockUpdated(int state);
    
    void toggleBluetooth();
    
    void onBluetoothError(int err, int reason);
    
    void handleSpeakerInterruption();
    
    void handleBluetoothInterruption();
    
    void handleCallInterruption();    
    
    /**
     * Receives the raw AudioManager focus codes, including AUDIOFOCUS_REQUEST_FAILED, as
     * AudioFocusListener forwards them after logging.
     */
    void onAudioFocusChanged(int focusChange);
    
    MediaState getState();
    
    void setKey(String key);
    
    String getKey();
    
    boolean isBluetoothScoOn();

    boolean isHeadsetOn();

    boolean isSpeakerOn();

    boolean isDocked();

    int getCallState();

    void updateListener(IPlayerListener listener);

    void onBluetoothConnectionUpdated(int status);
}
