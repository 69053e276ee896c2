package com.samsung.vvm.media.player.state;

import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

/**
 * Playing state extends PlayingPromptCommon and handles audio focus, bluetooth, headset and call
 * state changes while a message is being played.
 */

public class Playing extends PlayingPromptCommon {

    /**
     * Static, so it is shared by every Playing instance. It is set by startFastForward(), cleared
     * by stopFastForward(), and read by stop().
     */
    private static boolean fastForwarding = false;

    public Playing(PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.PLAYING;
    }

    /**
     * A method used to pause current playback.
     */
    private void releaseAndPause() {
        // Keeps audio focus and Bluetooth SCO so that AUDIO_RESETTING can resume quickly. pause()
        // releases them as well.
        MediaUtils.logAndDump("UnifiedVVM_Playing", "ax=doPause");
        // pause the player
        mMediaPlayerWrapper.pause();

        // pause the playback timer
        mPlaybackTimer.cancel();

        // disable the proximity sensor
        mProximitySensor.release();

        // disable the wakelock
        mScreenLock.release();
    }

    @Override
    public void onAudioFocusChanged(int state) {
        super.onAudioFocusChanged(state);

        switch (state) {
            // Transient loss is acted on only when no call is active. Playback moves to
            // AUDIO_RESETTING with message 7 due in 10 s. Permanent loss does a full pause
            // instead.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // fall-through
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (ConnectionManager.getInstance().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    // perform all the required cleanups
                    releaseAndPause();

                    // change state in order to get back the audio focus
                    mStateShifter.setState(MediaState.AUDIO_RESETTING);

                    // trigger callback after 10 seconds
                    mStateShifter.setStateInterrupt(7, 10000);

                    // update UI
                    mPlaybackUpdate.onPlaybackPaused();
                }

                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                pause();
                break;
        }
    }

    @Override
    public void onBluetoothConnectionUpdated(int status) {
        super.onBluetoothConnectionUpdated(status);

        // incase we need to route the audio on the bluetooth, and it was already routed, just
        // get out.
        if (mAudioControl.isBluetoothScoOn()) {
            return;
        }

        // if the phone is not idle, leave the routing alone
        if (ConnectionManager.getInstance().getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        // depending on the connection status we need to do a couple of operations
        if (status == 1) {
            // perform all the required cleanups
            releaseAndPause();

            // wait for sometime, and enable the bluetooth sco
            mAudioControl.doWaitAndConnectBluetoothSco();

            // change state
            mStateShifter.setState(MediaState.AUDIO_RESETTING);

            // trigger guard after 5 seconds
            mStateShifter.setStateInterrupt(4, 5000);

            // update UI
            mPlaybackUpdate.onPlaybackPaused();

        } else if (status == 0) {
            // re-enable the proximity sensor
            mProximitySensor.acquire();

            // change stream back to ear-speaker
            mVolumeControl.setVolumeStreamPhone();
        }
    }

    @Override
    public void onCallStateChanged(int state) {
        super.onCallStateChanged(state);

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            MediaUtils.log("UnifiedVVM_Playing", "Call disconnected : intiate pause and resume");
            // Message 1 is sent now and message 2 after 5000 ms (or the debug value). The playback
            // is paused between them.
            mInterruptionHandler.sendEmptyMessage(1);

            // pause the playback
            releaseAndPause();

            // update the UI
            mPlaybackUpdate.onPlaybackPaused();

            // stop the call interruption after the delay
            int callIntTime = 5000;
            if (Debug.DEBUG) {
                callIntTime = Debug.MEDIA_CALL_INTERRUPT_TIME;
            }
            mInterruptionHandler.sendEmptyMessageDelayed(2, callIntTime);
        } else if (TelephonyManager.CALL_STATE_RINGING == state) {
            pause();
        }
    }

