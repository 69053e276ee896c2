// Stands in for the caller-name ID app's provider (content://com.cequint.ecid/external/lookup), which the platform's caller ID app supplies; it stores the rows written to it.
package com.samsung.vvm.stub.callername;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps caller-name entries (cid_pNumber, cid_pDisplayName, city, state, state abbreviation,
 * country, logo URI) in an in-memory table. Rows are added at external/lookup; a lookup at
 * external/lookup/call or external/lookup/sms takes the number as its selection, as the provider's
 * clients pass it, and answers the entry of that number.
 */
public class CallerNameProviderStub extends ContentProvider {
    public static final String AUTHORITY = "com.cequint.ecid";
    public static final Uri LOOKUP_URI = Uri.parse("content://" + AUTHORITY + "/external/lookup");
    private static final String TABLE = "lookup";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid_pNumber TEXT,"
                + " cid_pDisplayName TEXT, cid_pCityName TEXT, cid_pStateName TEXT, cid_pStateAbbr TEXT,"
                + " cid_pCountryName TEXT, cid_pLogo TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 2) {
            return mDb.query(TABLE, projection, "cid_pNumber=?", new String[] {selection}, null, null, sortOrder);
        }
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/lookup";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(LOOKUP_URI, null);
        return ContentUris.withAppendedId(LOOKUP_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(LOOKUP_URI, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(LOOKUP_URI, null);
        return count;
    }
}
