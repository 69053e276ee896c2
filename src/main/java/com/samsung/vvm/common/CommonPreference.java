/*
 * Stores integers in one private SharedPreferences file through static methods. init must run
 * before any other call, because it creates the shared reader and editor that the other methods
 * use.
 */
package com.samsung.vvm.common;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPreference {
    private static SharedPreferences mPrefReader;
    private static SharedPreferences.Editor mPrefWriter;
    private static String FILE_NAME = "CommonPreference";

    private static Object mLock = new Object(); // To avoid synchronization issue.

    public static void init(final Context context) {
        synchronized (mLock) {
            // Calling init again replaces both the reader and the editor with fresh ones for the
            // same file.
            mPrefReader = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            mPrefWriter = mPrefReader.edit();
        }
    }

    public static synchronized void putInt(String tag, int value) {
        synchronized (mLock) {
            mPrefWriter.putInt(tag, value);
            // commit writes to storage synchronously, so each putInt is durable when it returns.
            mPrefWriter.commit();
        }
    }

    public static synchronized int getInt(String tag) {
        synchronized (mLock) {
            // A missing key yields -1, so a stored -1 reads the same as an absent value.
            return mPrefReader.getInt(tag, -1);
        }
    }

    public static void clear() {
        mPrefWriter.clear();
        mPrefWriter.commit();
    }
}
