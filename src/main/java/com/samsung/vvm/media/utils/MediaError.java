/*
 * Integer error codes for media operations: zero means no error, the small negative codes cover
 * local failures, and the last four reuse MediaPlayer's own error constants so values the player
 * reports can be compared against them directly.
 */
package com.samsung.vvm.media.utils;

import android.media.MediaPlayer;

/**
 * Error codes reported during different stages of Media operations.
 */
public class MediaError {
    public static final int NO_ERROR = 0;
    public static final int EXTERNAL_UNKNOWN = 1;
    public static final int FILE_NOT_FOUND = -1;
    public static final int LOW_MEMORY = -2;
    public static final int CALL_INTERRUPT = -3;
    public static final int CALL_IN_PROGRESS = -4;
    public static final int IO_EXCEPTION = -5;
    public static final int ILLEGAL_STATE_EXCEPTION = -6;
    public static final int RUNTIME_EXCEPTION = -7;

    public static final int MEDIA_SERVER_DIED = 100;

    /**
     * These take the platform's values, so they are separate from IO_EXCEPTION and the other local
     * codes above.
     */
    public static final int IO = MediaPlayer.MEDIA_ERROR_IO;

    public static final int FILE_MALFORMED = MediaPlayer.MEDIA_ERROR_MALFORMED;

    public static final int FILE_UNSUPPORTED = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;

    public static final int TIMEOUT = MediaPlayer.MEDIA_ERROR_TIMED_OUT;
}
