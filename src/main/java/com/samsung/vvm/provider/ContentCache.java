package com.samsung.vvm.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache of single rows of one table, kept with the table's base projection
 * and keyed by row id. VmailProvider reads rows by id through it and tells it about every write.
 *
 * A reader takes a CacheToken before it queries the database and hands it back with the result;
 * a write (lock or invalidate) in between voids the token, so a row read before the write never
 * lands in the cache. Rows written while locked are patched with the written values on unlock.
 * Every cursor handed out is a copy of its own.
 */
public final class ContentCache {
    private static final String TAG = "UnifiedVVM_ContentCache";

    // Counts of queries that bypassed every cache; see notCacheable
    private static int sNotCacheable = 0;

    private final String mName;
    private final String[] mBaseProjection;
    private final int mMaxSize;
    private final LinkedHashMap<String, Object[]> mRows;
    private final HashMap<String, Integer> mLockCounts = new HashMap<>();
    private final ArrayList<CacheToken> mTokens = new ArrayList<>();

    private int mHits;
    private int mMisses;
    private long mQueryTimeNanos;
    private int mQueryCount;

    /**
     * Handed out before a database read of one row. It stays valid until that row is locked or
     * the cache is invalidated.
     */
    public static final class CacheToken {
        private final String mId;
        private boolean mIsValid = true;

        CacheToken(String id) {
            mId = id;
        }

        public String getId() {
            return mId;
        }

        public boolean isValid() {
            return mIsValid;
        }

        void invalidate() {
            mIsValid = false;
        }
    }

