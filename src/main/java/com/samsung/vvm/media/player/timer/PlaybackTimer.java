/*
 * Polls a media player's position on a background Timer and forwards it to a listener while
 * playback is running. schedule replaces any running timer with a new one whose poller fires
 * immediately and then repeatedly. cancel stops the timer. release also drops the player and
 * listener, so any later tick returns without doing anything.
 */
package com.samsung.vvm.media.player.timer;

import com.samsung.vvm.media.player.MediaPlayerWrapper;
import com.samsung.vvm.media.utils.MediaUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PlaybackTimer {
    private MediaPlayerWrapper player;
    private IPlaybackUpdate playbackListener;
    
    private Timer timer;

    @SuppressWarnings("unused")
    private PlaybackTimer() {
    }

    public PlaybackTimer(MediaPlayerWrapper player, IPlaybackUpdate playbackListener) {
        this.player = player;
        this.playbackListener = playbackListener;
    }

    private class PlaybackPoller extends TimerTask {
        @Override
        public void run() {
            // The fields are copied to locals so that a release that nulls them during a tick
            // cannot cause a null dereference between the check and the calls.
            MediaPlayerWrapper currentPlayer = player;
            IPlaybackUpdate currentListener = playbackListener;
            if(currentPlayer == null || currentListener == null) {
                return;
            }
           
            if(currentPlayer.isPlaying()){
                int durationInMsecs = currentPlayer.getCurrentPosition();
                currentListener.onPlaybackUpdated(durationInMsecs);
            }else{
                return;
            }
        }
    }
    
    public void cancel() {
        if(timer != null) {
            MediaUtils.logAndDump("UnifiedVVM_PlaybackTimer", "ax=CancelPlaybackTimer");
            timer.cancel();
            timer = null;
        }
    }
    
    public void release() {
        cancel();
        playbackListener = null;
        player = null;
    }
    
    public void schedule() {
        MediaUtils.logAndDump("UnifiedVVM_PlaybackTimer", "ax=SchedulePlaybackTimer");
        // Cancelling first keeps at most one poller thread alive.
        cancel();
        timer = new Timer();
        // Poll the playback position every 50 ms
        timer.schedule(new PlaybackPoller(), 0, 50L);
    }
}
