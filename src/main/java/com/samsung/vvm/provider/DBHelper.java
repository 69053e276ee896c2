/*
 * Defines the SQLite schema for the voicemail provider's store, and the open helper that builds it
 * on a new file or migrates an older one. onCreate calls the static create methods, which lay down
 * tables, indexes and triggers. The triggers keep Mailbox.unreadCount and Mailbox.messageCount in
 * step with Message rows, and remove dependent rows when an Account, Mailbox or Message row is
 * deleted. onUpgrade reads the live column lists to choose which ALTER steps to run. It then may
 * copy values from legacy shared preferences into the per-sim and no-account preference stores.
 */
package com.samsung.vvm.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplNoAccount;
import com.samsung.vvm.carrier.vzw.volte.PreferenceImplSim1;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.PreferenceKey;
import com.samsung.vvm.factory.IPreference;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class DBHelper {

    /**
     * SQLiteOpenHelper stores this number in the file and calls onUpgrade when an older one is
     * found. The switch in onUpgrade handles old versions 1 to 6, so raising this value needs a
     * matching case there.
     */
    public static final int DATABASE_VERSION = 7;

    /**
     * Account.hostAuthKeyRecv and hostAuthKeySend hold _id values of rows here, and the
     * account_delete trigger removes both rows with their account.
     */
    static void createHostAuthTable(final SQLiteDatabase db) {
        String tableCreate = "create table HostAuth"
                + " (_id integer primary key autoincrement, protocol text, address text, port integer, "
                + "flags integer, "
                + "login text, password text, domain text, accountKey integer,"
                + "certAlias text"
                + ");";
        db.execSQL(tableCreate);
    }

    static void createAccountTable(final SQLiteDatabase db) {
        // The defaults fill rows that name only some columns, such as those copied by
        // copyBackupAccountContentToAccount: status becomes U, greeting_type 0,
        // greeting_message_id -1, user_authenticated 0, and subId and phoneId -1.
        String tableCreate = "create table Account"
                + " (_id integer primary key autoincrement, displayName text, emailAddress1 text, syncInterval text, hostAuthKeyRecv integer, "
                + "hostAuthKeySend integer, flags integer, compatibilityUuid text, senderName text, ringtoneUri text, "
                + "protocolVersion text, newMessageCount integer, type integer,"
                + "emailAddress2 text, cos integer,status text not null default U, greeting_type integer not null default 0, greeting_message_id integer not null default -1, "
                + "password text, user_authenticated integer not null default 0, subId integer not null default -1, "
                + "phoneId integer not null default -1"
                + ");";
        db.execSQL(tableCreate);

        // Runs before the delete, so old._id and both HostAuth keys still hold the row's values
        // when the dependent Mailbox, CdgGroup and HostAuth rows are removed.
        String accountDelete = "create trigger account_delete before delete"
                + " on Account"
                + " begin"
                + " delete from Mailbox"
                + " where accountKey=old._id;"
                + " delete from CdgGroup"
                + " where accountKey=old._id;"
                + " delete from HostAuth"
                + " where _id=old.hostAuthKeyRecv;"
                + " delete from HostAuth"
                + " where _id=old.hostAuthKeySend;"
                + " end";
        db.execSQL(accountDelete);
    }

    static void createMailboxTable(final SQLiteDatabase db) {
        // messageCount starts at 0 and is changed only by the message_count triggers on Message.
        // unreadCount has no default and is changed by the unread_message triggers.
        String tableCreate = "create table Mailbox"
                + " (_id integer primary key autoincrement, displayName text, serverId text, accountKey integer, "
                + "type integer, delimiter integer, syncLookback integer, syncInterval integer, syncTime integer, "
                + "unreadCount integer, flagVisible integer, flags integer, visibleLimit integer, "
                + "messageCount integer not null default 0, totalCount integer" + ");";
        db.execSQL(tableCreate);
        // Both indexes serve lookups by serverId and accountKey. Lookups by _id, as in the Message
        // triggers, already use the primary key.
        db.execSQL("create index mailbox_serverId on Mailbox (serverId)");
        db.execSQL("create index mailbox_accountKey on Mailbox (accountKey)");

        // Deleting a Mailbox deletes associated Messages
        String mailboxDelete = "create trigger mailbox_delete before delete"
                + " on Mailbox"
                + " begin"
                + " delete from Message "
                + " where mailboxKey=old._id;"
                + " delete from Message_Updates "
                + " where mailboxKey=old._id;"
                + " delete from Message_Deletes "
                + " where mailboxKey=old._id;"
                + " end";
        // Clears rows in all three message tables that share this mailbox's key, not just live
        // Message rows.
        db.execSQL(mailboxDelete);
    }

    /**
     * The index name is VolteUtility.toLowerString of the table name, then an underscore, then the
     * column name. For table Attachment and column messageKey the column part of the name is
     * _messageKey, and the statement ends with on Attachment (messageKey);.
     */
    static String buildCreateIndexSql(final String tableName, final String columnName) {
        return "create index " + VolteUtility.toLowerString(tableName) + "_" + columnName
                + " on " + tableName + " (" + columnName + ");";
    }

    static void createMessageTables(final SQLiteDatabase db) {
        // Holds every column after _id and closes the statement with ");", so each caller adds
        // only the opening parenthesis and its own _id column. Message, Message_Updates and
        // Message_Deletes get the same column list from this one string, and onUpgrade case 2
        // relies on their column counts being equal.
        String messageColumns = "syncServerId text, "
                + "syncServerTimeStamp integer, "
                + "displayName text, "
                + "timeStamp integer, "
                + "subject text, " +
                "" + "flagRead integer, "
                + "flagLoaded integer, "
                + "flagFavorite integer, "
                + "flagAttachment integer, "
                + "flags integer, "
                + "messageId text, "
                + "mailboxKey integer, "
                + "accountKey integer, "
                + "fromList text, "
                + "toList text, "
                + "notesContent text, "
                + "duration integer, "
                + "type integer, "
                + "transcription text, "
                + "archivedPath text, "
                + "notesDate text, "
                + "size integer default 0, "
                +"fileName text, mimeType text, filepath text, is_active integer not null default 0,"
                +"sync_type integer not null default 0"
                + ");";
        // Only the live Message table generates its own ids. The shadow tables below declare _id
        // as unique without autoincrement, so a copied row keeps the id of the message it mirrors
        // and can hold at most one entry per message.
        String messageCommon = " ("
                + "_id integer primary key autoincrement, "
                + messageColumns;
        // Update and delete tables keep the _id of the original message
        String messageShadow = " ("
                + "_id integer unique, "
                + messageColumns;

        db.execSQL("create table Message" + messageCommon);
        // These indexes are built on Message alone. The shadow tables get none.
        String[] indices = {
                "timeStamp", "flagRead", "flagLoaded", "mailboxKey", "syncServerId"
        };

        // Update table
        db.execSQL("create table Message_Updates"  + messageShadow);

        // Deleted table
        db.execSQL("create table Message_Deletes"  + messageShadow);

        for (String index: indices) {
            db.execSQL(buildCreateIndexSql("Message", index));
        }

        // Deleting a Message deletes its Attachments
        String messageDeletes = "create trigger message_delete before delete"
                + " on Message"
                + " begin"
                + " delete from Attachment "
                + " where messageKey=old._id;"
                + " end";
        // Only Message has this trigger, so deleting a shadow-table row leaves Attachment
        // untouched.
        db.execSQL(messageDeletes);

        // Called last, once Message exists, because every trigger it creates is attached to
        // Message.
        createMessageTriggers(db);
    }

    // Triggers to maintain Mailbox.unreadCount (unread count for Mailbox)
    // Fire when an unread Message is inserted, deleted or moved, or its flagRead changes
    private static void createMessageTriggers(final SQLiteDatabase db) {
        // A message inserted with flagRead other than 0 does not change unreadCount. Later changes
        // reach the count through unread_message_read.
        String messageInsert = "create trigger unread_message_insert before insert"
                + " on Message"
                + " when NEW.flagRead=0"
                + " begin"
                + " update Mailbox"
                + " set unreadCount=unreadCount+1 "
                + " where _id=NEW.mailboxKey;"
                + " end";
        db.execSQL(messageInsert);

        // Delete a message (in a mailbox) that is unread
        String messageDelete = "create trigger unread_message_delete before delete"
                + " on Message"
                + " when OLD.flagRead=0"
                + " begin"
                + " update Mailbox"
                + " set unreadCount=unreadCount-1 "
                + " where _id=OLD.mailboxKey;"
                + " end";
        // Only an unread message lowers the count when deleted. A read message leaves it as it is.
        db.execSQL(messageDelete);

        // Move a Message to a new mailbox
        String messageMove = "create trigger unread_message_move before update of mailboxKey"
                + " on Message"
                + " when OLD.flagRead=0"
                + " begin"
                + " update Mailbox"
                + " set unreadCount=unreadCount-1 "
                + " where _id=OLD.mailboxKey;"
                + " update Mailbox"
                + " set unreadCount=unreadCount+1"
                + " where _id=NEW.mailboxKey;"
                + " end";
        // Fires whenever mailboxKey is in the SET list of an update. If the new key equals the old
        // one, the -1 and the +1 hit the same row and cancel out.
        db.execSQL(messageMove);

        // Change a Message's read state
        String messageRead = "create trigger unread_message_read before update of flagRead"
                + " on Message"
                + " when OLD.flagRead!=NEW.flagRead"
                + " begin"
                + " update Mailbox"
                + " set unreadCount=unreadCount+ case OLD.flagRead when 0 then -1 else 1 end "
                + " where _id=OLD.mailboxKey;"
                + " end";
        // The case adds -1 when the old value was 0 and +1 otherwise. Setting flagRead from 0 to 1
        // lowers the count by 1, and from 1 to 0 raises it by 1. An update that writes the same
        // value does not fire the trigger.
        db.execSQL(messageRead);

        // Triggers to maintain Mailbox.messageCount (message count for Mailbox)
        // Fire when a Message is inserted, deleted or its mailbox is changed
        String messageInsert2 = "create trigger message_count_message_insert after insert"
                + " on Message"
                + " begin"
                + " update Mailbox"
                + " set messageCount=messageCount+1 "
                + " where _id=NEW.mailboxKey;"
                + " end";
        // Unlike the unread triggers, this and the next two fire for every message whatever its
        // flagRead. They run after the row change, while the unread ones run before it.
        db.execSQL(messageInsert2);

        // Delete a message from a mailbox
        String messageDelete2 = "create trigger message_count_message_delete after delete"
                + " on Message"
                + " begin"
                + " update Mailbox"
                + " set messageCount=messageCount-1 "
                + " where _id=OLD.mailboxKey;"
                + " end";
        db.execSQL(messageDelete2);

        // Move a Message to a new mailbox
        String messageMove2 = "create trigger message_count_message_move after update of mailboxKey"
                + " on Message"
                + " begin"
                + " update Mailbox"
                + " set messageCount=messageCount-1 "
                + " where _id=OLD.mailboxKey;"
                + " update Mailbox"
                + " set messageCount=messageCount+1"
                + " where _id=NEW.mailboxKey;"
                + " end";
        // Fires for read and unread messages alike. Moving a message from mailbox 4 to 9 takes 1
        // from mailbox 4's messageCount and adds 1 to mailbox 9's.
        db.execSQL(messageMove2);
    }

    static void createAttachmentTable(final SQLiteDatabase db) {
        String tableCreate = "create table Attachment"
                + " (_id integer primary key autoincrement, fileName text, mimeType text, size integer, contentId text, contentUri text, "
                + "messageKey integer, location text, encoding text, content text, flags integer, content_bytes blob, accountKey integer" + ");";
        db.execSQL(tableCreate);
        // Serves lookups by messageKey, such as the delete in the message_delete trigger.
        db.execSQL(buildCreateIndexSql("Attachment", "messageKey"));
    }

    static void createQuickResponseTable(final SQLiteDatabase db) {
        String tableCreate = "create table QuickResponse"
                + " (_id integer primary key autoincrement, quickResponse text, accountKey integer" + ");";
        // No trigger touches this table, so its rows remain when their account is deleted.
        db.execSQL(tableCreate);
    }

    static void createCdgGroupTables(final SQLiteDatabase db) {
        // Same column list as below, except that here _id autoincrements, while CdgGroup_Updates
        // takes it unique and unset, so an update row keeps the id of the group it mirrors.
        String tableCreate = " (_id integer primary key autoincrement, serverId integer, groupName text, isActive integer, messageKey integer, mdnList text, accountKey integer, isOccupied integer, displayName text, uploadStatus integer);";
        db.execSQL("create table CdgGroup" + tableCreate);

        tableCreate = " (_id integer unique, serverId integer, groupName text, isActive integer, messageKey integer, mdnList text, accountKey integer, isOccupied integer, displayName text, uploadStatus integer);";
        db.execSQL("create table CdgGroup_Updates" + tableCreate);
    }

    static void createContactTable(final SQLiteDatabase db){
        // Under SQLite's affinity rules the declared types long and binary give NUMERIC affinity,
        // since neither name matches the INT, TEXT, BLOB or REAL patterns.
        String tableCreate = "create table Contact"
                + " (_id integer primary key autoincrement, contactNumber text, contactId long, contactName text, " +
                "contactType integer, customType text, photoData binary" + ");";
        db.execSQL(tableCreate);
    }

    /**
     * This helper class creates the tables.
     * The onUpgrade method will perform the necessary upgrade steps.
     */
    protected static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Create the helper for a specific database file
         *
         * @param context The context of the database
         * @param name The name of the database to create
         */
        DatabaseHelper(final Context context, final String name) {
            // The null argument selects the default cursor factory. The stored version is compared
            // with DATABASE_VERSION when the database is first opened, not here.
            super(context, name, null, DATABASE_VERSION);
            Log.i("UnifiedVVM_VmailProvider", "database version is " + DATABASE_VERSION);
        }

        /**
         * Note: the onCreate method is called only if the file doesn't exist; otherwise,
         * onUpgrade will be called.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            Log.i("UnifiedVVM_VmailProvider", "Creating VmailProvider database");
            // Each call issues its own CREATE statements, and any SQL error in them ends onCreate
            // with an exception.
            createMessageTables(db);
            createAttachmentTable(db);
            createMailboxTable(db);
            createHostAuthTable(db);
            createAccountTable(db);
            createQuickResponseTable(db);
            createCdgGroupTables(db);
            createContactTable(db);
        }

        /**
         * Copies values from the legacy VolteVoiceMail store into the sim-0 and no-account stores.
         * oldVersion picks the path: 6 applies only the close_nut_done step, 3 copies every listed
         * key, and other versions skip any key that the VoLTEVoiceMailSim1 store also holds.
         */
        private void copyLegacyPreferences(int oldVersion) {
            // Copy preferences from volte if they are not already present
            Context context = Vmail.getAppContext();
            // Every step sits inside this try. Any exception, such as a failed cast of a stored
            // value, ends the copy at that point and is only logged, so onUpgrade still finishes.
            try {
                SharedPreferences sharedPreferenceLegacySim0 = context.getSharedPreferences("VolteVoiceMail",
                    Context.MODE_PRIVATE);
                SharedPreferences sharedPreferenceLegacySim1 = context.getSharedPreferences("VoLTEVoiceMailSim1",
                    Context.MODE_PRIVATE);
                Map<String, ?> mapLegacySim0 = sharedPreferenceLegacySim0.getAll();
                // Only keys in PreferenceKey.KEYS are copied. Other legacy keys are read, logged
                // and dropped.
                List<String> preferenceKeys = Arrays.asList(PreferenceKey.KEYS);
                //preferences for sim 0 and no-account
                IPreference preferencesSim0 = PreferenceImplSim1.getInstance(context);
                IPreference preferenceNoAccount = PreferenceImplNoAccount.getInstance(context);
                // Version 6 returns before the copy loop, so no legacy values are copied for it,
                // only the sim_0 value when close_nut_done is already set.
                if(oldVersion == 6){
                    // Patch for NUT update scenario. Both account and no-account preference apply these NUT params.
                    if (preferencesSim0.getBoolean("close_nut_done", -1L)) {
                        preferencesSim0.putInteger("sim_0", 3, -1L);
                        preferenceNoAccount.putInteger("sim_0", 3, -1L);
                    }
                    return;
                }
                for (Map.Entry<String, ?> entry : mapLegacySim0.entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();

                    // For oldVersion 3 the sim-1 check is off, so every sim-0 key is copied. For
                    // 1, 2 and 5, a key present in both legacy stores is skipped entirely,
                    // close_nut_done step included.
                    if (oldVersion != 3 && sharedPreferenceLegacySim1.contains(key)) {
                        continue;
                    }
                    // If VMail data contains these settings then set as completed
                    if (key.equals("close_nut_done") && (Boolean) value) {
                        preferencesSim0.putInteger("sim_0", 3, -1L);
                        preferenceNoAccount.putInteger("sim_0", 3, -1L);
                    }

                    Log.d("UnifiedVVM_VmailProvider", "Copying preferences, Key: " + key + " value : " + value);
                    if (preferenceKeys.contains(key)) {
                        // Values of any type other than these five are skipped without a log
                        // entry.
                        if (value instanceof Boolean) {
                            preferencesSim0.putBoolean(key, (Boolean) value, -1L);
                        } else if (value instanceof Float) {
                            preferencesSim0.putFloat(key, (Float) value, -1L);
                        } else if (value instanceof Integer) {
                            preferencesSim0.putInteger(key, (Integer) value, -1L);
                        } else if (value instanceof Long) {
                            preferencesSim0.putLong(key, (Long) value, -1L);
                        } else if (value instanceof String) {
                            preferencesSim0.putString(key, (String) value, -1L);
                        }
                    }
                }
                //keep V2T enabled for TMK TMB on slot 0
                if (VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), 0) && Preference.getBoolean("V2T_enable", -1L)) {
                    preferencesSim0.putBoolean("V2T_enable", true, -1L);
                }
            } catch (Exception e) {
                Log.d("UnifiedVVM_VmailProvider", "unable to copy preferences");
                // The caller is not told of the failure, and the schema changes made by onUpgrade
                // are kept.
                e.printStackTrace();
            }
        }

        /**
         * Recreates the Account table with the current schema and adds the new Message columns.
         * @param db
         */
        public void alterDBTables(SQLiteDatabase db) {
            // Renames Account, rebuilds it with the current schema, copies the rows back, then
            // adds the five newer columns to all three message tables. SQLiteOpenHelper already
            // runs onUpgrade inside a transaction, so this one nests within it, and a failed step
            // rolls back every change made here.
            Log.i("UnifiedVVM_VmailProvider", "beginning transaction ");
            db.beginTransaction();
            try {
            db.execSQL("ALTER TABLE Account RENAME TO Account_Backup");
            // The renamed table keeps its account_delete trigger, so it must be dropped first, or
            // createAccountTable would fail creating a trigger of the same name.
            db.execSQL("DROP TRIGGER account_delete");
            createAccountTable(db);
            copyBackupAccountContentToAccount(db);
            // Dropped only after the copy, so the old rows exist until they are in the new table.
            db.execSQL("DROP TABLE IF EXISTS Account_Backup");
            // Each ADD assumes the column is absent. If it already exists the statement throws,
            // and nothing in this transaction is committed.
            db.execSQL("ALTER TABLE Message ADD fileName text");
            db.execSQL("ALTER TABLE Message ADD mimeType text");
            db.execSQL("ALTER TABLE Message ADD filepath text");
            db.execSQL("ALTER TABLE Message ADD is_active integer not null default 0");
            db.execSQL("ALTER TABLE Message ADD sync_type integer not null default 0");

            db.execSQL("ALTER TABLE Message_Updates ADD fileName text");
            db.execSQL("ALTER TABLE Message_Updates ADD mimeType text");
            db.execSQL("ALTER TABLE Message_Updates ADD filepath text");
            db.execSQL("ALTER TABLE Message_Updates ADD is_active integer not null default 0");
            db.execSQL("ALTER TABLE Message_Updates ADD sync_type integer not null default 0");

            db.execSQL("ALTER TABLE Message_Deletes ADD fileName text");
            db.execSQL("ALTER TABLE Message_Deletes ADD mimeType text");
            db.execSQL("ALTER TABLE Message_Deletes ADD filepath text");
            db.execSQL("ALTER TABLE Message_Deletes ADD is_active integer not null default 0");
            db.execSQL("ALTER TABLE Message_Deletes ADD sync_type integer not null default 0");

            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Assumes Message already has fileName, mimeType, filepath and is_active but lacks
         * sync_type, and that both shadow tables lack all five columns. A column that already
         * exists makes its ADD throw, which rolls back the whole step. Afterwards all three tables
         * have the same columns as a fresh createMessageTables.
         */
        public void alterMessageTable(SQLiteDatabase db) {
            db.beginTransaction();
            try {
            db.execSQL("ALTER TABLE Message ADD sync_type integer not null default 0");
            db.execSQL("ALTER TABLE Message_Updates ADD fileName text");
            db.execSQL("ALTER TABLE Message_Updates ADD mimeType text");
            db.execSQL("ALTER TABLE Message_Updates ADD filepath text");
            db.execSQL("ALTER TABLE Message_Updates ADD is_active integer not null default 0");
            db.execSQL("ALTER TABLE Message_Updates ADD sync_type integer not null default 0");

            db.execSQL("ALTER TABLE Message_Deletes ADD fileName text");
            db.execSQL("ALTER TABLE Message_Deletes ADD mimeType text");
            db.execSQL("ALTER TABLE Message_Deletes ADD filepath text");
            db.execSQL("ALTER TABLE Message_Deletes ADD is_active integer not null default 0");
            db.execSQL("ALTER TABLE Message_Deletes ADD sync_type integer not null default 0");
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Keeps each _id, so Mailbox, Message and HostAuth keys still point at the right account.
         * The old emailAddress column feeds emailAddress1. Columns not listed take their table
         * defaults, or null where there is none, as for emailAddress2, cos and password.
         */
        public void copyBackupAccountContentToAccount(SQLiteDatabase db) {
            db.execSQL("INSERT INTO Account(_id, displayName, emailAddress1,syncInterval,"
                            + "hostAuthKeyRecv, hostAuthKeySend,"
                            + "flags, compatibilityUuid,senderName,ringtoneUri,protocolVersion,"
                            + "newMessageCount,type) "
                            + "SELECT _id, displayName, emailAddress,syncInterval,"
                            + "hostAuthKeyRecv, hostAuthKeySend,"
                            + "flags, compatibilityUuid,senderName,ringtoneUri,protocolVersion,"
                            + "newMessageCount,type FROM Account_Backup"
            );
        }

        /**
         * Steps are chosen from the actual columns as well as from oldVersion, so a step whose
         * columns are already present is skipped instead of failing on a duplicate column.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, final int newVersion) {
            Log.i("UnifiedVVM_VmailProvider", "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
            if (newVersion <= oldVersion) {
                return;
            }
            boolean updateLegacyPrefs = false;

            // Upgrades from 1 and 2 fall through to the later steps up to and including 3, so
            // every missing step runs in order.
            switch (oldVersion) {
                case 1:
                    // Querying with LIMIT 0 in the table argument returns no rows but still
                    // reports the column names, which is all these checks need.
                    try (Cursor cursorAcc = db.query("Account LIMIT 0",null,null,null,null,null,null)) {
                        // A missing emailAddress1 marks the pre-rebuild Account schema. After
                        // alterDBTables all three message tables have matching column counts, so
                        // the case 2 check that follows finds nothing to do.
                        if (cursorAcc.getColumnIndex("emailAddress1") == -1) {
                            // upgrade DB
                            alterDBTables(db);
                        }
                    }
                    // fall through
                case 2:
                    //add the missing columns if Message_Updates or Message_Deletes differ from Message
                    try (Cursor msgCursor = db.query("Message LIMIT 0", null, null, null, null, null, null);
                         Cursor updateCursor = db.query("Message_Updates LIMIT 0", null, null, null, null, null, null);
                         Cursor msgDeleteCursor = db.query("Message_Deletes LIMIT 0", null, null, null, null, null, null)) {
                        int messageColumns = msgCursor.getColumnCount();
                        int messageUpdateColumns = updateCursor.getColumnCount();
                        int messageDeleteColumns = msgDeleteCursor.getColumnCount();
                        // Compares counts only. With the full schema Message has 28 columns. A
                        // file whose Message has 27 and whose shadow tables have 23 differs, so
                        // alterMessageTable brings all three to 28.
                        if (messageColumns != messageUpdateColumns || messageColumns != messageDeleteColumns) {
                            //upgrade Message_Updates and Message_Deletes tables
                            alterMessageTable(db);
                        }
                    }
                    // fall through
                case 3:
                    //add the subId and phoneId columns to the Account table if missing
                    try (Cursor acctCursor = db.query("Account LIMIT 0", null, null, null, null, null, null)) {
                        // Always logs 0, since the query is limited to no rows.
                        Log.i("UnifiedVVM_VmailProvider", "cursor count = " + acctCursor.getCount());
                        // Each column is added only if absent, so a file that has one but not the
                        // other gets just the missing one, and both run in a single transaction.
                        if (acctCursor.getColumnIndex("subId") == -1 || acctCursor.getColumnIndex("phoneId") == -1) {
                            db.beginTransaction();
                            try {
                            if (acctCursor.getColumnIndex("subId") == -1) {
                                // The default is read once, when the column is added, so every
                                // existing account row gets the subscription id that
                                // SubscriptionManagerUtil reports for index 0 at upgrade time,
                                // while new tables default to -1.
                                db.execSQL("ALTER TABLE Account ADD subId integer not null default " + SubscriptionManagerUtil.getSubscriptionId(0));
                            }
                            if (acctCursor.getColumnIndex("phoneId") == -1) {
                                // Existing rows get phoneId 0 here, whereas a fresh Account table
                                // defaults the column to -1.
                                db.execSQL("ALTER TABLE Account ADD phoneId integer not null default 0");
                            }
                            db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
		            // Reached from old versions 1, 2 and 3 after their schema checks.
		            updateLegacyPrefs = true;
                    break;
                // Version 4 needs neither a schema change nor a preference copy.
                case 4:
                    break;
                case 5:
                    // Introduces migration of preference to sim wise preferences
		            updateLegacyPrefs = true;
                    break;
                // copyLegacyPreferences treats 6 separately and applies only its close_nut_done
                // step.
                case 6:
                    updateLegacyPrefs = true;
                    break;
                default:
                    break;
            }
            // Upgrades from 1, 2, 3, 5 and 6 copy legacy preferences. An upgrade from 4
            // leaves them as they are.
            if (updateLegacyPrefs) {
                Log.d("UnifiedVVM_VmailProvider", "oldversion is: " + oldVersion);
                // Receives the original oldVersion, not the version reached by the fall-through,
                // so upgrades from 1 and 2 take the path that skips keys also found in the sim-1
                // store.
                copyLegacyPreferences(oldVersion);
            }
        }
    }
}
