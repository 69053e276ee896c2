/*
 * Debug screen that lists the dump zip under the VisualVoiceMail folder on external storage (only
 * if it exists) and shows panic text passed in the "content" extra. It offers two ways out: the
 * send button emails the dump through a chooser and closes the screen, and tapping a list row
 * opens that file in a zip viewer. Both paths turn the file into a FileProvider content URI and
 * grant read access, so the receiving app can open it.
 */
package com.samsung.vvm;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.samsung.vvm.activity.setup.AccountSettings;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DebugActivity extends AppCompatActivity {
    /** The app's FileProvider, through which other apps read the dump. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.samsung.vvm.fileprovider";
    private Button sendReportButton;
    private ListView reportListView;
    private TextView panicTextView;
    /**
     * Built once in onCreate; the list adapter and the row-click handler both index this same
     * list, so a row position maps directly to a file name.
     */
    private List<String> reportFiles;
    /**
     * Static helper that opens the account settings screen for accountId from the caller's
     * activity, passing null as the third argument to AccountSettings.
     */
    public static void actionSettings(AppCompatActivity activity, long accountId) {
        Intent i = AccountSettings.createAccountSettingsIntent(activity, accountId, null);
        activity.startActivity(i);
    }

    /**
     * Builds an ACTION_SEND_MULTIPLE intent whose subject carries the current time in "MM-dd
     * HH:mm:ss" form. It attaches the dump when present and hands the intent to a chooser, so the
     * user picks the mail app.
     */
    private void sendReportEmail() {
        ArrayList<Uri> reportFileNames = new ArrayList<Uri>();
        // Locale.ENGLISH keeps the subject's digits and separators the same whatever the device
        // locale is.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ENGLISH);
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "vvm-debug@reports.example" });
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        String subject = "Vmail Bug Report: - " + format.format(cal.getTime());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,subject);

        String filename = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/vmaildump.zip";
        File file = new File(filename);

        // When the dump is missing, EXTRA_STREAM is an empty list and the message still goes out,
        // just without an attachment.
        if (file.exists()) {
            Uri uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, file);
            reportFileNames.add(uri);
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, reportFileNames);
        // Without this grant the chosen app receives the content URI but cannot read the file
        // behind it.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(sendIntent, "Send email..."));
    }

    /**
     * Returns at most one name; an empty result leaves the ListView with no rows.
     */
    private List<String> listReportFiles() {
        List<String> reportFiles = new ArrayList<>();
        // Only list report files that exist
        if (hasReportFile("vmaildump.zip")) reportFiles.add("vmaildump.zip");
        return reportFiles;
    }

    /**
     * Resolves the name relative to the VisualVoiceMail folder on external storage, the same base
     * path that sendReportEmail and the click handler use.
     */
    private boolean hasReportFile(String fileName) {
        String filename = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/" + fileName;
        File file = new File(filename);
        return file.exists();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_activity);
        setTitle("Debug");

        // The list is filled before the adapter is created and is never refreshed, so a dump
        // written while the screen is open only appears after the activity is recreated.
        reportFiles = listReportFiles();
        reportListView = (ListView) findViewById(R.id.debug_report_list);
        sendReportButton = (Button) findViewById(R.id.debug_send_report);
        panicTextView = (TextView) findViewById(R.id.panic_content);

        Intent intent = getIntent();
        // The panic text is replaced only for a non-empty extra; otherwise the view keeps whatever
        // the layout gives it.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("content"))) {
            panicTextView.setText(intent.getStringExtra("content"));
        }

        sendReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReportEmail();
                // Finishing right after launching the chooser closes the debug screen once the
                // report has been handed off.
                finish();
            }
        });
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, reportFiles);

        reportListView.setAdapter(arrayAdapter);
        reportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = Environment.getExternalStorageDirectory().toString() + "/VisualVoiceMail/" + reportFiles.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The zip MIME type lets the system offer apps that can open archives for the
                // content URI.
                intent.setDataAndType(FileProvider.getUriForFile(DebugActivity.this, FILE_PROVIDER_AUTHORITY,
                        new File(filename)), "application/zip");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });
    }
}
