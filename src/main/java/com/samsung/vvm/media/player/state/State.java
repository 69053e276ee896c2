/*
 * Base of the player and recorder state machine: each IState call here only logs, and subclasses
 * override what their state handles. The constructor copies collaborators from the PlayerContext
 * into protected fields, so all states share the same instances. It also holds the routing
 * helpers. isBluetoothRoutingRequired decides whether SCO must come up. doBluetoothRouting and
 * connectToBluetooth start it, park the shifter in AUDIO_RESETTING and schedule a delayed
 * interrupt. doStopRecording is the common stop path for the recording states.
 */
package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.AlertSound;
import com.samsung.vvm.media.AudioControl;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.IPrompt;
import com.samsung.vvm.media.ProximitySensor;
import com.samsung.vvm.media.ScreenLock;
import com.samsung.vvm.media.VolumeControl;
import com.samsung.vvm.media.player.InterruptionHandler;
import com.samsung.vvm.media.player.MediaPlayerWrapper;
import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.player.SkipHandler;
import com.samsung.vvm.media.player.timer.IPlaybackUpdate;
import com.samsung.vvm.media.player.timer.PlaybackTimer;
import com.samsung.vvm.media.recorder.wrapper.MediaRecorderWrapper;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

public class State implements IState {
    private static final String TAG = "UnifiedVVM_ State";

    /**
     * Set by each subclass constructor; a plain State leaves it null, which getType then returns.
     */
    protected MediaState mType;

    protected VolumeControl mVolumeControl;

    protected ScreenLock mScreenLock;

    protected ProximitySensor mProximitySensor;

    protected IStateShifter mStateShifter;

    protected MediaPlayerWrapper mMediaPlayerWrapper;

    protected IPrompt mPromt;

    protected PlaybackTimer mPlaybackTimer;

    protected IPlaybackUpdate mPlaybackUpdate;

    protected InterruptionHandler mInterruptionHandler;

    protected SkipHandler mSkipHandler;

    protected PlayerContext mPlayerContext;

    protected AudioControl mAudioControl;

    /**
     * Copied once at construction and passed as the limit when RecordingPaused starts a new
     * recording.
     */
    protected int mRecorderMaxDuration;

    protected MediaRecorderWrapper mMediaRecorderWrapper;

    protected IPlayerListener mPlayerListener;

    protected AlertSound mAlertSound;

    /**
     * Keeps State from being built without a PlayerContext, which every field depends on.
     */
    private State() {
    };

    /**
     * References are copied at construction, so later reassignment of a PlayerContext field is not
     * seen. mPlayerContext is kept for values read at call time, such as prompt text, file name
     * and the audio focus listener.
     */
    protected State(final PlayerContext playerContext) {
        mVolumeControl = playerContext.mVolumeControl;
        mScreenLock = playerContext.mScreenLock;
        mProximitySensor = playerContext.mProximitySensor;
        mStateShifter = playerContext.mStateShifter;
        mMediaPlayerWrapper = playerContext.mMediaPlayerWrapper;
        mPromt = playerContext.mPromt;
        mPlaybackTimer = playerContext.mPlaybackTimer;
        mPlaybackUpdate = playerContext.mPlaybackUpdate;
        mInterruptionHandler = playerContext.mInterruptionHandler;
        mSkipHandler = playerContext.mSkipHandler;
        mPlayerContext = playerContext;
        mAudioControl = playerContext.mAudioControl;
        mRecorderMaxDuration = playerContext.mRecorderMaxDuration;
        mMediaRecorderWrapper = playerContext.mMediaRecorderWrapper;
        mPlayerListener = playerContext.mPlayerListener;
        mAlertSound = playerContext.mAlertSounds;
    }

    /**
     * Switches to the Bluetooth volume stream only when SCO is already on. It runs as a side
     * effect of every isBluetoothRoutingRequired call.
     */
    private void setVolumeForBluetoothSco() {
        if (mAudioControl.isBluetoothScoOn()) {
            mVolumeControl.setVolumeStreamBluetooth();
        }
    }

    protected void connectToBluetooth() {
        MediaUtils.logAndDump(TAG, "ax=connectToBluetooth");
        mAudioControl.connectBluetoothSco();
        // AUDIO_RESETTING is set before interrupt 4 is scheduled for 5000 ms later, so events
        // arriving meanwhile reach the resetting state.
        mStateShifter.setState(MediaState.AUDIO_RESETTING);
        mStateShifter.setStateInterrupt(4, 5000);
    }

