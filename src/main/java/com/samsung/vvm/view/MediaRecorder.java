/*
 * Turns the inherited player view into a compose-screen voice recorder. It gets an IRecorder from
 * the media manager, records into a new file path, and then lets the user play the result back.
 * onClick sends record, play/pause and speaker clicks to helpers that change the recorder's state,
 * and updateUIControls then redraws the buttons by switching on that state. The recorder listener
 * feeds elapsed time into mRecordDuration and the seek bar, and a take stopped under one second is
 * discarded. initMediaRecorder must run after inflation, because setupRecorder uses speakerButton
 * and most click paths use recorder without a null check.
 */
package com.samsung.vvm.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.vvm.AccountCache;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.vzw.volte.animation.AmplitudeSurfaceView;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.media.IRecorder;
import com.samsung.vvm.media.IRecorderListener;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaType;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.utils.Log;

import java.io.File;

public class MediaRecorder extends MediaPlayer {
	private static final String LOG_TAG = "UnifiedVVM_MediaRecorder";
	public static final Object ANIM_SYNC_KEY = new Object();
	/**
	 * Elapsed recording time in milliseconds. setupRecorder seeds it from its duration argument
	 * and onRecordingUpdated overwrites it. It is compared against 1000 to decide whether a take
	 * is kept.
	 */
	protected long mRecordDuration;
	private long recordDurationLimit = 25000;
	private Button recordActionButton;
	private LinearLayout recordButton;
	private ImageButton playPauseButton;
	private ImageButton speakerButton;
	private TextView totalTimeView = null;
	private SeekBar seekBar = null;
	/**
	 * Path the current take is recorded into. Each setupRecorder call builds a new one, and
	 * onBackKeyPress clears it.
	 */
	private String recordingFileName;
	/**
	 * Path of the last take kept by stopRecordingSession. While it is null, the IDLE layout takes
	 * its record-ready form instead of the stopped form.
	 */
	private String recordedFileName;
	private int accountType;
	private long accountId;
	private int maxRecordTime;
	private IRecorder recorder;
	/**
	 * stopRecordingSession clears this for a too-short take, and setupRecorder and
	 * updateRecordingState set it again. onBackKeyPress deletes the file while it is false.
	 */
	private boolean recordValid;
	/**
	 * Starts as the isExternalRecord flag. It becomes true once a take of at least one second is
	 * stopped or a recording file is found on disk, and a short take resets it.
	 */
	private boolean hasUnsavedRecording;
	private TextView recordTextView;
	private LinearLayout seekBarLayout2;
	private AlertDialog.Builder warningDialogBuilder = null;
	/**
	 * Never null, because setCallback swaps null for the no-op EmptyCallback, so event sites call
	 * it without checks.
	 */
	private Callback callback2 = EmptyCallback.INSTANCE;
	private AmplitudeSurfaceView amplitudeView = null;
	private int unusedCounter = 0;
	private int bufferSize = 65536;

	/**
	 * Each constructor loads the play and pause drawables after the parent constructor runs, since
	 * initSelectorDrawables reads mContext.
	 */
	public MediaRecorder(Context context) {
		super(context);
		initSelectorDrawables();
	}

