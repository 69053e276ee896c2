package com.samsung.vvm.activity;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.SeslMenuItem;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.common.annotations.VisibleForTesting;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.sweepaction.SweepVVMListAnimator;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.ViewUtils;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import java.util.ArrayList;

/**
 * Fragment used by VmailActivity to show the list of messages that are received in VVM.
 */
public class MessageListFragment extends Fragment implements View.OnDragListener,
        ExpandableMessageAdapter.Callback {
    private static final String TAG = "UnifiedVVM_MessageListFragment";

    private static final String BUNDLE_KEY_LIST_STATE = "MessageListFragment.state.listState";
    private static final String BUNDLE_KEY_SELECTED_MESSAGE_ID =
            "messageListFragment.state.listState.selected_message_id";
    private static final String BUNDLE_KEY_MAILBOX_ALMOST_FULL = "MessageListFragment.state.mailbox.almost.full";
    private static final String BUNDLE_KEY_MAILBOX_FULL = "MessageListFragment.state.mailbox.full";
    private static final String BUNDLE_KEY_LOW_MEMORY = "MessageListFragment.state.device.memory.low";
    private static final String BUNDLE_KEY_MULTI_SELECT = "MessageListFragment.state.showcheckmark";

    private static final String BUNDLE_KEY_IS_FILTER_SIM1 = "isFilterSIM1";
    private static final String BUNDLE_KEY_IS_FILTER_SIM2 = "isFilterSIM2";
    private static final String BUNDLE_KEY_IS_FILTER_STARRED = "isFilterStarred";
    private static final String BUNDLE_KEY_UNHEARD_MESSAGE = "isFilterUnheard";

    private static final String BUNDLE_KEY_FILTER_CHECK = "filterChecked";
    private static final String BUNDLE_KEY_SELECTED_POSTION = "SelectedMessagePosition";
    private static final String BUNDLE_KEY_CURRENT_EXPANDED_GROUP = "mCurrentExpandedGroup";
    /**
     * Starting value of expandedGroup.
     */
    private static final int DEFAULT_EXPANDED_POSITION = -1;

    /**
     * The adapter used to get References for each Message item in the list.
     */
    private ExpandableMessageAdapter messageAdapter;
    /**
     * Icon reflecting the play-all state.
     */
    private ImageView playAllIcon;
    /**
     * Actual mailbox from which the messages are listed.
     */
    private Mailbox mailbox;
    private long forcePlayMessageId = -1;
    private boolean attached = false;

    private View rootView;
    /**
     * The view that is actually doing the guts of the work, actual list of messages.
     */
    private ExpandableListView listView;
    private LinearLayout refreshView;
    public boolean mIsRefreshingGoogleFi = false;
    private RefreshManager refreshManager;
    /**
     * Maintainer of the current Fragment's state.
     */
    private MessageListContext listContext;
    /**
     * Callback used to communicate with other components.
     */
    private Callback callback = NoOpCallback.INSTANCE;
    /**
     * Whether the fragment is resumed.
     */
    private boolean resumed;
    private boolean forcePlayPending;
    private long lastRefreshTime;
    private Menu bottomMenu;
    private boolean deleteActionActive = false;
    private boolean isLoaderActive = false;
    private boolean isMultiSelect;
    private Parcelable listState;
    private long selectedMessageId = -1;
    private boolean deviceMemoryLow;
    private int selectedPosition = -1;

    private boolean filterSim1;
    private boolean filterSim2;
    private boolean filterStarred;
    private boolean filterUnheard;
    /**
     * One flag per filter option, four entries in all.
     */
    private boolean[] filterChecked = new boolean[4];

    private BottomNavigationView bottomNavigation;

    /**
     * Two-entry flags for the mailbox-full and almost-full notices. They are handed to the
     * callback in setCallback and saved with the state.
     */
    private boolean[] mailboxFullFlags = {false, false};
    private boolean[] mailboxAlmostFullFlags = {false, false};

    private CheckBox selectAllCheckBox;
    private boolean archiveModePermissionRequest;
    private TextView countTextView;
    private ActionModeCallback actionModeCallback;
    /**
     * The AudioManager used to control the speaker state.
     */
    private AudioManager audioManager;
    /**
     * The player used to actually play the messages.
     */
    private Player player;
    /**
     * Whether the speaker is currently on or off.
     */
    private boolean speakerOn;
    /**
     * Position of the message currently playing audio.
     */
    private int playingPosition = -1;
    private boolean isFirstVisibleLoad = true;
    private SweepVVMListAnimator sweepAnimator;
    private boolean forceActionMode = false;

    private boolean isSweeping;

    /**
     * The current multi-select action mode.
     */
    private ActionMode actionMode;
    // Action mode views
    /**
     * Simple {@link TextView} for select all functionality.
     */
    private TextView selectAllView;
    /**
     * Counterpart of {@link #selectAllView}
     */
    private TextView subtitleTextView;
    private CheckBox checkBox;

    private int expandedGroup = DEFAULT_EXPANDED_POSITION;
    private AppCompatActivity activity;

    public void setSweepActionEnabled(boolean status) {
        isFirstVisibleLoad = status;
        updateSweepAnimator();
    }

    public void tempCreateBottomNavigationMenu() {
        if (bottomNavigation == null) {
            return;
        }

        bottomNavigation.setVisibility(View.GONE);
        // The menu is inflated only on the first call and reused after that. The navigation view
        // is hidden and the menu emptied on every call.
        if (bottomMenu != null) {
            Log.i(TAG, "inflateBottomNavigationMenu, menu size = " + bottomMenu.size());
        } else {
            bottomNavigation.inflateMenu(R.menu.bottom_navigation_selected_mode);
            bottomMenu = bottomNavigation.getMenu();
        }

        if (bottomMenu == null) {
            return;
        }
        bottomMenu.clear();
        return;
    }

    public void removeDeleteArchiveAnimations() {
        messageAdapter.removeAllDeleteAnimation();
        messageAdapter.removeAllArchiveAnimation();
    }

    /**
     * Restore the state from the bundle.
     *
     * @param savedInstanceState The bundle holding the saved state.
     */
    @VisibleForTesting
    void restoreInstanceState(Bundle savedInstanceState) {

        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i(TAG, "restoreInstanceState");
        }

        messageAdapter.loadState(savedInstanceState);
        listState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
        selectedMessageId = savedInstanceState.getLong(BUNDLE_KEY_SELECTED_MESSAGE_ID);
        // These calls replace the flag arrays with the saved arrays as a whole, so their length
        // and contents follow what was saved rather than the two-entry defaults.
        mailboxAlmostFullFlags = savedInstanceState.getBooleanArray(BUNDLE_KEY_MAILBOX_ALMOST_FULL);
        mailboxFullFlags = savedInstanceState.getBooleanArray(BUNDLE_KEY_MAILBOX_FULL);
        deviceMemoryLow = savedInstanceState.getBoolean(BUNDLE_KEY_LOW_MEMORY);
        // The multi-select state is saved under BUNDLE_KEY_MULTI_SELECT but restored into
        // isSweeping, which setCallback reads to re-enter multi-select mode once the host sets its
        // callback.
        isSweeping = savedInstanceState.getBoolean(BUNDLE_KEY_MULTI_SELECT);
        // Defaults to -1 (no selected position) when the bundle holds no entry for this key.
        selectedPosition = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_POSTION, -1);
        filterSim1 = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FILTER_SIM1);
        filterSim2 = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FILTER_SIM2);
        filterStarred = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FILTER_STARRED);
        filterUnheard = savedInstanceState.getBoolean(BUNDLE_KEY_UNHEARD_MESSAGE);
        filterChecked = savedInstanceState.getBooleanArray(BUNDLE_KEY_FILTER_CHECK);
        expandedGroup = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_EXPANDED_GROUP);
    }

    @Override
    public void resumeMessage(MessageBean currentPlayingBean, int groupPosition) {
        Log.i(TAG, "resumeMessage" + groupPosition);
        // No resume while the audio is being reset; the bean's state changes only if playback is
        // actually resumed.
        if ((player != null) && (currentPlayingBean.getState() != MediaState.AUDIO_RESETTING)) {
            player.resumePlayback();
            currentPlayingBean.setState(MediaState.PLAYING);
        }
    }

    protected void runOnUiThread(Runnable runnable) {
    }

    @Override
    public void saveMessage(long id) {
        lastRefreshTime = id;
        // Sets isMultiSelect and asks for write-storage permission, but only when a mailbox is set
        // or the device is on Google Fi.
        if ((mailbox != null) || VolteUtility.isGoogleFi()) {
            isMultiSelect = true;
            requestStoragePermission();
        }
    }

    @Override
    public void seekTo(int value) {
        if (null != player) {
            player.seekTo(value);
        }
    }

    public void setCallback(Callback callback) {
        if (null == callback) {
            callback = NoOpCallback.INSTANCE;
        }

        // A null callback is swapped for the no-op instance, so the rest of the fragment calls
        // callback without null checks.
        this.callback = callback;
        // After a restore that was in multi-select mode, the new callback is asked to enter that
        // mode again, because the mode itself does not survive the restore.
        if (isSweeping) {
            this.callback.callMultiSelectModeAfterRestore();
        }

        // Pushes the restored mailbox-full and almost-full flags to the callback, so both sides
        // hold the same flags.
        this.callback.setMailboxFullShownFlag(mailboxFullFlags);
        this.callback.setMailboxAlmostFullShownFlag(mailboxAlmostFullFlags);
    }

    public void setCurrentlyPlayingBean(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setCurrentlySpeakerState(boolean state) {
        this.speakerOn = state;
    }

    protected void setForceActionMode(boolean forceActionMode) {
        this.forceActionMode = forceActionMode;
    }

    public void setForcePlayMessageId(long id) {
        this.forcePlayMessageId = id;
    }

    /**
     * Set whether we're using two pane mode or not.
     *
     * @param usingTwoPane If true, we're currently using two pane mode.
     */
    public void setIsUsingTwoPane(boolean usingTwoPane) {
        this.forcePlayPending =  usingTwoPane;
    }

    /**
     * Set the currently highlighted message
     **/
    public void setSelectedMessage(long id) {
        Log.i(TAG, "setSelectedMessage  messageId = " + id + " mSelectedMessageId = " + selectedMessageId
                + " mResumed = " + resumed);
        // Setting the same id again is a no-op. A new id is only stored while paused and gets
        // highlighted once the fragment is resumed.
        if (selectedMessageId == id) {
            return;
        }

        selectedMessageId = id;
        if (resumed) {
            highlightSelectedMessage(true);
        }
    }

    private class NoOpArchiveResult extends Controller.Result {
        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId,
                                           long messageId, int progress) {
        }
    }

    @Override
    public void setSpeakerOnByUser(boolean state) {
        speakerOn = state;
    }

    public void showRefreshView() {
        refreshView.setVisibility(View.VISIBLE);
    }

    private class OpenMessageTask extends VmailAsyncTask<Void, Void, Integer> {
        private final long mailboxId;
        private final long messageId;

        public OpenMessageTask(long mailboxId, long messageId) {
            super(asyncTaskTracker);
            this.mailboxId = mailboxId;
            this.messageId = messageId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Reads the mailbox type off the UI thread and maps it to a sort-order index for the
            // open request.
            return mapSortOrderToIndex(Mailbox.getMailboxType(activity, mailboxId));
        }

        @Override
        protected void onSuccess(Integer sortOrder) {
            // A null sort order means no open request is sent to the callback.
            if (sortOrder == null) {
                return;
            }

            callback.onMessageOpen(messageId, mailboxId, getMailboxId(), sortOrder);
        }
    }

    public void startActionMode(int menuItem) {
        if (menuItem == R.id.delete) {
            deleteActionActive = true;
        }

        if (menuItem == R.id.select) {
            // Select mode is refused with a toast while voicemails are still downloading, unless
            // the slot is one of the carrier exceptions or the device is on Google Fi. The return
            // comes before any state change.
            if (!VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), getSlotIndex()) &&
                    !VolteUtility.isGoogleFi() && !tryDownloadPendingMails()) {
                Toast.makeText(getContext(),
                        "Please wait while voicemails are being downloaded.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            isLoaderActive = true;
        }

        // Multiple choice mode is set before the action mode starts, so the list accepts checks as
        // soon as the mode is shown.
        listView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        handleKeyboardInMultiSelect(true);
        actionModeCallback = new ActionModeCallback();
        getActivity().startActionMode(actionModeCallback);
        // isSweeping records multi-select mode; it is saved with the state and is read again by
        // setCallback after a restore.
        isSweeping = true;
        messageAdapter.showCheckMark(true);
        activity.invalidateOptionsMenu();
        listView.invalidateViews();
        forceActionMode = false;
    }

    public void startFilterMode() {
        createFilterDialog().show();
    }

    /**
     * In play-all mode, plays the first message that has not been played yet.
     */
    public void startPlayBack() {
        boolean isAudioPlaying = false;
        if (getActivity() instanceof VmailActivity) {
            // Play-all runs only when the host is a VmailActivity that is not finishing and has
            // play-all mode active; otherwise this method does nothing.
            if (!getActivity().isFinishing()) {
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    ArrayList<MessageBean> list = messageAdapter.getTotalList();
                    Log.e(TAG, "List Size : " + list.size());
                    //Check if there are unplayed messages
                    for (int j = 0; j < list.size(); j++) {
                        MessageBean messageBean1 = list.get(j);
                        Log.e(TAG, "Bean Value of :" + j + " ," + messageBean1);
                        // Headers are skipped. A message with no attachment is marked as completed
                        // so that this pass and later passes step over it.
                        if (!messageBean1.isHeader()) {
                            if (messageBean1.getAttachment() == null) {
                                messageBean1.setPlaybackCompleted(true);
                                Log.e(TAG, "Attachment : Null");
                            } else if (!messageBean1.isPlaybackCompleted()) {
                                messageBean1.setFlagIsPlaying(true);
                                playMessage(messageBean1, j);
                                displayMessage(messageBean1);
                                isAudioPlaying = true;
                                break;
                            } else {
                                Log.e(TAG, "VM's Played");
                            }
                        }
                    }
                    // Once nothing is left to play, the icon is set to selected, the player is
                    // released and the playback state of the whole list is reset.
                    if (!isAudioPlaying) {
                        playAllIcon.setSelected(true);
                        if (player != null) {
                            player.release();
                        }
                        resetPlaybackState(list);
                    }
                    return;
                }
            }
        }
    }

    /**
     * To Start Sweep Action
     */
    @Override
    public void startSweep() {
        if (sweepAnimator != null) {
            sweepAnimator.setEnabled(true);
        }
    }

    /**
     * To Stop Sweep Action
     */
    @Override
    public void stopSweep() {
        // Both sweep methods do nothing when no sweep animator has been created.
        if (sweepAnimator != null) {
            if (sweepAnimator != null) {
                sweepAnimator.setEnabled(false);
                return;
            }
            return;
        }
    }

    /**
     * Toggles the speaker of the player.
     */
    @Override
    public void toggleSpeaker() {
        if (null != player) {
            player.toggleSpeaker();
        }
    }

    @Override
    public void undoSwipe() {
        // Re-enables the list and long-press after a swipe is undone.
        if (listView != null) {
            listView.setEnabled(true);
        }

        listView.setLongClickable(true);
    }

    public void updateCurrentPlayingAfterConfigChange() {
        if (getActivity() instanceof VmailActivity) {
            if (getActivity().isFinishing()) {
                return;
            }

            boolean isPlayAllModeActive = ((VmailActivity) getActivity()).isPlayAllModeActive;
            Log.i(TAG, "updateCurrentPlayingAfterConfigChange isPlayAllModeActive = "
                    + isPlayAllModeActive + ", mCurrentlyPlayingBean = " + playingPosition);
            // Marks every message before the playing position as completed, so play-all continues
            // after the current message rather than replaying earlier ones. Messages after that
            // position keep their state.
            if (isPlayAllModeActive && (playingPosition != -1)) {
                ArrayList<MessageBean> list = messageAdapter.getTotalList();
                for (int j = 0; j < list.size(); j++) {
                    MessageBean bean = list.get(j);
                    if (!bean.isHeader()) {
                        if (playingPosition != j) {
                            bean.setPlaybackCompleted(true);
                        } else {
                            break;
                        }
                    }
                }
            }
            // Re-applies the stored speaker state to the AudioManager after the configuration
            // change.
            if (null != audioManager) {
                audioManager.setSpeakerphoneOn(speakerOn);
            }
        }
    }

    /**
     * Updates the header view depending on whether the list is refreshing or empty.
     */
    public void updateHeaderView() {
        Log.i(TAG, "updateHeaderView from onLoadFinished");
        // While any refresh is running, sweep actions are disabled and the refresh view is shown.
        // Otherwise sweeping is re-enabled, and an empty list shows the empty view.
        if ((VolteUtility.isGoogleFi() && mIsRefreshingGoogleFi) ||
                refreshManager.isMessageListRefreshing(listContext.getMailboxId()) || refreshManager
                .isMessageListRefreshingForAnyAccount(listContext.getMailboxIdArray())) {
            setSweepActionEnabled(false);
            showRefreshView();
        } else {
            setSweepActionEnabled(true);
            if (null != messageAdapter && messageAdapter.getTotalList().size() == 0) {
                showEmptyView();
            } else {
                showListView();
            }
            hideRefreshView();
        }
    }

    /**
     * Called when the selection mode header needs to be updated.
     */
    public void updateSelectionMode() {
        // Everything counts as selected when the selected count equals the message count, which
        // also holds for an empty list with nothing selected.
        if (messageAdapter.getSelectedCount() == messageAdapter.getMessageCount()) {
            selectAllCheckBox.setChecked(true);
            // The action-mode views exist only while an action mode is active, so they are updated
            // only in that case.
            if (actionMode != null) {
                setTextViewEnabled(selectAllView, false);
                setTextViewEnabled(subtitleTextView, true);
                checkBox.setChecked(true);
            }
        } else {
            selectAllCheckBox.setChecked(false);
            if (actionMode != null) {
                setTextViewEnabled(selectAllView, true);
                setTextViewEnabled(subtitleTextView, false);
                checkBox.setChecked(false);
            }
        }
        if (actionModeCallback != null) {
            actionModeCallback.updateActionModeState();
        }
    }

    public void prepareOptionsMenuUtil(Menu menu) {
        MenuItem sort = menu.findItem(R.id.sort);
        if (sort != null) {
            sort.setVisible(true);
        }

        MenuItem select = menu.findItem(R.id.select);
        if (select != null) {
            select.setVisible(true);
        }

        MenuItem playAll = menu.findItem(R.id.play_all);
        if (playAll != null) {
            playAll.setVisible(true);
        }

        MenuItem search = menu.findItem(R.id.search);
        if (search != null) {
            search.setVisible(true);
        }

        MenuItem refresh = menu.findItem(R.id.refresh);
        if (refresh != null) {
            refresh.setVisible(isRefreshable());
        }

        MenuItem setting = menu.findItem(R.id.account_settings);
        if (setting != null) {
            setting.setVisible(true);
        }

        Log.i(TAG, "SubscriptionManagerUtil isSingleSimDevice = " + SubscriptionManagerUtil.isSingleSimDevice());
        Log.i(TAG, "SubscriptionManagerUtil isSingleSimDSDSDevice = " + SubscriptionManagerUtil.isSingleSimDSDSDevice());

        Log.i(TAG, "VVMSimSpecificSettings canLoadSettings = " + VVMSimSpecificSettings.canLoadSettings());

        if (VVMSimSpecificSettings.canLoadSettings()) {
            if (setting instanceof SeslMenuItem) {
                SeslMenuItem sem = (SeslMenuItem) setting;
                if (TextUtils.isEmpty(sem.getBadgeText())) {
                    sem.setBadgeText("");
                }
            }
        } else {
            Log.i(TAG, "VVMSimSpecificSettings.canLoadSettings() : " + VVMSimSpecificSettings.canLoadSettings());
        }

        MenuItem filterMenu = menu.findItem(R.id.filters);
        if (filterMenu != null) {
            filterMenu.setVisible(true);
        }

        if (VolteUtility.isGoogleFi() || mailbox != null) {
            // On Google Fi the mailbox id, cast to int, is used in place of the mailbox type for
            // the check below.
            int id = VolteUtility.isGoogleFi() ? (int) listContext.getMailboxId() : mailbox.mType;

            // Play-all is hidden for the values 11 and 6, and also during a search. This overrides
            // the visibility set earlier in this method.
            if (id != 11 && id != 6) {
                MenuItem play_all = menu.findItem(R.id.play_all);
                if (play_all != null) {
                    play_all.setVisible(true);
                    if (getListContext().isSearch()) {
                        play_all.setVisible(false);
                    }
                }
            } else {
                MenuItem play_all = menu.findItem(R.id.play_all);
                if (play_all != null) {
                    play_all.setVisible(false);
                }
            }
        }
    }

    /**
     * Requests the storage permission needed to save a message.
     */
    void requestStoragePermission() {
        // Marks the request as coming from archive mode before asking the host activity. The flag
        // is set even when no activity is attached.
        archiveModePermissionRequest = true;
        if ((VmailActivity) getActivity() != null) {
            ((VmailActivity) getActivity()).requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Action mode callback used for multi-select.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        private void setupActionModeViews(ActionMode mode) {
            View view = ViewUtils.inflate(activity, R.layout.selection_mode_dropdown);
            View popup = ViewUtils.inflate(activity, R.layout.simple_popup_layout);
            mode.setCustomView(view);

            // Set the ActionBar to the same width of ListView
            ViewGroup contextViewParent = findActionBarContextView(
                    (ViewGroup) getActivity().getWindow().getDecorView().getRootView());
            // forcePlayPending holds the two-pane flag set by setIsUsingTwoPane. Only in two-pane
            // mode is the action bar narrowed to the width of this fragment's root view.
            if (contextViewParent != null && forcePlayPending) {
                ViewGroup.LayoutParams lp = contextViewParent.getLayoutParams();
                lp.width = rootView.getMeasuredWidth();
                contextViewParent.setLayoutParams(lp);
            }

            checkBox = (CheckBox) view.findViewById(R.id.check);
            bindSelectAllCheckBox(view);

            // Popup menu
            selectAllView = (TextView) popup.findViewById(R.id.select_all);
            subtitleTextView = (TextView) popup.findViewById(R.id.unselect_all);
            setTextViewEnabled(subtitleTextView, false);

            // The last argument makes the popup focusable, so it takes input while shown.
            final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // A missing background drawable is only logged, so the action mode views are still
            // built without it.
            try {
                popupWindow.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.tw_ab_spinner_list_pressed_holo_dark));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            countTextView = (TextView) view.findViewById(R.id.selection_menu);
            // The count is not filled in while the loader is active.
            if (!isLoaderActive) {
                countTextView.setText(String.valueOf(messageAdapter.getSelectedCount()));
            }
            bindSelectionMenu(view);

            selectAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select everything first, then swap which popup entry is enabled. The action
                    // mode is then invalidated so its menu reflects the new selection.
                    onCheckboxClicked(true);
                    setTextViewEnabled(selectAllView, false);
                    setTextViewEnabled(subtitleTextView, true);
                    if (actionMode != null) {
                        actionMode.invalidate();
                    }
                    updateActionModeState();
                    popupWindow.dismiss();
                }
            });

            subtitleTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onCheckboxClicked(false);
                    setTextViewEnabled(selectAllView, true);
                    setTextViewEnabled(subtitleTextView, false);
                    if (actionMode != null) {
                        actionMode.invalidate();
                    }
                    updateActionModeState();
                    popupWindow.dismiss();
                }
            });
        }

        private ViewGroup findActionBarContextView(ViewGroup parent) {
            // Depth-first search of the window's view tree for the action mode's context bar,
            // starting from the decor view's root.
            if (parent == null) {
                return null;
            }
            if (parent instanceof ActionBarContextView) {
                return parent;
            }

            ViewGroup vg = null;
            int count = parent.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = parent.getChildAt(index);
                if (child instanceof ViewGroup) {
                    vg = findActionBarContextView((ViewGroup) child);
                }
            }
            return vg;
        }

        private void dispatchSelectionAction(int actionId) {

            // A zero action id means nothing is selected, so the menu for an empty selection is
            // shown.
            if (actionId == 0) {
                setupEmptySelectionMenu();
            } else {
                updateMenuForSelection();
            }
        }
    }
}
