/*
 * Injects fake media errors into listeners and handlers registered by the media module, so that
 * its state machine can be exercised without real failures. handleEvent() runs only when the debug
 * switch is on. It first copies the event, what and extra values from the intent extras into
 * static fields, then uses the event code to pick a target: a player or recorder listener
 * callback, or a Handler message. Handlers and prompt listeners must be registered through
 * initHandle() before an event arrives, or the event is dropped with a log line. All state is
 * static and shared by every caller.
 */
package com.samsung.vvm.media.test;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;

import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.player.IPlayer;
import com.samsung.vvm.media.player.IPlayerListener;
import com.samsung.vvm.media.recorder.IRecorder;
import com.samsung.vvm.media.recorder.IRecorderListener;
import com.samsung.vvm.utils.Log;

/**
 * Used for media debugging. Generates different error scenarios for the media
 * module to verify the media state machine. The error is described by the
 * MEDIA_ERROR_EVENT, MEDIA_ERROR_WHAT and MEDIA_ERROR_EXTRA_INFO intent extras.
 */
public class MediaErrorSimulator {

    private static final String TAG = "MediaErrorSimulator";
    /**
     * Event code from the last intent; 0 matches no case in handleEvent(), so nothing is
     * dispatched.
     */
    private static int mEvent = 0;
    private static int mWhatError = 0;
    /**
     * Target for the wrapper errors, set by initHandle(Handler).
     */
    private static Handler mHandler;
    private static UtteranceProgressListener mPromptListener;
    private static IRecorderListener mRecorderListener;
    private static IPlayerListener mPlayerListener;
    /**
     * Passed as the source object in player callbacks and cast to IRecorder for recorder
     * callbacks.
     */
    private static IPlayer mPlayer;
    private static int mExtraInfo;

    public static final String ACTION_MEDIA_ERROR = "com.samsung.vvm.ACTION_MEDIA_ERROR";
    private static final String ACTION_MEDIA_ERROR_EVENT = "MEDIA_ERROR_EVENT";
    /**
     * Values of the MEDIA_ERROR_EVENT extra that handleEvent() switches on.
     */
    private static final int ACTION_MEDIA_ERROR_ON_PLAYBACK = 1;
    private static final int ACTION_MEDIA_ERROR_ON_RECORDING = 2;
    private static final int ACTION_MEDIA_ERROR_ON_INTERNAL = 3;
    private static final int ACTION_MEDIA_ERROR_MEDIA_PLAYER_WRAPPER = 4;
    private static final int ACTION_MEDIA_ERROR_MEDIA_RECORDER_WRAPPER = 5;
    /**
     * Used only as Message.what codes for the recorder and player wrapper handlers, not as event
     * codes.
     */
    private static final int ACTION_MEDIA_ERROR_RECORDER = 6;
    private static final int ACTION_MEDIA_ERROR_PLAYER = 7;

    private static final String ACTION_MEDIA_ERROR_WHAT = "MEDIA_ERROR_WHAT";
    private static final String ACTION_MEDIA_ERROR_EXTRA_INFO = "MEDIA_ERROR_EXTRA_INFO";

    /**
     * Accepted as an event code and also passed as the error code in the fake prompt error.
     */
    private static final int ACTION_MEDIA_ERROR_PROMPT = 8;
    private static final String MEDIA_ERROR_TEST = "PROMT_ERROR_TEST";

