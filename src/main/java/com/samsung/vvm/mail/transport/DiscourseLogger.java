package com.samsung.vvm.mail.transport;

import com.google.common.collect.EvictingQueue;
import com.samsung.vvm.utils.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the last few lines of a conversation or log topic (commands sent, responses received,
 * plain notes) so they can be written to logcat after an error, or into a dump.
 */
public class DiscourseLogger {
    private static final String TAG = "UnifiedVVM_DiscourseLogger";

    private final EvictingQueue<String> mBuffer;
    private final boolean mTimestamped;

    public DiscourseLogger(int size) {
        this(size, false);
    }

    /**
     * @param size        how many entries are kept; older ones drop out
     * @param timestamped whether each entry is stamped with the time it was added
     */
    public DiscourseLogger(int size, boolean timestamped) {
        mBuffer = EvictingQueue.create(size);
        mTimestamped = timestamped;
    }

    public void addSentCommand(String command) {
        add(">>> " + command);
    }

    public void addReceivedLine(String line) {
        add("<<< " + line);
    }

    public void logString(String s) {
        add(s);
    }

    private synchronized void add(String s) {
        if (mTimestamped) {
            s = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + s;
        }
        mBuffer.add(s);
    }

    /**
     * Writes the kept entries to logcat and clears them, so the next call shows only what came
     * after.
     */
    public void logLastDiscourse() {
        logLastDiscourse(false);
    }

    /**
     * Writes the kept entries to logcat; they are cleared unless keepEntries.
     */
    public synchronized void logLastDiscourse(boolean keepEntries) {
        if (mBuffer.isEmpty()) {
            return;
        }
        Log.w(TAG, "Last network activities:");
        for (String line : mBuffer) {
            Log.w(TAG, line);
        }
        if (!keepEntries) {
            mBuffer.clear();
        }
    }

    /**
     * Prints the kept entries, one a line, each after indent. The entries are kept.
     */
    public synchronized void logLastDiscourse(PrintWriter pw, String indent) {
        for (String line : mBuffer) {
            pw.println(indent + line);
        }
    }
}
