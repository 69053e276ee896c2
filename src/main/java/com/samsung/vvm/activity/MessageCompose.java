/*
 * Lets the user record a voice message and share it by email or SMS through an ACTION_SEND intent.
 * onCreate wires a MediaRecorder view whose callback disables the share buttons while recording
 * and stores the finished file name. Tapping a share button sets the intent's MIME type and the
 * message type. SendMessageTask then copies the recording into a share directory on external
 * storage in the background, adds recipient extras, starts the intent and finishes the activity.
 * Copies are cached per source in mUriMap, and a throttled, per-account cleanup run from onCreate
 * deletes stale ones. Subclasses set mForwardView and mMaxDuration before calling onCreate, and
 * override addExtras and getPrefixMessage.
 */
package com.samsung.vvm.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.view.MediaRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class MessageCompose extends Activity {
    public static final String EXTRA_ACCOUNT_ID = "EXTRA_ACCOUNT_ID";

    public static final String EXTRA_MESSAGE_ID = "EXTRA_MESSAGE_ID";

    /**
     * Extra key that also carries the SMS recipient number, alongside EXTRA_PHONE_NUMBER.
     */
    protected static final String EXTRA_SMS_ADDRESS = "address";

    protected static final String TAG = "MessageCompose";

    /**
     * Values of mMessageType, chosen by setEmailMimeType or setSmsMimeType and read by addExtras
     * to pick which recipient extras to add.
     */
    private static final int MESSAGE_TYPE_EMAIL = 1;

    private static final int MESSAGE_TYPE_SMS = 2;

    /**
     * Saved-state keys for the recording path and duration, written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String KEY_FILE_NAME = "KEY_FILE_NAME";

    private static final String KEY_FILE_DURATION = "KEY_FILE_DURATION";

    /**
     * Prefix for the recording's shared copy, and the base value returned by getPrefixMessage for
     * attachment copies.
     */
    private static final String EMPTY_MESSAGE_PREFIX = "";

    /**
     * Set by send before the task runs; SendMessageTask fills it with extras and then starts it.
     */
    protected Intent mIntent = null;

    /**
     * Subclasses set this before super.onCreate to choose the forward layout and recorder view id.
     */
    protected boolean mForwardView = false;

    protected ActionBar mActionBar;

    protected String mContactName;

    protected String mContactNumber;

    /**
     * Recording limit in milliseconds, 5 × 60 × 1000 = 300000. It is passed to the recorder in
     * onCreate, so a subclass must change it before super.onCreate.
     */
    protected int mMaxDuration = 5 * 60 * 1000; // 5 minutes

    /**
     * Path of the current recording. It is restored from saved state, replaced when recording
     * stops, and deleted in onDestroy unless state is being saved.
     */
    protected String mFileName = null;

    protected long mFileDuration = 0;

    /**
     * Built on the first warning together with its listeners, then reused for later warnings.
     */
    private AlertDialog.Builder mComposeDialog = null;

    private int mMessageType;

    private Button mEmailButton;

    private Button mMessageButton;

    private String[] mEmailList;

    private MediaRecorder mMediaRecorder;

    /**
     * Maps a source key, either the recording path or an attachment URI string, to its copy in the
     * share directory, so a later send reuses the copy while that file still exists.
     */
    private HashMap<String, Uri> mUriMap = new HashMap<String, Uri>();

    /**
     * True from onSaveInstanceState until the next onResume; while it is set, onDestroy keeps the
     * recording so a recreated activity can reopen it.
     */
    private boolean mSavingInsatance = false;

    public void send(Intent intent) {
        // The intent goes in a field rather than to the task, because SendMessageTask reads it
        // both when adding extras and when starting the activity.
        mIntent = intent;
        new SendMessageTask().execute();
    }

    public void sendEmail(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        // The MIME setter must run before send, because it sets mMessageType, which addExtras
        // switches on.
        setEmailMimeType(intent);
        send(intent);
    }

    public void sendMessage(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        setSmsMimeType(intent);
        send(intent);
    }

    /**
     * Runs on the SendMessageTask background thread, so the file copy inside getFileUri stays off
     * the UI thread. The recording is attached as EXTRA_STREAM and as clip data only when a URI
     * was obtained; with no recording or a failed copy, the intent goes out without an attachment.
     */
    protected void addExtras(Intent intent) {
        Uri uri = getFileUri(mFileName);
        ClipData clip =
                new ClipData(new ClipDescription(null, new String[]{
                        "text/uri-list"
                }), new ClipData.Item(uri));

        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setClipData(clip);
        }

        // Recipient extras depend on the message type; any other value adds none.
        switch (mMessageType) {
            case MESSAGE_TYPE_EMAIL:
                ContactCache cache = ContactCache.getInstance();

                // Email addresses are looked up from the contact number, and EXTRA_EMAIL is added
                // only when at least one is found.
                mEmailList = cache.getEmailListFromNumber(mContactNumber);
                if (mEmailList == null || mEmailList.length <= 0) {
                    MediaUtils.log(TAG, "Email list Empty");
                }
                if (mEmailList != null && mEmailList.length > 0) {
                    mIntent.putExtra(Intent.EXTRA_EMAIL, mEmailList);
                }
                break;

            case MESSAGE_TYPE_SMS:
                // Both the standard phone-number extra and the "address" key carry the number; an
                // empty number adds neither.
                if (!TextUtils.isEmpty(mContactNumber)) {
                    intent.putExtra(Intent.EXTRA_PHONE_NUMBER, mContactNumber);
                    intent.putExtra(EXTRA_SMS_ADDRESS, mContactNumber);
                }

                break;
        }
    }

    /**
     * Prefix for copied attachment file names; empty here, and subclasses override it.
     */
    protected String getPrefixMessage() {
        return EMPTY_MESSAGE_PREFIX;
    }


    private void enableShareButtons(boolean enable) {
        mEmailButton.setEnabled(enable);
        mMessageButton.setEnabled(enable);
    }

    private void showAttachmentErrorToast() {
        // Posted to the UI thread because its caller, getFileUri, runs from the background task.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MessageCompose.this, getString(R.string.compose_file_attachment_error),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A ".pdf" extension in any letter case gives "Fax_"; anything else, including null, gives
     * "VoiceMail_".
     */
    private String getTypePrefix(String extension) {
        String prefix = "VoiceMail_";

        if (".pdf".equalsIgnoreCase(extension)) {
            prefix = "Fax_";
        }
        return prefix;
    }

    /**
     * returns external path along with file name that can be used toinsert data
     *
     * @param messageNo prefix prepended to the file name
     * @param extension the filetype as pdf or amr , null as default
     * @return returns file with path. Null if the path cannot be created
     */
    private String getExternalFile(String messageNo, String extension) {
        File externalPath = new File(getExternalPath());
        String filename = null;

        // If the share directory neither exists nor can be created, the method returns null.
        if (!externalPath.exists() && !externalPath.mkdirs()) {
            loge("Unable to create external path");
        } else {
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Example: messageNo "Fwd:" with ".pdf" gives the share directory, then "/Fwd:Fax_",
            // then the formatted current time, then ".pdf". A null extension adds no suffix.
            filename =
                    externalPath.getAbsolutePath() + "/" + messageNo + getTypePrefix(extension)
                            + sdfDate.format(System.currentTimeMillis());
            if (extension != null) {
                filename += extension;
            }
        }
        return filename;
    }

    private String getExternalPath() {
        // Fixed share directory under external storage; initiateCleanup clears stale files from
        // the same path.
        return Environment.getExternalStorageDirectory().getPath() + "/VisualVoiceMail/share";
    }

    /*
     * returns the file uri after copying the recorded file to the external
     * share directory
     */
    protected Uri getFileUri(String fileName) {
        Uri fileUri = null;
        log("getFileUri using fileName");

        // No recording yet, so there is nothing to attach.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        // A cached copy is reused only while its file still exists; otherwise the recording is
        // copied again.
        fileUri = mUriMap.get(fileName);
        if (fileUri != null) {
            File file = new File(fileUri.getPath());

            if (file != null && file.exists()) {
                log("Uri already available. Reuse");
                return fileUri;
            }
        }

        // Storage is checked only after the cache lookup. When storage is unavailable, the error
        // toast is shown and null is returned.
        if (!VolteUtility.isExternalStorageAvailable()) {
            loge("Cannot forward attachment as external storage is not available");
            showAttachmentErrorToast();
            fileUri = null;
        } else {
            /*
             * If the recorded file is missing or empty, no attachment is
             * returned.
             */

            File sourceFile = new File(fileName);
            if (sourceFile == null || !sourceFile.exists() || sourceFile.length() <= 0) {
                log("Recorded File Attachment Error");
                fileUri = null;
            } else {
                // The copy always uses the empty prefix and ".amr", so it is named "VoiceMail_"
                // plus the time. A null result shows the toast and leaves the cache unchanged.
                fileUri = VolteUtility.copyFile(getExternalFile(EMPTY_MESSAGE_PREFIX, ".amr"), sourceFile, true);
                if (fileUri != null) {
                    mUriMap.put(fileName, fileUri);
                } else {
                    showAttachmentErrorToast();
                    log("Attachment Error");
                }
            }
        }
        return fileUri;

    }

    /*
     * returns the file uri after copying the attachment file to the external
     * share directory
     */
    protected Uri getFileUri(Uri uri, String extension) {
        Uri fileUri = null;
        log("getFileUri using uriextension " + extension);
        // Unlike the recording overload, storage is checked before the cache, so even a cached
        // copy is not returned while storage is unavailable.
        if (!VolteUtility.isExternalStorageAvailable()) {
            loge("Cannot forward attachment as external storage is not available");
            showAttachmentErrorToast();
            fileUri = null;
        } else {
            fileUri = mUriMap.get(uri.toString());
            if (fileUri != null) {
                File file = new File(fileUri.getPath());

                if (file != null && file.exists()) {
                    log("Uri already available. Reuse");
                    return fileUri;
                }
            }
            List<String> uriSegments = uri.getPathSegments();
            String accountId = uriSegments.get(0);
            String attachmentId = uriSegments.get(1);

            // Content URIs are resolved to the attachment file inside the account's
            // "<accountId>.db_att" database-path directory, and the copy takes the subclass
            // prefix. Other schemes are returned unchanged.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                /* copy the attachment to a shareable external file */
                File sourceFile = new File(getDatabasePath(accountId + ".db_att"), attachmentId);

                fileUri = VolteUtility.copyFile(getExternalFile(getPrefixMessage(), extension), sourceFile, true);
            } else {
                /* can read file://<path> directly */
                fileUri = uri;
            }
            // Only a successful result is cached, keyed by the original URI string.
            if (fileUri != null) {
                mUriMap.put(uri.toString(), fileUri);
            }
        }
        return fileUri;
    }

    private void initiateCleanup() {
        // The last run time is stored under LAST_CLEANUP_TIME for the first VoLTE account's id,
        // and files are deleted only when more than 8640000 ms have passed since then.
        Account account =
                Account.restoreFirstVolteAccount(MessageCompose.this);
        long accountId = VolteUtility.getAccountId(account);

        long lastCleanUpTime =
                Preference.getLong("LAST_CLEANUP_TIME", accountId);

        if (System.currentTimeMillis() - lastCleanUpTime > 8640000L) {
            Log.d(TAG, "Schedule cleanup of stale files");
            // The new time is stored before deleting, so a failed delete is not retried until the
            // interval passes again.
            Preference.putLong("LAST_CLEANUP_TIME", System.currentTimeMillis(),
                    accountId);
            Utility.deleteStaleFiles(getExternalPath(), 1);
        } else {
            Log.d(TAG, "No cleanup scheduled");
        }
    }

    protected void log(String string) {
        Log.d(TAG, string);
    }

    protected void loge(String string) {
        Log.d(TAG, string);
    }

    protected void loge(String string, Exception e) {
        Log.d(TAG, string, e);
    }

    @Override
    public void onBackPressed() {
        // An available recording triggers the discard warning instead of leaving; confirming it
        // lets the recorder handle the back key and then finishes.
        if (mMediaRecorder.recordedMessageAvailable()) {
            showWarningDialog(getString(R.string.compose_discard_title),
                    getString(R.string.compose_dataloss_warning));
        } else {
            super.onBackPressed();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mForwardView and mMaxDuration are read below, so subclasses set them before calling
        // this.
        super.onCreate(savedInstanceState);

        // Added separate view for Compose Forward
        if (mForwardView) {
            setContentView(R.layout.message_forward);
        } else {
            setContentView(R.layout.message_compose);
        }

        mActionBar = getActionBar();
        mActionBar.setDisplayOptions(DeviceConfig.getTitleActionBarFlags());

        mEmailButton = (Button) findViewById(R.id.email);
        mMessageButton = (Button) findViewById(R.id.sms);

        // After recreation, the recording kept by onDestroy is reopened from the saved path and
        // duration.
        if (savedInstanceState != null) {
            mFileName = savedInstanceState.getString(KEY_FILE_NAME);
            mFileDuration = savedInstanceState.getLong(KEY_FILE_DURATION);
        }

        if (mForwardView) {
            // Added separate ID for Forward
            mMediaRecorder = (MediaRecorder) UiUtilities.getView(this, R.id.media_recorder_forward);
            mMediaRecorder.updateSelector(mForwardView);
        } else {
            mMediaRecorder = (MediaRecorder) UiUtilities.getView(this, R.id.media_recorder);
            mMediaRecorder.updateSelector(mForwardView);
        }

        mMediaRecorder.initMediaRecorder(2, mMaxDuration, mFileName,
                mFileDuration, false);

        mMediaRecorder.setCallback(mMediaRecorderCallback);
        mMediaRecorder.setVisibility(View.VISIBLE);

        /*
         * Initiate cleanup of stale files which get created when you try to
         * share a recording.
         */
        initiateCleanup();
    }

    @Override
    protected void onDestroy() {
        // The recorder is notified before its file is deleted.
        mMediaRecorder.onDestroyFromActivity();
        // Delete the recorded file unless the instance state is being saved.
        if (!mSavingInsatance) {
            Utility.deleteFile(mFileName);
        }

        if (mEmailList != null) {
            mEmailList = null;
        }
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home item goes through onBackPressed so it shows the same discard
        // warning; every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the recording to survive onDestroy; onResume clears the mark if the activity
        // carries on.
        mSavingInsatance = true;
        // Path and duration come from the recorder so they match what it currently holds.
        outState.putString(KEY_FILE_NAME, mMediaRecorder.getRecorededFileName());
        outState.putLong(KEY_FILE_DURATION, mMediaRecorder.getRecorededDuration());
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSavingInsatance = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        log("onWindowFocusChanged : hasFocus = " + hasFocus);
        // Losing window focus pauses the recorder view.
        if (!hasFocus) {
            mMediaRecorder.onPauseFromActivity();
        }
    }

    protected void setContactName(String contactName) {
        // Despite the parameter name, the value is kept as the contact number used for recipients.
        mContactNumber = contactName;
        ContactCache cache = ContactCache.getInstance();
        String tempContactName = cache.getFormattedContactNumber(contactName);
        // mContactName changes only when the cache returns a formatted form, so a null lookup
        // leaves the previous value.
        if (tempContactName != null) {
            mContactName = tempContactName;
        }
    }

    protected void setEmailMimeType(Intent intent) {
        // Each setter picks the MIME type used to find receiving apps and records the message type
        // for addExtras.
        intent.setType("plain/*");
        mMessageType = MESSAGE_TYPE_EMAIL;
    }

    protected void setSmsMimeType(Intent intent) {
        intent.setType("audio/*");
        mMessageType = MESSAGE_TYPE_SMS;
    }

    private void showWarningDialog(String title, String message) {
        // The first listener lets the recorder handle the back key, finishes, then dismisses; the
        // second only dismisses. Title and message are set again on every call.
        if (mComposeDialog == null) {
            mComposeDialog =
                    VolteUtility.showDoubleButtonDialog(this, message,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMediaRecorder.onBackKeyPress();
                                    finish();
                                    dialog.dismiss();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
        }
        mComposeDialog.setTitle(title);
        mComposeDialog.show();
        mComposeDialog.setMessage(message);
    }

    /**
     * Callbacks switch the share buttons through runOnUiThread so the change happens on the UI
     * thread whichever thread calls them. Sharing is disabled while recording and re-enabled when
     * recording stops or fails.
     */
    MediaRecorder.Callback mMediaRecorderCallback = new MediaRecorder.Callback() {

        @Override
        public void onErrorRecording() {
            log("Recording started");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableShareButtons(true);
                }
            });
        }

        @Override
        public void onStartRecording() {
            log("Recording started");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableShareButtons(false);
                }
            });
        }

        @Override
        public void onStopRecording(String fileName, long duration) {
            log("Recording completed");
            // The finished file becomes the one that addExtras attaches and onDestroy deletes.
            mFileName = fileName;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableShareButtons(true);
                }
            });
        }
    };

    /**
     * Async task to add extras to intent. Copies the attachments to the
     * external share directory in the background, then starts the intent.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            addExtras(mIntent);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // The activity finishes whether or not a handler was found; a missing handler only
                // shows a short toast.
                MessageCompose.this.startActivity(mIntent);
            } catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                Toast.makeText(MessageCompose.this,
                        getString(R.string.activity_not_found),
                        Toast.LENGTH_SHORT).show();
            }
            MessageCompose.this.finish();
        }
    }

}
