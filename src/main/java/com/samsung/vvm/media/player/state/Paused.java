package com.samsung.vvm.media.player.state;

import android.os.Message;
import android.telephony.TelephonyManager;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

/**
 * Paused state: playback is paused and can be resumed, restarted, seeked or stopped.
 */

public class Paused extends PlayingPausedCommon {

    public Paused(PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.PLAYBACK_PAUSED;
    }

    @Override
    public void onCallStateChanged(int state) {
        // Same call-end sequence as Idle: message 5 now, message 6 after 5 s.
        super.onCallStateChanged(state);

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            MediaUtils.log("UnifiedVVM_Paused", "Call disconnected : send call interruption message to the UI");
            mInterruptionHandler.sendEmptyMessage(5);

            Message m = mInterruptionHandler.obtainMessage(6);
            mInterruptionHandler.sendMessageDelayed(m, 5000L);
        }
    }

    @Override
    public void onHeadsetUpdated(int plugged) {
        super.onHeadsetUpdated(plugged);

        if (plugged == 1) {
            // disable the proximity sensor
            mProximitySensor.release();

            // disable speaker on the arrival of the headset
            if (mAudioControl.isSpeakerOn()) {
                mAudioControl.setSpeakerOff();
            }
        }
    }

    @Override
    public void onSpeakerUpdated(boolean isEnabled) {
        super.onSpeakerUpdated(isEnabled);

        doSpeakerRouting(!isEnabled);
    }

    @Override
    public void play(String promt, String voice, String fileName) {
        // The paused file and timer are stopped before anything new starts. If Bluetooth is
        // needed, the state is set to IDLE before connecting, so it is already IDLE when the
        // connection result arrives.
        super.play(promt, voice, fileName);

        mMediaPlayerWrapper.stop();
        mPlaybackTimer.cancel();

        if (isBluetoothRoutingRequired()) {
            mStateShifter.setState(MediaState.IDLE);
            connectToBluetooth();
            return;
        }

        // acquire the proximity sensor & wakelock, so that UI does not go to sleep state while playing
        mProximitySensor.acquire();
        mScreenLock.acquire();

        // start playing the updated prompt
        mPromt.playMessage(promt, voice);
        // change state
        mStateShifter.setState(MediaState.PLAYING_PROMT);
    }

    @Override
    public void play(String fileName) {
        super.play(fileName);

        // Stops the paused playback before the new file starts. The Bluetooth path also goes to
        // IDLE first.
        mMediaPlayerWrapper.stop();
        if (isBluetoothRoutingRequired()) {
            mStateShifter.setState(MediaState.IDLE);
            connectToBluetooth();
            return;
        }

        // the current state is the paused state, so the audio focus has to be acquired again
        mPlayerContext.mAudioFocusListener.requestAudioFocus();
        // acquire the proximity sensor & wakelock, so that UI does not go to sleep state while playing
        mProximitySensor.acquire();
        mScreenLock.acquire();

        // play the updated file
        mMediaPlayerWrapper.play(fileName);
        // schedule the playback timer
        mPlaybackTimer.schedule();
        // change state
        mStateShifter.setState(MediaState.PLAYING);
    }

    @Override
    public void playPromt(String promt, String voice) {
        super.playPromt(promt, voice);

        // Same sequence as the three-argument play(): stop, cancel the timer, and go to IDLE first
        // if Bluetooth is needed.
        mMediaPlayerWrapper.stop();
        mPlaybackTimer.cancel();

        if (isBluetoothRoutingRequired()) {
            mStateShifter.setState(MediaState.IDLE);
            connectToBluetooth();
            return;
        }

        // acquire the proximity sensor & wakelock, so that UI does not go to sleep state while playing
        mProximitySensor.acquire();
        mScreenLock.acquire();

        // start playing the updated prompt
        mPromt.playMessage(promt, voice);
        // change state
        mStateShifter.setState(MediaState.PLAYING_PROMT);

    }

    @Override
    public void resume() {
        super.resume();

        // If Bluetooth routing was started, the state stays PLAYBACK_PAUSED and nothing resumes
        // here.
        if (doBluetoothRouting()) {
            return;
        }

        // since the current state is just the paused state, we need to acquire the audio focus again

        mPlayerContext.mAudioFocusListener.requestAudioFocus();
        // acquire the proximity sensor & wakelock
        // so that UI does not go to sleep state while playing
        mProximitySensor.acquire();
        mScreenLock.acquire();

        // resume the media player
        mMediaPlayerWrapper.resume();

        // schedule the playback timer
        mPlaybackTimer.schedule();

        // change state
        mStateShifter.setState(MediaState.PLAYING);
    }

    @Override
    public void seekTo(int milliSeconds) {
        super.seekTo(milliSeconds);
        // Moves the position without resuming, so the state stays paused.
        mMediaPlayerWrapper.seekTo(milliSeconds);
    }

    @Override
    public void startFastForward() {
        super.startFastForward();
        // send message for handling fast-forwarding scenario
        mSkipHandler.sendEmptyMessage(1);
    }

    @Override
    public void stop() {
        // Stops the player and timer. Sensor, wakelock and focus were already released when the
        // playback was paused.
        super.stop();

        // stop media-player
        mMediaPlayerWrapper.stop();

        // cancel playback timer
        mPlaybackTimer.cancel();

        // change state to IDLE
        mStateShifter.setState(MediaState.IDLE);
    }

    @Override
    public void stopFastForward() {
        super.stopFastForward();
        mSkipHandler.removeMessages(1);
    }
}
