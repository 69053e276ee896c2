/*
 * Speaks prompt text through Android TextToSpeech and reports completion or errors by call id. A
 * small state machine drives it. The first playMessage stores the text, creates the engine and
 * moves to INITIALIZING. The init listener then checks the default locale and, on success, moves
 * to INITIALIZED and speaks the stored text; later calls speak directly. Engine progress callbacks
 * report completion, and an utterance id of GOODBYE makes the prompt release itself after that
 * utterance finishes. release shuts the engine down and returns to UNINITIALIZED.
 */
package com.samsung.vvm.media.prompt;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.IPrompt;
import com.samsung.vvm.media.IPromptCallback;
import com.samsung.vvm.media.MediaErrorSimulator;
import com.samsung.vvm.media.utils.MediaUtils;

import java.util.HashMap;
import java.util.Locale;

public class VoicePrompt implements IPrompt {
    private PromptState state = PromptState.UNINITIALIZED;
    private IPromptCallback callback;
    private String message;
    /**
     * Holds the id passed to the most recent playMessage call; init errors are reported with this
     * id.
     */
    private String utteranceId;
    private Context context;
    private TextToSpeech tts;

    private TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // Init results that arrive after release, which resets the state to UNINITIALIZED, are
            // ignored.
            if (state != PromptState.INITIALIZING) {
                return;
            }
            // An engine init failure is reported with code 0, and the state is reset so the next
            // playMessage builds a new engine.
            if (TextToSpeech.ERROR == status) {
                callback.onPromtError(0, utteranceId);
                state = PromptState.UNINITIALIZED;
                MediaUtils.loge("UnifiedVVM_VoicePrompt", "onInit error occured status=" + status, null);
            } else {
                /* Check that the default language is available */
                int result = tts.isLanguageAvailable(Locale.getDefault());
                if ((result == TextToSpeech.LANG_MISSING_DATA)
                        || (result == TextToSpeech.LANG_NOT_SUPPORTED)) {
                    MediaUtils.log("UnifiedVVM_VoicePrompt",
                            "mTextToSpeech  language not supported result :" + result);
                    // Resetting the state here makes the check below fail, so nothing is spoken
                    // when the default locale lacks data or support.
                    state = PromptState.UNINITIALIZED;
                    callback.onPromtError(0, utteranceId);
                }

                // Only the text and id stored by the last playMessage during initialization are
                // spoken. For example, calls with ids A and then B before init completes speak
                // only B's text, under id B.
                if (state == PromptState.INITIALIZING) {
                    state = PromptState.INITIALIZED;
                    speakMessage();
                }
            }
            MediaUtils.log("UnifiedVVM_VoicePrompt", "onInit " + "status=" + status);
        }
    };

    private UtteranceProgressListener progressListener = new UtteranceProgressListener() {

        @Override
        public void onDone(String utteranceId) {
            MediaUtils.log("UnifiedVVM_VoicePrompt", "UtteranceProgressListener : onDone=" + utteranceId);
            IPromptCallback doneCallback;
            // The callback is read under the lock because release, which nulls it, is
            // synchronized. It is then invoked outside the lock.
            synchronized (VoicePrompt.this) {
                doneCallback = callback;
                // A GOODBYE utterance ends the prompt: the prompt releases itself, but completion
                // still goes to the callback captured just before.
                if ("GOODBYE".equalsIgnoreCase(utteranceId)) {
                    release();
                }
            }
            if (doneCallback != null) {
                doneCallback.onPromtCompleted(utteranceId);
            }
        }

        @Override
        public void onError(String utteranceId) {
            MediaUtils.loge("UnifiedVVM_VoicePrompt", "UtteranceProgressListener onError=" + utteranceId, null);
            callback.onPromtError(1, VoicePrompt.this.utteranceId);
        }

        @Override
        public void onStart(String utteranceId) {
            MediaUtils.log("UnifiedVVM_VoicePrompt", "UtteranceProgressListener onStart=" + utteranceId);
        }
    };

    private enum PromptState {
        UNINITIALIZED, 
        INITIALIZING, 
        INITIALIZED;
    }

    @SuppressWarnings("unused")
    private VoicePrompt() {

    }

    public VoicePrompt(Context context, IPromptCallback callback) {
        this.context = context;
        // The caller's callback is wrapped so that results are posted to the thread that
        // constructed this prompt, which therefore needs a Looper.
        this.callback = new PromptCallbackUiThreadWrapper(new Handler(), callback);
        if (Debug.ENABLE_MEDIA_ERROR_FRAMEWORK) {
            MediaErrorSimulator.initHandle(progressListener);
        }
    }

    private void speakMessage() {
        @SuppressWarnings("deprecation")
        HashMap<String, String> myHashAlarm = new HashMap<String, String>();
        myHashAlarm.put(
                TextToSpeech.Engine.KEY_PARAM_STREAM,
                String.valueOf(AudioManager.STREAM_VOICE_CALL));
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);

        Bundle bundle = new Bundle();
        // Speech is routed to the voice-call audio stream and queued behind any utterance already
        // playing.
        bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_VOICE_CALL);
        tts.speak(message, TextToSpeech.QUEUE_ADD, bundle, utteranceId);
        MediaUtils.log("UnifiedVVM_VoicePrompt", "speak mMessage=" + message);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releasing on finalization shuts down an engine that the owner never released.
        release();
    }

    @Override
    public synchronized void playMessage(String ttsMessage, String callId) {
        MediaUtils.log("UnifiedVVM_VoicePrompt", "playMessage " + ": state = " + state);
        message = ttsMessage;
        utteranceId = callId;

        switch (state) {
            case UNINITIALIZED:
                state = PromptState.INITIALIZING;
                // An engine left over from an earlier failed init is shut down before a new one is
                // created.
                if (tts != null) {
                    tts.shutdown();
                }
                tts = new TextToSpeech(context, initListener);
                tts.setOnUtteranceProgressListener(progressListener);
                break;
            case INITIALIZED:
                speakMessage();
                break;
            // While INITIALIZING, nothing is queued here; the init listener speaks the most
            // recently stored text once the engine is ready.
            default:
                break;
        }
    }
    
    @Override
    public synchronized void release() {
        MediaUtils.log("UnifiedVVM_VoicePrompt", "release mTextToSpeech=" + tts + " mState=" + state);
       
        if (null != tts) {
            // Stopping before shutdown halts any utterance in progress. The callback is then
            // nulled, so an onDone that arrives later reports to no one.
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        state = PromptState.UNINITIALIZED;
        context = null;
        this.callback = null;
    }

	@Override
	public synchronized void stopMessage() {
		MediaUtils.log("UnifiedVVM_VoicePrompt", "stopMessage mTextToSpeech=" + tts
				+ " mState=" + state);
		if (tts == null) {
			return;
		}

		// Only an utterance in progress is stopped; otherwise the call is just logged as an error.
		if (tts.isSpeaking()) {
			tts.stop();
		} else {
			MediaUtils.loge("UnifiedVVM_VoicePrompt", "stopMessage isSpeaking="
					+ tts.isSpeaking(), null);
		}
	}
}
