/*
 * Callbacks a player uses to report to its activity: preparation, progress, completion, pause and
 * resume, errors as what/extra codes, prompt results, state changes, and headset, Bluetooth,
 * speaker, dock and cover events. MediaManager rebinds a reused player to a new implementation
 * through updateListener.
 */
package com.samsung.vvm.media;

import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;

/**
 * Player interacts with activity through this interface
 */
public interface IPlayerListener {
    void onPlaybackPrepared(IPlayer player, String filePath, int duration);
    void onPlaybackUpdated(int time);
    void onPlaybackCompleted(IPlayer player);
    void onPlaybackPaused(IPlayer player);
    void onPlaybackResumed(IPlayer player);
    void onPlaybackError(IPlayer player, int what, int extra);
    void onHeadsetUpdate(String devicePath, int state);
    void onPromptCompleted(String message);
    void onPromptError(int message);
    void onStateChanged(int mimeType, MediaState state);
    void onBluetoothError(BluetoothError error);
    void onBluetoothScoUpdate(int scoState);
    void getCallState(int state);
    void onError(int error);
    void onStartCallInterruption();
    void onStopCallInterruption();
    void onSpeakerUpdate(boolean mMuteMicrophone);
    void onDockUpdated(int isDocked);
    void onScoverUpdated(final boolean isCoverOpen);
}
