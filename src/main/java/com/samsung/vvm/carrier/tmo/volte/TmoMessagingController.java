/*
 * Carrier-specific voicemail controller that sends mailbox sync, greeting changes and archive
 * deletes to the MStoreManager singleton, and reports progress and results to the shared messaging
 * listener. Before each store request, the shared MStoreResponseReceiver is given a listener keyed
 * by a type string and the account's primary line number, so the asynchronous reply can finish the
 * operation. Progress goes to the listener as 10 while a request is pending, then 100 on success
 * or 0 on a greeting failure. A full sync also runs a one-time import of locally backed-up
 * voicemail files into the message and attachment tables, guarded by a system setting.
 */
package com.samsung.vvm.carrier.tmo.volte;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.samsung.vvm.Controller;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.R;
import com.samsung.vvm.archive.Archive;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreDataImporter;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreManager;
import com.samsung.vvm.carrier.tmo.volte.cmstore.MStoreResponseReceiver;
import com.samsung.vvm.carrier.tmo.volte.service.TmoUtility;
import com.samsung.vvm.carrier.vzw.volte.VzwMessagingController;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.messaging.MessagingControllerHelper;
import com.samsung.vvm.sms.OmtpMessageSenderImpl;
import com.samsung.vvm.utils.IntentListener;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Inherits status-SMS throttling, connectivity checks and the archive format from
 * VzwMessagingController, and overrides the sync, greeting, status and archive paths.
 */
public class TmoMessagingController extends VzwMessagingController {
    private final static String TAG = "UnifiedVVM_" + TmoMessagingController.class.getSimpleName();
    /**
     * One receiver per controller, built from the constructor's context; every store request in
     * this class registers its callback here first.
     */
    private MStoreResponseReceiver responseReceiver;

    protected TmoMessagingController(Context context, Controller controller) {
        super(context, controller, "TMO_MSG_CNTL_THREAD");
        responseReceiver = new MStoreResponseReceiver(context);
    }

    /**
     * Process-wide singleton; getInstance is synchronized, so only the first call's context and
     * controller are used and later arguments are ignored.
     */
    private static TmoMessagingController instance3 = null;

    public static synchronized TmoMessagingController getInstance(Context context, Controller controller) {
        if (instance3 == null) {
            instance3 = new TmoMessagingController(context, controller);
        }
        return instance3;
    }

