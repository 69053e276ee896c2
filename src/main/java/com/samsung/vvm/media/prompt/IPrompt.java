package com.samsung.vvm.media.prompt;

/**
 * All Prompt related requests are interfaced here.
 */
public interface IPrompt {
    /**
     * Accepted values for the messageType argument of playMessage.
     */
    String MESSAGE_TYPE_INTRODUCTION = "INTRODUCTION";
    String MESSAGE_TYPE_GOODBYE = "GOODBYE";

    /**
     * Plays the IVR menu prompts. Listener gets updated from the prompts during playback.
     *
     * @param messageType MESSAGE_TYPE_INTRODUCTION or MESSAGE_TYPE_GOODBYE
     * @param id          Message id
     */
    void playMessage(String messageType, String id);

    /**
     * Stops the audio prompts playback
     */
    void stopMessage();

    /**
     * Release resources
     */
    void release();
}
