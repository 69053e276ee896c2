/*
 * Copies voicemail rows from the native provider at NativeVVMUtils.ANDROID_PROVIDER_CONTENT_URI
 * into the app's VmailContent message table, and links them to their call-log voicemail URIs
 * through attachment rows. The shared instance comes from getInstance, takes a listener through
 * setListener, and is started with start, which stores the context and runs run on a new thread.
 * run gets the URI map from VoicemailUri and fills vvmVOList from native rows with deleted = 0,
 * inserting attachment rows as it goes. It then reconciles the local message table against that
 * list: matching rows are updated when fields differ, local rows absent from the list are deleted,
 * and what is left is bulk-inserted. vvmVOList is the state these steps share, and it is emptied
 * after each insert.
 */
package com.samsung.vvm.carrier.vzw.volte.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.MessageListFragment;
import com.samsung.vvm.carrier.googlefi.NativeVVMUtils;
import com.samsung.vvm.carrier.googlefi.VO.VvmVO;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 *  This thread runs in background to sync the local and Native voicemail data.
 */
public class NativeVVMThread implements Runnable {

    /**
     * Pending native rows. addVvmFromCursor fills it, syncLocalVVMs removes entries as local rows
     * are matched, and insertPendingVVMs inserts the rest and clears it.
     */
    ArrayList<VvmVO> vvmVOList = new ArrayList<>();
    /**
     * Shared instance created by getInstance; volatile so other threads see the reference once it
     * is assigned.
     */
    private static volatile NativeVVMThread instance;
    /**
     * Notified on the main thread after each attachment insert; when it is null, nothing is
     * notified.
     */
    private MessageListFragment.VoiceMailDataChangeListener dataChangeListener;
    /**
     * Set by start before the worker thread runs; run and its helpers read it, while
     * isVoiceMailDownloaded and updateFlagLoaded use the application context instead.
     */
    private Context context;

    private NativeVVMThread() {
    }

    /**
     * Maps a VvmVO onto message-table columns and keeps the native _id as the local _id, which is
     * what lets syncLocalVVMs match local rows to native ones. flagFavorite is not set here;
     * toContentValuesArray adds it only for inserts.
     */
    private ContentValues toContentValues(VvmVO vvmVO) {

        ContentValues values = new ContentValues();
        values.put("_id", vvmVO.get_id());
        values.put("displayName", vvmVO.get_display_name());
        values.put("timeStamp", vvmVO.getDate());
        values.put("duration", vvmVO.getDuration());
        values.put("flagRead", vvmVO.getIs_read());
        values.put("transcription", vvmVO.getTranscription());
        values.put("fromList", vvmVO.getNumber());
        values.put("archivedPath", vvmVO.getArchived());
        values.put("mailboxKey", vvmVO.getMailboxKey());
        values.put("flagLoaded", vvmVO.getIs_loaded());
        values.put("accountKey", vvmVO.getAccount_id());
        return values;
    }

    /**
     * Returns true when a non-null string field differs from the local row ignoring case, or when
     * timeStamp, duration or mailboxKey differ. A null string on the native side counts as
     * unchanged. flagRead, flagLoaded and accountKey are not compared, so a change only there
     * leaves the local row as it is. Example: native duration 30 against local 25 returns true.
     */
    private boolean isValueUpdated(VvmVO vvmVO, Cursor c) {

        if ((vvmVO.get_display_name() != null && !vvmVO.get_display_name().equalsIgnoreCase(c.getString(c.getColumnIndex("displayName")))
                || (vvmVO.getDate() != c.getLong(c.getColumnIndex("timeStamp")))
                || (vvmVO.getDuration() != c.getInt(c.getColumnIndex("duration")))
                || (vvmVO.getTranscription() != null && !vvmVO.getTranscription().equalsIgnoreCase(c.getString(c.getColumnIndex("transcription"))))
                || (vvmVO.getNumber() != null && !vvmVO.getNumber().equalsIgnoreCase(c.getString(c.getColumnIndex("fromList"))))
                || (vvmVO.getArchived() != null && !vvmVO.getArchived().equalsIgnoreCase(c.getString(c.getColumnIndex("archivedPath"))))
                || (vvmVO.getMailboxKey() != c.getInt(c.getColumnIndex("mailboxKey"))))) {
            return true;
        }
        return false;
    }

