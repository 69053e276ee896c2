/*
 * Plain holder shared by every player state object, built once by Player and passed to each state
 * on creation. Its fields are public and mutable: Player rewrites mFilename, mPromptText and
 * mPromptType before forwarding each play call, and updateListener replaces mPlayerListener. The
 * constructor receives the player's collaborators, creates volume, screen-lock and proximity
 * helpers, picks a prompt from PromptFactory by playlist type, and builds a SkipHandler over the
 * wrapper. mAlertSounds, mMediaRecorderWrapper and mRecorderListener are not set here and stay
 * null unless assigned elsewhere.
 */
package com.samsung.vvm.media.player;

import android.content.Context;

import com.samsung.vvm.media.AlertSound;
import com.samsung.vvm.media.AudioControl;
import com.samsung.vvm.media.AudioFocusListener;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.IPrompt;
import com.samsung.vvm.media.IPromptCallback;
import com.samsung.vvm.media.IRecorderListener;
import com.samsung.vvm.media.ProximitySensor;
import com.samsung.vvm.media.ScreenLock;
import com.samsung.vvm.media.VolumeControl;
import com.samsung.vvm.media.player.state.IStateShifter;
import com.samsung.vvm.media.player.timer.IPlaybackUpdate;
import com.samsung.vvm.media.player.timer.PlaybackTimer;
import com.samsung.vvm.media.prompt.PromptFactory;
import com.samsung.vvm.media.recorder.wrapper.MediaRecorderWrapper;

/**
 * Data structure used to hold the data common to all states so that each state can use them as needed
 */
public class PlayerContext {
    public AlertSound mAlertSounds;
    public AudioControl mAudioControl;
    public AudioFocusListener mAudioFocusListener;
    public IPrompt mPromt;
    public VolumeControl mVolumeControl;
    public ScreenLock mScreenLock;
    public ProximitySensor mProximitySensor;
    /**
     * The three prompt and file fields are set by Player on each play call; an empty string means
     * that part does not apply to the current request.
     */
    public String mPromptType;
    public String mPromptText;
    public String mFilename;
    public PlaybackTimer mPlaybackTimer;
    public IPlaybackUpdate mPlaybackUpdate;
    public InterruptionHandler mInterruptionHandler;
    public IPlayerListener mPlayerListener;
    public MediaPlayerWrapper mMediaPlayerWrapper;
    public MediaRecorderWrapper mMediaRecorderWrapper;
    public IRecorderListener mRecorderListener;
    public IStateShifter mStateShifter;
    /**
     * Zero until some code assigns it, since the constructor leaves it alone.
     */
    public int mRecorderMaxDuration = 0;
    public SkipHandler mSkipHandler;
    /**
     * Private, so a context can be obtained only with all of its collaborators.
     */
    private PlayerContext() {

    }

    public PlayerContext(Context context, MediaPlayerWrapper mediaPlayerWrapper, IStateShifter stateShifter, PlaybackTimer playbackTimer,
                          IPlaybackUpdate playbackUpdate, IPromptCallback callback, InterruptionHandler interruptionHandler,
                         AudioControl audioControl, AudioFocusListener audioFocusListener, IPlayerListener listener, int playlistType) {

        // Volume
        mVolumeControl = new VolumeControl(context, audioControl);
        // Screen lock
        mScreenLock = new ScreenLock(context);
        // Proximity Sensor
        mProximitySensor = new ProximitySensor(context, audioControl);

        mMediaPlayerWrapper = mediaPlayerWrapper;

        mStateShifter = stateShifter;

        mAudioFocusListener = audioFocusListener;

        // The callback is the Player, so prompt completion and errors return through its
        // onPromtCompleted and onPromtError.
        mPromt = PromptFactory.getPlaylistPrompt(context, callback, playlistType);

        mPlaybackTimer = playbackTimer;

        mPlaybackUpdate = playbackUpdate;

        mInterruptionHandler = interruptionHandler;

        // Built after mMediaPlayerWrapper and mPlaybackUpdate are assigned, because it captures
        // both; moving it higher would hand it nulls.
        mSkipHandler = new SkipHandler(mMediaPlayerWrapper, mPlaybackUpdate);

        mAudioControl = audioControl;

        mPlayerListener = listener;
   }
}
