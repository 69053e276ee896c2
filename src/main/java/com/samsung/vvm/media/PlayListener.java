/*
 * Broadcasts playback state from the wearable data layer to registered Result callbacks. One
 * shared instance comes from getInstance; getWearPlayState reads boolean flags from a DataMap and
 * forwards the first one that is set to the matching on* method, which calls every registered
 * Result while holding the listener set's lock. Registration through addResultCallback and
 * removeResultCallback uses the same lock, and the set ignores duplicate registrations.
 */
package com.samsung.vvm.media;

import static com.samsung.vvm.utils.WearAppConstants.MESSAGE_CLOSED;
import static com.samsung.vvm.utils.WearAppConstants.PLAY_COMPLETED;
import static com.samsung.vvm.utils.WearAppConstants.PLAY_CURRENT_MESSAGE_ID;
import static com.samsung.vvm.utils.WearAppConstants.PLAY_PAUSED;
import static com.samsung.vvm.utils.WearAppConstants.PLAY_RESUMED;
import static com.samsung.vvm.utils.WearAppConstants.PLAY_STARTED;
import static com.samsung.vvm.utils.WearAppConstants.PLAY_UPDATED;
import static com.samsung.vvm.utils.WearAppConstants.PLAY_UPDATED_EXTRA;

import android.util.Log;

import com.google.android.gms.wearable.DataMap;

import java.util.HashSet;

public class PlayListener
{
    private final static String TAG = "UnifiedVVM_VVMWear: PlayListener";
    /**
     * volatile so the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile PlayListener sListener;
    private final HashSet<Result> mListeners = new HashSet<>();

    /**
     * Every method is an empty default, so subclasses override only the events they need.
     */
    public abstract static class Result
    {
        public void onPlaybackStarted(long messageId) {}
        public void onPlaybackPaused() {}
        public void onPlaybackResumed() {}
        public void onPlaybackCompleted() {}
        public void onPlaybackUpdated(long mills, long messageId) {}
        public void onMessageClosed() {}
    }

    /**
     * Flags are checked in a fixed order: paused, completed, started, resumed, updated, closed;
     * the first true one wins and the rest are ignored. For example, a map with both play_started
     * and play_paused true fires only onPlaybackPaused. Missing keys read as false, so a map with
     * no flags set fires nothing.
     */
    public void getWearPlayState(DataMap map)
    {
        if (map == null)
        {
            Log.i(TAG, "map is null");
            return;
        }

        boolean playPs = map.getBoolean(PLAY_PAUSED);
        if (playPs == true)
        {
            onPlaybackPaused();
            return;
        }

        boolean playDone = map.getBoolean(PLAY_COMPLETED);
        if (playDone == true)
        {
            onPlaybackCompleted();
            return;
        }
        boolean playStart = map.getBoolean(PLAY_STARTED);
        if (playStart == true)
        {
            // A missing message id reads as 0.
            long messageId = map.getLong(PLAY_CURRENT_MESSAGE_ID);
            onPlaybackStarted(messageId);
            return;
        }
        boolean playResume = map.getBoolean(PLAY_RESUMED);
        if (playResume == true)
        {
            onPlaybackResumed();
            return;
        }
        boolean playUpdate = map.getBoolean(PLAY_UPDATED);
        if (playUpdate == true)
        {
            // The duration value is passed on as the mills argument.
            long duration = map.getLong(PLAY_UPDATED_EXTRA);
            long messageId = map.getLong(PLAY_CURRENT_MESSAGE_ID);
            onPlaybackUpdated(duration, messageId);
            return;
        }
        boolean msgClosed = map.getBoolean(MESSAGE_CLOSED);
        if (msgClosed == true)
        {
            onMessageClosed();
        }
    }


    public static PlayListener getInstance()
    {
        if (sListener == null)
        {
            synchronized (PlayListener.class)
            {
                if (sListener == null)
                    sListener = new PlayListener();
            }
        }
        return sListener;
    }

    /**
     * Results live in a HashSet, so adding the same object twice keeps one registration; call
     * order across listeners is not defined.
     */
    public void addResultCallback(Result listener)
    {
        Log.i(TAG, "addResultCallback");
        synchronized (mListeners)
        {
            mListeners.add(listener);
        }
    }

    public void removeResultCallback(Result listener)
    {
        Log.i(TAG, "removeResultCallback");
        synchronized (mListeners)
        {
            mListeners.remove(listener);
        }
    }

    public void onPlaybackStarted(final long messageId)
    {
        // The size is read for logging before the lock is taken, so it can differ from the count
        // actually notified.
        Log.i(TAG, "onPlaybackStarted size=" + mListeners.size());
        synchronized (mListeners)
        {
            // A callback that adds or removes a Result from inside this loop alters the set
            // mid-iteration, so do that outside the callback.
            for (final Result listener : mListeners)
                listener.onPlaybackStarted(messageId);
        }
    }

    public void onPlaybackPaused()
    {
        Log.i(TAG, "onPlaybackPaused size=" + mListeners.size());
        synchronized (mListeners)
        {
            for (final Result listener : mListeners)
                listener.onPlaybackPaused();
        }
    }

    public void onPlaybackResumed()
    {
        Log.i(TAG, "onPlaybackResumed size=" + mListeners.size());
        synchronized (mListeners)
        {
            for (final Result listener : mListeners)
                listener.onPlaybackResumed();
        }
    }

    public void onPlaybackCompleted()
    {
        Log.i(TAG, "onPlaybackCompleted size=" + mListeners.size());
        synchronized (mListeners)
        {
            for (final Result listener : mListeners)
                listener.onPlaybackCompleted();
        }
    }

    public void onPlaybackUpdated(final long mills, final long messageId)
    {
        Log.i(TAG, "onPlaybackUpdated size=" + mListeners.size());
        synchronized (mListeners)
        {
            for (final Result listener : mListeners)
                listener.onPlaybackUpdated(mills, messageId);
        }
    }

    public void onMessageClosed()
    {
        Log.i(TAG, "onPlaybackUpdated size=" + mListeners.size());
        synchronized (mListeners)
        {
            for (final Result listener : mListeners)
                listener.onMessageClosed();
        }
    }
}
