/*
 * Plays one audio file at a time through Android's MediaPlayer by routing every start, pause,
 * resume, stop, seek and release request through a single Handler. Public methods only post
 * messages, and the Handler's private helpers do the player work. Every failure in those helpers
 * ends in handleMediaPlayerError, which releases the failing player and reports the last requested
 * file name to the IMediaPlayerListener. MediaPlayer's completion and error callbacks enter
 * through the two interface methods at the end. The query methods read the player directly on the
 * caller's thread and fall back to false or 0.
 */
package com.samsung.vvm.media.player.wrapper;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.test.MediaErrorSimulator;
import com.samsung.vvm.media.utils.MediaUtils;

import java.io.IOException;

public class MediaPlayerWrapper implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Tag for logs
     */
    private static final String TAG = "voicemailrecorder : MediaPlayerWrapper";

    /**
     * Message codes for mMessageHandler; each value selects one case in handleMessage. DEBUG_ERROR
     * carries the what and extra codes in arg1 and arg2.
     */
    private static final int START_PLAYBACK = 1;

    private static final int PAUSE_PLAYBACK = 2;

    private static final int RESUME_PLAYBACK = 3;

    private static final int STOP_PLAYBACK = 4;

    private static final int RELEASE_PLAYER = 5;

    private static final int SEEK_PLAYBACK = 6;

    private static final int DEBUG_ERROR = 7;

    /**
     * Null before the first start and after handleMediaPlayerError drops it. Each successful start
     * releases the old player and replaces it.
     */
    private MediaPlayer mMediaPlayer = null;

    private IMediaPlayerListener mMediaPlayerListener;

    /**
     * Set at once on the caller's thread by play. Callbacks therefore report the newest name even
     * when an earlier queued start is the one that failed or finished.
     */
    private String mFileName;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates the wrapper and handles messages one at a time in the order they were sent.
     */
    Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_PLAYBACK:
                    String fileName = (String) msg.obj;
                    startPlaying(fileName);
                    break;

                case PAUSE_PLAYBACK:
                    pausePlayBack();
                    break;

                case RESUME_PLAYBACK:
                    resumePlayBack();
                    break;

                case STOP_PLAYBACK:
                    stopPlayBack();
                    break;

                case RELEASE_PLAYER:
                    if (mMediaPlayer != null)
                        mMediaPlayer.release();
                    MediaUtils.log(TAG, "MediaPlayer Released!");
                    break;

                case SEEK_PLAYBACK:
                    if (mMediaPlayer != null) {
                        mMediaPlayer.seekTo(msg.arg1);
                    }
                    break;
                    
                case DEBUG_ERROR:
                    if(Debug.ENABLE_MEDIA_ERROR_FRAMEWORK) {
                        // arg1 and arg2 become the what and extra codes, so an injected error
                        // follows the same path as a real one.
                        handleMediaPlayerError(mMediaPlayer, msg.arg1, msg.arg2);
                    }
                    break;

                default:
                    ;
            }
        }

        private void startPlaying(String fileName) {
            MediaUtils.log(TAG, "startPlaying : " + fileName);

            try {
                // A missing file still releases and clears whatever player is current before
                // reporting -1, so a later pause or resume finds no player.
                if (!MediaUtils.isFilePresent(fileName)) {
                    handleMediaPlayerError(mMediaPlayer, -1, 0);
                } else {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setOnErrorListener(MediaPlayerWrapper.this);
                    mMediaPlayer.setOnCompletionListener(MediaPlayerWrapper.this);
                    
                    // Plays on the voice-call stream instead of the music stream. The stream type
                    // must be set before prepare.
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                    mMediaPlayer.setDataSource(fileName);
                    
                    // The measured time covers both the blocking prepare and start, and it is only
                    // logged.
                    long timeBeforePrepare = System.currentTimeMillis();
                    // prepare is synchronous. A slow file therefore blocks the handler thread and
                    // delays any pause, stop or seek queued behind this start.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    long timeAfterPrepare = System.currentTimeMillis();
                    
                    long timeTaken = timeAfterPrepare - timeBeforePrepare;
                    MediaUtils.logAndDump(TAG, "ax=PlayerStarted time="+timeTaken);
                    
                    // Reports mFileName instead of fileName. The two differ when play was called
                    // again before this message ran.
                    mMediaPlayerListener.onPlaybackPrepared(mFileName, mMediaPlayer.getDuration());
                }
            } catch (IOException ioException) {
                MediaUtils.loge(TAG, "ioException in startPlaying : ",
                        ioException);
                MediaUtils.dump("startPlaying : IOException");
                handleMediaPlayerError(mMediaPlayer, -5, 0);
            } catch (IllegalStateException illegalStateException) {
                MediaUtils.loge(TAG, "illegalStateException in startPlaying : ",
                        illegalStateException);
                MediaUtils.dump("startPlaying : IllegalStateException");
                handleMediaPlayerError(mMediaPlayer, -6, 0);
            } catch (RuntimeException e) {
                MediaUtils.loge(TAG, "RuntimeException", e);
                MediaUtils.dump("startPlaying : RuntimeException");
                handleMediaPlayerError(mMediaPlayer, -7, 0);
            } 
        }

        private void pausePlayBack() {
            // Skipped when nothing is playing, so pausing twice or before the start runs does
            // nothing.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                try {
                    mMediaPlayer.pause();
                } catch (IllegalStateException illegalStateException) {
                    MediaUtils.loge(TAG, "illegalStateException in pausePlayBack : ",
                            illegalStateException);
                    MediaUtils.dump("pausePlayBack : IllegalStateException");
                    handleMediaPlayerError(mMediaPlayer, -6, 0);
                } catch (RuntimeException e) {
                    MediaUtils.loge(TAG, "RuntimeException", e);
                    MediaUtils.dump("pausePlayBack : RuntimeException");
                    handleMediaPlayerError(mMediaPlayer, -7, 0);
                } 
            }
        }

        // Calls start without checking the player's state. If it throws, handleMediaPlayerError
        // tears the player down with -6 or -7.
        private void resumePlayBack() {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.start();
                } catch (IllegalStateException illegalStateException) {
                    MediaUtils.loge(TAG, "illegalStateException in resumePlayBack : ",
                            illegalStateException);
                    MediaUtils.dump("resumePlayBack : IllegalStateException");
                    handleMediaPlayerError(mMediaPlayer, -6, 0);
                } catch (RuntimeException e) {
                    MediaUtils.loge(TAG, "RuntimeException", e);
                    MediaUtils.dump("resumePlayBack : RuntimeException");
                    handleMediaPlayerError(mMediaPlayer, -7, 0);
                } 
            }
        }

        // A stopped player stays assigned to mMediaPlayer. The next play releases it and builds a
        // fresh one.
        private void stopPlayBack() {
            if (mMediaPlayer != null) {
                try {
                    mMediaPlayer.stop();
                } catch (IllegalStateException illegalStateException) {
                    MediaUtils.loge(TAG, "illegalStateException in stopPlayBack : ",
                            illegalStateException);
                    MediaUtils.dump("stopPlayBack : IllegalStateException");
                    handleMediaPlayerError(mMediaPlayer, -6, 0);
                } catch (RuntimeException e) {
                    MediaUtils.loge(TAG, "RuntimeException", e);
                    MediaUtils.dump("stopPlayBack : RuntimeException");
                    handleMediaPlayerError(mMediaPlayer, -7, 0);
                } 
            }
        }
    };

    /**
     * default constructor should not be used..
     */
    @SuppressWarnings("unused")
    private MediaPlayerWrapper() {

    }

    /**
     * The listener must be non-null, because startPlaying and resume call it without a check. When
     * the debug flag is on, the handler is also handed to MediaErrorSimulator.
     */
    public MediaPlayerWrapper(IMediaPlayerListener listener) {
        mMediaPlayerListener = listener;
        if(Debug.ENABLE_MEDIA_ERROR_FRAMEWORK) {
            MediaErrorSimulator.initHandle(mMessageHandler);
        }
    }
    
    private void sendMessage(int what)  {
        Message msg = mMessageHandler.obtainMessage(what);
        mMessageHandler.sendMessage(msg);
    }

    /**
     * Returns at once. The file check, prepare and start all happen later on the handler thread,
     * and success or failure is reported through the listener.
     */
    public void play(String fileName) {
        mFileName = fileName;
        
        Message msg = mMessageHandler.obtainMessage(START_PLAYBACK, fileName);
        mMessageHandler.sendMessage(msg);
    }

    public void pause() {
        sendMessage(PAUSE_PLAYBACK);
    }

    /**
     * The listener is told synchronously, before the queued start runs and whether or not a player
     * exists at that point.
     */
    public void resume() {
        mMediaPlayerListener.onPlaybackResumed();
        Message msg = mMessageHandler.obtainMessage(RESUME_PLAYBACK);
        mMessageHandler.sendMessage(msg);
    }

    public void stop() {
        Message msg = mMessageHandler.obtainMessage(STOP_PLAYBACK);
        mMessageHandler.sendMessage(msg);
    }

    public void release() {
        Message msg = mMessageHandler.obtainMessage(RELEASE_PLAYER);
        mMessageHandler.sendMessage(msg);
    }

    /**
     * The position travels in arg1 and goes to MediaPlayer.seekTo, which takes milliseconds. It is
     * ignored if there is no player when the message is handled.
     */
    public void seekTo(int selectedPosition) {
        Message message = mMessageHandler.obtainMessage(SEEK_PLAYBACK);
        message.arg1 = selectedPosition;
        mMessageHandler.sendMessage(message);
    }

    /**
     * Reads the player directly on the calling thread, not through the handler, so the result can
     * predate messages still in the queue. Returns false when there is no player or isPlaying
     * throws IllegalStateException.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;

        try {
            if (mMediaPlayer != null) {
                isPlaying = mMediaPlayer.isPlaying();
            }
        } catch (IllegalStateException e) {
            MediaUtils.loge(TAG, "IllegalStateException in isPlaying", e);
        }

        MediaUtils.log(TAG, "isPlaying = " + isPlaying);
        return isPlaying;
    }

    /**
     * A direct read like isPlaying, with 0 when there is no player or on IllegalStateException.
     * While a queued start has not run yet, it returns the previous player's duration, or 0 if
     * there was none.
     */
    public int getDuration() {
        int duration = 0;
        
        try  {
            if(mMediaPlayer != null)  {
                duration = mMediaPlayer.getDuration();
            }
        } catch (IllegalStateException e) {
            MediaUtils.loge(TAG, "IllegalStateException in getDuration", e);
        }

        MediaUtils.log(TAG, "getDuration : duration = " + duration);

        return duration;
    }

    /**
     * A direct read like getDuration, with 0 when the player is missing or throws.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        
        try  {
            if(mMediaPlayer != null)  {
                currentPosition =  mMediaPlayer.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            MediaUtils.loge(TAG, "IllegalStateException in getCurrentPosition", e);
        }

        return currentPosition;
    }

    /**
     * Releases the failing player but clears mMediaPlayer only when that player is the current
     * one, so a late error from a replaced player leaves the new one in place. The listener gets
     * mFileName plus either MediaPlayer's own what and extra from onError, or the wrapper's -1,
     * -5, -6 or -7 from its helpers.
     */
    private void handleMediaPlayerError(MediaPlayer player, int what, int extra) {
        if (player != null) {
            player.release();
            if (player == mMediaPlayer) {
                mMediaPlayer = null;
            }
        }

        if(mMediaPlayerListener != null) {
            mMediaPlayerListener.onPlaybackError(mFileName, what, extra);
        }        
    }

    /**
     * Reports the latest requested file name, not an identity taken from the finished player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mMediaPlayerListener != null)
            mMediaPlayerListener.onPlaybackCompleted(mFileName);
    }

    /**
     * Returning false marks the error as unhandled. Under MediaPlayer's contract this also
     * triggers the OnCompletionListener, so onCompletion may follow the error report.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handleMediaPlayerError(mp, what, extra);
        return false;
    }
}