    /**
     * Each file's name is split on dots: the first part becomes sender and display name, and the
     * second is read as seconds and turned into milliseconds by appending "000". For example,
     * "100.42.amr" gives fromList "100" and timeStamp "42000".
     */
    private void importBackupVoicemails(int slot) {
        String vvmFolder = Environment.getExternalStorageDirectory().toString() + "/VVM/backup/files";
        Log.d(TAG, " path " + vvmFolder);
        File vvmDir = new File(vvmFolder);
        // listFiles returns null when the folder is missing or is not a directory, so nothing is
        // imported in that case.
        File vvmFileList[] = vvmDir.listFiles();
        if (vvmFileList != null && vvmFileList.length > 0) {
            for (int i = 0; i < vvmFileList.length; i++) {
                String fileName = vvmFileList[i].getName();
                String fileType = TmoUtility.getFileExtension(fileName);
                String sliced[] = fileName.split("\\.");
                // Only .amr audio files become messages; any .txt files are read only as
                // transcriptions for a matching audio file.
                if (fileType.equals("amr")) {
                    Log.d(TAG, " file name sliced " + sliced[0] + "  " + sliced[1]);
                    ContentValues messageContentValues = new ContentValues();
                    messageContentValues.put("fromList", sliced[0]);
                    messageContentValues.put("displayName", sliced[0]);
                    String time = sliced[1] + "000";
                    messageContentValues.put("timeStamp", time);
                    // The account is looked up again for each file by the slot's primary line
                    // number, and its mailbox of type 0 receives the message.
                    Account account = Account.restoreAccountInfoWithLineNumber(mContext, TmoUtility.getPrimaryMsisdn(mContext, slot));
                    long accountId = account.mId;
                    long receivedMailboxId = Mailbox.findMailboxOfType(mContext, accountId, 0);
                    messageContentValues.put("accountKey", accountId);
                    messageContentValues.put("mailboxKey", receivedMailboxId);
                    // Marked as loaded because the audio is already on local storage, so no
                    // download is needed.
                    messageContentValues.put("flagLoaded", 1);
                    messageContentValues.put("type", 0);
                    String fileFullName = vvmFolder + "/" + fileName;
                    android.util.Log.i(TAG, "filepath=" + fileFullName);
                    messageContentValues.put("duration", TmoUtility.getMessageDuration(mContext, fileFullName));
                    messageContentValues.put("fileName", fileName);
                    messageContentValues.put("filepath", fileFullName);
                    // The transcription comes from a sibling file with the same base name and a
                    // .txt extension.
                    String transcriptionFile = vvmFolder + "/" + TmoUtility.getFileNameWithoutExtension(fileName, fileType) + ".txt";
                    // A missing .txt file, or a missing end tag (indexOf returns -1 and substring
                    // throws), is caught below, and the message is still inserted without a
                    // transcription.
                    try {
                        BufferedReader reader = new BufferedReader(new FileReader(transcriptionFile));
                        try {
                            StringBuilder contents = new StringBuilder();
                            String line = null;

                            // A newline is added after each line, so the text kept between the
                            // tags keeps its line breaks.
                            while ((line = reader.readLine()) != null) {
                                contents.append(line);
                                contents.append("\n");
                            }
                            String transcription = contents.toString();
                            String start_tag = "<text>";
                            String end_tag = "</text>";
                            // Keeps only the text between the first <text> and the first </text>,
                            // with the tags removed.
                            transcription = transcription.substring(transcription.indexOf(start_tag) + start_tag.length(),
                                    transcription.indexOf(end_tag));
                            Log.d(TAG, " transcritption " + transcription);
                            messageContentValues.put("transcription", transcription);
                        } finally {
                            reader.close();
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "exception while reading transcription " + e.toString());
                    }

                    // Inserted through the importer under the same "VVMDATA" type that the sync
                    // listener waits on.
                    Uri insertedUri = MStoreDataImporter.insert(mContext, "VVMDATA",
                            VmailContent.Message.CONTENT_URI, messageContentValues);
                    // messageId stays -1 unless the insert returns a URI; the new row id is read
                    // from that URI's second path segment.
                    long messageId = -1;
                    if (insertedUri != null)
                        messageId = Long.valueOf(insertedUri.getPathSegments().get(1));
                    // The audio file is registered as the attachment of the new message row.
                    TmoUtility.copyMessageInAttachmentDb(mContext, accountId, messageId, fileName, fileFullName);
                }
            }
        }
    }

    /**
     * Answers at once from fixed values and makes no server request: "vs_len" is set to 10 and
     * "g_len" to 180 for the account, then the listener is called with an exception of code -1.
     */
    @Override
    public void getGreetingsAllowedLength(Account account, boolean getRecordedGreetings, boolean isEmailVVMCombined) {
        final long accountId = VolteUtility.getAccountId(account);
        Preference.putInt("vs_len", 10, accountId);
        Preference.putInt("g_len", 180, accountId);
        MessagingException me = MessagingException.obtain(-1);
        mListener.getMaxGreetingLengthAllowed(me, accountId, getRecordedGreetings, isEmailVVMCombined);
    }

