/*
 * Static logging facade: each level method writes to SemLog or android.util.Log and, when
 * Debug.FILE_LOGGING is set, also copies the text to FileLogger. Overloads taking an Object prefix
 * the message with that object's simple class name in brackets. The exception helpers funnel
 * through logException, which picks between a printed stack trace and a one-line SemLog entry. The
 * one shared state is the DropBoxManager, which stays null until initLog sets it, so logToDropBox
 * has no effect before that call.
 */
package com.samsung.vvm.utils;

import android.content.Context;
import android.os.DropBoxManager;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.debug.Debug;

public class Log {
    /**
     * Level constants mirror android.util.Log's priorities, so callers can pass them wherever the
     * platform expects a priority.
     */
    public static final int    DEBUG                 = android.util.Log.DEBUG;  // 0x00000003
    public static final int    ERROR                 = android.util.Log.ERROR;  // 0x00000006;
    public static final int    INFO                  = android.util.Log.INFO;   // 0x00000004;
    /**
     * When true, stats() forwards messages under TAG_STATS; otherwise they are dropped.
     */
    public static boolean      LOG_STATS             = false;
    public static final int    VERBOSE               = android.util.Log.VERBOSE; // 0x00000002;
    public static final int    WARN                  = android.util.Log.WARN;   // 0x00000005;
    /**
     * Set once by initLog; while it is null, logToDropBox does nothing.
     */
    private static DropBoxManager dropBoxManager = null;

    public static boolean      DEBUG_LEGACY_TRANSPORT   = true;

    public static boolean      DEBUG_LOG_DBOPS          = false;

    public static boolean      DEBUG_POP3_LOG_RAW_STREAM = false;

    public static final boolean DEBUG_LOG_PRIVACY        = false;

    /** The String to be used in place of private data in logs */
    public static String       LOG_PRIVACY           = "PRIVACY_LOGS_OMITTED";

    public static final String TAG_STATS             = "STATS";

    /**
     * Null exceptions are ignored. Because isDebugShowStacktraceOn returns true, the full trace is
     * printed through printStackTrace rather than the one-line SemLog form; the file copy is made
     * regardless of that choice.
     */
    private static void logException(String tag, Exception exception) {
        if (exception == null) {
            return;
        }
        if (isDebugShowStacktraceOn()) {
            exception.printStackTrace();
        } else {
            SemLog.i(tag, exception.toString());
        }

        if (isFileLogOn()) {
            FileLogger.log(exception);
        }
    }

    /**
     * Logs the exception through logException; nothing is rethrown to the caller.
     */
    public static void assertException(String tag, Exception exception) {
        logException(tag, exception);

        isDebugAssertOn();
    }

    /**
     * A non-null message is written at error level before the exception itself is logged.
     */
    public static void assertException(String tag, Exception exception, String message) {
        if (message != null) {
            SemLog.e(tag, message);
        }

        assertException(tag, exception);
    }

    /**
     * Returns an empty string, so the tag-and-message overloads write their text unchanged; a
     * non-empty prefix would reach both logcat and the file log.
     */
    private static String getLogPrefix() {
        return "";
    }

    /**
     * Debug messages are written at info level through SemLog.i, and copied to the file log first
     * when file logging is on.
     */
    public static int d(String tag, String message) {
        if (isFileLogOn()) {
            FileLogger.log(tag, getLogPrefix() + message);
        }

        return SemLog.i(tag, getLogPrefix() + message);
    }

    /**
     * Unlike the two-argument form, this overload adds no prefix and writes nothing to the file
     * log.
     */
    public static int d(String tag, String message, Throwable tr) {
        return SemLog.i(tag, message, tr);
    }

    /**
     * obj must be non-null, since its class is read for the prefix; an instance of Foo gives
     * "[Foo] message".
     */
    public static void d(Object obj, String tag, String message) {
        SemLog.i(tag, "[" + obj.getClass().getSimpleName() + "] " + message);

        if (isFileLogOn()) {
            FileLogger.log(tag, "[" + obj.getClass().getSimpleName() + "] " + message);
        }
    }

    /**
     * Delegates to logException, so a null exception produces no output.
     */
    public static void dumpException(String tag, Exception exception) {
        logException(tag, exception);
    }

    public static void dumpException(String tag, Exception exception, String message) {
        if (message != null) {
            SemLog.e(tag, message);
        }

        dumpException(tag, exception);
    }

    /**
     * Error messages go straight to android.util.Log.e rather than through SemLog.
     */
    public static int e(String tag, String message) {
        if (isFileLogOn()) {
            FileLogger.log(tag, getLogPrefix() + message);
        }

        return android.util.Log.e(tag, getLogPrefix() + message);
    }

    /**
     * The file log receives the message and the throwable as two separate entries, while logcat
     * gets both in one call.
     */
    public static int e(String tag, String message, Throwable tr) {
        if (isFileLogOn()) {
            FileLogger.log(tag, getLogPrefix() + message);
            FileLogger.log(tr);
        }

        return android.util.Log.e(tag, getLogPrefix() + message, tr);
    }

