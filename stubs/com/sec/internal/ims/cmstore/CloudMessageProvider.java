// Stands in for the IMS service's cloud message store provider (content://com.samsung.rcs.cmstore): its buffer tables, one set per SIM slot.
package com.sec.internal.ims.cmstore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Paths are /&lt;table&gt;[/slot2][/&lt;_bufferdbid&gt;]; without "slot2" the rows of slot 0 are
 * meant. Every row has its own _bufferdbid (the id the store's broadcasts carry), the line number,
 * the sync action the app should apply and, for requests the app sent, an upload status (1 = done)
 * with an error message. In vvmmessages and vvmgreeting, _id is the app's own row id, known once
 * the app has acknowledged the row.
 */
public class CloudMessageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.rcs.cmstore";
    public static final String VVM = "vvmmessages";
    public static final String GREETING = "vvmgreeting";
    public static final String PROFILE = "vvmprofile";
    public static final String PIN = "vvmpin";
    public static final String PENDING = "pendingvvmmessages";
    public static final String QUOTA = "vvmquota";

    private static final String COMMON = "_bufferdbid integer primary key autoincrement, slot integer, "
            + "linenum text, syncaction integer, uploadstatus integer, error_message text, ";
    private static final String MESSAGE = "_id integer, timeStamp integer, text text, flagRead integer, "
            + "flags integer, messageId text, sender text, recipient text, fileName text, mimeType text, "
            + "size integer, filepath text, messageKey text, importance text, sensitivity text, content_uri text";

    private SQLiteOpenHelper mHelper;

    /** The URI of a table for a slot. */
    public static Uri tableUri(String table, int slot) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/" + table);
        return slot == 1 ? Uri.withAppendedPath(uri, "slot2") : uri;
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + VVM + " (" + COMMON + MESSAGE + ")");
                db.execSQL("create table " + PENDING + " (" + COMMON + MESSAGE + ")");
                db.execSQL("create table " + GREETING + " (" + COMMON + "_id integer, account_number text, "
                        + "greetingtype integer, type integer, fileName text, filepath text, mimeType text, "
                        + "duration integer, flags integer, content_uri text)");
                db.execSQL("create table " + PROFILE + " (" + COMMON + "profile_changetype integer, cos text, "
                        + "email_addr1 text, email_addr2 text, nut text, vvmon text, v2t_language text)");
                db.execSQL("create table " + PIN + " (" + COMMON + "password text)");
                db.execSQL("create table " + QUOTA + " (" + COMMON + "TotalStorage integer, "
                        + "OccupiedStorage integer, VMMessagesQuota integer, VMOccupiedMessages integer)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Table, slot and row of a URI, the row as a where clause with its arguments. */
    private static final class Target {
        final String table;
        final int slot;
        final String where;
        final String[] args;

        Target(Uri uri, String selection, String[] selectionArgs) {
            List<String> segments = uri.getPathSegments();
            table = segments.get(0);
            int next = 1;
            slot = segments.size() > next && "slot2".equals(segments.get(next)) ? 1 : 0;
            if (slot == 1) {
                next++;
            }
            List<String> whereArgs = new ArrayList<>();
            StringBuilder sb = new StringBuilder("slot=?");
            whereArgs.add(String.valueOf(slot));
            if (segments.size() > next) {
                sb.append(" and _bufferdbid=?");
                whereArgs.add(segments.get(next));
            }
            if (!TextUtils.isEmpty(selection)) {
                sb.append(" and (").append(selection).append(')');
                if (selectionArgs != null) {
                    whereArgs.addAll(Arrays.asList(selectionArgs));
                }
            }
            where = sb.toString();
            args = whereArgs.toArray(new String[0]);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Target t = new Target(uri, selection, selectionArgs);
        return mHelper.getReadableDatabase().query(t.table, projection, t.where, t.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = new Target(uri, null, null);
        ContentValues row = new ContentValues(values);
        row.put("slot", t.slot);
        long id = mHelper.getWritableDatabase().insert(t.table, null, row);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = new Target(uri, selection, selectionArgs);
        return mHelper.getWritableDatabase().update(t.table, values, t.where, t.args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = new Target(uri, selection, selectionArgs);
        return mHelper.getWritableDatabase().delete(t.table, t.where, t.args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
