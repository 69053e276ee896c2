/*
 * Holds the schema for the local voicemail database and the helper that opens it. The three create
 * methods each run a CREATE statement for Messages, Greeting or AccountInfo, and
 * DatabaseHelper.onCreate calls all three when the database file is first created. Each reset
 * method drops one table and builds it again, which clears all of that table's rows. onUpgrade and
 * onOpen are empty, so with DATABASE_VERSION at 1 the schema changes only through onCreate or the
 * reset methods.
 */
package com.samsung.vvm.carrier.tmo.volte.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.util.SemLog;

/**
 * Database operation for VVM.
 */
public final class DBHelper {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the platform call onUpgrade on existing
     * databases.
     */
    public static final int DATABASE_VERSION = 1;
    private static final String TAG = "UnifiedVVM_DBHelper";

    /**
     * The index name uses the lower-cased table name plus the column. For example, ("Messages",
     * "timeStamp") gives "create index messages_timeStamp on Messages (timeStamp);". A second call
     * with the same pair fails because the index name already exists.
     */
    static String createIndex(String tablename, String columnName) {
        String lowerTableName = tablename.toLowerCase();
        return "create index " + lowerTableName + "_" + columnName + " on " + tablename +
                " (" + columnName + ");";
    }

    static void createMessageTable(SQLiteDatabase db) {
        String s;
        s = "create table Messages"
                + " (_id integer primary key autoincrement, "
                + "timeStamp integer, "
                + "text text, "
                + "flagRead integer, "
                + "flags integer, "
                + "messageId text, "
                + "sender text, "
                + "recipient text, "
                + "fileName text,"
                + "mimeType text,"
                + "size integer,"
                + "filepath text,"
                + "messageKey text"
                + ");";
        db.execSQL(s);

        // Need to create indices as well
        String[] INDICES = {"timeStamp", "flagRead"};

        // cnt must stay equal to the length of INDICES, or indices are skipped or the array index
        // runs out of range.
        int cnt = 2;
        for (int idx = 0; idx < cnt; idx++) {
            db.execSQL(createIndex("Messages", INDICES[idx]));
        }
    }

    static void resetMessageTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Dropping a table that does not exist throws SQLException. It is only printed, so a
            // reset still creates the table in that case.
            db.execSQL("drop table Messages");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        createMessageTable(db);
    }

    static void createAccountInfoTable(SQLiteDatabase db) {
        // New rows start with status U, greeting_type 0, greeting_message_id -1 and
        // user_authenticated 0 unless an insert supplies them. The NOT NULL constraints reject
        // explicit nulls in those columns.
        String accountInfoTable = "create table AccountInfo"
                + " (_id integer primary key autoincrement, "
                + "line_number text, "
                + "cos integer, "
                + "status text not null default U, "
                + "greeting_type integer not null default 0, "
                + "greeting_message_id integer not null default -1, "
                + "password text, "
                + "email_addr1 text, "
                + "email_addr2 text, "
                + "user_authenticated integer not null default 0);";
        db.execSQL(accountInfoTable);
    }

    static void resetAccountInfoTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table AccountInfo");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        createAccountInfoTable(db);
    }

    static void createGreetingTable(SQLiteDatabase db) {
        String s;
        // is_active and sync_type default to 0 and cannot be set to null.
        s = "create table Greeting"
                + " (_id integer primary key autoincrement, "
                + "fileName text, "
                + "mimeType text, "
                + "duration integer, "
                + "filepath text, "
                + "greetingtype integer, "
                + "account_number text, "
                + "is_active integer not null default 0, "
                + "sync_type integer not null default 0"
                + ");";
        db.execSQL(s);
    }

    static void resetGreetingTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("drop table Greeting");
        } catch (SQLException e) {
            e.printStackTrace();
        }

        createGreetingTable(db);
    }

    protected static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The cursor factory is null, so default cursors are used, and the caller's database name
         * selects the file to open.
         */
        DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName,
                    null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SemLog.i(TAG, "Creating VVMProvider database");
            DBHelper.createMessageTable(db);
            DBHelper.createGreetingTable(db);
            DBHelper.createAccountInfoTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }
    }
}
