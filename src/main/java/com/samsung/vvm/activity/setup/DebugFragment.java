/*
 * Provides a debug screen that shows build and account details, lets a tester switch diagnostic
 * flags and tune limits, and runs one-off actions such as sending a status SMS, deleting greetings
 * or emailing a dump. onCreateView inflates the layout, resolves the first VoLTE account id and
 * the Preferences store, and then the init helpers fill each widget from a stored or static value.
 * This fragment is the shared click and checked-change listener for every widget it wires. Most
 * toggles write both a Debug static flag, which takes effect at once, and the stored preference.
 * Edited numbers and eligibility strings are read back only in onDestroy, which relies on the view
 * fields still being assigned.
 */
package com.samsung.vvm.activity.setup;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.NotificationHelper;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteConstants;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.debug.Preferences;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Acts as its own listener for every button and checkbox it wires, so onClick and onCheckedChanged
 * both dispatch on the view id.
 */
public class DebugFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String logTag = "UnifiedVVM_" + DebugFragment.class.getSimpleName();

    private EditText mediaCallInterruptWaitEdit;
    private TextView versionText;
    private Button sendReportButton;
    private Button dumpReportButton;
    private Button nutActivitiesButton;
    private Button sendStatusSmsButton;
    private Button deleteGreetingsButton;
    private CheckBox debugLoggingCheckBox;
    private CheckBox sdDebugLoggingCheckBox;
    private CheckBox forwardSmsCheckBox;
    private CheckBox markAsUnheardCheckBox;
    private CheckBox cocktailCheckBox;
    private CheckBox edgeNotifyCheckBox;
    private CheckBox downloadOnlyHeadersCheckBox;
    private CheckBox mediaErrorFrameworkCheckBox;
    /**
     * Debug preference store, assigned in onCreateView before the init helpers that read it run;
     * it is null until then.
     */
    private Preferences preferences;
    private CheckBox lowMemoryCheckBox;
    private TextView spgUrlText;
    private TextView vmgUrlText;
    private TextView fteligibleText;
    private TextView poeligibleText;
    private EditText fteligibleEdit;
    private EditText poeligibleEdit;
    private EditText inboxFullLimitEdit;
    private CheckBox inboxFullLimitCheckBox;
    private CheckBox postNotificationCheckBox;
    /**
     * Id of the first VoLTE account, used to scope every Preference read and write here; it stays
     * -1 until onCreateView resolves it.
     */
    private long accountId = -1L;
    private EditText inboxAlmostFullThresholdEdit;
    private LinearLayout inboxAlmostFullParent;
    private LinearLayout inboxFullParent;

    /**
     * Returns the newest file directly inside dir by sorting the listing on last-modified time,
     * descending, so index 0 is the most recent. For example, files stamped 100, 300 and 200 sort
     * to 300, 200, 100. Returns null when the path lists nothing or cannot be listed.
     */
    public static File lastFileModified(String dir) {
        File fl = new File(dir);
        File[] files = fl.listFiles();
        if (files == null || files.length == 0)
            return null;
        Arrays.sort(files, new Comparator<File>() {
            public int compare(final File f1, final File f2) {
                // Comparing f2 against f1, rather than f1 against f2, is what makes the order
                // descending.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });
        System.out.println(Arrays.asList(files));
        return files[0];
    }

    /**
     * Walks the cursor from getNonCdgGreetingsCursor and asks the Controller to delete each
     * greeting by id. Any exception stops the walk and is only printed. The finally block closes a
     * non-null cursor on every path, including the early return.
     */
    private void deleteGreetingMessages() {
        Context context = Vmail.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = VolteUtility.getNonCdgGreetingsCursor(resolver);
            // A null or empty cursor means there is nothing to delete.
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            do {
                VmailContent.Message greeting = (VmailContent.Message) VmailContent.getContent(cursor,
                        VmailContent.Message.class);
                // Rows that do not map to a Message are skipped, so the loop does not abort.
                if (greeting != null) {
                    Controller.getInstance(Vmail.getAppContext()).deleteMessage(greeting.mId);
                }
            } while (cursor.moveToNext());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Hides some options when the screen was opened with the "debug" name extra.
     */
    private void hideOptionalViews() {
        // Runs from onCreateView, where the fragment is attached, so getActivity and its intent
        // are available.
        Intent intent = getActivity().getIntent();
        String name = intent.getStringExtra("name");

        // Only the literal name debug, in any letter case, hides the edge, media-error and
        // inbox-limit rows. With no extra or any other name, every row stays visible.
        if (!TextUtils.isEmpty(name) && "debug".equalsIgnoreCase(name)) {
            cocktailCheckBox.setVisibility(View.GONE);
            edgeNotifyCheckBox.setVisibility(View.GONE);
            mediaErrorFrameworkCheckBox.setVisibility(View.GONE);
            inboxAlmostFullParent.setVisibility(View.GONE);
            inboxFullParent.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the wait time typed into the call-interrupt field when the keyboard Done action
     * fires. Non-numeric text is ignored, and so is any value under 5000. Typing 3000 leaves both
     * the stored preference and Debug.MEDIA_CALL_INTERRUPT_TIME unchanged, while 6000 updates
     * both.
     */
    private void applyMediaCallInterruptWaitTime() {
        String displayValue = mediaCallInterruptWaitEdit.getText().toString();
        if (displayValue != null && displayValue.length() > 0) {
            int value;
            try {
                value = Integer.parseInt(displayValue);
            } catch (NumberFormatException e) {
                return;
            }
            if (value >= 5000) {
                preferences.setMediaDebugCallInterruptWaitTime(value);
                Debug.MEDIA_CALL_INTERRUPT_TIME = value;
            }
        }
    }

    /**
     * Shows a toast and then a confirmation dialog. Only the OK button builds and sends the
     * intent, so cancelling with back or an outside touch sends nothing.
     */
    private void sendReport() {
        Toast.makeText(getActivity(), "Sending Report. Please wait...", Toast.LENGTH_SHORT).show();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIconAttribute(android.R.attr.alertDialogIcon);
        alert.setTitle("Send Report");
        alert.setCancelable(true);
        alert.setMessage("Please use only the Corporate email account to share the report");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // ACTION_SEND_MULTIPLE lets the stream extra carry a list of URIs, and the body
                // text is likewise put as a string list.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intent.setType("text/plain");

                ArrayList<String> messages = new ArrayList<String>();
                messages.add("Vmail Bug Report information");
                intent.putStringArrayListExtra(Intent.EXTRA_TEXT, messages);

                String[] to = {"bugreports@mailbox.example"};
                intent.putExtra(Intent.EXTRA_EMAIL, to);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());
                // The subject carries the current month-day and a 12-hour clock time with no AM/PM
                // marker.
                intent.putExtra(Intent.EXTRA_SUBJECT, "Bug Report: Vmail - " +
                        new SimpleDateFormat("MM-dd hh:mm:ss").format(cal.getTime()));

                ArrayList<Uri> uris = new ArrayList<Uri>();
                String path = Environment
                        .getExternalStorageDirectory().toString() + "/VisualVoiceMail/vmaildump.zip";
                // The dump zip is attached only if it already exists in the external storage
                // folder. Otherwise the mail goes out with an empty stream list.
                File file = new File(path);
                if (file.exists()) {
                    uris.add(Uri.parse("file://" + file));
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // When no app can handle the chooser, a toast reports it, and the dialog still
                // closes afterwards.
                try {
                    startActivity(Intent.createChooser(intent, "Send email..."));
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.activity_not_found),
                            Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }

        });
        alert.show();
    }

    /**
     * Asks before enabling SMS forwarding. The dialog is not cancelable, so the user must pick OK
     * or Cancel. OK stores the preference and sets Debug.SEND_SMS_TO_SELF. Cancel unchecks the
     * box, which re-enters onCheckedChanged with false and so also clears the stored preference.
     */
    private void confirmSendSms() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setIconAttribute(android.R.attr.alertDialogIcon);
        alert.setTitle("Send Report");
        alert.setCancelable(false);
        alert.setMessage("This will send SMS from your phone. Ok?");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // The box is already checked when this runs, so this call fires no second change
                // event.
                forwardSmsCheckBox.setChecked(true);
                preferences.setSmsForwardingStatus(true);
                Debug.SEND_SMS_TO_SELF = true;
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                forwardSmsCheckBox.setChecked(false);
                Debug.SEND_SMS_TO_SELF = false;
            }
        });
        alert.show();
    }

    /**
     * Fills the version line and wires the action buttons and the SMS forwarding box. It reads the
     * preferences field, so onCreateView must assign that field before calling this.
     */
    private void initVersionAndButtons(View view, long accountId, Context activityContext) {
        versionText = UiUtilities.getView(view, R.id.version);
        versionText.setText(activityContext.getString(R.string.debug_version_fmt).toString() + " "
                + Device.getSoftwareVersion(activityContext));

        sendStatusSmsButton = UiUtilities.getView(view, R.id.send_status_sms);
        sendStatusSmsButton.setOnClickListener(this);

        sendReportButton = UiUtilities.getView(view, R.id.debug_send_report);
        sendReportButton.setOnClickListener(this);
        deleteGreetingsButton = UiUtilities.getView(view, R.id.delete_greetings);
        deleteGreetingsButton.setOnClickListener(this);
        dumpReportButton = UiUtilities.getView(view, R.id.debug_dump_report);
        dumpReportButton.setOnClickListener(this);
        nutActivitiesButton = UiUtilities.getView(view, R.id.nut_activities);
        nutActivitiesButton.setOnClickListener(this);

        forwardSmsCheckBox = (CheckBox)view.findViewById(R.id.debug_view_forward_sms);
        forwardSmsCheckBox.setChecked(preferences.getSmsForwardingStatus());
        forwardSmsCheckBox.setOnCheckedChangeListener(this);

        spgUrlText = (TextView)view.findViewById(R.id.spg_url);
        // The URL fields are made non-focusable, so they display text but don't take input focus.
        spgUrlText.setFocusable(false);
        vmgUrlText = (TextView)view.findViewById(R.id.vmg_url);
        vmgUrlText.setFocusable(false);
        // Staging URLs are shown only on engineering builds or when the account has the
        // test-harness key. Otherwise the views keep the visibility set in the layout.
        if (Device.IS_BUILD_TYPE_ENG
                || Preference.containsKey(accountId, "from_test_harness_app")) {
            spgUrlText.setVisibility(View.VISIBLE);
            vmgUrlText.setVisibility(View.VISIBLE);
            spgUrlText.setText(Preference.getString("stagingspgurl", accountId));
            vmgUrlText.setText(Preference.getString("statgingvmgurl", accountId));
        }
    }

    /**
     * Sets each checkbox from its Debug static or stored preference before attaching the listener,
     * so loading the initial state fires no callback. The media-error box at the end is the
     * exception.
     */
    private void initCheckBoxes(View view, Preferences preferences) {
        debugLoggingCheckBox = UiUtilities.getView(view, R.id.debug_logging);
        debugLoggingCheckBox.setChecked(Debug.DEBUG);
        debugLoggingCheckBox.setOnCheckedChangeListener(this);

        sdDebugLoggingCheckBox = UiUtilities.getView(view, R.id.sd_debug_logging);
        sdDebugLoggingCheckBox.setChecked(Debug.FILE_LOGGING);
        sdDebugLoggingCheckBox.setOnCheckedChangeListener(this);

        markAsUnheardCheckBox = (CheckBox)view.findViewById(R.id.debug_view_enable_markas_unheard);
        markAsUnheardCheckBox.setChecked(preferences.getEnableMarkAsUnheard());
        markAsUnheardCheckBox.setOnCheckedChangeListener(this);

        postNotificationCheckBox = (CheckBox)view.findViewById(R.id.debug_post_notification);
        postNotificationCheckBox.setChecked(preferences.getPostPanicNotification());
        postNotificationCheckBox.setOnCheckedChangeListener(this);

        cocktailCheckBox = (CheckBox)view.findViewById(R.id.debug_view_enable_cocktail);
        cocktailCheckBox.setChecked(preferences.getEnableCocktail());
        cocktailCheckBox.setOnCheckedChangeListener(this);

        edgeNotifyCheckBox = (CheckBox)view.findViewById(R.id.debug_notify_edge);
        edgeNotifyCheckBox.setChecked(preferences.getEnableEdgeNotify());
        edgeNotifyCheckBox.setOnCheckedChangeListener(this);

        lowMemoryCheckBox = (CheckBox)view.findViewById(R.id.debug_view_enable_low_memory);
        lowMemoryCheckBox.setChecked(preferences.isLowMemory());
        lowMemoryCheckBox.setOnCheckedChangeListener(this);

        downloadOnlyHeadersCheckBox = (CheckBox)view
                .findViewById(R.id.debug_download_only_headers);
        // Outside engineering builds the header-only box is hidden and gets no listener, so
        // Debug.DOWNLOAD_ONLY_HEADRES can't be changed from this screen.
        if (!Device.IS_BUILD_TYPE_ENG) {
            downloadOnlyHeadersCheckBox.setVisibility(View.GONE);
        } else {
            downloadOnlyHeadersCheckBox.setChecked(Debug.DOWNLOAD_ONLY_HEADRES);
            downloadOnlyHeadersCheckBox.setOnCheckedChangeListener(this);
        }

        mediaErrorFrameworkCheckBox = (CheckBox)view.findViewById(R.id.media_error_framework);
        // Here the listener is attached first. If the stored value differs from the layout's
        // initial state, the callback runs and copies it into Debug.ENABLE_MEDIA_ERROR_FRAMEWORK.
        mediaErrorFrameworkCheckBox.setOnCheckedChangeListener(this);
        mediaErrorFrameworkCheckBox.setChecked(preferences.isMediaErrorFrameworkEnabled());
    }

    /**
     * Called from onDestroy. A checked box stores the edited limit for the account. An unchecked
     * box removes the key, so loadMailboxFullLimit falls back to the default next time. Empty or
     * non-numeric text throws NumberFormatException, which is logged only when lifecycle and debug
     * logging are on, and the previously stored value is left as it was.
     */
    private void saveMailboxFullLimit() {
        try {
            if (inboxFullLimitCheckBox.isChecked()) {
                Preference.putInt("debug_mailboxfull_limit",
                        Integer.valueOf(inboxFullLimitEdit.getText().toString()), accountId);
            } else {
                // No, then remove the limit
                Preference.remove(accountId, "debug_mailboxfull_limit");
            }
        } catch (NumberFormatException e) {
            if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
                Log.e(logTag, "Wrong number entered");
            }
        }
    }

    private void openLaunchActivity() {
        startActivity(new Intent(getActivity(), LaunchActivity.class));
    }

    /**
     * Shows the stored override if the key exists; otherwise it shows the default that
     * onCreateView chose from the device type. A stored 250 appears as the text 250 whatever the
     * default is.
     */
    private void loadMailboxFullLimit(int defaultLimit) {
        if (Preference.containsKey(accountId, "debug_mailboxfull_limit")) {
            inboxFullLimitEdit
                    .setText(Integer.toString(Preference.getInt("debug_mailboxfull_limit",
                            accountId)));
        } else {
            inboxFullLimitEdit.setText(Integer.toString(defaultLimit));
        }
    }

    /**
     * Shared handler for every checkbox wired in this fragment, dispatched on view id. Each case
     * updates an in-memory Debug flag, and most also write the preference. The header-only case
     * changes only the static flag, so that setting is not stored. The inbox-full box also routes
     * here but matches no case; its state is read by saveMailboxFullLimit from onDestroy.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.sd_debug_logging:
                preferences.setEnableSdCardLogging(isChecked);
                Debug.FILE_LOGGING = isChecked;
                break;
            case R.id.debug_logging:
                preferences.setEnableDebugLogging(isChecked);
                Debug.DEBUG = isChecked;
                break;
            case R.id.debug_download_only_headers:
                Debug.DOWNLOAD_ONLY_HEADRES = isChecked;
                break;
            case R.id.debug_view_forward_sms:
                // Enabling is deferred to confirmSendSms, so nothing is stored until the user taps
                // OK. Disabling needs no confirmation.
                if (isChecked) {
                    // Confirm with user before enabling this
                    confirmSendSms();
                } else {
                    preferences.setSmsForwardingStatus(false);
                    Debug.SEND_SMS_TO_SELF = false;
                }
                break;
            case R.id.debug_view_enable_markas_unheard:
                Debug.ENABLE_MARKAS_UNHEARD = isChecked;
                preferences.setEnableMarkAsUnheard(isChecked);
                break;
            case R.id.debug_post_notification:
                Debug.ENABLE_PANIC_NOTIFY = isChecked;
                preferences.setEnablePostPanicNotification(isChecked);
                break;
            case R.id.debug_view_enable_cocktail:
                Debug.ENABLE_COCKTAIL = isChecked;
                preferences.setEnableCocktail(isChecked);
                break;
            case R.id.debug_notify_edge:
                Debug.ENABLE_COCKTAIL_NOTIFY = isChecked;
                preferences.setEnableEdgeNotify(isChecked);
                break;
            case R.id.debug_view_enable_low_memory:
                Debug.ENABLE_LOW_MEMORY = isChecked;
                preferences.setLowMemory(isChecked);
                break;
            case R.id.media_error_framework:
                preferences.setMediaErrorFrameworkEnabled(isChecked);
                Debug.ENABLE_MEDIA_ERROR_FRAMEWORK = isChecked;
                break;
        }
    }

    /**
     * Dispatches button clicks by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_status_sms:
                Controller.getInstance(Vmail.getAppContext()).sendStatusMessage(false);
                break;
            case R.id.debug_send_report:
                sendReport();
                break;
            case R.id.delete_greetings:
                deleteGreetingMessages();
                break;
            case R.id.debug_dump_report:
                // The dump runs on a new background thread only when external-storage write
                // permission is already held. Without it, the click does nothing and no permission
                // request is made.
                if (PermissionUtil.hasPermission(getActivity(),
                        EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE)) {
                    Thread thread = new Thread(new NotificationHelper(), "NotificationHelper");
                    thread.start();
                }
                break;
            case R.id.nut_activities:
                openLaunchActivity();
                break;
        }
    }

    /**
     * Order matters. accountId and preferences are set before the init helpers, which read both.
     * The limit fields are looked up before loadMailboxFullLimit and hideOptionalViews touch them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i(logTag, "AccountSetupBasicsFragment onCreateView");
        }
        View view = inflater.inflate(R.layout.debug, container, false);
        Account account = Account.restoreFirstVolteAccount(getActivity());
        accountId = VolteUtility.getAccountId(account);
        Context activityContext = getActivity();
        preferences = Preferences.getPreferences(activityContext);
        initVersionAndButtons(view, accountId, activityContext);
        initCheckBoxes(view, preferences);

        mediaCallInterruptWaitEdit = (EditText)view.findViewById(
                R.id.media_debug_call_interrupt_wait);
        mediaCallInterruptWaitEdit.setText(Integer
                .toString(preferences.getMediaDebugCallInterruptWaitTime()));
        mediaCallInterruptWaitEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actinId, KeyEvent event) {
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // for Done still runs.
                if (actinId == EditorInfo.IME_ACTION_DONE) {
                    applyMediaCallInterruptWaitTime();
                }
                return false;
            }
        });

        inboxAlmostFullParent = (LinearLayout)view.findViewById(R.id.inbox_almost_full_thresold_parent);
        inboxAlmostFullThresholdEdit = (EditText)view.findViewById(R.id.inbox_almost_full_thresold_value);
        // Shows the current in-memory threshold. onDestroy writes the edit back only to this
        // static, not to a preference.
        inboxAlmostFullThresholdEdit.setText(""+VolteConstants.MAILBOX_LIMIT_THRESHOLD);


        inboxFullParent = (LinearLayout)view.findViewById(R.id.inbox_full_parent);
        inboxFullLimitEdit = (EditText)view.findViewById(R.id.inbox_full_limit_value_edit);
        inboxFullLimitCheckBox = (CheckBox)view.findViewById(R.id.inbox_full_limit_cb);
        // Ticked only when an override is already stored, which keeps the box consistent with what
        // loadMailboxFullLimit shows.
        inboxFullLimitCheckBox.setChecked(Preference.containsKey(accountId,
                "debug_mailboxfull_limit"));
        inboxFullLimitCheckBox.setOnCheckedChangeListener(this);

        fteligibleText = (TextView)view.findViewById(R.id.fteligible_text);
        fteligibleEdit = (EditText)view.findViewById(R.id.fteligible);

        poeligibleText = (TextView)view.findViewById(R.id.poeligible_text);
        poeligibleEdit = (EditText)view.findViewById(R.id.poeligible);
        int defaultLimit = 0;
        // The stored device type decides which eligibility fields appear and which default
        // capacity the full-limit field shows. Type 7 hides the fteligible pair, type 6 hides both
        // pairs, and every other value shows both pairs with the basic default.
        int deviceType = Preference.getInt("dev_t", accountId);
        switch (deviceType) {
            case 7:
                fteligibleEdit.setVisibility(View.GONE);
                fteligibleText.setVisibility(View.GONE);

                poeligibleEdit.setText(Preference.getString("poeligible", accountId));
                defaultLimit = Debug.DEFAULT_PREMIUM_MSG_CAPACITY_LIMIT;
                break;
            case 6:
                fteligibleEdit.setVisibility(View.GONE);
                fteligibleText.setVisibility(View.GONE);
                poeligibleText.setVisibility(View.GONE);
                poeligibleEdit.setVisibility(View.GONE);
                defaultLimit = Debug.DEFAULT_PREMIUM_MSG_CAPACITY_LIMIT;
                break;
            default:
                fteligibleEdit.setText(Preference.getString("fteligible", accountId));
                poeligibleEdit.setText(Preference.getString("poeligible", accountId));
                defaultLimit = Debug.DEFAULT_BASIC_MSG_CAPACITY_LIMIT;
                break;
        }
        loadMailboxFullLimit(defaultLimit);
        hideOptionalViews();

        return view;
    }

    /**
     * Saves the edited debug values.
     */
    @Override
    public void onDestroy() {
        // The threshold is accepted only strictly between 0 and 100. For example, 85 is applied,
        // while 100, 0 or non-numeric text (parsed as 0) leaves
        // VolteConstants.MAILBOX_LIMIT_THRESHOLD unchanged.
        String thresholdValue = inboxAlmostFullThresholdEdit.getText().toString();
        if ( !TextUtils.isEmpty(thresholdValue)) {
            int threshold;
            try {
                threshold = Integer.parseInt(thresholdValue);
            } catch (NumberFormatException e) {
                threshold = 0;
            }
            if ( threshold < 100 && threshold > 0) {
                VolteConstants.MAILBOX_LIMIT_THRESHOLD = threshold;
            }
        }

        // Eligibility strings are saved only when their field is visible, the text is non-empty
        // and the key already exists. This screen therefore edits existing values but never
        // creates one.
        if (fteligibleEdit.getVisibility() == View.VISIBLE) {
            String value = fteligibleEdit.getText().toString();
            if (!TextUtils.isEmpty(value) && Preference.containsKey(accountId, "fteligible")) {
                Preference.putString("fteligible", value, accountId);
            }
        }
        if (poeligibleEdit.getVisibility() == View.VISIBLE) {
            String value = poeligibleEdit.getText().toString();
            if (!TextUtils.isEmpty(value) && Preference.containsKey(accountId, "poeligible")) {
                Preference.putString("poeligible", value, accountId);
            }
        }

        // Runs before super.onDestroy, while the view fields are still assigned.
        saveMailboxFullLimit();
        super.onDestroy();
    }
}