    /**
     * Sends a status-request SMS only when throttling allows it, the SIM is present and airplane
     * mode is off. A SmsSentCallback listens for the sent broadcast. Otherwise the listener gets
     * the detailed network exception for the account that matches the primary line number.
     */
    @Override
    public void sendStatusMessage(int slot) {
        if (!canSendStatusSms()) {
            Log.e(TAG, "Sending STATUS throttled lastSentTime=" + mStatusSentTime);
            return;
        }
        // The slot is mapped to a SIM slot index, which is used for the connectivity checks and
        // for the account lookup in the failure branch; the SMS sender itself gets the raw slot.
        int sub = SubscriptionManagerUtil.getSimSlotIndex(slot);
        if (!mConnectivityManager.isSimAbsentOnSlot(sub) && !mConnectivityManager.isAirplaneModeOn()) {
            OmtpMessageSenderImpl sender = new OmtpMessageSenderImpl(slot);
            sender.requestVvmStatus(IntentListener.createAndStartListening(mContext,
                    "com.samsung.vvm.SMS_SENT", new SmsSentCallback(mListener, slot)), slot);
        } else {
            mListener.statusMessageReceived(mConnectivityManager.getDetailedNetworkException(sub),
                    VolteUtility.getAccountId(Account.restoreAccountInfoWithLineNumber(mContext,
                            TmoUtility.getPrimaryMsisdn(mContext, sub))));
        }
    }

    /**
     * A delta sync clears "sync_ongoing" and reports completion (100) at once without contacting
     * the store. In airplane mode the listener gets 100 along with the network exception. Any
     * other call registers a data listener, reports 10, then starts a full or delta store sync.
     */
    @Override
    public void synchronizeMailbox(final Account account, final Mailbox folder,
            MessagingListener listener, boolean drawerOpened, boolean deltaSync) {
        if (deltaSync) {
            Preference.putBoolean("sync_ongoing", false, account.mId);
            mListener
                    .synchronizeMailbox(account.mId, folder.mId, 0, null, 100, null, drawerOpened, deltaSync);
            return;
        }
        if (mConnectivityManager.isAirplaneModeOn()) {
            mListener.synchronizeMailbox(account.mId, folder.mId, 0, null, 100,
                    mConnectivityManager.getDetailedNetworkException(account.subId),
                    drawerOpened, deltaSync);
            return;
        }

        String lineNumber = TmoUtility.getPrimaryMsisdn(mContext, account.phoneId);
        android.util.Log.d(TAG, "slot synchronizeMailbox = " + account.phoneId + " lineNumber = " + lineNumber
                + ", sim_change_sync = " + Preference.getBoolean("sim_change_sync", account.mId));
        // The store sync calls take a list of line numbers; here it holds only this account's
        // primary line.
        ArrayList<String> lines  = new ArrayList<>(Arrays.asList(new String[]{lineNumber}));
        // Success and failure both end the sync at 100 with no error, so the UI never stays in a
        // syncing state. It listens, and reports the interim 10, before the request goes out, so
        // an early response is neither missed nor overwritten.
        MStoreResponseReceiver.ResponseListener vvmListener = new MStoreResponseReceiver.ResponseListener() {
            @Override
            public void onSuccess() {
                mListener.synchronizeMailbox(account.mId, folder.mId, 0, null, 100, null, drawerOpened, deltaSync);
            }

            @Override
            public void onFail() {
                mListener.synchronizeMailbox(account.mId, folder.mId, 0, null, 100, null, drawerOpened, deltaSync);
            }
        };
        // Waits on the "VVMDATA" type with message id -1 and type 0, since a mailbox sync is not
        // tied to one message or greeting.
        responseReceiver.waitForResponse("VVMDATA", null, TmoUtility.getPrimaryMsisdn(mContext, account.phoneId), -1L, 0, null, vvmListener);
        mListener.synchronizeMailbox(account.mId, folder.mId, 0, null, 10,
                null, drawerOpened, deltaSync);

        // A pending "sim_change_sync" flag triggers a full sync and is cleared, so later syncs are
        // delta syncs; "sync_ongoing" is reset at the same time.
        if (Preference.getBoolean("sim_change_sync", account.mId)) {
            Preference.putBoolean("sync_ongoing", false, account.mId);
            Preference.putBoolean("sim_change_sync", false, account.mId);
            MStoreManager.getInstance().startFullSync(lines, account.phoneId);
        } else {
            MStoreManager.getInstance().startDeltaSync(lines, account.phoneId);
        }

        // Set only when the key is absent, so a value already stored for the account is never
        // overwritten.
        if (!Preference.containsKey(account.mId, "first_greeting_sync")) {
            Preference.putBoolean("first_greeting_sync", true, account.mId);
        }

        // One-time import of locally backed up voicemails
        int migration = Settings.System.getInt(mContext.getContentResolver(),
                "migration_needed", 1);
        if (migration == 1)
            importBackupVoicemails(account.phoneId);
        Settings.System.putInt(mContext.getContentResolver(),
                "migration_needed", 0);

    }

