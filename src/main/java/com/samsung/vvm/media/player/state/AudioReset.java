package com.samsung.vvm.media.player.state;

import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.utils.Log;

/**
 * Transitional state while audio routing or focus is being set up again. Handlers pick the next
 * state from getPreviousState(), the state that was active before this one.
 */
public class AudioReset extends State {
    public AudioReset(PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.AUDIO_RESETTING;
    }

    /**
     * A method used to pause current playback.
     */
    private void releaseAndPause() {
        // Releases only the player, timer, sensor and wakelock. Audio focus and Bluetooth SCO stay
        // held; pause() drops those separately.
        MediaUtils.logAndDump("UnifiedVVM_AudioReset", "ax=doPause");

        // pause the media player instance
        mMediaPlayerWrapper.pause();

        // stop playback timer
        mPlaybackTimer.cancel();

        // release proximity sensor
        mProximitySensor.release();

        // release wakelock
        mScreenLock.release();
    }

    private void handleBluetoothUpdate() {
        MediaUtils.log("UnifiedVVM_AudioReset", "handleBluetoothUpdate : " + "Previous State : " + mStateShifter.getPreviousState());

        // Message 4 is the code Playing passes to setStateInterrupt with a 5000 ms wait when it
        // enters this state. Removing it stops a pending one from firing after this update has
        // been handled.
        if (mInterruptionHandler != null) {
            mInterruptionHandler.removeMessages(4);
        }

        // Every known previous state ends up playing with focus, wakelock and the Bluetooth volume
        // stream. Only an unknown previous state falls back to IDLE.
        switch (mStateShifter.getPreviousState().getType()) {
            // Nothing had started yet. Play the prompt if one is set, otherwise play the file from
            // the start. An empty prompt string counts as no prompt.
            case IDLE: {
                MediaUtils.log("UnifiedVVM_AudioReset", "PromptText: " + mPlayerContext.mPromptText + " PromptType: "
                        + mPlayerContext.mPromptType);

                // since we are using the bluetooth
                mPlayerContext.mAudioFocusListener.requestAudioFocus();

                // acquire wakeLock
                mScreenLock.acquire();

                // set bluetooth stream
                mVolumeControl.setVolumeStreamBluetooth();

                // check if the prompt text is present
                if (mPlayerContext.mPromptText != null && !mPlayerContext.mPromptText.isEmpty()) {
                    // start playing promptText
                    mPromt.playMessage(mPlayerContext.mPromptText, mPlayerContext.mPromptType);

                    // change state
                    mStateShifter.setState(MediaState.PLAYING_PROMT);
                } else {

                    // start the playback timer
                    mPlaybackTimer.schedule();

                    // play from start
                    mMediaPlayerWrapper.play(mPlayerContext.mFilename);

                    // change state
                    mStateShifter.setState(MediaState.PLAYING);
                }

                break;
            }

            // Resume instead of play, so the interrupted message keeps its position.
            case PLAYING: {
                // resume playing audio
                mMediaPlayerWrapper.resume();

                // schedule the playback timer
                mPlaybackTimer.schedule();

                // since we are using the bluetooth, and need focus
                mPlayerContext.mAudioFocusListener.requestAudioFocus();

                // acquire wakelock
                mScreenLock.acquire();

                // set bluetooth stream
                mVolumeControl.setVolumeStreamBluetooth();

                // change state
                mStateShifter.setState(MediaState.PLAYING);
                break;
            }

            // The interrupted prompt is not replayed. The message file starts from its beginning.
            case PLAYING_PROMT: {
                // play the file from the start
                mMediaPlayerWrapper.play(mPlayerContext.mFilename);

                // since we are using the bluetooth, and need focus
                mPlayerContext.mAudioFocusListener.requestAudioFocus();

                // acquire wakelock
                mScreenLock.acquire();

                // set bluetooth stream
                mVolumeControl.setVolumeStreamBluetooth();

                // change state
                mStateShifter.setState(MediaState.PLAYING);

                break;
            }

            // A paused previous state still ends in PLAYING here, not back in PLAYBACK_PAUSED.
            case PLAYBACK_PAUSED: {
                // resume playing audio
                mMediaPlayerWrapper.resume();

                // schedule the playback timer
                mPlaybackTimer.schedule();

                // since we are using the bluetooth, and need focus
                mPlayerContext.mAudioFocusListener.requestAudioFocus();

                // acquire wakelock
                mScreenLock.acquire();

                // set bluetooth stream
                mVolumeControl.setVolumeStreamBluetooth();

                // change state
                mStateShifter.setState(MediaState.PLAYING);

                break;
            }

            // No recovery path for this previous state, so stop the timer and start over from
            // IDLE.
            default: {
                MediaUtils.log("UnifiedVVM_AudioReset", "Previous State Unkown: Resetting system....");
                // cancel the scheduler
                mPlaybackTimer.cancel();

                // change state
                mStateShifter.setState(MediaState.IDLE);

                break;
            }
        }
    }

    @Override
    public void handleBluetoothInterruption() {
        // Uses the same previous-state recovery that a Bluetooth update triggers.
        super.handleBluetoothInterruption();

        MediaUtils.log("UnifiedVVM_AudioReset", "Bluetooth Device Unresponsive! Proceed to play on ear-peice");

        // handle the bluetooth state, as if it got connected in the first place
        handleBluetoothUpdate();
    }

