package com.samsung.vvm.media.recorder;

/**
 * Callbacks for the recording interactions are captured here.
 */
public interface IRecorderListener {
    /**
     * Invoked when the recording operation is completed.
     * @param recorder object that invoked the callback.
     */
    void onRecordingCompleted(IRecorder recorder);

    /**
     * Invoked on any recording error.
     * @param recorder object that invoked the callback.
     * @param what Error type.
     * @param extra Error code.
     */
    void onRecordingError(IRecorder recorder, int what, int extra);

    /**
     * Invoked on any recording update events.
     * @param recorder object that invoked the callback.
     * @param what Info type.
     * @param extra More info about the update.
     */
    void onRecordingInfo(IRecorder recorder, int what, int extra);

    /**
     * Invoked when a recording is prepared for recording.
     */
    void onRecordingPrepared();

    /**
     * Invoked during recording with elapsed recording time.
     * @param recorder object that invoked the callback.
     * @param elapsedTimeMs Elapsed time in MS.
     */
    void onRecordingUpdated(IRecorder recorder, long elapsedTimeMs);

    /**
     * Invoked when the call state changes.
     */
    void onCallStateChanged(int callState);
}
