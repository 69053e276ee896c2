/*
 * Test screen that records into a temporary file and plays that same file back through one media
 * object taken from MediaManager. It also keeps that object alive across activity re-creation.
 * Every button goes to onClick, which calls the recorder, or the same object cast to IPlayer, with
 * mFileName. onSaveInstanceState pauses the recorder, sets instanceStateSaved and stores the path
 * and a wrapper in the bundle, so onDestroy skips the release. The next onCreate either takes the
 * wrapped recorder and resumes it, or creates a new temp file and recorder. onStart clears the
 * flag, so a destroy that follows no save releases the recorder.
 */
package com.samsung.vvm.media.test;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.R;
import com.samsung.vvm.common.TempDirectory;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.IRecorder;
import com.samsung.vvm.media.IRecorderListener;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaType;
import com.samsung.vvm.media.utils.MediaUtils;

/**
 * This activity demonstrates the recording functionality. When the activity
 * is re-created from a saved state, the saved recorder is taken over and the
 * recording is resumed.
 *
 */
public class SecondPlayer extends AppCompatActivity implements View.OnClickListener, IRecorderListener, IPlayerListener {

	/**
	 * Bundle key for the recording path, written in onSaveInstanceState and read back in onCreate.
	 */
	public static final String KEY_FILENAME = "KEY_FILENAME";

	/**
	 * Bundle key for the RecorderWapper that carries the recorder between activity instances.
	 */
	public static final String KEY_RECORDER = "KEY_RECORDER";

	private IRecorder	mRecorder;
	private TextView	statusView;
	private TextView	recTimeView;
	private MediaManager	mediaManager;

	private String		mFileName;
	/**
	 * True between onSaveInstanceState and the next onStart; while set, onDestroy leaves the
	 * recorder unreleased so a re-created activity can take it over.
	 */
	boolean				instanceStateSaved	= false;

	/**
	 * Builds temp dir path + "/" + time + "_TEST" + type extension; with a temp dir "/t" and time
	 * string "X" the result starts "/t/X_TEST" followed by the extension for the given type.
	 */
	private String createTempFilePath(MediaType type) {
		return TempDirectory.getTempDirectory().getPath() + "/" + MediaUtils.getTime() + "_TEST"
				+ MediaType.getFileExtension(type);
	}

	/**
	 * Every button is routed to onClick; the two TextViews are kept for the headset, speaker and
	 * elapsed-time callbacks.
	 */
	private void bindViews() {
		findViewById(R.id.play).setOnClickListener(this);
		findViewById(R.id.pause).setOnClickListener(this);
		findViewById(R.id.resume).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.speaker).setOnClickListener(this);
		findViewById(R.id.bluetooth).setOnClickListener(this);

		findViewById(R.id.record).setOnClickListener(this);
		findViewById(R.id.rec_pause).setOnClickListener(this);
		findViewById(R.id.rec_resume).setOnClickListener(this);
		findViewById(R.id.rec_stop).setOnClickListener(this);

