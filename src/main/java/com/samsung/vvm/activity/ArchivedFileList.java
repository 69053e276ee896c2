/*
 * Lists archived recordings kept in a legacy folder on internal or external storage, and lets the
 * user sort, open, multi-select and delete them. Every load or reload is posted to the main-thread
 * handler. populateAndDisplay builds a fresh FileInfoList and sorts it by the saved preference,
 * then displayFileList rebuilds the view and starts CalculateDurationTask to fill in durations in
 * the background. When that task finishes, it installs a new adapter and the long-press listener
 * that enters selection mode. Selection state is held in mSelection as absolute file paths, which
 * the adapter rows, the action-mode callback and the delete handler all share.
 */
package com.samsung.vvm.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.vvm.R;
import com.samsung.vvm.archive.Archive;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.ViewUtils;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.permissions.BasePermissionActivity;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.RejectedExecutionException;

/**
 * The activity is also the list's item-click listener. A tap either opens a file or toggles its
 * selection, depending on isSelectionMode.
 */
public class ArchivedFileList extends BasePermissionActivity implements AdapterView.OnItemClickListener {

    /**
     * Item id of the only option-menu entry. onPrepareOptionsMenu reaches it by index 0, which
     * works only because it is the sole item added.
     */
    private static final int OPTION_MENU_SORT_FILES = 0;
    /**
     * Codes handled by mMessageHandler. Each code ends in populateAndDisplay, though the two
     * dialog codes do so only when a dialog is recorded in mDlgInterface.
     */
    private static final int MSG_POPULATE_FILES = 0;
    private static final int MSG_SHOW_SORT_ERROR = 1;
    private static final int MSG_DLG_DISMISS = 2;

    private static final String TAG = "ArchivedFileList";

    public static final String ARCHIVED_FILE_EXT = ".qcp";
    /**
     * Subfolder with a trailing slash, joined to a storage root with "/", e.g. root + "/" +
     * "VisualVoiceMail/" + name. calculateDuration, getAbsFilePath and onItemClick all build this
     * same shape, and it must stay that way because selection keys are compared as path strings.
     */
    public static final String LEGACY_ARCHIVE_FOLER = "VisualVoiceMail/";

    static String SELECTED_FILE_INDEX = "com.samsung.vvm.SELECTED_FILE_INDEX";

    private ActionModeCallBack mActionModeCallBack;
    private ActionMode mActionMode;
    private ListView mList;

    private TextView mActionModeSpinner;
    private TextView mSelectAll;
    private TextView mUnSelectAll;

    // Handler for UI thread work such as (re)populating the file list.
    private Handler mMessageHandler = null;
    private Context mContext = null;
    private DialogInterface mDlgInterface = null;
    private FileListAdapter mAdapter = null;
    private AlertDialog mDeleteDialog = null;
    private CalculateDurationTask mCalculateDurationTask = null;
    private CheckBox mCheckBox;
    public FileInfoList mFileInfo = null;
    /**
     * Holds the absolute paths of selected files, as built by getAbsFilePath. Its copy-on-write
     * iterator reads a snapshot, so the delete handler can remove entries while looping over them.
     */
    private Set<String> mSelection = new CopyOnWriteArraySet();

    /**
     * True from onCreateActionMode until onDestroyActionMode. It switches item taps from opening
     * to toggling, and it controls checkbox visibility and text alignment in getView.
     */
    private boolean isSelectionMode = false;
    /**
     * These values are stored under "archive_sort_type". They also serve as indexes into the sort
     * dialog's item list (date/time first, file name second), so their order must match that list.
     */
    public static final int ARCHIEVED_SORT_BY_TIME = 0;
    public static final int ARCHIEVED_SORT_BY_FILE_NAME = 1;

