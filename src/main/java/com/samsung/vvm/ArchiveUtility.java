/*
 * Moves voicemail messages between the message database and archived .eml files in external
 * storage. archiveMessageToFile converts a stored message to MIME through LegacyConversions, with
 * the caller's IArchiveMessageFormatCallback filling the headers, and writes it under the
 * account's archive metadata location. loadAttachment reads such a file back and marks the row
 * loaded, and deleteFile removes the archived file a message row points to. Both
 * syncVoiceMailFromMemoryCard overloads run on a background task, decide from folder modification
 * times and a card-mounted flag whether Archive must rescan the archive folders, and then report
 * 100 to the MessagingListener.
 */
package com.samsung.vvm;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.archive.Archive;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.internet.Rfc822Output;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class ArchiveUtility {

    /**
     * Returns the full path of the written file, or null when no message has that id. The name is
     * built as displayName_yyyyMMddHHmmss_accountKey.eml, so account key 3 gives a name ending in
     * "_3.eml". Locale.US keeps the date digits ASCII whatever the device locale.
     */
    public static String archiveMessageToFile(long msgId, final IArchiveMessageFormatCallback callback) {
        Context context = Vmail.getAppContext();
        VmailContent.Message localMessage = VmailContent.Message.restoreMessageWithId(context, msgId);
        if (localMessage == null) {
            return null;
        }
        Date date = new Date(localMessage.mTimeStamp);
        String formateDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
        String filename = localMessage.mDisplayName + "_" + formateDate + "_"
                + localMessage.mAccountKey + ".eml";
        // shouldWriteAttachment returns false, so the written file carries no attachment content.
        // Header fields come from the callback, and a MessagingException there is only logged, so
        // the file is still written.
        MimeMessage mimeMessage = (MimeMessage) LegacyConversions.makeMessage(context, localMessage, true,
                new IMessageBuilderCallback() {
                    @Override
                    public boolean shouldWriteAttachment() {
                        Log.i("UnifiedVVM_Archive", "shouldWriteAttachment returns false");
                        return false;
                    }

                    @Override
                    public void onUpdateMessageHeader(VmailContent.Message localMsg, Message headerMsg) {
                        try {
                            callback.buildMimeMessage(context, localMsg, (MimeMessage) headerMsg);
                        } catch (MessagingException e) {
                            Log.e("UnifiedVVM_Archive", "buildMimeMessage failed: " + e);
                        }
                    }
                });
        Rfc822Output.logMessageToFile(context, -1, mimeMessage, VolteUtility.getArchiveMetadataLocation(context, localMessage.mAccountKey), filename, null);
        // Recomputes the same directory passed to logMessageToFile, so the returned path names the
        // file just written.
        return VolteUtility.getArchiveMetadataLocation(context, localMessage.mAccountKey) + "/" + filename;
    }

    /**
     * Looks up the message row's archivedPath and deletes that file. A missing row does nothing,
     * and every failure is caught and printed, including the File constructor throwing on a null
     * path.
     */
    public static void deleteFile(Context context, long msgId) {
        final String[] PROJECTION = {
                "archivedPath"
        };

        try (Cursor cursor = context.getContentResolver().query(VmailContent.Message.CONTENT_URI, PROJECTION, "_id=?",
                new String[]{Long.toString(msgId)}, null)) {

            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                File fileToDelete = new File(path);
                if (!fileToDelete.delete()) {
                    Log.e("UnifiedVVM_Archive", "Failed to delete File " + path);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports progress 0 before any work and 100 after the load attempt. A missing message, empty
     * path or missing file returns false early, without the 100 report. Returns true only when the
     * file parsed, Archive.updateAttachment succeeded and the flagLoaded update was issued.
     */
    public static boolean loadAttachment(long msgId, final MessagingListener listener) {
        Context context = Vmail.getAppContext();
        // Notify UI to the message download starting
        listener.loadMessageView(msgId, 0, null);

        VmailContent.Message localMessage = VmailContent.Message.restoreMessageWithId(context, msgId);
        if (localMessage == null) {
            return false;
        }
        if (TextUtils.isEmpty(localMessage.mArchivedPath)) {
            Log.e("UnifiedVVM_Archive", "msgId=" + msgId + " invalid archive path");
            return false;
        }

        FileInputStream fin;
        try {
            fin = new FileInputStream(localMessage.mArchivedPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("UnifiedVVM_Archive", "msgId=" + msgId + " localMessage.mArchivedPath="
                    + localMessage.mArchivedPath + " File can not be found: " + e.getMessage());
            return false;
        }
        boolean loaded = false;
        // The stream is closed in finally whether parsing succeeds or throws, and a close failure
        // is only logged.
        try {
            MimeMessage mimeMessage = new MimeMessage(fin);
            Archive.updateAttachment(context, localMessage, mimeMessage);
            ContentValues cv = new ContentValues();
            // Marks the row as loaded so the message's content is known to be local.
            cv.put("flagLoaded", 1);
            Uri uri = ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, localMessage.mId);
            context.getContentResolver().update(uri, cv, null, null);
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } finally {
            try {
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("UnifiedVVM_Archive", "FileInputStream IOException during close");
            }
        }

        // Notify UI to the message download finished process
        listener.loadMessageView(msgId, 100, null);
        return loaded;
    }

    /**
     * Sync Message Job to identify all the voicemail in memory card and update Message table
     */
    public static void syncVoiceMailFromMemoryCard(final Context context, final long mailboxId, final long accountId,
            final IArchiveMessageFormatCallback callback, final MessagingListener listener) {
        // Runs off the calling thread. A missing mailbox ends the task without calling the
        // listener.
        VmailAsyncTask.runAsyncParallel(() -> {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
            if (mailbox == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            long lastSyncTime = mailbox.mSyncTime;
            long folderModifiedTime = Archive.getFileModifiedTime("VisualVoiceMail");
            long metadataDataModifiedTime = Archive.getFileModifiedTime("VisualVoiceMail/.data");
            // Takes the newer of the two folder times, e.g. folder 1500 and .data 1200 give 1500.
            long lastModifiedTime = (folderModifiedTime > metadataDataModifiedTime)
                    ? folderModifiedTime
                    : metadataDataModifiedTime;

            Log.i("UnifiedVVM_Archive", "currentTime=" + currentTime + " lastSyncTime=" + lastSyncTime
                    + " lastModifiedTime=" + lastModifiedTime);

            // Rescans in three cases: the archive changed after the mailbox's last sync (lastSync
            // 1000 < 1500), the card-mounted flag is set, or the modified time is 0. Otherwise it
            // skips, e.g. with lastSync 1600. The flag is cleared after a rescan, so a later call
            // with no change skips.
            if (lastSyncTime < lastModifiedTime || Archive.getCardMountedForSync()
                    || lastModifiedTime == 0) {
                Log.i("UnifiedVVM_Archive", "Starts to sync Archived files ...");
                Archive.syncAllFolder(context, mailboxId, accountId, callback);
                Archive.setCardMountedForSync(false);
            } else {
                Log.e("UnifiedVVM_Archive", "sync skipped since no change in file modification time");
            }
            Log.i("UnifiedVVM_Archive", "sync finished");
            // The listener gets 100 whether the rescan ran or was skipped.
            listener.archiveMessageRefreshCallback(null, accountId, mailboxId,
                    100);
        });
    }

    /**
     * Sync Message Job to identify all the voicemail in memory card and update Message table
     */
    public static void syncVoiceMailFromMemoryCard(final Context context, final long[] mailboxId, final long[] accountId,
            final IArchiveMessageFormatCallback callback, final MessagingListener listener) {
        // Both arrays are paired by index. The task reads indices 0 and 1, so each array needs at
        // least two entries, and accountId needs as many entries as mailboxId for the callback
        // loop.
        Log.i("UnifiedVVM_Archive", ">> syncVoiceMailFromMemoryCard ARR mailboxId = " + Arrays.toString(mailboxId)
                + ", accountId =" + Arrays.toString(accountId));
        VmailAsyncTask.runAsyncParallel(() -> {
            Mailbox mailbox1 = Mailbox.restoreMailboxWithId(context, mailboxId[0]);
            Mailbox mailbox2 = Mailbox.restoreMailboxWithId(context, mailboxId[1]);
            if (mailbox1 == null || mailbox2 == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            long lastSyncTime1 = mailbox1.mSyncTime;
            long lastSyncTime2 = mailbox2.mSyncTime;
            long folderModifiedTime = Archive.getFileModifiedTime("VisualVoiceMail");
            long metadataDataModifiedTime = Archive.getFileModifiedTime(
                    "VisualVoiceMail/.data");
            long lastModifiedTime = (folderModifiedTime > metadataDataModifiedTime)
                    ? folderModifiedTime
                    : metadataDataModifiedTime;

            Log.i("UnifiedVVM_Archive", "currentTime=" + currentTime + " lastSyncTime1=" + lastSyncTime1
                    + ", lastSyncTime2 =" + lastSyncTime2
                    + " lastModifiedTime=" + lastModifiedTime + ", mailboxId[0] =" + mailboxId[0]
                    + ", mailboxId[1] =" + mailboxId[1] + ", acctID =" + accountId);

            // One scan covers both mailboxes, so it runs when either of them last synced before
            // the latest folder change.
            if (lastSyncTime1 < lastModifiedTime
                    || lastSyncTime2 < lastModifiedTime
                    || Archive.getCardMountedForSync() || lastModifiedTime == 0) {
                Log.i("UnifiedVVM_Archive", "Starts to sync Archived files ...");
                Archive.syncAllFolder(context, mailboxId, accountId, callback);
                Archive.setCardMountedForSync(false);
            } else {
                Log.e("UnifiedVVM_Archive", "sync skipped since no change in file modification time");
            }
            Log.i("UnifiedVVM_Archive", "sync finished");
            // Notifies once per mailbox and account pair.
            for (int i = 0; i < mailboxId.length; i++) {
                listener.archiveMessageRefreshCallback(null, accountId[i], mailboxId[i],
                        100);
            }
        });
    }
}
