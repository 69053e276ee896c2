/*
 * Keeps one process-wide player for the cocktail panel that plays a stored voicemail message,
 * pauses, resumes, skips ahead and toggles the speaker, reporting changes to a single registered
 * ISecondaryPlayerListener. Commands act on an IPlayer obtained lazily from MediaManager, while
 * the anonymous IPlayerListener receives that player's callbacks, forwards them to the registered
 * listener and marks the message read on the first progress update. The player and the current
 * message are shared state: stopPlayer keeps the player for reuse, and only releasePlayer drops
 * both. A listener should be registered before play, pause, resume, onPlayNext or toggleSpeaker
 * run, since they may call it without a null check.
 */
package com.samsung.vvm.cocktail.engine.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.player.ISecondaryPlayerListener;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.utils.Util;

public class CocktailPlayer {

    private static final String TAG = "CocktailPlayer";

    /**
     * Declared volatile so the unlocked read in getInstance sees a fully built instance once
     * another thread has published it.
     */
    private static volatile CocktailPlayer mCocktailPlayer;

    private ISecondaryPlayerListener mCocktailPlayerListener;

    IPlayer mPlayer;

    VmailContent.Message mMessage;

    /**
     * Application context, assigned in getInstance whenever the instance is still null, before the
     * lock is taken.
     */
    private static Context mContext;

    private CocktailPlayer() {
    }

    /**
     * Uses double-checked locking: the unlocked check skips the monitor once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static CocktailPlayer getInstance() {
        if (mCocktailPlayer == null) {
            MediaUtils.logAndDump(TAG, "ax=CocktailPlayer Created");
            mContext = Vmail.getAppContext();
            // Now obtain the lock
            synchronized (CocktailPlayer.class) {
                // check for second time
                // if object is not initialized then only create one.
                if (mCocktailPlayer == null) {
                    mCocktailPlayer = new CocktailPlayer();
                }
            }
        }
        return mCocktailPlayer;
    }

    public void registerListener(ISecondaryPlayerListener listener) {
        mCocktailPlayerListener = listener;
    }

    public void unregisterListener() {
        mCocktailPlayerListener = null;
    }

    /**
     * Forwards player callbacks to the registered listener, leaving callbacks with no work here
     * empty. Each forward is null-checked because unregisterListener can clear the listener while
     * the player keeps calling back.
     */
    protected IPlayerListener mPlayerListener = new IPlayerListener() {

        @Override
        public void getCallState(int callState) {
            // Do nothing
        }

        @Override
        public void onPlaybackUpdated(int currentPlayTimeInMillis) {
            if (mCocktailPlayerListener != null)
                mCocktailPlayerListener.onUpdateDuration(5, mPlayer, currentPlayTimeInMillis,
                        mMessage != null ? mMessage.mId : -1);

            // Marks the message read only once. The local mFlagRead set after the Controller call
            // makes every later progress update return here, and a null message skips the marking.
            if (mMessage == null || mMessage.mFlagRead) {
                return;
            }

            Controller.getInstance(mContext).setMessageRead(mMessage.mId, true);
            mMessage.mFlagRead = true;
        }

        @Override
        public void onPlaybackResumed(IPlayer player) {
            if (mCocktailPlayerListener != null) {
                mCocktailPlayerListener.onPlaybackResumed();
                mCocktailPlayerListener
                        .onMediaControlUpdate(3, player);
            }
        }

        @Override
        public void onPlaybackPaused(IPlayer player) {
            if (mCocktailPlayerListener != null) {
                mCocktailPlayerListener.onPlaybackPaused();
                mCocktailPlayerListener
                        .onMediaControlUpdate(3, player);
            }
        }

        @Override
        public void onSpeakerUpdate(boolean speakerOn) {
            if (mCocktailPlayerListener == null) {
                return;
            }

            mCocktailPlayerListener.onMediaControlUpdate(
                    4, mPlayer);
        }

        @Override
        public void onHeadsetUpdate(String name, int state) {
        }

        @Override
        public void onDockUpdated(int state) {
        }

        @Override
        public void onScoverUpdated(boolean isCoverOpen) {
        }

        @Override
        public void onStateChanged(int mimeType, MediaState state) {
        }

        @Override
        public void onPlaybackError(IPlayer player, int error, int extra) {
            if (mCocktailPlayerListener != null)
                mCocktailPlayerListener.onMediaControlUpdate(
                        3, mPlayer);
            // The toast is shown even when no listener is registered, with text built from the
            // player's error code.
            Toast.makeText(mContext, Util.getDetailedMediaErrorMessage(error, mContext), Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void onError(int state) {
        }

        @Override
        public void onPlaybackCompleted(IPlayer player) {
            // Stops the player before the listener hears of completion; the player object stays
            // assigned for reuse.
            stopPlayer();
            if (null != mCocktailPlayerListener) {
                mCocktailPlayerListener.onPlaybackCompleted();
            }
        }

        @Override
        public void onPlaybackPrepared(IPlayer player, String msgId, int duration) {
            // Reports the current message's id, or -1 when none is held; the msgId string passed
            // in by the player is not used.
            if (mCocktailPlayerListener != null)
                mCocktailPlayerListener.onPlaybackStarted(mMessage != null ? mMessage.mId : -1);
        }

        @Override
        public void onBluetoothScoUpdate(int state) {
            if (mCocktailPlayerListener != null)
                mCocktailPlayerListener.onMediaControlUpdate(
                        3, mPlayer);
        }

        @Override
        public void onBluetoothError(BluetoothError error) {
            if (mCocktailPlayerListener != null)
                mCocktailPlayerListener.onMediaControlUpdate(
                        3, mPlayer);
        }

        @Override
        public void onPromptCompleted(String promptId) {
            // Do Nothing.
        }

        @Override
        public void onPromptError(int promptId) {
            // Do Nothing.
        }

        @Override
        public void onStartCallInterruption() {
            // Do Nothing.
        }

        @Override
        public void onStopCallInterruption() {
            // Do Nothing.
        }
    };

    /**
     * Returns IDLE without asking a player when none has been created yet or after releasePlayer.
     */
    public MediaState getPlayerState() {

        if (mPlayer == null) {
            return MediaState.IDLE;
        }

        return mPlayer.getState();
    }

    /**
     * Loads the message by id and stops early: with onError if it no longer exists, with
     * onRetryDownload if its download is incomplete, or silently for fax and failed-delivery
     * messages. Otherwise it plays the message's file path.
     */
    public void play(long msgId) {
        mMessage = VmailContent.Message.restoreMessageWithId(mContext, msgId);

        if (mMessage == null) {
            // Message is deleted
            mCocktailPlayerListener.onError();
            return;
        }

        if (!mMessage.isDownloadComplete()) {
            SemLog.i(TAG, "Message Download has failed..Try again");
            mCocktailPlayerListener.onRetryDownload();
            return;
        }

        // Fax messages and failed deliveries are not played
        if (mMessage.isFaxMessage() || mMessage.isDeliveryFailed()) {
            return;
        }

        String filePath = VolteUtility.restoreFilePathFromMsgId(mContext, msgId);
        if (filePath == null) {
            SemLog.e(TAG, "****** file path null for msgId=" + msgId);
        }

        MediaManager mediaManager = MediaManager.getInstance();
        if (mPlayer == null) {
            // A player is created only on the first play or after releasePlayer; later calls reuse
            // it and pass it the new file path. The prompt level comes from a preference read for
            // the first VoLTE account's id.
            mPlayer = mediaManager.getPlayer(mContext, filePath, mPlayerListener,
                    Preference.getInt("play_all_prompt_level",
                                            Account.restoreFirstVolteAccount(mContext).mId));
        }

        mPlayer.play(filePath);
        mCocktailPlayerListener.onMediaControlUpdate(3, mPlayer);
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.pausePlayback();
            mCocktailPlayerListener.onMediaControlUpdate(3, mPlayer);
        }
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.resumePlayback();
            mCocktailPlayerListener.onMediaControlUpdate(3, mPlayer);
        }
    }