    /**
     * Registered in onCreate and unregistered in onDestroy. It only posts MSG_POPULATE_FILES, so a
     * media change reloads through the same path as every other reload.
     */
    BroadcastReceiver mSDCardReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload the list when the external media changes
            sendMessageToUI(MSG_POPULATE_FILES);

        }

    };

    /**
     * Returns a file's playback length in whole seconds, or 0 when opening it raises IOException.
     * It prepares a MediaPlayer synchronously, and in this class it is called only from
     * CalculateDurationTask's background thread.
     */
    public int calculateDuration(String fileName, int location) {
        String vmFileName = null;
        int duration = 0;
        // Any location other than INTERNAL_STORAGE is treated as external.
        if (location == Archive.INTERNAL_STORAGE) {
            vmFileName = Utility.getInternalStorageDirectorySd(mContext) + "/" + LEGACY_ARCHIVE_FOLER
                    + fileName;
        } else {
            if (DeviceConfig.isExternalSdcardSlotNotAvailable()) {
                vmFileName = null;
            } else {
                vmFileName = Utility.getExternalStorageDirectorySd(mContext) + "/" + LEGACY_ARCHIVE_FOLER
                        + fileName;
            }
        }

        MediaPlayer mp = new MediaPlayer();
        try {
            if (mp != null) {
                mp.setDataSource(vmFileName);
                mp.prepare();
                duration = mp.getDuration();
                // getDuration reports milliseconds, and integer division truncates, e.g. 65900 ms
                // becomes 65 seconds.
                duration /= 1000;
            }
            return duration;
        } catch (IOException e) {
            // An IOException from setDataSource or prepare falls through to the final return of 0.
            e.printStackTrace();
        } finally {
            // The finally block releases the player on both the normal return and the exception
            // path, so no player is left allocated per file.
            if (mp != null) {
                mp.release();
            }
        }
        return duration;
    }

    /**
     * To display the archived vm files list
     */
    private void displayFileList() {

        // The adapter wraps mFileInfo's own ArrayList, so sorting that list in place and
        // rebuilding here keeps row positions equal to mFileInfo indexes.
        mAdapter = new FileListAdapter(ArchivedFileList.this, R.layout.file_list_item, mFileInfo.getFileInfoList());

        // The layout is reset on every call, so mList and the empty-state view are looked up again
        // each time. No long-press listener is set here; it is attached only when
        // CalculateDurationTask completes.
        setContentView(R.layout.emptylist);
        mList = (ListView)findViewById(R.id.file_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        RelativeLayout noMessageLayout = (RelativeLayout)findViewById(R.id.no_message_layout);
        if (mAdapter.getCount() == 0) {
            noMessageLayout.setVisibility(View.VISIBLE);
        } else {
            noMessageLayout.setVisibility(View.GONE);
        }

        // Re-runs onPrepareOptionsMenu so the sort item is shown or hidden for the new count.
        invalidateOptionsMenu();
        // A task still running for an earlier list is cancelled so its onPostExecute cannot
        // install that stale list over this one.
        if (mCalculateDurationTask != null) {
            mCalculateDurationTask.cancel(true);
            mCalculateDurationTask = null;
        }

        mCalculateDurationTask = new CalculateDurationTask();
        try {
            // The task receives the same FileInfoList object that backs the adapter and writes
            // durations into its entries.
            mCalculateDurationTask.execute(mFileInfo);
        } catch (RejectedExecutionException ex) {
            ex.printStackTrace();
            Log.e(TAG, "Exception while loading contact photo", ex);
        }
    }

    /**
     * To sort the list by date and time
     */
    private int doSortByDateTime() {
        if (mFileInfo.size() != 0) {
            // Sorts newest first: a larger time sorts earlier, e.g. times 300, 100, 200 end up as
            // 300, 200, 100, and equal times compare as 0. This method always returns 0, so the
            // sort dialog never takes its error branch for this choice.
            Collections.sort(mFileInfo.getFileInfoList(), new Comparator<FileInfo>() {
                public int compare(FileInfo lhs, FileInfo rhs) {
                    return (lhs.getTime().longValue() > rhs.getTime().longValue() ? -1 : (lhs.getTime().equals(rhs.getTime()) ? 0 : 1));
                }
            });
        }
        displayFileList();
        return 0;
    }

    /**
     * To sort the list by filename
     */
    private int doSortByFileName() {
        if (mFileInfo.size() != 0) {
            try {
                // Sorts case-insensitively by name, e.g. "b.qcp", "A.qcp" become "A.qcp", "b.qcp".
                // A null name raises NullPointerException, which becomes a return of -1 without
                // redisplaying, and the dialog then reports a sort error.
                Collections.sort(mFileInfo.getFileInfoList(), new Comparator<FileInfo>() {
                    public int compare(FileInfo lhs, FileInfo rhs) {
                        return lhs.getFileName().compareToIgnoreCase(rhs.getFileName());
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
                return -1;
            }
        }
        displayFileList();
        return 0;
    }

    /**
     * Method to get the complete path of the vmail file
     * @param filePath - Vmail file name
     * @param location- INTERNAL_STORAGE or EXTERNAL_STORAGE
     * @return complete path of the file
     */
    private String getAbsFilePath(String filePath, int location) {
        // The result is the key stored in mSelection and later deleted as a File. Toggling,
        // select-all, row binding and deletion must therefore all build keys through this method.
        String absFilePath = null;

        if (Archive.INTERNAL_STORAGE == location) {
            absFilePath = String.format("%s/%s", Utility.getInternalStorageDirectorySd(mContext), LEGACY_ARCHIVE_FOLER
                    + filePath);
        } else {
            absFilePath = String.format("%s/%s", Utility.getExternalStorageDirectorySd(mContext), LEGACY_ARCHIVE_FOLER
                    + filePath);
        }
        return absFilePath;
    }

    private int getArchievedSortType() {
        // The setting is per account: it is scoped by the id derived from
        // Account.restoreFirstVolteAccount. The sort dialog saves under the same key and the same
        // account lookup.
        Integer sortType = Preference.getInt("archive_sort_type",
                VolteUtility.getAccountId(Account.restoreFirstVolteAccount(mContext)));
        return sortType;
    }

    private SimpleDateFormat getDateFormatInstance() {
        // A new instance is created per call, in the default locale. It shows abbreviated weekday
        // and month, a two-digit day, an unpadded 12-hour hour, minutes and an AM/PM marker. It is
        // called once for each bound row.
        return new SimpleDateFormat("EEE, MMM dd h:mm a");
    }

    /**
     * Forms the timer duration text
     */
    private String getDurationString(int duration) {
        long mMinute;
        long mSecond;
        String result = "";
        // Formats seconds as minutes:seconds with two-digit seconds, e.g. 125 gives "2:05" and 59
        // gives "0:59". Minutes are not capped, so 3700 gives "61:40". Negative input gives an
        // empty string.
        if (duration >= 0) {
            mMinute = duration / 60;
            mSecond = duration % 60;
            result = String.format("%d:%02d", mMinute, mSecond).toString();
        }
        return result;
    }

    /**
     * Maps an extension to a MIME type: empty or null gives null, "pdf" in any case gives
     * "application/pdf", and anything else gives "audio/qcp". onItemClick uses
     * VolteUtility.getMimeTypeByExtension instead.
     */
    private String getMimeFormatForExtension(String fileDetails) {
        String type = null;
        if (TextUtils.isEmpty(fileDetails)) {
            type = null;
        } else {
            String fileFormat = fileDetails;
            if ("pdf".equalsIgnoreCase(fileFormat)) {
                type = "application/pdf";
            } else {
                type = "audio/qcp";
            }
        }
        return type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the handler callbacks and the path helpers all read mContext.
        mContext = this;
        // Registered for the activity's whole lifetime: a card mounted or taken away.
        IntentFilter mediaFilter = new IntentFilter(Archive.EXTERNAL_MEDIA_CHANGED_INTENT);
        mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry the mount path as file-scheme data, and a filter with no data
        // scheme would not match intents that carry data.
        mediaFilter.addDataScheme("file");
        registerReceiver(mSDCardReciever, mediaFilter);

        setTitle(R.string.archive_files);
        getSupportActionBar().setDisplayOptions(DeviceConfig.getTitleActionBarFlags());
        // Created without a Looper argument, so the handler runs on the thread calling onCreate,
        // the UI thread. Every list rebuild therefore happens there.
        mMessageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_POPULATE_FILES:
                        populateAndDisplay();
                        break;

                    // The sort has already redisplayed the list, so this reload re-reads the
                    // folder and applies whatever sort type is now saved.
                    case MSG_SHOW_SORT_ERROR:
                        if (mDlgInterface != null) {
                            mDlgInterface.dismiss();
                            populateAndDisplay();
                        }
                        // The toast appears even when no dialog was recorded.
                        Toast.makeText(mContext, "Unable to sort files", Toast.LENGTH_SHORT).show();
                        break;

                    case MSG_DLG_DISMISS:
                        if (mDlgInterface != null) {
                            mDlgInterface.dismiss();
                            populateAndDisplay();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The first load is posted rather than run inline, so it happens after onCreate returns.
        sendMessageToUI(MSG_POPULATE_FILES);
    }

    @Override
    protected void onMandatoryPermissionResult(boolean isGranted, boolean hasAskedFromUser) {
        // Denied mandatory permissions end the whole application. When granted, the code chains a
        // request for external-storage write access, whose result arrives in
        // onStoragePermissionResult.
        if (!isGranted) {
            finishApplication();
        } else {
            checkAndRequestPermissions(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onStoragePermissionResult(EnumPermission storagePermissionNeeded, boolean isGranted) {
        // Denied storage access closes only this screen.
        if (!isGranted) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, OPTION_MENU_SORT_FILES, 0, R.string.sort);
        return true;
    }

    @Override
    public void onDestroy() {
        // Clearing the handler turns later sendMessageToUI calls, such as those from a lingering
        // dialog callback, into no-ops. The duration task is cancelled so it stops between files.
        unregisterReceiver(mSDCardReciever);
        mMessageHandler = null;

        if (mCalculateDurationTask != null) {
            mCalculateDurationTask.cancel(true);
            mCalculateDurationTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position indexes mFileInfo directly because the adapter wraps the same list.
        String file = mFileInfo.getFileNameByIndex(position);
        if (!TextUtils.isEmpty(file)) {
            if (isSelectionMode) {
                // In selection mode a tap only toggles. invalidate re-runs onPrepareActionMode,
                // which refreshes the count and the delete item's visibility.
                mAdapter.toggleSelected(position);
                if (mActionMode != null) {
                    mActionMode.invalidate();
                }
            } else {
                int fileLocation = mFileInfo.getFileStorageByIndex(position);
                Uri uri = null;
                if (fileLocation == Archive.INTERNAL_STORAGE) {
                    uri = VolteUtility.getFileContentUri(mContext, new File(Utility.getInternalStorageDirectorySd(mContext)
                            + "/" + LEGACY_ARCHIVE_FOLER + file));
                } else {
                    if (DeviceConfig.isExternalSdcardSlotNotAvailable()) {
                        uri = null;
                    } else {
                        uri = VolteUtility.getFileContentUri(mContext, new File(Utility.getExternalStorageDirectorySd(mContext)
                                + "/" + LEGACY_ARCHIVE_FOLER + file));
                    }
                }
                try {
                    // The MIME type is chosen from the name's last three characters, e.g.
                    // "note.qcp" gives "qcp".
                    String extension = file.substring(file.length() - 3);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(uri, VolteUtility.getMimeTypeByExtension(extension));
                    // The viewer receives a content URI, and this flag lets it read that URI
                    // without holding storage permission itself.
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // If no app handles the type, a toast is shown instead of the exception
                    // escaping.
                    Utility.showToast(this, R.string.activity_not_found);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        switch (item_id) {
            case OPTION_MENU_SORT_FILES:

                // Item order matters: index 0 is date/time and index 1 is file name, matching the
                // two ARCHIEVED_SORT constants, so the saved type preselects the right entry.
                CharSequence[] items = new CharSequence[] {
                        getString(R.string.sort_type_saved_date_time), getString(R.string.sort_type_filename)
                };
                new AlertDialog.Builder(ArchivedFileList.this).setTitle(R.string.sort)
                        .setSingleChoiceItems(items, getArchievedSortType(), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Every handled case overwrites this value, and the default case
                                // returns before it is read.
                                int err = -2;
                                switch (which) {
                                    case 0:
                                        err = doSortByDateTime();
                                        // The preference is saved only when the sort succeeded, so
                                        // a failed name sort keeps the previous order for the next
                                        // load.
                                        if (err == 0) {
                                            Preference.putInt("archive_sort_type",
                                                    ARCHIEVED_SORT_BY_TIME,
                                                    VolteUtility.getAccountId(Account.restoreFirstVolteAccount(mContext)));
                                        }
                                        break;
                                    case 1:
                                        err = doSortByFileName();
                                        if (err == 0) {
                                            Preference.putInt("archive_sort_type",
                                                    ARCHIEVED_SORT_BY_FILE_NAME,
                                                    VolteUtility.getAccountId(Account.restoreFirstVolteAccount(mContext)));
                                        }
                                        break;
                                    default:
                                        dialog.dismiss();
                                        return;
                                }
                                // The dialog is not dismissed here. It is stored in mDlgInterface,
                                // and the handler dismisses it and reloads on a later pass of the
                                // message loop.
                                if (err != 0) {
                                    mDlgInterface = dialog;
                                    sendMessageToUI(MSG_SHOW_SORT_ERROR);
                                } else {
                                    mDlgInterface = dialog;
                                    sendMessageToUI(MSG_DLG_DISMISS);
                                }
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning true consumes the search key so nothing else handles
                                // it. All other keys go to default handling.
                                return keyCode == KeyEvent.KEYCODE_SEARCH;
                            }
                        }).show();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = false;
        // The sort item stays hidden until a non-empty list has been loaded; mFileInfo is still
        // null before the first populate.
        if (mFileInfo != null && mFileInfo.size() != 0) {
            menu.getItem(0).setVisible(true);
            ret = super.onPrepareOptionsMenu(menu);
        } else {
            menu.getItem(0).setVisible(false);
            ret = super.onPrepareOptionsMenu(menu);
        }
        return ret;
    }

    private void populateAndDisplay() {
        // A new list replaces the old one on every reload, so deletions and media changes are
        // picked up. VolteUtility.updateLegacyFileList fills it.
        mFileInfo = new FileInfoList();
        VolteUtility.updateLegacyFileList(mContext, mFileInfo);

        // Any stored value other than the file-name constant falls back to newest-first sorting.
        if (ARCHIEVED_SORT_BY_FILE_NAME == getArchievedSortType()) {
            doSortByFileName();
        } else {
            doSortByDateTime();
        }
    }

    /**
     * Send a message to the UI thread's handler.
     */
    private void sendMessageToUI(int message) {
        // Messages are queued rather than run, so a caller on the UI thread returns before the
        // reload starts.
        if (mMessageHandler != null) {
            mMessageHandler.sendEmptyMessage(message);
        }
    }

    class FileListAdapter extends ArrayAdapter<FileInfo> {

        /**
         * This is the same ArrayList held by the FileInfoList passed in, so sorting that list
         * reorders the rows.
         */
        private ArrayList<FileInfo> items;

        public FileListAdapter(Context context, int textViewResourceId, ArrayList<FileInfo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Recycled rows are reused as they are, which is why every field below is reset on
            // each bind so nothing carries over from the previous row.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.file_list_item, null);
            }
            FileInfo o = items.get(position);
            if (o != null) {
                TextView filename = (TextView)v.findViewById(R.id.filename);
                TextView duration = (TextView)v.findViewById(R.id.duration);
                TextView date = (TextView)v.findViewById(R.id.date);
                CheckBox checkMark = (CheckBox)v.findViewById(R.id.checkmark);

                // Reads mFileInfo rather than items; both point to the same list while this
                // adapter is current.
                FileInfo ofInfo = (FileInfo)mFileInfo.getFileInfoList().get(position);
                if (ofInfo != null) {
                    String fileName = getAbsFilePath(ofInfo.getFileName(), ofInfo.getStorageType());
                    // Checked state comes from the path set, not from the ListView's own choice
                    // state.
                    if (mSelection.contains(fileName)) {
                        checkMark.setChecked(true);
                    } else {
                        checkMark.setChecked(false);
                    }
                }

                if (filename != null) {
                    filename.setText(o.getFileName());
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)filename.getLayoutParams();
                    // The rule is both added and removed because rows are recycled across mode
                    // changes. Setting it only one way would leave a recycled row with the other
                    // mode's alignment.
                    if (!isSelectionMode) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                }
                if (duration != null) {
                    duration.setText(getDurationString(o.getDuration()));
                }
                if (date != null) {
                    // mTime is treated here as epoch milliseconds.
                    Date d = new Date(o.getTime().longValue());
                    String strDate = getDateFormatInstance().format(d);
                    date.setText(strDate);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)date.getLayoutParams();
                    if (!isSelectionMode) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }
                }
                if (isSelectionMode) {

                    checkMark.setVisibility(View.VISIBLE);
                } else {
                    checkMark.setVisibility(View.GONE);
                }
            }
            return v;
        }

        /**
         * Flips one file in or out of mSelection, then syncs the title count, the select-all
         * checkbox and the dropdown options, and redraws. mCheckBox is assigned in
         * enableMultiSelectDropdown, so this relies on the action mode having been created first.
         */
        public void toggleSelected(int position) {
            FileInfo ofInfo = (FileInfo)mFileInfo.getFileInfoList().get(position);
            String fileName = null;
            if (ofInfo != null) {
                fileName = getAbsFilePath(ofInfo.getFileName(), ofInfo.getStorageType());
                if (!mSelection.contains(fileName)) {
                    mSelection.add(fileName);
                } else {
                    mSelection.remove(fileName);
                }

                if (mActionModeCallBack != null) {
                    mActionModeCallBack.updateTitle();
                }

                // Equal sizes mean every row is selected. For example, 3 of 3 checks the header
                // box and enables only unselect-all, while 2 of 3 clears the box and enables only
                // select-all.
                if (mSelection.size() == mAdapter.getCount()) {
                    if (mActionModeCallBack != null) {
                        mActionModeCallBack.enableUnselectAll();
                    }
                    mCheckBox.setChecked(true);
                } else {

                    if (mActionModeCallBack != null) {
                        mActionModeCallBack.enableSelectAll();
                    }
                    mCheckBox.setChecked(false);
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Switches the list to multiple choice, empties the selection and enters the contextual action
     * mode. The long-press handler calls this only when no callback exists, then toggles the
     * pressed row.
     */
    public void startActionMode(int id) {
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mActionModeCallBack = new ActionModeCallBack();
        mSelection.clear();
        startActionMode(mActionModeCallBack);
        mList.invalidateViews();
    }

    /**
     * Drives the contextual selection bar: it creates the menu and custom header, keeps the count
     * title in sync, and handles cancel and delete. mActionModeCallBack is non-null from
     * startActionMode until onDestroyActionMode, and the long-press handler checks this to avoid
     * starting the mode twice.
     */
    private class ActionModeCallBack implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            AlertDialog.Builder builder = null;

            switch (item.getItemId()) {
                case R.id.cancel:
                    mode.finish();
                    break;

                case R.id.delete:
                    // Any confirmation dialog still showing is closed before a new one is built.
                    if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                        mDeleteDialog.dismiss();
                    }

                    builder = new AlertDialog.Builder(ArchivedFileList.this).setTitle(R.string.delete)
                            .setMessage(R.string.delete_archived_files_warning);

                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Entries can be removed mid-loop because the copy-on-write iterator
                            // walks a snapshot. Each path leaves the set whether or not its file
                            // exists.
                            for (Iterator<String> it = mSelection.iterator(); it.hasNext();) {

                                String file = it.next();
                                mSelection.remove(file);

                                if (!TextUtils.isEmpty(file)) {
                                    File f = new File(file);
                                    if (f.exists()) {
                                        if (mFileInfo != null) {
                                            // The in-memory entry is dropped by bare file name
                                            // (first case-insensitive match) before the file is
                                            // deleted. The result of delete is only logged.
                                            mFileInfo.removeFileName(f.getName());
                                        }
                                        Log.i(TAG, "Deleted " + f.delete());
                                    }
                                }
                            }
                            // The list is reloaded from storage, and finishing the mode resets
                            // selection state through onDestroyActionMode.
                            sendMessageToUI(MSG_POPULATE_FILES);
                            mode.finish();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only the field is cleared; the dialog itself closes on the button
                            // press.
                            mDeleteDialog = null;
                        }
                    });

                    mDeleteDialog = builder.show();

                    break;

                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // isSelectionMode is set before the header is built. Rows adopt the new mode only when
            // redrawn, which startActionMode triggers with invalidateViews.
            getMenuInflater().inflate(R.menu.archive_selection_mode_menu_no_icon, menu);
            mActionMode = mode;
            isSelectionMode = true;
            enableMultiSelectDropdown(mode);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets all mode state and redraws the rows so checkboxes hide and text alignment
            // returns.
            mActionMode = null;
            isSelectionMode = false;
            mActionModeCallBack = null;
            mList.invalidateViews();
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            updateTitle();
            // Delete is offered only when at least one file is selected.
            menu.findItem(R.id.delete).setVisible((mSelection.size() > 0) ? true : false);

            menu.findItem(R.id.cancel).setVisible(true);
            return true;
        }

        public void updateTitle() {
            // Shows the default text at zero, otherwise the count, e.g. "3".
            if (mSelection.size() == 0) {
                mActionModeSpinner.setText(R.string.cab_default_text);
            } else {
                mActionModeSpinner.setText(String.valueOf(mSelection.size()));
            }
        }

        /**
         * Enable the multi select dropdown arrow for the select/unselect all
         * option.
         */
        private void enableMultiSelectDropdown(final ActionMode mode) {
            // Installs the header view holding the select-all checkbox and the count label, and
            // wires the select/unselect-all popup. It assigns mCheckBox, mActionModeSpinner,
            // mSelectAll and mUnSelectAll, which toggleSelected, updateTitle and the enable
            // methods rely on.
            final PopupWindow actionModeDropDown;
            View custView = ViewUtils.inflate(mContext, R.layout.selection_mode_dropdown);
            View simpleView = ViewUtils.inflate(mContext, R.layout.simple_popup_layout);

            mode.setCustomView(custView);
            mCheckBox = (CheckBox)custView.findViewById(R.id.check);
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already flipped by the time onClick runs, so its new state
                    // decides whether to select or clear.
                    if (((CheckBox)v).isChecked()) {
                        selectOrDeselectAll(true);
                    } else {
                        selectOrDeselectAll(false);
                    }
                    mActionMode.invalidate();
                }
            });

            mCheckBox.setButtonTintList(getResources().getColorStateList(R.color.selectall_checkbox_default));
            // Only recolours the box. It fires on programmatic setChecked calls too, such as those
            // from toggleSelected.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setButtonTintList(getResources().getColorStateList(
                                R.color.selectall_checkbox_selected));
                    } else {
                        buttonView.setButtonTintList(getResources().getColorStateList(
                                R.color.selectall_checkbox_default));
                    }
                }
            });

            mSelectAll = (TextView)simpleView.findViewById(R.id.select_all);
            mUnSelectAll = (TextView)simpleView.findViewById(R.id.unselect_all);

            // The popup is focusable, and each of its options closes it after applying.
            actionModeDropDown = new PopupWindow(simpleView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            try {
                actionModeDropDown.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tw_ab_spinner_list_pressed_holo_dark));
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            }
            mActionModeSpinner = (TextView)custView.findViewById(R.id.selection_menu);

            // With nothing selected in the ListView the label starts at "0", and updateTitle
            // replaces it on the next prepare.
            Object obj = mList.getSelectedItem();
            mActionModeSpinner.setText(obj != null ? obj.toString() : String.valueOf(0));
            mActionModeSpinner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the label moves everything to the opposite of the checkbox's current
                    // state.
                    if (mCheckBox.isChecked()) {
                        mCheckBox.setChecked(false);
                        selectOrDeselectAll(false);
                    } else {
                        mCheckBox.setChecked(true);
                        selectOrDeselectAll(true);
                    }
                    mActionMode.invalidate();
                }
            });

            mSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOrDeselectAll(true);
                    mActionMode.invalidate();
                    enableUnselectAll();
                    actionModeDropDown.dismiss();
                }
            });

            mUnSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOrDeselectAll(false);
                    mActionMode.invalidate();
                    enableSelectAll();
                    actionModeDropDown.dismiss();
                }
            });
        }

        /**
         * Enables the selectAll option and disables the unSelectAll option.
         */
        private void enableSelectAll() {
            // Used when not every row is selected, so only select-all is actionable.
            mSelectAll.setEnabled(true);
            mSelectAll.setTextColor(getResources().getColor(R.color.text_secondary_color_inverse));
            mUnSelectAll.setEnabled(false);
            mUnSelectAll.setTextColor(getResources().getColor(R.color.text_button_disabled));
        }

        /**
         * Enables the unSelectAll option and disables the selectAll option.
         */
        private void enableUnselectAll() {
            // Used when every row is selected, so only unselect-all is actionable.
            mSelectAll.setEnabled(false);
            mSelectAll.setTextColor(getResources().getColor(R.color.text_button_disabled));
            mUnSelectAll.setEnabled(true);
            mUnSelectAll.setTextColor(getResources().getColor(R.color.text_secondary_color_inverse));
        }

        /**
         * Select-deselect All
         * @param selectAll true to select all
         */
        public void selectOrDeselectAll(boolean selectAll) {
            // Rebuilds the set from scratch: with selectAll every row's path is added, otherwise
            // the set stays empty. A null entry stops the loop early and returns before the redraw
            // and title update.
            mSelection.clear();
            if (selectAll) {
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    FileInfo vmListInfo = (FileInfo)mFileInfo.getFileInfoList().get(i);
                    if (vmListInfo == null) {
                        return;
                    }
                    String fileName = getAbsFilePath(vmListInfo.getFileName(), vmListInfo.getStorageType());
                    mSelection.add(fileName);
                }
            }
            mAdapter.notifyDataSetChanged();
            if (mActionModeCallBack != null) {
                mActionModeCallBack.updateTitle();
            }
        }
    }

    /**
     * Computes durations for a list off the UI thread, then publishes that list. It handles one
     * file at a time and checks for cancellation between files, so a cancel from displayFileList
     * or onDestroy stops it after the current file.
     */
    private class CalculateDurationTask extends AsyncTask<FileInfoList, Void, Boolean> {

        FileInfoList fileList;

        @Override
        protected Boolean doInBackground(FileInfoList... params) {
            fileList = params[0];

            for (int i = 0; i < fileList.size(); i++) {

                if (isCancelled()) {
                    return false;
                }

                // Durations are written into the same FileInfo objects the current adapter shows.
                fileList.getFileInfoByIndex(i).setDuration(
                        calculateDuration(fileList.getFileNameByIndex(i), fileList.getFileStorageByIndex(i)));
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A cancelled run publishes nothing, which leaves the adapter from displayFileList in
            // place without a long-press listener.
            if (result && !isCancelled()) {
                // A new adapter is installed so rows rebind with their durations. Only from this
                // point does a long press enter selection mode.
                mAdapter = new FileListAdapter(mContext, R.layout.file_list_item, fileList.getFileInfoList());
                mFileInfo = fileList;
                mList.setAdapter(mAdapter);
                mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                        // The mode is started only once; later long presses just toggle.
                        if (mActionModeCallBack == null) {
                            startActionMode(view.getId());
                        }
                        mAdapter.toggleSelected(position);
                        if (mActionMode != null) {
                            mActionMode.invalidate();
                        }
                        return true;
                    }
                });
            }
        }

    }

    /**
     * Describes one archived file. It holds the name relative to the legacy folder, a time used
     * for newest-first sorting and the date label, a duration in seconds (0 until calculated), and
     * a storage value compared with Archive.INTERNAL_STORAGE, where anything else means external.
     */
    public class FileInfo {
        private Long mTime;
        private String mFileName;
        private int mDuration;
        private int mStoragePlace;

        FileInfo(String FileName, Long Time, int duration, int storage) {
            mFileName = FileName;
            mTime = Time;
            mDuration = duration;
            mStoragePlace = storage;
        }

        public int getDuration() {
            return mDuration;
        }

        public String getFileName() {
            return mFileName;
        }

        public int getStorageType() {
            return mStoragePlace;
        }

        public Long getTime() {
            return mTime;
        }

        public void setDuration(int duration) {
            mDuration = duration;
        }

        public void setFileName(String filename) {
            mFileName = filename;
        }

        public void setTime(Long time) {
            mTime = time;
        }
    }

    /**
     * Ordered list of FileInfo that backs both sorting and the adapter. getFileInfoList exposes
     * the live ArrayList rather than a copy, so callers sort and read it directly.
     */
    public class FileInfoList {
        ArrayList<FileInfo> mInfo = new ArrayList<FileInfo>();

        public FileInfoList() {
        }

        /**
         * Copies references only, so the new list shares its FileInfo objects with the source.
         */
        public FileInfoList(FileInfoList fileInfoList) {
            if (fileInfoList != null && mInfo != null) {
                for (int i = 0; i < fileInfoList.size(); i++) {
                    mInfo.add(fileInfoList.getFileInfoByIndex(i));
                }
            }
        }

        public void add(FileInfo fileInfo) {
            if (fileInfo != null && mInfo != null) {
                mInfo.add(fileInfo);
            }
        }

        public void add(String fileName, Long dateTime, int duration, int storagePlace) {
            // Entries with a null name are dropped silently, so every entry added here has a name
            // for the name sort and for removeFileName.
            if (fileName != null && mInfo != null) {
                mInfo.add(new FileInfo(fileName, dateTime, duration, storagePlace));
            }
        }

        public FileInfo getFileInfoByIndex(int Index) {

            // Out-of-range indexes throw IndexOutOfBoundsException from ArrayList.
            return mInfo.get(Index);
        }

        public ArrayList<FileInfo> getFileInfoList() {
            return mInfo;
        }

        public String getFileNameByIndex(int Index) {
            String fileName = null;
            FileInfo fInfo = mInfo.get(Index);
            if (fInfo != null) {
                fileName = fInfo.mFileName;
            }
            return fileName;
        }

        public String getFileNameByTimeAndRemove(Long time) {

            // Removes the first entry with an equal time and returns its name, or returns null if
            // none matches. Returning right after the removal means the for-each loop never
            // advances over the changed list.
            for (FileInfo fInfo : mInfo) {
                if (fInfo.mTime.longValue() == time.longValue()) {
                    String fileName = fInfo.mFileName;
                    mInfo.remove(fInfo);
                    return fileName;
                }
            }
            return null;
        }

        public int getFileStorageByIndex(int Index) {
            // A null entry yields 0.
            int place = 0;

            FileInfo fInfo = mInfo.get(Index);
            if (fInfo != null) {
                place = fInfo.mStoragePlace;
            }
            return place;
        }

        public Long getTimeByIndex(int Index) {
            Long time = null;
            FileInfo fInfo = mInfo.get(Index);
            if (fInfo != null) {
                time = fInfo.mTime;
            }
            return time;
        }

        public void removeFileName(String fileName) {
            if (mInfo != null) {
                for (Iterator<FileInfo> it = mInfo.iterator(); it.hasNext();) {
                    FileInfo fInfo = (FileInfo)it.next();
                    // Matching is case-insensitive and only the first match is removed. The break
                    // right after removal keeps the iterator from advancing over the changed list.
                    if (fInfo.mFileName.equalsIgnoreCase(fileName)) {
                        mInfo.remove(fInfo);
                        break;
                    }
                }
            }
        }

        public int size() {
            return mInfo.size();
        }
    }
}
