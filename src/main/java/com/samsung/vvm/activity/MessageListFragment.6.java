package com.samsung.vvm.activity;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Voicemail list shown as an expandable list with one expanded group at a time. It also handles
 * multi-select with a bottom action menu, a play-all panel, and the storage permission flow for
 * archive and share.
 */
public class MessageListFragment extends Fragment implements ExpandableMessageAdapter.Callback, View.OnDragListener {

    private TextView headerTextView;
    private ImageButton playButton;
    private ImageView playAllIcon;
    private ImageButton prevPlayButton;
    private ImageButton speakerButton;
    private Account mAccount;
    private Mailbox mailbox;
    private ExpandableMessageAdapter mMessageAdapter;
    private MediaManager mMediaManager;
    private int mPendingActionId;
    private View mEmptyView;
    private CheckBox mSelectAllCheckBox;
    private View mBottomBarView;
    private Mailbox mSearchedMailbox;
    private boolean mIsRefreshable;
    private int mSharePosition;
    private long mArchiveMessageId;
    private int mDataLoadedCount;
    private boolean mIsTwoPane;
    private boolean mIsRestored;
    private Player mPlayer;
    private View mRootView;
    private AudioManager mAudioManager;
    private MessageListContext mListContext;
    private Controller mController;
    private RefreshManager mRefreshManager;
    private ArrayList<MessageBean> mListData;
    private AppCompatActivity mActivity;
    private boolean mIsVisibleFlag;
    private boolean mViewCreated;
    private View mContentView;
    private LinearLayout mRefreshView;
    public boolean mIsShareMode;
    private boolean mFirstLoad;
    private BottomNavigationView mBottomNavigation;
    private View mContentView2;
    private LinearLayout mBottomContainer;
    private Controller.Result mControllerResult;
    private Toolbar mToolbar;
    private ExpandableListView mListView;
    private Menu mBottomMenu;
    private ActionMode mActionMode;
    private boolean mArchiveModePermissionRequest;
    private ActionModeCallback mActionModeCallback;
    private boolean mSingleArchiveRequest;
    private boolean mIsSweeping;
    private QuickContactBadge contactBadge;
    private TextView durationTextView;
    private TextView actionButtonText;
    private boolean mAttached = false;
    private Callback mCallback = NoOpCallback.INSTANCE;
    private boolean hasPendingUpdate = false;
    private int mPlayingPosition = -1;
    public boolean mActionModeActive = false;
    private int mExpandedGroup = -1;

