/*
 * Drives an Android MediaPlayer for voicemail audio by turning public calls into numbered messages
 * on a Handler, so that each MediaPlayer operation runs in order on the thread that created the
 * wrapper. A play request builds a fresh MediaPlayer, prepares it synchronously, starts it and
 * reports the duration to the listener. Every failure goes through reportError, which releases the
 * failing player, clears the field when that player is the current one, and reports a code to the
 * listener. The position, duration and playing getters read the player directly on the caller's
 * thread and fall back to 0 or false.
 */
package com.samsung.vvm.media.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.MediaErrorSimulator;
import com.samsung.vvm.media.player.wrapper.IMediaPlayerListener;
import com.samsung.vvm.media.utils.MediaUtils;

import java.io.IOException;

public class MediaPlayerWrapper implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private IMediaPlayerListener listener;
    /**
     * Null until the first play, and set back to null when reportError handles the current
     * instance; each play replaces it.
     */
    private MediaPlayer player = null;
    /**
     * Set by play() when the command is posted, not when it runs, and passed to the listener in
     * every callback.
     */
    private String currentSource;
    private Context context;
    /**
     * Created in the instance initializer, which runs before the constructor body, so it already
     * exists when the constructor hands it to MediaErrorSimulator.
     */
    Handler handler;

    {
        // The no-argument Handler binds to the creating thread's Looper, so the wrapper must be
        // built on a thread that has one.
        handler = new Handler() {
            private void startPlaying(String source) {
                MediaUtils.log("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "startPlaying : " + source);
                try {
                    // On Google Fi the source is treated as a URI and the file check is skipped;
                    // otherwise a missing file reports -1 without building a player.
                    if (VolteUtility.isGoogleFi() || MediaUtils.isFilePresent(source)) {
                        // The previous instance is released before a new one is made, so at most
                        // one MediaPlayer is held at a time.
                        if (player != null) {
                            player.release();
                        }
                        player = new MediaPlayer();
                        // Errors and completion from this instance come back to the wrapper's
                        // onError and onCompletion.
                        player.setOnErrorListener(MediaPlayerWrapper.this);
                        player.setOnCompletionListener(MediaPlayerWrapper.this);
                        player.setAudioAttributes(new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                                .build());
                        if (VolteUtility.isGoogleFi()) {
                            player.setDataSource(context, Uri.parse(source));
                        } else {
                            player.setDataSource(source);
                        }
                        long time = System.currentTimeMillis();
                        // prepare() is synchronous and blocks the handler thread; the logged time
                        // covers prepare plus start.
                        player.prepare();
                        player.start();
                        MediaUtils.logAndDump("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper",
                                "ax=PlayerStarted time=" + (System.currentTimeMillis() - time));
                        // Called only after start() succeeds, with the duration in milliseconds.
                        listener.onPlaybackPrepared(currentSource, player.getDuration());
                    } else {
                        // The current player, possibly one from an earlier play, is passed in, so
                        // reportError releases it and clears the field.
                        reportError(player, -1, 0);
                    }
                } catch (IOException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper",
                            "ioException in startPlaying : ", e);
                    MediaUtils.dump("startPlaying : IOException");
                    // Failure codes are -5 for IOException, -6 for IllegalStateException and -7
                    // for any other RuntimeException, and the same codes are used by pause, resume
                    // and stop.
                    reportError(player, -5, 0);
                } catch (IllegalStateException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper",
                            "illegalStateException in startPlaying : ", e);
                    MediaUtils.dump("startPlaying : IllegalStateException");
                    reportError(player, -6, 0);
                } catch (RuntimeException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "RuntimeException", e);
                    MediaUtils.dump("startPlaying : RuntimeException");
                    reportError(player, -7, 0);
                }
            }

            private void pausePlayBack() {
                try {
                    // Pausing only while playing avoids calling pause() on a player that is idle
                    // or already paused.
                    if (player != null && player.isPlaying()) {
                        player.pause();
                    }
                } catch (IllegalStateException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper",
                            "illegalStateException in pausePlayBack : ", e);
                    MediaUtils.dump("pausePlayBack : IllegalStateException");
                    reportError(player, -6, 0);
                } catch (RuntimeException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "RuntimeException", e);
                    MediaUtils.dump("pausePlayBack : RuntimeException");
                    reportError(player, -7, 0);
                }
            }

            private void resumePlayBack() {
                // Resume does nothing when no player exists, for example before the first play or
                // after an error cleared it.
                if (null == player) {
                    return;
                }
                try {
                    player.start();
                } catch (IllegalStateException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper",
                            "illegalStateException in resumePlayBack : ", e);
                    MediaUtils.dump("resumePlayBack : IllegalStateException");
                    reportError(player, -6, 0);
                } catch (RuntimeException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "RuntimeException", e);
                    MediaUtils.dump("resumePlayBack : RuntimeException");
                    reportError(player, -7, 0);
                }
            }

            private void stopPlayBack() {
                if (null == player) {
                    return;
                }

                try {
                    player.stop();
                } catch (IllegalStateException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper",
                            "illegalStateException in stopPlayBack : ", e);
                    MediaUtils.dump("stopPlayBack : IllegalStateException");
                    reportError(player, -6, 0);
                } catch (RuntimeException e) {
                    MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "RuntimeException", e);
                    MediaUtils.dump("stopPlayBack : RuntimeException");
                    reportError(player, -7, 0);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                // The codes must match the ones posted by the public methods: 1 play, 2 pause, 3
                // resume, 4 stop, 6 seek, 5 release, 7 simulated error.
                switch (msg.what) {
                    case 1:
                        String source = (String) msg.obj;
                        startPlaying(source);
                        break;

                    case 2:
                        pausePlayBack();
                        break;

                    case 3:
                        resumePlayBack();
                        break;

                    case 4:
                        stopPlayBack();
                        break;

                    case 6:
                        if (player != null) {
                            // arg1 carries the offset passed to seekTo(); the command is dropped
                            // when there is no player.
                            player.seekTo(msg.arg1);
                        }
                        break;

                    case 5:
                        if (player != null) {
                            player.release();
                        }
                        MediaUtils.log("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "MediaPlayer Released!");
                        break;
                    case 7:
                        // Code 7 only comes into effect when the debug flag is on, and then arg1
                        // and arg2 are forwarded as what and extra.
                        if (Debug.ENABLE_MEDIA_ERROR_FRAMEWORK) {
                            reportError(player, msg.arg1, msg.arg2);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }

    /**
     * Private so that every instance gets a listener and a context.
     */
    private MediaPlayerWrapper() {
    }

    public MediaPlayerWrapper(IMediaPlayerListener iMediaPlayerListener, Context context) {
        listener = iMediaPlayerListener;
        this.context = context;
        if (Debug.ENABLE_MEDIA_ERROR_FRAMEWORK) {
            // Lets MediaErrorSimulator post code 7 messages to this handler.
            MediaErrorSimulator.initHandle(handler);
        }
    }

    /**
     * The field is cleared only if it still holds the failing instance, so an error from an older,
     * replaced player leaves the new one in place.
     */
    private void reportError(MediaPlayer player, int what, int extra) {
        if (player != null) {
            player.release();
        }
        if (player == this.player) {
            this.player = null;
        }
        if (listener != null) {
            listener.onPlaybackError(currentSource, what, extra);
        }
    }

    /**
     * Posts a command with no payload.
     */
    private void sendCommand(int command) {
        Message message = handler.obtainMessage(command);
        handler.sendMessage(message);
    }

    /**
     * Read on the caller's thread rather than through the handler, and returns 0 when there is no
     * player or it is in an invalid state.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        try {
            if (player != null) {
                currentPosition = player.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper",
                    "IllegalStateException in getCurrentPosition", e);
        }
        return currentPosition;
    }

    /**
     * Same pattern as getCurrentPosition; 0 means no player or an invalid state.
     */
    public int getDuration() {
        int duration = 0;
        try {
            if (player != null) {
                duration = player.getDuration();
            }
        } catch (IllegalStateException e) {
            MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "IllegalStateException in getDuration",
                    e);
        }
        MediaUtils.log("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "getDuration : duration = " + duration);
        return duration;
    }

    /**
     * Returns false both when there is no player and when the player throws.
     */
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (player != null) {
                isPlaying = player.isPlaying();
            }
        } catch (IllegalStateException e) {
            MediaUtils.loge("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "IllegalStateException in isPlaying",
                    e);
        }
        MediaUtils.log("UnifiedVVM_voicemailrecorder : MediaPlayerWrapper", "isPlaying = " + isPlaying);
        return isPlaying;
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        if (listener != null) {
            listener.onPlaybackCompleted(currentSource);
        }
    }

    @Override
    public boolean onError(MediaPlayer arg0, int what, int extra) {
        reportError(arg0, what, extra);
        return false;
    }

    public void pause() {
        sendCommand(2);
    }

    /**
     * currentSource is updated at once on the caller's thread, before the start command runs.
     */
    public void play(String source) {
        currentSource = source;
        Message message = handler.obtainMessage(1, source);
        handler.sendMessage(message);
    }

    public void release() {
        Message message = handler.obtainMessage(5);
        handler.sendMessage(message);
    }

    public void resume() {
        // The listener is told before the resume command runs, so it hears of a resume even when
        // there is no player or start() then fails and an error follows.
        listener.onPlaybackResumed();
        Message message = handler.obtainMessage(3);
        handler.sendMessage(message);
    }

    public void seekTo(int interval) {
        // The offset is in milliseconds, as MediaPlayer.seekTo expects.
        Message message = handler.obtainMessage(6);
        message.arg1 = interval;
        handler.sendMessage(message);
    }

    public void stop() {
        // stop() keeps the MediaPlayer allocated; only release() or a new play frees it.
        Message message = handler.obtainMessage(4);
        handler.sendMessage(message);
    }
}
