/*
 * Playback control built as a state machine: every IPlayer command and every callback from the
 * media player wrapper, audio focus, Bluetooth, headset, speaker and call-state sources is
 * forwarded to the current IState object, while Player relays notifications to the
 * IPlayerListener. The constructor builds the collaborators in dependency order, bundles them into
 * one PlayerContext shared by all states, registers for call-state changes and enters IDLE. States
 * switch the machine through setState, because Player passes itself to them as the IStateShifter;
 * each switch creates a fresh state object and keeps the old one as the previous state. release
 * must come last, since it nulls the shared context and turns later setState calls into no-ops.
 */
package com.samsung.vvm.media.player;

import android.content.Context;
import android.os.Handler;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.connectivity.DefaultConnectivityCallBackImpl;
import com.samsung.vvm.media.AudioControl;
import com.samsung.vvm.media.AudioFocusListener;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.IPromptCallback;
import com.samsung.vvm.media.player.state.AudioReset;
import com.samsung.vvm.media.player.state.CallInterrupt;
import com.samsung.vvm.media.player.state.IState;
import com.samsung.vvm.media.player.state.IStateShifter;
import com.samsung.vvm.media.player.state.Idle;
import com.samsung.vvm.media.player.state.Paused;
import com.samsung.vvm.media.player.state.Playing;
import com.samsung.vvm.media.player.state.Prompt;
import com.samsung.vvm.media.player.state.Recording;
import com.samsung.vvm.media.player.state.RecordingPaused;
import com.samsung.vvm.media.player.timer.IPlaybackUpdate;
import com.samsung.vvm.media.player.timer.PlaybackTimer;
import com.samsung.vvm.media.player.wrapper.IMediaPlayerListener;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

public class Player implements IPlayer, IMediaPlayerListener, IStateShifter, IPromptCallback, IPlaybackUpdate {
    //------------------------------------------------------------------
    // Attributes - Private Section
    //------------------------------------------------------------------
    private static final String TAG = "UnifiedVVM_Player";
    /**
     * May be null, either after release or when updateListener is given null, so every
     * notification below checks it before calling.
     */
    private IPlayerListener playerListener;
    private AudioControl audioControl;
    private AudioFocusListener audioFocusListener;
    private InterruptionHandler interruptionHandler;
    private MediaPlayerWrapper mediaPlayerWrapper;
    private PlaybackTimer playbackTimer;

    /**
     * Call-state changes reach the current state before the listener; the callback is registered
     * in the public constructor and unregistered in release.
     */
    DefaultConnectivityCallBackImpl connectivityCallback = new DefaultConnectivityCallBackImpl() {
        @Override
        public void onCallStateChanged(int callSt) {
            MediaUtils.logAndDump(TAG, "ax=onCallStateChanged callSt=" + callSt + " st=" + mState.getType());
            mState.onCallStateChanged(callSt);
            if (playerListener != null) {
                playerListener.getCallState(callSt);
            }
        }
    };

    /**
     * Written only by setState; the public constructor sets it to Idle, so the forwarding methods
     * call it without a null check.
     */
    protected IState mState;
    /**
     * Holds the state replaced by the most recent setState call, which states can read back
     * through getPreviousState.
     */
    protected IState mPreviousState;
    /**
     * One instance shared by every state object; set to null by release, which makes setState
     * return early from then on.
     */
    protected PlayerContext mPlayerContext;

    /**
     * mKey and mDuration are cached from onPlaybackPrepared so that updateListener can replay the
     * prepared event to a newly attached listener.
     */
    private String mKey;
    private int mDuration;

    //------------------------------------------------------------------
    // Constructor - Public Section
    //------------------------------------------------------------------
    protected Player() {

    }