    public ContentCache(String name, String[] baseProjection, int maxSize) {
        mName = name;
        mBaseProjection = baseProjection;
        mMaxSize = maxSize;
        mRows = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return size() > mMaxSize;
            }
        };
    }

    public synchronized CacheToken getCacheToken(String id) {
        CacheToken token = new CacheToken(id);
        if (isLocked(id)) {
            token.invalidate();
        } else {
            mTokens.add(token);
        }
        return token;
    }

    /**
     * A copy of the cached row with the requested columns (all base columns for a null
     * projection), or null when the row is not cached, is locked, or a column is not cached.
     */
    public synchronized Cursor getCachedCursor(String id, String[] projection) {
        Object[] row = isLocked(id) ? null : mRows.get(id);
        if (row == null) {
            mMisses++;
            return null;
        }
        String[] columns = (projection == null) ? mBaseProjection : projection;
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            int index = indexOf(columns[i]);
            if (index < 0) {
                mMisses++;
                return null;
            }
            values[i] = row[index];
        }
        mHits++;
        MatrixCursor cursor = new MatrixCursor(columns, 1);
        cursor.addRow(values);
        return cursor;
    }

    /**
     * Caches the single row of c when it was read with the base projection and token is still
     * valid. Returns the cursor to give the caller: a copy of the cached row when it was cached
     * (c is then closed), else c itself.
     */
    public synchronized Cursor putCursor(Cursor c, String id, String[] projection, CacheToken token) {
        boolean valid = token != null && token.isValid();
        if (token != null) {
            mTokens.remove(token);
        }
        if (c == null || !valid || isLocked(id) || !Arrays.equals(projection, mBaseProjection)
                || c.getCount() != 1 || !c.moveToFirst()) {
            if (c != null) {
                c.moveToPosition(-1);
            }
            return c;
        }
        Object[] row = new Object[mBaseProjection.length];
        for (int i = 0; i < row.length; i++) {
            row[i] = readColumn(c, i);
        }
        c.close();
        mRows.put(id, row);
        MatrixCursor copy = new MatrixCursor(mBaseProjection, 1);
        copy.addRow(row.clone());
        return copy;
    }

    /**
     * Copies of every cached row, by id.
     */
    public synchronized Map<String, Cursor> getSnapshot() {
        HashMap<String, Cursor> snapshot = new HashMap<>();
        for (Map.Entry<String, Object[]> entry : mRows.entrySet()) {
            MatrixCursor cursor = new MatrixCursor(mBaseProjection, 1);
            cursor.addRow(entry.getValue().clone());
            snapshot.put(entry.getKey(), cursor);
        }
        return snapshot;
    }

    /**
     * Drops every cached row and voids every outstanding token. op, uri and selection only
     * describe the cause, for the log.
     */
    public synchronized void invalidate(String op, Uri uri, String selection) {
        if (Debug.DEBUG) {
            Log.d(TAG, mName + ": invalidate on " + op + " uri=" + uri + " selection=" + selection);
        }
        mRows.clear();
        for (CacheToken token : mTokens) {
            token.invalidate();
        }
        mTokens.clear();
    }

    /**
     * Marks row id as being written: it is not served nor cached from reads until unlock, and
     * tokens taken for it before are void.
     */
    public synchronized void lock(String id) {
        Integer count = mLockCounts.get(id);
        mLockCounts.put(id, count == null ? 1 : count + 1);
        Iterator<CacheToken> it = mTokens.iterator();
        while (it.hasNext()) {
            CacheToken token = it.next();
            if (token.getId().equals(id)) {
                token.invalidate();
                it.remove();
            }
        }
    }

    /**
     * Ends a write that removed row id (or changed it in an unknown way): its cached copy is
     * dropped.
     */
    public synchronized void unlock(String id) {
        release(id);
        mRows.remove(id);
    }

    /**
     * Ends a write of row id that stored values; a cached copy gets those values. Null values
     * mean nothing was written, so the cached copy stays as it was.
     */
    public synchronized void unlock(String id, ContentValues values) {
        release(id);
        Object[] row = mRows.get(id);
        if (row == null || values == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            int index = indexOf(entry.getKey());
            if (index >= 0) {
                Object value = entry.getValue();
                // Booleans are stored as integers by SQLite
                if (value instanceof Boolean) {
                    value = ((Boolean) value) ? 1L : 0L;
                }
                row[index] = value;
            }
        }
    }

    /**
     * Notes a query that no cache could serve (it had a selection, or its table has no cache).
     */
    public static synchronized void notCacheable(Uri uri, String selection) {
        sNotCacheable++;
        if (Debug.DEBUG) {
            Log.v(TAG, "not cacheable: uri=" + uri + " selection=" + selection);
        }
    }

    /**
     * Adds the time a query through this cache took, for the statistics in toString.
     */
    public synchronized void recordQueryTime(Cursor c, long nanos) {
        mQueryCount++;
        mQueryTimeNanos += nanos;
    }

    @Override
    public synchronized String toString() {
        return "[ContentCache " + mName + " rows=" + mRows.size() + "/" + mMaxSize
                + " hits=" + mHits + " misses=" + mMisses
                + " queries=" + mQueryCount
                + " avgQueryMicros=" + (mQueryCount == 0 ? 0 : mQueryTimeNanos / mQueryCount / 1000)
                + " notCacheable=" + sNotCacheable + "]";
    }

    private boolean isLocked(String id) {
        Integer count = mLockCounts.get(id);
        return count != null && count > 0;
    }

    private void release(String id) {
        Integer count = mLockCounts.get(id);
        if (count == null || count <= 1) {
            mLockCounts.remove(id);
        } else {
            mLockCounts.put(id, count - 1);
        }
    }

    private int indexOf(String column) {
        for (int i = 0; i < mBaseProjection.length; i++) {
            if (mBaseProjection[i].equals(column)) {
                return i;
            }
        }
        return -1;
    }

    private static Object readColumn(Cursor c, int index) {
        switch (c.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return c.getLong(index);
            case Cursor.FIELD_TYPE_FLOAT:
                return c.getDouble(index);
            case Cursor.FIELD_TYPE_BLOB:
                return c.getBlob(index);
            default:
                return c.getString(index);
        }
    }
}