    /**
     * Makes no store request; it reports the greeting type back to the static listener at once
     * with an exception of code -1.
     */
    @Override
    public void setGreetingType(long accountId, long greetingType) {
        android.util.Log.i(TAG, "setGreetingType in tmo");
        MessagingControllerHelper.mListener.setGreetingStatus(MessagingException.obtain(-1), greetingType);
    }

    /**
     * There are three cases. If checked, it reports 10, waits on "GREETING" and uploads the
     * message's audio as the new greeting. If unchecked with type 0, it sends a deactivate request
     * with no file. If unchecked with any other type, it reports 100 at once and sends nothing.
     */
    @Override
    public void activateDeactivateGreeting(long messageId, long accountId, long type, Account account,
            boolean isChecked) {
        android.util.Log.i(TAG, "activateDeactivateGreeting in tmo " + isChecked + "  " + type);
        long acId = account.mId;
        if(isChecked) {
            MessagingControllerHelper.mListener.uploadGreetingStatus(null, 10, acId, type);
            VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, messageId);
            MStoreResponseReceiver.ResponseListener activateListener = createActivateGreetingListener(acId, type, messageId);
            VmailContent.Attachment[] mAttachment = VmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, messageId);
            // Only the first attachment is used; its content URI is resolved to a file path for
            // the upload and for the wait record.
            String sourcePath = Utility.getFilePathFromUri(mContext, mAttachment[0].mContentUri);

