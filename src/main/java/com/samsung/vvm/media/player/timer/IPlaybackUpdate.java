/*
 * Callbacks for playback position updates, in milliseconds, and for pausing.
 */
package com.samsung.vvm.media.player.timer;

public interface IPlaybackUpdate {
    public void onPlaybackPaused();
    public void onPlaybackUpdated(int playbackDurationInMs);
}
