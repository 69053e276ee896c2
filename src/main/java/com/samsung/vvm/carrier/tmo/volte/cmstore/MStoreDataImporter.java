package com.samsung.vvm.carrier.tmo.volte.cmstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.util.SemLog;

/**
 * ContentResolver access for the store's buffer tables (MStoreMessageProviderContract) and for
 * the app's own rows written from them. type names the store data ("VVMDATA", "GREETING", ...)
 * and is logged with each write.
 */
public class MStoreDataImporter {
    private static final String TAG = "UnifiedVVM_" + MStoreDataImporter.class.getSimpleName();

    /**
     * A null uri (a message type the store has no table for) gives a null cursor.
     */
    public static Cursor queryMStoreDatabase(Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder, Context context) {
        if (uri == null) {
            return null;
        }
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static Uri insert(Context context, String type, Uri uri, ContentValues values) {
        Uri result = context.getContentResolver().insert(uri, values);
        SemLog.i(TAG, "insert type=" + type + " uri=" + uri + " result=" + result);
        return result;
    }

    public static int update(Context context, String type, Uri uri, ContentValues values, String where,
                             String[] selectionArgs) {
        int count = context.getContentResolver().update(uri, values, where, selectionArgs);
        SemLog.i(TAG, "update type=" + type + " uri=" + uri + " count=" + count);
        return count;
    }

    public static int delete(Context context, String type, Uri uri, String where, String[] selectionArgs) {
        int count = context.getContentResolver().delete(uri, where, selectionArgs);
        SemLog.i(TAG, "delete type=" + type + " uri=" + uri + " count=" + count);
        return count;
    }
}
