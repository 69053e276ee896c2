/*
 * Wraps an IPlayer obtained from MediaManager in an inflated layout with play/pause, speaker,
 * optional Bluetooth and delete buttons, a seek bar and time labels. Inflation ends in
 * onFinishInflate, which finds the widgets and attaches listeners. The host then passes a file
 * through setVoiceMailFile or setVoiceMailIntroAndFile, and taps go through onClick into
 * togglePlayPause, which acts on the player's current MediaState. Player events come back through
 * mPlayerListener, which refreshes the widgets and forwards completion to the Callback and to
 * WearableManager. The host activity's lifecycle drives onPauseFromActivity, onStopFromActivity
 * and onDestroyFromActivity, and restoreInstanceState sets a flag that the next file assignment
 * consumes once.
 */
package com.samsung.vvm.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.IRecorder;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.scover.SCoverTracker;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.Util;
import com.samsung.vvm.wearable.WearableManager;

/**
 * Only onClick does real work; onLongClick and onTouch return false so the platform's default
 * handling still runs. setSpeakerButton checks for the MediaRecorder subclass with instanceof and
 * applies different speaker rules to it.
 */
public class MediaPlayer extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{
    /**
     * Set once in initialize from the singleton; it both hands out and releases players.
     */
    protected MediaManager mMediaManager;
    /**
     * Null until the first play tap, an eager acquisition in setVoiceMailIntroAndFile, or
     * setPlayer from a subclass; most methods check it for null before use.
     */
    private IPlayer player;

    /**
     * Set by restoreInstanceState and cleared by consumeResetToIdle, so it affects exactly one
     * later call to setVoiceMailIntroAndFile, which then returns before playing or stopping
     * anything.
     */
    private boolean mResetToIdleState;
    /**
     * Cleared on every new file; while false, onPlaybackCompleted calls stopPlayback on the
     * player.
     */
    private boolean mSkipStopOnComplete;
    /**
     * Holds the duration reported by onPlaybackPrepared.
     */
    private int mFileDuration;

    protected SCoverTracker mScoverTracker;
    protected Button mBluetoothToggleBtn;

    /**
     * Starts as the no-op instance so listener code can call it without null checks;
     * setCallback(null) puts the no-op back.
     */
    private Callback callback = EmptyCallback.INSTANCE;

    /**
     * False after construction and set to true by the first play tap that has to acquire a player;
     * after that, each new file acquires or hands over a player at once instead of waiting for a
     * tap.
     */
    public boolean isFirstPlayVM;

    /**
     * Sent to WearableManager when playback is prepared and on each position update.
     */
    private long messageId;

    /**
     * A null value disables the controls in updateFileControls and makes setVoiceMailIntroAndFile
     * stop the player; the speaker stays disabled for an empty name.
     */
    private String fileName;

    protected Context mContext;

    /**
     * Player controls
     */
    protected ImageButton mSpeaker;
    protected ImageButton mPlayPause;
    protected ImageButton mdelete;
    private Drawable speakerIcon;
    protected Drawable mPlaySelector;
    protected Drawable mPauseSelector;
    private LinearLayout mediaPlayerLayout;
    private LinearLayout mediaButtonsLayout;
    private LinearLayout seekBarLayout;
    protected SeekBar mSeekBar;
    protected TextView mTotalTime;
    protected TextView mPlayedTime;
    /**
     * Non-cancelable progress dialog shown while a call interrupts playback; dismissed when the
     * interruption ends or the host is destroyed.
     */
    private ProgressDialog callInterruptDialog;
    protected View mDivider;

    /**
     * The widget fields are only filled by onFinishInflate, so an instance built this way has no
     * buttons until a layout is inflated into it.
     */
    public MediaPlayer(Context context) {
        super(context);
        isFirstPlayVM = false;
        initialize(context);
    }


