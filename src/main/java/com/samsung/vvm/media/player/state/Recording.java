/*
 * State while recording. Pausing suspends the recorder, releases the screen lock, re-enables alert
 * sounds and moves to RECORDING_PAUSED. Stopping uses the shared doStopRecording path back to
 * IDLE.
 */
package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;

public class Recording extends State {
    public Recording(final PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.RECORDING;
    }

    @Override
    public void pauseRecording() {
        super.pauseRecording();
        mMediaRecorderWrapper.pause();
        mScreenLock.release();
        mAlertSound.enable();
        mStateShifter.setState(MediaState.RECORDING_PAUSED);
    }

    @Override
    public void stopRecording() {
        super.stopRecording();
        doStopRecording();
    }
}
