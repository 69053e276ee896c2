/*
 * Wraps one focus-change callback around a player, so focus requests and releases go through
 * AudioControl while focus events are logged and handed back to the player. A registered flag
 * records whether focus was requested: requestAudioFocus always forwards and then sets it, while
 * abandonAudioFocus forwards only when it is set and clears it first. Every focus change,
 * recognised or not, reaches IPlayer.onAudioFocusChanged with its raw code.
 */
package com.samsung.vvm.media;

import android.media.AudioManager;

import com.samsung.vvm.media.utils.MediaUtils;

/**
 *  Audio will be in focus when playback/recorder starts
 */
public class AudioFocusListener {
    AudioControl audioControl;
    private boolean registered = false;
    IPlayer player;

    private AudioFocusListener() {}

    public AudioFocusListener(AudioControl audioControl, IPlayer player) {
        this.audioControl = audioControl;
        this.player = player;
    }

    /**
     * One listener instance lives as long as this object, so request and abandon pass the same
     * reference to AudioManager, which matches them by listener.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            MediaUtils.logAndDump("UnifiedVVM_AudioFocusListener", "ax=AudioFocusChange focus="+focusChange);
            String focusChangeLog = "Unknown audio focus change recieved";
            // Only the log text depends on this switch; codes outside the listed loss, gain and
            // request-failed values keep the Unknown message, and every code is still forwarded to
            // the player below.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    focusChangeLog = "Audio focus Lost";
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    focusChangeLog = "Audio focus Gained";
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    focusChangeLog = "AudioFocusChangeListener could not be resigtered";
                    break;
            }

            MediaUtils.log("UnifiedVVM_AudioFocusListener", focusChangeLog);
            player.onAudioFocusChanged(focusChange);
        }
    };

    public void abandonAudioFocus() {
        MediaUtils.logAndDump("UnifiedVVM_AudioFocusListener", "ax=abandonAudioFocus isRegistered="+registered);
        // A repeated abandon, or one with no earlier request, returns without touching
        // AudioControl.
        if (!registered) {
            return;
        }

        registered = false;
        audioControl.abandonAudioFocus(focusListener);
    }

    public void requestAudioFocus() {
        MediaUtils.logAndDump("UnifiedVVM_AudioFocusListener", "ax=requestAudioFocus isRegistered="+registered);
        // The value of registered from before this call is handed over: false on the first
        // request, true on any later one until abandon clears it.
        audioControl.requestAudioFocus(focusListener, registered);
        registered = true;
    }
}
