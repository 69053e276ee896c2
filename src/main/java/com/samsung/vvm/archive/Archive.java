/*
 * Keeps voicemail records in the content provider in step with archived .eml files on storage, and
 * writes messages out to such files. syncAllFolder drives the main path: it compares the
 * archivedPath values of the given mailboxes with the files in the VisualVoiceMail/.data folder,
 * deletes records whose file is gone, parses and imports files with no record, removes
 * attachment-backed messages whose media file is missing, then stamps the mailbox sync time and
 * logs the counts. The single and dual-SIM forms differ in how many mailboxes and accounts they
 * read. archiveMessageToFile builds a MIME message through a caller callback and writes it out,
 * and cleanUpArchivedMsg deletes a mailbox's attachment files on a background thread.
 */
package com.samsung.vvm.archive;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.vvm.IArchiveMessageFormatCallback;
import com.samsung.vvm.IMessageBuilderCallback;
import com.samsung.vvm.LegacyConversions;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.internet.MimeMessage;
import com.samsung.vvm.common.internet.MimeUtility;
import com.samsung.vvm.common.mail.Message;
import com.samsung.vvm.common.mail.Part;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.messaging.SyncResults;
import com.samsung.vvm.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Archive {
    public static final String TAG = "UnifiedVVM_Archive";
    /** Storage place of a legacy archived file: the device's own storage. */
    public static final int INTERNAL_STORAGE = 0;
    /** Storage place of a legacy archived file: the removable SD card. */
    public static final int EXTERNAL_STORAGE = 1;
    /**
     * Broadcast sent when a storage volume (an SD card) is mounted. It carries the volume's
     * file: Uri as data, so a receiver's filter needs the "file" scheme to receive it.
     */
    public static final String EXTERNAL_MEDIA_CHANGED_INTENT = Intent.ACTION_MEDIA_MOUNTED;
    /**
     * Private, so other code reaches it only through setCardMountedForSync and
     * getCardMountedForSync; nothing else in this class reads it.
     */
    private static boolean cardMountedForSync = false;
    /**
     * Cleared and refilled with the messageId column of the matched rows on each getMessagePathMap
     * call, so it holds only the last sync's values.
     */
    private static ArrayList<String> messageIds = new ArrayList();

    public Archive() {
    }

    private static void assignAccountAndMailbox(long[] mailboxes, long[] accounts, String archivedPath, boolean doubleSim, VmailContent.Message msg, Context context) {
        // A numeric tail in the file name that names an existing account overrides the account
        // passed in. Then the account's mailbox of type 11 replaces the given mailbox when one exists.
        long accountID = parseMessageIdFromPath(archivedPath);
        if (accountID != -1L && Account.restoreAccountWithId(context, accountID) == null) {
            accountID = -1L;
        }
        long mailboxID;
        // Dual-SIM takes the first mailbox that is not -1: mailboxes {-1, 9} give 9 and {4, 9}
        // give 4. Accounts below follow the same rule when no account came from the file name.
        if (doubleSim) {
            mailboxID = mailboxes[0] == -1L ? mailboxes[1] : mailboxes[0];
        } else {
            mailboxID = mailboxes[0];
        }

        if (accountID == -1L) {
            if (doubleSim) {
                accountID = accounts[0] == -1L ? accounts[1] : accounts[0];
            } else {
                accountID = accounts[0];
            }
        } else {
            VmailContent mailbox = Mailbox.restoreMailboxOfType(context, accountID, 11);
            if (mailbox != null && mailbox.mId != -1L) {
                mailboxID = mailbox.mId;
            }
        }

        // The import counts as read and loaded, and archivedPath is set to the file's path so the
        // next syncAllFolder finds it in msgsMap and does not import it again.
        msg.mAccountKey = accountID;
        msg.mMailboxKey = mailboxID;
        msg.mFlagRead = true;
        msg.mFlagLoaded = 1;
        msg.mArchivedPath = archivedPath;
    }

    /**
     * Returns null when no message has that id; otherwise returns the account's archive metadata
     * folder joined with the same file name that was passed to logMessageToFile.
     */
    public static String archiveMessageToFile(long vvmMessageID, final IArchiveMessageFormatCallback callback) {
        Context context = Vmail.getAppContext();
        VmailContent.Message vvmMessage = VmailContent.Message.restoreMessageWithId(context, vvmMessageID);
        if (vvmMessage == null) {
            return null;
        } else {
            Date date = new Date(vvmMessage.mTimeStamp);
            // Locale.US keeps the timestamp in ASCII digits whatever the device locale, so a
            // display name Bob gives Bob_ followed by 14 digits and .eml.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            String fmtDate = simpleDate.format(date);
            String filename = vvmMessage.mDisplayName + '_' + fmtDate + ".eml";
            IMessageBuilderCallback impl = new IMessageBuilderCallback() {
                // Header building is left to the caller's callback; a MessagingException from it
                // is logged here rather than passed on to makeMessage.
                @Override
                public void onUpdateMessageHeader(VmailContent.Message msg, Message message) {
                    try {
                        callback.buildMimeMessage(context, msg, (MimeMessage)message);
                    } catch (MessagingException e) {
                        Log.e(TAG, "buildMimeMessage failed: " + e);
                    }
                }

                // Answers false to every query from makeMessage about writing attachments.
                @Override
                public boolean shouldWriteAttachment() {
                  Log.d(TAG, "shouldWriteAttachment returns false");
                  return false;
                }
            };
            MimeMessage message = (MimeMessage) LegacyConversions.makeMessage(context, vvmMessage, true, impl);
            Utility.logMessageToFile(context, -1L, message, VolteUtility.getArchiveMetadataLocation(context, vvmMessage.mAccountKey), filename, null);
            return VolteUtility.getArchiveMetadataLocation(context, vvmMessage.mAccountKey) + "/" + filename;
        }
    }

    /**
     * Fills mailboxes in the same index order as mailboxIdArray and stamps each one's sync time;
     * the first id with no mailbox ends the loop, leaving that slot and all later ones null and
     * unstamped. The caller then passes the array to logServiceLogger.
     */
    private static void updateMailboxSyncTimes(Mailbox[] mailboxes, Context context, long[] mailboxIdArray) {
        for(int pos = 0; pos < mailboxIdArray.length; ++pos) {
            long mailboxId = mailboxIdArray[pos];
            Log.e(TAG, ">syncAllFolder INTERNAL ID =" + mailboxId);
            Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxId);
            if (mailbox == null) {
                return;
            }

            mailboxes[pos] = mailbox;
            mailbox.updateMailboxSynctime(context);
        }

    }

    /**
     * Returns at once; the deletion runs as a parallel background task, so callers cannot rely on
     * the files being gone when this returns.
     */
    public static void cleanUpArchivedMsg(final Context context, final long mailboxKey, final long accountKey) {
        VmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Archive.deleteArchivedAttachments(context, mailboxKey, accountKey);
            }
        });
    }

    /**
     * For each attachment row whose messageKey is a message in mailboxKey, deletes that message's
     * attachment files for accountKey, clears the row's contentUri to an empty string and sets the
     * message's flagLoaded to 0. Any Throwable is printed and swallowed, so a failure part way
     * leaves the earlier rows already changed.
     */
    private static void deleteArchivedAttachments(Context context, long mailboxKey, long accountKey) {
        ContentResolver cr = context.getContentResolver();
        String[] project = new String[]{"_id", "messageKey", "contentUri"};

        try {
            Cursor cur = context.getContentResolver().query(VmailContent.Attachment.CONTENT_URI, project, null, null, null);
            if (cur == null) {
                if (cur != null) {
                    cur.close();
                }

                return;
            }

            try {
                // Ids are held as Integer, matching the Integer read from column 1, so contains
                // compares by value.
                List<Integer> mailboxMessages = getMessageIdsInMailbox(context, mailboxKey, accountKey);

                while(cur.moveToNext()) {
                    Integer messageId = cur.getInt(1);
                    if (mailboxMessages.contains(messageId)) {
                        AttachmentUtilities.deleteAllAttachmentFiles(context, accountKey, messageId.intValue());
                        ContentValues uri = new ContentValues();
                        uri.put("contentUri", "");
                        Integer id = cur.getInt(0);
                        cr.update(ContentUris.withAppendedId(VmailContent.Attachment.CONTENT_URI, id.intValue()), uri, null, null);
                        // The same ContentValues is reused; clearing it drops contentUri so the
                        // message update writes only flagLoaded.
                        uri.clear();
                        uri.put("flagLoaded", 0);
                        cr.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId.intValue()), uri, null, null);
                    }
                }
            } catch (Throwable e) {
                // Closes the cursor before rethrowing and keeps any close failure as a suppressed
                // exception; the outer catch then prints it.
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                }

                throw e;
            }

            cur.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Called when an imported file yields no stored message: the failure goes to the service log
     * notification and the log, then the file is removed so later syncs no longer list it; a
     * failed delete is only logged.
     */
    private static void deleteDataFileOnFailure(Context context, String filePath) {
        ServiceLogger.postToNotification(context, "deleting the data file=" + filePath + " since parsing failed", true);
        Log.e(TAG, "deleting the data file=" + filePath + " since parsing failed");
        File file = new File(filePath);
        if (!file.delete()) {
            Log.e(TAG, "failed to delete file " + filePath);
        }

    }

    /**
     * Takes the text after the last underscore and before its first dot and parses it as a long:
     * name_12.eml splits into name and 12.eml, then 12 and eml, giving 12. Long.parseLong throws
     * NumberFormatException when that text is not a number.
     */
    private static long parseMessageIdFromPath(String filePath) {
        String[] pathSplit = filePath.split("_");
        if (pathSplit != null && pathSplit.length > 0) {
            String[] idlast = pathSplit[pathSplit.length - 1].split("\\.");
            return idlast != null && idlast.length > 0 ? Long.parseLong(idlast[0]) : -1L;
        } else {
            return -1L;
        }
    }

    /**
     * Returns the _id of each message row whose mailboxKey matches, read as int; with a null
     * cursor, or after a failure that is printed, it returns the ids gathered so far.
     */
    private static ArrayList<Integer> getMessageIdsInMailbox(Context context, long mailboxKey, long accountKey) {
        ArrayList<Integer> ids = new ArrayList();
        String[] project = new String[]{"_id"};

        try {
            Cursor c = context.getContentResolver().query(VmailContent.Message.CONTENT_URI, project, "mailboxKey=?", new String[]{Long.toString(mailboxKey)}, null);
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        do {
                            ids.add(c.getInt(0));
                        } while(c.moveToNext());
                    }
                } catch (Throwable e) {
                    try {
                        c.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }

                    throw e;
                }
            }

            if (c != null) {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ids;
    }

    public static boolean getCardMountedForSync() {
        return cardMountedForSync;
    }

    /**
     * Resolves filePath against the internal storage directory; File.lastModified returns 0L when
     * the file does not exist or cannot be read, so a missing file also yields 0.
     */
    public static long getFileModifiedTime(String filePath) {
        String file = Utility.getInternalStorageDirectorySd(Vmail.getAppContext()) + "/" + filePath;
        long lastModified;
        if ((lastModified = (new File(file)).lastModified()) >= 0L) {
            return lastModified;
        } else {
            Log.i(TAG, "internLastModified=" + lastModified + " externLastModified=" + 0L);
            return 0L;
        }
    }

    /**
     * Collects the full paths, from File.getPath, of the non-directory files VolteUtility lists
     * for the eml extension; a null list gives an empty set. syncAllFolder compares these strings
     * with stored archivedPath values, so both must be written the same way.
     */
    private static HashSet<String> getArchivedFilePaths(String dataFolder) {
        HashSet<String> archivedFilePaths = new HashSet();
        File[] fileList = VolteUtility.getFileList(dataFolder, "eml");
        if (fileList != null) {
            for (File file : fileList) {
                if (!file.isDirectory()) {
                    archivedFilePaths.add(file.getPath());
                }
            }
        }

        return archivedFilePaths;
    }

    /**
     * Maps the last path segment of each attachment contentUri containing file: to that
     * attachment's messageKey; when two rows share a file name, the row read later wins. A null
     * cursor gives an empty map.
     */
    private static HashMap<String, Long> getMediaFileMap(Context context) {
        HashMap<String, Long> filesMap = new HashMap();
        String selectionClause = "contentUri LIKE '%file:%'";
        String[] project = new String[]{"_id", "contentUri", "messageKey"};
        Cursor mediaCursor = context.getContentResolver().query(VmailContent.Attachment.CONTENT_URI, project, selectionClause, null, null);
        if (mediaCursor != null) {
            try {
                if (mediaCursor.moveToFirst()) {
                    do {
                        String filename = Uri.parse(mediaCursor.getString(1)).getLastPathSegment();
                        filesMap.put(filename, mediaCursor.getLong(2));
                    } while(mediaCursor.moveToNext());
                }
            } catch (Throwable e) {
                mediaCursor.close();
                throw e;
            }
        }

        if (mediaCursor != null) {
            mediaCursor.close();
        }

        Log.e(TAG, " mediafilesmap=" + filesMap);
        return filesMap;
    }

    /**
     * Maps each row's archivedPath to its _id and refills messageIds. Dual-SIM selects rows in
     * either mailbox whatever the account, e.g. (mailboxKey=4 OR mailboxKey=7); single-SIM needs
     * both mailboxKey=4 and accountKey=2. Duplicate paths keep the last row's _id, and a null
     * cursor gives an empty map.
     */
    private static HashMap<String, Long> getMessagePathMap(Context context, long[] mailboxes, long[] accounts, boolean doubleSim) {
        HashMap<String, Long> path2Id = new HashMap();
        String[] project = new String[]{"_id", "archivedPath", "messageId"};
        messageIds.clear();
        String selection = doubleSim ? "(mailboxKey=" + mailboxes[0] + " OR mailboxKey=" + mailboxes[1] + ")" : "(mailboxKey=" + mailboxes[0] + " AND accountKey=" + accounts[0] + ")";

        Cursor c = context.getContentResolver().query(VmailContent.Message.CONTENT_URI, project, selection, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    do {
                        path2Id.put(c.getString(1), c.getLong(0));
                        messageIds.add(c.getString(2));
                    } while(c.moveToNext());
                }
            } catch (Throwable e) {
                try {
                    c.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }

                throw e;
            }
        }

        if (c != null) {
            c.close();
        }

        return path2Id;
    }

    /**
     * Media file names from attachment rows that are absent from the VisualVoiceMail folder's .amr
     * and .pdf listing mark their messages as orphans. Example: rows a.amr to message 3 and b.amr
     * to message 5, with only a.amr on disk, leave b.amr, so message 5 is deleted once for each
     * account key.
     */
    private static void deleteOrphanMessages(Context context, long[] accounts) {
        HashMap<String, Long> mediaFilesMap = getMediaFileMap(context);
        HashSet<String> mediaFiles = new HashSet(mediaFilesMap.keySet());
        HashSet<String> amplitudePdfFiles = VolteUtility.getFileNamelistSet(Utility.getInternalStorageDirectorySd(context) + "/VisualVoiceMail", new String[]{".amr", ".pdf"});
        mediaFiles.removeAll(amplitudePdfFiles);
        Log.e(TAG, mediaFiles.size() + " messages exists but no media files in sd card");
        Iterator<String> it = mediaFiles.iterator();

        while(it.hasNext()) {
            String filename = it.next();
            Long id = mediaFilesMap.get(filename);

            for (long accountKey : accounts) {
                Utility.deleteMessageFromDB(context, accountKey, id, false);
            }
        }

    }

    /**
     * Logs a sync summary only when the account still exists; the total counts messages in every
     * mailbox of type 11, not just this one, and the two counts are stored as updated and deleted
     * messages.
     */
    public static void logServiceLogger(long accountKey, Mailbox mailbox, ArrayList<Long> mNew, int newDeleted, int deletedMsg) {
        Context context = Vmail.getAppContext();
        SyncResults results = new SyncResults();
        Account account = Account.restoreAccountWithId(context, accountKey);
        if (account != null) {
            results.mTotalMessages = Mailbox.getMessageCountByMailboxType(context, 11);
            results.mNew = mNew;
            results.mUpdatedMessages = newDeleted;
            results.mDeletedMessages = deletedMsg;
            results.mSyncTime = System.currentTimeMillis();
            ServiceLogger.logLegacySync(account, mailbox, results);
        }
    }

    /**
     * Dual-SIM form: if any account is missing nothing is logged, and arrAccount has two slots, so
     * accounts may hold at most two keys. The mailboxes array is passed on as given, null slots
     * included.
     */
    public static void logServiceLogger(long[] accounts, Mailbox[] mailboxes, ArrayList<Long> mNew, int newDeleted, int deletedMsg) {
        Context context = Vmail.getAppContext();
        SyncResults results = new SyncResults();
        Account[] arrAccount = new Account[2];

        for(int pos = 0; pos < accounts.length; ++pos) {
            long accountKey = accounts[pos];
            Account account = Account.restoreAccountWithId(context, accountKey);
            if (account == null) {
                return;
            }

            arrAccount[pos] = account;
        }

        results.mTotalMessages = Mailbox.getMessageCountByMailboxType(context, 11);
        results.mNew = mNew;
        results.mUpdatedMessages = newDeleted;
        results.mDeletedMessages = deletedMsg;
        results.mSyncTime = System.currentTimeMillis();
        ServiceLogger.logLegacySync(arrAccount, mailboxes, results);
    }

    public static void setCardMountedForSync(boolean mounted) {
        cardMountedForSync = mounted;
    }

    /**
     * Single-SIM entry: wraps the ids in one-element arrays and runs with doubleSim false.
     */
    public static void syncAllFolder(Context context, long mailboxes, long accounts, IArchiveMessageFormatCallback callback) {
        syncAllFolder(context, new long[]{mailboxes}, new long[]{accounts}, callback, false);
    }

    /**
     * Dual-SIM entry: getMessagePathMap reads mailboxes[1], so mailboxes needs at least two
     * entries.
     */
    public static void syncAllFolder(Context context, long[] mailboxes, long[] accounts, IArchiveMessageFormatCallback callback) {
        syncAllFolder(context, mailboxes, accounts, callback, true);
    }

    /**
     * Reconciles the database with the .eml files in .data. Database entries without a file are
     * deleted, and files without an entry are imported. Orphan cleanup, the sync-time update and
     * logging follow, in that order. One runs at a time: the archive list's first load and its
     * stale-mailbox refresh each start one, and the second must see what the first imported.
     */
    public static synchronized void syncAllFolder(Context context, long[] mailboxes, long[] accounts, IArchiveMessageFormatCallback callback, boolean doubleSim) {
        HashMap<String, Long> msgsMap = getMessagePathMap(context, mailboxes, accounts, doubleSim);
        HashSet<String> msgs = new HashSet(msgsMap.keySet());
        String filepath = Utility.getInternalStorageDirectorySd(context) + "/VisualVoiceMail/.data";
        HashSet<String> fileMsgs = getArchivedFilePaths(filepath);
        // Example: records for paths A and B with files B and C on disk give removedMsgs {A} here
        // and newMsgs {C} below, while B is left as it is.
        HashSet<String> removedMsgs = (HashSet)msgs.clone();
        removedMsgs.removeAll(fileMsgs);
        Iterator<String> removedIt = removedMsgs.iterator();

        // Messages whose archived file no longer exists are removed from the database
        while(removedIt.hasNext()) {
            String path = removedIt.next();
            Long id = msgsMap.get(path);

            for (long accountKey : accounts) {
                Utility.deleteMessageFromDB(context, accountKey, id, false);
            }
        }

        HashSet<String> newMsgs = (HashSet)fileMsgs.clone();
        newMsgs.removeAll(msgs);
        Iterator<String> newIt = newMsgs.iterator();

        // Archived files not yet in the database are parsed and imported
        while(newIt.hasNext()) {
            String path = newIt.next();
            long vvmMessageID = -1L;
            FileInputStream in = null;

            try {
                in = new FileInputStream(path);
                MimeMessage mimeMsg = new MimeMessage(in);
                VmailContent.Message msg = new VmailContent.Message();
                assignAccountAndMailbox(mailboxes, accounts, path, doubleSim, msg, context);
                callback.parseMimeMessage(context, mimeMsg, msg, true);
                // mId is read back after parseMimeMessage; a value of 0 or less counts as a failed
                // import, and the file is then deleted.
                vvmMessageID = msg.mId;
                if (vvmMessageID <= 0L) {
                    try {
                        // The stream is closed here because continue skips the close after the
                        // try, so it is closed only once.
                        in.close();
                        deleteDataFileOnFailure(context, path);
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                    continue;
                }
                // Only a successful import refreshes the contact cache entry for the sender.
                ContactCache.getInstance().update(msg.mFrom, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (MessagingException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw e;
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        deleteOrphanMessages(context, accounts);
        if (doubleSim) {
            Mailbox[] mailbox = new Mailbox[2];
            updateMailboxSyncTimes(mailbox, context, mailboxes);
            // Imports go in as newDeleted and removals as deletedMsg, and mNew is always an empty
            // list.
            logServiceLogger(accounts, mailbox, new ArrayList<Long>(), newMsgs.size(), removedMsgs.size());
        } else {
            // Single-SIM gives up without stamping the sync time or logging when its mailbox no
            // longer exists.
            Mailbox mailbox = Mailbox.restoreMailboxWithId(context, mailboxes[0]);
            if (mailbox == null) {
                return;
            }

            mailbox.updateMailboxSynctime(context);
            ArrayList<Long> mNew = new ArrayList<>();
            logServiceLogger(accounts[0], mailbox, mNew, newMsgs.size(), removedMsgs.size());
        }
    }

    /**
     * Splits the MIME tree into viewable parts and attachments and passes only the attachments to
     * LegacyConversions.updateAttachments for msg; IOException and MessagingException are logged
     * and not rethrown, so callers see no failure.
     */
    public static void updateAttachment(Context context, VmailContent.Message msg, MimeMessage mimeMessage) {
        try {
            ArrayList<Part> viewables = new ArrayList();
            ArrayList<Part> attachments = new ArrayList();
            MimeUtility.collectParts(mimeMessage, viewables, attachments);
            LegacyConversions.updateAttachments(context, msg, attachments);
        } catch (IOException e) {
            Log.e(TAG, "IOException while copying downloaded message." + e);
        } catch (MessagingException e) {
            Log.e(TAG, "MessagingException while copying downloaded message." + e);
        }
    }
}
