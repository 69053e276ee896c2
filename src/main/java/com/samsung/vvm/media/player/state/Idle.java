package com.samsung.vvm.media.player.state;

import android.os.Message;
import android.telephony.TelephonyManager;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

public class Idle extends State {

    /**
     * Constructing this state releases the sensor and wakelock, restores the phone volume stream
     * and cancels the timer, so playback resources start from released.
     */
    public Idle(PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.IDLE;

        // disable the proximity sensor
        mProximitySensor.release();
        // release the wakelock
        mScreenLock.release();

        // set the stream to volume_stream_phone
        mVolumeControl.setVolumeStreamPhone();

        // cancel the playback timer
        mPlaybackTimer.cancel();

        // enable alert sound here
        if (mAlertSound != null) {
            // Re-enabled here because record() disables it.
            mAlertSound.enable();
        }
    }

    @Override
    public void onCallStateChanged(int state) {
        super.onCallStateChanged(state);

        // After a call ends, message 5 is sent at once and message 6 after 5000 ms, that is 5 s
        // later.
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            // trigger call interruption now and stop it after five seconds
            mInterruptionHandler.sendEmptyMessage(5);

            Message m = mInterruptionHandler.obtainMessage(6);
            mInterruptionHandler.sendMessageDelayed(m, 5000L);
        }
    }

    @Override
    public void onHeadsetUpdated(int plugged) {
        super.onHeadsetUpdated(plugged);

        // 1 means the headset was plugged in. The sensor is released and the speaker turned off so
        // audio goes to the headset.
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
    public void play(String fileName) {
        MediaUtils.log("UnifiedVVM_Idle", "Initiating the playback sequence");

        super.play(fileName);
        // When Bluetooth routing is started, nothing plays and the state stays IDLE.
        if (doBluetoothRouting()) {
            // if bluetooth routing, don't play anything
            return;
        }

        // enable the proximity sensor
        mProximitySensor.acquire();

        // enable the wakelock
        mScreenLock.acquire();

        // start the playback timer
        mPlaybackTimer.schedule();

        // Focus is requested after the sensor, wakelock and timer are set up but before the player
        // starts.
        mPlayerContext.mAudioFocusListener.requestAudioFocus();
        // play the actual file
        mMediaPlayerWrapper.play(fileName);

        // on playing the actual message shift to playing state
        mStateShifter.setState(MediaState.PLAYING);
    }

    @Override
    public void play(String msgText, String msgLang, String fileName) {
        MediaUtils.log("UnifiedVVM_Idle", "Initiating the playback sequence with a prompt");
        super.play(msgText, msgLang, fileName);
        // Same Bluetooth early return as play(fileName). No prompt is started while routing.
        if (doBluetoothRouting()) {
            // if bluetooth routing, don't play anything
            return;
        }

        // since no previous playback is happening here, and we are not using bluetooth,
        // we need to acquire the audio focus afterwards
        mPlayerContext.mAudioFocusListener.requestAudioFocus();
        // enable the proximity sensor
        mProximitySensor.acquire();

        // enable the wakelock
        mScreenLock.acquire();

        // play the prompt message
        mPromt.playMessage(msgText, msgLang);

        // on playing the actual message shift to playing_promt state
        mStateShifter.setState(MediaState.PLAYING_PROMT);
    }

    @Override
    public void playPromt(String msgText, String msgLang) {

        super.playPromt(msgText, msgLang);
        if (doBluetoothRouting()) {
            // if bluetooth routing, don't play anything
            return;
        }

        // since no previous playback is happening here, and we are not using bluetooth,
        // we need to acquire the audio focus afterwards

        mPlayerContext.mAudioFocusListener.requestAudioFocus();
        // enable the proximity sensor
        mProximitySensor.acquire();

        // enable the wakelock
        mScreenLock.acquire();

        // play the prompt message
        mPromt.playMessage(msgText, msgLang);

        // on playing the actual message shift to playing_promt state
        mStateShifter.setState(MediaState.PLAYING_PROMT);
    }

    @Override
    public void record(String fileName) {
        // Recording does not change state. The player stays in IDLE while the recorder runs.
        super.record(fileName);

        // enable the wakelock
        mScreenLock.acquire();

        // disable the alert sound while recording
        mAlertSound.disable();

        // record the message
        mMediaRecorderWrapper.record(fileName, mRecorderMaxDuration);
    }
}
