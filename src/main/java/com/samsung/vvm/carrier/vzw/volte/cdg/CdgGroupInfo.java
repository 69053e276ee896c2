/*
 * Edits one CdgGroup row of an account: its display name, its comma-separated member number list,
 * its recorded greeting and its activation switch. Edits are held in PendingChanges and only
 * written on save. onCreate reads the ids from the intent and restores any pending state from a
 * saved bundle, then LoadGroupTask reads the group off the main thread and fills the views. Saving
 * checks the name, writes a name change with UpdateGroupNameTask and the other changes with
 * SaveGroupTask, which updates provider rows and calls Controller. Cancelling compares pending
 * state with the loaded group and asks before discarding anything.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.samsung.vvm.Controller;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.cdg.contacts.CdgAddContactsListActivity;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.permissions.BasePermissionActivity;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;

public class CdgGroupInfo extends BasePermissionActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell recorder
     * results from contact picker results.
     */
    public final static int GREETING_FILE_REQUEST_CODE = 1;
    public final static int GONTACT_DETAILS_REQUEST_CODE = 2;

    private static final String LOG_TAG = "UnifiedVVM_CdgGroupInfo";

    /**
     * Both ids come from intent extras and are -1 when the extra is absent.
     */
    private long mAccountId;
    private long mCdgGroupId;
    private TextView mGreetingText = null;
    /**
     * Path of the group's stored greeting attachment, set by LoadGroupTask; the recorder opens it
     * when there is no pending file, and a recorder result with the same path is ignored.
     */
    private String mGreetingFilePath = null;
    private EditText mGroupNameEditor = null;
    private Context mContext;
    private RelativeLayout mSwitchLayout;
    private SwitchCompat mActivationSwitch;
    private TextView mOnOffText;

    private VmailAsyncTask<Void, Void, MessagingException> mSaveTask;
    private AsyncTask<Void, Void, Void> mLoadTask;

    /**
     * Loaded lazily by LoadGroupTask or isContactListChanged and null until then, so most readers
     * check for null first.
     */
    private CdgGroup mCdgGroup;
    /**
     * Set once the contact picker returns a non-cancelled result; until then the stored member
     * list is shown and compared.
     */
    private boolean mContactsUpdated = false;
    private PendingChanges mPendingChanges = new PendingChanges();
    private ProgressDialog progressDialog;
    private ActionBar mActionBar;
    /**
     * Set from the launching intent; onPostCreate shows the activation warning when it is true.
     */
    private boolean mSwitchClicked;

    private boolean hasNewGreeting() {
        return mPendingChanges.mGreetingFile != null;
    }

    /**
     * True for a pending recording, or when the switch differs from the active-greeting state of
     * the stored message; for example a stored active greeting with the switch off gives true.
     * Returns false with no group, an invalid message key or a missing message row.
     */
    private boolean isGreetingChanged() {
        if (hasNewGreeting()) {
            return true;
        }

        if (mCdgGroup == null || !VmailContent.Message.isValidMessageId(mCdgGroup.mMessageKey)) {
            return false;
        }

        // Reads the message from the database on each call, and this method is called both on the
        // main thread and from SaveGroupTask.
        VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, mCdgGroup.mMessageKey);
        if (message == null) {
            return false;
        }
        return mActivationSwitch.isChecked() != message.isActiveGreeting();
    }

    /**
     * Returns false until the picker has delivered a list; it may load mCdgGroup as a side effect
     * when the load task has not run yet.
     */
    private boolean isContactListChanged() {
        if (!mContactsUpdated) {
            return false;
        }
        if (mCdgGroup == null) {
            mCdgGroup = CdgGroup.restoreCdgGroupWithId(mContext, mCdgGroupId);
            if (mCdgGroup == null)
                return false;
        }
        boolean listsEqual = false;
        // A null or empty stored list matches a null or empty pending list.
        if (TextUtils.isEmpty(mCdgGroup.mMdnList)) {
            listsEqual = TextUtils.isEmpty(mPendingChanges.mMdnList);
        } else {
            // Plain string equality, so the same numbers in another order, such as "1,2" against
            // "2,1", count as a change.
            listsEqual = mCdgGroup.mMdnList.equals(mPendingChanges.mMdnList);
        }
        Log.i(LOG_TAG, "contact updated=" + !listsEqual);
        return !listsEqual;
    }

    /**
     * Compares the trimmed editor text with the stored name, ignoring case: stored "Family" and
     * typed " family " count as unchanged. A null stored name with an empty editor gives false;
     * with text "A" it gives true, since equalsIgnoreCase(null) is false.
     */
    private boolean isGroupNameChanged() {
        if (mCdgGroup == null) {
            return false;
        }

        if (mCdgGroup.mDisplayName != null || !TextUtils
                .isEmpty(mGroupNameEditor.getText().toString())) {
            if (!mGroupNameEditor.getText().toString().trim()
                    .equalsIgnoreCase(mCdgGroup.mDisplayName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name is not checked here because it is saved separately by UpdateGroupNameTask;
     * confirmCancel checks both.
     */
    private boolean hasUnsavedChanges() {
        if (hasNewGreeting()) {
            Log.i(LOG_TAG, ">>> Greetings updated <<<");
            return true;
        }

        if (isContactListChanged()) {
            Log.i(LOG_TAG, ">>> Contact list updated <<<");
            return true;
        }

        if (isGreetingChanged()) {
            Log.i(LOG_TAG, ">>> Checkbox updated <<<");
            return true;
        }
        return false;
    }

    private void confirmCancel() {
        if (!hasUnsavedChanges() && !isGroupNameChanged()) {
            finish();
            return;
        }
        VolteUtility
                .showDoubleButtonDialog(mContext, getString(R.string.cdg_cancel_warning), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (hasNewGreeting()) {
                            // The new recording is not yet referenced by any stored row, so its
                            // file is removed when the edits are thrown away.
                            Utility.deleteFile(mPendingChanges.mGreetingFile);
                        }
                        finish();
                    }
                }, null).show();
    }

    /**
     * Runs on a background thread and returns the validation exception when the member list is
     * rejected, otherwise null; onSuccess decides whether to finish.
     */
    private class SaveGroupTask extends VmailAsyncTask<Void, Void, MessagingException> {

        public SaveGroupTask() {
            super(null);
        }

        @Override
        protected MessagingException doInBackground(Void... params) {
            MessagingException cdgException = null;
            Controller controller = Controller.getInstance(mContext);
            ContentResolver resolver = getContentResolver();
            // Re-read from the provider, before any write, so that the upload status reflects the
            // stored row.
            CdgGroup prevGroup = CdgGroup.restoreCdgGroupWithId(mContext, mCdgGroupId);
            // Only an upload status of 2 counts as uploaded.
            boolean uploaded = prevGroup != null && prevGroup.mUploadStatus == 2;
            ContentValues cvEntries = new ContentValues();
            // Stays -1 unless a new greeting message is inserted below.
            long messageId = -1;

            if (isContactListChanged()) {
                // An empty pending list is validated as null; an exception type other than -1
                // stops the save before anything is written.
                cdgException = controller.validateCdg(mAccountId,
                        mPendingChanges.mMdnList != null && !TextUtils.isEmpty(mPendingChanges.mMdnList) ? mPendingChanges.mMdnList.toString() : null);
                if (cdgException.getExceptionType() != -1) {
                    return cdgException;
                }
                // An empty pending list is stored as null.
                mCdgGroup.mMdnList = mPendingChanges.mMdnList != null && !TextUtils.isEmpty(mPendingChanges.mMdnList) ? mPendingChanges.mMdnList.toString() : null;
                cvEntries.put("mdnList", mCdgGroup.mMdnList);
            }

            if (hasNewGreeting()) {
                // The new message row's id becomes the group's message key; the old key, the
                // pending duration and the file path are passed in as well.
                messageId = VolteUtility
                        .insertGreetingsMessageInDb(mContext, mAccountId, mCdgGroup.mMessageKey, mPendingChanges.mGreetingDuration, 4, mPendingChanges.mGreetingFile);
                // For an uploaded group, the previous message key is written through the synced CV
                // URI before the new key replaces it.
                if (uploaded) {
                    ContentValues uploadedFlag = new ContentValues();
                    uploadedFlag.put("messageKey", prevGroup.mMessageKey);
                    resolver.update(ContentUris.withAppendedId(CdgGroup.SYNCED_CV_CONTENT_URI, mCdgGroupId), uploadedFlag, null, null);
                }
                cvEntries.put("messageKey", messageId);
                // A new greeting also stores the switch state as isActive.
                cvEntries.put("isActive", mActivationSwitch.isChecked() ? 1 : 0);
            }

            if (cvEntries.size() > 0) {
                // If the merged values leave neither a valid greeting nor any members, the group
                // is deleted through the controller instead of being updated.
                if (isGroupEmpty(cvEntries)) {
                    controller.deleteCdg(Account.restoreAccountWithId(mContext, mAccountId), mCdgGroupId);
                    return null;
                }

                // Sets or clears bit 0x1000 in the message flags to match the switch: flags 0x0001
                // become 0x1001 when on, and keep 0x0001 when off.
                final VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, messageId);
                if (message != null) {
                    ContentValues vals = new ContentValues();
                    int flags;
                    boolean isActive = mActivationSwitch.isChecked();
                    flags = isActive ? (message.mFlags | 0x1000) : (message.mFlags & ~0x1000);
                    vals.put("flags", flags);
                    resolver.update(ContentUris.withAppendedId(VmailContent.Message.CONTENT_URI, messageId), vals, null, null);
                }

                cvEntries.put("isOccupied", 1);
                // The row is marked occupied and written through the synced URI, and only then is
                // the controller told to update the group.
                resolver.update(ContentUris.withAppendedId(CdgGroup.SYNCED_CONTENT_URI, mCdgGroupId), cvEntries, null, null);

                controller.updateCdg(mAccountId, mCdgGroupId);
                // Activation is sent separately only when the switch changed without a new
                // greeting, using a freshly read row so the controller sees the values just
                // written.
                if (!hasNewGreeting() && isGreetingChanged()) {
                    final CdgGroup group = CdgGroup.restoreCdgGroupWithId(mContext, mCdgGroupId);
                    controller.activateDeactivateCdg(mAccountId, group, mActivationSwitch.isChecked());
                }
                return null;
            } else {// if only active/inactive checkbox got updated
                if (!hasNewGreeting() && isGreetingChanged()) {
                    final CdgGroup group = CdgGroup.restoreCdgGroupWithId(mContext, mCdgGroupId);
                    controller.activateDeactivateCdg(mAccountId, group, mActivationSwitch.isChecked());
                }
            }
            return null;
        }

        /**
         * Returns true when the group would be left with neither a valid greeting nor any members.
         */
        private boolean isGroupEmpty(ContentValues cv) {
            if (cv == null) {
                return false;
            }
            long messageKey = cv.containsKey("messageKey")
                    ? cv.getAsLong("messageKey") : mCdgGroup.mMessageKey;
            if (VmailContent.Message.isValidMessageId(messageKey)) {
                return false;
            }
            String mdnList = cv.containsKey("mdnList")
                    ? cv.getAsString("mdnList") : mCdgGroup.mMdnList;
            if (!TextUtils.isEmpty(mdnList)) {
                return false;
            }
            return true;
        }

        @Override
        protected void onSuccess(MessagingException cdgException) {
            if (cdgException != null && cdgException.getExceptionType() != -1) {
                AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(mContext, cdgException.getMessage(), null);
                builder.show();
                return;
            }

            mPendingChanges.clear();
            finish();
        }
    }

    /**
     * Writes the untrimmed editor text through CONTENT_URI, independently of SaveGroupTask, and
     * marks the row occupied.
     */
    private class UpdateGroupNameTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (!isGroupNameChanged()) {
                return null;
            }

            //if name has been changed
            ContentValues groupNameDetails = new ContentValues();
            groupNameDetails.put("displayName", mGroupNameEditor.getText().toString());
            groupNameDetails.put("isOccupied", 1);
            mContext.getContentResolver()
                    .update(ContentUris.withAppendedId(CdgGroup.CONTENT_URI, mCdgGroupId), groupNameDetails, null, null);

            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            mAccountId = intent.getLongExtra("accountId", -1);
            mCdgGroupId = intent.getLongExtra("cdg_group_id", -1);
            mSwitchClicked = intent.getBooleanExtra("cdg_switch_click", false);
            if (mCdgGroupId == -1) {
                Log.e(LOG_TAG, ">>## Invalid cdg group id ##<<");
                return;
            }
        }
        if (mAccountId == -1) {
            Log.e(LOG_TAG, ">>## Invalid account id ##<<");
            return;
        }
        setContentView(R.layout.cdg_groupinfo);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);
        }

        mGroupNameEditor = (EditText) findViewById(R.id.callerid_contactlist_group_editor);
        InputFilter[] filterArray = new InputFilter[1];
        // Group names are limited to 50 characters.
        filterArray[0] = new InputFilter.LengthFilter(50);
        mGroupNameEditor.setFilters(filterArray);
        mGroupNameEditor.requestFocus();

        mGreetingText = (TextView) findViewById(R.id.create_greeting);
        mSwitchLayout = findViewById(R.id.switchLayout);
        mOnOffText = findViewById(R.id.onoff);
        mActivationSwitch = findViewById(R.id.cdg_switch);
        // The listener restyles the label and background first, then setSwitchState may turn the
        // switch back.
        mActivationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mOnOffText.setText(getString(isChecked ? R.string.cdg_on_action : R.string.cdg_off_action));
                mOnOffText.setTextColor(getColor(isChecked ? R.color.master_switch_on_color : R.color.master_switch_off_color));
                mSwitchLayout.setBackground(getDrawable(isChecked ? R.drawable.round_corner_switch_bg : R.drawable.round_corner_switch_bg_off));
                setSwitchState(isChecked);
            }
        });

        // Initial styling before the load task sets the real switch state.
        mOnOffText.setText(getString(mActivationSwitch.isChecked() ? R.string.cdg_on_action : R.string.cdg_off_action));
        mSwitchLayout.setBackground(getDrawable(mActivationSwitch.isChecked() ? R.drawable.round_corner_switch_bg : R.drawable.round_corner_switch_bg_off));
        mOnOffText.setTextColor(getColor(mActivationSwitch.isChecked() ? R.color.master_switch_on_color : R.color.master_switch_off_color));
        mSwitchLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Tapping anywhere on the layout toggles the switch, which goes through the same
                // listener.
                mActivationSwitch.setChecked(!mActivationSwitch.isChecked());
            }
        });

        // Restores what onSaveInstanceState wrote; activation is read only when present, so
        // otherwise mActivation stays null and the stored group state wins in LoadGroupTask.
        if (savedInstanceState != null) {
            mContactsUpdated = savedInstanceState.getBoolean("contactupdate", false);
            mGreetingFilePath = savedInstanceState.getString("path", null);
            mPendingChanges.mGreetingFile = savedInstanceState.getString("file", null);
            mPendingChanges.mMdnList = savedInstanceState.getString("mdnlist", null);
            mPendingChanges.mGreetingDuration = savedInstanceState.getLong("duration", 0);
            mPendingChanges.mGroupName = savedInstanceState.getString("groupname");
            if (savedInstanceState.containsKey("activation")) {
                mPendingChanges.mActivation = savedInstanceState.getBoolean("activation", false);
            }
        }

        mLoadTask = new LoadGroupTask().execute();
    }

    @Override
    protected void onPostCreate(@Nullable final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mSwitchClicked) {
            showActivationWarning();
        }
    }

    /**
     * Switching is allowed only when the group has a valid greeting or a new recording is pending;
     * otherwise a warning is shown and the switch is put back.
     */
    private void setSwitchState(boolean isChecked) {
        if (((mCdgGroup != null && VmailContent.Message.isValidMessageId(mCdgGroup.mMessageKey))) || hasNewGreeting()) {

        } else {
            showActivationWarning();
            // Called from inside the listener, CompoundButton does not fire it again for this
            // nested setChecked, so the label, colour and background are reverted here by hand,
            // with the colours swapped.
            mActivationSwitch.setChecked(!isChecked);
            mOnOffText.setText(getString(isChecked ? R.string.cdg_off_action : R.string.cdg_on_action));
            mOnOffText.setTextColor(getColor(isChecked ? R.color.master_switch_off_color : R.color.master_switch_on_color));
            mSwitchLayout.setBackground(getDrawable(isChecked ? R.drawable.round_corner_switch_bg_off : R.drawable.round_corner_switch_bg));        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("contactupdate", mContactsUpdated);
        outState.putString("file", mPendingChanges.mGreetingFile);
        outState.putString("mdnlist", mPendingChanges.mMdnList);
        outState.putString("path", mGreetingFilePath);
        outState.putLong("duration", mPendingChanges.mGreetingDuration);

        // The name is saved only when the editor holds text, so an empty editor restores as a null
        // mGroupName.
        if (mGroupNameEditor != null && mGroupNameEditor.getText() != null && mGroupNameEditor.getText().length() > 0) {
            outState.putString("groupname", mGroupNameEditor.getText().toString());
        }
        if (mActivationSwitch != null) {
            outState.putBoolean("activation", mActivationSwitch.isChecked());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cdg_info_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadGroupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            createProgressDialog(getResources().getString(R.string.please_wait));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // The group may already have been read by isContactListChanged.
            if (mCdgGroup == null) {
                mCdgGroup = CdgGroup.restoreCdgGroupWithId(mContext, mCdgGroupId);
            }

            if (mCdgGroup != null && VmailContent.Message.isValidMessageId(mCdgGroup.mMessageKey)) {
                mGreetingFilePath = VmailContent.Attachment.restoreFilePathWithMessageId(mContext, mCdgGroup.mMessageKey);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            dismissProgressDialog();
            if (mCdgGroup == null) {
                Log.e(LOG_TAG, "mCdgGroup is null");
                return;
            }
            // A switch state restored from the bundle takes precedence over the stored one.
            mActivationSwitch.setChecked(mPendingChanges.mActivation == null ? mCdgGroup.isActiveCdg() : mPendingChanges.mActivation);
            // Title order: restored name, then a non-empty display name, then mGroupName for an
            // occupied group, else the new-group string; an unoccupied group with no display name
            // gets the new-group title.
            setGroupTitle(mPendingChanges.mGroupName != null
                    ? mPendingChanges.mGroupName : !TextUtils.isEmpty(mCdgGroup.mDisplayName)
                    ? mCdgGroup.mDisplayName : (TextUtils.isEmpty(mCdgGroup.mDisplayName) && mCdgGroup.isOccupied())
                    ? mCdgGroup.mGroupName : getString(R.string.cdg_new_group_title));
            // The pending list is shown only once the picker has returned one.
            showMemberCount(mContactsUpdated ? mPendingChanges.mMdnList : mCdgGroup.mMdnList);

            if (mPendingChanges.mGreetingFile != null || VmailContent.Message.isValidMessageId(mCdgGroup.mMessageKey)) {
                mGreetingText.setText(getString(R.string.cdg_contactlist_edit_greeting));
            }
            if (!TextUtils.isEmpty(mGroupNameEditor.getEditableText())) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            // Re-runs onPrepareOptionsMenu now that the group is known, so the delete item can be
            // hidden.
            invalidateOptionsMenu();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onBackPressed() {
        confirmCancel();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //back button
        switch (item.getItemId()) {
            case android.R.id.home: {
                confirmCancel();
                break;
            }
            case R.id.delete: {
                DialogInterface.OnClickListener onNegative = null;

                AlertDialog.Builder builder = VolteUtility.showDoubleButtonDeleteDialog(mContext, getString(R.string.cdg_info_delete_confirmation), null, onNegative);
                builder.setTitle(getString(R.string.cdg_group_delete));
                builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Controller.getInstance(mContext).deleteCdg(
                                Account.restoreAccountWithId(mContext, mAccountId), mCdgGroup.mId);
                        finish();
                    }
                });
                builder.show();
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Delete is hidden for unoccupied groups; while the group is still loading the item stays
        // visible.
        if (mCdgGroup != null && !mCdgGroup.isOccupied()) {
            menu.findItem(R.id.delete).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void negativeButtonOnClick(View view) {
        confirmCancel();
    }

    public void positiveButtonOnClick(View view) {
        saveChanges();
    }

    /**
     * Order matters: an empty or duplicate name stops the save before any write, a changed name is
     * saved by its own task, and the other changes go to SaveGroupTask; with only a name change
     * the activity finishes right after starting the name task.
     */
    private void saveChanges() {
        if (TextUtils.isEmpty(mGroupNameEditor.getText().toString().trim())) {
            AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(mContext, getString(R.string.invalid_groupname_warning), null);
            builder.setTitle(getString(R.string.groupname_warning_title));
            builder.show();
            return;
        }
        if (isGroupNameChanged()) {
            // Checks the untrimmed editor text against the account's existing group names.
            if (VolteUtility.isCdgGroupNameExisits(mContext, mGroupNameEditor.getText().toString(), mAccountId)) {
                AlertDialog.Builder builder =
                        VolteUtility.showSingleButtonDialog(mContext, getString(R.string.cdg_group_exists), null);
                builder.setTitle(getString(R.string.group_name));
                builder.show();
                return;
            }
            new UpdateGroupNameTask().execute();
        }

        if (hasUnsavedChanges()) {
            mSaveTask = new SaveGroupTask();
            mSaveTask.executeSerial();
        } else {
            finish();
        }
    }

    private void showActivationWarning() {
        AlertDialog.Builder builder =
                VolteUtility.showSingleButtonDialog(mContext, getString(R.string.cdg_activation_warning), null);
        builder.setTitle(getString(R.string.cdg_activation_warning_title));
        builder.show();
    }

    public void greetingButtonOnClick(View view) {
        // Recording needs the audio permission; the recorder is started from
        // onRecordPermissionResult once it is granted.
        checkAndRequestPermissions(EnumPermission.PERMISSION_RECORD_AUDIO);
    }

    @Override
    protected void onRecordPermissionResult(EnumPermission permission, boolean granted) {
        if (!granted) {
            super.onRecordPermissionResult(permission, granted);
        } else {

            // The recorder opens the pending recording if there is one, else the stored greeting
            // file.
            String actualFilePath = mPendingChanges.mGreetingFile != null ? mPendingChanges.mGreetingFile : mGreetingFilePath;
            long duration = 0;
            if (mPendingChanges.mGreetingFile == null && VmailContent.Message.isValidMessageId(mCdgGroup.mMessageKey)) {
                VmailContent.Message message = VmailContent.Message.restoreMessageWithId(mContext, mCdgGroup.mMessageKey);
                // The stored message duration is multiplied by 1000, so 5 becomes 5000; a missing
                // message gives 0.
                duration = message == null ? 0 : message.mMessageDuration * 1000L;
            } else {
                duration = mPendingChanges.mGreetingDuration;
            }
            startActivityForResult(VolteUtility.getRecorderIntent(this, 2, actualFilePath,
                    duration, true), GREETING_FILE_REQUEST_CODE);
        }
    }

    public void addMembersButtonOnClick(View view) {
        Intent intent = new Intent(mContext, CdgAddContactsListActivity.class);
        // Passes the pending list when it differs from the stored one, else the stored list, so
        // the picker starts from what the user last chose.
        intent.putExtra("mdn_list", isContactListChanged() ? mPendingChanges.mMdnList : mCdgGroup.mMdnList);
        startActivityForResult(intent, GONTACT_DETAILS_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GONTACT_DETAILS_REQUEST_CODE:
                if (resultCode == 0) {
                    //if back button or home up button was pressed.
                    return;
                }
                // The flag is set even when the returned list equals the stored one;
                // isContactListChanged still compares the contents.
                mContactsUpdated = true;
                mPendingChanges.mMdnList = data.getStringExtra("mdn_list");
                // An empty returned list is kept as null so later comparisons treat it like an
                // empty stored list.
                if (TextUtils.isEmpty(mPendingChanges.mMdnList)) {
                    mPendingChanges.mMdnList = null;
                    showMemberCount(null);
                    return;
                }
                if (isContactListChanged()) {
                    showMemberCount(mPendingChanges.mMdnList);
                }
                break;

            case GREETING_FILE_REQUEST_CODE:
                if (resultCode == 0) {
                    //if back button or home up button was pressed.
                    return;
                }
                String greetingFile = data.getStringExtra("new_greeting_file_path");
                long greetingDuration = data.getLongExtra("new_greeting_duration", 0);
                if (TextUtils.isEmpty(greetingFile)) {
                    Log.e(LOG_TAG, "File not received from greetings recorder ");
                    return;
                }
                // A returned path equal, ignoring case, to the stored greeting means no new
                // recording was made.
                if (greetingFile.equalsIgnoreCase(mGreetingFilePath)) {
                    Log.i(LOG_TAG, "User did not change the greetings file");
                    return;
                }
                // A previous unsaved recording is replaced, and its file is deleted unless the
                // recorder returned the same path.
                if (mPendingChanges.mGreetingFile != null) {
                    if (!mPendingChanges.mGreetingFile.equals(greetingFile)) {
                        Utility.deleteFile(mPendingChanges.mGreetingFile);
                    }
                }

                Toast toast = Toast.makeText(mContext, getString(R.string.cdg_greeting_created), Toast.LENGTH_SHORT);
                toast.show();

                // The pending file must be set before the switch is turned on, because
                // setSwitchState allows switching on only when hasNewGreeting is true.
                mPendingChanges.mGreetingFile = greetingFile;
                mPendingChanges.mGreetingDuration = greetingDuration;
                mGreetingText.setText(getString(R.string.cdg_contactlist_edit_greeting));
                if (mActivationSwitch == null) {
                    mPendingChanges.mActivation = true;
                } else {
                    mActivationSwitch.setChecked(true);
                }
                break;
        }
    }

    /**
     * Counts comma-separated entries: "a,b,c" gives 3, while null or empty gives 0.
     */
    private void showMemberCount(String mdnList) {
        int nbMembers = 0;
        if (!TextUtils.isEmpty(mdnList)) {
            String[] mdns = mdnList.split(",");
            nbMembers = mdns.length;
        }
        new StringBuilder().append("(").append(nbMembers);
        new StringBuilder().append("")
                .append(Preference.getInt("mailing_list_length", mAccountId)).append(")");
    }

    /**
     * The new-group placeholder, compared ignoring case, is shown only in the action bar and not
     * copied into the editor; otherwise the cursor is put after the name.
     */
    private void setGroupTitle(String groupName) {
        if (!groupName.equalsIgnoreCase(getString(R.string.cdg_new_group_title))) {
            mGroupNameEditor.setText(groupName);
            mGroupNameEditor.setSelection(groupName.length());
        }
        mActionBar.setTitle(groupName);
    }

    /**
     * Unsaved edits kept across recreation via the instance bundle; a null mActivation means no
     * switch state was restored.
     */
    class PendingChanges {
        private String mMdnList = null;
        private long mGreetingDuration = 0;
        private String mGreetingFile = null;
        private String mGroupName = null;
        private Boolean mActivation = null;

        /**
         * Called after a successful save so that nothing is seen as pending afterwards.
         */
        private void clear() {
            mGreetingFile = null;
            mGreetingDuration = 0;
            mMdnList = null;
            mGroupName = null;
            mActivation = null;
        }
    }

    @Override
    public void onDestroy() {

        // Cancelling the load task keeps its onPostExecute from running against a destroyed
        // activity.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }
        dismissProgressDialog();

        super.onDestroy();
    }

    /**
     * Function to display progress dialog.
     */
    protected void createProgressDialog(String msg) {
        // A dialog is created only when none exists, so repeated calls do not stack dialogs.
        if (progressDialog == null) {
            progressDialog = VolteUtility.createProgressDialog(msg, false, this);
            progressDialog.show();
        }
    }

    /**
     * Function to dismiss progress dialog.
     */
    protected void dismissProgressDialog() {
        // The field is reset to null only when the dialog was showing, which lets
        // createProgressDialog make a new one later.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
