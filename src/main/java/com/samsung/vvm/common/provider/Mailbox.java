/*
 * Maps one row of the Mailbox table to a Java object and back, and offers static lookups that
 * query the provider by account, type, server path, message or id. restore fills the fields from a
 * cursor in CONTENT_PROJECTION order, and toContentValues writes them back without the id. The
 * static helpers either read a single column or restore a whole Mailbox through
 * restoreMailboxWithId. The two update methods change one field in memory and write only that
 * column, and only once the mailbox has been saved. Drafts and outbox count as local types, which
 * decides isLocal and isRefreshable.
 */
package com.samsung.vvm.common.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.vvm.common.Device;
import com.samsung.vvm.utils.Util;

/**
 * A folder of an account, as stored in the Mailbox table. mType tells the role of the folder:
 * 0 inbox, 3 drafts, 4 outbox, 5 sent, 6 trash, 7 junk, 10 greetings, 11 archive.
 */
public class Mailbox extends VmailContent implements VmailContent.MailboxColumns {
    public static final String TABLE_NAME = "Mailbox";
    public static final Uri CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/mailbox");

    public static final int TYPE_INBOX = 0;
    public static final int TYPE_DRAFTS = 3;
    public static final int TYPE_OUTBOX = 4;

    public static final long NO_MAILBOX = -1;

    /**
     * Column 3 must stay the account key and column 4 the type: VmailProvider reads them by
     * index to fill its mailbox id map.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
            MailboxColumns.ID, MailboxColumns.DISPLAY_NAME, MailboxColumns.SERVER_ID,
            MailboxColumns.ACCOUNT_KEY, MailboxColumns.TYPE, MailboxColumns.DELIMITER,
            MailboxColumns.SYNC_TIME, MailboxColumns.FLAG_VISIBLE, MailboxColumns.FLAGS,
            MailboxColumns.VISIBLE_LIMIT
    };
    /**
     * Index constants into CONTENT_PROJECTION; restore reads the cursor by these, so reordering
     * the array without renumbering them would load columns into the wrong fields.
     */
    public static final int CONTENT_ID_COLUMN = 0;
    public static final int CONTENT_DISPLAY_NAME_COLUMN = 1;
    public static final int CONTENT_SERVER_ID_COLUMN = 2;
    public static final int CONTENT_ACCOUNT_KEY_COLUMN = 3;
    public static final int CONTENT_TYPE_COLUMN = 4;
    public static final int CONTENT_DELIMITER_COLUMN = 5;
    public static final int CONTENT_SYNC_TIME_COLUMN = 6;
    public static final int CONTENT_FLAG_VISIBLE_COLUMN = 7;
    public static final int CONTENT_FLAGS_COLUMN = 8;
    public static final int CONTENT_VISIBLE_LIMIT_COLUMN = 9;

    private static final String[] TYPE_PROJECTION = new String[] {MailboxColumns.TYPE};
    private static final String ACCOUNT_AND_TYPE_SELECTION =
            MailboxColumns.ACCOUNT_KEY + "=? AND " + MailboxColumns.TYPE + "=?";
    private static final String ACCOUNT_AND_SERVER_ID_SELECTION =
            MailboxColumns.ACCOUNT_KEY + "=? AND " + MailboxColumns.SERVER_ID + "=?";
    /**
     * Matches messages whose mailbox has the given type in any account, through a subquery on the
     * Mailbox table, so the count needs no join and no account filter.
     */
    private static final String MESSAGES_OF_TYPE_SELECTION = VmailContent.MessageColumns.MAILBOX_KEY
            + " IN (SELECT _id FROM Mailbox WHERE type=?)";

    /** Flags set on mailboxes that hold messages (see common.Utility.updateMailbox). */
    private static final int FLAGS_HOLDS_MAIL = 24;

    public String mDisplayName;
    public String mServerId;
    public long mAccountKey;
    public int mType;
    public int mDelimiter;
    public long mSyncTime;
    public boolean mFlagVisible = true;
    public int mFlags;
    public int mVisibleLimit;

    public Mailbox() {
        mBaseUri = CONTENT_URI;
    }

    /**
     * An unsaved mailbox of the given type, named name on both the device and the server.
     */
    public static Mailbox newSystemMailbox(long accountId, int type, String name) {
        // The result has no row yet, and the caller saves it. The delimiter is stored as the char
        // code of '/', which is 47, and the flags get the fixed FLAGS_HOLDS_MAIL value.
        Mailbox box = new Mailbox();
        box.mAccountKey = accountId;
        box.mType = type;
        box.mDisplayName = name;
        box.mServerId = name;
        box.mDelimiter = '/';
        box.mFlagVisible = true;
        box.mFlags = FLAGS_HOLDS_MAIL;
        return box;
    }

