/*
 * Posts a debug notification carrying a text message and can also collect diagnostic dumps, but
 * only when Debug.ENABLE_PANIC_NOTIFY is set. When a dump is requested, postNotification starts a
 * thread that runs this Runnable, whose run calls dumpFiles. dumpFiles runs a dumpsys command and
 * logcat, saves each output as a text file under the VisualVoiceMail directory of external
 * storage, and then packs both files into one zip. The zip step reads the files written just
 * before it, so it must run after both writes. Notification ids come from a static counter that
 * every post shares.
 */
package com.samsung.vvm.dump;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.setup.DebugActivity;
import com.samsung.vvm.debug.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NotificationHelper implements Runnable {

    private static final String TAG = "NotificationHelper";
    private static final String CONTENT_TITLE = "Panic event occured";
    private static final String LOGCAT_DUMP_COMMAND = "logcat -d";

    private static final String VMAIL_DUMP_COMMAND = "dumpsys activity service VmailService";
    private static final String VMAIL_DUMPSTATE = "vmail_dumpstate.txt";
    private static final String LOGCAT_DUMPSTATE = "logcat_dumpstate.txt";
    private static final String LOGCAT_DUMPSTATE_ZIP = "vmaildump.zip";
    /**
     * Each posted notification takes the current value as its id and then increments it, so the
     * first post uses 5 and the next uses 6. Posts therefore sit side by side instead of replacing
     * one another.
     */
    private static int NOTIFICATION_COUNT = 5;

    /**
     * Runs the two commands in order and then zips their output files; zipIt opens exactly the two
     * paths written here.
     */
    public static void dumpFiles() {
        writeFile(VMAIL_DUMPSTATE, VMAIL_DUMP_COMMAND);
        writeFile(LOGCAT_DUMPSTATE, LOGCAT_DUMP_COMMAND);

        zipIt();
    }

    /**
     * Nothing happens unless panic notification is enabled. With logDump set, the dump runs on its
     * own thread named vmailNotification, so this method posts the notification without waiting
     * for the commands to finish.
     */
    public static void postNotification(Context context, String textToDisplay, boolean notify, boolean logDump) {
        if (Debug.ENABLE_PANIC_NOTIFY) {
            if (logDump) {
                new Thread(new NotificationHelper(), "vmailNotification").start();
            }

            // DebugActivity receives the notification text in the "content" extra.
            Intent notificationIntent = new Intent(Vmail.getAppContext(), DebugActivity.class);
            notificationIntent.putExtra("content", textToDisplay);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // Setup the Content Intent
            PendingIntent pIntent = PendingIntent.getActivity(context, 1,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(CONTENT_TITLE);
            builder.setContentText(textToDisplay);
            builder.setSmallIcon(R.drawable.vvm_noitems);
            builder.setContentIntent(pIntent).build();

            // Constructing the style with the builder attaches it to that builder, so the build
            // below shows the full text when the notification is expanded.
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
            bigTextStyle.bigText(textToDisplay);

            Notification n = builder.build();
            // FLAG_AUTO_CANCEL makes the system remove the notification once the user taps it.
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            mNotificationManager.notify(NOTIFICATION_COUNT++, n);
        }
    }

    /**
     * Runs the command, reads all of its standard output line by line into a StringBuilder, adding
     * a newline after each line, and writes the result to <external
     * storage>/VisualVoiceMail/<fileName>, overwriting any earlier content. Every exception is
     * printed and swallowed. If the directory is missing or the command fails, the file is left
     * absent or empty, and the zip step runs anyway.
     */
    private static void writeFile(String fileName, String command) {
        String filename = Environment.getExternalStorageDirectory().toString()
                + "/VisualVoiceMail/" + fileName;
        File emailFile = new File(filename);

        FileOutputStream emailFos = null;
        FileOutputStream fOut = null;
        OutputStreamWriter myOutWriter = null;

        try {
            emailFos = new FileOutputStream(emailFile);

            // Runtime.exec(String) splits the command on whitespace, so "logcat -d" runs logcat
            // with -d, which dumps the log and exits. That exit ends the read loop below.
            java.lang.Process p = Runtime.getRuntime().exec(command);

            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream(),
                    Charset.defaultCharset()));
            String line = null;
            StringBuilder log = new StringBuilder();

            // A false result is only logged; writing continues either way.
            if (!emailFile.createNewFile()) {
                SemLog.e(TAG, "file creation failed file=" + emailFile.getName());
            }

            // Opening a new stream on the file truncates it, so only the command output gathered
            // below ends up in it.
            fOut = new java.io.FileOutputStream(emailFile);
            myOutWriter = new java.io.OutputStreamWriter(fOut, Charset.defaultCharset());
            while ((line = reader.readLine()) != null) {
                log.append(line);
                log.append('\n');
            }

            myOutWriter.append(log);
            myOutWriter.close();
            fOut.close();
        }
        catch (Exception exp) {
            exp.printStackTrace();
        }
        finally {
            try {
                if (emailFos != null) {
                    emailFos.close();
                }

                if (fOut != null) {
                    fOut.close();
                }

                if (myOutWriter != null) {
                    myOutWriter.close();
                }
            }
            catch (IOException exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Writes both dump files as compressed entries into vmaildump.zip in the same directory,
     * copying each in 2048-byte chunks. Entry names are the full absolute paths of the files. Any
     * IOException, such as a missing input file, aborts the loop, so later files are left out and
     * the error is only printed.
     */
    private static void zipIt() {
        String archiveFileName = Environment.getExternalStorageDirectory().toString()
                + "/VisualVoiceMail/" + LOGCAT_DUMPSTATE_ZIP;
        String[] fileNamesArray = new String[] {
                Environment.getExternalStorageDirectory().toString()
                        + "/VisualVoiceMail/" + VMAIL_DUMPSTATE,
                Environment.getExternalStorageDirectory().toString()
                        + "/VisualVoiceMail/" + LOGCAT_DUMPSTATE
        };

        BufferedInputStream sourceStream = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        ZipOutputStream targetStream = null;

        try {
            System.out.println("Creating ZIP: " + archiveFileName);
            fos = new FileOutputStream(archiveFileName);
            targetStream = new ZipOutputStream(fos);
            // With DEFLATED, the stream works out each entry's size and CRC itself, whereas STORED
            // would need them set before putNextEntry.
            targetStream.setMethod(ZipOutputStream.DEFLATED);

            // compress all the files
            for (int i = 0; i < fileNamesArray.length; i++) {
                fis = new FileInputStream(fileNamesArray[i]);
                sourceStream = new BufferedInputStream(fis);

                // add entry to zip stream
                ZipEntry theEntry = new ZipEntry(fileNamesArray[i]);
                System.out.print("\tAdding: " + theEntry.getName());
                targetStream.putNextEntry(theEntry);

                // read and write to zip stream
                byte[] data = new byte[2048];
                int byteCount;
                // read returns -1 at end of file and may return fewer than 2048 bytes, so only
                // byteCount bytes are written on each pass.
                while ((byteCount = sourceStream.read(data, 0, 2048)) != -1) {
                    targetStream.write(data, 0, byteCount);
                }

                targetStream.flush();
                System.out.println(", done.");

                // close the zip entry
                targetStream.closeEntry();
                sourceStream.close();
            }

            // Closing the ZipOutputStream writes the central directory, without which the archive
            // cannot be read.
            targetStream.close();

        }
        catch (IOException exp) {
            exp.printStackTrace();
        }
        finally {
            try {

                if (fos != null) {
                    fos.close();
                }

                if (fis != null) {
                    fis.close();
                }

                if (sourceStream != null) {
                    sourceStream.close();
                }

                if (targetStream != null) {
                    targetStream.close();
                }

            }
            catch (IOException exp) {
                exp.printStackTrace();
            }
        }

    }

    /**
     * Runs on the thread started by postNotification, keeping the command execution and file I/O
     * off the caller's thread.
     */
    @Override
    public void run() {
        dumpFiles();
    }
}