    /**
     * Builds insert values for every pending entry, each with flagFavorite false; the list itself
     * is left unchanged.
     */
    private ContentValues[] toContentValuesArray(ArrayList<VvmVO> vvvmVOList) {

        int size = vvvmVOList.size();
        ContentValues[] values = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            values[i] = toContentValues(vvvmVOList.get(i));
            values[i].put("flagFavorite", false);
        }
        return values;
    }

    /**
     * Converts the current native row into a VvmVO and appends it to vvmVOList without moving the
     * cursor.
     */
    private void addVvmFromCursor(Cursor c) {
        VvmVO vvmVO = new VvmVO();
        vvmVO.set_id(c.getInt(c.getColumnIndex("_id")));
        vvmVO.set_display_name(c.getString(c.getColumnIndex("_display_name")));
        vvmVO.setDate(c.getLong(c.getColumnIndex("date")));
        vvmVO.setDuration(c.getInt(c.getColumnIndex("duration")));
        vvmVO.setIs_read(c.getInt(c.getColumnIndex("is_read")));
        vvmVO.setIs_loaded(c.getInt(c.getColumnIndex("has_content")));
        vvmVO.setTranscription(c.getString(c.getColumnIndex("transcription")));
        String number = c.getString(c.getColumnIndex("number"));
        // A missing or empty number is stored as "-1", so fromList is never null or empty.
        if (number == null || number.isEmpty()) {
            number = "-1";
        }
        vvmVO.setNumber(number);
        int archived = c.getInt(c.getColumnIndex("archived"));
        // The file path is kept only for archived rows, and mailboxKey follows it: archived 0
        // gives a null path and mailboxKey 0, and any other value gives the _data path and
        // mailboxKey 11.
        String archivedPath = archived == 0 ? null : c.getString(c.getColumnIndex("_data"));
        vvmVO.setArchived(archivedPath);
        vvmVO.setMailboxKey(archivedPath == null ? 0 : 11);
        vvmVO.setFlagFavorite(false);
        int simId = c.getInt(c.getColumnIndex("sim_id"));
        Log.i("UnifiedVVM_NativeVVMThread", "simId - " + simId);
        int accountId = -1;
        // sim_id 0 maps to account -10, 1 maps to -20, and any other value keeps -1.
        if (simId == 0) {
            accountId = -10;
        } else if (simId == 1) {
            accountId = -20;
        }
        vvmVO.setAccount_id(accountId);
        vvmVOList.add(vvmVO);
    }


    /**
     * Values for one attachment row: the call-log voicemail URI as contentUri and the native _id
     * as messageKey, which is the key hasAttachment checks.
     */
    private ContentValues buildMessageValues(
            Cursor cursor, VoicemailUri.UriRecord uriRecord) {
        ContentValues values = new ContentValues();
        values.put("contentUri", uriRecord.uri);
        values.put("messageKey",
                cursor.getInt(cursor.getColumnIndex("_id")));
        return values;
    }


    /**
     * Counts attachment rows whose messageKey equals the given id; a null cursor counts as no
     * attachment. The finally block closes the cursor even if getCount throws.
     */
    private boolean hasAttachment(int messageKey) {
        Cursor c = context.getContentResolver().query(VmailContent.Attachment.CONTENT_URI, null,
                "messageKey=?", new String[]{String.valueOf(messageKey)}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Appends every native row matching selection to vvmVOList, then bulk-inserts attachment rows
     * for the rows that lack one and have a URI record, and notifies the listener. Any exception
     * is logged and swallowed, and whatever was appended before it stays in vvmVOList.
     */
    private void fetchNativeVMs(String selection, ContentValues[] contentValues,
                                Map<Integer, VoicemailUri.UriRecord> map) {

        try {
            Cursor cursor = context.getContentResolver().query(NativeVVMUtils.ANDROID_PROVIDER_CONTENT_URI, null, selection, null, null);
            if (cursor != null && !cursor.isClosed()) {
                try {
                    Log.i("UnifiedVVM_NativeVVMThread", "============= fetchNativeVM ==============>" + cursor.getCount());
                    // Returning here adds nothing to vvmVOList, so run then ends without touching
                    // the local table.
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        return;
                    }
                    if (cursor.getColumnCount() <= 0) {
                        Log.i("UnifiedVVM_NativeVVMThread", "c.getColumnCount() <= 0");
                        cursor.close();
                        return;
                    }
                    // At most one new attachment row per native row, in cursor order.
                    ContentValues[] data = new ContentValues[cursor.getCount()];
                    int index = 0;
                    if (cursor.moveToFirst()) {
                        do {
                            // Logs every column of the current row for debugging.
                            for (int i = 0; i < cursor.getColumnCount(); i++) {
                                Log.i("UnifiedVVM_NativeVVMThread", "fetchVVMs " + "[" + i + "] =" + cursor.getColumnName(i) + ", value =" + cursor.getString(i));
                            }
                            addVvmFromCursor(cursor);
                            // A native row that already has an attachment, or has no URI record,
                            // stays in vvmVOList but gets no new attachment row. A null map throws
                            // here, and the catch below skips the attachment insert.
                            if (hasAttachment(cursor.getInt(cursor.getColumnIndex("_id")))) {
                                continue;
                            }
                            VoicemailUri.UriRecord cd = map.get(cursor.getInt(cursor.getColumnIndex("_id")));
                            if (cd == null) {
                                Log.i("UnifiedVVM_NativeVVMThread", "no uri record for native row");
                                continue;
                            }
                            Log.i("UnifiedVVM_NativeVVMThread", "cd -  " + cd.toString());
                            data[index++] = buildMessageValues(cursor, cd);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // copyOf trims the unused tail. Example: with 5 native rows, of which 2
                    // already have an attachment and 1 has no URI record, index ends at 2 and a
                    // 2-element array is inserted. insertAndNotify still runs when index is 0, so
                    // the listener is notified even then.
                    insertAndNotify(context, Arrays.copyOf(data, index));
                } catch (Throwable e) {
                    try {
                        cursor.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                    throw e;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("UnifiedVVM_NativeVVMThread", "fetchNativeVM Exception : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Bulk-inserts the attachment rows, then posts onDataLoaded to the main looper so the listener
     * runs on the UI thread. Only a NullPointerException from the insert is caught, and the
     * notification is still posted after one.
     */
    private void insertAndNotify(Context context, ContentValues[] data) {
        Log.i("UnifiedVVM_NativeVVMThread", "insertNativeVMInMessageTable");

        try {
            context.getContentResolver().bulkInsert(VmailContent.Attachment.CONTENT_URI, data);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("UnifiedVVM_NativeVVMThread", "Exception in bulkInsertVmHeaderIntoCallLog: " + e.getMessage());
        }

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, so it sees whatever listener is
                // set at that moment.
                if (dataChangeListener != null)
                    dataChangeListener.onDataLoaded();
            }
        });
    }

    /**
     * Returns the shared instance, creating it on the first call that finds none.
     */
    public static NativeVVMThread getInstance() {
        Object lock = new Object();
        if (instance == null) {
            synchronized (lock) {
                instance = new NativeVVMThread();
            }
        }
        return instance;
    }

    /**
     * Inserts every remaining pending entry into the message table and empties vvmVOList. The list
     * is cleared even when the insert threw a NullPointerException, so those entries are not
     * retried in this run.
     */
    private void insertPendingVVMs() {

        if (vvmVOList.size() <= 0) {
            Log.i("UnifiedVVM_NativeVVMThread", "Nothing to insert");
        } else {
            Log.i("UnifiedVVM_NativeVVMThread", "insertNativeVMInMessageTable");
            try {
                ContentValues[] contentValues = toContentValuesArray(vvmVOList);
                context.getContentResolver().bulkInsert(VmailContent.Message.CONTENT_URI, contentValues);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("UnifiedVVM_NativeVVMThread", "Exception in bulkInsertVmHeaderIntoCallLog: " + e.getMessage());
            }
            Log.i("UnifiedVVM_NativeVVMThread", "vvmVOArrayList size() before clean: " + vvmVOList.size());
            vvmVOList.clear();
            Log.i("UnifiedVVM_NativeVVMThread", "vvmVOArrayList size() after clean: " + vvmVOList.size());
        }
    }


    /**
     * Reconciles the local message table with vvmVOList. When there are no local rows or no usable
     * cursor, everything pending is inserted at once. Otherwise each local row is matched by _id:
     * a match is updated only when isValueUpdated finds a difference and is then removed from the
     * list, and a local row with no match is deleted. Example: pending ids 3, 5 and 8 against
     * local ids 3 and 4 update 3 if needed, delete 4, and leave 5 and 8 for run to insert.
     */
    private void syncLocalVVMs() {

        try {
            Cursor cursor = context.getContentResolver()
                    .query(VmailContent.Message.CONTENT_URI, null, null, null, null);
            if (cursor == null || cursor.isClosed()) {
                Log.i("UnifiedVVM_NativeVVMThread", "BULK INSERT OF ALL ITEMS when cursor NULL");
                insertPendingVVMs();
                Log.i("UnifiedVVM_NativeVVMThread", "BULK INSERTED OF ALL ITEMS when cursor NULL");
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                try {
                    if (cursor.getCount() <= 0) {
                        Log.i("UnifiedVVM_NativeVVMThread", "BULK INSERT OF ALL ITEMS");
                        insertPendingVVMs();
                        Log.i("UnifiedVVM_NativeVVMThread", "BULK INSERTED OF ALL ITEMS");
                        cursor.close();
                        return;
                    }
                    Log.i("UnifiedVVM_NativeVVMThread", "============= fetch Local VM data ==============>" + cursor.getCount());
                    boolean isUpdated;
                    if (cursor.moveToFirst()) {
                        do {
                            Log.i("UnifiedVVM_NativeVVMThread", "mVvmVOArrayList.size() tempSize: " + vvmVOList.size());
                            int localId = cursor.getInt(cursor.getColumnIndex("_id"));
                            int listId;
                            int i;
                            int sizeAfterOperation;
                            Log.i("UnifiedVVM_NativeVVMThread", "local id : " + localId);
                            isUpdated = false;
                            // Linear search. The break after remove means at most one list entry
                            // is consumed per local row, and the shifted indices are never read.
                            for (i = 0; i < vvmVOList.size(); i++) {
                                VvmVO vvmVO = vvmVOList.get(i);
                                listId = vvmVO.get_id();
                                if (listId == localId) {
                                    boolean checkIfValueAreUpdated = isValueUpdated(vvmVO, cursor);
                                    Log.e("UnifiedVVM_NativeVVMThread", "checkIfValueAreUpdated =" + checkIfValueAreUpdated + ", listId : " + listId);
                                    isUpdated = true;
                                    if (checkIfValueAreUpdated) {
                                        ContentValues contentValues = toContentValues(vvmVO);
                                        context.getContentResolver().update(VmailContent.Message.CONTENT_URI, contentValues,
                                                "_id=?", new String[]{String.valueOf(localId)});
                                    }
                                    Log.i("UnifiedVVM_NativeVVMThread", "deleting listId from list " + listId);
                                    vvmVOList.remove(i);
                                    break;
                                }
                            }
                            sizeAfterOperation = vvmVOList.size();
                            Log.i("UnifiedVVM_NativeVVMThread", "sizeAfterOperation: " + sizeAfterOperation);
                            Log.i("UnifiedVVM_NativeVVMThread", "isUpdated: " + isUpdated);
                            // A local row whose _id is not among the native rows fetched in this
                            // run is deleted.
                            if (!isUpdated) {
                                Log.i("UnifiedVVM_NativeVVMThread", "deleting local VVM data");
                                context.getContentResolver().delete(VmailContent.Message.CONTENT_URI,
                                        "_id=?", new String[]{String.valueOf(localId)});
                            }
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
            }
        } catch (Exception e) {
            Log.e("UnifiedVVM_NativeVVMThread", "fetch Local VM Exception : " + e);
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so runs started by repeated start calls execute one after another on the
     * shared instance. The order of calls matters: fetchNativeVMs must fill vvmVOList before
     * syncLocalVVMs consumes it, and insertPendingVVMs comes last to insert what was not matched.
     */
    @Override
    public synchronized void run() {
        VoicemailUri voicemailUri = new VoicemailUri(context);
        Map<Integer, VoicemailUri.UriRecord> uriMap = voicemailUri.getVVMUriList();
        fetchNativeVMs("deleted =0 ", new ContentValues[0], uriMap);

        // When there are no native rows, no sync happens at all, and local rows are neither
        // updated nor deleted.
        if (vvmVOList.size() <= 0) {
            Log.i("UnifiedVVM_NativeVVMThread", "--Nothing to insert--");
            return;
        }
        syncLocalVVMs();
        Log.i("UnifiedVVM_NativeVVMThread", "BULK INSERT OF REST ITEMS");
        // If syncLocalVVMs already inserted everything because the local table was empty, this
        // finds the list empty and only logs.
        insertPendingVVMs();
        Log.i("UnifiedVVM_NativeVVMThread", "BULK INSERTED OF REST ITEMS");
        Log.i("UnifiedVVM_NativeVVMThread", "Thread has ended");
    }

    /**
     * Stores the listener and returns the shared instance, so the call can be chained between
     * getInstance and start.
     */
    public NativeVVMThread setListener(MessageListFragment.VoiceMailDataChangeListener listener) {
        dataChangeListener = listener;
        return instance;
    }

    /**
     * The context must be set before the thread starts, because run reads it. Since run holds the
     * same monitor, start blocks while a run is in progress, so the context is not replaced during
     * a sync.
     */
    public synchronized void start(Context context1) {
        context = context1;
        new Thread(NativeVVMThread.instance).start();
    }

    /**
     * Reads has_content for one native row through the application context, so it works before
     * start. It returns true only when the row exists and has_content is 1; a null cursor, no row
     * or any exception gives false.
     */
    public boolean isVoiceMailDownloaded(long VvmVOId) {
        boolean is_voicemail_downloaded = false;
        try {
            String[] columns = {"has_content"};
            String where = "_id=?";
            String[] args = new String[]{"" + VvmVOId};
            Cursor c = Vmail.getAppContext().getContentResolver().query(NativeVVMUtils.ANDROID_PROVIDER_CONTENT_URI, columns, where, args, null);
            try {
                if (c != null && !c.isClosed()) {
                    c.moveToFirst();
                    if (c.getCount() > 0) {
                        int flag_loaded = c.getInt(c.getColumnIndex("has_content"));
                        is_voicemail_downloaded = (flag_loaded == 1);
                    } else {
                        Log.i("UnifiedVVM_NativeVVMThread", "cursor count is 0");
                    }
                    c.close();
                } else {
                    Log.i("UnifiedVVM_NativeVVMThread", "cursor is null");
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Throwable e) {
                if (c != null) {
                    try {
                        c.close();
                    } catch (Throwable e1) {
                        e.addSuppressed(e1);
                    }
                }
                throw e;
            }
        } catch (Exception e) {
            Log.e("UnifiedVVM_NativeVVMThread", "isVoiceMailDownloaded Exception : " + e);
            e.printStackTrace();
        }
        return is_voicemail_downloaded;
    }

    /**
     * Sets flagLoaded on the local message row with this _id; the native provider is not changed,
     * and errors are logged, not thrown.
     */
    public void updateFlagLoaded(long VvmVOId, int flagLoaded) {
        try {
            ContentValues values = new ContentValues();
            values.put("flagLoaded", flagLoaded);
            Vmail.getAppContext().getContentResolver().update(VmailContent.Message.CONTENT_URI, values,
                    "_id=?", new String[]{String.valueOf(VvmVOId)});

        } catch (Exception e) {
            Log.e("UnifiedVVM_NativeVVMThread", "fetch Local VM Exception : " + e);
            e.printStackTrace();
        }
    }
}
