/*
 * Lets the user pick a default, name or custom voicemail greeting for one account, either as a
 * setup step or from settings, and records and uploads a new greeting when needed. onCreate
 * registers the controller callback and asks for the allowed greeting lengths. That reply triggers
 * a fetch of the active greeting type, and the fetch reply trims the rows to the allowed types,
 * sets the active type and starts LoadGreetingsTask, which reads the stored greeting messages and
 * checks the active row. Choosing name or custom leads to the recorder, whose result
 * InsertGreetingTask stores and uploads; uploadGreetingNotify closes the screen when the upload
 * ends. The fromSettings flag decides throughout whether a choice acts at once and whether errors
 * are shown on the screen or returned to the caller.
 */
package com.samsung.vvm.carrier.vzw.volte.nut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.GreetingList;
import com.samsung.vvm.ICapability;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.UiUtilities;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent.Attachment;
import com.samsung.vvm.common.provider.VmailContent.Message;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.widget.RoundedCornerListView;

import java.util.ArrayList;

public class GreetingSetup extends BaseNutActivity implements
        android.widget.AdapterView.OnItemClickListener {

    private static final String TAG = "UnifiedVVM_GreetingsSetup";

    // Greeting row selection types
    private static final int GREETING_TYPE_DEFAULT = 1;
    private static final int GREETING_TYPE_NAME = 2;
    private static final int GREETING_TYPE_CUSTOM = 3;

    // Request codes for the recorder, also used as the greeting type of a new recording
    private static final int REQUEST_RECORD_NAME = 1;
    /**
     * REQUEST_RECORD_NAME has the same value 1 as GREETING_TYPE_DEFAULT, so a request code and a
     * row type must never be compared with each other.
     */
    private static final int REQUEST_RECORD_CUSTOM = 2;

    /**
     * These keys name both the launch intent extras and the entries in the saved instance state
     * bundle.
     */
    private static final String ACCOUNT_ID = "accountId";
    private static final String SELECTED_TYPE = "radio_selection";
    /**
     * Set by saveNewGreeting when launched from settings. uploadGreetingNotify ignores a finished
     * upload until it is true, and it is kept across recreation.
     */
    private boolean donePressed;
    /**
     * Kept only so onDestroy can cancel a LoadGreetingsTask that is still running.
     */
    private AsyncTask<Void, Void, Void> fetchTask;
    private boolean fromSettings;
    /**
     * Greeting the server reports as active. Checking it again is how a cancelled recording or a
     * finished load restores the checked row.
     */
    private int activeGreetingType;
    /**
     * Row the user has chosen. It drives startRecorder, configureToolbar and the result extras,
     * and survives recreation under SELECTED_TYPE.
     */
    private int selectedType;
    /**
     * Last selection confirmed by the server or by restored state. onItemClick compares it with
     * selectedType to fill default_greeting_prev_checked.
     */
    private int savedSelection = GREETING_TYPE_DEFAULT;
    /**
     * Full, unfiltered row list in a fixed order: default, then name unless isAtcTlsKdoOnSlot is
     * true for the slot, then custom. selectGreetingRow indexes into it by position, while the
     * adapter may hold a filtered copy.
     */
    ArrayList<GreetingList> greetingList = new ArrayList<GreetingList>();
    private GreetingsAdapter greetingsAdapter;
    private RoundedCornerListView greetingListView;



    /**
     * Path, duration (the stored message duration times 1000) and message id of the stored name
     * and custom greetings, filled by LoadGreetingsTask. Null and 0 mean none was found. The ids
     * are passed to VolteUtility and the controller when a greeting is saved, activated or
     * deactivated.
     */
    public String mVoiceSignFile = null;
    public long mVoiceSignDuration = 0;
    public String mCustomFile = null;
    public long mCustomeDuration = 0;
    public long mCustomMsgKey = 0;
    public long mVoiceSignMsgKey = 0;
    /**
     * Results are delivered through a Handler bound to the thread that builds the activity, so the
     * UI work in GreetingResultCallback runs there. The wrapper is registered in onCreate and
     * removed in onDestroy or when a save made from settings finishes.
     */
    private Controller.Result resultCallback = new ControllerResultUiThreadWrapper<>(
            new Handler(), new GreetingResultCallback());

    /**
     * Turns controller replies into screen steps. An allowed-length reply leads to an active-type
     * fetch, which leads to the view load. A finished sync of the greetings mailbox triggers a
     * refetch, and upload results close the screen or report an error.
     */
    class GreetingResultCallback extends Controller.Result {

        @Override
        public void getGreetingMaxLengthAllowedNotify(MessagingException result, long accountId,
                boolean isGreetingSupportEnable, boolean isPersVmEnable) {
            // The allowed-length reply only serves as the trigger for the active-type fetch; none
            // of its values are read here.
            fetchGreetingType();
        }

        @Override
        public void onActiveGreetingFetchUpdate(MessagingException result, long accountId,
                long messageId, final long greetingType, boolean isAluGreeting) {
            dismissProgressDialog();
            // Filtering runs before the result is checked, so rows are trimmed even when the fetch
            // failed.
            filterGreetingTypes();
            // An exception type of -1 is handled the same as no exception.
            if (result == null || result.getExceptionType() == -1) {
                // Starts from default, and only a recognised type 1 or 2 overrides it. For
                // example, greetingType 2 with isAluGreeting false gives GREETING_TYPE_NAME.
                activeGreetingType = GREETING_TYPE_DEFAULT;
                // With isAluGreeting true, the type comes from the stored message's mType instead
                // of greetingType. A missing message leaves the default.
                if (isAluGreeting) {
                    Message message = Message.restoreMessageWithId(Vmail.getAppContext(),
                            messageId);
                    if (message != null) {
                        switch (message.mType) {
                            case 1:
                                activeGreetingType = GREETING_TYPE_CUSTOM;
                                break;
                            case 2:
                                activeGreetingType = GREETING_TYPE_NAME;
                                break;
                        }
                    }
                } else {
                    if (greetingType == 1) {
                        activeGreetingType = GREETING_TYPE_CUSTOM;
                    } else if (greetingType == 2) {
                        activeGreetingType = GREETING_TYPE_NAME;
                    }
                }
                // Both the current and the confirmed selection now follow the server, overwriting
                // any choice restored earlier.
                selectedType = activeGreetingType;
                savedSelection = selectedType;
            } else {
                Log.e(TAG, "onActiveGreetingFetchUpdate result=" + result.toString());
                // On error, selectedType and savedSelection keep their previous values.
                activeGreetingType = GREETING_TYPE_DEFAULT;
            }
            // The view load runs in both branches, so the screen always gets its rows checked,
            // even after an error.
            GreetingSetup.this.setupView();
        }

        @Override
        public void updateMailboxCallback(MessagingException result, long accountId, long mailboxId, int progress,
                int totalMessageCount, ArrayList<Long> addedMessages, boolean isSyncOnlyFlags, boolean isCallbackForGreeting) {
            Log.i(TAG, "updateMailboxCallback progress=" + progress);
            dismissProgressDialog();
            boolean isGreetingMailbox = false;
            // Callbacks flagged as greeting updates return here after the progress dialog has
            // already been dismissed.
            if (isCallbackForGreeting) {
                Log.i(TAG, "updateMailboxCallback for ev=GU received on this screen");
                return;
            }
            // Looks up the account's mailbox of type 10 and compares its id, to tell whether this
            // sync concerns greetings.
            Mailbox m = Mailbox.restoreMailboxOfType(Vmail.getAppContext(), accountId, 10);
            if (m != null && m.mId == mailboxId) {
                isGreetingMailbox = true;
            }

            if (!isGreetingMailbox) {
                Log.i(TAG, "updatemailbox for mailboxId=" + mailboxId + " which is not greetings");
                return;
            } else {
                // The wait dialog is shown again because a refetch follows, and the refetch reply
                // dismisses it.
                showWaitDialog();
                if (result != null) {
                    // From settings, the third argument reports whether ConnectionManager counts
                    // the exception type as a persistent network error; outside settings it is
                    // always false.
                    if (fromSettings) {
                        showErrorDialog(0, result,
                                ConnectionManager.getInstance()
                                        .isPersistentNetworkError(result.getExceptionType()));
                    } else {
                        showErrorDialog(0, result, false);
                    }
                    fetchGreetingType();
                    return;
                }
                // Intermediate progress leaves the wait dialog up; only 100 triggers the refetch.
                if (progress == 100) {
                    fetchGreetingType();
                }
            }
            return;
        }

        @Override
        public void greetingUpdated(long accountId, String action) {
            // Only the GU action refreshes the list. Its last flag is true here, while onCreate
            // passes false for it.
            if ("GU".equalsIgnoreCase(action)) {
                VolteUtility.updateGreetingsList(Vmail.getAppContext(), mAccountId, false, true);
            }
        }

        @Override
        public void uploadGreetingStatusNotify(MessagingException result, long accountId,
                boolean isActivate) {
            // NOP
        }

        @Override
        public void uploadGreetingNotify(final MessagingException result, final long processPercent,
                long accountId, long messageId) {
            if (result == null && processPercent != 100) {
                // no UI work needed for regular progress updates
                return;
            }

            // Upload finished, either successfully or not
            if (result == null && processPercent == 100) {
                // From settings, a finished upload is ignored until saveNewGreeting has set
                // donePressed, so the screen closes only after a save made here.
                if (fromSettings) {
                    if (!donePressed) {
                        return;
                    }
                }
                dismissProgressDialog();
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                dismissProgressDialog();
                if (fromSettings) {
                    showErrorDialog(0, result, true);
                } else {
                    // Outside settings, the error goes back to the caller as result code 13 with
                    // the intent from getNutErrorActivityIntent, and the screen closes.
                    setResult(13, VolteUtility.getNutErrorActivityIntent(GreetingSetup.this, 0,
                            result, GreetingSetup.this.mAccountId));
                    finish();
                }
            }
        }
    }

    /**
     * Runs off the UI thread after saveNewGreeting: it writes the recorded greeting to the
     * database, starts the upload and updates which greeting is active.
     */
    private class InsertGreetingTask extends VmailAsyncTask<Void, Void, Void> {
        private int greetingType;
        private String filePath;
        private long duration;

        private InsertGreetingTask(final int greetingType, String filePath,
                final long duration) {
            super(null);
            this.greetingType = greetingType;
            this.filePath = filePath;
            this.duration = duration;
        }

        /**
         * Name recordings are stored as type 2 and custom ones as type 1, which matches the
         * queries in LoadGreetingsTask. The id already loaded for that kind (0 if none) is passed
         * along with them.
         */
        private long insertNewMessage(final String fileName, long accountId) {
            Log.i(TAG, "in insertNewMessage with fielpath = " + fileName);
            long existingId = (greetingType == REQUEST_RECORD_NAME) ? mVoiceSignMsgKey : mCustomMsgKey;
            int type = (greetingType == REQUEST_RECORD_NAME) ? 2 : 1;

            return VolteUtility.insertGreetingsMessageInDb(GreetingSetup.this, accountId, existingId, duration, type, fileName);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "in doInBackground of InsertNewMessageTask");
            long messageId = insertNewMessage(filePath, mAccountId);

            // The capability decides where the new id goes. When ALU greetings are supported, the
            // second argument is -1 and the fourth is the id; otherwise it is the reverse. The
            // third argument is 2 for a name greeting and 1 for custom.
            ICapability iCapability = ProtocolManager.getProtocol(mAccountId).getCapability(mAccountId);
            //upload greeting to server onetime
            mController.uploadGreeting(mAccountId, iCapability.isAluGreetingsSupported() ? -1 : messageId, (greetingType == REQUEST_RECORD_NAME) ? 2 : 1, (!iCapability.isAluGreetingsSupported()) ? -1 : messageId);
            // With uploadInProgress true, only the other greeting is deactivated here; activation
            // and setGreetingsType are skipped while the upload is pending.
            updateGreetingState(greetingType, true);

            // From settings, the screen does not wait for uploadGreetingNotify. It drops the
            // callback and finishes with greeting_setup_checked_id set to 2 for name, 1 for custom
            // or -1 for default.
            if (fromSettings) {
                mController.removeResultCallback(resultCallback);
                Intent intent = new Intent();
                intent.putExtra("greeting_setup_checked_id", selectedType == GREETING_TYPE_NAME ? 2
                        : (selectedType == GREETING_TYPE_CUSTOM ? 1
                                : -1));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            return null;
        }
    }

    /**
     * Trims the adapter rows to what the greeting_types_allowed preference permits; without that
     * key the adapter keeps every row. A copy is filtered, so greetingList stays whole for
     * selectGreetingRow. For example, if the stored value rules out custom greetings, a three-row
     * list becomes default and name.
     */
    private void filterGreetingTypes() {
        if (Preference.containsKey(mAccountId, "greeting_types_allowed")) {
            int type = Preference.getInt("greeting_types_allowed",
                    mAccountId);
            ArrayList<GreetingList> allowedList = new ArrayList<GreetingList>(greetingList);

            if (!VolteUtility.isVoiceSignature(type) || VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), mSlotIndex)) {
                removeGreetingRow(allowedList, getResources().getString(R.string.greetings_name_title));
            }

            if (!VolteUtility.isCustomeGreeting(type)) {
                removeGreetingRow(allowedList, getResources().getString(R.string.greetings_custom_title));
            }
            greetingsAdapter.setlistData(allowedList);
            greetingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks backwards so a removal does not shift the indexes still to visit. Every row with a
     * matching title is removed.
     */
    private static void removeGreetingRow(ArrayList<GreetingList> list, String title) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (title.equals(list.get(i).title)) {
                list.remove(i);
            }
        }
    }

    private static final String LAUNCHED_FROM_SETTINGS = "from_settings";

    /**
     * Reads the launch extras, registers the callback before any controller request is sent, and
     * builds the rows. A restored instance skips the server round trip and checks the saved row. A
     * fresh one shows the wait dialog and starts either a greetings list refresh (from settings,
     * with tui_update_greeting stored) or the allowed-length fetch that begins the callback chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "OnCreate");
        setContentView(R.layout.nut_greeting_setup);

        setupActionBar();

        final Intent intent = getIntent();
        if (intent != null) {
            fromSettings = intent.getBooleanExtra(
                    LAUNCHED_FROM_SETTINGS, false /* default */);
            mAccountId = intent.getLongExtra(
                    ACCOUNT_ID, -1);
            Log.i(TAG, "OnCreate mFromSettings=" + fromSettings + " mAccountId=" + mAccountId);
        }

        if (fromSettings) {
            setTitle(getString(R.string.greetings_list));
        }

        mController.addResultCallback(resultCallback);
        // Runs after mAccountId is read from the intent, because it derives mSlotIndex from the
        // account.
        setupGreetingList();

        // Restore activity state
        if (savedInstanceState != null) {
            // Saved values override the intent extras. The title set here differs from the one set
            // above for a fresh launch from settings.
            fromSettings = savedInstanceState.getBoolean(
                    LAUNCHED_FROM_SETTINGS, false /* default */);

            if (fromSettings) {
                setTitle(getString(R.string.voicemail_settings_standard_greeting));
            }
            mAccountId = savedInstanceState.getLong(
                    ACCOUNT_ID, -1);
            donePressed = savedInstanceState.getBoolean("donepress");
            savedSelection = selectedType = savedInstanceState.getInt(SELECTED_TYPE,
                    GREETING_TYPE_DEFAULT);
            // Falls back to getAccountId when neither the intent nor the saved bundle held an id.
            if (mAccountId == -1) {
                mAccountId = getAccountId();
                Log.i(TAG, "getAccountId=" + mAccountId);
            }
            selectGreetingRow(selectedType);
            configureToolbar();
            return;
        } else {
            // This branch returns without sending the allowed-length request.
            if (fromSettings && Preference.containsKey(mAccountId, "tui_update_greeting")) {
                showWaitDialog();
                VolteUtility.updateGreetingsList(Vmail.getAppContext(), mAccountId, false,
                        false);
                return;
            }
            showWaitDialog();
            mController.fetchGreetingsAllowedLength(mAccountId, true, true);
        }

    }

    /**
     * Cancelling the dialog closes the whole screen, not just the dialog.
     */
    private void showWaitDialog() {
        createProgressDialog(getString(R.string.please_wait));
        getProgress().setCancelable(true);
        getProgress().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissProgressDialog();
                finish();
            }
        });
    }

    private void setupView() {
        fetchTask = new LoadGreetingsTask().execute();
    }

    /**
     * Reads the stored name (type 2) and custom (type 1) greeting messages for the account in the
     * background, then checks the active row. Durations are scaled by 1000, so a stored 30 becomes
     * 30000.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadGreetingsTask extends AsyncTask<Void, Void, Void> {
        private void loadGreetingMessages() {
            String where;

            where = "type = 2 AND accountKey = " + mAccountId;

            // Only one message per type is read. If none matches, the fields keep their earlier
            // values.
            Message message = Message.restoreMessageWhere(
                    GreetingSetup.this, where, null);

            if (message != null) {
                mVoiceSignMsgKey = message.mId;
                mVoiceSignDuration = message.mMessageDuration * 1000L;
                mVoiceSignFile = Attachment.restoreFilePathWithMessageId(
                        GreetingSetup.this, mVoiceSignMsgKey);
                Log.i(TAG, "getGreetingsFile mVoiceSignatureFile Path = "
                        + mVoiceSignFile);

            }
            where = "type = 1 AND accountKey = " + mAccountId;

            message = Message.restoreMessageWhere(
                    GreetingSetup.this, where, null);

            if (message != null) {
                mCustomMsgKey = message.mId;
                mCustomeDuration = message.mMessageDuration * 1000L;
                mCustomFile = Attachment.restoreFilePathWithMessageId(
                        GreetingSetup.this, mCustomMsgKey);
                Log.i(TAG, "getGreetingsFile mPersonalVoiceMailFile Path = "
                        + mCustomFile);

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            loadGreetingMessages();

            return null;
        }

        @Override
        protected void onPreExecute() {
            createProgressDialog(getResources().getString(R.string.please_wait));
            super.onPreExecute();
        }

        /**
         * The dialog is dismissed after 500 ms, but the row is checked right away.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Dismiss the progress dialog after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                }
            }, 500);
            // Checks the server's active greeting rather than selectedType. After a successful
            // fetch the two are equal; after a failed fetch, activeGreetingType is default.
            selectGreetingRow(activeGreetingType);
            super.onPostExecute(result);
        }
    }

    private void fetchGreetingType() {
        mController.fetchActiveGreetingType(mAccountId);
    }

    /**
     * Maps a type to its row in the full greetingList, then finds that row's position in the
     * adapter, which may hold a filtered list. With isAtcTlsKdoOnSlot true there are two rows, so
     * custom is index 1 and name falls back to default. For example, custom in a three-row list is
     * index 2, and if the name row was filtered out, getPosition gives 1.
     */
    void selectGreetingRow(int selectedType) {
        GreetingList greetingListItem;

        if (!VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), mSlotIndex)) {
            switch (selectedType) {
                case GREETING_TYPE_NAME:
                    greetingListItem = greetingList
                            .get(1);
                    break;
                case GREETING_TYPE_CUSTOM:
                    greetingListItem = greetingList
                            .get(2);
                    break;
                default:
                    greetingListItem = greetingList.get(0);
                    break;
            }
        } else {
            switch (selectedType) {
                case GREETING_TYPE_CUSTOM:
                    greetingListItem = greetingList.get(1);
                    break;
                default:
                    greetingListItem = greetingList.get(0);
                    break;
            }
        }
        // ArrayAdapter.getPosition searches the adapter items with equals. The adapter holds the
        // same GreetingList objects as greetingList, so any row still present is found.
        final int pos = greetingsAdapter.getPosition(greetingListItem);
        greetingListView.setItemChecked(pos, true);
        greetingListView.setSelection(pos);
        greetingsAdapter.setSelected(pos);

        greetingsAdapter.notifyDataSetChanged();
        configureToolbar();
    }

    /**
     * Turns off the custom view and home-as-up on the current action bar. Outside settings, a
     * non-default selection also reinstalls the toolbar with the list title.
     */
    private void configureToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
        } else {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        if (fromSettings) {

        } else {
            if (selectedType == GREETING_TYPE_DEFAULT) {
                setPositiveButtonText(R.string.okay_action);
            } else {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle(R.string.greetings_list);
                setSupportActionBar(toolbar);
                setPositiveButtonText(R.string.okay_action);
            }
        }

    }

    /**
     * Rebuilds the rows and the adapter from scratch and recomputes mSlotIndex from the account.
     * It runs at creation and on every configuration change, so any earlier filtering is replaced
     * by the full list.
     */
    private void setupGreetingList() {
        greetingListView = UiUtilities.getView(this, R.id.greeting_list);
        greetingListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        greetingListView.setOnItemClickListener(this);
        greetingListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        greetingListView.setItemsCanFocus(true);
        greetingListView.setRoundedCorners(15);
        greetingListView.setRoundedCornerColor(15, getColor(R.color.list_fill_color));
        mSlotIndex = Account.getPhoneId(Vmail.getAppContext(), mAccountId);
        if (VolteUtility.isAtcTlsKdoOnSlot(Vmail.getAppContext(), mSlotIndex)) {
            greetingList = new ArrayList<>();
            greetingList.add(new GreetingList(getResources().getString(
                    R.string.greetings_default_title), getResources().getString(
                    R.string.greetings_default_summary),false));

            greetingList.add(new GreetingList(getResources().getString(
                    R.string.greetings_custom_title), getResources().getString(
                    R.string.greetings_custom_summary),false));
        } else {
            greetingList = new ArrayList<>();
            greetingList.add(new GreetingList(getResources().getString(
                    R.string.greetings_default_title), getResources().getString(
                    R.string.greetings_default_summary), false));
            greetingList.add(new GreetingList(getResources().getString(
                    R.string.greetings_name_title), getResources().getString(
                    R.string.greetings_name_summary),false));
            greetingList.add(new GreetingList(getResources().getString(
                    R.string.greetings_custom_title), getResources().getString(
                    R.string.greetings_custom_summary),false));
        }

        greetingsAdapter = new GreetingsAdapter(this,
                R.layout.greeting_choice_layout);
        greetingsAdapter.setlistData(greetingList);
        greetingListView.setAdapter(greetingsAdapter);

        initButtonPanel();
        // From settings, both bottom buttons are hidden and a row tap acts at once. Otherwise only
        // the positive button remains, and it confirms the choice.
        if (fromSettings) {
            setPositiveButtonVisibility(View.GONE);
            setNegativeButtonVisibility(View.GONE);
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.greetings_list);
            setSupportActionBar(toolbar);
            setPositiveButtonText(R.string.okay_action);
            setNegativeButtonVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }

        mController.removeResultCallback(resultCallback);
        super.onDestroy();
    }

    /**
     * setlistData sets both the greetings field and the base ArrayAdapter items. getView reads
     * rows from greetings, so the two must stay in step.
     */
    public class GreetingsAdapter extends ArrayAdapter<GreetingList> {
        private ArrayList<GreetingList> greetings;
        /**
         * A value of -1 means no row has been marked yet; getView then leaves checkbox states as
         * they are.
         */
        private int selectedPosition = -1;

        public GreetingsAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // Inflates without a parent view. Recycled views reuse the ViewHolder stored in their
            // tag.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.greeting_choice_layout, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) v.findViewById(R.id.title);
                holder.subtitleView = (TextView) v.findViewById(R.id.subtitle);
                holder.checkBox = v.findViewById(android.R.id.text1);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // A recycled view must have its check reset here, or it could still show the check of
            // the row it last displayed.
            if (selectedPosition != -1) {
                if (selectedPosition == position) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }
            }

            GreetingList greetingListItem = greetings.get(position);

            holder.titleView.setText(greetingListItem.getTitle());

            holder.subtitleView.setText(greetingListItem.getSubtitle());
            holder.titleView.setTag(greetingListItem);
            holder.subtitleView.setTag(greetingListItem);
            return v;

        }

        private class ViewHolder {
            TextView titleView;
            TextView subtitleView;
            CheckedTextView checkBox;
        }

        /**
         * The list is held by reference and also copied into the base items. Later changes to the
         * list reach getView but not getCount or getPosition.
         */
        public void setlistData(ArrayList<GreetingList> greetingListItem) {
            this.greetings = greetingListItem;
            GreetingsAdapter.this.clear();
            GreetingsAdapter.this.addAll(this.greetings);
        }

        public void setSelected(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Maps the tapped row to a type by its title rather than its position, because positions shift
     * when rows are filtered. Outside settings, only the selection changes and the positive button
     * acts later. From settings, a name or custom tap goes to the record permission check, and a
     * default tap sets the default greeting and finishes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {

        if (((GreetingList) greetingsAdapter.getItem(position)).title
                .equals(getResources().getString(
                        R.string.greetings_name_title))) {
            selectedType = GREETING_TYPE_NAME;

        } else if (((GreetingList) greetingsAdapter.getItem(position)).title
                .equals(getResources().getString(
                        R.string.greetings_custom_title))) {
            selectedType = GREETING_TYPE_CUSTOM;

        } else {
            selectedType = GREETING_TYPE_DEFAULT;
        }

        greetingsAdapter.setSelected(position);
        selectGreetingRow(selectedType);
        if (fromSettings) {
            if (selectedType == GREETING_TYPE_NAME
                    || selectedType == GREETING_TYPE_CUSTOM) {

                if (ProtocolManager.getProtocol(mAccountId).getCapability(mAccountId).isAluGreetingsSupported()) {
                    // When isAluGreetingsSupported is true, the existence flag comes from stored
                    // preferences. Otherwise it requires both a valid loaded message id and a
                    // non-empty file path.
                    requestRecordPermission(selectedType, Preference.getBoolean(selectedType == GREETING_TYPE_NAME ? "StandardWithNameExists" : "PersonalExists", mAccountId));
                } else {
                    long msgKey = (selectedType == GREETING_TYPE_NAME)
                            ? mVoiceSignMsgKey : mCustomMsgKey;

                    String fileName = (selectedType == GREETING_TYPE_NAME) ? mVoiceSignFile
                            : mCustomFile;

                    requestRecordPermission(selectedType, Message.isValidMessageId(msgKey)
                            && !TextUtils.isEmpty(fileName));
                }
            } else {
                final Intent intent = new Intent();

                // default_greeting_prev_checked is 1 when default was already the confirmed
                // selection, and 0 otherwise.
                if (savedSelection == selectedType) {
                    intent.putExtra("default_greeting_prev_checked", 1);
                } else {
                    intent.putExtra("default_greeting_prev_checked", 0);
                }
                mController.setDefaultNumberGreeting(mAccountId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Requests only the record-audio permission. A grant continues in onRecordPermissionResult,
     * which starts the recorder.
     */
    private void requestRecordPermission(int selectedType, boolean greetingExists) {
        checkAndRequestPermissions(EnumPermission.PERMISSION_RECORD_AUDIO);
    }

    /**
     * Activates the chosen greeting and deactivates the other. The selectedType parameter here is
     * a request code (1 name, 2 custom), not a row type. With ALU greetings supported, only
     * setGreetingsType is sent, and only when no upload is pending. Otherwise the other greeting
     * is deactivated if it has a file or a valid id, and the chosen one is activated only if it
     * has both and no upload is pending. The controller type is 2 for name and 1 for custom in
     * each call.
     */
    private void updateGreetingState(int selectedType, final boolean uploadInProgress) {

        if (ProtocolManager.getProtocol(mAccountId).getCapability(mAccountId).isAluGreetingsSupported()) {
            if (!uploadInProgress) {
                mController.setGreetingsType(mAccountId,
                        (selectedType == REQUEST_RECORD_NAME) ? 2 : 1);
                setResult(Activity.RESULT_OK);

            }
        } else {
            switch (selectedType) {
                case REQUEST_RECORD_NAME:
                    if (!TextUtils.isEmpty(mCustomFile)
                            || Message.isValidMessageId(mCustomMsgKey)) {
                        mController.deactivateGreeting(mAccountId, mCustomMsgKey,
                                1);
                    }
                    if (!TextUtils.isEmpty(mVoiceSignFile)
                            && Message.isValidMessageId(mVoiceSignMsgKey)) {
                        if (!uploadInProgress) {
                            mController.activateGreeting(mAccountId, mVoiceSignMsgKey,
                                    2);
                        }
                    } else {
                        Log.e(TAG, "invalid greeting file mVoiceSignFile=" + mVoiceSignFile
                                + " mVoiceSignMsgKey=" + mVoiceSignMsgKey);
                    }
                    break;
                case REQUEST_RECORD_CUSTOM:
                    if (!TextUtils.isEmpty(mVoiceSignFile)
                            || Message.isValidMessageId(mVoiceSignMsgKey)) {
                        mController.deactivateGreeting(mAccountId, mVoiceSignMsgKey,
                                2);
                    }

                    if (!TextUtils.isEmpty(mCustomFile)
                            && Message.isValidMessageId(mCustomMsgKey)) {
                        if (!uploadInProgress) {
                            mController.activateGreeting(mAccountId, mCustomMsgKey,
                                    1);
                        }
                    } else {
                        Log.e(TAG, "invalid greeting file mCustomFile=" + mCustomFile
                                + " mCustomMsgKey=" + mCustomMsgKey);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * With a null path nothing is stored: the chosen greeting is activated from what
     * LoadGreetingsTask found, and the screen closes.
     */
    private void saveNewGreeting(int greetingType, final String filePath,
            final long duration) {
        Log.i(TAG, "savePrefAndExecuteTask filePath=" + filePath
                + " mFromSettings=" + fromSettings);
        if (filePath == null) {
            updateGreetingState(greetingType, false);
            finish();
            return;
        }

        // From settings, donePressed lets uploadGreetingNotify close the screen once the upload
        // completes; otherwise a progress dialog covers the wait.
        if (fromSettings) {
            donePressed = true;
        } else {
            createProgressDialog(getString(R.string.volte_nut_setup_progress));
        }

        new InsertGreetingTask(greetingType, filePath, duration)
                .executeSerial();
    }

    /**
     * Saves the four values that onCreate reads back on recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LAUNCHED_FROM_SETTINGS, fromSettings);
        outState.putLong(ACCOUNT_ID, mAccountId);
        outState.putBoolean("donepress", donePressed);
        outState.putInt(SELECTED_TYPE, selectedType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // A cancelled recording checks the server's active row again, undoing the user's tap.
        if (resultCode == RESULT_CANCELED) {
            selectGreetingRow(activeGreetingType);
        } else {
            final String newFilePath = data.getStringExtra("new_greeting_file_path");
            final long newFileDuration = data.getLongExtra("new_greeting_duration", 0);
            // requestCode is the 1 or 2 set in startRecorder, and it is used as the greeting type
            // from here on.
            saveNewGreeting(requestCode, newFilePath, newFileDuration);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirms a choice made outside settings: startRecorder opens the recorder for name or
     * custom, or applies the default greeting and finishes.
     */
    @Override
    public void positiveButtonOnClick(View v) {
        super.positiveButtonOnClick(v);
        startRecorder();
    }

    @Override
    protected void onRecordPermissionResult(EnumPermission permissionFeature, boolean isPermissionGranted) {

        if(isPermissionGranted) {
            startRecorder();
        } else {
            super.onRecordPermissionResult(permissionFeature, isPermissionGranted);
        }
    }

    /**
     * The recorder gets type 1 for name and 2 for custom, along with the current file and
     * duration. onActivityResult receives the request code, not this type.
     */
    private void startRecorder() {
        Intent intent;
        if (selectedType == GreetingSetup.GREETING_TYPE_NAME) {
            intent = VolteUtility.getRecorderIntent(this, 1,
                    mVoiceSignFile, mVoiceSignDuration, fromSettings);
            startActivityForResult(intent, REQUEST_RECORD_NAME);
        } else if (selectedType == GreetingSetup.GREETING_TYPE_CUSTOM) {
            intent = VolteUtility.getRecorderIntent(this, 2,
                    mCustomFile, mCustomeDuration, fromSettings);
            startActivityForResult(intent, REQUEST_RECORD_CUSTOM);
        } else {
            mController.setDefaultNumberGreeting(mAccountId);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void negativeButtonOnClick(View v) {
        super.negativeButtonOnClick(v);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Inflates the layout again, rebuilds the rows and checks selectedType again, which also
     * resets the adapter to the full list.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        setContentView(R.layout.nut_greeting_setup);
        setupGreetingList();
        selectGreetingRow(selectedType);
    }

    /**
     * Installs the layout's toolbar as the action bar before the intent is read. Outside settings,
     * setupGreetingList and configureToolbar install it again.
     */
    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }
}