    public static Mailbox restoreMailboxWithId(Context context, long id) {
        return restoreContentWithId(context, Mailbox.class, CONTENT_URI, CONTENT_PROJECTION, id);
    }

    /**
     * The id of the account's mailbox of that type, or NO_MAILBOX (-1) if there is none.
     */
    public static long findMailboxOfType(Context context, long accountId, int type) {
        // Reads the id column of the first row matching both account and type, with NO_MAILBOX as
        // the default. No sort order is given, so if an account had two mailboxes of one type, the
        // provider decides which comes first.
        return Util.getFirstRowLong(context, CONTENT_URI, ID_PROJECTION, ACCOUNT_AND_TYPE_SELECTION,
                new String[] {Long.toString(accountId), Integer.toString(type)}, null,
                ID_PROJECTION_COLUMN, NO_MAILBOX);
    }

    public static Mailbox restoreMailboxOfType(Context context, long accountId, int type) {
        // Looks the id up first, so a missing mailbox returns null without restoring anything.
        long mailboxId = findMailboxOfType(context, accountId, type);
        if (mailboxId == NO_MAILBOX) {
            return null;
        }
        return restoreMailboxWithId(context, mailboxId);
    }

    /**
     * The type of mailbox id, or -1 when there is no such mailbox.
     */
    public static int getMailboxType(Context context, long mailboxId) {
        // Negative ids, NO_MAILBOX included, return -1 without a query.
        if (mailboxId < 0) {
            return -1;
        }
        // Queries the single-row uri of that id for the type column alone; when no row comes back
        // the default -1L is used, so -1 stands both for a bad id and for a deleted mailbox.
        return Util.getFirstRowLong(context, ContentUris.withAppendedId(CONTENT_URI, mailboxId),
                TYPE_PROJECTION, null, null, null, 0, -1L).intValue();
    }

    public static String getDisplayName(Context context, long mailboxId) {
        if (mailboxId < 0) {
            return null;
        }
        String[] columns = Util.getRowColumns(context, CONTENT_URI, mailboxId, MailboxColumns.DISPLAY_NAME);
        return columns != null ? columns[0] : null;
    }

    public static Mailbox getMailboxForMessageId(Context context, long messageId) {
        // A key of -1 is treated as no mailbox and returns null without a second query.
        long mailboxId = Message.getKeyColumnLong(context, messageId, VmailContent.MessageColumns.MAILBOX_KEY);
        if (mailboxId == -1) {
            return null;
        }
        return restoreMailboxWithId(context, mailboxId);
    }