    /**
     * PlaybackTimer needs the wrapper and PlayerContext needs every collaborator, so the
     * construction order below matters.
     */
    public Player(Context context, IPlayerListener listener, AudioControl audioControl,
                  int playlistType) {
        this.audioControl = audioControl;

        // Player itself is handed to the focus listener, the wrapper, the timer and the
        // interruption handler, so their events come back through the callbacks in this class.
        audioFocusListener = new AudioFocusListener(this.audioControl, this);
        mediaPlayerWrapper = new MediaPlayerWrapper(this, context);
        playbackTimer = new PlaybackTimer(mediaPlayerWrapper, this);
        playerListener = listener;

        interruptionHandler = new InterruptionHandler(listener, this, this);

        // Setup context
        mPlayerContext = new PlayerContext(Vmail.getAppContext(), mediaPlayerWrapper, this,
                playbackTimer, this, this, interruptionHandler, audioControl, audioFocusListener, playerListener, playlistType);

        // Registration happens before the first state exists, so a call-state change arriving at
        // once would reach a null mState.
        ConnectionManager.getInstance().register(connectivityCallback);

        // Set initial player state
        setState(MediaState.IDLE);
        // setState stored the still-null mState as the previous state, so this points it at the
        // initial Idle state instead.
        mPreviousState = mState;
        MediaUtils.logAndDump(TAG, "ax=" + "PlayerCreated");
    }

    //------------------------------------------------------------------
    // IPlayer interface
    //------------------------------------------------------------------
    @Override
    public int getCallState() {
        // Call state is read from the shared ConnectionManager rather than tracked here.
        return ConnectionManager.getInstance().getCallState();
    }

    @Override
    public int getCurrentPostion() {
        return mediaPlayerWrapper.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayerWrapper.getDuration();
    }

    @Override
    public String getKey() {
        return mKey;
    }

    @Override
    public IState getPreviousState() {
        return mPreviousState;
    }

    @Override
    public MediaState getState() {
        return mState.getType();
    }

    @Override
    public void handleBluetoothInterruption() {
        mState.handleBluetoothInterruption();
    }

    @Override
    public void handleCallInterruption() {
        mState.handleCallInterruption();
    }

    @Override
    public void handleSpeakerInterruption() {
        mState.handleSpeakerInterruption();
    }

    @Override
    public boolean isBluetoothScoOn() {
        return audioControl.isBluetoothScoOn();
    }

    @Override
    public boolean isDocked() {
        return audioControl.isDocked();
    }

    @Override
    public boolean isHeadsetOn() {
        return audioControl.isWiredHeadsetOn();
    }

    @Override
    public boolean isSpeakerOn() {
        return audioControl.isSpeakerOn();
    }

    @Override
    public void onAudioFocusChanged(int audioFocusState) {
        mState.onAudioFocusChanged(audioFocusState);
    }

    @Override
    public void onBluetoothConnectionUpdated(int state) {
        mState.onBluetoothConnectionUpdated(state);
    }

    /**
     * The listener is always told UNABLE_TO_CONNECT, whatever the old and new state values were.
     */
    @Override
    public void onBluetoothError(int oldState, int newState) {
        mState.onBluetoothError(oldState, newState);
        // Notify the error message
        if (playerListener != null) {
            playerListener.onBluetoothError(BluetoothError.UNABLE_TO_CONNECT);
        }
    }

    @Override
    public void onBluetoothScoUpdated(int state) {
        mState.onBluetoothScoUpdated(state);
        if (playerListener != null) {
            playerListener.onBluetoothScoUpdate(state);
        }
    }

    /**
     * Dock changes are passed to the state as a headset update, and the listener is not notified.
     */
    @Override
    public void onDockUpdated(int state) {
        mState.onHeadsetUpdated(state);
    }

    @Override
    public void onHeadsetUpdated(String name, int state) {
        mState.onHeadsetUpdated(state);
        if (playerListener != null) {
            playerListener.onHeadsetUpdate(name, state);
        }
    }

    @Override
    public void onPlaybackCompleted(String key) {
        MediaUtils.logAndDump(TAG, "ax=" + "PlaybackCompleted");
        if (playerListener != null) {
            playerListener.onPlaybackCompleted(this);
        }
    }

