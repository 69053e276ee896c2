/*
 * Injects simulated media failures for testing: handleEvent reads three int extras from an intent
 * and, by the event code, calls a player or recorder listener, calls a prompt progress listener,
 * or posts a message to a registered handler. All state is static and shared across the process;
 * the handler and utterance listener are set through the two initHandle overloads. Events 1, 2, 4,
 * 5 and 8 return early when their target is unset, and nothing happens unless the debug switch for
 * the framework is on.
 */
package com.samsung.vvm.media;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.UtteranceProgressListener;

import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.utils.Log;

/**
 * A test tool for Recorder and Player, especially analyzing sequence for exception/error cases.
 * - Send com.samsung.vvm.ACTION_MEDIA_ERROR with the int extras MEDIA_ERROR_EVENT,
 *   MEDIA_ERROR_WHAT and MEDIA_ERROR_EXTRA_INFO.
 * - Then, Recorder and Player will receive the configuration and execute the case specified.
 */
public class MediaErrorSimulator {
    public static final String ACTION_MEDIA_ERROR = "com.samsung.vvm.ACTION_MEDIA_ERROR";
    private static IPlayerListener playerListener;
    private static IRecorderListener recorderListener;
    private static Handler handler;
    private static UtteranceProgressListener utteranceListener;
    private static IPlayer player;
    /**
     * These hold the last values read; they persist between calls, so an intent whose extras
     * bundle is null reruns the previous event with the previous codes.
     */
    private static int event;
    private static int what;
    private static int extraInfo;

    private static boolean isErrorFrameworkEnabled(){
        // Debug build switch; when it is false handleEvent returns before reading the intent at
        // all.
        if(!Debug.ENABLE_MEDIA_ERROR_FRAMEWORK){
            return false;
        }

        return true;
    }

    private static void readErrorExtras(Intent intent){
        // Bundle.getInt yields 0 for a missing key, so an intent lacking MEDIA_ERROR_EVENT lands
        // in the default branch and does nothing.
        if(intent != null && intent.getExtras() != null) {
            event = intent.getExtras().getInt("MEDIA_ERROR_EVENT");
            what = intent.getExtras().getInt("MEDIA_ERROR_WHAT");
            extraInfo = intent.getExtras().getInt("MEDIA_ERROR_EXTRA_INFO");

            Log.i("UnifiedVVM_MediaErrorSimulator", "Error Details: Event: " + event + " What Error: "
                    + what + " ExtraInfo: " + extraInfo);
        }
    }
    public static void handleEvent(Intent intent){

        if(!isErrorFrameworkEnabled()) {
            return;
        }

        if(intent == null){
            return;
        }
        readErrorExtras(intent);

        // Codes map as 1 playback error, 2 recording error, 3 generic error, 4 handler message 7,
        // 5 handler message 6 and 8 prompt error; any other value, including 0, is ignored.
        // Example: event 4 with what 100 and extra 1 posts message 7 carrying arg1 100 and arg2 1.
        switch(event){
        case 1:
            notifyPlaybackError(what, extraInfo);
            break;
        case 2:
            notifyRecordingError(what,extraInfo);
            break;
        case 3:
            notifyError(what);
            break;
        case 4:
            postErrorMessageSeven();
            break;
        case 5:
            postErrorMessageSix();
            break;
        case 8:
            notifyPromptError();
            break;
        default:
            break;
        }

    }

    private static void notifyPlaybackError(int what, int extra) {
        if(playerListener == null){
            Log.i("UnifiedVVM_MediaErrorSimulator", "Player listener not initialized");
            return;
        }
        playerListener.onPlaybackError(player, what, extra);
    }

    private static void notifyRecordingError(int what, int extra) {
        if(recorderListener == null){
            Log.i("UnifiedVVM_MediaErrorSimulator", "Recorder listener not initialized");
            return;
        }
        try {
            // The shared player reference is cast to IRecorder; if it holds an object that is not
            // a recorder, the ClassCastException is caught and logged instead of propagating.
            recorderListener.onRecordingError((IRecorder) player, what, extra);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.i("UnifiedVVM_MediaErrorSimulator",
                    "Player error executed in Recording state: Listeneres not correctly initialized");
        }
    }

    private static void notifyPromptError(){
        if(utteranceListener == null){
            return;
        }else{
            // Passes a fixed utterance id and the int 8 to the progress listener's two-argument
            // onError.
            utteranceListener.onError("PROMT_ERROR_TEST", 8);
        }
    }
    private static void notifyError(int what) {
        playerListener.onError(what);
    }

    private static void postErrorMessageSix() {
        if(handler == null){
            Log.i("UnifiedVVM_MediaErrorSimulator", "Handler not initialized");
            return;
        }else{
            // obtainMessage takes a Message from the handler's pool with what set to 6; the stored
            // what and extraInfo travel in arg1 and arg2 for the handler to read.
            Message msg = handler.obtainMessage(6);
            msg.arg1 = what;
            msg.arg2 = extraInfo;
            handler.sendMessage(msg);
        }
    }

    private static void postErrorMessageSeven() {
        if(handler == null){
            Log.i("UnifiedVVM_MediaErrorSimulator", "Handler not initialized");
            return;
        }else{
            // Same packing as the message-6 path, only with what set to 7.
            Message msg = handler.obtainMessage(7);
            msg.arg1 = what;
            msg.arg2 = extraInfo;
            handler.sendMessage(msg);
        }
    }

    /**
     * The argument type picks which target is replaced: the handler serves events 4 and 5, the
     * utterance listener event 8. Passing null switches that path off again, since each one checks
     * for null first.
     */
    public static void initHandle(Handler handler){
        MediaErrorSimulator.handler = handler;
    }

    public static void initHandle(UtteranceProgressListener utteranceListener){
        MediaErrorSimulator.utteranceListener = utteranceListener;
    }
}
