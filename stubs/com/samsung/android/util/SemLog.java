// Stand-in for the device platform's com.samsung.android.util.SemLog logger; writes through android.util.Log.
package com.samsung.android.util;

import android.util.Log;

public class SemLog {
    private SemLog() {
    }

    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int v(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int i(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int i(String tag, String msg, Throwable tr) {
        return Log.i(tag, msg, tr);
    }

    public static int w(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int w(String tag, String msg, Throwable tr) {
        return Log.w(tag, msg, tr);
    }

    public static int w(String tag, Throwable tr) {
        return Log.w(tag, tr);
    }

    public static int e(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int wtf(String tag, String msg) {
        return Log.wtf(tag, msg);
    }

    public static int wtf(String tag, String msg, Throwable tr) {
        return Log.wtf(tag, msg, tr);
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    // The sec* calls go to the platform's private log buffer; here they go to the main log.
    public static int secD(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int secI(String tag, String msg) {
        return Log.i(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return Log.e(tag, msg);
    }
}
