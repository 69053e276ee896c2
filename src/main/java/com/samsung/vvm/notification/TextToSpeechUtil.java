/*
 * Speaks a one-off announcement of new voicemail. The constructor fixes the text from the message
 * count, and announceNotification creates the engine. Once initialised, the engine queues the text
 * and then 500 ms of silence on the music stream, both under utterance id NEW_VVM. Both listeners
 * share the engine reference; they stop and release it on failure, completion or error, leaving
 * tts null.
 */
package com.samsung.vvm.notification;

import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;

import java.util.HashMap;

public class TextToSpeechUtil {
    private String announcementText;
    private TextToSpeech tts;

    private TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {
            // An init failure releases the engine at once, so nothing is queued.
            if (status != TextToSpeech.SUCCESS) {
                if (tts != null) {
                    tts.shutdown();
                    tts = null;
                }
                return;
            }
            Bundle params = new Bundle();
            params.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            HashMap<String, String> hashParm = new HashMap<String, String>();
            hashParm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
            hashParm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "NEW_VVM");
            // The listener is attached before speak, so completion and error callbacks for the
            // first utterance are not missed.
            tts.setOnUtteranceProgressListener(progressListener);
            tts.speak(announcementText, TextToSpeech.QUEUE_ADD, params, "NEW_VVM");
            tts.playSilentUtterance(500, TextToSpeech.QUEUE_ADD, "NEW_VVM");
        }
    };

    private UtteranceProgressListener progressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String s) {}

        @Override
        public void onDone(String s) {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        }

        @Override
        public void onError(String s) {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }
        }
    };

    public TextToSpeechUtil(int messageCount) {
        // A count of 1 or lower uses the single-voicemail string and a count above 1 uses the
        // multiple one; either string is formatted with the count.
        announcementText = String.format(Vmail.getAppContext().getString(messageCount > 1
                ? R.string.notif_multiple_voicemail : R.string.notif_one_voicemail), messageCount);
    }

    public void announceNotification() {
        // Each call replaces tts with a new engine; speech starts only once onInit reports
        // success.
        tts = new TextToSpeech(Vmail.getAppContext(), initListener);
    }
}
