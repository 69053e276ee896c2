/*
 * Records a greeting in a bottom-anchored window: it builds a MediaRecorder view, tracks which
 * greeting file is the original, the current and the newly recorded one, and returns the chosen
 * file path and duration to its caller. Setup waits for the permission flow: onPostCreate asks for
 * record audio, and setUpRecorder runs from the mandatory-permission callback when permissions
 * were already granted. Starting values come from intent extras and are overridden by state saved
 * in onSaveInstanceState, which stores the recorder's latest file as the current path. Confirming
 * the discard dialog deletes files that differ from the original, and onDestroy removes a stale
 * current file.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.vvm.ICapability;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.view.MediaRecorder;

public class GreetingsRecorder extends BaseNutActivity {

    /**
     * Set by onStopRecording; null until a recording stops in this instance.
     */
    private String recordedFilePath = null;
    private boolean fromSettings = false;
    private MediaRecorder mediaRecorder;
    private long recordedDuration = 0;
    /**
     * originalGreetingPath is the greeting passed in by the caller and is kept across recreation,
     * so it is the reference for deciding which files are temporary.
     */
    private String currentGreetingPath = null, originalGreetingPath = null;
    private long currentGreetingDuration = 0;
    private boolean unsavedRecordingPresent;
    /**
     * Held from onCreate because setUpRecorder runs later, from the permission callback.
     */
    private Bundle savedState;
    MediaRecorder.Callback recorderCallback = new MediaRecorder.Callback() {
        @Override
        public void onStartRecording() {
            if (Logging.DEBUG_MEDIA_UI && Debug.DEBUG) {
                Log.i("UnifiedVVM_GreetingRecorder", "onStartRecording in GreetingsRecorder");
            }
            // The save or next button stays disabled while recording.
            setPositiveButtonEnabled(false);
        }

        @Override
        public void onStopRecording(String outPutFile, long duration) {
            recordedFilePath = outPutFile;
            recordedDuration = duration;
            // Enabled only when the recorder reports a usable message.
            setPositiveButtonEnabled(mediaRecorder.recordedMessageAvailable());
        }

        @Override
        public void onErrorRecording() {
        }
    };

    class DismissProgressTask implements Runnable {
        @Override
        public void run() {
            dismissProgressDialog();
        }
    }

    private Handler handler = new Handler();
    private DismissProgressTask resetRunnable = new DismissProgressTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.greeting_dialog_content);
        setFinishOnTouchOutside(false);
        setTitle(getResources().getString(R.string.cdg_record_greeting));
        savedState = savedInstanceState;
    }

    @Override
    protected void onRecordPermissionResult(EnumPermission pPermission, boolean pGranted) {
        if (!pGranted) {
            finish();
        }
    }

    @Override
    protected void onMandatoryPermissionResult(boolean pGranted, boolean pAlreadyGranted) {
        if (!pGranted) {
            // Missing mandatory permissions end the whole application, not just this screen.
            finishApplication();
        } else if (pAlreadyGranted) {
            setUpRecorder();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored path is only logged; the saved bundle itself is applied in
            // setUpRecorder.
            String currentGreetingFilePath = savedInstanceState.getString("current_greeting_file_path");
            fromSettings = savedInstanceState.getBoolean("from_settings", false);
            Log.i("UnifiedVVM_GreetingRecorder", "currentGreetingFilePath from savedinstance = " + currentGreetingFilePath);
        }
    }

    private void pauseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.onPauseFromActivity();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        View decorView = window.getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decorView.getLayoutParams();
        // Moves the window to the bottom of the screen once attached; updateViewLayout applies the
        // changed gravity.
        lp.gravity = Gravity.BOTTOM;
        WindowManager windowManager = getWindowManager();
        windowManager.updateViewLayout(decorView, lp);
    }

    private void setUpRecorder() {

        Log.i("UnifiedVVM_GreetingRecorder", "processOnCreate");
        // Inflates the layout again, replacing the one set in onCreate.
        setContentView(R.layout.greeting_dialog_content);
        int type = 0;
        Intent intent = getIntent();

        if (intent != null) {
            // The greeting type defaults to 1 when the intent lacks the extra, but stays 0 when
            // there is no intent.
            type = intent.getIntExtra("greetingType", 1);
            currentGreetingPath = intent.getStringExtra("current_greeting_file_path");
            currentGreetingDuration = intent.getLongExtra("current_greeting_file_duration", 0);
            unsavedRecordingPresent = intent.getBooleanExtra("extra_is_unsaved_recording_present", false);
            fromSettings = intent.getBooleanExtra("from_settings", false);
            originalGreetingPath = currentGreetingPath;
        }

        // Saved state wins over the intent, and recordedDuration takes the saved duration so
        // returnResult reports it even without a new recording.
        if (savedState != null) {
            Log.i("UnifiedVVM_GreetingRecorder", "mSaveInstance != null ");
            currentGreetingPath = savedState.getString("current_greeting_file_path");
            fromSettings = savedState.getBoolean("from_settings", false);
            currentGreetingDuration = savedState.getLong("current_greeting_file_duration", 0);
            unsavedRecordingPresent = savedState.getBoolean("extra_is_unsaved_recording_present", false);
            recordedDuration = currentGreetingDuration;
            originalGreetingPath = savedState.getString("original_greeting_file_path");
            Log.i("UnifiedVVM_GreetingRecorder", "currentGreetingFilePath from savedinstance = " + currentGreetingPath);
        }

        mediaRecorder = (MediaRecorder) UiUtilities.getView(this, R.id.media_recorder);

        ICapability capability = mController.getCapability(mAccountId);
        // Type 1 uses the voice signature limit; any other type, such as 0 when there was no
        // intent, uses the custom greeting limit.
        int recorderLimit = (type == 1 ? capability.getMaxVoiceSigGreetingLength()
                : capability.getMaxCustomGreetingLength());
        mediaRecorder.initMediaRecorder(mAccountId, recorderLimit, currentGreetingPath,
                currentGreetingDuration, unsavedRecordingPresent);
        mediaRecorder.setCallback(recorderCallback);

        if (unsavedRecordingPresent) {
            createProgressDialog(Vmail.getAppContext().getString(R.string.audio_resetting));
            // With an unsaved recording, a progress dialog is shown and dismissed after 5000 ms
            // unless finish removes the task first.
            handler.postDelayed(resetRunnable, 5000);
        }
        initButtonPanel();
        setNegativeButtonText(R.string.cancel_action);
        setPositiveButtonText(fromSettings ? R.string.save_action : R.string.next_action);
        // Disabled until onStopRecording enables it.
        setPositiveButtonEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
        Log.i("UnifiedVVM_GreetingRecorder", ">>>> is it a SIM change event <<<< " + Preference.getBoolean("sim_changed", mAccountId));
        // Because && binds tighter than ||, this pauses when focus is lost after onPause, or
        // whenever the sim_changed preference is set.
        if (!hasFocus && paused || Preference.getBoolean("sim_changed", mAccountId)) {
            pauseRecorder();
            paused = false;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        checkAndRequestPermissions(EnumPermission.PERMISSION_RECORD_AUDIO);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // If the window still has focus, pausing waits for onWindowFocusChanged; together the two
        // handle either order of onPause and focus loss.
        if (!windowFocused) {
            pauseRecorder();
        }
    }

    @Override
    protected void onDestroy() {
        if (mediaRecorder != null) {
            mediaRecorder.onDestroyFromActivity();
            // Runs when the current path differs from a non-null original, or when there was no
            // original but a current path exists.
            if (originalGreetingPath != null && currentGreetingPath != null && !originalGreetingPath.equals(currentGreetingPath)
                    || originalGreetingPath == null && currentGreetingPath != null) {
                // The current file is kept when the recorder still uses it; for example original
                // A, current B and recorder file C delete B, while recorder file B keeps it.
                if (currentGreetingPath != null && !currentGreetingPath.equals(mediaRecorder.getRecorededFileName())) {
                    Utility.deleteFile(currentGreetingPath);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("UnifiedVVM_GreetingRecorder", " onSaveInstanceState ");

        if (mediaRecorder != null) {
            // The saved current path is the recorder's file, not currentGreetingPath, so after
            // recreation the newest recording becomes current while the original is saved
            // separately.
            outState.putInt("current_recorder_state", mediaRecorder.getMediaState().ordinal());
            outState.putString("current_greeting_file_path", mediaRecorder.getRecorededFileName());
            outState.putLong("current_greeting_file_duration", mediaRecorder.getRecorededDuration());
            outState.putBoolean("extra_is_unsaved_recording_present", mediaRecorder.isUnsavedRecordingAvailable());
            outState.putBoolean("from_settings", fromSettings);
            outState.putString("original_greeting_file_path", originalGreetingPath);
            Log.i("UnifiedVVM_GreetingRecorder", " onSaveInstanceState  mMediaRecorder.getRecorededFileName() = "
                    + mediaRecorder.getRecorededFileName());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {

        MediaState mediaState = mediaRecorder.getMediaState();
        if (Device.IS_BUILD_TYPE_ENG) {
            Log.i("UnifiedVVM_GreetingRecorder", " in onBackPressed mediaState = " + mediaState + " mOriginalGreetingsPath ="
                    + originalGreetingPath + " mCurrentGreetingFilePath= " + currentGreetingPath + " mRecordedFilePath=" + recordedFilePath
                    + " mMediaRecorder.getRecorededFileName()" + mediaRecorder.getRecorededFileName());
        }


        // With the recorder file null, originalGreetingPath.equals(null) is false, so this branch
        // needs the original null and, by the last clause, the current path null too; it exits at
        // once only when no path exists and nothing is recording.
        if (recordedFilePath == null && mediaState != MediaState.RECORDING && mediaRecorder.getRecorededFileName() == null
                && (originalGreetingPath == null || originalGreetingPath.equals(mediaRecorder.getRecorededFileName()))
                && !((originalGreetingPath == null) && (currentGreetingPath != null))) {
            setResult(RESULT_CANCELED);
            mediaRecorder.onBackKeyPress();
            super.onBackPressed();
            return;
        }


        // Otherwise recording is paused before the discard dialog asks whether to leave.
        mediaRecorder.onPauseFromActivity();
        showDiscardDialog();
    }


    private boolean paused;
    private boolean windowFocused;

    public void negativeButtonOnClick(View v) {
        // Cancel takes the same path as back, including the discard check.
        onBackPressed();
    }

    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);

        String returnFilePath = recordedFilePath;
        // Without a new recording, the current path is returned when it differs from the original
        // or there is no original; for example original A and current B return B, while original A
        // and current A return the empty or null recorded path.
        if (TextUtils.isEmpty(recordedFilePath)) {
            if (originalGreetingPath != null && currentGreetingPath != null && !originalGreetingPath.equals(currentGreetingPath)) {
                returnFilePath = currentGreetingPath;
            } else if (originalGreetingPath == null && currentGreetingPath != null) {
                returnFilePath = currentGreetingPath;
            }
        }

        returnResult(RESULT_OK, returnFilePath);
        finishRecordOperation();
    }

    private void returnResult(int pCode, String pFilePath) {
        Intent intent = new Intent();
        intent.putExtra("new_greeting_file_path", pFilePath);
        // The duration is recordedDuration, set by the last stopped recording or restored from
        // saved state.
        intent.putExtra("new_greeting_duration", recordedDuration);
        setResult(pCode, intent);
    }

    private void finishRecordOperation() {
        finish();
    }

    public void finish() {
        // Removes the pending progress dismissal so it cannot run after the activity finishes.
        handler.removeCallbacks(resetRunnable);
        super.finish();
    }

    private void showDiscardDialog() {

        AlertDialog.Builder builder = VolteUtility.showDoubleButtonDialog(GreetingsRecorder.this,
                getString(R.string.recorder_dialog_message),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish the activity
                        deleteTempFiles();
                        // Temporary files are removed first, reading the recorder's file name
                        // before onBackKeyPress is called.
                        mediaRecorder.onBackKeyPress();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }, null);
        builder.setTitle(R.string.recorder_dialog_title);
        builder.show();
    }

    // Delete the temporary recording files before leaving the screen.
    private void deleteTempFiles() {
        Utility.deleteFile(recordedFilePath);
        // The recorder's file is deleted only when an original exists and the recorder is not
        // using it.
        if (originalGreetingPath != null && !originalGreetingPath.equals(mediaRecorder.getRecorededFileName())) {
            Utility.deleteFile(mediaRecorder.getRecorededFileName());
        }
        // With no original, any current path counts as a temporary file.
        if (originalGreetingPath == null && currentGreetingPath != null) {
            Utility.deleteFile(currentGreetingPath);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Home is always consumed, but only a screen opened from settings acts on it.
                if (fromSettings) {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

    }
}
