/*
 * Maps rows of the voicemail content provider to Java objects and builds the SQL selection strings
 * used to query them. The abstract VmailContent base holds the row id and base URI and offers
 * static helpers that count, delete, update and restore rows through the ContentResolver. The
 * nested column interfaces name each table's columns, and Message and Attachment turn a cursor row
 * into fields with restore and turn fields back into provider values with toContentValues. A new
 * object keeps mId at NOT_SAVED until save inserts it; update then requires the saved id.
 * Message.save can write a message and its attachments in one batch.
 */
package com.samsung.vvm.common.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Base type for one provider row: subclasses set mBaseUri in their constructors and implement
 * restore and toContentValues, which the shared save, update and getContent helpers call.
 */
public abstract class VmailContent {
    public static final String AUTHORITY = "com.samsung.vvm.provider";
    public static final String NOTIFIER_AUTHORITY = "com.samsung.vvm.notifier";
    public static final Uri CONTENT_URI = Uri.parse("content://com.samsung.vvm.provider");

    public static final Uri CONTENT_NOTIFIER_URI = Uri.parse("content://com.samsung.vvm.notifier");

    /**
     * Sentinel id for an object not yet inserted; isSaved compares mId against it, and save
     * replaces it with the id parsed from the inserted row's URI.
     */
    public static final int NOT_SAVED = -1;

    public static final String RECORD_ID = "_id";

    public static final String ID_SELECTION = "_id =?";

    public static final String ADD_COLUMN_NAME = "add";
    public static final String SET_COLUMN_NAME = "set";
    public static final String FIELD_COLUMN_NAME = "field";
    public static final String PARAMETER_LIMIT = "limit";
    public static final String PROVIDER_PERMISSION = "com.samsung.vvm.permission.ACCESS_PROVIDER";
    /**
     * Projection that makes a query return a single row holding the row count; count passes it to
     * Util.getFirstRowLong together with column index 0.
     */
    public static final String[] COUNT_COLUMNS = new String[] {"count(*)"};
    public static final String[] ID_PROJECTION = new String[] {RECORD_ID};
    public static final int ID_PROJECTION_COLUMN = 0;

    private static final String LOG_TAG = "UnifiedVVM_" + VmailContent.class.getSimpleName();
    /**
     * Table URI of the row type, set by each subclass constructor and by restore; save inserts
     * into it and getUri appends mId to it.
     */
    public Uri mBaseUri;
    /**
     * Filled on the first getUri call and then reused; a later change to mBaseUri or mId does not
     * rebuild it.
     */
    private Uri cachedUri = null;
    /**
     * Starts at NOT_SAVED; save, restore and getContent overwrite it with the provider row id.
     */
    public long mId = NOT_SAVED;

    protected VmailContent() {
    }

    /**
     * Builds a message selection without per-account clauses. A mailboxKey of 11 gives "mailboxKey
     * =11", and every other key, including negative view keys, gives "mailboxKey =0". If isUnread
     * is set, its clause is appended and fAll is ignored; with only fAll, unread non-fax messages
     * are selected, for example "mailboxKey =0 AND flagRead=0 AND type != 16".
     */
    public static String buildMessageListSelectionNative(Context context, long mailboxKey, boolean fAll, boolean isUnread) {
        String selection;
        if (mailboxKey == 11L) {
            selection = "mailboxKey =11";
        } else {
            selection = "mailboxKey =0";
        }
        // The mailbox clause above is never empty, so the " AND " joiner is always added before
        // the unread clauses.
        if (isUnread) {
            if (!selection.equals("")) {
                selection = selection + " AND ";
            }
            selection += MessageColumns.FLAG_READ + "=0 AND " + MessageColumns.MESSAGE_TYPE;
        } else if (fAll) {
            if (!selection.equals("")) {
                selection = selection + " AND ";
            }
            selection += MessageColumns.FLAG_READ + "=0 AND " + MessageColumns.MESSAGE_TYPE + " != " + Message.TYPE_MESSAGE_FAX;
        }
        Log.i(LOG_TAG, "buildMessageListSelectionNative = " + selection);
        return selection;
    }

    /**
     * Counts every row behind the URI, because a null selection and null arguments put no filter
     * on the count(*) query.
     */
    public static int count(Context context, Uri uri) {
        return count(context, uri, null, null);
    }

    /**
     * Returns the first row's count(*) value, with a default of 0L passed in for when no value
     * comes back; the long is narrowed to int with intValue.
     */
    public static int count(Context context, Uri uri, String selection, String[] selectionArgs) {
        return Util.getFirstRowLong(context, uri, COUNT_COLUMNS, selection, selectionArgs, null, 0, Long.valueOf(0L)).intValue();
    }

    /**
     * Appends id to the table URI, so the provider deletes at most that one row; the return value
     * is the number of rows it reports as deleted.
     */
    public static int delete(Context context, Uri uri, long id) {
        return context.getContentResolver().delete(ContentUris.withAppendedId(uri, id), null, null);
    }