    /**
     * The player is forced to IDLE before the listener hears of the error, so it receives
     * onStateChanged(IDLE) first and then onPlaybackError.
     */
    @Override
    public void onPlaybackError(String key, int what, int extra) {
        MediaUtils.logAndDump(TAG, "ax=" + "onPlaybackError file=" + key + " wht= " + what + " extra=" + extra);
        setState(MediaState.IDLE);
        if (playerListener != null) {
            playerListener.onPlaybackError(this, what, extra);
        }
    }

    @Override
    public void onPlaybackPaused() {
        if (playerListener != null) {
            playerListener.onPlaybackPaused(this);
        }
    }

    @Override
    public void onPlaybackPrepared(String key, int duration) {
        // The key and duration are cached before forwarding, so that a state or listener reacting
        // to the event sees them through getKey.
        mKey = key;
        mDuration = duration;
        mState.onPlaybackPrepared(key, duration);
        if (playerListener != null) {
            playerListener.onPlaybackPrepared(this, key, duration);
        }
    }

    @Override
    public void onPlaybackResumed() {
        if (playerListener != null) {
            playerListener.onPlaybackResumed(this);
        }
    }

    @Override
    public void onPlaybackUpdated(int value) {
        if (playerListener != null) {
            playerListener.onPlaybackUpdated(value);
        }
    }

    /**
     * On success the listener is told before the state; onPromtError below reverses that order,
     * reports the error as a normal completion and drops the error code.
     */
    @Override
    public void onPromtCompleted(String key) {
        MediaUtils.log(TAG, "ax=onPromtCompleted messageId=" + key);
        if (playerListener != null) {
            playerListener.onPromptCompleted(key);
        }
        mState.onPromptCompleted(key);
    }

    @Override
    public void onPromtError(int error, String key) {
        mState.onPromptCompleted(key);
        if (playerListener != null) {
            playerListener.onPromptCompleted(key);
        }
    }

    @Override
    public void onScoverUpdated(boolean open) {
        if (playerListener != null) {
            playerListener.onScoverUpdated(open);
        }
    }

    public void onSeekbarTouchStart() {
        mState.onSeekbarTouchStart();
    }

    public void onSeekbarTouchStop() {
        mState.onSeekbarTouchStop();
    }

    @Override
    public void onSpeakerUpdated() {
        if (playerListener != null) {
            playerListener.onSpeakerUpdate(audioControl.isSpeakerOn());
        }
    }

    @Override
    public void pausePlayback() {
        mState.pause();
    }

    /**
     * Plain file playback: the prompt fields are cleared so that states reading PlayerContext see
     * no pending prompt, and they are written before the state's play runs.
     */
    @Override
    public void play(String key) {
        mPlayerContext.mFilename = key;
        mPlayerContext.mPromptText = "";
        mPlayerContext.mPromptType = "";

        mState.play(key);
    }

    /**
     * Plays the messageId as an INTRODUCTION prompt and keeps the file key, so the state can play
     * the file after the prompt.
     */
    @Override
    public void play(String messageId, String key) {
        mPlayerContext.mFilename = key;
        mPlayerContext.mPromptText = messageId;
        mPlayerContext.mPromptType = "INTRODUCTION";

        mState.play(messageId, "INTRODUCTION", key);
    }

    /**
     * A GOODBYE prompt with no file: mFilename is emptied so that states see nothing to play
     * afterwards.
     */
    @Override
    public void playPromt(String key) {
        mPlayerContext.mFilename = "";
        mPlayerContext.mPromptText = key;
        mPlayerContext.mPromptType = "GOODBYE";

        mState.playPromt(key, "GOODBYE");
    }

    /**
     * Order matters: the state releases while the context still exists, the listener is dropped so
     * no further notifications go out, then audio focus, the call-state callback, queued
     * interruption messages and the context are released in turn.
     */
    @Override
    public void release() {
        mState.release();
        playerListener = null;

        audioFocusListener.abandonAudioFocus();

        ConnectionManager.getInstance().unregister(connectivityCallback);

        if (interruptionHandler != null) {
            // Clear all pending messages from the queue before removing it
            interruptionHandler.removeCallbacksAndMessages(null);
            interruptionHandler = null;
        }

        mPlayerContext = null;
        playbackTimer.release();
    }