    /**
     * A true result means an SCO connection was started and the state has moved on, so callers
     * such as Prompt.playAfterIntroduction must not start playback themselves.
     */
    protected boolean doBluetoothRouting() {
        MediaUtils.logAndDump(TAG, "ax=doBluetoothRouting");
        if (isBluetoothRoutingRequired()) {
            connectToBluetooth();
            return true;
        }
        return false;
    }

    protected void doSpeakerRouting(boolean on) {
        MediaUtils.logAndDump(TAG, "ax=doSpeakerRouting");
        if (on) {
            mAudioControl.setSpeakerOn();
        } else {
            mAudioControl.setSpeakerOff();
        }
    }

    /**
     * Shared by Recording and RecordingPaused: the recorder is stopped, the screen lock released,
     * alert sounds re-enabled, and the state returns to IDLE.
     */
    protected void doStopRecording() {
        mMediaRecorderWrapper.stop();
        mScreenLock.release();
        mAlertSound.enable();
        mStateShifter.setState(MediaState.IDLE);
    }

    @Override
    public int getMaxAmplitudeValue() {
        return mMediaRecorderWrapper.getMaxAmplitude();
    }

    @Override
    public MediaState getType() {
        return mType;
    }

    /**
     * Default no-op for interruption callbacks; states that react override these.
     */
    @Override
    public void handleBluetoothInterruption() {
        MediaUtils.logAndDump(TAG, "ax=handleBluetoothInterruption st=" + getType());
    }

    @Override
    public void handleCallInterruption() {
        MediaUtils.logAndDump(TAG, "ax=handleCallInterruption st=" + getType());
    }

    @Override
    public void handleSpeakerInterruption() {
        MediaUtils.logAndDump(TAG, "ax=handleSpeakerInterruption st=" + getType());
    }

    /**
     * Checks run in order and the first match returns false. The phone-route check is skipped when
     * the Bluetooth device is headset-only. Example: speaker off, no wired headset, non-Gear
     * device connected, headset-only, SCO off gives true. Turning the speaker on makes it false at
     * the first check.
     */
    protected boolean isBluetoothRoutingRequired() {
        MediaUtils.logAndDump(TAG, "ax=isBluetoothRoutingRequired");
        setVolumeForBluetoothSco();

        if (mAudioControl.isSpeakerOn()) {
            return false;
        }

        if (mAudioControl.isWiredHeadsetOn()) {
            return false;
        }

        if (mAudioControl.isBluetoothConnected() == false) {
            return false;
        }

        if (mAudioControl.isGear()) {
            return false;
        }

        if (!mAudioControl.isBluetoothHeadSetDeviceOnly()) {
            if (mAudioControl.isAudioRoutedToPhone()) {
                return false;
            }
        }

        if (mAudioControl.isBluetoothScoOn()) {
            return false;
        }

        return true;
    }

    @Override
    public void onAudioFocusChanged(int focusChange) {
        MediaUtils.logAndDump(TAG, "ax=onAudioFocusChanged focus=" + focusChange + " st=" + getType());
    }

    @Override
    public void onBluetoothConnectionUpdated(int state) {
        MediaUtils.logAndDump(TAG, "ax=onBluetoothConnectionUpdated st=" + getType());
    }

    @Override
    public void onBluetoothError(int what, int extra) {
        MediaUtils.logAndDump(TAG, "ax=onBluetoothError wht=" + what + " extra=" + extra + " st=" + getType());
    }

    @Override
    public void onBluetoothScoUpdated(int state) {
        MediaUtils.logAndDump(TAG, "ax=onBluetoothScoUpdated st=" + getType());
    }

    @Override
    public void onCallStateChanged(int callState) {
        MediaUtils.log(TAG, "ax=onCallStateChanged : st=" + getType());
    }

    @Override
    public void onDockUpdated(int state) {
        MediaUtils.log(TAG, "ax=onHeadsetUpdated : dSt=" + state + "st=" + getType());
    }

    @Override
    public void onHeadsetUpdated(int state) {
        MediaUtils.log(TAG, "ax=onHeadsetUpdated : hSt=" + state + "st=" + getType());
    }

    @Override
    public void onPlaybackPrepared(String messageuri, int duration) {
        MediaUtils.log(TAG, "ax=onPlaybackPrepared  st=" + getType());
    }

