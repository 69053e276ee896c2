/*
 * Adds recording control to the player contract, so one object records and plays back;
 * MediaManager keeps recorders in its player list.
 */
package com.samsung.vvm.media;

//Interface to enable calls for recording
public interface IRecorder extends IPlayer {
    void updateListener(IRecorderListener recorderListener,
            IPlayerListener amrPlayerListener);

    void resumeRecording();

    void pauseRecording();

    boolean record(String path);

    void stopRecording();

    int getMaxAmplitude();
}
