/*
 * Collects a diagnostic bundle by running two shell commands, saving each one's standard output as
 * a text file in the VisualVoiceMail folder on external storage, and zipping both files into
 * vmaildump.zip in the same folder. dumpFiles sets the order: both text files must be written
 * before zipDumpFiles reads them back. Each method rebuilds its paths from the external storage
 * directory, and no state is kept between calls. Every failure is printed and swallowed, so
 * callers get no signal when the dump is empty or partial.
 */
package com.samsung.vvm.activity;

import android.os.Environment;

import com.samsung.android.util.SemLog;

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
    /**
     * Runs the command through Runtime.exec and reads only its standard output, line by line, into
     * memory. It then writes the whole buffer to the file in the platform default charset.
     */
    private static void writeCommandOutput(final String fileName, final String command) {
        // For example, "logcat_dumpstate.txt" resolves to <external
        // storage>/VisualVoiceMail/logcat_dumpstate.txt; FileOutputStream does not create that
        // folder, so a missing folder throws here and lands in the catch.
        final String file = Environment.getExternalStorageDirectory().toString() +
                "/VisualVoiceMail/" + fileName;
        final File vmailDumpFile = new File(file);
        FileOutputStream f = null;
        FileOutputStream out = null;
        OutputStreamWriter outputWriter = null;
        Process c = null;
        BufferedReader reader = null;
        try {
            f = new FileOutputStream(vmailDumpFile);
            c = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(c.getInputStream(),
                    Charset.defaultCharset()));
            final StringBuilder sb = new StringBuilder();
            final String separator = "\n";
            if (!vmailDumpFile.createNewFile()) {
                SemLog.e("UnifiedVVM_NotificationHelper", "file creation failed file=" + vmailDumpFile.getName());
            }
            out = new FileOutputStream(vmailDumpFile);
            outputWriter = new OutputStreamWriter(out, Charset.defaultCharset());
            String line;
            // readLine strips line terminators, so each line gets "\n" added back; the loop ends
            // when the process closes its output, which for "logcat -d" happens after the buffered
            // log is printed.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append(separator);
            }
            outputWriter.append(sb);
            outputWriter.close();
            out.close();
        } catch (final Exception e2) {
            e2.printStackTrace();
        } finally {
            // The process is destroyed whether or not reading succeeded; the streams closed
            // earlier in the try are closed again here, which has no effect on these stream
            // classes.
            if (c != null) {
                c.destroy();
            }
            try {
                if (reader != null) {
                    reader.close();
                }
                if (f != null) {
                    f.close();
                }
                if (out != null) {
                    out.close();
                }
                if (outputWriter != null) {
                    outputWriter.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the archive with DEFLATED compression, copying each dump file through a shared
     * 2048-byte buffer. The input list is fixed at the two names written by dumpFiles.
     */
    private static void zipDumpFiles() {
        final String zipName = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/" +
                "vmaildump.zip";
        final String[] files = new String[2];
        files[0] = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/" +
                "vmail_dumpstate.txt";
        files[1] = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/" +
                "logcat_dumpstate.txt";
        ZipOutputStream out = null;
        FileOutputStream dest = null;
        FileInputStream fi = null;
        BufferedInputStream origin = null;
        try {
            System.out.println("Creating ZIP: " + zipName);
            dest = new FileOutputStream(zipName);
            out = new ZipOutputStream(dest);
            out.setMethod(ZipOutputStream.DEFLATED);
            final byte[] data = new byte[2048];
            for (int i = 0; i < 2; ++i) {
                fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi);
                // The entry name is the file's full absolute path, so unpacking the archive
                // recreates that directory structure rather than two bare file names.
                final ZipEntry entry = new ZipEntry(files[i]);
                System.out.print("\tAdding: " + entry.getName());
                out.putNextEntry(entry);
                int count;
                // read returns -1 at end of file and may fill less than the buffer, so only count
                // bytes are written each pass.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                out.flush();
                System.out.println(", done.");
                // closeEntry finishes the current compressed entry before the next putNextEntry
                // starts the second file.
                out.closeEntry();
                origin.close();
            }
            out.close();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dest != null) {
                    dest.close();
                }
                if (fi != null) {
                    fi.close();
                }
                if (origin != null) {
                    origin.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (final IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Runs synchronously and blocks until both processes exit and the zip is written. The order
     * matters because the zip step reads the two text files produced just before it.
     */
    public static void dumpFiles() {
        writeCommandOutput("vmail_dumpstate.txt", "dumpsys activity service VmailService");
        writeCommandOutput("logcat_dumpstate.txt", "logcat -d");
        zipDumpFiles();
    }

    /**
     * Lets an instance be handed to a Thread or executor so the blocking dump runs off the
     * caller's thread; the instance holds no state of its own.
     */
    @Override
    public void run() {
        dumpFiles();
    }
}
