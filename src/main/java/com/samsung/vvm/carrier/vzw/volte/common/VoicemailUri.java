/*
 * Reads the call log with voicemail rows included through the allow_voicemails query parameter,
 * and maps each row's _id to its voicemail URI so NativeVVMThread can link native voicemails to
 * call-log entries.
 */
package com.samsung.vvm.carrier.vzw.volte.common;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.samsung.vvm.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class VoicemailUri {
    public static final String AUTHORITY = "call";
    public static final Uri CONTENT_URI =
            Uri.parse("content://logs/call").buildUpon().appendQueryParameter("allow_voicemails", "true").build();
    public static final String ALLOW_VOICEMAILS_PARAM_KEY = "allow_voicemails";
    Context context;

    public VoicemailUri(Context context) {
        this.context = context;
    }

    private UriRecord toUriRecord(Cursor cursor) {
        UriRecord record = new UriRecord();
        record.uri = cursor.getString(cursor.getColumnIndex("voicemail_uri"));
        record.messageId = cursor.getInt(cursor.getColumnIndex("_id"));
        return record;
    }

    /**
     * Returns null, not an empty map, when the cursor is missing or holds no rows, so callers must
     * check for null. Keys are call-log _id values, and a repeated _id keeps the last row. Only
     * SQLException is caught, and the map collected up to that point is returned; other exceptions
     * reach the caller.
     */
    public Map<Integer, UriRecord> getVVMUriList() {
        Map<Integer, UriRecord> uriMap = new HashMap<>();
        String[] data = new String[]{"_id", "voicemail_uri"};
        try {
            Cursor cursor =
                    context.getContentResolver().query(CONTENT_URI, data, "voicemail_uri  IS NOT NULL", null, null);
            if (cursor == null || cursor.isClosed()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            try {
                Log.i("UnifiedVVM_VoicemailUri", "============= fetchNative VM Uri==============>" + cursor.getCount());
                if (cursor.getCount() <= 0) {
                    cursor.close();
                    return null;
                }
                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < data.length; i++) {
                            Log.i("UnifiedVVM_VoicemailUri", "fetchVVMs " + "[" + i + "] =" + cursor.getColumnName(i) + ", value =" + cursor.getString(i));

                        }
                        UriRecord uriRecord = toUriRecord(cursor);
                        uriMap.put(uriRecord.messageId, uriRecord);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Throwable e) {
                try {
                    cursor.close();
                } catch (Throwable e1) {
                    e.addSuppressed(e1);
                }
                throw e;
            }
        } catch (SQLException e) {
            Log.e("UnifiedVVM_VoicemailUri", "fetchNativeVM Exception : " + e);
            e.printStackTrace();
        }
        return uriMap;
    }

    /**
     * Non-static inner class. messageId is the call-log _id used as the map key, and
     * NativeVVMThread looks it up with a native row's _id.
     */
    class UriRecord {
        public String uri;
        public int messageId;
    }
}
