/*
 * Records voice audio on top of the Player base class, sharing its PlayerContext and media-state
 * objects. record and resumeRecording first check memory and call state. The MediaRecorderWrapper
 * reports preparation, info and errors back here. Preparation switches the state to RECORDING and
 * starts a 200 ms timer that reports elapsed duration to the recorder listener. Pause and resume
 * shift the start time so that paused spans are not counted. Call-state changes from the
 * ConnectionManager are forwarded to the listener until release unregisters the callback.
 */
package com.samsung.vvm.media.recorder;

import android.content.Context;

import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.connectivity.DefaultConnectivityCallBackImpl;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.AlertSound;
import com.samsung.vvm.media.AudioControl;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.IRecorder;
import com.samsung.vvm.media.IRecorderListener;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.player.PlayerContext;
import com.samsung.vvm.media.recorder.wrapper.IMediaRecorderListener;
import com.samsung.vvm.media.recorder.wrapper.MediaRecorderWrapper;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;

import java.util.Timer;
import java.util.TimerTask;

public class Recorder extends Player implements IRecorder, IMediaRecorderListener {

    /**
     * Wall-clock time in ms from which elapsed recording time is measured. It is shifted forward
     * on resume to exclude pauses.
     */
    private long startTime = 0;
    private long pausedTime;
    private Timer recordTimer;
    private IRecorderListener recorderListener;

    /**
     * Registered with the ConnectionManager singleton in the constructor and unregistered in
     * release. It passes each call-state change on to the recorder listener.
     */
    DefaultConnectivityCallBackImpl connectivityCallback2 = new DefaultConnectivityCallBackImpl() {
        @Override
        public void onCallStateChanged(int callState) {
            MediaUtils.logAndDump("UnifiedVVM_voicemailrecorder : Recorder", "ax=onCallStateChanged callSt=" + callState
                    + " st=" + mState.getType());
            recorderListener.onCallStateChanged(callState);
        };
    };

    @SuppressWarnings("unused")
    private Recorder() {
    }

    public Recorder(IPlayerListener playerListener, IRecorderListener recorderListener,
            AudioControl audioControl, int aMaxRecordingDuration, Context context, int mode) {
        super(context, playerListener, audioControl, mode);
        this.recorderListener = recorderListener;

        // The maximum duration and recorder wrapper live in the context inherited from Player.
        // mRecorderListener is kept in step with the field here and in updateListener.
        PlayerContext mPlayerContext = this.mPlayerContext;
        mPlayerContext.mRecorderListener = recorderListener;
        mPlayerContext.mRecorderMaxDuration = aMaxRecordingDuration;
        mPlayerContext.mMediaRecorderWrapper = new MediaRecorderWrapper(this);

        mPlayerContext.mAlertSounds = new AlertSound(context);
        ConnectionManager.getInstance().register(connectivityCallback2);

        setState(MediaState.IDLE);
        mPreviousState = mState;
        MediaUtils.logAndDump("UnifiedVVM_voicemailrecorder : Recorder", "ax=RecorderCreated");
    }

    private boolean checkRecordingAllowed() {
        int error = 0;
        // Low memory is checked before an active call, so when both hold, the error is -2 and the
        // state is reset to IDLE.
        if (UiUtilities.isLowMemory(25600)) {
            error = -2;
        } else if (MediaUtils.isPhoneCallInProgress()) {
            error = -4;
        } else {
            return true;
        }
        // Each refusal is reported with an extra value of 0.
        notifyRecordingError(error, 0);
        return false;
    }
    
	private void notifyRecordingError(int what, int intExtra) {
		// An active call (-4) keeps the current state
		if (what != -4) {
			setState(MediaState.IDLE);
		}
		// With no recorder listener, the error goes unreported, though the IDLE reset above still
		// happens.
		if (null != recorderListener) {
			recorderListener.onRecordingError(this, what, intExtra);
		}
	}
	