    @Override
    public void handleSpeakerInterruption() {
        // Only PLAYING and PLAYING_PROMT can return to playback on the speaker. Any other previous
        // state drops to IDLE.
        super.handleSpeakerInterruption();

        // switch the states
        switch (mStateShifter.getPreviousState().getType()) {
            case PLAYING: {
                // enable the speaker on the device
                doSpeakerRouting(true);

                // resume media player
                mMediaPlayerWrapper.resume();

                // change state
                mStateShifter.setState(MediaState.PLAYING);

                break;
            }

            // Like the Bluetooth path, the prompt is dropped and the file is played from the
            // start.
            case PLAYING_PROMT: {
                // enable the speaker on the device
                doSpeakerRouting(true);

                // start the playback from the beginning, do not un-pause the file
                mMediaPlayerWrapper.play(mPlayerContext.mFilename);

                // change state
                mStateShifter.setState(MediaState.PLAYING);

                break;
            }

            default: {
                MediaUtils.log("UnifiedVVM_AudioReset", "Invalid State.... PANIC");
                mStateShifter.setState(MediaState.IDLE);
                break;
            }
        }
    }

    @Override
    public void onAudioFocusChanged(int state) {
        super.onAudioFocusChanged(state);

        // Only a focus gain is acted on. Losses while resetting are left to the parent class. Only
        // a previous PLAYING state is resumed; anything else resets to IDLE.
        if (state == AudioManager.AUDIOFOCUS_GAIN) {
            switch (mStateShifter.getPreviousState().getType()) {
                case PLAYING: {
                    // since audio resumption began only after acquiring the focus
                    // player can be resumed here
                    mMediaPlayerWrapper.resume();

                    // start the playback-timer
                    mPlaybackTimer.schedule();

                    // acquire the wakelock
                    mScreenLock.acquire();

                    // enable the proximity sensor
                    mProximitySensor.acquire();

                    // set the state to "playing" mode
                    mStateShifter.setState(MediaState.PLAYING);

                    break;
                }
                default: {
                    MediaUtils.log("UnifiedVVM_AudioReset", "Previous State Unkown: Resetting system....");

                    mStateShifter.setState(MediaState.IDLE);
                    break;
                }
            }
        }
    }

    @Override
    public void onBluetoothConnectionUpdated(int status) {
        // status 0: bluetooth disconnected
        if (status == 0) {
            // A disconnect during the reset is recovered the same way as an SCO connect: by the
            // previous state.
            this.handleBluetoothUpdate();
        }
    }

    @Override
    public void onBluetoothError(int err, int retry) {
        // The retry count is not used here. Any Bluetooth error goes straight to previous-state
        // recovery.
        super.onBluetoothError(err, retry);

        // handle the bluetooth update based on the state
        handleBluetoothUpdate();
    }

    @Override
    public void onBluetoothScoUpdated(int status) {
        super.onBluetoothScoUpdated(status);

        // status 1: sco connected
        if (status == 1) {
            // Only a completed SCO connection leaves this state. Intermediate SCO states wait for
            // the next update.
            this.handleBluetoothUpdate();
        } else {
            MediaUtils.log("UnifiedVVM_AudioReset", "Bluetooth Connecting or disconnected state need not be handled here.....");
        }
    }

    @Override
    public void onCallStateChanged(int state) {
        super.onCallStateChanged(state);
        Log.i("UnifiedVVM_AudioReset", "onCallStateChanged  : " + state);
        // Only ringing is handled. Other call states leave the reset pending.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                pause();
        }
    }

    @Override
    public void pause() {
        // Unlike releaseAndPause() alone, this also drops SCO and audio focus, so a later resume
        // starts from a clean pause.
        super.pause();
        Log.i("UnifiedVVM_AudioReset", "doPause");

        // release the audio player
        releaseAndPause();

        // disconnect the bluetooth
        mAudioControl.disconnectBluetoothSco();

        // release the audio focus
        mPlayerContext.mAudioFocusListener.abandonAudioFocus();

        // change state
        mStateShifter.setState(MediaState.PLAYBACK_PAUSED);

        // update the UI. Playback pause Icon should be instead of playback play icon
        mPlaybackUpdate.onPlaybackPaused();
    }

    @Override
    public void reset() {

        MediaUtils.logAndDump("UnifiedVVM_AudioReset", "ax=reset st=" + getType());

        // Only a previous PLAYING state keeps its position by going to PLAYBACK_PAUSED. Everything
        // else goes to IDLE. No resources are released here.
        switch (mStateShifter.getPreviousState().getType()) {
            case PLAYING: {
                mStateShifter.setState(MediaState.PLAYBACK_PAUSED);
                break;
            }

            default: {
                mStateShifter.setState(MediaState.IDLE);
                break;
            }
        }
    }

    @Override
    public void setInterrupt(int what, int timeOut) {
        // timeOut is a delay in milliseconds. For example, Playing's setStateInterrupt(7, 10000)
        // waits 10 s before message 7 is delivered.
        mInterruptionHandler.sendEmptyMessageDelayed(what, timeOut);
    }

}