    @Override
    public void onHeadsetUpdated(int plugged) {
        super.onHeadsetUpdated(plugged);

        switch (plugged) {
            case 0:
                // 0 means the headset was removed. With Bluetooth connected, only the player is
                // paused. The timer, sensor and wakelock stay held while SCO connects under the
                // same 5 s guard as a Bluetooth connection.
                if (mAudioControl.isBluetoothConnected()) {
                    // if bluetooth is already connected, reset the bluetooth connection in order to route audio to bluetooth

                    // temporarily pause the player
                    mMediaPlayerWrapper.pause();

                    // connect the audio over bluetooth
                    mAudioControl.connectBluetoothSco();

                    // set the state as audio resetting
                    mStateShifter.setState(MediaState.AUDIO_RESETTING);

                    // Trigger the scheduler for five seconds
                    mStateShifter.setStateInterrupt(4, 5000);
                } else {
                    // acquire the proximity sensor on disconnecting the headset
                    mProximitySensor.acquire();
                }
                break;

            // 1 means a headset was plugged in. Speaker and SCO are turned off so the audio goes
            // to the headset.
            case 1:
                // release the proximity sensor on the first arrival of any headset
                mProximitySensor.release();

                // disable speaker on the arrival of the headset
                if (mAudioControl.isSpeakerOn()) {
                    mAudioControl.setSpeakerOff();
                }

                // disable bluetooth on headset plug too
                if (mAudioControl.isBluetoothScoOn()) {
                    mAudioControl.stopBluetoothSco();
                }

                // set stream to ear-speaker
                mVolumeControl.setVolumeStreamPhone();

                break;
        }
    }

    @Override
    public void pause() {
        super.pause();

        // pause the media player
        releaseAndPause();

        // stop the bluetooth sco voice call
        mAudioControl.disconnectBluetoothSco();

        // on pausing abandon the audio focus
        mPlayerContext.mAudioFocusListener.abandonAudioFocus();

        // change the state of the player to pause
        mStateShifter.setState(MediaState.PLAYBACK_PAUSED);

        // notify the UI for updating UI

        mPlaybackUpdate.onPlaybackPaused();
    }

    @Override
    public void play(String fileName) {
        // The current file is stopped and released before the new one starts. The state stays
        // PLAYING and the timer keeps running.
        super.play(fileName);

        // stop and release the current playback
        mMediaPlayerWrapper.stop();
        mMediaPlayerWrapper.release();
        // play the new file
        mMediaPlayerWrapper.play(fileName);
    }

    @Override
    public void play(String promt, String voice, String fileName) {
        // The file and timer are stopped before the prompt starts. The file argument is not played
        // here.
        super.play(promt, voice, fileName);

        // stop the player
        mMediaPlayerWrapper.stop();
        // cancel the playback timer
        mPlaybackTimer.cancel();
        mPromt.playMessage(promt, voice);
        // change the state player
        mStateShifter.setState(MediaState.PLAYING_PROMT);
    }

    @Override
    public void playPromt(String promt, String voice) {
        super.playPromt(promt, voice);

        // stop the player
        mMediaPlayerWrapper.stop();
        // cancel the playback timer
        mPlaybackTimer.cancel();
        mPromt.playMessage(promt, voice);
        // change the state player
        mStateShifter.setState(MediaState.PLAYING_PROMT);
    }

    @Override
    public void seekTo(int milliSeconds) {
        super.seekTo(milliSeconds);
        mMediaPlayerWrapper.seekTo(milliSeconds);
    }

    @Override
    public void startFastForward() {
        super.startFastForward();
        fastForwarding = true;

        // send message for handling fast-forwarding scenario
        mSkipHandler.sendEmptyMessage(1);
    }

    @Override
    public void stop() {
        // Ordered so that pending fast-forward messages are removed and resources freed before the
        // state becomes IDLE.
        super.stop();

        // release the proximity sensor
        mProximitySensor.release();

        // release the wakelock
        mScreenLock.release();

        // stop the fast forward if playing
        if (fastForwarding) {
            stopFastForward();
        }

        // stop the media player
        mMediaPlayerWrapper.stop();
        // abandon the audio focus
        mPlayerContext.mAudioFocusListener.abandonAudioFocus();

        // disconnect the bluetooth sco, if present
        mAudioControl.disconnectBluetoothSco();

        // cancel the playback timer
        mPlaybackTimer.cancel();

        // change state to IDLE
        mStateShifter.setState(MediaState.IDLE);
    }

    @Override
    public void stopFastForward() {
        super.stopFastForward();
        fastForwarding = false;
        mSkipHandler.removeMessages(1);
    }
}