    /**
     * Builds an object of the given class from the cursor's current row. The class needs an
     * accessible no-argument constructor; if reflection fails, the stack trace is printed and null
     * is returned. A null cursor also gives null, and the cursor is neither moved nor closed here.
     */
    public static <T extends VmailContent> T getContent(Cursor cursor, Class<T> klass) {
        if (cursor == null) {
            return null;
        }
        try {
            // newInstance runs the subclass constructor, so mBaseUri is set before restore runs.
            T content = klass.newInstance();
            // Column 0 is the id in every CONTENT_PROJECTION in this class; restore overwrites the
            // same value again.
            content.mId = cursor.getLong(0);
            content.restore(cursor);
            return content;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries one row by appending id to contentUri, for example .../message/42, and returns it
     * restored through getContent. A null cursor throws ProviderUnavailableException, and an empty
     * result returns null; the finally block closes the cursor on every path, including the throw.
     */
    public static <T extends VmailContent> T restoreContentWithId(Context context, Class<T> klass, Uri contentUri,
            String[] contentProjection, long id) {
        Uri uri = ContentUris.withAppendedId(contentUri, id);
        Cursor c = context.getContentResolver().query(uri, contentProjection, null, null, null);
        try {
            // A null cursor from the resolver is treated as a provider failure rather than as "not
            // found", so callers can tell the two apart.
            if (c == null) {
                throw new ProviderUnavailableException();
            } else if (c.moveToFirst()) {
                return getContent(c, klass);
            } else {
                return null;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Updates only the row whose id is appended to the table URI; values may hold a subset of
     * columns.
     */
    public static int update(Context context, Uri table, long id, ContentValues values) {
        return context.getContentResolver().update(ContentUris.withAppendedId(table, id), values, null, null);
    }

    public static Uri uriWithLimit(Uri uri, int limit) {
        return uri.buildUpon().appendQueryParameter(PARAMETER_LIMIT, Integer.toString(limit)).build();
    }

    /**
     * On an unsaved object this caches a URI that ends in -1, and that URI stays cached after save
     * sets the real id.
     */
    public Uri getUri() {
        if (cachedUri == null) {
            cachedUri = ContentUris.withAppendedId(mBaseUri, mId);
        }
        return cachedUri;
    }

    /**
     * True once mId has been replaced by a provider id, either by save or by restore.
     */
    public boolean isSaved() {
        return mId != NOT_SAVED;
    }

    public abstract void restore(Cursor cursor);

    /**
     * Inserts a new row from toContentValues and takes its id from the returned URI. Calling it on
     * an object that is already saved throws UnsupportedOperationException. A null insert result
     * leaves mId at NOT_SAVED and is returned as null.
     */
    public Uri save(Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(mBaseUri, toContentValues());
        if (res != null) {
            mId = Long.parseLong(res.getPathSegments().get(1));
        }
        return res;
    }

    public abstract ContentValues toContentValues();

    /**
     * Writes only the given values to this object's row through getUri; an unsaved object throws
     * UnsupportedOperationException instead of inserting.
     */
    public int update(Context context, ContentValues contentValues) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(getUri(), contentValues, null, null);
    }

    /**
     * Column names of the Mailbox table; the message selections below filter on its type column
     * through "SELECT _id FROM Mailbox WHERE type = n" subqueries.
     */
    public interface MailboxColumns {
        public static final String ID = RECORD_ID;
        public static final String SERVER_ID = "serverId";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String DISPLAY_NAME = "displayName";
        public static final String SYNC_TIME = "syncTime";
        public static final String FLAG_VISIBLE = "flagVisible";
        public static final String FLAGS = "flags";
        public static final String TYPE = "type";
        public static final String DELIMITER = "delimiter";
        public static final String SYNC_INTERVAL = "syncInterval";
        public static final String SYNC_LOOKBACK = "syncLookback";
        public static final String MESSAGE_COUNT = "messageCount";
        public static final String VISIBLE_LIMIT = "visibleLimit";
        public static final String UNREAD_COUNT = "unreadCount";
        public static final String TOTAL_COUNT = "totalCount";
    }

    /**
     * Column names for stored server and login settings, each row linked to an account by
     * accountKey.
     */
    public interface HostAuthColumns {
        public static final String ID = RECORD_ID;
        public static final String PROTOCOL = "protocol";
        public static final String ADDRESS = "address";
        public static final String PORT = "port";
        public static final String FLAGS = "flags";
        public static final String LOGIN = "login";
        public static final String PASSWORD = "password";
        public static final String DOMAIN = "domain";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String CLIENT_CERT_ALIAS = "certAlias";
    }

    /**
     * Column names of the account table; the two host-auth keys refer to rows described by
     * HostAuthColumns.
     */
    public interface AccountColumns {
        public static final String ID = RECORD_ID;
        public static final String DISPLAY_NAME = "displayName";
        public static final String EMAIL_ADDRESS = "emailAddress1";
        public static final String SYNC_INTERVAL = "syncInterval";
        // Number of new messages
        public static final String NEW_MESSAGE_COUNT = "newMessageCount";
        // Accounts maintain pointers to host auth's for send/recv
        public static final String HOST_AUTH_KEY_RECV = "hostAuthKeyRecv";
        public static final String HOST_AUTH_KEY_SEND = "hostAuthKeySend";
        public static final String PROTOCOL_VERSION = "protocolVersion";
        public static final String STATUS = "status";

        public static final String PASSWORD = "password";
        public static final String COS = "cos";

        public static final String GREETING_TYPE = "greeting_type";
        public static final String GREETING_MESSAGE_ID = "greeting_message_id";

        public static final String USER_AUTHENTICATED = "user_authenticated";
        public static final String PHONE_ID = "phoneId";
        public static final String SUB_ID = "subId";
        public static final String TYPE = "type";
        public static final String EMAIL_ADRRESS2 = "emailAddress2";
        public static final String COMPATIBILITY_UUID = "compatibilityUuid";
        public static final String SENDER_NAME = "senderName";
        public static final String RINGTONE_URI = "ringtoneUri";
        public static final String FLAGS = "flags";
    }

    /**
     * Column names of the Message table. Message.CONTENT_PROJECTION lists them in the order that
     * its CONTENT_*_COLUMN indices rely on.
     */
    public interface MessageColumns {
        public static final String ID = RECORD_ID;
        public static final String DISPLAY_NAME = "displayName";
        public static final String TIMESTAMP = "timeStamp";
        public static final String SUBJECT = "subject";
        public static final String FLAG_READ = "flagRead";
        public static final String FLAG_LOADED = "flagLoaded";
        public static final String MESSAGE_ID = "messageId";
        public static final String MAILBOX_KEY = "mailboxKey";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String FROM_LIST = "fromList";
        public static final String TO_LIST = "toList";
        public static final String FLAG_FAVORITE = "flagFavorite";
        public static final String FLAG_ATTACHMENT = "flagAttachment";
        public static final String FLAGS = "flags";
        public static final String NOTES_CONTENT = "notesContent";
        public static final String MESSAGE_DURATION = "duration";
        public static final String MESSAGE_TYPE = "type";
        public static final String TRANSCRIPTION = "transcription";
        public static final String ARCHIVED_PATH = "archivedPath";
        public static final String NOTES_DATE = "notesDate";
        public static final String SIZE = "size";
        public static final String FILE_NAME = "fileName";
        public static final String MIME_TYPE = "mimeType";
        public static final String FILE_PATH = "filepath";
        public static final String IS_ACTIVE = "is_active";
        public static final String SYNC_TYPE = "sync_type";
    }

    /**
     * Server-side sync columns shared by synced rows; Message implements this interface, so
     * SERVER_ID here resolves to syncServerId.
     */
    public interface SyncColumns {
        public static final String ID = RECORD_ID;
        public static final String SERVER_ID = "syncServerId";
        public static final String SERVER_TIMESTAMP = "syncServerTimeStamp";
    }

    /**
     * Column names of a table of canned text responses stored per account.
     */
    public interface QuickResponseColumns {
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String TEXT = "quickResponse";
    }

    /**
     * Column names of the Attachment table. messageKey ties each attachment to a Message row, and
     * Message.addSaveOps fills it by back-reference when the message and its attachments are
     * inserted together.
     */
    public interface AttachmentColumns {
        static final String ID = RECORD_ID;
        // The file's name
        public static final String FILENAME = "fileName";
        // The file's mime type
        public static final String MIME_TYPE = "mimeType";
        // The file's size in bytes
        public static final String SIZE = "size";
        public static final String CONTENT_ID = "contentId";
        public static final String CONTENT_URI = "contentUri";
        // Foreign key to the message table
        public static final String MESSAGE_KEY = "messageKey";
        public static final String LOCATION = "location";
        public static final String ENCODING = "encoding";
        public static final String CONTENT = "content";
        public static final String FLAGS = "flags";
        public static final String CONTENT_BYTES = "content_bytes";
        // Foreign key to the Account table
        public static final String ACCOUNT_KEY = "accountKey";
    }

    /**
     * Column names of a group table that refers to both an account and a message.
     */
    public interface CdgGroupColumns {
        public static final String ID = RECORD_ID;
        public static final String GROUP_NAME = "groupName";
        public static final String DISPLAY_NAME = "displayName";
        public static final String IS_OCCUPIED = "isOccupied";
        public static final String ACTIVE = "isActive";
        public static final String SERVER_ID = "serverId";
        public static final String MDN_LIST = "mdnList";
        public static final String UPLOAD_STATUS = "uploadStatus";
        public static final String ACCOUNT_KEY = "accountKey";
        public static final String MESSAGE_KEY = "messageKey";
    }

    /**
     * Column names of a table that stores contact name, number, type, id, photo data and a custom
     * type.
     */
    public interface ContactColumns {
        public static final String ID = RECORD_ID;
        public static final String COLUMN_CONTACTNAME = "contactName";
        public static final String COLUMN_CONTACTNUMBER = "contactNumber";
        public static final String COLUMN_CONTACTTYPE = "contactType";
        public static final String COLUMN_CONTACTID = "contactId";
        public static final String COLUMN_PHOTO_DATA = "photoData";
        public static final String COLUMN_CUSTOM_TYPE = "customType";

    }

    /**
     * One voicemail, fax, delivery notice or greeting row. Holds the row's columns as fields plus
     * transient body and attachment fields used only when saving, and static selections, count
     * queries and restore helpers that work against Message.CONTENT_URI.
     */
    public static final class Message extends VmailContent implements SyncColumns, MessageColumns {
        /**
         * Positions in CONTENT_PROJECTION; restore reads each field by these indices, so adding or
         * reordering a projection column means changing the matching index.
         */
        public static final int CONTENT_ID_COLUMN = 0;
        public static final int CONTENT_DISPLAY_NAME_COLUMN = 1;
        public static final int CONTENT_TIMESTAMP_COLUMN = 2;
        public static final int CONTENT_SUBJECT_COLUMN = 3;
        public static final int CONTENT_FLAG_READ_COLUMN = 4;
        public static final int CONTENT_FLAG_LOADED_COLUMN = 5;
        public static final int CONTENT_FLAG_FAVORITE_COLUMN = 6;
        public static final int CONTENT_FLAG_ATTACHMENT_COLUMN = 7;
        public static final int CONTENT_FLAGS_COLUMN = 8;
        public static final int CONTENT_SERVER_ID_COLUMN = 9;
        public static final int CONTENT_MESSAGE_ID_COLUMN = 10;
        public static final int CONTENT_MAILBOX_KEY_COLUMN = 11;
        public static final int CONTENT_ACCOUNT_KEY_COLUMN = 12;
        public static final int CONTENT_FROM_LIST_COLUMN = 13;
        public static final int CONTENT_TO_LIST_COLUMN = 14;
        public static final int CONTENT_SERVER_TIMESTAMP_COLUMN = 15;
        public static final int CONTENT_NOTES_CONTENT_COLUMN = 16;
        public static final int CONTENT_MESSAGE_DURATION = 17;
        public static final int CONTENT_TYPE = 18;
        public static final int CONTENT_TRANSCRIPTION_COLUMN = 19;
        public static final int CONTENT_ARCHIVEDPATH_COLUMN = 20;
        public static final int CONTENT_NOTES_DATE_COLUMN = 21;
        public static final int CONTENT_MESSAGE_SIZE_COLUMN = 22;
        public static final int CONTENT_FILE_NAME_COLUMN = 23;
        public static final int CONTENT_MIME_TYPE_COLUMN = 24;
        public static final int CONTENT_FILE_PATH_COLUMN = 25;
        public static final int CONTENT_IS_ACTIVE_COLUMN = 26;
        public static final int CONTENT_SYNC_TYPE_COLUMN = 27;

        /**
         * Sentinel for "no message", equal to NOT_SAVED.
         */
        public static final long NO_MESSAGE = -1;
        /**
         * Inbox messages in load state 2 or 1 whose display name matches the one bound LIKE
         * argument; wildcards must be supplied in the argument itself.
         */
        public static final String MESSAGES_FOR_DISPLAYNAME_SELECTION = MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1) AND displayName LIKE ?";
        public static final String TABLE_NAME = "Message";

        public static final int UNREAD = 0;

        public static final int READ = 1;

        public static final int TYPE_MESSAGE_NONE = 0;//None
        public static final int TYPE_MESSAGE_VOICE = 8;//Voice Message
        public static final int TYPE_MESSAGE_FAX = 16;//Fax Message
        public static final int TYPE_MESSAGE_DELIVERY = 32;

        public static final int TYPE_GREETING_PERSONAL = 1;
        public static final int TYPE_GREETING_VOICE_SIGNATURE = 2;
        public static final int TYPE_GREETING_CDG = 4;

        /**
         * Low six bits of the type column; the fax, voice and delivery selections compare the
         * masked type for equality, so a type of 24 (voice plus fax) masks to 24 and matches
         * neither the fax test (16) nor the voice test (8).
         */
        public static final int FLAG_MESSAGE_TYPE_MASK = 0x0000003F;
        public static final int FLAG_TYPE_MASK = 0x000003;
        public static final int FLAG_TYPE_REPLY = 0x1;
        public static final int FLAG_TYPE_FORWARD = 0x2;
        /**
         * The sensitivity selections and isSensitiveMessage require all three bits 0x8, 0x10 and
         * 0x20 to be set: flags 0x18 masked with 0x38 give 0x18, not 0x38, so such a message does
         * not count as sensitive.
         */
        public static final int FLAG_SENSITIVITY_MASK = 0x38;
        public static final int FLAG_SENSITIVITY_PERSONAL = 0x8;
        public static final int FLAG_SENSITIVITY_CONFIDENTIAL = 0x10;
        public static final int FLAG_SENSITIVITY_PRIVATE = 0x20;
        public static final int FLAG_IMPORTANCE_HIGH = 0x4;
        /**
         * Transcription state occupies bits 0x40 to 0x100 of mFlags; the isTrxState checks below
         * test single bits, not the masked value.
         */
        public static final int FLAG_TRX_STATE_MASK = 0x1C0;
        public static final int FLAG_TRX_STATE_NONE = 0x00000040;
        public static final int FLAG_TRX_STATE_PROGRESS = 0x00000080;//Indicates if transcription is ongoing
        public static final int FLAG_TRX_STATE_READY = 0x00000100;//Presence of transcription is indicated by this
        /**
         * Transcription result occupies bits 0x200 to 0x800 of mFlags; isTrxResultSucceeded and
         * isTrxPartial each test one of these bits.
         */
        public static final int FLAG_TRX_RESULT_MASK = 0x0e00;
        public static final int FLAG_TRX_RESULT_FAILED = 0x0200;
        public static final int FLAG_TRX_RESULT_COMPLETE = 0x0400;
        public static final int FLAG_TRX_RESULT_PARTIAL = 0x0800;
        /**
         * ALL_NON_TUI_SKIPPED_SELECTION keeps only rows where this bit is clear.
         */
        public static final int FLAG_TUI_SKIPPED = 0x2000;//Used to indicate selective skipped(non-premium) messages
        public static final int FLAG_LOADED_UNLOADED = 0;
        public static final int FLAG_LOADED_COMPLETE = 1;
        public static final int FLAG_LOADED_PARTIAL = 2;
        public static final int FLAG_LOADED_DELETED = 3;
        // Predicate for a SELECTION that will exclude deleted items
        public static final String FLAG_LOADED_SELECTION = FLAG_LOADED + " IN (" +
                FLAG_LOADED_PARTIAL + "," + FLAG_LOADED_COMPLETE + ")";
        public static final int FLAG_CNS_GREETINGS_ON = 1 << 12;//0x00001000
        public static final int FLAG_FORWARDED = 0x00080000;
        public static final int FLAG_REPLIED_TO = 0x00040000;
        public static final int FLAG_NOT_INCLUDE_QUOTED_TEXT = 0x00020000;

        /**
         * Greeting kinds 1, 2 and 4 fit in these three low bits, so isGreetingMessage is true when
         * any of them is set in mType.
         */
        public static final int FLAG_GREETING_MESSAGE_TYPE_MASK = 7;
        /**
         * Convenience definition of MailboxId for performance queries
         */
        public static final int ID_MAILBOX_COLUMN_ID = 0;
        public static final int ID_MAILBOX_COLUMN_MAILBOX_KEY = 1;
        /**
         * Full column list used by restore, restoreContentWithId and the greeting lookups; entry n
         * must match CONTENT_*_COLUMN value n.
         */
        public static final String[] CONTENT_PROJECTION = new String[]{MessageColumns.ID, MessageColumns.DISPLAY_NAME, MessageColumns.TIMESTAMP, MessageColumns.SUBJECT, MessageColumns.FLAG_READ, MessageColumns.FLAG_LOADED, MessageColumns.FLAG_FAVORITE, MessageColumns.FLAG_ATTACHMENT, MessageColumns.FLAGS, SyncColumns.SERVER_ID, MessageColumns.MESSAGE_ID, MessageColumns.MAILBOX_KEY, MessageColumns.ACCOUNT_KEY, MessageColumns.FROM_LIST, MessageColumns.TO_LIST, SyncColumns.SERVER_TIMESTAMP, MessageColumns.NOTES_CONTENT, MessageColumns.MESSAGE_DURATION, MessageColumns.MESSAGE_TYPE, MessageColumns.TRANSCRIPTION, MessageColumns.ARCHIVED_PATH, MessageColumns.NOTES_DATE, MessageColumns.SIZE, MessageColumns.FILE_NAME, MessageColumns.MIME_TYPE, MessageColumns.FILE_PATH, MessageColumns.IS_ACTIVE, MessageColumns.SYNC_TYPE};
        /**
         * Shorter projection for list queries; the LIST_*_COLUMN constants index into it, and from
         * index 9 on its order differs from CONTENT_PROJECTION (mailbox key is 9 here, 11 there).
         */
        public static final String[] LIST_PROJECTION = new String[]{MessageColumns.ID, MessageColumns.DISPLAY_NAME, MessageColumns.TIMESTAMP, MessageColumns.SUBJECT, MessageColumns.FLAG_READ, MessageColumns.FLAG_LOADED, MessageColumns.FLAG_FAVORITE, MessageColumns.FLAG_ATTACHMENT, MessageColumns.FLAGS, MessageColumns.MAILBOX_KEY, MessageColumns.ACCOUNT_KEY, SyncColumns.SERVER_ID, MessageColumns.NOTES_CONTENT};
        public static final String PER_ACCOUNT_INBOX_SELECTION = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        /**
         * Per-account selections take the account id as their single ? argument; the rest of each
         * clause restricts rows to inbox-type mailboxes and to load states 2 or 1.
         */
        public static final String PER_ACCOUNT_PRIVATE_SELECTION = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.FLAGS + " & " + FLAG_SENSITIVITY_MASK + " == " + FLAG_SENSITIVITY_MASK + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String PER_ACCOUNT_UNREAD_URGENT_SELECTION = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String PER_ACCOUNT_URGENT_SELECTION = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String PER_ACCOUNT_UNREAD_SELECTION = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        /**
         * The single ? in this selection is the mailbox key, not an account id.
         */
        public static final String PER_ACCOUNT_PLAYALL_UNHEARD_SELECTION = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MAILBOX_KEY + "=?" + " AND " + FLAG_LOADED_SELECTION;

        /**
         * Selections without the inbox and load-state subquery; getUnreadCountForNativeVVM uses
         * the per-mailbox one and binds the mailbox id.
         */
        public static final String PER_MAILBOX_UNREAD_SELECTION_NATIVE_VVM = MessageColumns.MAILBOX_KEY + "=? AND " + MessageColumns.FLAG_READ + "=0 ";
        public static final String ALL_UNREAD_SELECTION_NATIVE_VVM = MessageColumns.FLAG_READ + "=0 ";

        public static final String PER_ACCOUNT_FAVORITE_SELECTION = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.FLAG_FAVORITE + "=1" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";

        /**
         * Fax test on the masked type: a type of 16 matches, a type of 24 does not, because 24 &
         * 0x3F is 24.
         */
        public static final String PER_ACCOUNT_FAX_SELECTION = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_FAX + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String KEY_TIMESTAMP_DESC = MessageColumns.TIMESTAMP + " desc";
        public static final String ALL_UNREAD_SELECTION = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_UNREAD_URGENT_SELECTION = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_INBOX_SELECTION = MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_ARCHIVE_SELECTION = MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 11)";
        public static final String ALL_FAVORITE_SELECTION = MessageColumns.FLAG_FAVORITE + "=1" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_URGENT_SELECTION = MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_PRIVATE_SELECTION = MessageColumns.FLAGS + " & " + FLAG_SENSITIVITY_MASK + " == " + FLAG_SENSITIVITY_MASK + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_FAX_SELECTION = MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_FAX + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_UNREAD_FAVORITE_SELECTION = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.FLAG_FAVORITE + "=1" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_UNREAD_FAX_SELECTION = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_FAX + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        /**
         * Bits are compared with SQLite's & operator inside the selection, so the flags column
         * must hold an integer.
         */
        public static final String ALL_NON_TUI_SKIPPED_SELECTION = MessageColumns.FLAGS + " & " + FLAG_TUI_SKIPPED + " != " + FLAG_TUI_SKIPPED + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_UNREAD_DSN_SELECTION = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_DELIVERY + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        public static final String ALL_DRAFT_SELECTION = MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 3) AND flagLoaded IN (2,1)";
        public static final String ALL_OUTBOX_SELECTION = MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 4)";
        public static final String ALL_DELIVERY_SELECTION = MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_DELIVERY + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
        /**
         * Value of the sync_type column that restoreServerSyncTypeGreeting searches for.
         */
        public static final int GREETING_SYNC_TYPE_SERVER = 1;
        public static final Uri CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/message");
        /**
         * The same message URI with ?limit=1 appended through uriWithLimit.
         */
        public static final Uri CONTENT_URI_LIMIT_1 = VmailContent.uriWithLimit(CONTENT_URI, 1);
        // Convenience constants
        public static final Uri SYNCED_CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/syncedMessage");
        public static final Uri DELETED_CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/deletedMessage");
        public static final Uri UPDATED_CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/updatedMessage");
        public static final Uri ARCHIVE_CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/archivedMessage");
        public static final Uri NOTIFIER_URI = Uri.parse(CONTENT_NOTIFIER_URI + "/message");
        public static final Uri CONTENT_URI_COMPLEX = Uri.parse(VmailContent.CONTENT_URI + "/message/contact");
        /**
         * Projection pairing each row id with its syncServerId; ID_COLUMNS_ID_COLUMN and
         * ID_COLUMNS_SYNC_SERVER_ID index into it.
         */
        public static final String[] ID_COLUMNS_PROJECTION = new String[]{MessageColumns.ID, SyncColumns.SERVER_ID};
        public static final String UPDATED_TABLE_NAME = "Message_Updates";
        public static final String DELETED_TABLE_NAME = "Message_Deletes";
        public static final int ID_COLUMNS_ID_COLUMN = 0;
        public static final int ID_COLUMNS_SYNC_SERVER_ID = 1;
        public static final String[] ID_MAILBOX_PROJECTION = new String[]{MessageColumns.ID, MessageColumns.MAILBOX_KEY};
        public static final int LIST_ID_COLUMN = 0;
        public static final int LIST_DISPLAY_NAME_COLUMN = 1;
        public static final int LIST_TIMESTAMP_COLUMN = 2;
        public static final int LIST_SUBJECT_COLUMN = 3;
        public static final int LIST_READ_COLUMN = 4;
        public static final int LIST_LOADED_COLUMN = 5;
        public static final int LIST_FAVORITE_COLUMN = 6;
        public static final int LIST_ATTACHMENT_COLUMN = 7;
        public static final int LIST_FLAGS_COLUMN = 8;
        public static final int LIST_MAILBOX_KEY_COLUMN = 9;
        public static final int LIST_ACCOUNT_KEY_COLUMN = 10;
        public static final int LIST_SERVER_ID_COLUMN = 11;
        public static final int LIST_NOTES_CONTENT_COLUMN = 12;
        public static final String[] ID_COLUMN_PROJECTION = new String[]{MessageColumns.ID};

        /**
         * Persistent fields written by toContentValues and read back by restore; the fields
         * declared near the end of the class belong to the same set.
         */
        public String mDisplayName;
        public long mTimeStamp;
        public String mSubject;
        public boolean mFlagRead = false;
        public int mFlagLoaded = 0;
        public boolean mFlagFavorite = false;
        public boolean mFlagAttachment = false;
        public int mFlags = 0;
        public String mServerId;
        public String mServerConversationId;
        public long mServerTimeStamp;
        public String mMessageId;
        public long mMailboxKey;
        public long mAccountKey;
        public String mFrom;
        public String mTo;
        public String mNotesContent;
        /**
         * Stored in the is_active column; restoreActiveGreeting looks only for rows where it is 1.
         */
        public int mIsActive;// 1 for true and 0 for false
        public int mSyncType;

        /**
         * Sets the insert target so the inherited save and getUri use the message table.
         */
        public Message() {
            mBaseUri = CONTENT_URI;
        }

        /**
         * Turns a mailbox key into a selection. The negative keys -2 to -8 select virtual views
         * (inbox, starred, unread, urgent, drafts, outbox, fax) that span all inbox-type
         * mailboxes; only starred and archive take accountKey into account. Any other key is
         * looked up with Mailbox.getMailboxType: type 11 gives the archive view, and any other
         * mailbox gives an exact mailboxKey match.
         */
        public static String buildMessageListSelection(Context context, long accountKey, long mailboxKey) {
            // The negative keys are tested before any mailbox lookup, so the view keys never reach
            // Mailbox.getMailboxType.
            if (mailboxKey == -2L) // inbox
                return MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            else if (mailboxKey == -5L) // drafts
                return MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 3) AND flagLoaded IN (2,1)";
            else if (mailboxKey == -6L) // outbox
                return MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 4)";
            else if (mailboxKey == -3L) // unread
                return MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            else if (mailboxKey == -8L) // fax
                return MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_FAX + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            else if (mailboxKey == -7L) // urgent
                return MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            else if (mailboxKey == -4L) { // starred
                // 1152921504606846976L is the combined view of all accounts
                if (accountKey == 1152921504606846976L) {
                    return MessageColumns.FLAG_FAVORITE + "=1" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
                } else
                    return MessageColumns.ACCOUNT_KEY + "=" + accountKey + " AND " + MessageColumns.FLAG_FAVORITE + "=1" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            } else if (Mailbox.getMailboxType(context, mailboxKey) == 11) { // archive
                // The combined-view account key drops the account clause; any other account key is
                // written into the selection as a literal number.
                if (accountKey == 1152921504606846976L) {
                    return MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 11)";
                } else
                    return MessageColumns.ACCOUNT_KEY + "=" + accountKey + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 11)";
            }

            // Fallback for a real mailbox: key 7 of an inbox-type mailbox gives "mailboxKey=7 AND
            // flagLoaded IN (2,1)".
            StringBuilder msgListSelection = new StringBuilder();
            msgListSelection.append(MessageColumns.MAILBOX_KEY).append('=').append(mailboxKey);
            // outbox (4) and sending-failed (10) mailboxes are not filtered by load state
            if(Mailbox.getMailboxType(context, mailboxKey) != 4 && Mailbox.getMailboxType(context, mailboxKey) != 10) {
                // Skipping this clause for types 4 and 10 keeps rows in every load state,
                // including unloaded (0) and deleted (3).
                msgListSelection.append(" AND ").append(FLAG_LOADED_SELECTION);
            }

            // The log only records the per-mailbox fallback; the view branches above return
            // without logging.
            Log.i(LOG_TAG,"buildMessageListSelection single acct = "
                    + msgListSelection.toString());
            return msgListSelection.toString();
        }

        /**
         * Combines one selection per account and mailbox pair with OR. Entry i of mailboxKeys goes
         * with entry i of accountKeys, so mailboxKeys must be at least as long. Two pairs give
         * "((A) OR (B))", and empty arrays leave the text "(null)" inside the outer parentheses.
         */
        public static String buildMessageListSelection(Context context, long[] accountKeys, long[] mailboxKeys, boolean fAll, boolean isUnread) {

            String singleAcctSelection = null;
            // Each pair is wrapped in parentheses so that the ANDs inside one pair's selection do
            // not bind to the neighbouring OR.
            for(int i =0;i<accountKeys.length;i++) {
                if( singleAcctSelection == null ) {
                    singleAcctSelection = "(" + buildMessageListSelection(context, accountKeys[i], mailboxKeys[i]) +")";
                } else {
                    singleAcctSelection = singleAcctSelection + " OR (" + buildMessageListSelection(context, accountKeys[i], mailboxKeys[i]) + ")";
                }
            }

            // The outer parentheses let the unread clauses below apply to the whole OR group
            // rather than to its last term.
            singleAcctSelection = "(" + singleAcctSelection + ")";

            // isUnread is checked first, so when both flags are set only its clause is added; fAll
            // alone adds unread messages of any type except fax.
            if (isUnread) {
                singleAcctSelection += " AND " + FLAG_READ + "=0 AND " + MESSAGE_TYPE;
            } else if (fAll) {
                singleAcctSelection += " AND " + FLAG_READ + "=0 AND " + MESSAGE_TYPE + " != " + TYPE_MESSAGE_FAX;
            }

            Log.i(LOG_TAG,"buildMessageListSelection final selection= "
                    + singleAcctSelection + ", acctID =" + Arrays.toString(accountKeys)+", mailboxId ="+ Arrays.toString(mailboxKeys) );
            return singleAcctSelection;
        }

        /**
         * Single-account form of the builder. When VolteUtility.isGoogleFi() is true it returns
         * the native selection with no account filter; otherwise it extends the per-mailbox
         * selection with the same unread clauses as the multi-account form.
         */
        public static String buildMessageListSelection(Context context, long accountKey, long mailboxKey, boolean fAll, boolean isUnread) {

            if(VolteUtility.isGoogleFi()) {
                return buildMessageListSelectionNative(context, mailboxKey, fAll, isUnread);
            }

            // The base selection may already end in a flagLoaded clause, and the unread clauses
            // are joined after it with AND.
            String singleAcctSelection = buildMessageListSelection(context, accountKey, mailboxKey);
            if (isUnread) {
                singleAcctSelection += " AND " + FLAG_READ + "=0 AND " + MESSAGE_TYPE;
            } else if (fAll) {
                singleAcctSelection += " AND " + FLAG_READ + "=0 AND " + MESSAGE_TYPE + " != " + TYPE_MESSAGE_FAX;
            }

            Log.i(LOG_TAG,"buildMessageListSelection final selection= "
                    + singleAcctSelection + ", acctID =" + accountKey+", mailboxId ="+ mailboxKey );
            return singleAcctSelection;
        }

        /**
         * Same result as the single-account builder minus the VolteUtility.isGoogleFi() branch, so
         * the per-mailbox selection is always used; it logs at debug level rather than info.
         */
        public static String buildMessageListSelectiontmo(Context context, long accountKey, long mailboxKey, boolean fAll, boolean isUnread) {

            String singleAcctSelection = buildMessageListSelection(context, accountKey, mailboxKey);
            if (isUnread) {
                singleAcctSelection += " AND " + FLAG_READ + "=0 AND " + MESSAGE_TYPE;
            } else if (fAll) {
                singleAcctSelection += " AND " + FLAG_READ + "=0 AND " + MESSAGE_TYPE + " != " + TYPE_MESSAGE_FAX;
            }

            Log.d(LOG_TAG, "buildMessageListSelection = " + singleAcctSelection);
            return singleAcctSelection;
        }

        /**
         * Reads one column of the message row with the given id as a long. A null array or a null
         * first value gives -1, and a value that is not numeric makes Long.parseLong throw
         * NumberFormatException.
         */
        public static long getKeyColumnLong(Context context, long messageId, String column) {
            String[] resultArray = Util.getRowColumns(context, Message.CONTENT_URI,
                    messageId, column);
            if ((resultArray == null) || (resultArray[0] == null))
                return -1;

            // Only the first returned value is used; resultArray[0] belongs to the single column
            // asked for.
            return Long.parseLong(resultArray[0]);
        }

        /**
         * Counts one account's voice messages, that is rows whose masked type equals 8. Unlike the
         * other counters it applies no mailbox or load-state filter, so rows in any mailbox and
         * load state count.
         */
        public static int getCurrentVoiceMailOnly(Context context, long accountId) {
            String selection = MessageColumns.ACCOUNT_KEY + "=?" + " AND " + MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_VOICE;

            String token = Long.toString(accountId);
            String[] mSelectionArgs = new String[1];
            mSelectionArgs[0] = token;
            // count(*) comes back as one row with one column; a null cursor or an empty cursor
            // both give 0, and the finally block closes the cursor after the value is read.
            Cursor countCursor = context.getContentResolver().query(CONTENT_URI, new String[]{"count(*) AS count"}, selection, mSelectionArgs, null);

            if (countCursor == null)
                return 0;
            try {
                boolean ok = countCursor.moveToFirst();
                if (ok) {
                    int count = countCursor.getInt(0);
                    return count;
                } else
                    return 0;

            } finally {
                countCursor.close();
            }
        }

        /**
         * Counts unread messages of one account in inbox-type mailboxes with load state 2 or 1;
         * the account id is bound to the single ? argument.
         */
        public static int getUnHeardMessageCount(Context context, long accountId) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.ACCOUNT_KEY + "=?"
                    + " AND " + MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, new String[]{Long.toString(accountId)});

        }

        /**
         * Counts unread messages across every account. With VolteUtility.isGoogleFi() true only
         * flagRead=0 is tested, so rows in any mailbox or load state count as well.
         */
        public static int getUnHeardMessageCount(Context context) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = VolteUtility.isGoogleFi() ?  MessageColumns.FLAG_READ + "=0 " : MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, null);

        }

        /**
         * Counts one account's unread messages that also carry FLAG_IMPORTANCE_HIGH, limited to
         * inbox-type mailboxes with load state 2 or 1.
         */
        public static int getUnreadUrgentMessageCount(Context context, long accountId) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.ACCOUNT_KEY + "=?"
                    + " AND " + MessageColumns.FLAG_READ + "=0"
                    + " AND " + MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH
                    + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, new String[]{Long.toString(accountId)});

        }

        public static int getUnreadUrgentMessageCount(Context context) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.FLAG_READ + "=0"
                    + " AND " + MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, null);

        }

        public static int getFaxMessageCount(Context context, long accountId) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.ACCOUNT_KEY + "=?"
                    + " AND " + MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_FAX + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, new String[]{Long.toString(accountId)});

        }

        /**
         * Counts which of the given message ids belong to the account and are neither fax nor
         * delivery notice by masked type. Arrays.toString turns {3, 5} into "[3, 5]", and removing
         * the brackets gives "_id IN (3, 5)".
         */
        public static int getOnlyVoiceMailCount(Context context, long[] msgId, long accountId) {
            StringBuilder singleAcctSelection = new StringBuilder();
            singleAcctSelection.append(MessageColumns.ACCOUNT_KEY + "=?")
                    .append(" AND ").append(MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " != " + TYPE_MESSAGE_FAX).append(" AND ")
                    .append(MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " != " + TYPE_MESSAGE_DELIVERY).append(" AND ")
                    .append(MessageColumns.ID + " IN (" + Arrays.toString(msgId).replace("[","").replace("]","") + ")");
            // Only the account id is a bound argument; the ids are written into the SQL text as
            // numbers.
            String token = Long.toString(accountId);
            String[] mSelectionArgs = new String[1];
            mSelectionArgs[0] = token;
            Cursor countCursor = context.getContentResolver().query(CONTENT_URI, new String[]{"count(*) AS count"}, singleAcctSelection.toString(), mSelectionArgs, null);

            if (countCursor == null)
                return 0;
            try {
                boolean ok = countCursor.moveToFirst();
                if (ok) {
                    int count = countCursor.getInt(0);
                    return count;
                } else
                    return 0;

            } finally {
                countCursor.close();
            }
        }

        public static int getFavoriteMessageCount(Context context, long accountId) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.ACCOUNT_KEY + "=?"
                    + " AND " + MessageColumns.FLAG_FAVORITE + "=1" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, new String[]{Long.toString(accountId)});

        }

        public static int getUnreadFavoriteMessageCount(Context context) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.FLAG_FAVORITE + "=1" + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, null);

        }

        public static int getArchivedMessageCount(Context context) {
            return count(context, CONTENT_URI, ALL_ARCHIVE_SELECTION, null);
        }

        public static int getUnreadFaxMessageCount(Context context) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_FAX + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, null);

        }

        public static int getUnreadDsnMessageCount(Context context) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.FLAG_READ + "=0" + " AND " + MessageColumns.MESSAGE_TYPE + " & " + FLAG_MESSAGE_TYPE_MASK + " == " + TYPE_MESSAGE_DELIVERY + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, null);

        }

        public static int getUrgentMessageCount(Context context, long accountId) {
            Uri uri;
            uri = CONTENT_URI;
            String selection = MessageColumns.ACCOUNT_KEY + "=?"
                    + " AND " + MessageColumns.FLAGS + " & " + FLAG_IMPORTANCE_HIGH + " == " + FLAG_IMPORTANCE_HIGH + " AND " + MessageColumns.MAILBOX_KEY + " IN (SELECT _id FROM Mailbox WHERE type = 0) AND flagLoaded IN (2,1)";
            return count(context, uri, selection, new String[]{Long.toString(accountId)});

        }

        /**
         * Adds "flagRead=0" to the caller's selection and counts the matching rows. The count is
         * the number of rows returned for the id-only projection, not a count(*) value; a null
         * cursor gives 0.
         */
        public static int getMessageUnreadCountWhere(Context context, Uri uri, String selection, String[] selectionArgs) {

            // The caller's selection is joined by plain AND without parentheses, so a selection
            // that contains OR needs its own brackets to be filtered as a whole.
            String UNREAD_AND_VOICE = selection + " AND " + FLAG_READ + "=0 ";
            String unreadselection = UNREAD_AND_VOICE;
            int mMessageUnreadCount = 0;
            Cursor vuAdapterCursor = null;

            vuAdapterCursor = context.getContentResolver().query(uri,
            VmailContent.ID_PROJECTION, unreadselection, selectionArgs , null);

            if (vuAdapterCursor != null) {
                try {
                    // getCount walks the whole result, so this reads every matching id before the
                    // cursor is closed.
                    mMessageUnreadCount = vuAdapterCursor.getCount();
                } finally {
                    vuAdapterCursor.close();
                }

                return mMessageUnreadCount;
            } else {
                if (vuAdapterCursor != null) {
                    vuAdapterCursor.close();
                }
                return 0;
            }

        }

        /**
         * Binds the mailbox id into PER_MAILBOX_UNREAD_SELECTION_NATIVE_VVM, which adds its own
         * flagRead=0 before getMessageUnreadCountWhere appends that test again.
         */
        public static int getUnreadCountForNativeVVM(Context context, long mailbox) {
            String selection = "";
            selection =  PER_MAILBOX_UNREAD_SELECTION_NATIVE_VVM;
            return getMessageUnreadCountWhere(context, CONTENT_URI, selection, new String[]{Long.toString(mailbox)});
        }

        /**
         * Only positive ids count as valid: NOT_SAVED (-1) and 0 both give false. Long.toString
         * never returns an empty string, so the result comes from the range check.
         */
        public static boolean isValidMessageId(long messageId) {
            if (TextUtils.isEmpty(Long.toString(messageId))) {
                return false;
            }
            return messageId > 0;
        }

        /**
         * Finds the first row with this display name, a type other than 0 and is_active of 1, and
         * restores it. The name is quoted with sqlEscapeString, which wraps it in single quotes
         * and doubles any quotes inside. No match or a null cursor gives null.
         */
        public static Message restoreActiveGreeting(final Context context, final String displayname) {
            String dname = DatabaseUtils.sqlEscapeString(displayname);
            Message greeting = null;
            Cursor c = context.getContentResolver().query(CONTENT_URI, Message.CONTENT_PROJECTION, Message.DISPLAY_NAME + "=" + dname + " AND " +
                    Message.MESSAGE_TYPE + "!=" + 0 + " AND " +
                    Message.IS_ACTIVE + "=" + 1, null, null);
            if (c != null) {
                try {
                    // Only the first matching row is used; restore sets mId itself, so the
                    // cursor's id reaches the result without going through getContent.
                    if (c.moveToNext()) {
                        greeting = new Message();
                        greeting.restore(c);
                    }
                } finally {
                    c.close();
                }
            }
            return greeting;
        }

        /**
         * Same lookup as restoreActiveGreeting, except that it matches the exact messageType and a
         * sync_type of GREETING_SYNC_TYPE_SERVER (1), not is_active; messageType goes into the SQL
         * as a literal number.
         */
        public static Message restoreServerSyncTypeGreeting(final Context context, final String displayname, final int messageType) {
            String dname = DatabaseUtils.sqlEscapeString(displayname);
            Message greeting = null;
            Cursor c = context.getContentResolver().query(CONTENT_URI, Message.CONTENT_PROJECTION, Message.DISPLAY_NAME + "=" + dname + " AND " +
                    Message.MESSAGE_TYPE + "=" + messageType + " AND " +
                    Message.SYNC_TYPE + "=" + GREETING_SYNC_TYPE_SERVER,
                    null, null);
            if (c != null) {
                try {
                    if (c.moveToNext()) {
                        greeting = new Message();
                        greeting.restore(c);
                    }
                } finally {
                    c.close();
                }
            }
            return greeting;
        }

        /**
         * Restores from the default message table; the overload below lets callers read the same
         * projection from another message URI.
         */
        public static Message restoreMessageWithId(Context context, long id) {
            return Message.restoreMessageWithId(context, id, CONTENT_URI);
        }

        public static Message restoreMessageWithId(Context context, long id, Uri baseUri) {
            return restoreContentWithId(context, Message.class, baseUri, Message.CONTENT_PROJECTION, id);
        }

        /**
         * Returns the first message matching an arbitrary selection, or null if none match. A null
         * cursor throws ProviderUnavailableException, while the greeting lookups above return null
         * in that case.
         */
        public static Message restoreMessageWhere(Context context, String selection, String[] selectionArgs) {
            Cursor c = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION, selection, selectionArgs, null);
            try {
                if (c == null) {
                    throw new ProviderUnavailableException();
                } else if (c.moveToFirst()) {
                    return getContent(c, Message.class);
                } else {
                    return null;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Copies every CONTENT_PROJECTION column into fields by fixed index, so the cursor must
         * have been queried with CONTENT_PROJECTION or with a projection in the same order. The
         * transient body and attachment fields are not touched.
         */
        @Override
        public void restore(Cursor c) {
            mBaseUri = CONTENT_URI;
            mId = c.getLong(Message.CONTENT_ID_COLUMN);
            mDisplayName = c.getString(Message.CONTENT_DISPLAY_NAME_COLUMN);
            mTimeStamp = c.getLong(Message.CONTENT_TIMESTAMP_COLUMN);
            mSubject = c.getString(Message.CONTENT_SUBJECT_COLUMN);
            // The read and attachment flags are true only when the column holds exactly 1; any
            // other value, including NULL read as 0, gives false.
            boolean flagRead = c.getInt(Message.CONTENT_FLAG_READ_COLUMN) == 1;
            mFlagRead = flagRead;
            mFlagLoaded = c.getInt(Message.CONTENT_FLAG_LOADED_COLUMN);
            boolean flagFavorite = false;
            if (c.getInt(Message.CONTENT_FLAG_FAVORITE_COLUMN) == 1)
                flagFavorite = true;
            mFlagFavorite = flagFavorite;
            boolean flagAttachment = c.getInt(Message.CONTENT_FLAG_ATTACHMENT_COLUMN) == 1;
            mFlagAttachment = flagAttachment;
            mFlags = c.getInt(Message.CONTENT_FLAGS_COLUMN);
            mServerId = c.getString(Message.CONTENT_SERVER_ID_COLUMN);
            mServerTimeStamp = c.getLong(Message.CONTENT_SERVER_TIMESTAMP_COLUMN);
            mMessageId = c.getString(Message.CONTENT_MESSAGE_ID_COLUMN);
            mMailboxKey = c.getLong(Message.CONTENT_MAILBOX_KEY_COLUMN);
            mAccountKey = c.getLong(Message.CONTENT_ACCOUNT_KEY_COLUMN);
            mFrom = c.getString(Message.CONTENT_FROM_LIST_COLUMN);
            mTo = c.getString(Message.CONTENT_TO_LIST_COLUMN);
            mNotesContent = c.getString(Message.CONTENT_NOTES_CONTENT_COLUMN);
            mMessageDuration = c.getLong(Message.CONTENT_MESSAGE_DURATION);
            mType = c.getInt(Message.CONTENT_TYPE);
            mTranscription = c.getString(Message.CONTENT_TRANSCRIPTION_COLUMN);
            mArchivedPath = c.getString(Message.CONTENT_ARCHIVEDPATH_COLUMN);
            mNotesDate = c.getLong(Message.CONTENT_NOTES_DATE_COLUMN);
            mSize = c.getInt(Message.CONTENT_MESSAGE_SIZE_COLUMN);
            mFileName = c.getString(Message.CONTENT_FILE_NAME_COLUMN);
            mMimeType = c.getString(Message.CONTENT_MIME_TYPE_COLUMN);
            mFilePath = c.getString(Message.CONTENT_FILE_PATH_COLUMN);
            mIsActive = c.getInt(Message.CONTENT_IS_ACTIVE_COLUMN);
            // Fills mSyncType from the cursor's sync type column using Cursor.getInt.
            mSyncType = c.getInt(Message.CONTENT_SYNC_TYPE_COLUMN);
        }

        /**
         * Chooses between three write paths. If body text or attachments are present, the message
         * and its attachments go through one applyBatch call; otherwise a new message uses the
         * plain insert in the base class and a saved one is updated in place. Errors from the
         * batch are printed and give null.
         */
        @Override
        public Uri save(Context context) {
            // Read before the batch runs, because the batch path later sets mId and isSaved would
            // then report true.
            boolean doInsert = !isSaved();
            // Save attachments only if there's something to save; everything else is handled by
            // default
            if ((mText != null) || (mHtml != null) || (mTextReply != null) || (mHtmlReply != null) ||
                    ((mAttachments != null) && !mAttachments.isEmpty())) {
                // addSaveOps places the message operation first and one insert per attachment
                // after it, in the order of mAttachments.
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                addSaveOps(ops);
                try {
                    ContentProviderResult[] results = context.getContentResolver().applyBatch(AUTHORITY, ops);
                    // For an existing message the batch result is not examined and null is
                    // returned even when the batch succeeds.
                    if (doInsert) {
                        // results[0] matches the first operation, so it holds the inserted
                        // message's URI, and segment 1 of that URI is the new id.
                        Uri u = results[0].uri;
                        mId = Long.parseLong(u.getPathSegments().get(1));
                        // Update the messageKey for each attachment
                        int i = 1;  // First attachment is #1, right after the message
                        // Attachment results start at index 1. After the loop each attachment has
                        // the new message id as its messageKey, and also its own id whenever its
                        // insert returned a URI.
                        if (mAttachments != null) {
                            for (Attachment attachment : mAttachments) {
                                u = results[i++].uri;
                                if (u != null) {
                                    attachment.mId = Long.parseLong(u.getPathSegments().get(1));
                                }
                                attachment.mMessageKey = mId;
                            }
                        }
                        // Returns the URI of the last operation: the last attachment's row, or the
                        // message row when there are no attachments.
                        return u;
                    } else {
                        return null;
                    }
                } catch (RemoteException e) {
                    // Nothing to do
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    // Nothing to do
                    e.printStackTrace();
                }
                return null;
            } else if (doInsert) {
                return super.save(context);
            } else {
                Log.i(LOG_TAG, "save(Context context)");
                // The row's URI is returned only when exactly one row was updated; zero or several
                // updated rows fall through to null.
                if (update(context, toContentValues()) == 1)
                    return getUri();
            }
            return null;
        }

        /**
         * Appends the operations that write this message and its attachments to ops. A new message
         * becomes an insert, and each attachment's messageKey is taken by back-reference from that
         * insert's result; a saved message becomes an update by _id and its attachments get mId
         * directly. Each attachment is added as an insert in both cases.
         */
        public void addSaveOps(ArrayList<ContentProviderOperation> ops) {
            boolean newMessage = !isSaved();

            ContentProviderOperation.Builder b;
            if (newMessage) {
                b = ContentProviderOperation.newInsert(mBaseUri);
            } else {
                // mBaseUri has no id appended, so the _id selection is what limits the update to
                // this message.
                b = ContentProviderOperation.newUpdate(mBaseUri).withSelection("_id=?", new String[]{Long.toString(mId)});
            }
            // The message operation is added before any attachment operation, so its index is
            // ops.size() - 1 at this point: 0 when ops starts empty, 3 when ops already held three
            // operations.
            ops.add(b.withValues(toContentValues()).build());

            // Attachments of a new message refer back to the message insert for their message key
            int messageBackValue = ops.size() - 1;
            if (mAttachments != null) {
                for (Attachment att : mAttachments) {
                    // For a saved message messageKey is set before toContentValues is called, so
                    // the inserted row carries mId.
                    if (!newMessage) {
                        att.mMessageKey = mId;
                    }

                    b = ContentProviderOperation.newInsert(Attachment.CONTENT_URI).withValues(att.toContentValues());

                    if (newMessage) {
                        // The back-reference replaces the messageKey value with the id from the
                        // message insert's result when the batch runs, so the attachment's current
                        // mMessageKey is overwritten in the stored row.
                        b.withValueBackReference(AttachmentColumns.MESSAGE_KEY, messageBackValue);
                    }
                    ops.add(b.build());
                }
            }
        }

        /**
         * Does not contact the provider and always returns false; persistence goes through save or
         * the inherited update.
         */
        public boolean update() {
            return false;
        }

        /**
         * Builds the values for every persistent column except _id, which the provider assigns on
         * insert and which the update paths pass through the URI or the selection.
         */
        @Override
        public ContentValues toContentValues() {
            Log.i(LOG_TAG, "VmailContent.Message, toContentValues : ");
            ContentValues values = new ContentValues();
            values.put(MessageColumns.DISPLAY_NAME, mDisplayName);
            values.put(MessageColumns.TIMESTAMP, mTimeStamp);
            values.put(MessageColumns.SUBJECT, mSubject);
            // Boolean fields are stored through ContentValues' Boolean overload; restore reads
            // these columns back as int and treats only 1 as true.
            values.put(MessageColumns.FLAG_READ, mFlagRead);
            values.put(MessageColumns.FLAG_LOADED, mFlagLoaded);
            values.put(MessageColumns.FLAG_FAVORITE, mFlagFavorite);
            values.put(MessageColumns.FLAG_ATTACHMENT, mFlagAttachment);
            values.put(MessageColumns.FLAGS, mFlags);
            values.put(SyncColumns.SERVER_ID, mServerId);
            values.put(SyncColumns.SERVER_TIMESTAMP, mServerTimeStamp);
            values.put(MessageColumns.MESSAGE_ID, mMessageId);
            values.put(MessageColumns.MAILBOX_KEY, mMailboxKey);
            values.put(MessageColumns.ACCOUNT_KEY, mAccountKey);
            values.put(MessageColumns.FROM_LIST, mFrom);
            values.put(MessageColumns.TO_LIST, mTo);
            values.put(MessageColumns.NOTES_CONTENT, mNotesContent);
            values.put(MessageColumns.MESSAGE_DURATION, mMessageDuration);
            values.put(MessageColumns.MESSAGE_TYPE, mType);
            values.put(MessageColumns.TRANSCRIPTION, mTranscription);
            values.put(MessageColumns.ARCHIVED_PATH, mArchivedPath);
            values.put(MessageColumns.NOTES_DATE, mNotesDate);
            values.put(MessageColumns.SIZE, mSize);
            values.put(MessageColumns.FILE_NAME, mFileName);
            values.put(MessageColumns.MIME_TYPE, mMimeType);
            values.put(MessageColumns.FILE_PATH, mFilePath);
            values.put(MessageColumns.IS_ACTIVE, mIsActive);
            values.put(MessageColumns.SYNC_TYPE, mSyncType);
            return values;
        }

        /**
         * Multi-line description for logs. Display name, from, to, notes content and transcription
         * are replaced by "****" unless Device.IS_BUILD_TYPE_ENG is true; the other fields are
         * always printed.
         */
        @Override
        public String toString() {
            // Personal data is only shown on engineering builds
            boolean showPersonal = Device.IS_BUILD_TYPE_ENG;
            return new StringBuilder()
                    .append("\n mId=" + mId)
                    .append(" mDisplayName=" + (showPersonal ? mDisplayName : "****"))
                    .append(" mTimeStamp=" + mTimeStamp)
                    .append("\n mSubject=" + mSubject)
                    .append(" mFlagRead=" + mFlagRead)
                    .append(" mFlagLoaded=" + mFlagLoaded)
                    .append("\n mFlagFavorite=" + mFlagFavorite)
                    .append(" mFlagAttachment=" + mFlagAttachment)
                    .append(" mFlags=" + mFlags)
                    .append("\n mServerId=" + mServerId)
                    .append(" mServerTimeStamp=" + mServerTimeStamp)
                    .append(" mMessageId=" + mMessageId)
                    .append("\n mMailboxKey=" + mMailboxKey)
                    .append(" mAccountKey=" + mAccountKey)
                    .append(" mFrom=" + (showPersonal ? mFrom : "****"))
                    .append("\n mTo=" + (showPersonal ? mTo : "****"))
                    .append(" mNotesContent=" + (showPersonal ? mNotesContent : "****"))
                    .append(" mMessageDuration=" + mMessageDuration)
                    .append("\n mMessageCtype=" + mType)
                    .append(" mTranscription=" + (showPersonal ? mTranscription : "****"))
                    .append(" mArchivedPath=" + mArchivedPath)
                    .append("\n mNotesDate=" + mNotesDate)
                    .append(" mSize=" + mSize)
                    .append("\n mFileName=" + mFileName)
                    .append(" mMimetype=" + mMimeType)
                    .append("\n mFilePath=" + mFilePath)
                    .append(" mIsActive=" + mIsActive)
                    .append(" mSyncType=" + mSyncType)
                    .toString();
        }

        /**
         * Any of the three low type bits marks a greeting: a type of 2 gives 2 & 7 = 2, so true,
         * and a voice type of 8 gives 8 & 7 = 0, so false.
         */
        public boolean isGreetingMessage() {
            return (mType & Message.FLAG_GREETING_MESSAGE_TYPE_MASK) != 0;
        }

        /**
         * Tests the CNS greetings bit of mFlags, not mType.
         */
        public boolean isActiveGreeting() {
            return (mFlags & FLAG_CNS_GREETINGS_ON) == FLAG_CNS_GREETINGS_ON;
        }

        /**
         * True when every bit of the given type is set in mType, so a type of 0 always gives true
         * and a combined type needs all of its bits.
         */
        public boolean isGreetingsOfType(int type) {
            return (mType & type) == type;
        }

        /**
         * Transcription is treated as ready when the 0x100 bit is set, whatever the other state
         * bits hold.
         */
        public boolean isTrxStateReady() {
            return (mFlags & FLAG_TRX_STATE_READY) == FLAG_TRX_STATE_READY;
        }

        public boolean isTrxStateInProgress() {
            return (mFlags & FLAG_TRX_STATE_PROGRESS) == FLAG_TRX_STATE_PROGRESS;
        }

        /**
         * Checks only the complete bit; a message with both the complete and the partial bit set
         * is true here and in isTrxPartial.
         */
        public boolean isTrxResultSucceeded() {
            return (mFlags & FLAG_TRX_RESULT_COMPLETE) == FLAG_TRX_RESULT_COMPLETE;
        }

        public boolean isTrxPartial() {
            return (mFlags & FLAG_TRX_RESULT_PARTIAL) == FLAG_TRX_RESULT_PARTIAL;
        }

        /**
         * Bit test on mType, so any type that includes 32, such as 40, counts as a delivery
         * notice.
         */
        public boolean isDeliveryFailed() {
            return (mType & TYPE_MESSAGE_DELIVERY) == TYPE_MESSAGE_DELIVERY;
        }
        /**
         * Bit test on mType: a type of 24 is a fax here, although the fax selections, which
         * compare the masked type with 16, would not match it.
         */
        public boolean isFaxMessage() {
            return (mType & TYPE_MESSAGE_FAX) == TYPE_MESSAGE_FAX;
        }

        /**
         * Compares the masked type for equality, so only a masked type of exactly 8 is voice; 24
         * is not.
         */
        public boolean isVoiceMessage() {
            return (mType & FLAG_MESSAGE_TYPE_MASK) == TYPE_MESSAGE_VOICE;
        }

        /**
         * Only load state 1 counts; partial (2) is not complete.
         */
        public boolean isDownloadComplete() {
            return mFlagLoaded == FLAG_LOADED_COMPLETE;
        }

        /**
         * A message counts as premium when its transcription is ready or it is a fax; the static
         * overload below applies the same test to raw column values.
         */
        public boolean isMessageTypePremium() {
            return  isTrxStateReady() || isFaxMessage();
        }

        /**
         * Same rule as the instance method, for callers that only have the flags and type columns,
         * for example from a list cursor.
         */
        public static boolean isMessageTypePremium(int messageFlags, int msgType) {
           return (((messageFlags & FLAG_TRX_STATE_READY) == FLAG_TRX_STATE_READY) ||
                    ((msgType & TYPE_MESSAGE_FAX) == TYPE_MESSAGE_FAX));
        }

        /**
         * Reflects the field as last restored or set, not the current database value.
         */
        public boolean isRead() {
            return mFlagRead;
        }

        public boolean isFavourite() {
            return mFlagFavorite;
        }

        /*
        * Sensitivity attribute. Sensitivity will be personal or private or confidential attributes
        */
        public boolean isSensitiveMessage() {
            // All three sensitivity bits must be set; any single one alone gives false.
            return (mFlags & FLAG_SENSITIVITY_MASK) == FLAG_SENSITIVITY_MASK;
        }

        /*
         * Checks if the message is marked as high importance
         */
        public boolean isUrgentMessage() {
            // Tests bit 0x4 of mFlags, the same bit the urgent selections test in SQL.
            return (mFlags & FLAG_IMPORTANCE_HIGH) == FLAG_IMPORTANCE_HIGH;
        }

        /**
         * Transient fields are not written by toContentValues and not read by restore; they only
         * exist in memory.
         */
        public transient String mIntroText;
        public transient int mQuotedTextStartPos;
        public transient long mSourceKey;

        // Write-through cache of the attachments associated with this message
        public transient ArrayList<Attachment> mAttachments = null;

        /**
         * Any of these four non-null fields sends save down the batch path, although
         * toContentValues and addSaveOps do not write them themselves.
         */
        public transient String mHtml;
        public transient String mText;
        public transient String mHtmlReply;
        public transient String mTextReply;
        /**
         * Persistent fields also handled by restore and toContentValues, stored in the duration,
         * type, transcription, archivedPath, notesDate, fileName, mimeType, filepath and size
         * columns.
         */
        public long mMessageDuration;
        public int mType;
        public String mTranscription;
        public String mArchivedPath;
        public long mNotesDate;
        public String mFileName;
        public String mMimeType;
        public String mFilePath;
        public int mSize;
    }

    /**
     * One attachment row, holding its file data or a content URI. It can be restored from a
     * cursor, written as ContentValues, and passed between components as a Parcelable whose field
     * order is fixed by writeToParcel and the Parcel constructor.
     */
    public static final class Attachment extends VmailContent implements AttachmentColumns, Parcelable {

        // These must be in sync wit the indices into CONTENT_PROJECTION
        public static final int CONTENT_ID_COLUMN = 0;
        /**
         * Positions in Attachment.CONTENT_PROJECTION that restore reads by;
         * CONTENT_MESSAGE_ID_COLUMN points at the messageKey column.
         */
        public static final int CONTENT_FILENAME_COLUMN = 1;
        public static final int CONTENT_MIME_TYPE_COLUMN = 2;
        public static final int CONTENT_SIZE_COLUMN = 3;
        public static final int CONTENT_CONTENT_ID_COLUMN = 4;
        public static final int CONTENT_CONTENT_URI_COLUMN = 5;
        public static final int CONTENT_MESSAGE_ID_COLUMN = 6;
        public static final int CONTENT_LOCATION_COLUMN = 7;
        public static final int CONTENT_ENCODING_COLUMN = 8;
        public static final int CONTENT_CONTENT_COLUMN = 9;
        public static final int CONTENT_FLAGS_COLUMN = 10;
        public static final int CONTENT_CONTENT_BYTES_COLUMN = 11;
        public static final int CONTENT_ACCOUNT_KEY_COLUMN = 12;

        public static final String TABLE_NAME = "Attachment";

        public static final Uri CONTENT_URI = Uri.parse(VmailContent.CONTENT_URI + "/attachment");
        public static final Uri MESSAGE_ID_URI = Uri.parse(VmailContent.CONTENT_URI + "/attachment/message");
        /**
         * Order must match the CONTENT_*_COLUMN indices above.
         */
        public static final String[] CONTENT_PROJECTION = new String[]{
                AttachmentColumns.ID, AttachmentColumns.FILENAME, AttachmentColumns.MIME_TYPE,
                AttachmentColumns.SIZE, AttachmentColumns.CONTENT_ID, AttachmentColumns.CONTENT_URI,
                AttachmentColumns.MESSAGE_KEY, AttachmentColumns.LOCATION, AttachmentColumns.ENCODING,
                AttachmentColumns.CONTENT, AttachmentColumns.FLAGS, AttachmentColumns.CONTENT_BYTES,
                AttachmentColumns.ACCOUNT_KEY
        };

        /**
         * Rebuilds an Attachment through the Parcel constructor, which reads values in the same
         * order writeToParcel wrote them.
         */
        public static final Parcelable.Creator<Attachment> CREATOR =
                new Parcelable.Creator<Attachment>() {
                    public Attachment createFromParcel(Parcel in) {
                        return new Attachment(in);
                    }

                    public Attachment[] newArray(int size) {
                        return new Attachment[size];
                    }
                };

        // Bits used in FLAGS field
        public static final int FLAG_ICS_ALTERNATIVE_PART = 1 << 0;
        /**
         * Bit values for mFlags; the precache selections below require the whole flags value to be
         * 0, so any of these bits excludes a row.
         */
        public static final int FLAG_DOWNLOAD_USER_REQUEST = 1 << 1;
        public static final int FLAG_DOWNLOAD_FORWARD = 1 << 2;
        public static final int FLAG_DOWNLOAD_FAILED = 1 << 3;
        public static final int FLAG_SMART_FORWARD = 1 << 8;
        public static final int FLAG_POLICY_DISALLOWS_DOWNLOAD = 1 << 9;
        /**
         * Attachments with no content URI yet and no flags set.
         */
        public static final String PRECACHE_SELECTION = AttachmentColumns.CONTENT_URI + " isnull" + " AND " + AttachmentColumns.FLAGS + "=0";
        /**
         * Same as PRECACHE_SELECTION, further limited to attachments of messages in inbox-type
         * mailboxes whose load state is partial or complete.
         */
        public static final String PRECACHE_INBOX_SELECTION = AttachmentColumns.CONTENT_URI
                + " isnull" + " AND " + AttachmentColumns.FLAGS
                + "=0 AND " +
                "messageKey IN (SELECT _id FROM Message WHERE mailboxKey" +
                " IN (SELECT _id FROM Mailbox WHERE type = 0)" +
                " AND " +
                "flagLoaded IN (" + Message.FLAG_LOADED_PARTIAL + ","
                + Message.FLAG_LOADED_COMPLETE + "))";
        /**
         * Id of the owning Message row; Message.addSaveOps sets it directly or by back-reference.
         */
        public long mMessageKey;
        public String mFileName;
        public String mMimeType;
        public long mSize;
        public String mContentId;
        public String mContentUri;
        public String mLocation;
        public String mEncoding;
        public String mContent;
        public int mFlags;
        /**
         * Raw content, stored in the content_bytes blob column and parcelled with a length prefix
         * of -1 when null.
         */
        public byte[] mContentBytes;
        public long mAccountKey;
        /**
         * The three UI fields travel only through the Parcel; restore and toContentValues leave
         * them out, so they are lost on a database round trip.
         */
        public int mUiState;
        public int mUiDownloadedSize;
        public int mUiDestination;

        /**
         * Sets the insert target so the inherited save and getUri use the attachment table.
         */
        public Attachment() {
            mBaseUri = CONTENT_URI;
        }

        /**
         * Reads fields in exactly the order writeToParcel wrote them; a change in either method
         * must be made in both.
         */
        public Attachment(Parcel in) {
            mBaseUri = CONTENT_URI;
            mId= in.readLong();
            mFileName = in.readString();
            mMimeType = in.readString();
            mSize = in.readLong();
            mContentId = in.readString();
            mContentUri = in.readString();
            mMessageKey = in.readLong();
            mLocation = in.readString();
            mEncoding = in.readString();
            mContent = in.readString();
            mFlags = in.readInt();
            mAccountKey = in.readLong();
            // The length written before the byte array: -1 stands for a null array, any other
            // value is the size to allocate.
            int value;
            value = in.readInt();
            if(value==-1) {
                mContentBytes=null;
            }else {
                mContentBytes = new byte[value];
                // readByteArray needs an array of the written size, which the preceding length
                // supplies.
                in.readByteArray(mContentBytes);
            }
            // The UI fields are read as state, destination, downloaded size, matching the write
            // order.
            mUiState = in.readInt();
            mUiDestination = in.readInt();
            mUiDownloadedSize = in.readInt();
        }

        /**
         * Loads one attachment by id with the full projection; a null cursor throws and a missing
         * row gives null, as in restoreContentWithId.
         */
        public static Attachment restoreAttachmentWithId(final Context context, final long id) {
            return restoreContentWithId(context, Attachment.class, CONTENT_URI, Attachment.CONTENT_PROJECTION, id);
        }

        /**
         * Queries the message-id URI, for example .../attachment/message/42, and restores one
         * Attachment per returned row in cursor order. No rows give an empty array, and an
         * IllegalArgumentException from the query gives an empty array as well.
         */
        public static Attachment[] restoreAttachmentsWithMessageId(final Context context, final long messageId) {
            try {
                Attachment[] attachments = null;
                // The message id travels as the last path segment instead of a selection argument.
                Uri uri = ContentUris.withAppendedId(MESSAGE_ID_URI, messageId);
                Cursor c = context.getContentResolver().query(uri, Attachment.CONTENT_PROJECTION, null, null, null);
                try {
                    // The array is sized from getCount, and each moveToNext below advances to the
                    // row for the next slot.
                    attachments = new Attachment[c.getCount()];
                    for (int i = 0; i < attachments.length; i++) {
                        c.moveToNext();

                        Attachment attachment = new Attachment();
                        attachment.restore(c);
                        attachments[i] = attachment;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                return attachments;
            } catch (IllegalArgumentException e) {
                // The stack trace is printed and an empty array, never null, is returned.
                e.printStackTrace();
                return new Attachment[0];
            }
        }

        /**
         * Uses only the first attachment of the message and converts its content URI with
         * Utility.getFilePathFromUri; null when the message has no attachments.
         */
        public static String restoreFilePathWithMessageId(final Context context, final long messageId) {
            Attachment[] attachments = restoreAttachmentsWithMessageId(context, messageId);
            // The null and length checks cover the empty array returned when the query fails or
            // finds nothing.
            if (attachments != null && attachments.length > 0 && attachments[0] != null) {
                return Utility.getFilePathFromUri(context, attachments[0].mContentUri);
            }
            return null;
        }

        /**
         * Picks a File in the external storage root whose name is not taken yet, without creating
         * it. If "note.txt" exists, the next candidates are "note-2.txt", "note-3.txt" and so on.
         * Null is returned when external storage is not mounted.
         */
        public static File createUniqueFile(String filename) {
            File file = null;
            // When storage is not mounted, file stays null and is returned at the end.
            if (Environment.getExternalStorageState().equals
                    (Environment.MEDIA_MOUNTED)) {
                File directory = Environment.getExternalStorageDirectory();
                file = new File(directory, filename);
                if (!file.exists()) {
                    return file;
                }
                // Get the extension of the file, if any.
                int index = filename.lastIndexOf('.');
                // Without a dot the whole name is the base and the extension is empty, so "readme"
                // becomes "readme-2"; a leading dot as in ".hidden" gives an empty base and
                // "-2.hidden".
                String name = filename;
                String extension = "";
                if (index != -1) {
                    name = filename.substring(0, index);
                    extension = filename.substring(index);
                }
                // The counter starts at 2 because the unnumbered name was already checked; null is
                // returned only if every number up to Integer.MAX_VALUE is taken.
                for (int i = 2; i < Integer.MAX_VALUE; i++) {
                    file = new File(directory, name + '-' + i + extension);
                    if (!file.exists()) {
                        return file;
                    }
                }
                return null;
            }
            return file;
        }

        /**
         * Reads every CONTENT_PROJECTION column by index; the UI fields keep whatever values they
         * had before.
         */
        @Override
        public void restore(Cursor c){
            mBaseUri=Attachment.CONTENT_URI;
            mId=c.getLong(Attachment.CONTENT_ID_COLUMN);
            mFileName=c.getString(CONTENT_FILENAME_COLUMN);
            mMimeType=c.getString(CONTENT_MIME_TYPE_COLUMN);
            mSize=c.getLong(CONTENT_SIZE_COLUMN);
            mContentId=c.getString(CONTENT_CONTENT_ID_COLUMN);
            mContentUri=c.getString(CONTENT_CONTENT_URI_COLUMN);
            mMessageKey=c.getLong(CONTENT_MESSAGE_ID_COLUMN);
            mLocation=c.getString(CONTENT_LOCATION_COLUMN);
            mEncoding=c.getString(CONTENT_ENCODING_COLUMN);
            mContent=c.getString(CONTENT_CONTENT_COLUMN);
            mFlags=c.getInt(CONTENT_FLAGS_COLUMN);
            // The blob is read as is; a NULL column gives a null array.
            mContentBytes = c.getBlob(Attachment.CONTENT_CONTENT_BYTES_COLUMN);
            mAccountKey = c.getLong(Attachment.CONTENT_ACCOUNT_KEY_COLUMN);
        }

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        @Override
        public int describeContents(){
            return 0;
        }

        /**
         * Builds values for every stored column except _id; mMessageKey is written as it stands,
         * so Message.addSaveOps must set it, directly or by back-reference, before the insert.
         */
        @Override
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(AttachmentColumns.FILENAME, mFileName);
            values.put(AttachmentColumns.MIME_TYPE, mMimeType);
            values.put(AttachmentColumns.SIZE, mSize);
            values.put(AttachmentColumns.CONTENT_ID, mContentId);
            values.put(AttachmentColumns.CONTENT_URI, mContentUri);
            values.put(AttachmentColumns.MESSAGE_KEY, mMessageKey);
            values.put(AttachmentColumns.LOCATION, mLocation);
            values.put(AttachmentColumns.ENCODING, mEncoding);
            values.put(AttachmentColumns.CONTENT, mContent);
            values.put(AttachmentColumns.FLAGS, mFlags);
            values.put(AttachmentColumns.CONTENT_BYTES, mContentBytes);
            values.put(AttachmentColumns.ACCOUNT_KEY, mAccountKey);
            return values;
        }

        /**
         * Log form listing the fields in bracket order; mContent and mContentBytes are left out.
         */
        @Override
        public String toString() {
            return "[" + mFileName + ", " + mMimeType + ", " + mSize + ", " + mContentId + ", "
                    + mContentUri + ", " + mMessageKey + ", " + mLocation + ", " + mEncoding + ", "
                    + mFlags + ", " + mAccountKey + ","+mUiState+","+mUiDestination+","+mUiDownloadedSize + "]";
        }

        /**
         * Field order here defines the Parcel layout that the Parcel constructor reads back; the
         * flag argument is not used.
         */
        @Override
        public void writeToParcel(Parcel dest, int flag) {
            dest.writeLong(mId);
            dest.writeString(mFileName);
            dest.writeString(mMimeType);
            dest.writeLong(mSize);
            dest.writeString(mContentId);
            dest.writeString(mContentUri);
            dest.writeLong(mMessageKey);
            dest.writeString(mLocation);
            dest.writeString(mEncoding);
            dest.writeString(mContent);
            dest.writeInt(mFlags);
            dest.writeLong(mAccountKey);
            // A length of -1 marks a null array, so the reader can restore null instead of an
            // empty array.
            if(mContentBytes==null) {
                dest.writeInt(-1);
            }else {
                dest.writeInt(mContentBytes.length);
                dest.writeByteArray(mContentBytes);
            }
            // UI fields go last in the order state, destination, downloaded size, matching the
            // reads in the Parcel constructor.
            dest.writeInt(mUiState);
            dest.writeInt(mUiDestination);
            dest.writeInt(mUiDownloadedSize);
        }
    }
}
