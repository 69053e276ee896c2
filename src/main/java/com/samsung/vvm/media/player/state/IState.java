/*
 * Declares what every player state must answer: user commands such as play, pause, seek, skip and
 * record, and device events such as calls, audio focus, headset, bluetooth and speaker changes;
 * each shown state acts on them and moves on through IStateShifter.
 */
package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.utils.MediaState;

public interface IState {
    /**
     * In AudioReset, posts message what to the interruption handler after timeOut milliseconds.
     */
    public void setInterrupt(int what, int timeOut);

    public void stop();

    public MediaState getType();

    public void play(String fileName);

    /**
     * The shown states speak the prompt first and then enter PLAYING_PROMT.
     */
    public void play(String promt, String voice, String fileName);

    public void playPromt(String promt, String voice);

    public void pause();

    public void resume();

    public void resumeRecording();

    public void stopPromt();

    public void skipPromt();

    public void startFastForward();

    public void stopFastForward();

    public void startRewind();

    public void stopRewind();

    public void seekTo(int position);

    public void record(String fileName);

    public void pauseRecording();

    public void stopRecording();

    public void onDockUpdated(int doc);

    public void onHeadsetUpdated(int plug);

    public void onCallStateChanged(int callState);

    public void handleCallInterruption();

    public void onAudioFocusChanged(int state);

    public void handleBluetoothInterruption();

    /**
     * Status 1 means the SCO link is connected.
     */
    public void onBluetoothScoUpdated(int status);

    /**
     * Status 1 means connected and 0 means disconnected.
     */
    public void onBluetoothConnectionUpdated(int status);

    public void onBluetoothError(int err, int retry);

    public void handleSpeakerInterruption();

    public void onSpeakerUpdated(boolean speakerOn);

    public void onPlaybackPrepared(String promt, int duration);

    public void onPromptCompleted(String promt);

    public void onSeekbarTouchStart();

    public void onSeekbarTouchStop();

    public void reset();

    public int getMaxAmplitudeValue();

    public void release();
}