    private void startRecordingTimer() {
        // Each call creates a new Timer thread; its task fires immediately and then every 200 ms.
        recordTimer = new Timer();
        TimerTask recordTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
                    MediaUtils.log("UnifiedVVM_voicemailrecorder : Recorder", "in startRecordingTimer RUN");
                }
                // The task stops its own timer once the state leaves RECORDING, so a pause or stop
                // through the state also ends the updates.
                if (mState.getType() != MediaState.RECORDING) {
                    recordTimer.cancel();
                    if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
                        MediaUtils.log("UnifiedVVM_voicemailrecorder : Recorder", "cancelling recordTimer");
                    }
                    MediaUtils.log("UnifiedVVM_voicemailrecorder : Recorder", "mPausedTime = " + pausedTime);
                    return;
                }
                long recordingDuration = System.currentTimeMillis() - startTime;
                // The reported duration is capped at the maximum. For example, with a 60000 ms
                // limit and 60150 ms elapsed, 60000 is reported.
                if(recordingDuration >= mPlayerContext.mRecorderMaxDuration){
                    recordingDuration = mPlayerContext.mRecorderMaxDuration;
                }

                MediaUtils.log("UnifiedVVM_voicemailrecorder : Recorder", "MaxDuration = " + mPlayerContext.mRecorderMaxDuration
                        + " RecordedDuration = " + recordingDuration);
                recorderListener.onRecordingUpdated(Recorder.this, recordingDuration);
            }
        };
        recordTimer.schedule(recordTimerTask, 0, 200L);
    }

    @Override
    public int getMaxAmplitude() {
        return mState.getMaxAmplitudeValue();
    }

    @Override
    public void onRecordingError(MediaRecorderWrapper mediaRecorderWrapper, int what, int extra) {
        if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
            MediaUtils.log("UnifiedVVM_voicemailrecorder : Recorder", "onRecordingError in Recorder");
        }
        notifyRecordingError(what, extra);
    }

    @Override
    public void onRecordingInfo(MediaRecorderWrapper mediaRecorderWrapper, int what, int extra) {
        // Without a recorder listener, every info event is ignored, including the maximum-duration
        // event that would otherwise stop recording.
        if (null != recorderListener) {
            // 800: maximum recording duration reached
            if (what == 800) {
                // Recording is stopped before completion is reported, so the listener sees a
                // stopped recorder.
                stopRecording();
                recorderListener.onRecordingCompleted(Recorder.this);
            } else {
                recorderListener.onRecordingInfo(Recorder.this, what, extra);
            }
        }
    }

    @Override
    public void onRecordingPrepared() {
        // If the context holds no recorder wrapper, the callback is ignored and no timer starts.
        if (null == mPlayerContext.mMediaRecorderWrapper) {
            if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
                MediaUtils.log("UnifiedVVM_voicemailrecorder : Recorder", "mMediaRecorderWrapper is null in onRecordingPrepared,"
                        + "so returning");
            }
            return;
        }
        // The state becomes RECORDING before the timer starts, because otherwise the timer task
        // would cancel itself on its first run.
        mPlayerContext.mStateShifter.setState(MediaState.RECORDING);
        recorderListener.onRecordingPrepared();

        startTime = System.currentTimeMillis();
        startRecordingTimer();
    }

    @Override
    public void pauseRecording() {
        // The pause instant is kept so that resumeRecording can exclude the paused span.
        pausedTime = System.currentTimeMillis();
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        mState.pauseRecording();
    }

    @Override
    public boolean record(String filePath) {
        if (!checkRecordingAllowed()) {
            return false;
        }
        mState.record(filePath);
        return true;
    }

    @Override
    public void release() {
        // Recording is stopped and the state reset before the timer and wrapper are released. Then
        // the call-state callback is unregistered and Player releases its own resources.
        mState.stopRecording();
        setState(MediaState.IDLE);

        if (recordTimer != null) {
            recordTimer.cancel();
        }

        if (null != mPlayerContext.mMediaRecorderWrapper) {
            if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
                MediaUtils.log("UnifiedVVM_voicemailrecorder : Recorder", "going to release mediaRecorder from Recorder");
            }
            mPlayerContext.mMediaRecorderWrapper.release();
        }
        ConnectionManager.getInstance().unregister(connectivityCallback2);
        super.release();
    }

    @Override
    public void resumeRecording() {
        // A refusal reports the error instead of resuming. For -2 the state is reset to IDLE; for
        // -4 it stays as it was.
        if (!checkRecordingAllowed()) {
            return;
        }

        // For example, starting at 1000 and pausing at 4000 gives 3000 ms recorded. Resuming at
        // 10000 sets the start to 7000, so the next tick at 10200 reports 3200.
        long timeoutTime = pausedTime - startTime;
        startTime = System.currentTimeMillis() - timeoutTime;
        mState.resumeRecording();
        startRecordingTimer();
    }

    @Override
    public void stopRecording() {
        // The timer is cancelled first, so no duration update follows the stop.
        if (recordTimer != null) {
            recordTimer.cancel();
        }
        mState.stopRecording();
    }

    @Override
    public void updateListener(IRecorderListener recorderListener, IPlayerListener playerListener) {
        super.updateListener(playerListener);
        // Both copies of the listener are replaced, so this class and the code that reads the
        // PlayerContext see the same one.
        this.recorderListener = recorderListener;
        mPlayerContext.mRecorderListener = recorderListener;
    }
}
