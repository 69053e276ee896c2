package com.samsung.vvm.media.recorder;

import com.samsung.vvm.media.player.IPlayer;
import com.samsung.vvm.media.player.IPlayerListener;

/**
 * All interactions with the voicemail recorder is performed through this class.
 */
public interface IRecorder extends IPlayer {
    /**
     * Sets the recording listeners for that one object.
     * @param rListener
     * @param pListener
     */
    void updateListener(IRecorderListener rListener, IPlayerListener pListener);

    /**
     * Starts recording to the passed file.
     * @return true, if recording started successfully.
     */
    boolean record(String fileName);

    /**
     * Stops recording.
     */
    void stopRecording();

    /**
     * These suspend and continue the recording started by record() without ending it the way
     * stopRecording does.
     */
    void pauseRecording();

    void resumeRecording();

    int getMaxAmplitude();

}
