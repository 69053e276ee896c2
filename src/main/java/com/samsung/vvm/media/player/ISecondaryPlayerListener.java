/*
 * Callbacks a secondary player uses to report start with its duration, pause, resume, completion,
 * errors, progress tagged with a sequence number, and closing or advancing a message.
 */
package com.samsung.vvm.media.player;

import com.samsung.vvm.media.IPlayer;

public interface ISecondaryPlayerListener {
    void onPlaybackStarted(long duration);

    void onPlaybackCompleted();

    void onPlaybackPaused();

    void onPlaybackResumed();

    void onUpdateDuration(int sequenceNumber, IPlayer player, int playedDuration, long playedTimeInMS);

    void onError();

    void onRetryDownload();

    void onMediaControlUpdate(int sequenceNumber, IPlayer player);

    void onMessageClosed();

    void onNextPlayPerformed();
}
