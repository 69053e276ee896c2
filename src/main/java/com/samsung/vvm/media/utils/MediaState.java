package com.samsung.vvm.media.utils;

/**
 * MediaState Logged during different stages of Media operations.
 */
public enum MediaState {
    /**
     * Constants are compared by declaration order in ordinal() and compareTo(), so reordering them
     * changes those results.
     */
    IDLE,
    PLAYING,
    PLAYING_PROMT,
    PLAYBACK_PAUSED,
    AUDIO_RESETTING,
    CALL_INTERRUPT,
    RECORDING,
    RECORDING_PAUSED,
    RECORDING_STOP
}
