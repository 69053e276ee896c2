/*
 * Turns an account id and an attachment id into the file, directory or content uri of a downloaded
 * attachment, and deletes those files for one message, one mailbox or one account. The mailbox
 * delete queries the mailbox's message ids and runs the message delete for each. The message
 * delete in turn queries that message's attachment ids and removes the matching files. The account
 * delete removes the directory without any query. Only files are removed and the rows stay; the
 * message and mailbox forms find files through the rows, so they have to run before those rows are
 * deleted.
 */
package com.samsung.vvm.common.utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.utils.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;

/**
 * Where downloaded attachment files live: one directory per account, <databases>/<account>.db_att,
 * holding one file per attachment, named by the attachment id.
 */
public class AttachmentUtilities {
    private static final String TAG = "UnifiedVVM_AttachmentUtilities";

    /** Authority of AttachmentProvider, which serves the attachment files. */
    public static final String AUTHORITY = "com.samsung.vvm.attachmentprovider";

    private static final String MESSAGES_OF_MAILBOX_SELECTION =
            VmailContent.MessageColumns.MAILBOX_KEY + "=?";

    public static File getAttachmentDirectory(Context context, long accountId) {
        // getDatabasePath places the directory beside the app's databases; account 7 gives a path
        // ending in 7.db_att. The directory is not created here.
        return context.getDatabasePath(accountId + ".db_att");
    }

    public static File getAttachmentFilename(Context context, long accountId, long attachmentId) {
        // Account 7 with attachment 42 gives .../7.db_att/42; the file may not exist yet.
        return new File(getAttachmentDirectory(context, accountId), Long.toString(attachmentId));
    }

    /**
     * The content uri of a downloaded attachment: content://AUTHORITY/<account>/<attachment>.
     */
    public static String getAttachmentUri(long accountId, long attachmentId) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(Long.toString(accountId)).appendPath(Long.toString(attachmentId)).build().toString();
    }

    /**
     * Deletes the files of every attachment of the message.
     */
    public static void deleteAllAttachmentFiles(Context context, long accountId, long messageId) {
        Cursor c = context.getContentResolver().query(
                ContentUris.withAppendedId(VmailContent.Attachment.MESSAGE_ID_URI, messageId),
                VmailContent.ID_PROJECTION, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                File file = getAttachmentFilename(context, accountId, c.getLong(VmailContent.ID_PROJECTION_COLUMN));
                // A file that was never downloaded is skipped; a failed delete is logged and the
                // loop goes on with the next attachment.
                if (file.exists() && !file.delete()) {
                    Log.e(TAG, "deleteAllAttachmentFiles: could not delete " + file.getName());
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the attachment files of every message in the mailbox.
     */
    public static void deleteAllMailboxAttachmentFiles(Context context, long accountId, long mailboxId) {
        Cursor c = context.getContentResolver().query(VmailContent.Message.CONTENT_URI,
                VmailContent.ID_PROJECTION, MESSAGES_OF_MAILBOX_SELECTION,
                new String[] {Long.toString(mailboxId)}, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                // Runs one attachment query per message, each on its own cursor while the message
                // cursor stays open.
                deleteAllAttachmentFiles(context, accountId, c.getLong(VmailContent.ID_PROJECTION_COLUMN));
            }
        } finally {
            c.close();
        }
    }

    /**
     * Deletes the account's whole attachment directory.
     */
    public static void deleteAllAccountAttachmentFiles(Context context, long accountId) {
        File dir = getAttachmentDirectory(context, accountId);
        // deleteQuietly removes the directory and its contents, and it reports failure by
        // returning false rather than by throwing.
        if (dir.exists() && !FileUtils.deleteQuietly(dir)) {
            Log.e(TAG, "deleteAllAccountAttachmentFiles: could not delete " + dir.getName());
        }
    }
}
