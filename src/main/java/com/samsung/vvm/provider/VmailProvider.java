/*
 * Serves the voicemail account, mailbox, message, attachment, host-auth and related tables from
 * one SQLite database through content-provider insert, query, update, delete and batch calls.
 * Apart from update's two reference-compared constants, each entry point maps the uri to a numeric
 * code whose upper bits (code >> 12) index TABLE_NAMES, PROJECTIONS and caches. It then routes to
 * a whole-table helper that uses the caller's selection or to a single-row helper that takes the
 * id from the uri and locks the table's ContentCache entry around the write. getDatabase opens the
 * database lazily, restores accounts from a backup database when the main one has none, prunes
 * orphan rows and rebuilds the in-memory map from account to mailbox ids, which inserts and
 * deletes keep current. After each write, observers get a notifier-uri change and a change on the
 * content root.
 */
package com.samsung.vvm.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseLongArray;

import com.google.common.annotations.VisibleForTesting;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.HostAuth;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.debug.Preferences;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class VmailProvider extends ContentProvider {
    private static final String LOG_TAG = "UnifiedVVM_VmailProvider";

    /**
     * Sent by notifyUpdate, with no extras, whenever the notifier uri of a write is the message
     * notifier uri.
     */
    public static final String ACTION_NOTIFY_MESSAGE_LIST_DATASET_CHANGED
            = "com.samsung.vvm.MESSAGE_LIST_DATASET_CHANGED";
    public static final String VMAIL_AUTHORITY = "com.samsung.vvm.provider";

    /**
     * The backup database receives copies of the Account and HostAuth tables from backupAccounts
     * and is read back by restoreAccounts.
     */
    protected static final String BACKUP_DATABASE_NAME = "VmailProviderBackup.db";
    protected static final String DATABASE_NAME = "VmailProvider.db";

    /**
     * update compares against this and ACCOUNT_BACKUP_URI by reference. Neither path is registered
     * in URI_MATCHER, so an equal but separate Uri object falls through to matchUri and is
     * rejected there.
     */
    public static final Uri INTEGRITY_CHECK_URI = Uri.parse(
            "content://" + VMAIL_AUTHORITY + "/integrityCheck");
    public static final Uri ACCOUNT_BACKUP_URI = Uri.parse(
            "content://" + VMAIL_AUTHORITY + "/accountBackup");
    /**
     * Optional query parameter that getType appends to the single-message mime type: mailboxId=4
     * gives the type ending in email-message-4.
     */
    public static final String MESSAGE_URI_PARAMETER_MAILBOX_ID = "mailboxId";
    public static final String EMAIL_MESSAGE_MIME_TYPE = "vnd.android.cursor.item/email-message";

    /**
     * Columns read by deleteRowsWithMissingMailbox: the row id at index 0 and the mailbox key at
     * index 1.
     */
    private static final String[] ID_MAILBOX_KEY_PROJECTION = new String[] {"_id", "mailboxKey"};

    public static final String EMAIL_ATTACHMENT_MIME_TYPE =
            "vnd.android.cursor.item/email-attachment";
    public static final String NOTIFICATION_OP_INSERT = "insert";
    public static final String NOTIFICATION_OP_DELETE = "delete";
    public static final String NOTIFICATION_OP_UPDATE = "update";

    /**
     * Indexed by match >> 12, so each name's position is its code range: 53248 >> 12 = 13 picks
     * Body, and slots 7 and 9 hold no table name.
     */
    private static final String[] TABLE_NAMES;
    /**
     * Indexed like TABLE_NAMES. afterInsert reads a new row back with its table's entry, and a
     * null entry requests all columns, as SQLiteDatabase.query does for a null column list.
     */
    private static final String[][] PROJECTIONS;
    private static final UriMatcher URI_MATCHER;
    /**
     * A single shared instance that sets newMessageCount to 0. It is passed to db.update and to
     * cache.unlock but is never modified, so it has to stay unchanged.
     */
    private static final ContentValues RESET_COUNT_VALUES;

    /**
     * Opened lazily by getDatabase. checkDatabases and shutdown set it back to null, so the next
     * getDatabase call reopens the database and runs the restore and cleanup steps again.
     */
    private SQLiteDatabase database;

    private final ContentCache accountCache =
            new ContentCache("Account", Account.CONTENT_PROJECTION, 16);
    private final ContentCache hostAuthCache =
            new ContentCache("HostAuth", HostAuth.CONTENT_PROJECTION, 32);
    final ContentCache mailboxCache =
            new ContentCache("Mailbox", Mailbox.CONTENT_PROJECTION, 128);
    private final ContentCache messageCache =
            new ContentCache("Message", VmailContent.Message.CONTENT_PROJECTION, 8);
    /**
     * Indexed by match >> 12 like TABLE_NAMES. Only Account (0), Mailbox (1), Message (2) and
     * HostAuth (4) have a cache, and every other slot is null, so the helpers check for null
     * before locking.
     */
    private final ContentCache[] caches;

    /**
     * Maps an account id to a map from mailbox type to mailbox id. Access is guarded by
     * synchronizing on this object. resetMailboxIdCache rebuilds it, afterInsert adds to it, and
     * its size answers small account-count queries.
     */
    private final LongSparseArray<SparseLongArray> mailboxIdsByAccount = new LongSparseArray<>();

    static {
        // Each code packs the table index into bits 12 and up and the variant into the low bits:
        // 8193 is 2 << 12 | 1, which is the Message table by id. Codes below 4096, such as 3 and 4
        // for the new-count resets and 5 for the default account, all resolve to the Account
        // table.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "account", 0);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "account/#", 1);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "account/default", 5);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "resetNewMessageCount", 3);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "resetNewMessageCount/#", 4);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "mailbox", 4096);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "mailbox/#", 4097);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "mailboxIdFromAccountAndType/#/#", 4098);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "mailboxNotification/#", 4100);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "mailboxMostRecentMessage/#", 4101);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "message", 8192);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "message/#", 8193);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "message/contact", 8196);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "attachment", 12288);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "attachment/#", 12289);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "attachment/message/#", 12290);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "body", 53248);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "body/#", 53249);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "hostauth", 16384);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "hostauth/#", 16385);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "mailboxIdAddToField/#", 4099);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "accountIdAddToField/#", 2);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "syncedMessage/#", 8194);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "deletedMessage", 24576);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "deletedMessage/#", 24577);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "updatedMessage", 20480);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "updatedMessage/#", 20481);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "archivedMessage/#", 8195);
        RESET_COUNT_VALUES = new ContentValues();
        RESET_COUNT_VALUES.put("newMessageCount", 0);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "policy", 28672);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "policy/#", 28673);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "quickresponse", 32768);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "quickresponse/#", 32769);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "quickresponse/account/#",
                32770);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uifolders/#", 36864);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uisubfolders/#", 36865);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uimessages/#", 36866);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uimessage/#", 36867);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uisendmail/#", 36868);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiundo", 36869);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uisavedraft/#", 36870);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiupdatedraft/#", 36871);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uisenddraft/#", 36872);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uirefresh/#", 36873);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uifolder/#", 36874);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiaccount/#", 36875);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiaccts", 36876);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiattachments/#",
                36877);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiattachment/#", 36878);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uisearch/#", 36879);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiaccountdata/#",
                36880);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiloadmore/#", 36881);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uiconversation/#",
                36882);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "uirecentfolders/#",
                36883);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "cdgGroup", 40960);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "cdgGroup/#",
                40961);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "syncedCdgGroup/#",
                40962);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "syncedCVCdgGroup/#",
                40963);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "updatedCdgGroup",
                49152);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "updatedCdgGroup/#",
                49153);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "contact", 45056);
        URI_MATCHER.addURI(VMAIL_AUTHORITY, "contact/#", 45057);
        TABLE_NAMES = new String[] {
                "Account",
                "Mailbox",
                "Message",
                "Attachment",
                "HostAuth",
                "Message_Updates",
                "Message_Deletes",
                null,
                "QuickResponse",
                null,
                "CdgGroup",
                "Contact",
                "CdgGroup_Updates",
                "Body"
        };
        PROJECTIONS = new String[][] {
                Account.CONTENT_PROJECTION,
                Mailbox.CONTENT_PROJECTION,
                VmailContent.Message.CONTENT_PROJECTION,
                null,
                HostAuth.CONTENT_PROJECTION,
                null, null, null, null, null, null, null, null, null
        };
    }

    /**
     * Fills caches in the instance constructor because the ContentCache entries it lists are
     * instance fields. Its slots line up with TABLE_NAMES.
     */
    public VmailProvider() {
        caches = new ContentCache[] {
                accountCache, mailboxCache, messageCache, null, hostAuthCache, null, null, null,
                null, null, null, null, null, null
        };
    }

    // Reads a newly inserted row back so that the caches and the mailbox id map pick it up
    private void afterInsert(int match, long id, Uri uri, ContentValues values, int matchModified,
                             Uri originalUri) {
        // Only account, host-auth, policy and mailbox inserts are read back. Reading the new row
        // through query with no selection lets queryById store it in the table's cache, and the
        // resulting cursor feeds the mailbox id map.
        Cursor cursor;
        label6: {
            if (0 != match) {
                if (4096 == match) {
                    // A missing or null type still reads the row back, but a type outside 0, 3, 4,
                    // 5, 6 and 8 skips the read. For example, a new mailbox of type 1 stays out of
                    // the id map, while type 0 is recorded under its account. resetMailboxIdCache
                    // uses the same type set.
                    if (values.containsKey("type")) {
                        Integer type = values.getAsInteger("type");
                        if (type != null && type != 0 && type != 4 && type != 3 && type != 5
                                && type != 6 && type != 8) {
                            break label6;
                        }
                    }
                } else if (16384 != match && 28672 != match) {
                    break label6;
                }
            }

            // matchModified is the table index (match >> 12) passed by insert, so the projection
            // is that table's entry in PROJECTIONS.
            cursor = query(uri, PROJECTIONS[matchModified], null, null, null);
            if(cursor != null) {
                try {
                    // cacheMailboxId reads columns 0, 3 and 4, which is why the Mailbox projection
                    // from PROJECTIONS[1] is needed for this read.
                    if(4096 == match && cursor.moveToFirst()) {
                        this.cacheMailboxId(cursor);
                    }
                    else if(0 == match) {
                        // A new account gets an empty type map, so queryAccountCount counts it
                        // before it has any mailbox.
                        this.getOrCreateMailboxIds(id);
                    }

                }
                catch(Throwable e) {

                    try {
                        cursor.close();
                    }
                    catch(Throwable suppressed) {
                        e.addSuppressed(suppressed);
                    }

                    throw e;
                }
            }

            if(cursor != null) {
                cursor.close();
            }
        }

        // Reached for every code. For 20480, 24576 and 49152 this throws after the row has been
        // written, so insert neither notifies nor returns a uri for them.
        if(20480 != match && 24576 != match && 49152 != match) {
            return;
        }

        throw new IllegalArgumentException("Unknown URL " + originalUri);
    }

    /**
     * Drops the cached handle without closing it, so the next getDatabase call opens the database
     * again and repeats the restore and orphan checks. It is called after SQLite failures and for
     * the integrity-check update.
     */
    public void checkDatabases() {
        if (database != null) {
            database = null;
        }
    }

    /**
     * Builds the contact-list query for code 8196. The caller's selection is appended verbatim
     * after WHERE, no arguments are bound, and rows are sorted by sender, case-insensitively, then
     * newest first.
     */
    private Cursor queryMessages(SQLiteDatabase db, String selection) {
        return db.rawQuery(
                "SELECT Message._id, mailboxKey, accountKey, displayName, timeStamp, flagRead, flagFavorite, flagAttachment, flags, fromList, duration, type, transcription, notesContent FROM Message WHERE "
                        + selection + " order by fromList COLLATE NOCASE ASC, fromList, timeStamp DESC", null);
    }

    /**
     * Account, mailbox and message codes run in one transaction. A synced or archived message
     * delete first copies the row into Message_Deletes, and this way the copy commits together
     * with the delete.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = matchUri(uri, "delete");
        Context context = getContext();
        SQLiteDatabase database = getDatabase(context);
        // match >> 12 selects the cache and table name: 12290 >> 12 = 3 gives the Attachment
        // table, which has no cache.
        int table = match >> 12;
        ContentResolver cr = context.getContentResolver();
        ContentCache cache = caches[table];
        String tableName = TABLE_NAMES[table];
        boolean transaction;
        switch (match) {
            case 0:
            case 1:
            case 4096:
            case 4097:
            case 8192:
            case 8193:
            case 8194:
            case 8195:
            case 36867:
                transaction = true;
                break;
            default:
                transaction = false;
                break;
        }
        String numSelectedTableRows;
        int result;
        try {
            if (transaction) {
                database.beginTransaction();
            }
            // attachment/message/5 deletes every attachment of message 5, and that message id, not
            // a row id, is what observers receive as the last id. Other deletes report "0".
            if (match == 12290) {
                numSelectedTableRows = uri.getPathSegments().get(2);
                result = database.delete(tableName,
                        appendSelection("messageKey=" + numSelectedTableRows, selection), selectionArgs);
            } else {
                result = this.deleteByMatch(uri, cache, database, selection, selectionArgs, tableName, match);
                numSelectedTableRows = "0";
            }
            if (transaction) {
                database.setTransactionSuccessful();
            }
        } catch (SQLiteException ex1) {
            // The handle is dropped so the next call reopens the database. The exception
            // propagates, so neither notification below is sent.
            this.checkDatabases();
            throw ex1;
        } finally {
            if (transaction) {
                database.endTransaction();
            }
        }

        // Runs only after the transaction has ended, and runs even when zero rows were deleted.
        this.notifyUpdate(this.getNotifierUri(match), "delete", numSelectedTableRows);
        cr.notifyChange(VmailContent.CONTENT_URI, null);
        return result;
    }

    /**
     * Splits delete codes into whole-table deletes that use the caller's selection (for example
     * 8192) and single-row deletes whose id comes from the uri (for example 8193). Codes not
     * listed, such as 8196 or the quick-response list, throw.
     */
    private int deleteByMatch(Uri uri, ContentCache cache, SQLiteDatabase database, String selection, String[] selectionArgs, String table, int match) {
        int deleteCount;
    	switch(match) {
	        case 0:
	        case 4096:
	        case 8192:
	        case 12288:
	        case 16384:
	        case 20480:
	        case 24576:
	        case 28672:
	        case 40960:
	        case 45056:
	        case 49152:
	        case 53248:
	        	deleteCount = deleteWithSelection(uri, cache, database, selection, selectionArgs, table, match);
	        	break;
	        case 1:
	        case 4097:
	        case 8193:
	        case 8194:
	        case 8195:
	        case 12289:
	        case 16385:
	        case 20481:
	        case 24577:
	        case 28673:
	        case 32769:
	        case 40961:
	        case 45057:
	        case 49153:
	        case 53249:
	        	deleteCount = deleteById(uri, cache, database, selection, selectionArgs, table, match);
	        	break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    	return deleteCount;
	}

	/**
	 * Clears caches before the delete. Removing accounts also clears the mailbox, host-auth and
	 * message caches, and removing mailboxes clears the message cache. The mailbox id map is
	 * rebuilt afterwards, so it reflects only rows that still exist.
	 */
	private int deleteWithSelection(Uri uri, ContentCache cache, SQLiteDatabase db, String selection,
                                    String[] selectionArgs, String tableName, int match) {
        switch (match) {
            case 0:
                mailboxCache.invalidate("Delete", uri, selection);
                hostAuthCache.invalidate("Delete", uri, selection);
                messageCache.invalidate("Delete", uri, selection);
                cache.invalidate("Delete", uri, selection);
                break;
            case 4096:
                messageCache.invalidate("Delete", uri, selection);
                cache.invalidate("Delete", uri, selection);
                break;
            case 8192:
            case 16384:
            case 28672:
                cache.invalidate("Delete", uri, selection);
                break;
        }

        int deleteCount = db.delete(tableName, selection, selectionArgs);

        if (match == 0 ||
                match == 4096 ||
                match == 16384 ||
                match == 28672) {
            resetMailboxIdCache();
        }

        return deleteCount;
    }


    /**
     * Routes update codes. 2 and 4099 add a delta to one field of an account or mailbox row,
     * collection codes update by selection, and single-row codes update by the uri's id, including
     * the synced and archived message codes and the CdgGroup codes 40962 and 40963. Any other code
     * throws.
     */
    private int updateByMatch(Uri uri, ContentCache cache, SQLiteDatabase database, String selection, String[] selectionArgs, String tableName, ContentValues values, int match, Context context) {
    	int updateCount = 0;
    	switch(match) {
	        case 2:
	        case 4099:
	            updateCount = this.incrementField(uri, cache, database, selection, selectionArgs, tableName, values);
	            break;
	        case 0:
	        case 4096:
	        case 8192:
	        case 12288:
	        case 16384:
	        case 20480:
	        case 28672:
	        case 40960:
	        case 45056:
	        case 49152:
	        case 53248:
	            updateCount = this.updateAllMatching(uri, cache, database, selection, selectionArgs, tableName, values, match);
	            break;
	        case 1:
	        case 4097:
	        case 8193:
            case 8194:
            case 8195:
	        case 12289:
	        case 16385:
	        case 20481:
	        case 28673:
	        case 32769:
	        case 40961:
            case 40962:
            case 40963:
	        case 45057:
	        case 49153:
	        case 53249:
	            updateCount = this.updateById(uri, cache, database, selection, selectionArgs, tableName, values, match, context);
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
    	}
    	return updateCount;
	}


	/**
     * Restore the Account and HostAuth tables from the backup database into the main database db
     * @param context the caller's context
     * @param db the main database
     * @return the number of accounts restored, or -1 if the copy failed
     */
    private static int restoreAccounts(Context context, SQLiteDatabase db) {
        // When VolteUtility.isGoogleFi() is true, this returns 0 without opening the backup.
        // Otherwise the backup database is closed by try-with-resources whatever copyAccounts
        // returns.
        if (Debug.DEBUG) {
            Log.i(LOG_TAG, "restoreAccounts...");
        }
        if (VolteUtility.isGoogleFi()) {
            return 0;
        }
        try (SQLiteDatabase restoreDb = openBackupDatabase(context)) {
            int count = copyAccounts(restoreDb, db);
            if (count > 0) {
                Log.e(LOG_TAG, "Recovered " + count + " accounts!");
            } else if (count < 0) {
                Log.e(LOG_TAG, "Account recovery failed?");
            } else {
                if (Debug.DEBUG) {
                    Log.i(LOG_TAG, "No accounts to restore...");
                }
            }
            return count;
        }
    }

    private void sendDatasetChangedBroadcast() {
        final Context context = getContext();
        context.sendBroadcast(new Intent(ACTION_NOTIFY_MESSAGE_LIST_DATASET_CHANGED));
    }

    /**
     * The dataset-changed broadcast follows only when the notifier uri is the message one, which
     * getNotifierUri gives for codes 8192, 8193 and 8194.
     */
    private void notifyUpdate(Uri notifierUri, String operation, String lastId) {
        // Observers are always notified with the update operation
        Utility.sendNotifierChange(notifierUri, NOTIFICATION_OP_UPDATE, lastId, getContext());
        if (notifierUri != null && notifierUri.equals(VmailContent.Message.NOTIFIER_URI)) {
            sendDatasetChangedBroadcast();
        }
    }

    /**
     * Wraps the caller's clause in parentheses so its OR terms stay under the leading condition:
     * ("messageKey=5", "a=1 OR b=2") gives "messageKey=5 AND (a=1 OR b=2)". A null addition
     * returns where unchanged.
     */
    private String appendSelection(String where, String whereAddition) {
        if (whereAddition == null) return where;
        StringBuilder buffer = new StringBuilder(where);
        buffer.append(" AND (").append(whereAddition).append(')');
        return buffer.toString();
    }

    /**
     * ("7", null) gives "_id=7", and ("7", "flags=1") gives "_id=7 AND (flags=1)". The id comes
     * from a uri path segment that UriMatcher's # matched, which accepts digits only.
     */
    private String buildIdSelection(String id, String whereAddition) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id=");
        sb.append(id);
        if (whereAddition != null) {
            sb.append(" AND (");
            sb.append(whereAddition);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Reads the row's current value and writes value + add inside one transaction, with the cache
     * entry locked across the read and write. A field holding 3 with add = -1 becomes 2. It
     * returns 1 when the row exists and 0 otherwise, in which case bindValues stays empty for the
     * unlock.
     */
    private int incrementField(Uri uri, ContentCache cache, SQLiteDatabase db, String selection,
                               String[] selectionArgs, String tableName, ContentValues incValues) {
        // The path is accountIdAddToField/<id> or mailboxIdAddToField/<id>, so segment 1 is the
        // row id.
        String id = uri.getPathSegments().get(1);
        String field = incValues.getAsString("field");
        Long add = incValues.getAsLong("add");
        if (field == null || add == null) {
            throw new IllegalArgumentException("No field/add specified " + uri);
        }
        ContentValues bindValues = new ContentValues();
        if (cache != null) {
            cache.lock(id);
        }
        try {
            db.beginTransaction();
            try {
                Cursor c = db.query(tableName, new String[] {"_id", field},
                        buildIdSelection(id, selection), selectionArgs, null, null, null);
                try {
                    int n = 0;
                    if (c.moveToNext()) {  // Will execute on only one row
                        String rowId = c.getString(0);
                        long value = c.getLong(1);
                        bindValues.put(field, value + add);
                        n = db.update(tableName, bindValues, "_id=?", new String[] {rowId});
                    }
                    db.setTransactionSuccessful();
                    return n;
                } finally {
                    c.close();
                }
            } finally {
                db.endTransaction();
            }
        } finally {
            if (cache != null) {
                cache.unlock(id, bindValues);
            }
        }
    }

    /**
     * Sets one account's newMessageCount: to the "set" value when given (set=4 writes 4),
     * otherwise to 0 through RESET_COUNT_VALUES. The same values object is handed to cache.unlock
     * after the write.
     */
    private int updateNewMessageCount(Uri uri, ContentCache cache, SQLiteDatabase db,
                                      String selection, String[] selectionArgs, String tableName, ContentValues values) {
        String id = uri.getPathSegments().get(1);
        if (cache != null) {
            cache.lock(id);
        }
        ContentValues cv = RESET_COUNT_VALUES;
        if (values != null) {
            Long set = values.getAsLong("set");
            if (set != null) {
                cv = new ContentValues();
                cv.put("newMessageCount", set);
            }
        }
        try {
            return db.update(tableName, cv, buildIdSelection(id, selection), selectionArgs);
        } finally {
            if (cache != null) {
                cache.unlock(id, cv);
            }
        }
    }

 // Delete a single row by id
    private int deleteById(Uri uri, ContentCache cache, SQLiteDatabase db, String selection,
            String[] selectionArgs, String tableName, int match) {
		// Synced (8194) and archived (8195) message deletes first copy the row into
		// Message_Deletes, replacing any earlier copy, and drop any pending Message_Updates entry
		// before the Message row goes. select * requires Message_Deletes to have Message's column
		// layout.
		if(match == 8194 || match == 8195){
			String syncedId = uri.getPathSegments().get(1);
			String insertQuery = "insert or replace into Message_Deletes select * from Message where _id=" + syncedId;
			db.execSQL(insertQuery);
			db.execSQL("delete from Message_Updates where _id="+syncedId);
		}
        String id = uri.getPathSegments().get(1);
        if (cache != null) {
            cache.lock(id);
        }
        try {
            int result = db.delete(tableName, buildIdSelection(id, selection), selectionArgs);
            if (cache != null) {
                // Codes that reach this switch have a cache: 1, 4097, 8193 to 8195 and 16385. The
                // default branch returns without invalidating anything.
                switch (match) {
                    // Any deletes of an account should invalidate the mailbox, host auth and message caches
                    case 1:
                        mailboxCache.invalidate("Delete", uri, selection);
                        hostAuthCache.invalidate("Delete", uri, selection);
                        messageCache.invalidate("Delete", uri, selection);
                        break;
                    // Any deletes of a mailbox should invalidate the message cache
                    case 4097:
                        messageCache.invalidate("Delete", uri, selection);
                        break;
                    case 8193:
                    case 8194:
                    case 8195:
                    case 16385:
                    case 28673:
                        break;
                    default:
                        return result;
                }
                // The table's own cache is cleared for the deleted row. The mailbox id map is
                // rebuilt for each code here except the plain message delete 8193, since message
                // rows are not in that map.
                cache.invalidate("Delete", uri, selection);
                if (match != 8193) {
                    resetMailboxIdCache();
                }
            }
            return result;
        } finally {
            if (cache != null) {
                // Unlocked without values, unlike the update paths, which pass the written values.
                cache.unlock(id);
            }
        }
    }

    /**
     * Some codes keep a side copy of the row as it was before the update. 8194 copies the Message
     * row into Message_Updates with insert or ignore, so an existing copy with the same key is
     * kept. 8195 replaces the copy in Message_Deletes, and 40962 copies the CdgGroup row into
     * CdgGroup_Updates. 40963 applies the same values to CdgGroup_Updates as well, and 8193 only
     * posts a ServiceLogger note.
     */
    private int updateById(Uri uri, ContentCache cache, SQLiteDatabase db, String selection,
            String[] selectionArgs, String tableName, ContentValues values, int match, Context context){
    	String id = uri.getPathSegments().get(1);
        if (cache != null) {
            cache.lock(id);
        }
        try {
            if(match == 8194){
                String updateMessages = "insert or ignore into Message_Updates select * from Message where _id=" + id;
                db.execSQL(updateMessages);
            } else if(match == 8193){
                ServiceLogger.postToNotification(context,"Message deletion avoided from updated table "+id,true,false);
            }else if(match == 40962){
                String updateCdgGroup = "insert or ignore into CdgGroup_Updates select * from CdgGroup where _id=" + id;
                db.execSQL(updateCdgGroup);
            }else if(match == 8195){
                String updateMessages = "insert or replace into Message_Deletes select * from Message where _id=" + id;
                db.execSQL(updateMessages);
            }
            else if(match == 40963){
                db.update("CdgGroup_Updates", values, buildIdSelection(id, selection), selectionArgs);
            }

            return db.update(tableName, values, buildIdSelection(id, selection), selectionArgs);
        } catch(SQLiteException e){
            // Failed values must not reach the cache
            values = null;
            throw e;
        } finally {
            if (cache != null) {
                cache.unlock(id, values);
            }
        }
	}

    /**
     * For account, mailbox, host-auth and policy codes, each matching id goes through update()
     * with the id appended (account becomes account/5, code 1). Each row therefore gets
     * updateById's cache locking and its own notifications, all inside one transaction. The result
     * counts the ids visited, not the rows changed.
     */
    private int updateAllMatching(Uri uri, ContentCache cache, SQLiteDatabase db, String selection,
            String[] selectionArgs, String tableName, ContentValues values, final int match) {
        // Accounts, mailboxes, host auths and policies are updated one row at a time
        if (match == 0 || match == 4096 || match == 16384 || match == 28672) {
            db.beginTransaction();
            try {
                Cursor c = db.query(tableName, VmailContent.ID_PROJECTION,
                        selection, selectionArgs, null, null, null);
                int n = 0;
                try {
                    // Walk through the cursor and update each row by id
                    while (c.moveToNext()) {
                        update(ContentUris.withAppendedId(uri, c.getLong(0)), values, null, null);
                        n++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    c.close();
                }
                return n;
            } finally {
                db.endTransaction();
            }
        } else if (match == 8192) {
            // Bulk message updates clear the message cache for this selection before writing. The
            // remaining codes map to tables without a cache and are written directly.
            cache.invalidate("Update", uri, selection);
            return db.update(tableName, values, selection, selectionArgs);
        }
        return db.update(tableName, values, selection, selectionArgs);
    }

    /**
     * Only account, mailbox, message, attachment, host-auth, updated-message and body codes have a
     * type, and any other code throws. The single-message and single updated-message codes share
     * one type, suffixed with the mailboxId parameter when it is present.
     */
    @Override
    public String getType(Uri uri) {
        int match = matchUri(uri, "getType");
        switch (match) {
            case 0:
                return "vnd.android.cursor.dir/email-account";
            case 1:
                return "vnd.android.cursor.item/email-account";
            case 4096:
                return "vnd.android.cursor.dir/email-mailbox";
            case 4097:
                return "vnd.android.cursor.item/email-mailbox";
            case 8192:
                return "vnd.android.cursor.dir/email-message";
            case 8193:
            case 20481:
                String mailboxId =
                        uri.getQueryParameter(MESSAGE_URI_PARAMETER_MAILBOX_ID);
                return (mailboxId != null) ? EMAIL_MESSAGE_MIME_TYPE + "-" + mailboxId
                        : EMAIL_MESSAGE_MIME_TYPE;
            case 12288:
            case 12290:
                return "vnd.android.cursor.dir/email-attachment";
            case 12289:
                return "vnd.android.cursor.item/email-attachment";
            case 16384:
                return "vnd.android.cursor.dir/email-hostauth";
            case 16385:
                return "vnd.android.cursor.item/email-hostauth";
            case 20480:
                return "vnd.android.cursor.dir/email-message";
            case 53248:
                return "vnd.android.cursor.dir/email-body";
            case 53249:
                return "vnd.android.cursor.item/email-body";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Returns the new row's uri under the requested collection uri. Item uris become inserts into
     * the child table: account/3 inserts a mailbox with accountKey 3, mailbox/7 a message with
     * mailboxKey 7, and message/9 an attachment with messageKey 9, each through a recursive call
     * that does its own notifying.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Extract the table name from the uri
        int match = matchUri(uri, "insert");
        ContentResolver cr = getContext().getContentResolver();
        Uri resultUri = null;
        SQLiteDatabase database = getDatabase(getContext());
        int table = match >> 12;
        long id;
        // New mailboxes start with zero unread and message counts whatever the caller passed.
        // update removes the same two keys for mailbox codes, so through this provider those
        // counts change only via the add-to-field path (4099).
        if (match == 4097 || match == 4096) {
            values.put("unreadCount", 0);
            values.put("messageCount", 0);
        }
        try {
            switch (match) {
                case 0:
                    // "foo" is the nullColumnHack that SQLiteDatabase.insert names when values is
                    // empty.
                    id = database.insert(TABLE_NAMES[table], "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, id);
                    afterInsert(match, id, resultUri, values, table, uri);
                    break;
                case 1:
                    values.put("accountKey", Long.valueOf(Long.parseLong((String) uri
                            .getPathSegments().get(1))));
                    // Re-enters insert with the mailbox collection uri, which then zeroes the
                    // counts and reads the mailbox back into the id map.
                    return insert(Mailbox.CONTENT_URI, values);
                case 4096:
                    id = database.insert(TABLE_NAMES[table], "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, id);
                    afterInsert(match, id, resultUri, values, table, uri);
                    break;
                case 4097:
                    values.put("mailboxKey", Long.valueOf(Long.parseLong((String) uri
                            .getPathSegments().get(1))));
                    return insert(VmailContent.Message.CONTENT_URI, values);
                case 8192:
                    id = database.insert(TABLE_NAMES[table], "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, id);
                    afterInsert(match, id, resultUri, values, table, uri);
                    break;
                case 8193:
                    values.put("messageKey", Long.valueOf(Long.parseLong((String) uri
                            .getPathSegments().get(1))));
                    return insert(VmailContent.Attachment.CONTENT_URI, values);
                case 12288:
                case 16384:
                case 20480:
                case 24576:
                case 28672:
                case 32768:
                case 40960:
                case 45056:
                case 49152:
                case 53248:
                    id = database.insert(TABLE_NAMES[table], "foo", values);
                    resultUri = ContentUris.withAppendedId(uri, id);
                    afterInsert(match, id, resultUri, values, table, uri);
                    break;
                // Inserts an attachment without writing the path's message id into values and
                // without a read-back. The returned uri is built on the attachment content uri.
                case 12290:
                    id = database.insert(TABLE_NAMES[table], "foo", values);
                    resultUri = ContentUris.withAppendedId(VmailContent.Attachment.CONTENT_URI, id);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URL " + uri);
            }
        } catch(SQLiteException e){
            checkDatabases();
            throw e;
        }
        // Every insert reports "0" as the last id, and only account and message codes have a
        // notifier uri.
        notifyUpdate(getNotifierUri(match), "insert", "0");
        cr.notifyChange(VmailContent.CONTENT_URI, null);
        return resultUri;
    }
    /**
     * The limit parameter may be passed through the URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Timing is taken only in debug builds and recorded in the cache afterwards. A uri that
        // fails to match but ends in /-1 on a single-row path returns an empty cursor with the
        // caller's projection instead of throwing.
        long timeNanoClock = Debug.DEBUG ? System.nanoTime() : 0;

        int match;
        try {
            match = matchUri(uri, "query");
        } catch (IllegalArgumentException e) {
            if (isNegativeIdQuery(uri)) {
                return new MatrixCursor(projection, 0);
            }
            throw e;
        }
        Context context = getContext();
        SQLiteDatabase db = getDatabase(context);
        int table = match >> 12;
        // limit comes from a query parameter, as in message?limit=1. It reaches the table and
        // by-id queries and the attachment-by-message query, but not the quick-response or
        // contact-message queries.
        String limit = uri.getQueryParameter("limit");
        String tableName = TABLE_NAMES[table];

        // Pick the correct cache; we use the cache if no selection
        ContentCache cache = (selection == null) ? caches[table] : null;
        // notCacheable is called for each query that ends up uncached, whether because of a
        // selection or because the table has no cache.
        if (cache == null) {
            ContentCache.notCacheable(uri, selection);
        }

        Cursor c;
        try {
            try {
                switch (match) {
                    case 12290:
                        // Specific query by attachments where message is a particular id
                        c = db.query("Attachment", projection, appendSelection("messageKey=" +
                                uri.getPathSegments().get(2), selection), selectionArgs, null, null,
                                sortOrder, limit);
                        break;
                    case 8196:
                        // query on messages for Contacts
                        c = queryMessages(db, selection);
                        break;
                    case 32770:
                        // Specific query by account id
                        c = db.query("QuickResponse", projection, appendSelection(
                                "accountKey=" + uri.getPathSegments().get(2), selection), selectionArgs, null,
                                null, sortOrder);
                        break;
                    default:
                        c = queryByMatch(match, uri, cache, projection, selection, limit, selectionArgs, sortOrder, db, tableName);
                        break;
                }
            } catch (SQLiteException e) {
                checkDatabases();
                throw e;
            } catch (RuntimeException re) {
                checkDatabases();
                re.printStackTrace();
                throw re;
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Query returning null for uri: " + uri +
                    ", selection: " + selection);
            throw t;
        }

        if (cache != null && c != null && Debug.DEBUG) {
            long timeNano = System.nanoTime() - timeNanoClock;
            cache.recordQueryTime(c, timeNano);
        }

        if (c == null) {
            Log.e(LOG_TAG, "Query returning null for uri: " + uri +
                    ", selection: " + selection);
        }

        // The cursor registers the request uri for change notification unless the provider is
        // temporary.
        if (c != null && !isTemporary()) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

		return c;
    }
    /**
     * Collection codes try the in-memory account count first and otherwise query the table with
     * the caller's selection. Single-row codes go through queryById and its cache, and codes 5,
     * 4098, 4100 and 4101 are answered from memory or by raw SQL.
     */
    private Cursor queryByMatch(int match, Uri uri, ContentCache cache, String[] projection,
                                String selection, String limit, String[] selectionArgs, String sortOrder,
                                SQLiteDatabase db, String tableName) {
        Cursor c;
        switch (match) {
            case 0:
            case 4096:
            case 8192:
            case 12288:
            case 16384:
            case 20480:
            case 24576:
            case 28672:
            case 32768:
            case 40960:
            case 45056:
            case 49152:
            case 53248:
                c = queryAccountCount(match, projection, selection, limit);
                if (c != null) {
                    break;
                }
                c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder,
                        limit);
                break;
            case 1:
            case 4097:
            case 8193:
            case 12289:
            case 16385:
            case 20481:
            case 24577:
            case 28673:
            case 32769:
            case 40961:
            case 45057:
            case 49153:
            case 53249:
                c = queryById(uri, cache, projection, selection, limit, selectionArgs, sortOrder, db, tableName);
                break;
            // Lookup any account
            case 5:
                c = queryAnyAccountId();
                break;
            // Lookup special URIs by type in the form of mailboxIdFromAccountAndType/accountId/type
            case 4098:
                c = queryMailboxIdForAccountAndType(uri);
                break;
            case 4100:
                return notificationQuery(uri);
            case 4101:
                return mostRecentMessageQuery(uri);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return c;
    }

    // Answers an account count query from the in-memory account map when that map is small
    private Cursor queryAccountCount(int match, String[] projection, String selection, String limit) {
        // Only a count query on accounts with no selection and limit "1" qualifies. With 3 known
        // accounts it returns one row holding 3. At 16 or more accounts, or for any other query
        // shape, it returns null and the caller queries the database. The count is the number of
        // keys in mailboxIdsByAccount.
        if (match == 0 && Arrays.equals(projection, VmailContent.COUNT_COLUMNS) && selection == null
                && "1".equals(limit)) {
            int accountCount;
            synchronized (mailboxIdsByAccount) {
                accountCount = mailboxIdsByAccount.size();
            }
            if (accountCount < 16) {
                MatrixCursor cursor = new MatrixCursor(projection, 1);
                cursor.addRow(new Object[]{accountCount});
                return cursor;
            }
        }
        return null;
    }

    private Cursor queryById(Uri uri, ContentCache cache, String[] projection, String selection,
                             String limit, String[] selectionArgs, String sortOrder, SQLiteDatabase db,
                             String tableName) {
        // A cache hit skips the database. On a miss, the token is taken before the read and passed
        // with the fresh cursor to putCursor, and the cursor putCursor returns is what the caller
        // gets.
        String id = uri.getPathSegments().get(1);
        Cursor cursor = (cache != null) ? cache.getCachedCursor(id, projection) : null;
        if (cursor == null) {
            ContentCache.CacheToken token = (cache != null) ? cache.getCacheToken(id) : null;
            cursor = db.query(tableName, projection, buildIdSelection(id, selection),
                    selectionArgs, null, null, sortOrder, limit);
            if (cache != null) {
                cursor = cache.putCursor(cursor, id, projection, token);
            }
        }
        return cursor;
    }

    /**
     * Takes the first non-empty cursor in the account cache snapshot, in the snapshot's iteration
     * order, and reports -1 when none is cached. The database is not consulted.
     */
    private Cursor queryAnyAccountId() {
        long accountId = -1L;
        Iterator<Cursor> accountCursors = accountCache.getSnapshot().values().iterator();
        while (accountCursors.hasNext()) {
            Cursor accountCursor = accountCursors.next();
            if (accountCursor.moveToFirst()) {
                accountId = accountCursor.getLong(0);
                break;
            }
        }
        MatrixCursor result = new MatrixCursor(VmailContent.ID_PROJECTION);
        result.addRow(new Object[]{accountId});
        return result;
    }

    private Cursor queryMailboxIdForAccountAndType(Uri accountAndTypePath) {
        List<String> pathSegments = accountAndTypePath.getPathSegments();
        // mailboxIdFromAccountAndType/3/0 means account 3 and type 0. The result is one row
        // holding the cached id, or -1 when the map has no such account or type.
        long accountId = Long.parseLong(pathSegments.get(1));
        int mailboxType = Integer.parseInt(pathSegments.get(2));
        long mailboxId = getCachedMailboxId(accountId, mailboxType);
        MatrixCursor result = new MatrixCursor(VmailContent.ID_PROJECTION);
        result.addRow(new Object[]{mailboxId});
        return result;
    }

    public Cursor mostRecentMessageQuery(Uri uri) {
        // Returns a single row with max(_id), which is NULL when the mailbox has no messages. The
        // mailbox id is bound as an argument.
        String mailboxId = uri.getLastPathSegment();
        return getDatabase(getContext()).rawQuery("select max(_id) from Message where mailboxKey=?",
                new String[] { mailboxId });
    }

    public Cursor notificationQuery(Uri uri) {
        // The account id is bound, not spliced into the SQL. A mailbox of type other than 0 is
        // included only when its syncInterval is neither 0 nor -1. With an aggregate and no GROUP
        // BY, the query returns exactly one row.
        String accountId = uri.getLastPathSegment();
        return getDatabase(getContext()).rawQuery(
                // Unread message counts of the account's inbox and of its mailboxes that sync
                "SELECT DISTINCT Boxes._id, Boxes.unreadCount, count(Message._id)"
                        + " FROM Message,"
                        + "(SELECT _id,unreadCount,messageCount "
                        + "FROM Mailbox WHERE accountKey=? AND "
                        + "(type=0 OR (syncInterval!=0 AND syncInterval!=-1))) AS Boxes"
                        + " WHERE Boxes._id=Message.mailboxKey "
                        + "AND flagRead=0 AND timeStamp!=0",
                new String[] { accountId });
    }

    /**
     * Opening is deferred: the first call that needs the database runs getDatabase.
     */
    @Override
    public boolean onCreate() {
        checkDatabases();
        return false;
    }

    /**
     * For ("Mailbox", "accountKey", "_id", "Account") the clause is accountKey not in (select _id
     * from Account), which removes mailboxes whose account is gone. Names are spliced into SQL,
     * and callers here pass constant names.
     */
    @VisibleForTesting
    void deleteOrphanedRows(SQLiteDatabase db, String table, String column, String idColumn,
            String parentTable) {
        String where = column + " not in (select " + idColumn + " from " + parentTable + ")";
        int deleted = db.delete(table, where, null);
        if (deleted > 0) {
            Log.w(LOG_TAG, "Found " + deleted + " orphaned row(s) in " + table);
        }
    }

    /**
     * Rewrites .../message/-1 to .../message/0 by cutting the last two characters and appending 0,
     * then checks whether that matches a single-row code. -1 itself never matches, because #
     * accepts digits only. If the rewritten uri matches nothing, matchUri throws from here
     * instead.
     */
    private boolean isNegativeIdQuery(Uri uri) {
        // A query for id -1 on a single-row uri is answered with an empty cursor
        String uriString = uri.toString();
        if (uriString != null && uriString.endsWith("/-1")) {
            switch (matchUri(Uri.parse(uriString.substring(0, uriString.length() - 2) + "0"),
                    "query")) {
                case 1:
                case 4097:
                case 8193:
                case 12289:
                case 16385:
                case 20481:
                case 24577:
                case 28673:
                case 40961:
                case 45057:
                case 49153:
                case 53249:
                    return true;
            }
        }
        return false;
    }

    /**
     * Expects a cursor positioned on a row in Mailbox.CONTENT_PROJECTION order. Column 0 is stored
     * as the mailbox id under the account from column 3 and the type from column 4, and a later
     * mailbox with the same account and type overwrites the earlier id.
     */
    private void cacheMailboxId(Cursor cursor) {
        long accountId = cursor.getLong(3);
        int type = cursor.getInt(4);
        synchronized (mailboxIdsByAccount) {
            getOrCreateMailboxIds(accountId).put(type, cursor.getLong(0));
        }
    }

    /**
     * Mailbox codes remove unreadCount and messageCount from the caller's ContentValues in place
     * before any write. Other codes pass the values through unchanged.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        // Handle this special case the fastest possible way
        if (uri == INTEGRITY_CHECK_URI) {
            checkDatabases();
            return 0;
        } else if (uri == ACCOUNT_BACKUP_URI) {
            return backupAccounts(getContext(), getDatabase(getContext()));
        }

        // Uri passed to the content resolver notification
        Uri notifierUri = VmailContent.CONTENT_URI;
        int match = matchUri(uri, "update");
        Context context = getContext();
        ContentResolver cr = context.getContentResolver();

        SQLiteDatabase db = getDatabase(context);
        int table = match >> 12;
        int result = -1;

        if (match == 4097 || match == 4096) {
            values.remove("unreadCount");
            values.remove("messageCount");
        }

        ContentCache cache = caches[table];
        String tableName = TABLE_NAMES[table];

        try {
            switch (match) {
                // Code 3 resets newMessageCount on each account matching the selection and clears
                // the whole account cache. The table is 3 >> 12 = 0, which is Account.
                case 3:
                    result = db.update(tableName, RESET_COUNT_VALUES, selection, selectionArgs);
                    cache.invalidate("Reset all new counts", null, null);
                    notifierUri = Account.CONTENT_URI;
                    break;
                // Code 4 resets or sets one account's count. Both reset codes notify
                // Account.CONTENT_URI instead of the content root.
                case 4:
                    result = updateNewMessageCount(uri, cache, db, selection, selectionArgs, tableName, values);
                    notifierUri = Account.CONTENT_URI;
                    break;
                default:
                    result = updateByMatch(uri, cache, db, selection, selectionArgs, tableName, values, match, context);
                    break;
            }
        } catch (SQLiteException e) {
            checkDatabases();
            throw e;
        }
        // As in delete, observers are notified with "0" as the last id after any update that did
        // not throw, including one that changed no rows.
        notifyUpdate(getNotifierUri(match), "update", "0");
        cr.notifyChange(notifierUri, null);
        return result;
    }

    /**
     * Only account and message codes have a notifier uri, and all others give null. For the
     * message codes, notifyUpdate also sends the dataset-changed broadcast.
     */
    private Uri getNotifierUri(int matchedUri) {
        switch (matchedUri) {
            case 0:
            case 1:
                return Account.NOTIFIER_URI;
            case 8192:
            case 8193:
            case 8194:
                return VmailContent.Message.NOTIFIER_URI;
        }
        return null;
    }

    /**
     * Copies the main database into the backup, overwriting the backup's Account and HostAuth
     * tables, and returns the copied count or -1. When isGoogleFi() is true it reports 0 without
     * copying.
     */
    private static int backupAccounts(Context context, SQLiteDatabase db) {
        if (Debug.DEBUG) {
            Log.i(LOG_TAG, "backupAccounts...");
        }
        if (VolteUtility.isGoogleFi()) {
            return 0;
        }
        try (SQLiteDatabase backupDb = openBackupDatabase(context)) {
            int count = copyAccounts(db, backupDb);
            if (count < 0) {
                Log.e(LOG_TAG, "Account backup failed!");
            } else if (Debug.DEBUG) {
                Log.i(LOG_TAG, "Backed up " + count + " accounts...");
            }
            return count;
        }
    }

    /**
     * copyAccounts copies the entire Account and HostAuth tables from one database to another
     *
     * @param fromProvider the source database
     * @param toProvider the destination database
     * @return the number of accounts copied, or -1 if an error occurred
     */
    private static int copyAccounts(SQLiteDatabase fromProvider, SQLiteDatabase toProvider) {
        // if either database is null return
        if (fromProvider == null || toProvider == null) {
            return -1;
        }
        // The destination commits only when the loop finishes, so a SQLiteException rolls it back
        // and yields -1. The source transaction is never marked successful and only covers reads.
        // Accounts whose receive or send host auth is missing are skipped and not counted.
        int copyCount = 0;
        fromProvider.beginTransaction();
        try {
            try {
                toProvider.beginTransaction();
                try {
                    // Delete anything hanging around here
                    toProvider.delete("Account", null, null);
                    toProvider.delete("HostAuth", null, null);

                    // Get our account cursor
                    Cursor c = fromProvider.query("Account", Account.CONTENT_PROJECTION, null, null,
                            null, null, null);

                    // Loop through accounts, copying them and associated host auth's
                    try {
                        Log.i(LOG_TAG, "fromDatabase accounts: " + c.getCount());
                        while (c.moveToNext()) {
                            Account account = new Account();
                            account.restore(c);

                            // Read associated HostAuth's
                            HostAuth hostAuthRecv = loadHostAuth(fromProvider, account.mHostAuthKeyRecv);
                            if (hostAuthRecv == null) continue;

                            // The destination's new HostAuth row id, as returned by insert,
                            // replaces the source key, so the copied account points at its copied
                            // host auth.
                            account.mHostAuthKeyRecv =
                                    toProvider.insert("HostAuth", null,
                                            hostAuthRecv.toContentValues());

                            // A send host auth is copied only when the account's key is positive;
                            // otherwise the key is written unchanged.
                            if (account.mHostAuthKeySend > 0) {
                                HostAuth hostAuthSend = loadHostAuth(fromProvider,
                                        account.mHostAuthKeySend);
                                if (hostAuthSend == null) continue;

                                account.mHostAuthKeySend =
                                        toProvider.insert("HostAuth", null,
                                                hostAuthSend.toContentValues());
                            }

                            // Now, create the account in the "to" database
                            toProvider.insert("Account", null, account.toContentValues());
                            copyCount++;
                        }
                    }
                    finally {
                        c.close();
                    }
                    toProvider.setTransactionSuccessful();
                } finally {
                    Log.i(LOG_TAG,
                            "ending toDatabase transaction; copyCount = " + copyCount);
                    toProvider.endTransaction();
                }
            } catch (SQLiteException e) {
                Log.w(LOG_TAG, "Exception while copying account tables", e);
                copyCount = -1;
            }
        } finally {
            Log.i(LOG_TAG,
                    "ending fromDatabase transaction; copyCount = " + copyCount);
            fromProvider.endTransaction();
        }

        return copyCount;
    }

    /**
     * Loads the HostAuth with the given id, or returns null if there is none
     */
    private static HostAuth loadHostAuth(SQLiteDatabase db, long id) {
        // The id is bound as an argument, and only the first matching row is restored.
        HostAuth hostAuth = null;
        Cursor hostAuthCursor = db.query("HostAuth", HostAuth.CONTENT_PROJECTION,
                "_id=?", new String[] {Long.toString(id)}, null, null, null);
        try {
            if (hostAuthCursor.moveToFirst()) {
                hostAuth = new HostAuth();
                hostAuth.restore(hostAuthCursor);
            }
        } finally {
            hostAuthCursor.close();
        }
        return hostAuth;
    }

    /**
     * Synchronized, so one thread opens and checks the database and later calls return the cached
     * handle. Each open restores accounts if none exist, removes update and delete entries whose
     * mailbox is gone, and removes mailboxes whose account is gone. It also removes messages whose
     * account is gone, except when isGoogleFi() is true, and then rebuilds the mailbox id map.
     */
    @VisibleForTesting
    synchronized SQLiteDatabase getDatabase(Context context) {
        // Always return the cached database, if we've got one
        if (database != null) {
            return database;
        }

        checkDatabases();

        // Create or open the database; it is kept before the checks below, which query through it
        database = new DBHelper.DatabaseHelper(context, DATABASE_NAME).getWritableDatabase();

        // Restore accounts from the backup if needed
        restoreIfNeeded(context, database);

        deleteRowsWithMissingMailbox(database, "Message_Updates");
        deleteRowsWithMissingMailbox(database, "Message_Deletes");

        // Orphan record deletion.  These operations are fast and can reduce the impact of bad
        // records if they occur and are not caught in the code elsewhere.
        // Get rid of orphaned mailboxes
        deleteOrphanedRows(database, "Mailbox", "accountKey", "_id", "Account");
        // Get rid of orphaned messages
        if (!VolteUtility.isGoogleFi()) {
            deleteOrphanedRows(database, "Message", "accountKey", "_id", "Account");
        }
        // Queries through this provider, re-entering this method on the same thread, where the
        // handle is already set.
        resetMailboxIdCache();
        return database;
    }

    /**
     * Looks up each distinct mailbox key once and remembers hits and misses. For rows (1, mailbox
     * 4), (2, mailbox 4) and (3, mailbox 9) where only mailbox 9 exists, Mailbox is queried twice
     * and rows 1 and 2 are deleted, after the cursor has been fully read.
     */
    static void deleteRowsWithMissingMailbox(SQLiteDatabase db, String tableName) {
        if (db == null) {
            return;
        }
        Cursor idMailboxKeyCursor = db.query(tableName, ID_MAILBOX_KEY_PROJECTION,
                null, null, null, null, null);
        try {
            // An empty table returns at once without querying Mailbox.
            if (idMailboxKeyCursor.getCount() == 0) {
                return;
            }

            List<Long> existingMailboxKeys = new ArrayList<>();
            List<Long> nonExistingMailboxKeys = new ArrayList<>();
            List<Long> rowToDelete = new ArrayList<>();
            String[] whereArgs = new String[1];

            while (idMailboxKeyCursor.moveToNext()) {
                long mailboxKey = idMailboxKeyCursor.getLong(1);

                // Below 2 if conditions is to reduce look up to db if the same mailBoxKey exists in Updated table
                if (nonExistingMailboxKeys.contains(mailboxKey)) {
                    long id = idMailboxKeyCursor.getLong(0);
                    rowToDelete.add(id);
                    continue;
                }

                if (existingMailboxKeys.contains(mailboxKey)) {
                    continue;
                }

                whereArgs[0] = Long.toString(mailboxKey);
                Cursor c = db.query("Mailbox", VmailContent.ID_PROJECTION,
                        "_id=?", whereArgs, null, null, null);
                try {
                    if (c.moveToFirst()) {
                        existingMailboxKeys.add(mailboxKey);
                    } else {
                        nonExistingMailboxKeys.add(mailboxKey);
                        long id = idMailboxKeyCursor.getLong(0);
                        rowToDelete.add(id);
                    }
                } finally {
                    c.close();
                }
            }

            for (Long id : rowToDelete) {
                whereArgs[0] = Long.toString(id);
                db.delete(tableName, "_id=?", whereArgs);
            }
        } finally {
            idMailboxKeyCursor.close();
        }
    }

    /**
     * Uses the same helper as the main database but with BACKUP_DATABASE_NAME. Callers close the
     * result with try-with-resources.
     */
    private static SQLiteDatabase openBackupDatabase(final Context context) {
        return new DBHelper.DatabaseHelper(context, BACKUP_DATABASE_NAME).getWritableDatabase();
    }

    /**
     * UriMatcher returns NO_MATCH (-1) for an unknown uri, and this turns it into an
     * IllegalArgumentException. query catches that to allow the /-1 case.
     */
    private static int matchUri(Uri uri, String methodName) {
        int match = URI_MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        } else if (Logging.LOGD) {
            Log.i(LOG_TAG, methodName + ": uri=" + uri + ", match is " + match);
        }
        return match;
    }

    /**
     * Do a final check on restore.  If account records are found, we're OK
     */
    public static void restoreIfNeeded(Context context, SQLiteDatabase mainDatabase) {
        // The two steps exclude each other. A non-empty legacy backup preference makes a fresh
        // backup from the main database and clears the preference, with no restore. Otherwise a
        // restore runs only when the Account table is empty.
        if (Debug.DEBUG) Log.w(LOG_TAG, "restoreIfNeeded...");
        if (VolteUtility.isGoogleFi()) {
            // In google fi product we won't use the function
            return;
        }

        // A legacy backup preference means a new backup database has to be made
        String legacyBackup = Preferences.getLegacyBackupPreference(context);
        if (!TextUtils.isEmpty(legacyBackup)) {
            backupAccounts(context, mainDatabase);
            Preferences.clearLegacyBackupPreference(context);
            Log.w(LOG_TAG, "Created new VmailProvider backup database");
            return;
        }

        Log.i(LOG_TAG, "restoreIfNeeded, db version = " + mainDatabase.getVersion());
        // Check for missing accounts
        Cursor c = mainDatabase.query("Account", VmailContent.ID_PROJECTION, null, null,
                null, null, null);
        try {
            Log.i(LOG_TAG, "restoreIfNeeded, subid: " + c.getColumnIndex("subId"));
            Log.i(LOG_TAG, "restoreIfNeeded, phoneid: " + c.getColumnIndex("phoneId"));
            // Any account row means there is nothing to restore.
            if (c.moveToFirst()) {
                if (Debug.DEBUG) {
                    Log.w(LOG_TAG, "restoreIfNeeded: Account exists.");
                }
                return;
            }
        } finally {
            c.close();
        }

        // No accounts exist; restore from the backup.
        restoreAccounts(context, mainDatabase);
        return;
    }

    /**
     * Returns -1 both for an unknown account and for a type with no mailbox: account 3 with only
     * type 0 cached, asked for type 4, gives -1.
     */
    private long getCachedMailboxId(long accountId, int type) {
        synchronized (mailboxIdsByAccount) {
            SparseLongArray mailboxIds = this.mailboxIdsByAccount.get(accountId);
            Long mailboxId = null;
            if (mailboxIds != null) {
                // -1 marks a type with no cached mailbox
                mailboxId = mailboxIds.get(type, -1L);
            }
            return mailboxId != null ? mailboxId : -1L;
        }
    }

    /**
     * Callers such as cacheMailboxId may already hold this lock, and Java monitors are reentrant,
     * so the nested lock is taken again on the same thread.
     */
    private SparseLongArray getOrCreateMailboxIds(long accountId) {
        synchronized (mailboxIdsByAccount) {
            SparseLongArray result = this.mailboxIdsByAccount.get(accountId);
            if (result == null) {
                result = new SparseLongArray();
                this.mailboxIdsByAccount.put(accountId, result);
            }
            return result;
        }
    }

    public static Uri uiUri(String type, long id) {
        return Uri.parse(uiUriString(type, id));
    }

    /**
     * uiUriString("uifolder", 12) ends in .../uifolder/12, while id -1 leaves the id off and ends
     * in the bare type, such as .../uiaccts.
     */
    public static String uiUriString(String type, long id) {
        StringBuilder append = new StringBuilder()
                .append("content://")
                .append(VMAIL_AUTHORITY)
                .append("/")
                .append(type);
        String idSuffix = id == -1L ? "" : "/" + id;
        return append.append(idSuffix).toString();
    }

    /**
     * Clears the map and rebuilds it. Each account gets an empty entry, and host auths and
     * mailboxes of types 0, 3, 4, 5, 6 and 8 are read by id so their rows land in the caches.
     * Finally each cached mailbox row is recorded by account and type, so mailboxes of other types
     * appear only if they were already in the mailbox cache.
     */
    private void resetMailboxIdCache() {
        synchronized (mailboxIdsByAccount) {
            mailboxIdsByAccount.clear();
            this.cacheIdsFor(Account.CONTENT_URI, Account.CONTENT_PROJECTION, null);
            this.cacheIdsFor(HostAuth.CONTENT_URI, HostAuth.CONTENT_PROJECTION, null);
            this.cacheIdsFor(Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION, "type IN (0,3,6,5,8,4)");

            Collection<Cursor> cursors = mailboxCache.getSnapshot().values();
            // Empty cursors in the snapshot are skipped.
            if (cursors != null) for (Cursor cursor : cursors) {
                if (cursor.moveToFirst()) {
                    this.cacheMailboxId(cursor);
                }
            }
        }
    }

    /**
     * Lists ids with the given selection, which is not cached, then queries each id with no
     * selection so queryById reads it through the table's cache. The per-id cursor is closed at
     * once. The == check works because callers pass the Account.CONTENT_URI constant itself, and
     * for it each account gets its empty type map.
     */
    private void cacheIdsFor(Uri uri, String[] projection, String selection) {
        Cursor accounts = this.query(uri, VmailContent.ID_PROJECTION, selection, null, null);
        try {
            while (accounts.moveToNext()) {
                long accountId = accounts.getLong(0);
                Cursor forAccount = this.query(ContentUris.withAppendedId(uri, accountId), projection, null, null, null);
                if (forAccount != null) {
                    try {
                        if (uri == Account.CONTENT_URI) {
                            getOrCreateMailboxIds(accountId);
                        }
                    } catch (Throwable e) {
                        try {
                            forAccount.close();
                        } catch (Throwable suppressed) {
                            e.addSuppressed(suppressed);
                        }

                        throw e;
                    }
                }

                if (forAccount != null) {
                    forAccount.close();
                }
            }
        } catch(Throwable e) {
            try {
                accounts.close();
            } catch(Throwable suppressed) {
                e.addSuppressed(suppressed);
            }

            throw e;
        }

        accounts.close();
    }

    /**
     * Runs all operations inside one outer transaction so they commit together, and an exception
     * from any operation rolls all of them back. Operations that begin their own transactions,
     * such as account or message deletes, nest inside this one.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase database = this.getDatabase(this.getContext());

        database.beginTransaction();
        ContentProviderResult[] results;
        try {
            results = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        return results;
    }

    /**
     * Closes and forgets the handle, so a later call reopens the database through getDatabase.
     */
    @Override
    public void shutdown() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }
    }
}
