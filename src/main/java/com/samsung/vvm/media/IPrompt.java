package com.samsung.vvm.media;

/**
 * Interface to enable prompt while recording or playback
 */
public interface IPrompt {
    /**
     * Message type names used by prompt playback.
     */
    String MESSAGE_TYPE_INTRODUCTION = "INTRODUCTION";
    String MESSAGE_TYPE_GOODBYE = "GOODBYE";

    /**
     * utteranceId identifies the spoken prompt in later callbacks.
     */
    void playMessage(String utteranceId, String message);
    void stopMessage();
    void release();
}
