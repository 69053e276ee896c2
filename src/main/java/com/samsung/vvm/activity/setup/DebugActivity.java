/*
 * Shows a debug screen that lists the dump archive when it exists in the VisualVoiceMail folder on
 * external storage. It also displays any text passed in the launching intent's "content" extra.
 * The user can open the archive in a zip viewer or send it by email. onCreate builds the list once
 * from getFilesName, so a file that appears later is not listed until the activity is created
 * again. The send button calls emailFiles and then closes the screen.
 */
package com.samsung.vvm.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.vvm.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DebugActivity extends Activity {

    private TextView mPanicContent;
    private ListView mList;
    private Button mSend;
    /**
     * File names found when the screen was created; list item positions index straight into this
     * list.
     */
    private List<String> fileList;
    private static final String LOGCAT_DUMPSTATE_ZIP = "vmaildump.zip";

    private static final String SVL_EMAIL = "bugreport@mailhost.example";
    private static final String FILE = "file://";

    private void emailFiles() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        // "HH" is a 24-hour field, so 14:05:09 prints as 14:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss");
        // ACTION_SEND_MULTIPLE takes a list of attachments under EXTRA_STREAM; here that list
        // holds at most the one dump archive.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {
            SVL_EMAIL
        });
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        String subject = "Vmail Bug Report: - " + sdf.format(cal.getTime());
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        String logcatDumpFile = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/"
                + LOGCAT_DUMPSTATE_ZIP;
        File logcatDump = new File(logcatDumpFile);
        // When the archive is missing, the intent is still sent with an empty attachment list, so
        // the mail carries only recipient and subject.
        if (logcatDump.exists()) {
            Uri dumpUri = Uri.parse(FILE + logcatDump);
            uris.add(dumpUri);
        }
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        // The chooser lets the user pick which app handles the send intent.
        startActivity(Intent.createChooser(emailIntent, "Send email..."));
    }

    private List<String> getFilesName() {
        List<String> files = new ArrayList<String>();
        // Only the one known archive name is checked, so the returned list has zero or one entry.
        if (isFileExists(LOGCAT_DUMPSTATE_ZIP)) {
            files.add(LOGCAT_DUMPSTATE_ZIP);
        }
        return files;
    }

    private boolean isFileExists(String fileName) {
        String dumpFile = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/"
                + fileName;
        File file = new File(dumpFile);
        return file.exists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        setTitle("Debug");
        fileList = getFilesName();
        mList = (ListView) findViewById(R.id.debug_report_list);
        mSend = (Button) findViewById(R.id.debug_send_report);
        mPanicContent = (TextView) findViewById(R.id.panic_content);

        Intent intent = getIntent();
        // If the extra is absent or empty, the panel keeps the text set by the layout.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("content"))) {
            mPanicContent.setText(intent.getStringExtra("content"));
        }

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailFiles();
                // finish() closes this screen right after the chooser is started, since the
                // chooser runs as a separate activity.
                finish();
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileList);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Listed files live in the same folder that isFileExists() checks
                String dumpFile = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/"
                        + fileList.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(FILE + dumpFile);
                // Giving the type as application/zip lets the system offer an app that can open
                // archives.
                intent.setDataAndType(uri, "application/zip");
                startActivity(intent);
            }
        });
    }

}
