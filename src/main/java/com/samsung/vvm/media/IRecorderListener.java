/*
 * Recorder-side callbacks for progress in total milliseconds, info and error codes, call state
 * changes, completion and preparation, kept apart from playback callbacks.
 */
package com.samsung.vvm.media;

// Recorder interacts with activity through this interface
public interface IRecorderListener {
    void onRecordingUpdated(IRecorder player, long mTotalTimeInMs);
    void onRecordingInfo(IRecorder player, int what, int extra);
    void onCallStateChanged(int callState);
    void onRecordingError(IRecorder player, int what, int extra);
    void onRecordingCompleted(IRecorder player);
    void onRecordingPrepared();
}