    /**
     * Toggles playback for a message. With no player it plays; while PLAYING it pauses; when IDLE
     * it plays; any other state is ignored.
     */
    public void initiatePlayPause(long msgId) {

        if (mPlayer == null) {
            play(msgId);
            return;
        }

        switch (mPlayer.getState()) {
            case PLAYING:
                pause();
                break;
            case PLAYBACK_PAUSED:
                String filePath = VolteUtility.restoreFilePathFromMsgId(mContext, msgId);
                // Resumes only if this message's path is non-empty and the paused player's key is
                // empty or matches it ignoring case. For example, a player paused on one message
                // gets play for a second message whose path differs, and an empty path for the
                // request always leads to play.
                if (!TextUtils.isEmpty(filePath)
                        && (TextUtils.isEmpty(mPlayer.getKey()) || mPlayer.getKey()
                                .equalsIgnoreCase(filePath))) {
                    resume();
                } else {
                    // Means this new message played after old one was paused, so we should play new message.
                    SemLog.i(TAG, ">>> Play new message after resume of old message <<");
                    play(msgId);
                }
                break;
            case IDLE:
                play(msgId);
                break;
            default:
                break;
        }
    }

    /**
     * Without a player it reports onError. Otherwise it stops the current playback and tells the
     * listener to perform the next play, leaving the choice of message to the listener.
     */
    public void onPlayNext() {
        if (mPlayer == null) {
            mCocktailPlayerListener.onError();
            return;
        }

        stopPlayer();
        mCocktailPlayerListener.onNextPlayPerformed();
    }

    /**
     * With no player, the speaker is toggled through MediaManager and the listener is updated
     * here. With a player, the toggle is passed to it and this method sends no update itself.
     */
    public void toggleSpeaker() {
        if (mPlayer == null) {
            MediaManager.getInstance().toggleSpeaker();
            mCocktailPlayerListener.onMediaControlUpdate(4, mPlayer);
        } else {
            mPlayer.toggleSpeaker();
        }
    }

    public String getKey() {
        // Returns null when no player exists.
        return mPlayer == null ? null : mPlayer.getKey();
    }

    public void onViewDismissed() {
        stopPlayer();
    }

    public boolean isPlaying() {
        return (mPlayer != null && mPlayer.getState() == MediaState.PLAYING);
    }

    public boolean isPaused() {
        return (mPlayer != null && mPlayer.getState() == MediaState.PLAYBACK_PAUSED);
    }

    /**
     * Stops playback but keeps mPlayer and mMessage, so a later play reuses the same player
     * object, unlike releasePlayer.
     */
    private void stopPlayer() {
        if (mPlayer != null) {
            mPlayer.stopPlayback();
            if (mCocktailPlayerListener != null)
                mCocktailPlayerListener.onMediaControlUpdate(3, mPlayer);
        }
    }

    /**
     * Hands the player back to MediaManager and resets the speaker only when a player exists and
     * stopPlayer is true. Both references are cleared in every case, so the next play asks
     * MediaManager for a new player.
     */
    public void releasePlayer(boolean stopPlayer) {
        if (mPlayer != null && stopPlayer) {
            MediaManager.getInstance().releasePlayer(mPlayer, true);
            MediaManager.getInstance().resetSpeaker(false);
        }
        mPlayer = null;
        mMessage = null;
    }
}