    public static void handleEvent(Intent intent) {

        // Both the debug switch and a non-null intent are needed before any state changes.
        if (isFrameworkInitialized() && (intent != null)) {

            // Must run before the switch, because the switch reads the fields this call fills in.
            processError(intent);

            switch (mEvent) {
                case ACTION_MEDIA_ERROR_ON_PLAYBACK:
                    handlePlaybackError(mWhatError, mExtraInfo);
                    break;
                case ACTION_MEDIA_ERROR_ON_RECORDING:
                    handleRecordError(mWhatError, mExtraInfo);
                    break;
                case ACTION_MEDIA_ERROR_ON_INTERNAL:
                    handleInternalError(mWhatError);
                    break;
                case ACTION_MEDIA_ERROR_MEDIA_PLAYER_WRAPPER:
                    handleMediaPlayerWrapperError();
                    break;
                case ACTION_MEDIA_ERROR_MEDIA_RECORDER_WRAPPER:
                    handleMediaRecorderWrapperError();
                    break;
                case ACTION_MEDIA_ERROR_PROMPT:
                    handlePromptError();
                    break;
            }
        }
    }

    private static void handleInternalError(int error) {
        mPlayerListener.onError(error);
    }

    private static void handleMediaPlayerWrapperError() {
        if (mHandler == null) {
            Log.d(TAG, "Handler not initialized");
            return;
        }

        // The handler receives what 7, with the error in arg1 and the extra info in arg2.
        Message msg = mHandler.obtainMessage(ACTION_MEDIA_ERROR_PLAYER);
        msg.arg1 = mWhatError;
        msg.arg2 = mExtraInfo;
        mHandler.sendMessage(msg);
    }

    private static void handleMediaRecorderWrapperError() {
        if (mHandler == null) {
            Log.d(TAG, "Handler not initialized");
            return;
        }

        // Same layout as the player wrapper message, but with what 6.
        Message msg = mHandler.obtainMessage(ACTION_MEDIA_ERROR_RECORDER);
        msg.arg1 = mWhatError;
        msg.arg2 = mExtraInfo;
        mHandler.sendMessage(msg);
    }

    private static void handlePlaybackError(int what, int extra) {
        if (mPlayerListener == null) {
            Log.d(TAG, "Player listener not initialized");
            return;
        }
        mPlayerListener.onPlaybackError(mPlayer, what, extra);
    }

    private static void handlePromptError() {
        if (mPromptListener != null) {
            // Raises a TTS utterance error with the test utterance id and error code 8.
            mPromptListener.onError(MEDIA_ERROR_TEST, ACTION_MEDIA_ERROR_PROMPT);
        }
    }

    private static void handleRecordError(int what, int extra) {
        if (mRecorderListener == null) {
            Log.d(TAG, "Recorder listener not initialized");
            return;
        }
        try {
            // A null player casts without error; a player that is not a recorder throws
            // ClassCastException, which is caught and logged here.
            mRecorderListener.onRecordingError((IRecorder)mPlayer, what, extra);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Player error executed in Recording state: Listeneres not correctly initialized");
        }
    }

    /**
     * Overloaded with the listener version below, so the argument type decides which target is
     * stored.
     */
    public static void initHandle(Handler handler) {
        MediaErrorSimulator.mHandler = handler;
    }

    public static void initHandle(UtteranceProgressListener handler) {
        MediaErrorSimulator.mPromptListener = handler;
    }

    private static boolean isFrameworkInitialized() {

        if (!Debug.ENABLE_MEDIA_ERROR_FRAMEWORK) {
            return false;
        }
        return true;
    }

    /**
     * Bundle.getInt() returns 0 for a missing key, so an absent event extra leads to no dispatch.
     * If the intent has no extras at all, the values from the previous intent stay in place and
     * are dispatched again.
     */
    private static void processError(Intent intent) {

        if (intent != null && (intent.getExtras() != null)) {
            mEvent = intent.getExtras().getInt(ACTION_MEDIA_ERROR_EVENT);
            mWhatError = intent.getExtras().getInt(ACTION_MEDIA_ERROR_WHAT);
            mExtraInfo = intent.getExtras().getInt(ACTION_MEDIA_ERROR_EXTRA_INFO);
            Log.d(TAG, "Error Details: Event: " + mEvent + " What Error: " + mWhatError + " ExtraInfo: " + mExtraInfo);
        }
    }
}
