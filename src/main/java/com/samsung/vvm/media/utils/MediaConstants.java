package com.samsung.vvm.media.utils;

import android.media.AudioManager;

/**
 * This class container class for various Constants used in calcualtions etc.
 */
public class MediaConstants {
    // Wait time used during call interruption
    public static final int WAIT_TIME_CALL_INTERRUPTION = 5000;

    // Wait time used during speaker interruption
    public static final int WAIT_TIME_SPEAKER_INTERRUPTION = 1500;

    /**
     * Wait time used while the audio state is resetting; the other wait times here are in
     * milliseconds.
     */
    public static final int WAIT_TIME_AUDIO_RESET_STATE = 10000;

    /**
     * Wait time used during a Bluetooth interruption.
     */
    public static final int WAIT_TIME_BLUETOOTH_INTERRUPTION = 5000;

    // Round off base in milli seconds.
    public static final int ROUND_OFF_BASE = 750;

    // Min Recoding time in milli seconds
    public static final int MIN_RECORD_DURATION = 1000;

    // Max Recoding time in milli seconds
    public static final int MAX_RECORD_DURATION = 300000;

    // Max Introduction recording time in milli seconds
    public static final int MAX_INTRODUCTION_TIME = 120000;

    // One milli seconds.
    public static final int ONE_MILLI_SEC = 1000;

    /**
     * Broadcast action and extra keys read from intents; each string must match the sender's value
     * exactly.
     */
    public static final String ACTION_SAMSUNG_SCOVER_OPEN = "com.samsung.cover.OPEN";
    public static final String EXTRA_SCOVER_OPEN = "coverOpen";
    public static final String EXTRA_HEADSET_PLUG_STATE = "state";
    public static final String EXTRA_HEADSET_PLUG_NAME = "name";
    public static final String ACTION_SPEAKER_STATE_CHANGED = "vvm.action.speaker.state.changed";

    // speaker connected intent extra information
    public static final int WIRED_HEADSET_CONNECTED = 1;
    /**
     * Disconnected is 0 for both wired headset and Bluetooth ACL, so compare against the constant
     * for the matching source.
     */
    public static final int WIRED_HEADSET_DISCONNECTED = 0;
    public static final int BLUETOOTH_ACL_CONNECTED = 1;
    public static final int BLUETOOTH_ACL_DISCONNECTED = 0;

    /**
     * Audio uses the voice call stream by default.
     */
    public static final int DEFAULT_AUDIO_STREAM = AudioManager.STREAM_VOICE_CALL;
}
