package com.samsung.vvm.media.prompt;

/**
 * utteranceId tells the listener which prompt a completion or error refers to.
 */
public interface IPromptCallback {
    /**
     * Callback method when prompt playback is completed
     * @param utteranceId
     */
    void onPromtCompleted(String utteranceId);

    /**
     * Callback method for prompt playback error
     * @param errorCode
     * @param utteranceId
     */
    void onPromtError(int errorCode, String utteranceId);


}
