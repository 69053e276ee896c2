/*
 * Copies a newly announced voicemail from a content URI into the app's message table. A single
 * shared instance from getInstance holds the context and uri. start stores them, sleeps 100 ms on
 * the calling thread, then starts a worker that re-stores the pair under the instance lock and
 * calls run. run queries rows with deleted = 0 and turns only the first row into message columns
 * through convertCursor. It inserts them into VmailContent.Message.CONTENT_URI and, on Google Fi,
 * posts a new-voicemail notification.
 */
package com.samsung.vvm.carrier.googlefi.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.notification.DefaultNotificationsImpl;
import com.samsung.vvm.utils.Log;

public class VvmNewSyncMessageThread implements Runnable {
    private static final String TAG = "UnifiedVVM_VvmNewSyncMessageThread";
    private static volatile VvmNewSyncMessageThread instance;
    private Context context;
    private Uri uri;

    private VvmNewSyncMessageThread() {
    }

    public static VvmNewSyncMessageThread getInstance() {
        Object object = new Object();
        if (instance == null) {
            synchronized (object) {
                instance = new VvmNewSyncMessageThread();
            }
        }
        return instance;
    }

    /**
     * Needs context and uri set by start first; otherwise the null context throws inside the try
     * and is only logged.
     */
    @Override
    public synchronized void run() {
        ContentValues values = new ContentValues();
        try (Cursor c = context.getContentResolver().query(uri, null, "deleted =0 ",
                null, null)) {
            // A null or closed cursor ends the run with no insert and no notification.
            if (c == null || c.isClosed()) return;
            Log.i(TAG, "============= fetch NEW VM ==============>" + c.getCount());
            // Zero matching rows also return early, so nothing empty is ever inserted.
            if (c.getCount() <= 0) {
                return;
            }
            if (c.getColumnCount() <= 0) {
                Log.i(TAG, "c.getColumnCount() <= 0");
                return;
            }
            // Only the first row is converted even when several rows match; the loop just logs
            // each column of that row.
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    Log.i(TAG, "fetchVVMs [" + i + "] =" + c.getColumnName(i) + ", value =" + c.getString(i));
                }
                values = convertCursor(c);
            }

            c.close();

            Uri insertUri = context.getContentResolver().insert(VmailContent.Message.CONTENT_URI, values);
            Log.i(TAG, "insert: " + insertUri);
            // The notification depends only on the carrier check, not on whether the insert
            // returned a URI.
            if (VolteUtility.isGoogleFi()) {
                new DefaultNotificationsImpl().notifyNew();
            }
        } catch (Exception e) {
            Log.e(TAG, "fetchNativeVM Exception : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Renames provider columns to message columns, for example _display_name to displayName, date
     * to timeStamp, is_read to flagRead, number to fromList and has_content to flagLoaded. Each
     * named column must exist in the query result.
     */
    private ContentValues convertCursor(Cursor c) {
        ContentValues values = new ContentValues();
        values.put("_id", c.getInt(c.getColumnIndex("_id")));
        values.put("displayName", c.getString(c.getColumnIndex("_display_name")));
        values.put("timeStamp", c.getLong(c.getColumnIndex("date")));
        values.put("duration", c.getInt(c.getColumnIndex("duration")));
        values.put("flagRead", c.getInt(c.getColumnIndex("is_read")));
        values.put("transcription", c.getString(c.getColumnIndex("transcription")));
        values.put("fromList", c.getString(c.getColumnIndex("number")));

        String mailboxKey;

        // Example: archived 1 with a non-null _data gives archivedPath from _data and mailboxKey
        // 11. archived 0, or a null _data, gives mailboxKey 0.
        if (c.getInt(c.getColumnIndex("archived")) == 0) {
            mailboxKey = null;
        } else {
            mailboxKey = c.getString(c.getColumnIndex("_data"));
        }
        values.put("archivedPath", mailboxKey);

        values.put("flagLoaded", c.getInt(c.getColumnIndex("has_content")));

        values.put("mailboxKey", mailboxKey == null ? 0 : 11);
        // New entries always start as not favorite.
        values.put("flagFavorite", false);
        int simId = c.getInt(c.getColumnIndex("sim_id"));
        Log.i(TAG, "simId - " + simId);
        // Map the SIM slot to its local account key; unknown slots get -1.
        int accountId = -1;
        if (simId == 0) {
            accountId = -10;
        } else if (simId == 1) {
            accountId = -20;
        }
        values.put("accountKey", accountId);
        return values;
    }

    /**
     * Holds the instance lock during the 100 ms sleep, so concurrent start calls wait their turn.
     */
    public synchronized void start(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        try {
            Thread thread = new Thread(() -> {
                // Re-assigns the captured pair while holding the lock, so run uses this call's
                // context and uri even if a later start changed the fields.
                synchronized (VvmNewSyncMessageThread.this) {
                    this.context = context;
                    this.uri = uri;
                    run();
                }
            });
            // The sleep blocks the caller. If it is interrupted, the exception is logged and the
            // thread is never started, so that voicemail is not copied.
            Thread.sleep(100);
            thread.start();
        } catch (Exception ex) {
            Log.e(TAG, "VvmNewSyncMessageThread Exception : " + ex);
        }
    }

}
