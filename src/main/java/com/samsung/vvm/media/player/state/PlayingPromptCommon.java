/*
 * Shared handling, for the playing and prompt states, of audio-route events: Bluetooth SCO, dock
 * and speaker changes each run the base handler first and then adjust the proximity sensor, volume
 * stream and speaker routing. When a speaker change needs the SCO link brought up or torn down,
 * output is halted through doPauseOrStop, the state shifter is parked in AUDIO_RESETTING and an
 * interrupt id is scheduled with a delay. mType, set by each subclass constructor, decides whether
 * the media player or the prompt gets halted.
 */
package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;

public class PlayingPromptCommon extends PlayingPausedCommon {
    protected PlayingPromptCommon(final PlayerContext playerContext) {
        super(playerContext);
    }

    /**
     * Only the PLAYING type pauses the media player; every other type, such as the prompt state,
     * stops the prompt message instead.
     */
    protected void doPauseOrStop() {
        if (mType == MediaState.PLAYING) {
            mMediaPlayerWrapper.pause();
        } else {
            mPromt.stopMessage();
        }
    }

    @Override
    public void onBluetoothScoUpdated(int state) {
        super.onBluetoothScoUpdated(state);
        // For state 1 the sensor is released and volume follows the Bluetooth stream. For 0 the
        // phone stream, sensor and SCO stop are applied only when neither SCO nor A2DP is still
        // on. Other values do nothing here.
        switch (state) {
            case 1:
                mProximitySensor.release();
                mVolumeControl.setVolumeStreamBluetooth();
                break;
            case 0:
                if (!mAudioControl.isBluetoothScoOn() && !mAudioControl.isBluetoothA2dpOn()) {
                    mProximitySensor.acquire();
                    mVolumeControl.setVolumeStreamPhone();
                    mAudioControl.stopBluetoothSco();
                }
                break;
        }
    }

    @Override
    public void onDockUpdated(int state) {
        super.onDockUpdated(state);
        // Dock state 0 re-acquires the proximity sensor; any other value releases it.
        if (state == 0) {
            mProximitySensor.acquire();
        } else {
            mProximitySensor.release();
        }

    }

    @Override
    public void onSpeakerUpdated(boolean on) {
        super.onSpeakerUpdated(on);
        // interrupt id and delay in milliseconds passed to the state shifter
        int state = 0;
        int delay = 0;
        if (on) {
            // A connected Bluetooth device that is not Gear takes the SCO path, with interrupt 4
            // after 5000 ms, the same pair connectToBluetooth uses. Otherwise the speaker is
            // routed off and the sensor acquired, with no interrupt.
            if (mAudioControl.isBluetoothConnected() && !mAudioControl.isGear()) {
                doPauseOrStop();
                doSpeakerRouting(false);
                mAudioControl.connectBluetoothSco();
                state = 4;
                delay = 5000;
                mStateShifter.setState(MediaState.AUDIO_RESETTING);
            } else {
                doSpeakerRouting(false);
                mProximitySensor.acquire();
                return;
            }
        } else {
            mProximitySensor.release();
            // Without SCO on, only speaker routing changes and the method returns. With SCO on,
            // output is halted, SCO stopped and interrupt 3 is scheduled after 1500 ms.
            if (!mAudioControl.isBluetoothScoOn()) {
                doSpeakerRouting(true);
                return;
            }
            doPauseOrStop();
            mAudioControl.stopBluetoothSco();
            state = 3;
            delay = 1500;
            mStateShifter.setState(MediaState.AUDIO_RESETTING);
        }
        // Reached only from the two SCO branches, because the other paths return early, so the
        // initial zeros are never passed.
        mStateShifter.setStateInterrupt(state, delay);
    }

}
