// Stands in for the phone's call log provider (content://logs/call), which the platform supplies; it stores the rows written to it.
package com.samsung.vvm.stub.calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps call-log rows in an in-memory table: calls, the platform's voicemails (voicemail_uri; the
 * voicemail provider stand-in enters them) and the voicemail entries (logtype 900, messageid) an
 * app writes. Selections are SQL on the row's columns.
 */
public class CallLogProviderStub extends ContentProvider {
    public static final String AUTHORITY = "logs";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/call");
    private static final String TABLE = "call";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " type INTEGER, duration INTEGER, logtype INTEGER, messageid TEXT, name TEXT, new INTEGER DEFAULT 1, voicemail_uri TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/calls";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, selection, selectionArgs);
    }
}