    /**
     * The account's mailbox with that server path. When there is none, an unsaved mailbox for
     * that path is returned, never null.
     */
    public static Mailbox getMailboxForPath(Context context, long accountId, String path) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                ACCOUNT_AND_SERVER_ID_SELECTION, new String[] {Long.toString(accountId), path}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return getContent(c, Mailbox.class);
                }
            } finally {
                c.close();
            }
        }
        // The fallback keeps the constructor defaults, so its type is 0 (inbox), its delimiter and
        // flags are 0 and it is visible; the path serves as both server id and display name.
        Mailbox box = new Mailbox();
        box.mAccountKey = accountId;
        box.mServerId = path;
        box.mDisplayName = path;
        return box;
    }

    /**
     * Number of messages in all mailboxes of that type, over every account.
     */
    public static int getMessageCountByMailboxType(Context context, int type) {
        // For example, type 4 counts the messages in every account's outbox.
        return count(context, Message.CONTENT_URI, MESSAGES_OF_TYPE_SELECTION,
                new String[] {Integer.toString(type)});
    }

    /**
     * A mailbox can be refreshed from the server when it exists and has a server copy.
     */
    public static boolean isRefreshable(Context context, long mailboxId) {
        // For example, an inbox (type 0) is refreshable, while drafts (3) and outbox (4) are not,
        // and a missing or negative id gives -1 and so false.
        int type = getMailboxType(context, mailboxId);
        return type != -1 && !isLocalType(type);
    }

    private static boolean isLocalType(int type) {
        // Only drafts and outbox are local; every other type, including any not declared as a
        // constant here, counts as kept on the server.
        return type == TYPE_DRAFTS || type == TYPE_OUTBOX;
    }

    /**
     * A device-only mailbox, with no copy on the server.
     */
    public boolean isLocal() {
        return isLocalType(mType);
    }

    public boolean isInbox() {
        return mType == TYPE_INBOX;
    }

    /**
     * A snapshot of the stored fields; two snapshots are equal when nothing would change on
     * save.
     */
    public Object[] getHashes() {
        // Includes mId, so the same fields under another id give a different snapshot; the
        // primitives are boxed, so compare the arrays element by element, for example with
        // Arrays.equals.
        return new Object[] {mId, mDisplayName, mServerId, mAccountKey, mType, mDelimiter,
                mSyncTime, mFlagVisible, mFlags, mVisibleLimit};
    }

    public void updateMailboxSynctime(Context context) {
        // The field is set even when unsaved, so a later first save still stores this time through
        // toContentValues.
        mSyncTime = System.currentTimeMillis();
        if (isSaved()) {
            ContentValues values = new ContentValues();
            values.put(MailboxColumns.SYNC_TIME, mSyncTime);
            // Writes only the sync time column, leaving other stored columns as they are even if
            // those fields changed in memory.
            update(context, values);
        }
    }

    public void updateVisibleLimit(Context context, long visibleLimit) {
        // The cast keeps the low 32 bits, so a limit above Integer.MAX_VALUE wraps; for example,
        // 4294967301 becomes 5.
        mVisibleLimit = (int) visibleLimit;
        if (isSaved()) {
            ContentValues values = new ContentValues();
            values.put(MailboxColumns.VISIBLE_LIMIT, mVisibleLimit);
            update(context, values);
        }
    }

    public String dumpMailboxInfo() {
        // The display name and path may hold personal data and are shown on eng builds only.
        boolean showPersonal = Device.IS_BUILD_TYPE_ENG;
        return new StringBuilder()
                .append("\nMailbox details:")
                .append("\n mId=" + mId)
                .append(" mDisplayName=" + (showPersonal ? mDisplayName : "****"))
                .append(" mServerId=" + (showPersonal ? mServerId : "****"))
                .append("\n mAccountKey=" + mAccountKey)
                .append(" mType=" + mType)
                .append(" mDelimiter=" + mDelimiter)
                .append("\n mSyncTime=" + mSyncTime)
                .append(" mFlagVisible=" + mFlagVisible)
                .append(" mFlags=" + mFlags)
                .append(" mVisibleLimit=" + mVisibleLimit)
                .toString();
    }

    @Override
    public void restore(Cursor cursor) {
        // Set again so that the restored object targets this table for later updates, however it
        // was created.
        mBaseUri = CONTENT_URI;
        mId = cursor.getLong(CONTENT_ID_COLUMN);
        mDisplayName = cursor.getString(CONTENT_DISPLAY_NAME_COLUMN);
        mServerId = cursor.getString(CONTENT_SERVER_ID_COLUMN);
        mAccountKey = cursor.getLong(CONTENT_ACCOUNT_KEY_COLUMN);
        mType = cursor.getInt(CONTENT_TYPE_COLUMN);
        mDelimiter = cursor.getInt(CONTENT_DELIMITER_COLUMN);
        mSyncTime = cursor.getLong(CONTENT_SYNC_TIME_COLUMN);
        // Only a stored 1 counts as visible; 0 or any other number gives false.
        mFlagVisible = cursor.getInt(CONTENT_FLAG_VISIBLE_COLUMN) == 1;
        mFlags = cursor.getInt(CONTENT_FLAGS_COLUMN);
        mVisibleLimit = cursor.getInt(CONTENT_VISIBLE_LIMIT_COLUMN);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The id is left out, so the same values serve both an insert and an update by id.
        values.put(MailboxColumns.DISPLAY_NAME, mDisplayName);
        values.put(MailboxColumns.SERVER_ID, mServerId);
        values.put(MailboxColumns.ACCOUNT_KEY, mAccountKey);
        values.put(MailboxColumns.TYPE, mType);
        values.put(MailboxColumns.DELIMITER, mDelimiter);
        values.put(MailboxColumns.SYNC_TIME, mSyncTime);
        values.put(MailboxColumns.FLAG_VISIBLE, mFlagVisible);
        values.put(MailboxColumns.FLAGS, mFlags);
        values.put(MailboxColumns.VISIBLE_LIMIT, mVisibleLimit);
        return values;
    }

    @Override
    public String toString() {
        return "[Mailbox " + mId + ": " + mDisplayName + " type=" + mType + "]";
    }
}
