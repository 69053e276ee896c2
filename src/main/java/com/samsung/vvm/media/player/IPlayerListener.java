/*
 * Callbacks an IPlayer implementation uses to report routing changes, prompt and playback
 * progress, errors and call interruptions to its owner. Playback callbacks that carry an IPlayer
 * let one listener tell several players apart.
 */
package com.samsung.vvm.media.player;

import com.samsung.vvm.media.utils.BluetoothError;

public interface IPlayerListener {

    void onBluetoothScoUpdate(int status);

    void onBluetoothError(BluetoothError error);

    void onHeadsetUpdate(String receiver, int status);

    void onScoverUpdated(boolean sCoverOpen);

    void onSpeakerUpdate(boolean isEnabled);

    void onDockUpdated(int state);

    void onPlaybackUpdated(int duration);
    
    void onPromptError(int audioType);

    void onPlaybackError(IPlayer player , int audioType, int mediaError);
    
    void onPromptCompleted(String outString);

    void onPlaybackCompleted(IPlayer player);
    
    /**
     * Despite its name this passes an event value to the listener; it returns nothing.
     */
    void getCallState(int event);
    
    void onPlaybackPrepared(IPlayer player , String outPrompt, int duration);

    void onStartCallInterruption();

    void onStopCallInterruption();
    
    void onPlaybackPaused(IPlayer player);
    
    void onPlaybackResumed(IPlayer player);

    void onError(int error);
}