            // Greeting type 1 maps to 2 and type 2 maps to 1 on the message store side
            android.util.Log.i(TAG, "waitForResponse in tmo " + (type == 1L ? 2 : (type == 2L ? 1 : 0)));
            // For example, a type-1 greeting waits with type 2, while setGreeting still receives
            // the unmapped type 1.
            responseReceiver.waitForResponse("GREETING", null, TmoUtility.getPrimaryMsisdn(mContext, account.phoneId), messageId,
                    (type==1L?2:(type==2L?1:0)), sourcePath, activateListener);
            MStoreManager.getInstance().setGreeting(TmoUtility.getPrimaryMsisdn(mContext, account.phoneId), (int)type, mAttachment[0].mId, mAttachment[0].mMimeType, mAttachment[0].mFileName, sourcePath, message.mMessageDuration);
        } else  if(type==0){
            MStoreResponseReceiver.ResponseListener deactivateListener = createDeactivateGreetingListener(acId, type);
            responseReceiver.waitForResponse("GREETING", null, TmoUtility.getPrimaryMsisdn(mContext, account.phoneId), messageId,
                    (type==1L?2:(type==2L?1:0)), null,
                    deactivateListener);
            // The deactivate request carries the account id in the attachment-id position, no MIME
            // type, file name or path, and a duration of -1.
            MStoreManager.getInstance().setGreeting(TmoUtility.getPrimaryMsisdn(mContext, account.phoneId), (int)type, account.mId, null, null, null, -1);
       }else {
           MessagingControllerHelper.mListener.uploadGreetingStatus(null, 100, acId, type);
        }
    }

    /**
     * On success, clears the active bit on the first row from the active-greeting cursor and then
     * reports 100, even when no row is found. On failure, shows a toast and reports 0.
     */
    private MStoreResponseReceiver.ResponseListener createDeactivateGreetingListener(final long acId,
                                                                                     final long type) {
        return new MStoreResponseReceiver.ResponseListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, " onSuccess tmo");
                ContentResolver resolver = mContext.getContentResolver();
                Cursor cursor = VolteUtility.getActiveGreetingCursor(resolver, acId);
                try {
                    // Only the first active greeting row is changed; column 0 holds its message
                    // id.
                    if (cursor != null && cursor.moveToNext()) {
                        long msgId = cursor.getLong(0);
                        VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(mContext, msgId);
                        ContentValues cv = new ContentValues();
                        int flag = msg.mFlags;
                        // clear the active greeting flag
                        flag &= ~0x1000;
                        cv.put("flags", flag);
                        ContentResolver resolve = mContext.getContentResolver();
                        resolve.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, msgId),
                                cv, null, null);
                    }
                    MessagingControllerHelper.mListener.uploadGreetingStatus(null, 100, acId, type);
                } finally {
                    // Closed in finally, so the cursor is released even when the restore or update
                    // throws.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            @Override
            public void onFail() {
                Log.i(TAG, " onFail tmo");
                Toast.makeText(mContext, R.string.unable_to_save_greeting, Toast.LENGTH_SHORT).show();
                MessagingControllerHelper.mListener.uploadGreetingStatus(null, 0, acId, type);
            }
        };
    }

    /**
     * On success, the active bit is cleared on the current active greeting before it is set on the
     * new one. If both are the same message, the flag ends up set, because the message is restored
     * after the clear. On failure, shows a toast and reports 0.
     */
    private MStoreResponseReceiver.ResponseListener createActivateGreetingListener(final long acId,
                                                                                   final long type,
                                                                                   final long messageId) {
        return new MStoreResponseReceiver.ResponseListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, " onSuccess tmo");
                ContentResolver resolver = null;
                Cursor cursor = VolteUtility.getActiveGreetingCursor(mContext.getContentResolver(), acId);
                try {
                    if (cursor != null && cursor.moveToNext()) {
                        long prevMsgId = cursor.getLong(0);
                        VmailContent.Message prevMsg = VmailContent.Message.restoreMessageWithId(mContext, prevMsgId);
                        ContentValues cv = new ContentValues();
                        int flag = prevMsg.mFlags;
                        // clear the active greeting flag on the previous greeting
                        flag &= ~0x1000;
                        cv.put("flags", flag);
                        resolver = mContext.getContentResolver();
                        resolver.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, prevMsgId),
                                cv, null, null);
                    }
                    // Restored after the clear above, so mFlags reflects that update before bit
                    // 0x1000 is ORed in.
                    VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(mContext, messageId);
                    if (msg != null) {
                        ContentValues cv = new ContentValues();
                        resolver = mContext.getContentResolver();
                        int flag = msg.mFlags;
                        // mark the new greeting as active
                        flag |= 0x1000;
                        cv.put("flags", flag);
                        // Each update targets a single message row, using its id appended to the
                        // message content URI.
                        resolver.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, msg.mId),
                                cv, null, null);
                    }
                    // Reported after both flag updates, so the UI reads the new active greeting
                    // when the status arrives.
                    MessagingControllerHelper.mListener.uploadGreetingStatus(null, 100, acId, type);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }

            @Override
            public void onFail() {
                Log.i(TAG, " onFail tmo");
                Toast.makeText(mContext, R.string.unable_to_save_greeting, Toast.LENGTH_SHORT).show();
                MessagingControllerHelper.mListener.uploadGreetingStatus(null, 0, acId, type);
            }
        };
    }

    /**
     * Writes the message to a file using the inherited archive format, then asks the store to
     * delete that voicemail, and returns the archive file name; the id parameter is not used.
     */
    @Override
    public String archiveMessage(final long id, final long messageId) {
        String fileName = Archive.archiveMessageToFile(messageId, new VzwMessagingController.ArchiveMessageFormat());
        // deleteVoiceMail takes an array, so the single message id is wrapped in a one-element
        // array.
        long[] message = new long[1];
        message[0] = messageId;
        MStoreManager.getInstance().deleteVoiceMail(message);
        return fileName;
    }
}