	public MediaRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSelectorDrawables();
	}

	public MediaRecorder(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSelectorDrawables();
	}

	public MediaState getMediaState() {
		return recorder.getState();
	}

	public long getRecorededDuration() {
		return mRecordDuration;
	}
	
	/**
	 * Prefers the in-progress path when that file exists on disk. Otherwise it falls back to the
	 * last kept take, which may be null.
	 */
	public String getRecorededFileName() {
		if (!TextUtils.isEmpty(recordingFileName) && new File(
				recordingFileName).exists())
			return recordingFileName;
		Log.i(LOG_TAG,
				" mRecordingFileName does not exisits " + recordingFileName);
		return recordedFileName;
	}

	/**
	 * Does nothing and does not call super, so configuration changes leave the recorder and
	 * buttons as they are.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		return;
	}

	/**
	 * When fileName is null, the total-time label is set to the record limit, for example 60000 ms
	 * shows 01:00.
	 */
	public void initMediaRecorder(long accountId, int maxRecordTime,
			String fileName, long duration, boolean isExternalRecord) {
		setupRecorder(accountId, maxRecordTime, fileName, duration,
				isExternalRecord);
		updateUIControls();
		if (fileName == null)
			setMaxTime(this.maxRecordTime);
	}

	/**
	 * Once a recording file is seen on disk the flag stays true until a later setup or a short
	 * take resets it, even if the file is gone.
	 */
	public boolean isUnsavedRecordingAvailable() {
		if (!TextUtils.isEmpty(recordingFileName) && new File(
				recordingFileName).exists())
			hasUnsavedRecording = true;
		return hasUnsavedRecording;
	}

	/**
	 * Deletes the current file when the take is invalid, or when it is valid but shorter than 1000
	 * ms, then forgets the path. A take of 1000 ms or more stays on disk.
	 */
	public void onBackKeyPress() {
		if (!recordValid)
			// Discard the recording
			Utility.deleteFile(recordingFileName);

		if (recordValid && mRecordDuration < 1000)
			Utility.deleteFile(recordingFileName);
		recordingFileName = null;
	}

	@Override
	public void onClick(View v) {
		// The record button stops an active recording. In every other state it goes through
		// handleRecordClick, which starts, pauses, resumes or restarts.
		switch (v.getId()) {
		case R.id.play_pause:
			togglePlayPause();
			break;
		case R.id.btn_record:
			Log.i(LOG_TAG, "rec btn press");
			if (recorder.getState() == MediaState.RECORDING) {
				Log.i(LOG_TAG, "RECORDING");
				stopRecordingSession();
			} else {
				Log.i(LOG_TAG, "PLAYBACK_PAUSED");
				handleRecordClick();
			}
			break;
		case R.id.speaker_btn:
			toggleSpeaker();
			break;
		}
	}

	@Override
	public void onDestroyFromActivity() {
		Log.i(LOG_TAG, " onDestroyFromActivity");
		// stopThread returns at once for null, because isThreadAlive is false. The recorder is
		// then released and the context dropped, so nothing that uses mContext may follow.
		stopThread(null);
		mMediaManager.releasePlayer(recorder, false);
		this.mContext = null;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(LOG_TAG, "onFinishInflate");
		recordButton = (LinearLayout) findViewById(R.id.btn_record);
		recordButton.setOnClickListener(this);
		playPauseButton = (ImageButton) findViewById(R.id.play_pause);
		recordActionButton = (Button) findViewById(R.id.btn_recor2);
		playPauseButton.setOnClickListener(this);
		speakerButton = (ImageButton) findViewById(R.id.speaker_btn);
		speakerButton.setOnClickListener(this);
		totalTimeView = (TextView) findViewById(R.id.totalTime);
		recordTextView = (TextView) findViewById(R.id.record_text);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The seek bar range is whole seconds of the current duration, using integer division, so
		// 4500 ms gives 4.
		seekBar.setMax(Long.valueOf(mRecordDuration).intValue() / 1000);
		seekBar.setEnabled(false);
		seekBarLayout2 = (LinearLayout) findViewById(R.id.seekbarLayout);
		// Returns early if initMediaRecorder has not yet created the recorder.
		updateUIControls();
	}

	@Override
	public void onPauseFromActivity() {
		Log.i(LOG_TAG, "MRecorder onPauseFromActivity");
		if (recorder == null) {
			Log.i(LOG_TAG, " onPauseFromActivity : mRecorder is null");
			return;
		}
		// Pauses whichever activity is running so recording or playback does not continue. Any
		// other state only gets a redraw.
		switch (recorder.getState()) {
		case RECORDING:
			recorder.pauseRecording();
			break;
		case PLAYING:
			recorder.pausePlayback();
			break;
		default:
			break;
		}

		Log.i(LOG_TAG, " onPauseFromActivity going to update views");

		updateUIControls();
	}

	public boolean recordedMessageAvailable() {
		// True only when the take is marked valid and hasRecordedContent finds a file, a visible
		// play button or an unsaved take.
		return (recordValid && hasRecordedContent());
	}

	public void setCallback(Callback callback) {
		if (callback == null) {
			callback = EmptyCallback.INSTANCE;
		}
		this.callback2 = callback;
	}

	@Override
	protected void setMaxTime(long msecs) {
		super.setMaxTime(msecs);
		Log.i(LOG_TAG, "setMax time = " + msecs);
		long min = MediaUtils.getMinutes(msecs);
		long sec = MediaUtils.getSeconds(msecs);
		// Builds mm:ss by splitting the minute and second values into tens and units digits, so
		// minutes 2 and seconds 5 give 02:05.
		totalTimeView.setText(Utility.getStringValue(min / 10)
				+ Utility.getStringValue(min % 10) + ":"
				+ Utility.getStringValue(sec / 10)
				+ Utility.getStringValue(sec % 10));
	}

	@Override
	protected void setPlayedTime(long mTime) {
		super.setPlayedTime(mTime);
	}

	public void showWarningDialog(String title, String message) {
		// Note : does not have dialog dismiss listener
		if (warningDialogBuilder == null) {
			warningDialogBuilder = VolteUtility.showDoubleButtonDialog(
					mContext, message, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							restartRecording(true);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updatePausePlaybackState();
							dialog.dismiss();
						}
					});
		}
		warningDialogBuilder.setTitle(title);
		warningDialogBuilder.show();
		warningDialogBuilder.setMessage(message);
	}

	@Override
	public void updateUIControls() {
		// Does nothing before a recorder exists, which covers the call from onFinishInflate.
		if (recorder == null) {
			Log.i(LOG_TAG, " updateUIControls : mRecorder is null");
			return;
		}
		super.updateUIControls();
		Log.i(LOG_TAG, " updateUIControls : " + recorder.getState());
		if (Logging.DEBUG_MEDIA_UI) {
			if (Debug.DEBUG) {
				Log.i(LOG_TAG, "updateUIControls :" + recorder.getState());
			}
		}
		Log.i(LOG_TAG, "rec state: "+ recorder.getState());

		switch (recorder.getState()) {
		case IDLE: // Idle means no content recorded OR this is initial state
			updateInitState();
			break;
		case PLAYBACK_PAUSED:
			updatePausePlaybackState();
			break;
		case PLAYING:
			updatePlayState();
			break;
		case RECORDING:
			updateRecordingState();
			break;
		case RECORDING_PAUSED:
			updatePauseRecordingState();
			break;
		default:
			break;

		}
	}

	private void deleteRecordingFile() {
		// recordingFileName must be non-null here, because new File(null) throws. A failed delete
		// is only logged.
		File f = new File(recordingFileName);
		if (!f.delete()) {
			Log.e(LOG_TAG, "delete failed file=" + f.getName());
		}
	}

	private String getErrorMessage(int what) {
		String message = mContext.getResources().getString(
				R.string.media_error_generic_recorder);

		// Error -2 picks the low-memory text, with a unified variant when the sales code is ATC or
		// isTlsKdo holds. Error -4 picks the call warning, and any other code keeps the generic
		// recorder message.
		switch (what) {
		case -2:
			message = mContext.getResources().getString(
					R.string.device_low_memory_warning);

			if (VolteUtility.getSalesCode().equals("ATC")
					|| VolteUtility.isTlsKdo()) {
				message = mContext.getResources().getString(
						R.string.device_low_memory_warning_unified);

			}
			break;

		case -4:
			message = mContext.getResources().getString(
					R.string.record_call_warning);
			break;
		}
		return message;
	}

	private void setViewIcon(View view, int id) {
		// ImageButton extends ImageView, not Button, so the branches are exclusive. A Button gets
		// the icon as its left compound drawable, and other views are left untouched.
		if (view instanceof ImageButton) {
			ImageButton imageButton = (ImageButton) view;
			imageButton.setImageResource(id);

		} else if (view instanceof Button) {
			Button button = (Button) view;
			button.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
		}

	}

	private void updateSpeakerIcon2() {
		if (recorder != null && recorder.isSpeakerOn())
			speakerButton
					.setImageResource(R.drawable.ic_speaker);
		else
			speakerButton
					.setImageResource(R.drawable.ic_speaker_off);
	}

	private String buildFilePath(RecorderType recorderType, MediaType mediaType) {
		// AWB files go to the app's external files directory and other types to the internal files
		// directory.
		String path = (mediaType == MediaType.AWB) ? Vmail.getAppContext()
				.getExternalFilesDir(null).getAbsolutePath() : Vmail
				.getAppContext().getFilesDir().getAbsolutePath();

		// The name is the MediaUtils.getTime value, an underscore, the enum name and the
		// extension, so 12345 with VOICEMAIL gives 12345_VOICEMAIL plus the extension.
		String fileName = String.valueOf(MediaUtils.getTime());
		fileName += "_" + recorderType + MediaType.getFileExtension(mediaType);
		String fnamepath = path + '/' + fileName;
		// When VolteUtility.isTMODevice holds, the bare file name is passed to TmoUtility to grant
		// read and write access before the path is returned.
		if(VolteUtility.isTMODevice()){
			TmoUtility.permissionIMSGrantedReadWriteForTMO(mContext, fileName);
		}
		return fnamepath;

	}

	private void initSelectorDrawables() {
		mPlaySelector = mContext.getResources().getDrawable(
				R.drawable.ic_phone_logs_details_vvm_play);
		mPauseSelector = mContext.getResources().getDrawable(
				R.drawable.ic_pause);
	}

	/**
	 * The forward screen plays back a received message, so its pause button uses the player's
	 * selector; the compose screen keeps the recorder's own.
	 */
	public void updateSelector(boolean forwardView) {
		mPauseSelector = mContext.getResources().getDrawable(
				forwardView ? R.drawable.btn_media_player_pause : R.drawable.ic_pause);
	}

	private long getRoundedDuration(long mRecordDuration) {
		long msb = (long) mRecordDuration % 1000L;
		Log.i(LOG_TAG, "MS recorded :" + msb);

		// Rounds up to the next whole second only when the remainder exceeds 750 ms, so 4800
		// becomes 5000 while 4700 stays 4700.
		if (msb > 750)
			return mRecordDuration + (1000 - msb);
		else
			return mRecordDuration;
	}

	private void handleRecordClick() {
		if (recorder == null) {
			Log.i(LOG_TAG, " onRecordPause : mRecorder is null");
			return;
		}
		Log.i(LOG_TAG, " onRecordPause");
		switch (recorder.getState()) {
		case PLAYING:
			// Computed before togglePlayPause pauses playback and redraws the controls. Existing
			// content triggers the discard warning instead of an immediate restart.
			final boolean warningNeeded = hasRecordedContent();
			togglePlayPause();
			if (warningNeeded)
				showWarningDialog(
						mContext.getString(R.string.compose_discard_title),
						mContext.getString(R.string.compose_dataloss_warning));
			else
				restartRecording(false);
			break;
		case RECORDING:
			recorder.pauseRecording();
			seekBarEnable(false);
			updateUIControls();
			break;
		case RECORDING_PAUSED:
			recorder.resumeRecording();
			seekBarEnable(true);
			updateUIControls();
			break;
		case IDLE:
		case PLAYBACK_PAUSED:
			// From idle or paused playback, the old file is deleted only when content exists, then
			// a new take starts.
			if (hasRecordedContent()) {
				restartRecording(true);
			} else {
				restartRecording(false);
			}
			break;
		default:
			break;
		}
	}

	private boolean hasRecordedContent() {
		// Checks in order. No path means false, a non-empty current file means true, and a visible
		// play button counts as content.
		if (recordingFileName == null) {
			return false;
		} else if (new File(recordingFileName).length() > 0) {
			return true;
		} else if ((playPauseButton != null)
				&& (playPauseButton.getVisibility() == View.VISIBLE)) {
			return true;
		} else {
			// The && keeps new File from seeing a null recordedFileName unless an unsaved take is
			// flagged.
			return hasUnsavedRecording && (new File(recordedFileName).length() > 0);
		}
	}

	private void setupRecorder(long accountId, int maxRecordTime,
			String fileName, long duration, boolean isExternalRecord) {

		this.accountId = accountId;
		accountType = AccountCache.getAccountType(accountId);
		this.maxRecordTime = maxRecordTime;
		recordValid = false;
		// Replaces the player with a new recorder and builds a new target path. recordedFileName
		// is reset to null even when fileName is given.
		recorder = mMediaManager.getRecorder(getPlayerListner(),
				fileName, recorderListener, maxRecordTime, mContext, 0);
		setPlayer(recorder);
		recordedFileName = null;

		mRecordDuration = duration;
		recordValid = true;
		hasUnsavedRecording = isExternalRecord;
		recordingFileName = buildFilePath(RecorderType.VOICEMAIL,
				MediaType.getMediaType(accountType));
		// speakerButton must already be bound by onFinishInflate, otherwise this throws.
		speakerButton.setSelected(recorder.isSpeakerOn());
		if (recorder.isSpeakerOn())
			speakerButton.setContentDescription(getResources().getString(
					R.string.speaker_turned_on));
		else
			speakerButton.setContentDescription(getResources().getString(
					R.string.speaker_turned_off));
		Log.i(LOG_TAG, "mRecordingFileName = " + recordingFileName);
		Log.i(LOG_TAG, "mRecordedFileName = " + fileName);
	}


	private void restartRecording(boolean removeRecording) {
		// Deletion runs before setupRecorder replaces recordingFileName, so it removes the
		// previous take.
		if (removeRecording) {
			deleteRecordingFile();
		}
		// The old recorder is released and replaced so each take gets a new time-based path. The
		// callback and seek bar still update when no recorder exists.
		if (recorder != null) {
			mMediaManager.releasePlayer(recorder, false);
			setupRecorder(accountId, maxRecordTime, null, 0, false);
			recorder.record(recordingFileName);
		}
		callback2.onStartRecording();
		seekBarEnable(true);
	}

	private void stopRecordingSession() {
		if (recorder == null) {
			Log.i(LOG_TAG, " stopRecording : mRecorder is null");
			return;
		}
		setRecordButton(R.drawable.start_recording, R.string.record);
		recorder.stopRecording();
		// A take under 1000 ms is thrown away with a toast and marked invalid. Otherwise it
		// becomes the playable recordedFileName.
		if (mRecordDuration < 1000) {
			Toast.makeText(
					mContext,
					mContext.getString(R.string.compose_record_nothing_to_playback),
					Toast.LENGTH_LONG).show();
			recordedFileName = null;
			Utility.deleteFile(recordingFileName);
			hasUnsavedRecording = false;
			recordValid = false;
			Log.i(LOG_TAG, " No messages recorded stopRecording");
		} else {
			recordedFileName = recordingFileName;
			hasUnsavedRecording = true;
			recordValid = true;
		}

		// Reports whole seconds, so 4800 ms gives 4, and passes the path even when the file was
		// just deleted.
		callback2.onStopRecording(recordingFileName, mRecordDuration / 1000);
		Log.i(LOG_TAG, " stopRecording");
		updateUIControls();
	}

	private void stopThread(Thread thread) {
		// Does nothing for a null or finished thread.
		if(isThreadAlive(thread)){
			thread.interrupt();
			if(thread.equals(null)){
				amplitudeView.stopSurfaceThread();
			}
		}
	}
	
	private boolean isThreadAlive(Thread thread){
		return thread != null && thread.isAlive();
	}
	
	private void toggleSpeaker() {
		if (recorder == null) {
			Log.i(LOG_TAG, " onSpeakerClicked : mRecorder is null");
			return;
		}
		recorder.toggleSpeaker();
	}

	private void togglePlayPause() {
		if (recorder == null) {
			Log.i(LOG_TAG, " startRecording : mRecorder is null");
			return;
		}
		switch (recorder.getState()) {
		case PLAYING:
			recorder.pausePlayback();
			break;
		case PLAYBACK_PAUSED:
			recorder.resumePlayback();
			break;
		// From IDLE it starts playback of the kept take. Recording states fall through and only
		// redraw.
		case IDLE:
			recorder.play(recordedFileName);
			seekBarEnable(true);
			break;
		default:
			break;
		}
		Log.i(LOG_TAG, "onPlayPause");
		updateUIControls();
	}

	private void updateInitState() {
		Log.i(LOG_TAG, "updateInitState mRecordedFileName = " + recordedFileName);
		// With no kept take this shows the record-ready layout, with play and speaker disabled at
		// half alpha. With a kept take it shows the stopped layout.
		if (recordedFileName == null) {
			playPauseButton.setVisibility(View.VISIBLE);
			recordButton.setVisibility(View.VISIBLE);
			seekBarLayout2.setVisibility(View.VISIBLE);

			setRecordButton(R.drawable.start_recording, R.string.record);
			speakerButton.setVisibility(View.VISIBLE);
			playPauseButton.setEnabled(false);
			speakerButton.setEnabled(false);
			recordButton.setEnabled(true);
			recordButton.setAlpha(1f);
			updateSpeakerIcon2();
			playPauseButton.setAlpha(0.5f);
			speakerButton.setAlpha(0.5f);

			updateMaxTime();
		} else {
			updateStoppedState();
		}
	}

	private void setRecordButton(int iconId, int label) {
		recordTextView.setText(label);
		setViewIcon(recordActionButton, iconId);
		setButtonBackgrounds(getContext(), recordActionButton);
	}
	
	public static void setButtonBackgrounds(Context ctx, View view) {
		// Reads the system setting show_button_background with default 0. Any positive value
		// selects the show variant, otherwise the hide variant.
		if (Settings.System.getInt(ctx.getContentResolver(),
				"show_button_background", 0) > 0) {
			view.setBackground(ctx
					.getDrawable(R.drawable.tw_btn_show_action_text_background_recorder));
		} else {
			view.setBackground(ctx
					.getDrawable(R.drawable.tw_btn_hide_action_text_background_recorder));
		}
	}

	private void updatePauseRecordingState() {
		if (Logging.DEBUG_MEDIA_UI) {
			if (Debug.DEBUG) {
				Log.i(LOG_TAG, "updatePauseRecState :" + recorder.getState());
			}
		}
		Log.i(LOG_TAG, "updatePauseRecState ");
		// While recording is paused only the record button is usable. It keeps the record label,
		// but its description reads stop recording.
		setRecordButton(R.drawable.start_recording, R.string.record);
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setContentDescription(getResources().getString(
				R.string.stop_recording));
		playPauseButton.setVisibility(View.VISIBLE);
		seekBarLayout2.setVisibility(View.VISIBLE);
		speakerButton.setVisibility(View.VISIBLE);
		playPauseButton.setEnabled(false);
		speakerButton.setEnabled(false);
		
		recordButton.setEnabled(true);
		recordButton.setAlpha(1f);
		
		updateSpeakerIcon2();
		playPauseButton.setAlpha(0.5f);
		speakerButton.setAlpha(0.5f);
	}

	private void updatePausePlaybackState() {
		if (Logging.DEBUG_MEDIA_UI) {
			if (Debug.DEBUG) {
				Log.i(LOG_TAG,
						"updatePauseState :" + recorder.getState());
			}
		}

		// Playback paused: all three controls are enabled at full alpha and the play icon is
		// shown. The dialog's second button also lands here.
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setEnabled(true);
		setRecordButton(R.drawable.start_recording, R.string.record);
		playPauseButton.setVisibility(View.VISIBLE);
		playPauseButton.setImageDrawable(mPlaySelector);
		playPauseButton.setContentDescription(getResources().getString(
				R.string.play));

		seekBarLayout2.setVisibility(View.VISIBLE);
		speakerButton.setVisibility(View.VISIBLE);
		playPauseButton.setEnabled(true);
		speakerButton.setEnabled(true);
		recordButton.setEnabled(true);
		recordButton.setAlpha(1f);
		playPauseButton.setAlpha(1f);
		speakerButton.setAlpha(1f);

	}

	private void updatePlayState() {
		if (Logging.DEBUG_MEDIA_UI) {
			if (Debug.DEBUG) {
				Log.i(LOG_TAG, "updatePlayState :" + recorder.getState());
			}
		}
		playPauseButton.setVisibility(View.VISIBLE);
		// mPauseSelector may have been swapped by updateSelector for the forward screen.
		playPauseButton.setImageDrawable(mPauseSelector);
		setRecordButton(R.drawable.start_recording, R.string.record);
		playPauseButton.setContentDescription(getResources().getString(
				R.string.pause));
		seekBarLayout2.setVisibility(View.VISIBLE);
		speakerButton.setVisibility(View.VISIBLE);
		playPauseButton.setEnabled(true);
		speakerButton.setEnabled(true);
		// The record button is disabled and dimmed during playback, so a new take cannot start
		// mid-playback.
		recordButton.setEnabled(false);
		recordButton.setAlpha(.5f);
		playPauseButton.setAlpha(1f);
		speakerButton.setAlpha(1f);

	}

	private void updateMaxTime() {
		setMaxTime(maxRecordTime);
	}

	private void updateRecordingState() {
		if (Logging.DEBUG_MEDIA_UI) {
			if (Debug.DEBUG) {
				Log.i(LOG_TAG, "updateRecordingState :" + recorder.getState());
			}
		}
		// Marks the take valid as soon as recording is drawn.
		recordValid = true;
		recordButton.setVisibility(View.VISIBLE);
		// The range is the limit in whole seconds, so 60000 ms gives 60, matching the per-second
		// progress set in onRecordingUpdated.
		seekBar.setMax(maxRecordTime / 1000);
		setMaxTime(maxRecordTime);
		seekBar.setProgress(0);
		setRecordButton(R.drawable.stop_recording, R.string.stop_recording);
		playPauseButton.setVisibility(View.VISIBLE);
		speakerButton.setVisibility(View.VISIBLE);

		playPauseButton.setEnabled(false);
		speakerButton.setEnabled(false);
        
		recordButton.setEnabled(true);
		recordButton.setAlpha(1f);
		updateSpeakerIcon2();
		playPauseButton.setAlpha(0.5f);
		speakerButton.setAlpha(0.5f);
		
	}

	private void updateStoppedState() {
		if (Logging.DEBUG_MEDIA_UI) {
			if (Debug.DEBUG) {
				Log.i(LOG_TAG, "updateStopRecState :"
						+ recorder.getState());
			}
		}

		speakerButton.setVisibility(View.VISIBLE);

		playPauseButton.setVisibility(View.VISIBLE);
		playPauseButton.setContentDescription(getResources().getString(
				R.string.play));
		seekBarLayout2.setVisibility(View.VISIBLE);

		playPauseButton.setEnabled(true);
		speakerButton.setEnabled(true);
		recordButton.setEnabled(true);
		recordButton.setAlpha(1f);
		
		playPauseButton.setAlpha(1f);
		speakerButton.setAlpha(1f);
		// Shows the kept take ready to play, with progress at zero and the total label taken from
		// the rounded duration.
		seekBarEnable(false);
		seekBar.setProgress(0);
		setMaxTime(getRoundedDuration(mRecordDuration));
		setPlayedTime(0);
		seekBarResetProgress();
		
	}

	/**
	 * Receives recording events. onStopRecording gets the path and the length in whole seconds.
	 */
	public static abstract interface Callback {

		public abstract void onStartRecording();

		public abstract void onStopRecording(String recordedFilePath,
				long duration);

		public abstract void onErrorRecording();
	}

	public static class EmptyCallback implements Callback {

		/**
		 * Shared no-op used whenever no callback is set.
		 */
		public static final Callback INSTANCE = new EmptyCallback();

		@Override
		public void onStartRecording() {
		}

		@Override
		public void onStopRecording(String recordedFilePath, long duration) {
		}

		@Override
		public void onErrorRecording() {
		}
	}

	private IRecorderListener recorderListener = new IRecorderListener() {

		@Override
		public void onCallStateChanged(int oldState) {
			// Reacts only when the previous call state was ringing, pausing the same way
			// onPauseFromActivity does.
			switch (oldState) {
			case TelephonyManager.CALL_STATE_RINGING:
				onPauseFromActivity();
				break;
			default:
				break;
			}
		}

		@Override
		public void onRecordingCompleted(IRecorder recorder) {
			stopRecordingSession();
		}

		@Override
		public void onRecordingError(IRecorder recorder, int error,
				int extra) {
			if (Debug.DEBUG) {
				ServiceLogger.postToNotification(mContext, "Media: St: "
						+ recorder.getState() + " err :" + error, true);
				if (Logging.DEBUG_MEDIA_UI) {
					Log.i(LOG_TAG,"onRecordingError  in MediaPlayer state :"
							+ recorder.getState() + "error code :" + error);
				}
			}
			// The callback hears every error, but code -7 gets no toast.
			callback2.onErrorRecording();
			switch (error) {
			case -7:
				break;				
			default:
				String errNotification = getErrorMessage(error);
				Toast.makeText(mContext, errNotification, Toast.LENGTH_LONG)
				.show();
				break;
			}

		}

		@Override
		public void onRecordingInfo(IRecorder recorder, int what, int extra) {
			Log.i(LOG_TAG, "onInfo : what = " + what, "extra = " + extra);

		}

		@Override
		public void onRecordingPrepared() {
			Log.i(LOG_TAG, "onRecordingPrepared");
			updateUIControls();
		}

		@Override
		public void onRecordingUpdated(IRecorder mediaRecorder, long mMSec) {
			// Stores the time on the calling thread and posts the view update to the activity's UI
			// thread, so mContext must be an Activity.
			mRecordDuration = mMSec;
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					MediaRecorder.this.setPlayedTime(mRecordDuration);
					// The cast applies before the division, and progress is in whole seconds.
					MediaRecorder.this.seekBar
							.setProgress((int) mRecordDuration / 1000);
				}
			});
		}
	};
}