    @Override
    public void reset() {
        mState.reset();
    }

    @Override
    public void resumePlayback() {
        mState.resume();
    }

    @Override
    public void seekTo(int what) {
        mState.seekTo(what);
    }

    @Override
    public void setKey(String key) {
        this.mKey = key;
    }

    /**
     * The state is notified only when the speaker is currently on, and it is then always given
     * true.
     */
    @Override
    public void setSpeakerOff() {
        boolean isSpeakerOn = audioControl.isSpeakerOn();
        if (audioControl.isSpeakerOn()) {
            mState.onSpeakerUpdated(isSpeakerOn);
        }
    }

    /**
     * A new state object is built on every call, so anything a state must keep across transitions
     * has to live in PlayerContext. Unknown values fall back to Idle, and the listener receives
     * the current call state together with the requested newState, even when that fell back to
     * Idle.
     */
    @Override
    public void setState(MediaState newState) {
        MediaUtils.logAndDump(TAG, "ax=setState newSt=" + newState + " mSt=" + (mState == null ? "null" : mState.getType())
                + " pSt=" + (mPreviousState == null ? "null" : mPreviousState.getType()));
        // After release the context is null, so transitions requested by late callbacks are
        // ignored rather than creating states without a context.
        if (mPlayerContext == null) return;
        mPreviousState = mState;

        switch (newState) {
            case PLAYING:
                mState = new Playing(mPlayerContext);
                break;
            case PLAYING_PROMT:
                mState = new Prompt(mPlayerContext);
                break;
            case PLAYBACK_PAUSED:
                mState = new Paused(mPlayerContext);
                break;
            case IDLE:
                mState = new Idle(mPlayerContext);
                break;
            case AUDIO_RESETTING:
                mState = new AudioReset(mPlayerContext);
                break;
            case CALL_INTERRUPT:
                mState = new CallInterrupt(mPlayerContext);
                break;
            case RECORDING:
                mState = new Recording(mPlayerContext);
                break;
            case RECORDING_PAUSED:
                mState = new RecordingPaused(mPlayerContext);
                break;
            default:
                MediaUtils.log(TAG, "Unknown state... Cannot move to a state that we donot know...!");
                mState = new Idle(mPlayerContext);
                break;
        }
        if (playerListener != null) {
            playerListener.onStateChanged(getCallState(), newState);
        }
    }

    @Override
    public void setStateInterrupt(int oldState, int newState) {
        mState.setInterrupt(oldState, newState);
    }

    @Override
    public void skipPrompt() {
        mState.skipPromt();
    }

    @Override
    public void startFastForward() {
        mState.startFastForward();
    }

    @Override
    public void startRewind() {
        mState.startRewind();
    }

    @Override
    public void stopFastForward() {
        mState.stopFastForward();
    }

    @Override
    public void stopPlayback() {
        mState.stop();
    }

    @Override
    public void stopRewind() {
        mState.stopRewind();
    }

    @Override
    public String toString() {
        // Both parts go into logs; mKey is null until a prepare or setKey.
        String strState = " mState=" + mState;
        String strFile = " mFileName=" + mKey;

        return strState + strFile;
    }

    @Override
    public void toggleBluetooth() {
        // Not supported
    }

    @Override
    public void toggleSpeaker() {
        // Passes the current speaker status and leaves the state to decide whether and how to
        // switch.
        boolean isSpeakerOn = audioControl.isSpeakerOn();
        mState.onSpeakerUpdated(isSpeakerOn);
    }

    @Override
    public void updateListener(IPlayerListener callback) {
        // Both copies are replaced, so states that notify through PlayerContext reach the new
        // listener as well.
        playerListener = callback;
        mPlayerContext.mPlayerListener = callback;
        // Re-send the prepared event so the new listener gets the key and duration
        if (callback != null) {
            // Before any prepare has completed, this sends a null key and a duration of 0. The
            // method writes into mPlayerContext, so it expects a player that has not been
            // released.
            callback.onPlaybackPrepared(this, mKey, mDuration);
        }
    }
}
