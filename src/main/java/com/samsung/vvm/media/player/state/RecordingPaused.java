/*
 * State for a paused recording. resumeRecording re-acquires the screen lock, silences alert sounds
 * and resumes the recorder. record stops the paused recorder and starts a new file capped by
 * mRecorderMaxDuration. Both move to RECORDING, and stopRecording returns to IDLE through
 * doStopRecording.
 */
package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;

public class RecordingPaused extends State {
    public RecordingPaused(final PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.RECORDING_PAUSED;
    }

    @Override
    public void record(String filename) {
        super.record(filename);
        mMediaRecorderWrapper.stop();
        mScreenLock.acquire();
        mAlertSound.disable();
        mMediaRecorderWrapper.record(filename, mRecorderMaxDuration);
        mStateShifter.setState(MediaState.RECORDING);
    }

    @Override
    public void resumeRecording() {
        super.resumeRecording();
        mScreenLock.acquire();
        mAlertSound.disable();
        mMediaRecorderWrapper.resume();
        mStateShifter.setState(MediaState.RECORDING);
    }

    @Override
    public void stopRecording() {
        super.stopRecording();
        doStopRecording();
    }
}
