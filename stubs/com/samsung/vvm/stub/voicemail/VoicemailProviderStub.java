// Stands in for the phone's voicemail provider (content://com.android.voicemail), which the platform supplies.
package com.samsung.vvm.stub.voicemail;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;

import com.samsung.vvm.stub.calllog.CallLogProviderStub;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Keeps voicemail rows in an in-memory table. content://com.android.voicemail/voicemail[/id] is
 * read and written like the platform provider; openFile serves the file named in _data. As the
 * platform keeps a voicemail as a row of its call log, each added voicemail is also entered in
 * the call log (content://logs/call) under the same _id, with its voicemail_uri.
 */
public class VoicemailProviderStub extends ContentProvider {
    public static final String AUTHORITY = "com.android.voicemail";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/voicemail");
    private static final String TABLE = "voicemail";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " date INTEGER, duration INTEGER, _display_name TEXT, is_read INTEGER DEFAULT 0,"
                + " has_content INTEGER DEFAULT 0, transcription TEXT, _data TEXT,"
                + " archived INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, sim_id INTEGER DEFAULT 0,"
                + " source_package TEXT, source_data TEXT, mime_type TEXT)");
        return true;
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        return isItem(uri) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))}) : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every row is visible to every caller here, unlike the platform provider, which checks
        // the voicemail permissions and limits a caller without READ_VOICEMAIL to rows of its own
        // source_package.
        return mDb.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return isItem(uri) ? "vnd.android.cursor.item/voicemail" : "vnd.android.cursor.dir/voicemails";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Content observers are never notified, and source_package is stored only as given. The
        // platform provider notifies observers on insert and fills in source_package with the
        // calling package when it is absent.
        long id = mDb.insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        Uri voicemail = ContentUris.withAppendedId(CONTENT_URI, id);
        ContentValues call = new ContentValues();
        call.put("_id", id);
        call.put("number", values.getAsString("number"));
        call.put("date", values.getAsLong("date"));
        call.put("duration", values.getAsInteger("duration"));
        call.put("type", CallLog.Calls.VOICEMAIL_TYPE);
        call.put("voicemail_uri", voicemail.toString());
        getContext().getContentResolver().insert(CallLogProviderStub.CONTENT_URI, call);
        return voicemail;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /** Opens the audio file named in the row's _data column. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = mDb.query(TABLE, new String[]{"_data"}, where(uri, null), whereArgs(uri, null), null, null, null)) {
            if (!c.moveToFirst() || c.getString(0) == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