    /**
     * Result callback that ignores archive completions. onCreate registers it through a UI-thread
     * wrapper, so the controller always has a listener for this fragment.
     */
    private class NoOpArchiveResult extends Controller.Result {

        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId,
                long messageId, int shortId) {

        }
    }

    /**
     * Returns false and changes nothing until onCreate has built the adapter. Single choice is
     * turned off so the checked-row highlight does not compete with the check marks.
     */
    public boolean enterMultiSelectMode(int pendingActionId) {
        if (mMessageAdapter == null) {
            return false;
        }
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mIsSweeping = true;
        mPendingActionId = pendingActionId;
        mMessageAdapter.showCheckMark(true);
        mActivity.invalidateOptionsMenu();
        mListView.invalidateViews();
        // Only mark-as-heard reloads the list when entering selection; other pending actions keep
        // the current rows.
        if (pendingActionId == R.id.mark_as_heard) {
            Log.i("UnifiedVVM_MessageListFragment", "enterMultiSelectMode");
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
        return true;
    }

    /**
     * Undoes enterMultiSelectMode in reverse. The action mode is finished first, and the keyboard
     * is hidden only for a search list. It does nothing before the adapter exists.
     */
    public void exitMultiSelectMode() {
        if (mMessageAdapter == null) {
            return;
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
        handleKeyboardInMultiSelect(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mIsSweeping = false;
        // The list reloads only if mark-as-heard was the pending action. The id is reset to -1
        // first, so it is -1 on every exit path.
        if (mPendingActionId == R.id.mark_as_heard) {
            mPendingActionId = -1;
            Log.i("UnifiedVVM_MessageListFragment", "exitMultiSelectMode");
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
        mPendingActionId = -1;
        mMessageAdapter.showCheckMark(false);
        mEmptyView.setVisibility(View.GONE);
        mSelectAllCheckBox.setChecked(false);
        mActivity.invalidateOptionsMenu();
        mMessageAdapter.clearSelection();
    }

    public Account getAccount() {
        return this.mAccount;
    }

    /**
     * initListContext runs before every read of mListContext in these getters.
     */
    public long getAccountId() {
        initListContext();
        return mListContext.mAccountId;
    }

    public long[] getAccountIdArray() {
        initListContext();
        return mListContext.mAccountIdArray;
    }

    public int getCurrentlyPlayingBean() {
        return mPlayingPosition;
    }

    public boolean getCurrentlySpeakerState() {
        return mAudioManager.isSpeakerphoneOn();
    }

    /**
     * Maps a group to 0 for a header, 2 while delete-animating, 3 while save-animating, and 1
     * otherwise. A header wins over both animation flags.
     */
    public int getGroupType(int selectedGroup) {
        MessageBean groupBean = mMessageAdapter.getTotalList().get(selectedGroup);
        if (groupBean.isHeader()) {
            return 0;
        } else if (groupBean.isDeleteAnimated()) {
            return 2;
        } else if (groupBean.isSaveAnimated()) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public boolean getIsTwoPane() {
        return mIsTwoPane;
    }

    /**
     * Text appears only for mailbox types 0 and 11. It is empty in play-all mode, for type 11, and
     * while any mailbox of the list context is refreshing.
     */
    @Override
    public String getLastUpdatedTime() {
        if (mailbox != null &&
                (mailbox.mType == 0 || mailbox.mType == 11)) {
            if (((VmailActivity)getActivity()).isPlayAllModeActive || mailbox.mType == 11) {
                return "";
            }
            if (mRefreshManager != null && mListContext != null &&
                (mRefreshManager.isMessageListRefreshingForAnyAccount(mListContext.getMailboxIdArray()))) {
                return "";
            }
            long time = mailbox.mSyncTime;
            SimpleDateFormat dateFormar = new SimpleDateFormat("MMM d");
            // A sync time of zero or less means never synced, so today's date is shown instead. A
            // sync on the 5th of March renders as "Mar 5" in an English locale, then goes into the
            // last_updated string.
            if (time <= 0) {
                time = System.currentTimeMillis();
            } else if (time < VolteUtility.getTodayStartTimeInMillis()){
                dateFormar = new SimpleDateFormat("MMM d");
            }
            String date = dateFormar.format(time);
            return String.format(mActivity.getString(R.string.last_updated), date);
        }
        return "";
    }

    public MessageListContext getListContext() {
        initListContext();
        return mListContext;
    }

    public ArrayList<MessageBean> getListData() {
        return mListData;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    public long getMailboxId() {
        initListContext();
        return mListContext.getMailboxId();
    }

    public Mailbox getSearchedMailbox() {
        return mSearchedMailbox;
    }

    public int getSlotIndex() {
        return Account.getPhoneId(Vmail.getAppContext(), getAccountId());
    }

    /**
     * The share flag and position are kept until onStoragePermissionResult consumes them. The
     * request code is 0.
     */
    @Override
    public void getStoragePermissionAndShare(int position) {
        mIsShareMode = true;
        mSharePosition = position;
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"}, 0);
    }

    public Toolbar getToolBar() {
        return this.mToolbar;
    }

    /**
     * Acts only for a search list, and only when some view has focus. Otherwise the call returns
     * without touching the keyboard.
     */
    public void handleKeyboardInMultiSelect(boolean hide) {
        if (!mListContext.isSearch()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = mActivity.getCurrentFocus();
        if (currentFocus == null) {
            return;
        }
        if (hide) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            return;
        }
        imm.showSoftInput(currentFocus, 0);
    }

    public boolean hasDataLoaded() {
        return mDataLoadedCount > 0;
    }

    public void hideRefreshView() {
        Log.i("UnifiedVVM_MessageListFragment", "hideRefreshView");
        mRefreshView.setVisibility(View.GONE);
    }

    /**
     * The menu is inflated once and reused on later calls. In the archive list, save and the raw
     * items 3 and 4 (heard/unheard in the selection handler) are removed. Menu.removeItem ignores
     * ids that are already gone, so repeated calls are harmless.
     */
    public void inflateBottomNavigationMenu() {
        if (mBottomNavigation != null) {
            mBottomNavigation.setVisibility(View.VISIBLE);
            if (mBottomMenu != null) {
                Log.i("UnifiedVVM_MessageListFragment", "inflateBottomNavigationMenu, menu size = " + mBottomMenu.size());
            } else {
                mBottomNavigation.inflateMenu(R.menu.bottom_navigation_selected_mode);
                mBottomMenu = mBottomNavigation.getMenu();
            }
            if (isArchiveBoxList()) {
                mBottomMenu.removeItem(R.id.bottom_save);
                mBottomMenu.removeItem(3);
                mBottomMenu.removeItem(4);
            }
        }
    }

    /**
     * Archive means mailbox type 11. Before the first load, the mailbox id is looked up by type
     * for the account. After a load, the loaded mailbox's type decides instead.
     */
    public boolean isArchiveBoxList () {
        MessageListContext listContext = getListContext();
        // Google Fi compares the mailbox id itself with 11 rather than looking it up.
        if (VolteUtility.isGoogleFi()) {
            Log.i("UnifiedVVM_MessageListFragment", "google fi installed");
            if (listContext.getMailboxId() != 11L) {
                return false;
            } else {
                return true;
            }
        } else {
            long accountId = listContext.mAccountId;
            if (!hasDataLoaded()) {
                long mailboxId = Mailbox.findMailboxOfType(mActivity, accountId, 11);
                if (listContext.getMailboxId() != mailboxId) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return mailbox != null && mailbox.mType == 11;
            }
        }
    }

    public boolean isArchiveModePermissionRequest() {
        return mArchiveModePermissionRequest;
    }

    public boolean isInSelectionMode() {
        return mIsSweeping;
    }

    /**
     * Inbox means mailbox type 0, resolved the same way as isArchiveBoxList.
     */
    public boolean isInboxList () {
        MessageListContext listContext = getListContext();
        if (VolteUtility.isGoogleFi()) {
            if (listContext.getMailboxId() != 0L) {
                return false;
            } else {
                return true;
            }
        } else {
            long accountId = listContext.mAccountId;

            // For this account id only, the inbox is recognised solely by mailbox id -2.
            if (accountId == 1152921504606846976L) {
                if (listContext.getMailboxId() != -2L) {
                    return false;
                } else {
                    return true;
                }
            }
            if (!hasDataLoaded()) {
                long mailboxId = Mailbox.findMailboxOfType(mActivity, accountId, 0);
                if (listContext.getMailboxId() != mailboxId) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return mailbox != null && mailbox.mType == 0;
            }
        }
    }

    @Override
    public boolean isPlayerInitialized() {
        if (mPlayer != null) {
            return true;
        }
        return false;
    }

    /**
     * Google Fi refreshes every mailbox except id 11. Everything else uses the mIsRefreshable
     * flag.
     */
    public boolean isRefreshable() {
        if (VolteUtility.isGoogleFi()) {
            return mListContext.getMailboxId() != 11L;
        }else {
            return mIsRefreshable;
        }
    }

    /**
     * Returns 1 (read), 2 (unread) or 3 (neither). If both checks would pass, 1 wins because it is
     * tested first.
     */
    public int isSelectionContainReadMode() {
        if (checkReadUnreadMessage(true)) {
            return 1; // read
        }
        if (checkReadUnreadMessage(false)) {
            return 2; // unread
        }

        return 3;
    }

    /**
     * Returns 1 (starred), 2 (not starred) or 3, with starred tested first.
     */
    public int isSelectionContainsStar() {
        if (checkStarredMessage(true)) {
            return 1; // starred
        }
        if (checkStarredMessage(false)) {
            return 2; // not starred
        }

        return 3;
    }

    @Override
    public boolean isSpeakerOn() {
        if (mPlayer != null) {
            return mPlayer.isSpeakerOn();
        }
        return false;
    }

    /**
     * Continues the pending archive, share or move action once the storage permission result is known.
     */
    void onStoragePermissionResult(boolean granted) {
        Log.i("UnifiedVVM_MessageListFragment", "onStoragePermissionResult" + granted + "sharemode " + mIsShareMode);
        if (!granted && mIsShareMode) {
            mIsShareMode = false;
        }
        if (!granted && !isArchiveModePermissionRequest() && !isArchiveBoxList() && !mIsShareMode) {
            return;
        }
        // Both archive flags are cleared before the dialog appears, so a repeated result does not
        // show it twice.
        if (granted && mSingleArchiveRequest) {
            mSingleArchiveRequest = false;
            mArchiveModePermissionRequest = false;
            // Type 0 is used when no mailbox has loaded yet.
            int type = mailbox != null ? mailbox.mType : 0;
            HashSet<Long> selections = new HashSet<>();
            selections.add(mArchiveMessageId);
            mCallback.showArchiveWarningDialog(selections, VolteUtility.getArchivingWarning(mActivity, 1, type), -1L);
        } else if (isInSelectionMode() && mActionModeActive && !isArchiveBoxList()) {
            Set<Long> selectedSet = mMessageAdapter.getSelectedSet();
            int size = selectedSet.size();
            int type = mailbox != null ? mailbox.mType : 0;
            mCallback.showArchiveWarningDialog(selectedSet, VolteUtility.getArchivingWarning(mActivity, size, type), -1L);
        } else if (isArchiveModePermissionRequest()) {
            mArchiveModePermissionRequest = false;
            ((VmailActivity) getActivity()).getUIController().onStoragePermissionResultForArchive(granted);
        } else if (isArchiveBoxList() && !granted) {
            ((VmailActivity) getActivity()).getUIController().movetoInbox();
        } else if (mIsShareMode) {
            VolteUtility.shareVoiceMail(getContext(), mSharePosition);
            mIsShareMode = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState );
        this.setHasOptionsMenu(true);
        // Fullscreen is set in landscape and cleared in portrait, so turning back to portrait
        // brings the status bar back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Initialize the fragment.
        mListView = getListView2();
        mListView.setAdapter(mMessageAdapter);
        mListView.setNestedScrollingEnabled(true);
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                Log.i("UnifiedVVM_MessageListFragment", "onGroupExpand, groupPosition = " + groupPosition +
                        ", mCurrentExpandedGroup = " + mExpandedGroup);
                MessageBean groupBean = mMessageAdapter.getTotalList().get(groupPosition);

                // Header groups never become the tracked expanded group.
                if (groupBean.isHeader()) {
                    return;
                }

                // Collapsing the previous group keeps at most one group open.
                if (groupPosition != mExpandedGroup) {
                    mListView.collapseGroup(mExpandedGroup);
                    mExpandedGroup = groupPosition;
                }
                mExpandedGroup = groupPosition;
                // Sweep actions stay off while a group is expanded.
                MessageListFragment.this.setSweepActionEnabled(false);
            }
        });

        mListView.setOnGroupClickListener(createGroupClickListener());

        mListView.setOnGroupCollapseListener(createGroupCollapseListener());

        updateSweepAnimator();

        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemsCanFocus(true);
        mListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        mListView.setOnItemLongClickListener(createItemLongClickListener());
        mListView.setOnScrollListener(createScrollListener());
        showListView();
        // Saved state is restored before finishActivityCreated, so that step sees the restored
        // values.
        if (savedInstanceState != null)
            restoreInstanceState(savedInstanceState);
        if (mIsRestored) {

            mIsRestored = false;
        }
        finishActivityCreated();
        UiUtilities.installFragment(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SubscriptionManagerUtil.simSetupActivityResult(requestCode, resultCode, data, getActivity());
    }

    @Override
    public void onAdapterFavoriteChanged(long messageId, boolean newFavorite) {
        mController.setMessageFavorite(messageId, newFavorite);
    }

    @Override
    public void onAdapterSelectedChanged(long messageId, boolean newSelected, int selectedCount, boolean isAllSelected) {
        // A menu update deferred by hasPendingUpdate is applied only once every row is selected.
        if (isAllSelected && hasPendingUpdate) {
            inflateBottomNavigationMenu();
            hasPendingUpdate = false;
        }
        updateSelectionMode();
        if (isAllSelected) {
            if (mActionMode != null) {
                mActionMode.invalidate();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "onAttach");
        }
        super.onAttach(context);

    }

    /**
     * Called when the user selects or deselects the "all" checkbox
     * @param isChecked the new state of the "all" checkbox
     */
    public void onCheckboxClicked(boolean isChecked) {
        // Checking "all" also applies a deferred bottom-menu update. The flag is cleared first so
        // the menu is inflated only once.
        if (isChecked && hasPendingUpdate) {
            hasPendingUpdate = false;
            inflateBottomNavigationMenu();
        }
        mMessageAdapter.toggleAll(isChecked);
        mListView.invalidateViews();
        if (mActionModeCallback != null) {
            mActionModeCallback.updateActionModeState();
        }
    }

    /**
     * Posted to the UI thread because adapter change notifications must run there.
     */
    public void onContactUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "onCreate");
        }
        mAttached = false;
        super.onCreate(savedInstanceState);
        mActivity = (AppCompatActivity) getActivity();
        this.setHasOptionsMenu(true);
        mController = Controller.getInstance(mActivity);
        mRefreshManager = RefreshManager.getInstance(mActivity);
        mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);

        // Single-SIM devices give the adapter one account id; other devices give it the full id
        // array.
        if (SubscriptionManagerUtil.isSingleSimDSDSDevice() || SubscriptionManagerUtil.isSingleSimDevice()){
            mMessageAdapter = new ExpandableMessageAdapter(getAccountId(), this);
        }else {
            mMessageAdapter = new ExpandableMessageAdapter(getAccountIdArray(), this);
        }
        mMediaManager = MediaManager.getInstance();
        mFirstLoad = true;

        mControllerResult = new ControllerResultUiThreadWrapper<Controller.Result>(
                new Handler(), new NoOpArchiveResult());
        mController.addResultCallback(mControllerResult);
        // Listens for time and timezone changes so the displayed dates can follow them.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);
        iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        mActivity.registerReceiver(timeChangeReceiver, iFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "onCreateView");
        }

        // When the "setting_kill" preference is set, settings open once for the current account
        // and the flag is cleared. The next view creation therefore does not open them again.
        if (Preference.getBoolean("setting_kill", -1L)) {
            VolteUtility.launchSettings(mActivity,
                    (((VmailActivity) getActivity()).getUIController().getActualAccountId()));
            Preference.putBoolean("setting_kill", false, -1L);
        }
        // Inflated without a parent; the fragment manager attaches the returned view.
        mRootView = inflater.inflate(R.layout.message_list_fragment, null);
        mViewCreated = true;
        mContentView = UiUtilities.getView(mRootView, R.id.list_panel);
        mRefreshView = (LinearLayout) UiUtilities.getView(mRootView, R.id.refresh_view);
        mEmptyView = UiUtilities.getView(mRootView, R.id.multi_select_pane);
        mSelectAllCheckBox = (CheckBox) UiUtilities.getView(mRootView, R.id.select_all_checkbox);
        mBottomBarView = UiUtilities.getView(mRootView, R.id.no_voicemail_layout);
        mContentView2 = UiUtilities.getView(mRootView, R.id.heading);
        mToolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        mBottomContainer = (LinearLayout) getActivity().findViewById(R.id.bottom_tab_layout_container);
        mBottomNavigation = getActivity().findViewById(R.id.bottom_navigation_selected_mode);
        mBottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Set<Long> selections = mMessageAdapter.getSelectedSet();
                // Cases 3 to 6 match the raw ids used in the bottom menu. These are the same ids
                // removed for the archive list.
                switch (item.getItemId()) {
                    case 3:
                        showMarkAsHeardWarning(selections);
                        break;
                    case 4:
                        showMarkAsUnHeardWarning(selections);
                        break;
                    case 5:
                        showMarkAsStarredWarning(selections);
                        break;
                    case 6:
                        showMarkAsUnStarredWarning(selections);
                        break;
                    // Save only asks for write-storage permission here. The action itself waits
                    // for the permission result.
                    case R.id.bottom_save:
                        ((VmailActivity) getActivity()).requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
                        break;
                    case R.id.bottom_delete:
                        // The delete message is chosen by count and formatted with it. With 3
                        // messages selected, the resource for 3 is filled with 3.
                        int savedListSize = selections.size();
                        String appNamePayStatus =
                                getResources().getString(getDeleteStringResId(savedListSize), savedListSize);
                        mCallback.showDeleteDialog(selections, appNamePayStatus, -1L);
                        break;
                }
                return true;
            }
        });
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CheckBox) {
                    final boolean isChecked = ((CheckBox) v).isChecked();
                    onCheckboxClicked(isChecked);
                }
            }
        });

        final View viewPlayAll = getActivity().findViewById(R.id.view_play_all);
        // In play-all mode the title changes and the play-all panel replaces the bottom tabs. The
        // panel's views are cached only in this mode; otherwise those fields stay null.
        if (((VmailActivity) getActivity()).isPlayAllModeActive) {
            ((VmailActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.play_all));

            viewPlayAll.setVisibility(View.VISIBLE);
            mBottomContainer.setVisibility(View.GONE);
            contactBadge = (QuickContactBadge) viewPlayAll.findViewById(R.id.contactBadgePlayAll);
            durationTextView = (TextView) viewPlayAll.findViewById(R.id.sendersPlayAll);
            actionButtonText = (TextView) viewPlayAll.findViewById(R.id.datePlayAll);
            playButton = (ImageButton) viewPlayAll.findViewById(R.id.next_play);
            playAllIcon = (ImageView) viewPlayAll.findViewById(R.id.play_pause);
            prevPlayButton = (ImageButton) viewPlayAll.findViewById(R.id.prev_play);
            speakerButton = (ImageButton) viewPlayAll.findViewById(R.id.speaker_btn_play_all);
            headerTextView = (TextView) viewPlayAll.findViewById(R.id.transcript_play_all);
        } else { // not play all
            viewPlayAll.setVisibility(View.GONE);
        }

        return mRootView;
    }

}
