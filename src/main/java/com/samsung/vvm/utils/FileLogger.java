package com.samsung.vvm.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to a text file in the VisualVoiceMail folder of external storage, next to the
 * debug dumps. Log calls it while Debug.FILE_LOGGING (the SD card logging debug setting) is on.
 * It must not log through Log itself; a failed write is dropped.
 */
public class FileLogger {
    private static final String LOG_FILE_NAME = "vmaillog.txt";

    private static final SimpleDateFormat sDateFormat =
            new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    private static File getLogFile() {
        final File dir = new File(Environment.getExternalStorageDirectory(), "VisualVoiceMail");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, LOG_FILE_NAME);
    }

    public static synchronized void log(String tag, String msg) {
        try (PrintWriter writer = new PrintWriter(new FileWriter(getLogFile(), true))) {
            writer.println(sDateFormat.format(new Date()) + " " + tag + ": " + msg);
        } catch (IOException e) {
            // Nowhere to report it without recursing into Log.
        }
    }

    public static synchronized void log(Throwable tr) {
        if (tr == null) {
            return;
        }
        try (PrintWriter writer = new PrintWriter(new FileWriter(getLogFile(), true))) {
            tr.printStackTrace(writer);
        } catch (IOException e) {
            // Nowhere to report it without recursing into Log.
        }
    }
}
