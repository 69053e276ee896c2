/*
 * Declares the callbacks that MediaRecorderWrapper uses to report recorder errors, info events and
 * a successful start.
 */
package com.samsung.vvm.media.recorder.wrapper;

public interface IMediaRecorderListener {
    public void onRecordingError(MediaRecorderWrapper sender, int errorCode, int extra);
    public void onRecordingInfo(MediaRecorderWrapper sender, int what, int extra);
    public void onRecordingPrepared();
}
