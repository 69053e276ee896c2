/*
 * Callbacks for a media player's audio path: completion, errors with codes, prepared duration and
 * resumption.
 */
package com.samsung.vvm.media.player.wrapper;

public interface IMediaPlayerListener {
    public void onPlaybackCompleted(String audioPath);
    public void onPlaybackError(String audioPath, int what, int extra);
    public void onPlaybackPrepared(String audioPath, int duration);
    public void onPlaybackResumed();
}