    @Override
    public void onPromptCompleted(String completionType) {
        MediaUtils.logAndDump(TAG, "ax=onPromptCompleted st=" + getType());
    }

    /**
     * The playback timer is cancelled and rescheduled around seekbar touches only in PLAYING and
     * only when a timer exists; touches in other states do nothing.
     */
    @Override
    public void onSeekbarTouchStart() {
        if (mPlaybackTimer != null) {
            if (mType == MediaState.PLAYING) {
                mPlaybackTimer.cancel();
            }
        }
    }

    @Override
    public void onSeekbarTouchStop() {
        if (mPlaybackTimer != null) {
            if (mType == MediaState.PLAYING) {
                mPlaybackTimer.schedule();
            }
        }
    }

    @Override
    public void onSpeakerUpdated(boolean on) {
        MediaUtils.logAndDump(TAG, "ax=onSpeakerUpdated isSpeakerOn=" + on + " st= " + getType());
    }

    @Override
    public void pause() {
        MediaUtils.logAndDump(TAG, "ax=pause st=" + getType());
    }

    @Override
    public void pauseRecording() {
        MediaUtils.logAndDump(TAG, "ax=pauseRecording st=" + getType());
    }

    @Override
    public void play(String filename) {
        MediaUtils.logAndDump(TAG, "ax=play file=" + filename + " st=" + getType());
    }

    @Override
    public void play(String introTxt, String outroTxt, String filename) {
        MediaUtils.logAndDump(TAG, "ax=playWithIntro file= " + filename + " st=" + getType());
        MediaUtils.log(TAG, "introduction = " + introTxt);
    }

    @Override
    public void playPromt(String prompt, String promptType) {
        MediaUtils.logAndDump(TAG, "ax=playPromt st=" + getType());
    }

    @Override
    public void record(String filename) {
        MediaUtils.logAndDump(TAG, "ax=record file=" + filename + " st=" + getType());
    }

    /**
     * Runs the current state's stop() and stopRecording() first so its own cleanup happens, then frees the player and
     * prompt. Pending handler messages are dropped and the handlers nulled, so a later call skips
     * them.
     */
    @Override
    public void release() {
        MediaUtils.logAndDump(TAG, "ax=release st=" + getType());
        stop();
        stopRecording();
        mMediaPlayerWrapper.release();
        mPromt.release();
        if (mInterruptionHandler != null) {
            mInterruptionHandler.removeCallbacksAndMessages(null);
            mInterruptionHandler = null;
        }
        if (mSkipHandler != null) {
            mSkipHandler.removeCallbacksAndMessages(null);
            mSkipHandler = null;
        }
    }

    @Override
    public void reset() {
        MediaUtils.logAndDump(TAG, "ax=reset st=" + getType());
    }

    @Override
    public void resume() {
        MediaUtils.logAndDump(TAG, "ax=resume st=" + getType());
    }

    @Override
    public void resumeRecording() {
        MediaUtils.logAndDump(TAG, "ax=resumeRecording st=" + getType());
    }

    @Override
    public void seekTo(int position) {
        MediaUtils.log(TAG, "ax=seekTo  selectedPosition=" + position + " st=" + getType());
    }

    @Override
    public void setInterrupt(int state, int delay) {
        MediaUtils.logAndDump(TAG, "ax=setInterrupt st=" + getType() + " what " + state + " delay=" + delay);
    }

    @Override
    public void skipPromt() {
        MediaUtils.logAndDump(TAG, "ax=skipPromt st=" + getType());
    }

    @Override
    public void startFastForward() {
        MediaUtils.log(TAG, "ax=startFastForward  st=" + getType());
    }

    @Override
    public void startRewind() {
        MediaUtils.log(TAG, "ax=startRewind  st=" + getType());
    }

    @Override
    public void stop() {
        MediaUtils.logAndDump(TAG, "ax=stop st=" + getType());
    }

    @Override
    public void stopFastForward() {
        MediaUtils.log(TAG, "ax=stopFastForward  st=" + getType());
    }

    @Override
    public void stopPromt() {
        MediaUtils.logAndDump(TAG, "ax=stopPromt st=" + getType());
    }

    @Override
    public void stopRecording() {
        MediaUtils.logAndDump(TAG, "ax=stopRecording st=" + getType());
    }

    @Override
    public void stopRewind() {
        MediaUtils.log(TAG, "ax=stopRewind  st=" + getType());
    }

}
