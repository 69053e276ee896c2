package com.samsung.vvm.media.player.state;

import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.utils.Log;

/**
 * State while a call holds the audio. play() and resume() are refused with error -3 until
 * handleCallInterruption() restores the prior state.
 */
public class CallInterrupt extends State {

    public CallInterrupt(PlayerContext playerContext) {
        super(playerContext);
        mType = MediaState.CALL_INTERRUPT;
    }

    @Override
    public void handleCallInterruption() {
        super.handleCallInterruption();
        Log.i("UnifiedVVM_CallInterrupt", "CallInterrupt:: handleCallInterruption prevStType= " + mStateShifter.getPreviousState().getType());

        // Restores the state from before the call. A previous PLAYING state resumes at its old
        // position and restarts the timer. Audio focus is not requested on this path.
        switch (mStateShifter.getPreviousState().getType()) {
            case PLAYING:
                // acquire the proximity sensor & wakelock, so that UI does not go to sleep state while playing
                mProximitySensor.acquire();
                mScreenLock.acquire();

                // playback the file
                mMediaPlayerWrapper.resume();
                mPlaybackTimer.schedule();
                mStateShifter.setState(MediaState.PLAYING);
                break;
            // The prompt restarts from its beginning using the stored prompt text. Without text
            // there is nothing to play, so it goes to IDLE.
            case PLAYING_PROMT:
                // check if the prompt text is present
                if (mPlayerContext.mPromptText != null && !mPlayerContext.mPromptText.isEmpty()) {
                    // change state to promt playing state
                    mStateShifter.setState(MediaState.PLAYING_PROMT);

                    // acquire the proximity sensor & wakelock UI does not go to sleep state while playing
                    mProximitySensor.acquire();
                    mScreenLock.acquire();

                    // start playing the updated prompt
                    mPromt.playMessage(mPlayerContext.mPromptText, mPlayerContext.mPromptType);
                } else {
                    MediaUtils.log("UnifiedVVM_CallInterrupt", "Illegal State : Cannot play prompt without PromptText. Bail out!");

                    // change state
                    mStateShifter.setState(MediaState.IDLE);

                }
                break;
            // IDLE and PLAYBACK_PAUSED are restored without touching the player.
            case IDLE:
                mStateShifter.setState(MediaState.IDLE);
                break;
            case PLAYBACK_PAUSED:
                mStateShifter.setState(MediaState.PLAYBACK_PAUSED);
                break;
            default:
                MediaUtils.log("UnifiedVVM_CallInterrupt", "Unknown previous state. reset to idle");
                mStateShifter.setState(MediaState.IDLE);
                break;
        }
    }

    @Override
    public void play(String fileName) {
        super.play(fileName);

        // Since context is being used by the Phone application, play operation should fail.
        mPlayerListener.onError(-3);
    }

    @Override
    public void resume() {
        super.resume();

        // Same -3 refusal as play(). The paused position is left as it is.
        mPlayerListener.onError(-3);
    }
}