    /**
     * Delegates with a default style of 0, so both XML constructors share the three-argument path.
     */
    public MediaPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isFirstPlayVM = false;
        initialize(context);
    }

    /**
     * Setting Speaker icon for all ViewType
     */
    private void updateSpeakerIcon() {
        // Does nothing until the speaker button exists and a player is held. With the speaker on
        // and the button disabled it shows the dimmed speaker-on drawable; with the speaker off it
        // always shows the plain icon. The content description tracks the state for accessibility,
        // and the alpha update afterwards dims a disabled button.
        if(mSpeaker != null) {
            if(player != null){
                boolean isSpeakerOn = player.isSpeakerOn();
                if(isSpeakerOn) {
                    mSpeaker.setImageResource(mSpeaker.isEnabled()?R.drawable.btn_media_recorder_speaker:R.drawable.btn_media_recorder_speaker_on_disabled);
                    mSpeaker.setContentDescription(getResources().getString(R.string.speaker_turned_on));
                }else {
                    mSpeaker.setImageResource(R.drawable.btn_media_recorder_speaker);
                    mSpeaker.setContentDescription(getResources().getString(R.string.speaker_turned_off));
                }
                updateSpeakerAlpha();
            }
        }
    }

    /**
     * Ringing and off-hook both count as not idle, and either one disables the speaker button in
     * setSpeakerButton.
     */
    private boolean isCallStateIdle(int state) {
        return state == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Called again from setMediaLayoutParams, so the drawables are read for the resources' current
     * configuration each time the layout is rebuilt.
     */
    private void loadDrawables() {
        mPauseSelector = mContext.getResources().getDrawable(R.drawable.btn_media_player_pause);
        mPlaySelector = mContext.getResources().getDrawable(R.drawable.ic_phone_logs_details_vvm_play);
        speakerIcon = mContext.getResources().getDrawable(R.drawable.btn_media_recorder_speaker);
    }

    /**
     * First use asks MediaManager for a player bound to mPlayerListener. If one is already held
     * and DeviceConfig.isCocktailBarEnabled() is true, the manager is asked again with a trailing
     * false argument; a different non-null instance replaces the held one after the old one is
     * released, and otherwise the current player is kept.
     */
    private IPlayer acquirePlayer(final String fileName) {
        if(player == null) {
            player = mMediaManager.getPlayer(mContext, fileName, mPlayerListener, 0);
        } else if (DeviceConfig.isCocktailBarEnabled()) {
            final Player reusedPlayer = mMediaManager.getPlayer(mContext, fileName, mPlayerListener, 0, false);
            // Comparing by identity stops the code from releasing the player it would keep using
            // when the manager returns the same instance.
            if (reusedPlayer != null && player != reusedPlayer) {
                Log.i("UnifiedVVM_MediaPlayer", "player hand-over");
                ServiceLogger.postToNotification(mContext, "MediaPlayer player handover currPlayer="+player +" reusedPlayer="+ reusedPlayer, true);
                mMediaManager.releasePlayer(player, false);
                player = reusedPlayer;
            }
        }
        return player;
    }

    /**
     * With a file, the total time is cleared, the seek maximum is set to 0, the played time reads
     * zero and play is enabled, while the seek bar stays in whatever state it was. Without a file,
     * everything is cleared and disabled, and setSpeakerButton settles the speaker state.
     */
    private void updateFileControls() {
        if(fileName != null) {
            mTotalTime.setText("");
            mSeekBar.setMax(0);
            mPlayedTime.setText(MediaUtils.millisToTime(0L));
            mPlayPause.setEnabled(true);
            mSpeaker.setClickable(true);
        }else {
            mTotalTime.setText("");
            mSeekBar.setMax(0);
            mSeekBar.setEnabled(false);
            mPlayedTime.setText("");
            mPlayPause.setEnabled(false);
            mSpeaker.setEnabled(false);
            setSpeakerButton();
            updateSpeakerAlpha();
        }
        updatePlayPauseAlpha();
    }

    /**
     * Runs before inflation, so only non-view state is set up here; the widgets are bound later by
     * findViews.
     */
    private void initialize(Context context) {
        mContext = context;
        mMediaManager = MediaManager.getInstance();
        loadDrawables();
        mScoverTracker = new SCoverTracker(context);
    }

    /**
     * The play/pause, speaker, delete, seek bar, time labels, divider and layout containers are
     * dereferenced without checks elsewhere, so the inflated layout has to provide those IDs; only
     * the Bluetooth button is optional.
     */
    private void findViews() {


        mDivider = findViewById(R.id.message_divider);

        mediaPlayerLayout = (LinearLayout) findViewById(R.id.media_player_layout);
        mediaButtonsLayout = (LinearLayout) findViewById(R.id.media_buttons_layout);

        mPlayPause = (ImageButton) findViewById(R.id.play_pause);
        seekBarLayout = (LinearLayout) findViewById(R.id.seekbarLayout);
        mPlayPause.setOnClickListener(this);

        mSpeaker =  (ImageButton) findViewById(R.id.speaker_btn);
        mdelete = (ImageButton) findViewById(R.id.delete);
        mSpeaker.setOnClickListener(this);

        mBluetoothToggleBtn = (Button) findViewById(R.id.bluetooth_button);
        // Layouts without a Bluetooth button skip this listener, and every Bluetooth helper below
        // checks for null for the same reason.
        if(mBluetoothToggleBtn != null){
            mBluetoothToggleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(player != null){
                        player.toggleBluetooth();
                    }
                }
            });
        }

        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        // Stays disabled until startPlayback or onPlaybackPrepared enables it, so the user cannot
        // drag before playback starts.
        mSeekBar.setEnabled(false);

        mTotalTime = (TextView) findViewById(R.id.totalTime);

        mPlayedTime = (TextView) findViewById(R.id.playedTime);
    }

    /**
     * Handling play/pause requests.
     */
    private void togglePlayPause() {
        // Reached only through onClick, which tries to acquire a player first, so a null here
        // means acquisition failed.
        if (player == null) {
            Log.i("UnifiedVVM_MediaPlayer", " onPlayPause : mVoiceMailPlayer is null");
            return;
        }
        // While any SIM has a call ringing or off hook, the tap only shows a toast and the player
        // state is left unchanged.
        if(ConnectionManager.getInstance() != null && (ConnectionManager.getInstance().isAnySimCallStateOffHook() || ConnectionManager.getInstance().isAnySimCallStateRinging())) {
            Toast.makeText(mPlayPause.getContext(), R.string.speaker_toast_incall, Toast.LENGTH_SHORT).show();
            return;
        }

        // IDLE starts the file, PLAYING pauses, PLAYBACK_PAUSED resumes, CALL_INTERRUPT replays
        // the file through playFile, AUDIO_RESETTING only shows a toast, and any other state, such
        // as prompt playback, ignores the tap.
        switch (player.getState()) {
        case IDLE:
         startPlayback();
         break;
        case PLAYING:
            pausePlayback();
            break;
        case PLAYBACK_PAUSED:
            resumePlayback();
            break;
        case CALL_INTERRUPT:
         playFile();
         break;
        case AUDIO_RESETTING:
            Toast.makeText(mContext, R.string.audio_resetting , Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }
    }

    /**
     * Switches the button to the play icon and makes the Bluetooth toggle unclickable while
     * paused; resumePlayback makes it clickable again.
     */
    private void pausePlayback() {
        if(player != null) {
            player.pausePlayback();
            mPlayPause.setImageDrawable(mPlaySelector);
            setBlueToothBtnClickable(false);
        }
    }

    /**
     * The seek bar is enabled even when no player exists, since that step sits outside the null
     * check.
     */
    private void startPlayback() {
        if (player != null) {
            // A player stopped by a call goes through playFile, so both the tap path and this path
            // handle an interrupted file the same way.
            if (player.getState() == MediaState.CALL_INTERRUPT) {
                playFile();
            } else {
                player.play(fileName);
                mPlayPause.setImageDrawable(mPauseSelector);
                /* For the case, MediaPlayer was released for Bluetooth error */
                setBlueToothBtnEnable(true);
            }
        }
        seekBarEnable(true);
    }

    /**
     * Starts fileName from the beginning and leaves the Bluetooth toggle unclickable.
     */
    private void playFile() {
        if (player != null) {
            player.play(fileName);
            mPlayPause.setImageDrawable(mPlaySelector);
            setBlueToothBtnClickable(false);
        }
    }

    /**
     * All three Bluetooth helpers do nothing when the layout has no Bluetooth button.
     */
    private void setBlueToothBtnBackground(int imageResId) {
        if(mBluetoothToggleBtn != null) {
            mBluetoothToggleBtn.setBackground(mContext.getResources().getDrawable(imageResId));
        }
    }

    private void setBlueToothBtnClickable(boolean clickable) {
        if(mBluetoothToggleBtn != null) {
            mBluetoothToggleBtn.setClickable(clickable);
        }
    }

    private void setBlueToothBtnEnable(boolean enable) {
        if(mBluetoothToggleBtn != null) {
            mBluetoothToggleBtn.setEnabled(enable);
        }
    }

    /**
     * Mirrors pausePlayback: shows the pause icon and makes the Bluetooth toggle clickable again.
     */
    private void resumePlayback() {
        if (player != null){
            player.resumePlayback();
            mPlayPause.setImageDrawable(mPauseSelector);
            setBlueToothBtnClickable(true);
        }
    }

    /**
     * Unlike the pause/resume helpers, this pair also updates the content description, so state
     * changes that go through updateUIControls are announced correctly.
     */
    private void showPauseButton() {
        mPlayPause.setImageDrawable(mPauseSelector);
        mPlayPause.setContentDescription(getResources().getString(R.string.pause));
    }

    /**
     * Disabled buttons are drawn at 40% opacity instead of being hidden, so the layout does not
     * shift.
     */
    private void updatePlayPauseAlpha() {
        mPlayPause.setAlpha(mPlayPause.isEnabled() ? 1.0f: 0.4f);
    }

    private void showPlayButton() {
        mPlayPause.setImageDrawable(mPlaySelector);
        mPlayPause.setContentDescription(getResources().getString(R.string.play));
    }

    private void updateSpeakerAlpha() {
        mSpeaker.setAlpha(mSpeaker.isEnabled() ? 1.0f: 0.4f);
    }

    /**
     * Consuming the Boolean value set during restore state and clearing the
     * value
     *
     * @return true if the value was set
     */
    private boolean consumeResetToIdle() {
        // A one-shot read: the first call after restoreInstanceState returns true and clears the
        // flag, and later calls return false until the flag is set again.
        if (mResetToIdleState) {
            Log.e("UnifiedVVM_MediaPlayer", "mResetToIdleState is true");
            mResetToIdleState = false;
            return true;
        }
        return false;
    }

    /**
     * Stops playback if player is available.
     */
    private void stopPlayer() {
        // Stops whatever the player is doing, whether that is the file or a prompt; with no player
        // it only logs.
        if (player == null) {
            Log.i("UnifiedVVM_MediaPlayer", " stop : mVoiceMailPlayer is null");
            return;
        }
        Log.i("UnifiedVVM_MediaPlayer", " MediaPlayerstop ");
         player.stopPlayback();
    }

    /**
     * Lets subclasses hand the same listener to the players they create, so their events reach the
     * same handlers.
     */
    protected IPlayerListener getPlayerListner() {
        return mPlayerListener;
    }

    @Override
    public void onClick(View view) {
        // A first play tap acquires a player for the current fileName, enables the speaker and
        // sets isFirstPlayVM before togglePlayPause runs, so the same tap that creates the player
        // also starts it. The speaker icon is refreshed afterwards to match the new player.
        switch (view.getId()) {
        case R.id.play_pause:
            if(player == null){
                acquirePlayer(fileName);
                mSpeaker.setClickable(true);
                mSpeaker.setEnabled(true);
                isFirstPlayVM = true;
            }
            togglePlayPause();
            updateSpeakerIcon();
            break;

        // Only asks the player to switch; the button itself is updated when onSpeakerUpdate
        // reports back.
        case R.id.speaker_btn:
            // Turn speakerphone on/off.
            if (player != null) {
                player.toggleSpeaker();
            }
           break;
            default:
            break;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * The dialog is dismissed so it does not outlive the activity, and the callback is reset so
     * late player events reach only the no-op instance. The held player is then handed back to
     * MediaManager.
     */
    public void onDestroyFromActivity() {
        Log.i("UnifiedVVM_MediaPlayer", " onDestroyFromActivity : Release player for file " + fileName);
        if (callInterruptDialog != null) {
            callInterruptDialog.dismiss();
        }
        setCallback(null);
        mMediaManager.releasePlayer(player, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    @Override
    public boolean onLongClick(View view) {

        return false;
    }

    /**
     * Called from the host's onPause. A playing file pauses only while the cover tracker reports
     * the cover open, a resetting player is reset, prompt playback is stopped outright, and
     * paused, idle or interrupted players are left alone.
     */
    public void onPauseFromActivity() {
        if (player == null) {
            Log.i("UnifiedVVM_MediaPlayer", "onPlayPause : mVoiceMailPlayer is null");
            return;
        }
        Log.i("UnifiedVVM_MediaPlayer", "mPlayer state : " + player.getState());
        switch (player.getState()) {
        case PLAYING:
            // Pause playback only while the cover is open
            if (mScoverTracker.isCoverOpen()) {
                MediaUtils.dump("isScoverOpen="
                        + mScoverTracker.isCoverOpen());
                pausePlayback();
            }
            break;
        case AUDIO_RESETTING:
            player.reset();
            break;
        case PLAYING_PROMT:
            stopPlayer();
            break;
        default:
            break;
        }
    }

    /**
     * Stops in every state, unlike the pause handler, which only acts on some states.
     */
    public void onStopFromActivity() {
        stopPlayer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Goes through the same onClick path as a real tap, including the lazy player acquisition;
     * before inflation the button is null and nothing happens.
     */
    public void performPauseResume() {
        if (mPlayPause != null) {
            mPlayPause.performClick();
        }
    }

    /**
     * Needs a player to exist already, either from setPlayer or from an earlier acquisition; the
     * prompt's end is reported through onPromptCompleted or onPromptError.
     */
    public void playPrompt(final String promptFile) {
        Log.i("UnifiedVVM_MediaPlayer", "MediaPlayer playPrompt");
        if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
            Log.i("UnifiedVVM_MediaPlayer", "in playPrompt");
        }
        player.playPromt(promptFile);
    }

    /**
     * Resets only the widgets and leaves the player untouched; the total time label shows zero.
     */
    public void resetMediaPlayerControls() {
        mPlayPause.setImageDrawable(mPlaySelector);
        seekBarEnable(false);
        mSeekBar.setProgress(0);
        setTotalTime(MediaUtils.millisToTime(0L));
    }

    /**
     * The flag only takes effect on the next setVoiceMailIntroAndFile call, which then skips
     * autoplay or stop for that one file.
     */
    public void restoreInstanceState() {
        mResetToIdleState = true;
    }

    protected void seekBarEnable(boolean enable) {
        mSeekBar.setEnabled(enable);
    }

    protected void seekBarResetProgress() {
        mSeekBar.setProgress(0);
        mPlayedTime.setText(MediaUtils.millisToTime(0L));
    }

    protected void seekBarVisibility(int visibility) {
        mSeekBar.setVisibility(visibility);
    }

    /**
     * Passing null installs the shared no-op instance, so the listener never has to check for a
     * missing callback.
     */
    public void setCallback(final Callback callback) {
        this.callback = callback == null ? EmptyCallback.INSTANCE : callback;
    }

    /**
     * Helper method to set the media max time.
     *
     * @param maxTime
     *            Max time in milliseconds.
     */
    protected void setMaxTime(long maxTime) {
        // The seek maximum is in whole seconds while the label uses milliseconds; for example,
        // 65000 ms gives a maximum of 65 and the label shows the time for 65000 ms.
        mSeekBar.setMax(Long.valueOf(maxTime).intValue() / 1000);
        mTotalTime.setText(MediaUtils.millisToTime(maxTime));
    }

    /**
     * Rebuilds the geometry for the current orientation. In landscape outside multi-window mode
     * the player becomes a fixed-width, full-height panel with the divider hidden; otherwise it
     * spans the width, wraps its content and shows the divider. The params are then reapplied, the
     * icons and paddings reset, and the controls synced to the player state.
     */
    public void setMediaLayoutParams() {
        loadDrawables();
        final int height = (int) getResources().getDimensionPixelSize(R.dimen.media_player_height);
        ViewGroup.LayoutParams mediaLayoutLp = mediaPlayerLayout.getLayoutParams();
        LinearLayout.LayoutParams buttonLayoutLp = (LinearLayout.LayoutParams) mediaButtonsLayout.getLayoutParams();
        LinearLayout.LayoutParams mdeleteLp = (LinearLayout.LayoutParams) mdelete.getLayoutParams();
        LinearLayout.LayoutParams speakerLp = (LinearLayout.LayoutParams) mSpeaker.getLayoutParams();
        LinearLayout.LayoutParams playPauseLp = (LinearLayout.LayoutParams) mPlayPause.getLayoutParams();
        LinearLayout.LayoutParams seekBarLayoutLp = (LinearLayout.LayoutParams)seekBarLayout.getLayoutParams();
        // When the layout has no params yet, RelativeLayout params are created, which assumes the
        // parent container is a RelativeLayout.
        if (mediaLayoutLp == null) {
            mediaLayoutLp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    height);
        }
        mediaLayoutLp.height = height;
        buttonLayoutLp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.media_buttons_margin_top), 0, 0);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !UiUtilities.isMultiWindowModeEnabled()) {
            mediaLayoutLp.width = getResources().getDimensionPixelSize(R.dimen.media_player_width);
            mediaLayoutLp.height = LayoutParams.MATCH_PARENT;
            mediaPlayerLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.media_player_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.media_player_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.media_player_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.media_player_padding_bottom));
            mediaButtonsLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.media_buttons_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.media_buttons_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.media_buttons_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.media_buttons_padding_bottom));
            seekBarLayoutLp.setMargins(0, 0, 0, 0);
            mDivider.setVisibility(View.GONE);
        } else {
            mediaLayoutLp.width = LayoutParams.MATCH_PARENT;
            mediaLayoutLp.height = LayoutParams.WRAP_CONTENT;
            mediaPlayerLayout.setPadding(0,getResources().getDimensionPixelSize(R.dimen.media_player_padding_top),0,0);
            mediaButtonsLayout.setPadding(0,getResources().getDimensionPixelSize(R.dimen.media_buttons_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.media_buttons_padding_right),getResources().getDimensionPixelSize(R.dimen.media_buttons_padding_bottom));
            mDivider.setVisibility(View.VISIBLE);
            // The 10 and 5 are raw pixel values, not dimension resources, so they do not scale
            // with screen density.
            seekBarLayoutLp.setMargins(getResources().getDimensionPixelSize(R.dimen.seekbar_margin_left_right), 10, getResources().getDimensionPixelSize(R.dimen.seekbar_margin_left_right), 5);
        }

        mSpeaker.setLayoutParams(speakerLp);
        mPlayPause.setLayoutParams(playPauseLp);
        mdelete.setLayoutParams(mdeleteLp);
        mediaPlayerLayout.setLayoutParams(mediaLayoutLp);
        seekBarLayout.setLayoutParams(seekBarLayoutLp);
        // The play icon is set first and updateUIControls then switches to pause if the player is
        // PLAYING, so the button always ends up matching the state.
        mPlayPause.setImageDrawable(mPlaySelector);
        updateUIControls();
        mSpeaker.setImageDrawable(speakerIcon);
        mSpeaker.setPadding(getResources().getDimensionPixelSize(R.dimen.media_speaker_padding_left),
                getResources().getDimensionPixelSize(R.dimen.media_speaker_padding_top),
                getResources().getDimensionPixelSize(R.dimen.media_speaker_padding_right),
                0);
        mPlayPause.setPadding(0,getResources().getDimensionPixelSize(R.dimen.media_speaker_padding_top),
                getResources().getDimensionPixelSize(R.dimen.media_play_padding_right),0);
        mdelete.setPadding(0,getResources().getDimensionPixelSize(R.dimen.media_speaker_padding_top),
                getResources().getDimensionPixelSize(R.dimen.media_play_padding_right),0);
        // The speaker enablement is only recomputed during a call, where it has to be disabled.
        if(player != null && player.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            setSpeakerButton();
        }
    }

    /**
     * Only changes the label; the seek bar maximum is left as it was.
     */
    public void setMessageDuration(long duration) {
        mTotalTime.setText(MediaUtils.millisToTime(duration));
    }

    /**
     * Helper method to set the played time.
     *
     * @param time
     *            Time in milliseconds.
     */
    protected void setPlayedTime(final long time) {
        mPlayedTime.setText(MediaUtils.millisToTime(time));
    }

    /**
     * Setup VVM specific player.
     *
     * @param player
     */
    protected void setPlayer(final IRecorder player) {
        // The assignment compiles only because IRecorder is an IPlayer, which lets a recorder
        // subclass reuse all of this player logic.
        this.player = player;
    }

    public void setSpeakerButton() {
        // With no player, the speaker is disabled and unclickable and dimmed to 40%.
        if(player == null) {
            mSpeaker.setEnabled(false);
            mSpeaker.setClickable(false);
            updateSpeakerAlpha();
            return;
        }
        if (mSpeaker != null) {
            mSpeaker.setSelected(player.isSpeakerOn());
            // A recorder only needs the call state to be idle, while playback also needs a
            // non-empty fileName before the speaker can be used.
            if(this instanceof MediaRecorder){
                mSpeaker.setEnabled(isCallStateIdle(player.getCallState()));
            }else {
                mSpeaker.setEnabled(isCallStateIdle(player.getCallState())
                        && !TextUtils.isEmpty(fileName));
            }
            updateSpeakerIcon();
        }
    }

    public void setSpeakerOff() {
        // Toggles only when the speaker is on, so repeated calls leave it off; a player must
        // already be held.
        if (player.isSpeakerOn()) {
            player.toggleSpeaker();
        }
    }

    /**
     * Sets the total time in text view.
     * @param totalTime
     */
    protected void setTotalTime(String totalTime) {
        mTotalTime.setText(totalTime);
    }

    /**
     * Same as the intro variant with no intro file, so playback starts only if autoPlay is true.
     */
    public void setVoiceMailFile(String fileName, boolean autoPlay, long messageId) {

        setVoiceMailIntroAndFile(null, fileName, autoPlay, messageId);
    }

    /**
     * Records the file and id and refreshes the controls. A non-null file may acquire a player at
     * once when isFirstPlayVM is set, then either plays intro-then-file or autoplays, unless a
     * pending reset flag returns first. A null file stops current playback, again unless the reset
     * flag is pending.
     */
    public void setVoiceMailIntroAndFile(String introFile, String fileName, boolean autoPlay, long messageId1) {
        Log.i("UnifiedVVM_MediaPlayer", "setVoiceMailIntroAndFile: Intro = " + introFile + "filename = " +fileName );
        mSkipStopOnComplete = false;
        this.fileName = fileName;
        messageId = messageId1;
        updateFileControls();
        if (this.fileName != null) {
            // Once the user has played a message, each new file gets a player right away, which is
            // also the point where a player handover can happen.
            if(isFirstPlayVM){
                acquirePlayer(fileName);
            }
            // After a restore, this return skips autoplay and the speaker refresh, so the restored
            // player state is not disturbed.
            if (consumeResetToIdle()) {
                return;
            }
            if (introFile != null) {
                // Needs a player. If none is held yet, one is acquired here.
                if (player == null) {
                    acquirePlayer(fileName);
                }
                if (player != null) {
                    // The player receives both names, so the intro and the message play as one
                    // request.
                    player.play(introFile, fileName);
                }
            } else {
                if (autoPlay) {
                    startPlayback();
                }
            }
            setSpeakerButton();
        } else {
            if (consumeResetToIdle()) {
                return;
            }
            // Clearing the file also stops anything still playing from the previous one.
            stopPlayer();
        }
    }

    /**
     * Used when another surface hands playback over. Only a playing or paused player has a
     * meaningful position; the seek maximum comes straight from the player's duration, and
     * progress is the current position.
     */
    public void updateHandOverPosition(){
        if(player == null){
            return;
        }
        MediaState state = player.getState();

        if(state == MediaState.PLAYBACK_PAUSED || state == MediaState.PLAYING ){
            int currPosition = player.getCurrentPostion();
            mPlayedTime.setText(MediaUtils.millisToTime(currPosition));
            mSeekBar.setMax(player.getDuration());
            mSeekBar.setProgress(currPosition);
        }
    }

    /**
     * Update all player controls in UX.
     */
    protected void updateUIControls() {
        // Keeps the widgets in line with MediaState: IDLE shows play and resets and disables the
        // seek bar, PLAYING shows pause, and the interrupted, paused and resetting states show
        // play while keeping the seek position. Other states leave the widgets as they are.
        if(player == null){
            return;
        }
        if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
            Log.i("UnifiedVVM_MediaPlayer", "updateUIControls  in MediaPlayer state :"
                    + player.getState());
        }

        switch (player.getState()) {
        case IDLE:
            showPlayButton();
            seekBarEnable(false);
            seekBarResetProgress();
            break;
        case PLAYING:
            showPauseButton();
            break;
        case CALL_INTERRUPT:
        case PLAYBACK_PAUSED:
        case AUDIO_RESETTING:
            showPlayButton();
            break;
        default:
            break;

        }
    }

    /**
     * Player Callback interface.
     * To set the listeners when this control is instantiated in an Activity.
     */
    public interface Callback {
        /**
         * Playback completed.
         */
        void onPlaybackCompleted();

        /**
         * Prompt completed.
         */
        void onPromptCompleted();
    }

    /**
     * A seek bar listener for seek bar drag actions.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Only drags by the user seek; the setProgress calls made on position updates report
        // fromUser as false, so they do not loop back into seekTo.
        @Override
        public void onProgressChanged(final SeekBar seekBar,
                final int progress, final boolean fromUser) {
            if (fromUser && player != null) {
                player.seekTo(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Left blank intentionally.
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
            // Left blank intentionally.
        }
    };

    /**
     * EmptyCallback - to reset the MediaPlayerCallback from activity.
     */
    public static class EmptyCallback implements Callback {
        /**
         * A single shared stateless instance, used whenever no host callback is set.
         */
        public static final Callback INSTANCE = new EmptyCallback();

        @Override
        public void onPlaybackCompleted() {

        }

        @Override
        public void onPromptCompleted() {

        }
    }

    /**
     * Receives every player event. Handlers that post to runOnUiThread cast mContext to Activity,
     * so this view must be created with an Activity context.
     */
    protected IPlayerListener mPlayerListener = new IPlayerListener() {
        @Override
        public void onBluetoothError(final BluetoothError error) {
            int msgId;
            // Only the two listed Bluetooth errors produce a toast; any other value returns
            // silently.
            switch (error) {
                case DEVICE_NOT_CONNECTED:
                    msgId = R.string.bluetooth_error_device_not_connected;
                    break;
                case CALL_IN_PROGRESS:
                    msgId = R.string.bluetooth_error_call_in_progress;
                    break;
                default:
                    return;
            }
            Utility.showToast(mContext, mContext.getString(msgId));
        }

        @Override
        public void onBluetoothScoUpdate(final int status) {
            // A connected SCO link shows the Bluetooth toggle as on and any other status shows it
            // off; speaker selection and the play/pause state are then resynced.
            if (player == null) {
                return;
            }

            // update UI control status.
            if (status == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                setBlueToothBtnBackground(R.drawable.toggle_btn_on);
            } else {
                setBlueToothBtnBackground(R.drawable.toggle_btn_off);
            }
            mSpeaker.setSelected(player.isSpeakerOn());
            updateUIControls();
        }

        @Override
        public void onDockUpdated(final int status) {
            Log.i("UnifiedVVM_MediaPlayer", ": Entering onDockUpdated : state = " + status);
            ((Activity) mContext).runOnUiThread(new Runnable() {

                // DOCK_STATE_CAR: 1, DOCK_STATE_UNDOCKED: 0
                public void run() {
                    // Any status other than car dock enables the speaker again, including one that
                    // is not undocked.
                    mSpeaker.setEnabled(!(status == 1)); // not car dock
                    updateSpeakerAlpha();
                }
            });
        }

        @Override
        public void getCallState(int state) {
            if (player == null) {
                return;
            }
            setSpeakerButton();
        }

        @Override
        public void onError(int errror) {
            // Logs the state and error code to the service log before showing the detailed message
            // for that code.
            ServiceLogger.postToNotification(mContext, "Media: St: " + player.getState()+ " err :" + errror, true);
        	Toast.makeText(mContext,
                    com.samsung.vvm.utils.Util.getDetailedMediaErrorMessage(errror, mContext), Toast.LENGTH_LONG).show();
        }


        @Override
        public void onSpeakerUpdate(final boolean isOn) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    setSpeakerButton();
                }
            });
        }

        @Override
        public void onStartCallInterruption() {
            // Any dialog already shown is dismissed first so only one is visible, and none is
            // created once the activity is finishing.
            setSpeakerButton();
            if (callInterruptDialog != null) {
                callInterruptDialog.dismiss();
            }
            if (!((Activity) mContext).isFinishing()) {
                callInterruptDialog = ProgressDialog
                        .show(mContext, mContext.getString(R.string.alert_dialog_title),
                              mContext.getString(R.string.audio_resetting));
                callInterruptDialog.setCancelable(false);
            }
        }

        @Override
        public void onStateChanged(int newState, MediaState mediaState) {
        }

        @Override
        public void onStopCallInterruption() {
            // Closes the interruption dialog and restores speaker availability now that the call
            // is over.
            if (callInterruptDialog != null) {
                callInterruptDialog.dismiss();
            }
            setSpeakerButton();
        }

        @Override
        public void onHeadsetUpdate(final String message, final int status) {
            Log.i("UnifiedVVM_MediaPlayer", ": Entering onHeadsetUpdate : state = " + status);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    setSpeakerButton();
                }
            });
        }

        @Override
        public void onPlaybackCompleted(IPlayer iPlayer) {
            if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
                Log.i("UnifiedVVM_MediaPlayer", "onPlaybackCompleted "
                        + " in MediaPlayer state :" + player.getState());
            }
            if(!mSkipStopOnComplete){
                if(player != null){
                    player.stopPlayback();
                }
            }

            updateUIControls();
            seekBarEnable(false);
            seekBarResetProgress();
            callback.onPlaybackCompleted();
            WearableManager.getInstance(Vmail.getAppContext()).onPlaybackCompleted();
        }

        @Override
        public void onPlaybackError(IPlayer player, int errorType, int errorCode) {
            // The parameter hides the field, hence the MediaPlayer.this qualifier. A failed
            // playback is reported to the host as a completion, so the caller gets the same end
            // signal either way.
            if(MediaPlayer.this.player == null) {
                return;
            }
            ServiceLogger.postToNotification(mContext, "Media: St: " + MediaPlayer.this.player.getState()+ " err :" + errorType, true);
            if (Debug.DEBUG && Logging.DEBUG_MEDIA_UI) {
                Log.i("UnifiedVVM_MediaPlayer", "onPlaybackError "
                        + " in MediaPlayer state :" + MediaPlayer.this.player.getState()
                        + "error code :" + errorType);
            }
            Toast.makeText(mContext,
                    com.samsung.vvm.utils.Util.getDetailedMediaErrorMessage(errorType, mContext),
                    Toast.LENGTH_LONG).show();
            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    updateUIControls();
                }
            });

            callback.onPlaybackCompleted();

        }

        @Override
        public void onPlaybackPaused(IPlayer iPlayer) {
            if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
                Log.i("UnifiedVVM_MediaPlayer", "onPlaybackPaused "
                        + " in MediaPlayer state :" + player.getState());
            }
            updateUIControls();
            WearableManager.getInstance(Vmail.getAppContext()).onPlaybackPaused();
        }

        @Override
        public void onPlaybackPrepared(IPlayer iPlayer, String fileName,
                                       int duration) {
            Log.i("UnifiedVVM_MediaPlayer", "onPlaybackPrepared : mFileDuration = " + duration);
            mFileDuration = duration;
            mSeekBar.setEnabled(true);
            mSeekBar.setMax(duration);
            WearableManager.getInstance(Vmail.getAppContext()).onPlaybackStarted(messageId);
        }

        @Override
        public void onPlaybackResumed(IPlayer iPlayer) {
            WearableManager.getInstance(Vmail.getAppContext()).onPlaybackResumed();
        }

        @Override
        public void onPlaybackUpdated(final int position) {

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if(player == null){
                        return;
                    }
                    mPlayedTime.setText(MediaUtils.millisToTime(position));
                    mSeekBar.setProgress(position);
                    updateUIControls();
                }
            });
            WearableManager.getInstance(Vmail.getAppContext()).onUpdateDuration(0, null, position, messageId);
        }

        @Override
        public void onPromptCompleted(String promptFile) {
            // Forwards the end of the prompt to the host.
            callback.onPromptCompleted();
        }

        @Override
        public void onPromptError(int errorType) {
            Toast.makeText(mContext,
                    com.samsung.vvm.utils.Util.getDetailedMediaErrorMessage(errorType, mContext),
                    Toast.LENGTH_LONG).show();
            callback.onPromptCompleted();
        }

        @Override
        public void onScoverUpdated(boolean isCoverOpen) {
            Log.i("UnifiedVVM_MediaPlayer", " MediaPlayer : onScoverUpdated isCoverOpen = "
+ isCoverOpen);
        }
    };
}