		statusView = (TextView) findViewById(R.id.currentOutput);
		recTimeView = (TextView) findViewById(R.id.recTime);
	}

	/**
	 * Called only from onDestroy, and only when no instance state was saved.
	 */
	private void releaseRecorder() {
		mediaManager.releasePlayer(mRecorder, false);
	}

	@Override
	public void getCallState(int arg0) {
	}

	@Override
	public void onBluetoothError(BluetoothError arg0) {
	}

	@Override
	public void onBluetoothScoUpdate(int arg0) {
	}

	@Override
	public void onCallStateChanged(int arg0) {
	}

	@Override
	public void onClick(View v) {
		// Each case checks mRecorder for null before using it, so a tap before a recorder exists
		// does nothing beyond logging.
		switch (v.getId()) {
			case R.id.record:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : record");
				if (mRecorder != null) {
					mRecorder.record(mFileName);
				}
				break;
			case R.id.bluetooth:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : bluetooth");
				break;
			case R.id.rec_pause:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : rec_pause");
				if (mRecorder != null) {
					mRecorder.pauseRecording();
				}
				break;
			case R.id.rec_resume:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : rec_pause");
				if (mRecorder != null) {
					mRecorder.resumeRecording();
				}
				break;
			case R.id.rec_stop:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : rec_stop");
				if (mRecorder != null) {
					mRecorder.stopRecording();
				}
				break;
			case R.id.resume:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : resume");
				// The playback buttons cast the recorder to IPlayer, so they rely on the object
				// from getRecorder also implementing IPlayer; otherwise the cast throws
				// ClassCastException.
				if (mRecorder != null) {
					((IPlayer) mRecorder).resumePlayback();
				}
				break;
			case R.id.speaker:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : speaker");
				if (mRecorder != null) {
					((IPlayer) mRecorder).toggleSpeaker();
				}
				break;
			case R.id.play:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : play");
				if (mRecorder != null) {
					((IPlayer) mRecorder).play(mFileName);
				}
				break;
			case R.id.pause:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : pause");
				if (mRecorder != null) {
					((IPlayer) mRecorder).pausePlayback();
				}
				break;
			case R.id.stop:
				MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onClick : stop");
				if (mRecorder != null) {
					((IPlayer) mRecorder).stopPlayback();
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "SecondPlayer created...");
		MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "savedInstanceState = " + savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_second_player);
		bindViews();

		// Get the mediamanager instance
		mediaManager = MediaManager.getInstance();

		if (savedInstanceState != null) {
			// The saved state holds the wrapper stored by onSaveInstanceState. When its recorder
			// is missing, a new recorder is created below.
			RecorderWapper wrapper = (RecorderWapper) savedInstanceState.getParcelable(KEY_RECORDER);
			mRecorder = wrapper != null ? wrapper.mRecorder : null;
			mFileName = savedInstanceState.getString(KEY_FILENAME);
		}
		// A recorder taken from the saved state was paused in onSaveInstanceState, so it is
		// resumed here; mFileName then holds the path read from the bundle.
		if (mRecorder != null) {
			mRecorder.resumeRecording();
		}
		else {
			// The same mFileName is later passed to record and play, so playback reads the file
			// that was recorded.
			mFileName = createTempFilePath(MediaType.AMR);
			// A new temp file and recorder are created only when there is no saved recorder to
			// take over.
			mRecorder = mediaManager.getRecorder(this, mFileName, this, 300000, this,
					0);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A return to the foreground without destruction makes the earlier save stale, so the flag
		// is cleared and a later destroy releases the recorder.
		instanceStateSaved = false;
	}

	@Override
	protected void onDestroy() {
		// Only release if the instance is not saved, that is the onDestroy is called before onSaveInstanceState
		if (!instanceStateSaved) {
			releaseRecorder();
		}
		super.onDestroy();
	}

	@Override
	public void onDockUpdated(int arg0) {
	}

	@Override
	public void onError(int arg0) {
	}

	@Override
	public void onHeadsetUpdate(String arg0, int state) {
		MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", ": Entering onHeadsetUpdate : ");
		if (mRecorder != null) {
			MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", " ****** State : " + mRecorder.getState());
		}
		// Only state 1 is shown as headset on; any other value is shown as off.
		if (state == 1) {
			statusView.setText(R.string.wired_headset_on);
		}
		else {
			statusView.setText(R.string.wired_headset_off);
		}
	}

	/**
	 * Playback runs on the recorder object itself, so completion stops it through the same IPlayer
	 * cast the buttons use.
	 */
	@Override
	public void onPlaybackCompleted(IPlayer player) {
		((IPlayer) mRecorder).stopPlayback();
	}

	@Override
	public void onPlaybackError(IPlayer arg0, int arg1, int arg2) {
	}

	@Override
	public void onPlaybackPaused(IPlayer arg0) {
	}

	@Override
	public void onPlaybackPrepared(IPlayer arg0, String arg1, int arg2) {
	}

	@Override
	public void onPlaybackResumed(IPlayer arg0) {
	}

	@Override
	public void onPlaybackUpdated(int arg0) {
	}

	@Override
	public void onPromptCompleted(String arg0) {
	}

	@Override
	public void onPromptError(int arg0) {
	}

	@Override
	public void onRecordingCompleted(IRecorder arg0) {
	}

	@Override
	public void onRecordingError(IRecorder arg0, int what, int extra) {
		MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onRecordingError : what = " + what + "extra = " + extra);
	}

	@Override
	public void onRecordingInfo(IRecorder arg0, int what, int extra) {
		MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onInfo : what = " + what + "extra = " + extra);
		// The log line names 800 as the max-duration-reached info; all other codes are only
		// logged.
		if (what == 800) {
			MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
		}
	}

	@Override
	public void onRecordingPrepared() {
	}

	@Override
	public void onRecordingUpdated(IRecorder arg0, final long startTime) {
		// runOnUiThread makes recTimeView update on the UI thread, whichever thread delivers the
		// callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Elapsed time is now minus startTime in milliseconds; a startTime 65000 ms ago
				// gives millisToTime(65000).
				String time = MediaUtils.millisToTime((int) (System.currentTimeMillis() - startTime));
				recTimeView.setText(time);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MediaUtils.log("UnifiedVVM_voicemailrecorder : SecondPlayer", "onSaveInstanceState");
		// The flag is set before pausing so that an onDestroy after this save keeps the recorder
		// for the next instance.
		instanceStateSaved = true;
		mRecorder.pauseRecording();
		outState.putString(KEY_FILENAME, mFileName);
		// RecorderWapper writes nothing to the parcel, so the recorder reaches onCreate only if
		// this same wrapper object comes back; otherwise onCreate starts a new file and recorder.
		outState.putParcelable(KEY_RECORDER, new RecorderWapper(mRecorder));
	}

	@Override
	public void onScoverUpdated(boolean arg0) {
	}

	@Override
	public void onSpeakerUpdate(boolean state) {
		// true shows the speaker-on text, false the speaker-off text.
		if (state) {
			statusView.setText(R.string.speaker_turned_on);
		}
		else {
			statusView.setText(R.string.speaker_turned_off);
		}

	}

	@Override
	public void onStartCallInterruption() {
	}

	@Override
	public void onStateChanged(int arg0, MediaState arg1) {
	}

	@Override
	public void onStopCallInterruption() {
	}

}
