/*
 * Handler that drives held fast-forward and rewind: each message seeks the media player 3 seconds,
 * clamps to the range from 0 to the duration, and reposts itself after 200 ms until it reaches an
 * end. Control moves in a loop from the message, to the wrapper seek, to an optional position push
 * to the IPlaybackUpdate, and back to the queue. The loop ends only at a boundary or when the
 * pending messages of that type are removed from the queue.
 */
package com.samsung.vvm.media.player;

import android.os.Handler;
import android.os.Message;

import com.samsung.vvm.media.player.timer.IPlaybackUpdate;
import com.samsung.vvm.media.utils.MediaUtils;

public class SkipHandler extends Handler {
    //------------------------------------------------------------------
    // Constants - Private Section
    //------------------------------------------------------------------
    private static final String TAG = "UnifiedVVM_SkipHandler";
    //------------------------------------------------------------------
    // Constants - Public Section
    //------------------------------------------------------------------
    public static final int MSG_FAST_FORWARD = 1;
    /**
     * The two message codes choose the direction; any other code is ignored by handleMessage.
     */
    public static final int MSG_REWIND = 2;
    //------------------------------------------------------------------
    // Attributes - Private Section
    //------------------------------------------------------------------
    private MediaPlayerWrapper mediaPlayerWrapper;
    private IPlaybackUpdate playbackUpdate;
    private SkipHandler() {

    }
    //------------------------------------------------------------------
    // Constructor - Public Section
    //------------------------------------------------------------------
    public SkipHandler(MediaPlayerWrapper mediaPlayerWrapper, IPlaybackUpdate playbackUpdate) {
        this.mediaPlayerWrapper = mediaPlayerWrapper;
        this.playbackUpdate = playbackUpdate;
    }
    //------------------------------------------------------------------
    // Implements Handler
    //------------------------------------------------------------------
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Step size in milliseconds; combined with the 200 ms repost it moves about 15 seconds of
        // audio per second held.
        int step = 3 * 1000;

        switch(msg.what) {
            case MSG_FAST_FORWARD:
                int currentPostion = mediaPlayerWrapper.getCurrentPosition();

                MediaUtils.log(TAG, "ax=" + "MSG_FAST_FORWARD" + " currentPosition=" + 0);
                currentPostion += step;
                // Worked example: at 58000 ms of a 60000 ms file, 58000 + 3000 = 61000 is clamped
                // to 60000.
                if (currentPostion > mediaPlayerWrapper.getDuration()) {
                    currentPostion = mediaPlayerWrapper.getDuration();
                }
                mediaPlayerWrapper.seekTo(currentPostion);

                // While not playing, push the new position to the UI directly
                if (!mediaPlayerWrapper.isPlaying()) {
                    playbackUpdate.onPlaybackUpdated(currentPostion);
                }

                // Reaching the duration exactly stops the loop, so after the clamp above no
                // further message is queued.
                if (currentPostion < mediaPlayerWrapper.getDuration()) {
                    sendEmptyMessageDelayed(MSG_FAST_FORWARD, 200);
                }
                else {
                    MediaUtils.log(TAG, "Reached the end of file.");
                }
                break;
            case MSG_REWIND:
                currentPostion = mediaPlayerWrapper.getCurrentPosition();
                MediaUtils.log(TAG, "ax=" + "MSG_REWIND" + " currentPosition=" + 0);
                currentPostion -= step;
                // Worked example: at 2000 ms, 2000 - 3000 = -1000 is clamped to 0; the position
                // then fails the greater-than-zero test below and the loop stops.
                if (currentPostion < 0) {
                    currentPostion = 0;
                }
                mediaPlayerWrapper.seekTo(currentPostion);

                // While not playing, push the new position to the UI directly
                if (!mediaPlayerWrapper.isPlaying()) {
                    playbackUpdate.onPlaybackUpdated(currentPostion);
                }

                if (currentPostion > 0) {
                    sendEmptyMessageDelayed(MSG_REWIND, 200);
                }
                else {
                    MediaUtils.log(TAG, "Reached the beginning of file.");
                }
                break;
        }
    }
}