    public static void e(Object obj, String tag, String message) {
        android.util.Log.e(tag, "[" + obj.getClass().getSimpleName() + "] " + message);

        if (isFileLogOn()) {
            FileLogger.log(tag, "[" + obj.getClass().getSimpleName() + "] " + message);
        }
    }

    /**
     * Only the message, not the throwable, is copied to the file log here.
     */
    public static void e(Object obj, String tag, String message, Throwable tr) {
        android.util.Log.e(tag, "[" + obj.getClass().getSimpleName() + "] " + message, tr);

        if (isFileLogOn()) {
            FileLogger.log(tag, "[" + obj.getClass().getSimpleName() + "] " + message);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return SemLog.getStackTraceString(tr);
    }

    public static int i(String tag, String message) {
        if (isFileLogOn()) {
            FileLogger.log(tag, getLogPrefix() + message);
        }

        return SemLog.i(tag, getLogPrefix() + message);
    }

    public static int i(String tag, String message, Throwable tr) {
        return SemLog.i(tag, message, tr);
    }

    public static void i(Object obj, String tag, String message) {
        SemLog.i(tag, "[" + obj.getClass().getSimpleName() + "] " + message);

        if (isFileLogOn()) {
            FileLogger.log(tag, "[" + obj.getClass().getSimpleName() + "] " + message);
        }
    }

    /**
     * Obtains the DropBoxManager used by {@link #logToDropBox(String, String)}.
     *
     * @param context
     */
    public static synchronized void initLog(Context context) {
        // The check runs under the class lock, so only the first call looks up the DropBox
        // service; later calls keep that first manager, even when they pass another Context.
        if (dropBoxManager == null) {
            SemLog.i("VmailLog", "dropboxManager instanciated");
            dropBoxManager = (DropBoxManager) context.getSystemService(Context.DROPBOX_SERVICE);
        }
    }

    public static boolean isDebugAssertOn() {
        return true;
    }

    /**
     * Constant true, so logException always prints the full stack trace.
     */
    public static boolean isDebugShowStacktraceOn() {
        return true;
    }

    /**
     * Reads Debug.FILE_LOGGING on every call, so a change to that flag applies from the next
     * message.
     */
    public static boolean isFileLogOn() {
        return Debug.FILE_LOGGING;
    }

    /**
     * Returns false for every tag and level.
     */
    public static boolean isLoggable(String tag, int level) {
        return false;
    }

    /**
     * Messages sent before initLog has obtained the manager are dropped without error.
     */
    public static void logToDropBox(String tag, String msg) {
        if (dropBoxManager != null) {
            dropBoxManager.addText(tag, msg);
        }
    }

    public static void println(String msg) {
        SemLog.i("EmailLog", msg);
    }

    /**
     * Utility function to log a bunch of stats
     * 
     * @param msg
     */
    public static void stats(String msg) {
        // When LOG_STATS is set, the message takes the d path, including its file-log copy.
        if (LOG_STATS) {
            d(TAG_STATS, msg);
        }
    }

    /**
     * Verbose messages, like debug ones, are written at info level.
     */
    public static int v(String tag, String message) {
        if (isFileLogOn()) {
            FileLogger.log(tag, getLogPrefix() + message);
        }

        return SemLog.i(tag, getLogPrefix() + message);
    }

    public static int v(String tag, String message, Throwable tr) {
        return SemLog.i(tag, message, tr);
    }

    public static void v(Object obj, String tag, String message) {
        SemLog.i(tag, "[" + obj.getClass().getSimpleName() + "] " + message);

        if (isFileLogOn()) {
            FileLogger.log(tag, "[" + obj.getClass().getSimpleName() + "] " + message);
        }
    }

    public static int w(String tag, String message) {
        if (isFileLogOn()) {
            FileLogger.log(tag, getLogPrefix() + message);
        }

        return SemLog.w(tag, getLogPrefix() + message);
    }

    public static int w(String tag, String message, Throwable tr) {
        return SemLog.w(tag, message, tr);
    }

    public static void w(Object obj, String tag, String message) {
        SemLog.w(tag, "[" + obj.getClass().getSimpleName() + "] " + message);

        if (isFileLogOn()) {
            FileLogger.log(tag, "[" + obj.getClass().getSimpleName() + "] " + message);
        }
    }

    /**
     * Logs only the throwable, with no message and no file-log copy.
     */
    public static void w(String tag, Throwable tr) {
        SemLog.w(tag, tr);
    }

    /**
     * wtf calls go to SemLog with no file-log copy.
     */
    public static int wtf(String tag, String message) {
        return SemLog.wtf(tag, message);
    }

    public static int wtf(String tag, String message, Throwable tr) {
        return SemLog.wtf(tag, message, tr);
    }
}
