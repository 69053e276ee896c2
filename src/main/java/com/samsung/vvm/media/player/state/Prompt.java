/*
 * State while a spoken prompt plays, driven mostly by prompt-completion callbacks. A completion
 * either plays a newly requested prompt, hands an introduction over to playback of the context's
 * file, stops everything after a goodbye, or drops to IDLE for any other type. The startNewPrompt
 * flag records that a new prompt was requested while one was playing, so the next completion plays
 * the prompt text and type held in the player context. stop() releases the sensor, screen lock,
 * SCO link and audio focus before returning to IDLE.
 */
package com.samsung.vvm.media.player.state;

import android.os.Message;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

public class Prompt extends PlayingPromptCommon {

    private static final String TAG = "UnifiedVVM_Prompt";

    /**
     * Set by play with intro and by playPromt. It is read and then cleared in onPromptCompleted,
     * so it affects only the next completion.
     */
    private boolean startNewPrompt = false;

    public Prompt(final PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.PLAYING_PROMT;
    }

    private void playAfterIntroduction(final String filePath) {
        MediaUtils.log(TAG, "playAfterIntroduction");

        // When doBluetoothRouting starts an SCO connection, playback is not started here; the
        // state is already AUDIO_RESETTING with interrupt 4 scheduled.
        if (doBluetoothRouting() == true) {
            return;
        }
        play(filePath);
    }

    @Override
    public void onCallStateChanged(int callState) {
        super.onCallStateChanged(callState);
        // Call state 1 stops the prompt and tears down through stop(). For 0, message 1 is sent at
        // once, the prompt is stopped, the sensor and lock are released, and message 2 follows
        // after 5000 ms. This path does not change the state.
        switch (callState) {
            case 1:
                stopPromt();
                break;
            case 0:
                MediaUtils.log(TAG, "Call disconnected : stop prompt and send call interruption message to the UI");
                mInterruptionHandler.sendEmptyMessage(1);
                mPromt.stopMessage();
                mProximitySensor.release();
                mScreenLock.release();
                Message message = mInterruptionHandler.obtainMessage(2);
                mInterruptionHandler.sendMessageDelayed(message, 5000);
                break;
        }
    }

    @Override
    public void onHeadsetUpdated(int state) {
        super.onHeadsetUpdated(state);
        // Headset state 0 reconnects SCO when Bluetooth is connected, otherwise it acquires the
        // sensor. State 1 releases the sensor and turns off the speaker and SCO if they are on.
        switch (state) {
            case 0:
                if (mAudioControl.isBluetoothConnected()) {
                    mAudioControl.connectBluetoothSco();
                } else {
                    mProximitySensor.acquire();
                }
                break;
            case 1:
                mProximitySensor.release();
                if (mAudioControl.isSpeakerOn()) {
                    mAudioControl.setSpeakerOff();
                }
                if (mAudioControl.isBluetoothScoOn()) {
                    mAudioControl.stopBluetoothSco();
                }
                break;
        }
    }

    @Override
    public void onPromptCompleted(String completionType) {
        super.onPromptCompleted(completionType);
        MediaUtils.log(TAG, "mStartNewPrompt = " + startNewPrompt);
        // The flag is checked before the completion type, so a pending new prompt wins over every
        // type. Type matching ignores case, and the flag is cleared after whichever branch ran.
        if (startNewPrompt == true) {
            mPromt.playMessage(mPlayerContext.mPromptText, mPlayerContext.mPromptType);
        } else if ("INTRODUCTION".equalsIgnoreCase(completionType)) {
            playAfterIntroduction(mPlayerContext.mFilename);
        } else if ("GOODBYE".equalsIgnoreCase(completionType)) {
            stopPromt();
        } else {
            MediaUtils.log(TAG, "Unknown Prompt type encountered");
            mStateShifter.setState(MediaState.IDLE);
        }
        startNewPrompt = false;
    }

    @Override
    public void play(String filename) {
        // The prompt is stopped before the file starts, then the state switches to PLAYING, which
        // handles later events.
        super.play(filename);
        mPromt.stopMessage();
        mMediaPlayerWrapper.play(filename);
        mStateShifter.setState(MediaState.PLAYING);
    }

    @Override
    public void play(String introText, String outroText, String filename) {
        super.play(introText, outroText, filename);
        // Only stops the current prompt and sets the flag; the prompt played next comes from the
        // player context when the completion arrives.
        startNewPrompt = true;
        mPromt.stopMessage();
    }

    @Override
    public void playPromt(String prompt, String promptType) {
        super.playPromt(prompt, promptType);
        startNewPrompt = true;
        mPromt.stopMessage();
    }

    @Override
    public void skipPromt() {
        super.skipPromt();
        mPromt.stopMessage();
    }

    @Override
    public void startRewind() {
        MediaUtils.log(TAG, "ax=startRewind  st=" + getType());
    }

    @Override
    public void stop() {
        // Teardown order is: prompt stopped, sensor and lock released, SCO disconnected, audio
        // focus abandoned, and finally IDLE, so the state changes only after cleanup.
        super.stop();
        mPromt.stopMessage();
        mProximitySensor.release();
        mScreenLock.release();
        mAudioControl.disconnectBluetoothSco();
        mPlayerContext.mAudioFocusListener.abandonAudioFocus();
        mStateShifter.setState(MediaState.IDLE);
    }

    @Override
    public void stopPromt() {
        // Ending a prompt takes the full stop() path, so resources are released and the state
        // becomes IDLE.
        super.stopPromt();
        stop();
    }

    @Override
    public void stopRewind() {
        MediaUtils.log(TAG, "ax=stopRewind  st=" + getType());
    }
}
