package com.samsung.vvm.media.audio;

import android.media.AudioManager;

import com.samsung.vvm.media.player.IPlayer;
import com.samsung.vvm.media.utils.MediaUtils;

/**
 * Keeps at most one outstanding focus request per instance, using isRegistered so repeated request
 * or abandon calls are no-ops.
 */
public class AudioFocusListener {

    // The Tag for logging.
    private static final String TAG = "AudioFocusListener";

    // The audio control.
    AudioControl mAudioControl;

    // The player.
    IPlayer mPlayer;

    // Indicates whether the listener for audio focu has been registered or not.
    private boolean isRegistered = false;

    // The audio focus change listener
    AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener
            = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            MediaUtils.logAndDump(TAG, "ax=AudioFocusChange focus=" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    MediaUtils.log(TAG, "Audio focus Gained");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    MediaUtils.log(TAG, "Audio focus Lost");
                    break;
                case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                    MediaUtils.log(TAG, "AudioFocusChangeListener could not be resigtered");
                    break;
                default:
                    MediaUtils.log(TAG, "Unknown audio focus change recieved");
                    break;
            }
            
            // Every focus change is forwarded to the player, including gain and unknown codes; the
            // switch above only logs. mPlayer must be non-null.
            mPlayer.onAudioFocusChanged(focusChange);
        }
    };
    
    @SuppressWarnings("unused")
    private AudioFocusListener() {
    }

    /**
     * Constructor.
     * 
     * @param audioControl Instance of an audio controler that is responsible to
     *            communicate with Android Audio Framework
     * @param player Instance of the player
     */
    public AudioFocusListener(AudioControl audioControl, IPlayer player) {
        mAudioControl = audioControl;
        mPlayer = player;
    }

    /**
     * Requests Audio Focus (if we haven't done that).
     */
    public void requestAudioFocus() {
        MediaUtils.logAndDump(TAG, "ax=requestAudioFocus isRegistered=" + isRegistered);
        if (!isRegistered) {
            // Set before the request, and regardless of its outcome, since
            // AudioControl.requestAudioFocus returns nothing. Another request is ignored until
            // abandonAudioFocus runs.
            isRegistered = true;
            mAudioControl.requestAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    /**
     * Abandons Audio Focus (if we had requested it).
     */
    public void abandonAudioFocus() {
        MediaUtils.logAndDump(TAG, "ax=abandonAudioFocus isRegistered=" + isRegistered);
        if (isRegistered) {
            isRegistered = false;
            // The same listener object passed at request time is passed here, which is how
            // AudioManager matches the abandon to the request.
            mAudioControl.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }
}
