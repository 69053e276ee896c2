/*
 * Shows the voicemail list of one MessageListContext as an ExpandableListView in which each entry
 * of the adapter's total list is a group, with section header rows mixed in as extra groups, and
 * drives inline playback, play-all, filtering and multi-select from it. Loader 1 supplies a
 * MessagesCursor; onLoadFinished turns it into MessageBean rows in listData, hands them to
 * ExpandableMessageAdapter, then updates empty state, menus, selection and mailbox-capacity
 * warnings, clearing isFirstLoad last. The filter dialog rebuilds filteredMessages from listData
 * without a reload. Playback goes through the single player field, with playingPosition indexing
 * the adapter's total list and the IPlayerListener callbacks updating that row. Multi-select runs
 * through an ActionMode whose callback rebuilds a bottom navigation menu from the read and starred
 * state of the selection, and confirmations go to the host through Callback.
 */
package com.samsung.vvm.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.LongSparseArray;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.QuickContactBadge;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.SeslMenuItem;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.common.annotations.VisibleForTesting;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.SimManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.VmailDownloadManager;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.loaders.MessagesCursor;
import com.samsung.vvm.activity.loaders.SearchResultsCursor;
import com.samsung.vvm.activity.sweepaction.SweepVVMListAnimator;
import com.samsung.vvm.activity.sweepaction.VVMListSweepActionCallback;
import com.samsung.vvm.activity.task.LoadAttachmentsTask;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.googlefi.FetchVoiceMailAsyncTask;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.common.NativeVVMThread;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.ViewUtils;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.ServiceLogger;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.media.IPlayer;
import com.samsung.vvm.media.IPlayerListener;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.media.utils.MediaUtils;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import com.samsung.vvm.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Message list screen with starred, unheard and per-SIM filters. Playback from the list goes
 * through one Player at a time.
 *
 * Voicemail list shown as an expandable list with one expanded group at a time. It also handles
 * multi-select with a bottom action menu, a play-all panel, and the storage permission flow for
 * archive and share.
 *
 * Fragment used by VmailActivity to show the list of messages that are received in VVM.
 *
 * Fragment showing the message list, with an action mode for multi-select and a bottom navigation
 * menu whose items change with the selection.
 */
public class MessageListFragment extends Fragment implements ExpandableMessageAdapter.Callback, View.OnDragListener {

    private class ArchiveResultCallback extends Controller.Result {
        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId, long messageId, int progress) {}
    }

    /**
     * Single-method hook registered with NativeVVMThread in onCreate and cleared in onDestroy; the
     * fragment's implementation, dataChangeListener, restarts loader 1 so new data reaches the
     * list.
     */
    @FunctionalInterface
    public interface VoiceMailDataChangeListener {
        void onDataLoaded();
    }

    private static final String TAG = "UnifiedVVM_MessageListFragment";
    public static final int DELETE_MENU_ID = 1;

    /**
     * Codes returned by isSelectionContainReadMode and isSelectionContainsStar, which use the same
     * numbers as literals: 1 means every selected message is in the first state (read or starred),
     * 2 every one in the other, 3 a mix. The action-mode menu switches on these values.
     */
    public static final int EXIST_ONLY_READ = 1;
    public static final int EXIST_ONLY_STARRED = 1;
    public static final int EXIST_ONLY_UNREAD = 2;
    public static final int EXIST_ONLY_UNSTARRED = 2;
    public static final int EXIST_READ_AND_UNREAD = 3;
    public static final int EXIST_STARRED_AND_UNSTARRED = 3;

    /**
     * These ids match the bottom-menu items that ActionModeCallback adds with the literal ids 3 to
     * 6 and that onNavigationItemSelected switches on: 3 heard, 4 unheard, 5 starred, 6 unstarred.
     */
    public static final int HEARD_MENU_ID = 3;
    public static final int SAVE_MENU_ID = 2;
    public static final int STARRED_MENU_ID = 5;
    public static final int UNHEARD_MENU_ID = 4;
    public static final int UNSTARRED_MENU_ID = 6;
    private TextView dateTextView;
    /**
     * The play-all panel controls below are bound in onCreateView only when play-all mode is
     * active, so outside that mode they stay null and the code that touches them checks for null
     * or runs only in play-all.
     */
    private ImageButton prevPlayButton;

    /**
     * Icon reflecting the play-all state.
     */
    private ImageView playAllIcon;
    /**
     * The panel's next button (view next_play); setupPlayButton gives it the skip-to-next
     * behaviour.
     */
    private ImageButton playButton;
    private ImageButton speakerButton;
    /**
     * Taken from the loader cursor in applyMailboxInfo, together with mailbox, refreshable and
     * totalAccounts.
     */
    private Account account;
    /**
     * Built once by getDateFormat and reused for every date shown in the play-all panel.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Actual mailbox from which the messages are listed.
     */
    private Mailbox mailbox;

    /**
     * The adapter used to get References for each Message item in the list.
     */
    private ExpandableMessageAdapter messageAdapter;
    /**
     * Singleton obtained in onCreate; it hands out each new player in playMessage and startPlayer
     * and takes it back in releasePlayer.
     */
    private MediaManager mediaManager;
    /**
     * Top offset passed with firstCount to setSelectionFromTop when onHidden shows the list again.
     */
    private int savedListOffset;
    /**
     * Holds the no_voicemail_layout view: showEmptyView makes it visible and showListView hides
     * it.
     */
    private View bottomBarView;
    /**
     * Select-all check box in the fragment layout; updateSelectionMode keeps it checked exactly
     * when the selected count equals the message count.
     */
    private CheckBox mSelectAllCheckBox;
    private View actionBarView;
    /**
     * Taken from the SearchResultsCursor on the first load of a search list; set to null on the
     * first load of any other list.
     */
    private Mailbox searchedMailbox;
    /**
     * Date text of the play-all panel (datePlayAll), written by updateMessageDetails.
     */
    private TextView actionButtonText;
    /**
     * Copied from the cursor; autoRefreshStaleMailbox and onRefresh do nothing while it is false,
     * and isRefreshable reports it outside the isGoogleFi case.
     */
    private boolean refreshable;
    private int pageIndex;
    private long pendingMessageId;
    /**
     * Read by hasDataLoaded; while it is zero, isArchiveBoxList and isInboxList look the mailbox
     * up by type in the database instead of using the loaded mailbox field.
     */
    private int mDataLoadedCount;
    private int firstCount;
    private int firstVisiblePosition;
    private int firstVisibleOffset;
    /**
     * Active filters applied by refreshMessageList. The filter dialog's Done button copies them
     * from filterChecked by index: 0 starred, 1 unheard, 2 SIM1, 3 SIM2. They are saved and
     * restored with the instance state.
     */
    private boolean filterUnheard;
    private boolean filterStarred;
    private boolean filterSim1;
    private boolean filterSim2;
    /**
     * Unregistered from the content resolver in onDestroy when set.
     */
    private ContentObserver contentObserver;
    /**
     * Pending scroll state for the list. onPause, restoreInstanceState and onLoadFinished fill it,
     * and finishLoad applies it after the adapter is reset and then sets it back to null so it is
     * applied once.
     */
    private Parcelable listState;

    /**
     * The player used to actually play the messages.
     */
    private Player player;
    /**
     * Holds the multi_select_pane view; exitMultiSelectMode hides it.
     */
    private View mEmptyView;

    /**
     * The AudioManager used to control the speaker state.
     */
    private AudioManager audioManager;
    /**
     * True from onCreate and from each onCreateLoader call, and cleared at the end of finishLoad,
     * so the first-load-only steps of onLoadFinished run once per created loader.
     */
    private boolean isFirstLoad;

    /**
     * Maintainer of the current Fragment's state.
     */
    private MessageListContext listContext;
    private Controller controller;
    /**
     * Rows shown while any filter is on, rebuilt by refreshMessageList and filled by
     * addIfMatchesFilter and addMessageToFilteredList; it starts as null until refreshMessageList
     * first runs.
     */
    private ArrayList<MessageBean> filteredMessages;
    private RefreshManager refreshManager;
    /**
     * The unfiltered rows from the last load, header rows included, built by bindListData.
     * loadAttachments assigns attachments to its non-header rows in order, and refreshMessageList
     * filters from it.
     */
    private ArrayList<MessageBean> listData;
    /**
     * The host activity captured in onCreate, used for dialogs, resources, system services and
     * menu invalidation.
     */
    private AppCompatActivity activity;
    /**
     * Set true in onPause; onResume uses it to decide between a reload (empty adapter) and
     * reapplying the saved speaker state, then clears it.
     */
    private boolean isRestored;
    /**
     * Tracked by updateOptionsMenu so the options menu is invalidated only when the value changes.
     */
    private boolean isDeleteMode;
    /**
     * Set by saveMessage before the storage permission is requested.
     */
    private boolean isMultiSelect;
    /**
     * When true, the next select-all through the check box or the adapter re-inflates the bottom
     * navigation menu and clears the flag; onDestroyView clears it too.
     */
    private boolean hasPendingUpdate = false;
    private View mRootView;
    /**
     * Set through setIsUsingTwoPane and returned by getIsTwoPane. While true, a row tap opens the
     * message through the callback instead of expanding it, the opened row is kept in
     * selectedPosition, and setCurrentItemSelected acts on it.
     */
    private boolean forcePlayPending;
    private LinearLayout mRefreshView;
    /**
     * Set by requestStoragePermission and consumed by onStoragePermissionResult, which then
     * forwards the result for archiving.
     */
    private boolean mArchiveModePermissionRequest;
    /**
     * Set by getStoragePermissionAndShare; onStoragePermissionResult clears it when the permission
     * is denied or after the share has been started.
     */
    public boolean mIsShareMode;
    /**
     * The slow-search warning layout that showSearchSlowWarning adds to the fragment root;
     * refreshListUi hides it on the first load.
     */
    private ViewGroup containerView;
    /**
     * Holds the last value passed to onHidden; a repeated call with the same value returns at
     * once.
     */
    private boolean hasStarredItems;
    /**
     * The selection-mode bottom navigation in the activity layout; action mode shows it in place
     * of bottomContainer.
     */
    private BottomNavigationView bottomNavigation;
    /**
     * The list_panel view; showSearchSlowWarning hides it and refreshListUi shows it again on the
     * first load.
     */
    private View contentView;
    /**
     * The activity's tab bar container, hidden during action mode, search and play-all, and shown
     * again in onDestroyActionMode.
     */
    private LinearLayout bottomContainer;
    /**
     * Registered with the controller in onCreate and removed in onDestroy.
     */
    private Controller.Result mControllerResult;
    private Toolbar mToolbar;

    /**
     * The view that is actually doing the guts of the work, actual list of messages.
     */
    private ExpandableListView listView;
    /**
     * Menu of bottomNavigation, inflated once and then edited in place. ActionModeCallback adds
     * and removes the items with ids 3 to 6 as the selection changes, so findItem can return null
     * for any of them.
     */
    private Menu bottomMenu;

    /**
     * The current multi-select action mode.
     */
    private ActionMode actionMode;
    /**
     * Multi-select flag returned by isInSelectionMode. It is saved and restored across recreation,
     * and when it is set, setCallback asks the host to re-enter multi-select.
     */
    private boolean isSweeping;
    /**
     * Non-null only from startActionMode until onDestroyActionMode; the long-click handler and
     * onLongPressMultiSelectionEnded start a new action mode only while it is null.
     */
    private ActionModeCallback actionModeCallback;

    /**
     * Whether the fragment is resumed.
     */
    private boolean resumed;
    /**
     * Created on demand by updateSweepAnimator and then only enabled or disabled.
     */
    private SweepVVMListAnimator sweepAnimator;
    private boolean isPlayAllPending;
    /**
     * Selection count title in the action mode's custom view, set by updateActionModeState.
     */
    private TextView countTextView;
    /**
     * Transcript line of the play-all panel (transcript_play_all), shown or hidden by
     * updateMessageDetails.
     */
    private TextView headerTextView;
    /**
     * Contact badge of the play-all panel, filled by bindSender.
     */
    private QuickContactBadge contactBadge;
    /**
     * Select-all check box inside the action mode's custom view, bound in setupActionModeViews.
     */
    private CheckBox checkBox;
    /**
     * Holds the sender text of the play-all panel (sendersPlayAll); bindSender writes the display
     * name into it.
     */
    private TextView durationTextView;

    /**
     * Counterpart of {@link #selectAllView}
     */
    private TextView subtitleTextView;

    /**
     * OpenMessageTask registers with this tracker, and onStop cancels every task it holds.
     */
    private final VmailAsyncTask.Tracker asyncTaskTracker = new VmailAsyncTask.Tracker();
    /**
     * Compared with the cursor in applyMailboxInfo so the options menu is invalidated only when a
     * count changes; prepareOptionsMenu hides the message-dependent items while mTotalCount is
     * zero or less.
     */
    protected int mUnreadCount = 0;
    /**
     * Incremented by addIfMatchesFilter for each starred row it adds.
     */
    protected int mStarredCount = 0;

    /**
     * Message to play for a notification, -1 when none. handleForcePlayNotification() acts on it
     * after attachments load and resets it to -1 when forcePlayPending is false.
     */
    private long forcePlayMessageId = -1L;
    /**
     * Must be true along with a forcePlayMessageId for handleForcePlayNotification() to act;
     * onCreate, onDestroyView and onDestroy set it to false.
     */
    private boolean attached = false;
    /**
     * In the isGoogleFi case, updateHeaderView shows the refresh view while this is true;
     * onLoadFinished clears it and redraws the header.
     */
    public boolean mIsRefreshingGoogleFi = false;
    protected int mTotalCount = 0;
    /**
     * The last mailbox-capacity dialog shown; showMailboxFullDialog dismisses it before showing a
     * new one, so at most one such dialog from here is on screen.
     */
    protected AlertDialog mExistingMailfullDialogue = null;

    /**
     * Starts as NoOpCallback and setCallback swaps null for it, so calls on callback need no null
     * check.
     */
    private Callback callback = NoOpCallback.INSTANCE;
    /**
     * Set when the action mode is started with R.id.delete; onPrepareActionMode then leaves only
     * the delete item of the action-mode menu visible.
     */
    private boolean deleteActionActive = false;
    /**
     * Set when the action mode is started from the select menu item; while true,
     * onPrepareActionMode returns without touching the bottom menu and setupActionModeViews leaves
     * the count text unset.
     */
    private boolean isLoaderActive = false;
    private boolean playAllRequested = false;

    /**
     * Message id to highlight in the list, -1 for none; kept across recreation through the
     * instance state.
     */
    private long selectedMessageId = -1;
    /**
     * Group position of the row opened in forcePlayPending mode, DEFAULT_ITEM when none; saved and
     * restored with the instance state.
     */
    private int selectedPosition = DEFAULT_ITEM;

    /**
     * Working copy of the four filter choices edited by the dialog; checkedGroups below is the
     * committed copy. Cancel and dismiss copy checkedGroups back into filterChecked and Done
     * copies the other way, so an abandoned edit is undone.
     */
    private boolean[] filterChecked = new boolean[4];
    private boolean[] checkedGroups = new boolean[4];
    private boolean[] hiddenGroups = new boolean[4];

    /**
     * Index into the adapter's total list, headers included, of the row the player belongs to, -1
     * when nothing plays. The listener callbacks compare it with -1, and most with the list size,
     * before indexing.
     */
    private int playingPosition = -1;
    /**
     * Row whose download requestDownload started, DEFAULT_ITEM when none. A new request for
     * another row is refused while it is set, and the 20 second timer in requestDownload sets it
     * back to -1.
     */
    private int pendingDownloadPosition = DEFAULT_ITEM;

    /**
     * Last playback position pushed to the seek bar by onPlaybackUpdated; used to throttle
     * updates.
     */
    private int lastPlaybackPosition = 0;

    /**
     * Posts speakerUpdateRunnable 500 ms after onResume.
     */
    private Handler handler = new Handler();
    /**
     * Holds the sweep-enabled flag: setSweepActionEnabled stores it, and updateSweepAnimator
     * creates the animator only while it is true and then enables or disables the animator to
     * match.
     */
    private boolean isFirstVisibleLoad = true;
    /**
     * Callbacks for loader id 1, the only loader this class uses; startLoading uses initLoader and
     * the other paths call restartLoader with the same callbacks.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        // With a loaded mailbox, zero rows show the empty view only when no refresh of that
        // mailbox is running, so a refresh in progress keeps the list view and its refresh header.
        // The magic-mailbox test below ignores refresh state, and it is the only test that can
        // pass while mailbox is still null.
        private void updateEmptyState(Cursor cursor) {
            boolean showEmptyState = mailbox != null
                    && !refreshManager.isMessageListRefreshing(mailbox.mId)
                    && cursor.getCount() == 0;

            // An empty volte magic mailbox also shows the empty view.
            boolean showEmptyStateForMagicMailbox = VolteUtility.isMagicMailbox(getMailboxId())
                    && cursor.getCount() == 0;
            if (showEmptyState || showEmptyStateForMagicMailbox)
                showEmptyView();
            else
                showListView();
        }

        // Builds the rows for the adapter. A non-empty list held by the activity is reused as it
        // is, without reading the cursor or adding sections; otherwise each cursor row becomes a
        // MessageBean and the headers from initializeSections are inserted. The rows replace
        // listData and go to the adapter, unless one of the pending delete, refresh or archive
        // flags sends them through refreshMessageList, which reapplies the filters to listData.
        private void bindListData(MessagesCursor cursor) {
            ArrayList<MessageBean> items = new ArrayList<>();
            if (cursor.getCount() > 0) {
                Log.e("UnifiedVVM_MessageListFragment", "Cursor count " + cursor.getCount() + " id " + cursor.getInt(cursor.getColumnIndex("_id")));
            }
            // Message ids seen so far in this pass; only the isTmkTmbOnSlot case uses it, to drop
            // cursor rows that repeat a messageId. Each contains call is a linear scan of the
            // list.
            List<Object> idList = new ArrayList<>();
            if (((VmailActivity) getActivity()).list != null && ((VmailActivity) getActivity()).list.size() > 0) {
                listData = new ArrayList<>();
                items.addAll(((VmailActivity) getActivity()).list);
            } else {
                // The body reads the current row before moveToNext, so the cursor must already be
                // on its first row; the count check inside keeps an empty cursor from being read.
                do {
                    if (cursor.getCount() > 0) {
                        MessageBean messageBean = null;
                        if (VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), getSlotIndex())) {
                            messageBean = createMessageBean(cursor);
                            if (idList.contains(messageBean.getMessageId())) {
                                // In a do/while, continue jumps to the moveToNext test, so a
                                // duplicate is skipped and the loop still advances.
                                continue;
                            } else {
                                idList.add(messageBean.getMessageId());
                            }
                        } else {
                            messageBean = createMessageBean(cursor);
                        }

                        items.add(messageBean);
                    }
                } while (cursor.moveToNext());

                listData = new ArrayList<>();
                // Each key is used as an index into items after the earlier inserts, and the
                // TreeMap hands the keys out in ascending order. Example: five messages with keys
                // 0 and 3 give header, two messages, header, three messages, seven rows in all.
                TreeMap<Integer, String> treeMap = messageAdapter.initializeSections(cursor, getAccountId(), getContext());
                for (Integer key : treeMap.keySet()) {
                    MessageBean messageBean = new MessageBean();
                    messageBean.setHeader(true);
                    messageBean.setDisplayName(treeMap.get(key));
                    items.add(key, messageBean);
                }
            }
            for (MessageBean item : items) {
                listData.add(item);
            }

            for (MessageBean item : items) {
                Log.e("UnifiedVVM_MessageListFragment", "IsHeader " + item.isHeader() + " message " + item.getId());
            }

            // Child views are hidden in play-all mode, where the play-all panel shows the playing
            // message instead.
            messageAdapter.showChildViews(!((VmailActivity) getActivity()).isPlayAllModeActive);

            Log.i("UnifiedVVM_MessageListFragment", "mIsFirstLoad " + isFirstLoad);
            // On a reload the row at playingPosition may now hold another message, so the player
            // is paused and stopped and the index cleared; the first load skips this.
            if (!isFirstLoad && playingPosition != -1 && messageAdapter.getTotalList().size() > playingPosition && player != null) {
                messageAdapter.getTotalList().get(playingPosition).setState(MediaState.IDLE);
                messageAdapter.getTotalList().get(playingPosition).setCurrentPlaybackTime(0);
                player.pausePlayback();
                player.stopPlayback();
                playingPosition = -1;
            }

            SearchView search = ((VmailActivity) getActivity()).getVoiceMailSearchView();

            // Any of these flags routes the new rows through refreshMessageList, so the active
            // filters are applied instead of the raw rows going to the adapter.
            if (isArchivedMsgDeleted || isDeleteInProgress || isInboxRefreshCheckAllowed || isRefreshingInProgress) {
                refreshMessageList();
            } else {
                // Outside search the rows always go to the adapter; in search only once the query
                // is non-empty, so an empty search box keeps the previous adapter data. The search
                // view is read only in the search case.
                if ((!listContext.isSearch()) || ((listContext.isSearch() && search.getQuery().length() > 0))) {
                    isListDataSet = true;
                    messageAdapter.setData(items);

                    // When the activity's list was reused, its selected rows are counted and any
                    // selection reopens the action mode so it survives the reload; the activity's
                    // list is then emptied so later loads read the cursor.
                    if (((VmailActivity) getActivity()).list != null && ((VmailActivity) getActivity()).list.size() > 0) {
                        int selectedCount = 0;
                        for (MessageBean item : ((VmailActivity) getActivity()).list) {
                            if (item.isSelected()) {
                                selectedCount++;
                            }
                        }

                        if (selectedCount > 0) {
                            startActionMode(1);
                        }
                        ((VmailActivity) getActivity()).list.clear();
                    }
                }
            }
        }

        // True only for an empty cursor while its mailbox is refreshing; refreshListUi then
        // returns before resetting the adapter.
        private boolean isMailboxRefreshing(final Cursor cursor) {
            if (mailbox == null) {
                return false;
            } else {
                return cursor.getCount() == 0
                        && refreshManager.isMessageListRefreshing(mailbox.mId);
            }
        }

        // Handles a new cursor in a fixed order: collapse the expanded group, bind rows, load
        // attachments, apply mailbox info, refresh the list UI, apply the first-load selection,
        // and finishLoad. finishLoad clears isFirstLoad, and the steps before it read that flag,
        // so it has to stay last among them.
        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursorNewMessages) {
            // While isCallHard is set and multi-select is on, the new cursor is not applied, so
            // the current selection stays as it is.
            if (isCallHard && isInSelectionMode()) {
                return;
            }
            if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
                Log.i("UnifiedVVM_MessageListFragment", "onLoadFinished(messages) mailboxId=" + getMailboxId());
            }

            // With enableFastScroll set and no row selected, the highlight and the message view
            // are cleared before the new rows arrive.
            if (enableFastScroll && selectedPosition == -1) {
                setCurrentItemSelected(false);
            }

            if (messageAdapter != null && listView != null) {
                ArrayList<MessageBean> groups = new ArrayList<>();
                // When the activity holds a reused list, ids in its selectedList mark the matching
                // rows selected once and selectedList is emptied; hasPreselectedList makes the
                // next updateActionModeState reset the bottom menu.
                if (((VmailActivity) getActivity()).list != null && ((VmailActivity) getActivity()).list.size() > 0) {
                    if (((VmailActivity) getActivity()).selectedList.size() > 0) {
                        for (int i = 0; i < ((VmailActivity) getActivity()).list.size(); i++) {
                            long id = ((VmailActivity) getActivity()).list.get(i).getId();
                            if (((VmailActivity) getActivity()).selectedList.contains(id)) {
                                ((VmailActivity) getActivity()).list.get(i).setSelected(true);
                            }
                        }
                        ((VmailActivity) getActivity()).selectedList.clear();
                    }
                    groups.addAll(((VmailActivity) getActivity()).list);
                    hasPreselectedList = true;
                } else {
                    groups = messageAdapter.getTotalList();
                }

                // Only one group is expanded at a time, so the scan stops at the first expanded
                // row; collapsing it also stops playback through the collapse listener.
                for (int j = 0; j < groups.size(); j++) {
                    if (groups.get(j).isExpanded()) {
                        listView.collapseGroup(j);
                        break;
                    }
                }
            }

            final MessagesCursor cursor = (MessagesCursor) cursorNewMessages;
            // bindListData needs the cursor on its first row; it is moved again afterwards because
            // bindListData leaves it past the last row.
            cursor.moveToFirst();
            bindListData(cursor);
            // The play-all panel is hidden when the adapter ended up with no rows.
            View view = getActivity().findViewById(R.id.view_play_all);
            if (messageAdapter == null || messageAdapter.getTotalList() == null || messageAdapter.getTotalList().isEmpty()) {
                view.setVisibility(View.GONE);
            }

            // Runs after bindListData because it reads the listData that call just built.
            loadAttachments();

            cursor.moveToFirst();

            Log.i("UnifiedVVM_MessageListFragment", "cursor count in loadFinish : " + cursor.getCount() + " cursor.mIsFound=" + cursor.mIsFound);

            // On a reload the current scroll position is captured, unless one is already waiting,
            // so the setAdapter call in refreshListUi does not lose it; finishLoad restores it.
            if (!isFirstLoad && (listState == null)) {
                listState = listView.onSaveInstanceState();
            }

            applyMailboxInfo(cursor, cursorNewMessages);
            refreshListUi(cursor);
            applyFirstLoadSelection(cursor);
            finishLoad(cursor);

            if (VolteUtility.isGoogleFi()) {
                mIsRefreshingGoogleFi = false;
                updateHeaderView();
            }
        }

        // Copies account, mailbox and counts from the cursor. A cursor that did not find its
        // mailbox is reported to the host and the rest is skipped, except in the isGoogleFi case,
        // which carries on with whatever the cursor holds.
        private void applyMailboxInfo(MessagesCursor cursor, Cursor cursorNewMessages) {
            if (!cursor.mIsFound && !VolteUtility.isGoogleFi()) {
                callback.onMailboxNotFound(isFirstLoad);
                return;
            }

            account = cursor.mAccount;
            mailbox = cursor.mMailbox;
            refreshable = cursor.mIsRefreshable;
            totalAccounts = cursor.mCountTotalAccounts;

            // Must run after refreshable is taken from this cursor, since it returns at once when
            // that flag is false.
            autoRefreshStaleMailbox();

            // The options menu is rebuilt only when the unread count or the row count changed.
            // Example: 4 unread of 10 followed by 3 of 10 invalidates it; the same numbers again
            // do not.
            if (cursor.mUnreadCount != mUnreadCount || cursor.getCount() != mTotalCount) {
                mUnreadCount = cursor.mUnreadCount;
                mTotalCount = cursor.getCount();
                getActivity().invalidateOptionsMenu();
            }

            updateEmptyState(cursor);

            // The searched mailbox is read only on the first load; it needs the cursor to be a
            // SearchResultsCursor, which is why the search test comes first.
            if (isFirstLoad) {
                if ((mailbox != null) && getListContext().isSearch()) {
                    searchedMailbox = ((SearchResultsCursor) cursorNewMessages).getSearchedMailbox();
                } else {
                    searchedMailbox = null;
                }
                updateMenuState();
            }
        }

        // Shows the refresh header (or the search sync time), then resets the adapter. On the
        // first load the slow-search warning is hidden and the list panel shown. In both cases an
        // empty cursor during a refresh returns before setAdapter, leaving the list as it was.
        private void refreshListUi(MessagesCursor cursor) {
            if (!listContext.isSearch()) {
                updateHeaderView();
            } else {
                updateForSearchCursor(cursor);
            }

            setupEmptyState();
            updateSelectionMode();

            if (isFirstLoad) {
                UiUtilities.setVisibilitySafe(containerView, View.GONE);
                contentView.setVisibility(View.VISIBLE);
                if (isMailboxRefreshing(cursor)) return;
            } else if (isMailboxRefreshing(cursor)) {
                return;
            }

            listView.setAdapter(messageAdapter);
        }

        // On the first load of a non-empty list with no message opened yet, the first cursor row's
        // id (column 0) is opened, either for a fast-scroll search or for a play-all context. The
        // selected message is then highlighted, scrolling to it only on the first load.
        private void applyFirstLoadSelection(MessagesCursor cursor) {
            if ((enableFastScroll && isFirstLoad && listContext.isSearch() && cursor.getCount() > 0 && mOpenedMessageId == -1) ||
                    (isFirstLoad && listContext.isPlayAllMode() && cursor.getCount() > 0 && mOpenedMessageId == -1)) {
                cursor.moveToFirst();
                openMessageWithId(getMailboxId(), cursor.getLong(0));
            }

            highlightSelectedMessage(isFirstLoad);
        }

        private void finishLoad(MessagesCursor cursor) {
            // Restored after refreshListUi has reset the adapter, so the old scroll position is
            // applied to the new rows; it is then cleared so later loads do not reuse it.
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
                listState = null;
            }

            // Capacity warnings are checked only on the first load of a non-local, non-search list
            // outside play-all. With per-mailbox arrays in the context, each mailbox is checked
            // with the host's shown flags at the same index.
            if (isFirstLoad && mailbox != null && !mailbox.isLocal() && !listContext.isSearch() && !((VmailActivity) getActivity()).isPlayAllModeActive) {
                if (listContext != null && listContext.getMailboxIdArray() != null && listContext.mAccountIdArray != null) {
                    for (int i = 0; i < listContext.getMailboxIdArray().length; i++) {
                        checkMailboxCapacity(listContext.mAccountIdArray[i], listContext.mMailboxIdArray[i],
                                callback.getMailboxFullShownFlag()[i], callback.getMailboxAlmostFullShownFlag()[i]);
                    }
                } else {
                    checkMailboxCapacity(getAccountId(), getMailboxId(), callback.getMailboxFullShownFlag()[0], callback.getMailboxAlmostFullShownFlag()[0]);
                }
            }
            // On the first load of an archive-box list the controller is asked to update that
            // mailbox.
            if (isFirstLoad && isArchiveBoxList()) {
                controller.updateMailbox(getAccountId(), getMailboxId(), true, false, false, false);
            }

            // Cleared here so the first-load branches above and in the earlier steps run only once
            // per loader.
            isFirstLoad = false;
            if (cursor.getCount() == 0) {
                MessageViewFragmentBase messageViewFragment = ((VmailActivity) getActivity()).getUIController().getMessageViewFragment();
                if (messageViewFragment != null) {
                    messageViewFragment.clearEmptyView();
                }
            }

            // In play-all mode loader 1 is destroyed, so no later cursor rebuilds the rows under
            // playback, and group click, expand and collapse handling are removed so rows cannot
            // be opened; sweep actions are disabled there and re-enabled otherwise.
            if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                getLoaderManager().destroyLoader(1);
                setSweepActionEnabled(false);
                listView.setOnGroupClickListener(null);
                listView.setOnGroupExpandListener(null);
                listView.setOnGroupCollapseListener(null);
            } else {
                setSweepActionEnabled(true);
            }
            // A forced action mode waits for the keyguard to be dismissed when the device is
            // locked; keyguardDismissCallback then starts it. startActionMode clears
            // forceActionMode.
            if (forceActionMode) {
                KeyguardManager km = (KeyguardManager) getContext().getSystemService("keyguard");
                if (km.isKeyguardLocked()) {
                    km.requestDismissKeyguard(getActivity(), keyguardDismissCallback);
                } else {
                    startActionMode(1);
                }
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
            isListDataSet = false;

            final MessageListContext listContext = getListContext();
            if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
                Log.i("UnifiedVVM_MessageListFragment", "onCreateLoader(messages) listContext=" + listContext);
            }

            // for slow search, 10s, will show warning
            if (MessageListFragment.this.listContext.isSearch()) {
                // The heading stays hidden until results arrive; showListView shows it again.
                makeVisible(contentView2, false);
                // The delayed check shows the warning only if the same context object is still in
                // place and the first load has not finished, so a context change or a finished
                // load within ten seconds cancels it.
                final MessageListContext originalContext = MessageListFragment.this.listContext;
                Utility.getMainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MessageListFragment.this.listContext != originalContext) {
                            return;
                        }

                        if (!isFirstLoad) {
                            return;
                        }

                        showSearchSlowWarning();
                    }
                }, TEN_SECONDS);
            }

            isFirstLoad = true; // whenever onCreateLoader is called, mark the message list loading as first
            // The sort type is stored per account and turned into the ORDER BY text by SortHelper.
            final String messageOrder = SortHelper.getSortQuery(SortHelper.getSortType(getAccountId()));
            boolean showOnlyUnreadCalls = (mPendingActionId == R.id.mark_as_heard);
            Log.i("UnifiedVVM_MessageListFragment", "sort query = " + messageOrder + " showOnlyUnread=" + showOnlyUnreadCalls);
            return ExpandableMessageAdapter.createLoader(
                    getActivity(),
                    listContext,
                    messageOrder,
                    showOnlyUnreadCalls);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
                Log.i("UnifiedVVM_MessageListFragment", "onLoaderReset(messages)");
            }
        }
    };

    /**
     * Restarts loader 1 on new data, but only while the fragment is attached to an activity;
     * onDestroy removes the registration and drops this reference.
     */
    private VoiceMailDataChangeListener dataChangeListener = () -> {
        Log.i(TAG, "onDataLoaded VoiceMailDataChangeListener, restartLoader");
        if (getActivity() != null && isAdded()) {
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
    };
    /**
     * On a clock or time zone change the adapter is set again so every row is bound afresh;
     * registered in onCreate and unregistered in onDestroy. Other actions, or an intent with no
     * action, are ignored.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                if (messageAdapter != null) {
                    listView.setAdapter(messageAdapter);
                }
                updateLastSyncTime(mailbox);
            }
        }
    };

    /**
     * True from onCreateActionMode until onDestroyActionMode. The group click handler returns it,
     * so a tap consumes the click and leaves the row unexpanded during multi-select.
     */
    public boolean mActionModeActive = false;
    /**
     * Set through setForceActionMode; finishLoad starts the action mode once the list is loaded,
     * checkMailboxCapacity skips its dialogs while it is set on a list with a choice mode, and
     * startActionMode clears it.
     */
    private boolean forceActionMode = false;
    /**
     * Set when a load reuses the activity's list; updateActionModeState resets the bottom menu
     * once for it when the selection is non-empty.
     */
    private boolean hasPreselectedList = false;

    /**
     * Shown flags for the full and almost-full dialogs, two entries each; restoreInstanceState
     * fills them and setCallback pushes them to the host, which owns the live copies.
     */
    private boolean[] mailboxFullFlags = {false, false};
    private boolean[] mailboxAlmostFullFlags = new boolean[] {false, false};
    /**
     * onMultiSelectDone leaves multi-select when the pending action equals this value.
     */
    private int defaultActionId = -1;

    /**
     * Group position of the one expanded row, -1 when none. It is saved with the state, remapped
     * by recalculateExpandedGroupPosition when the rows change, and used by the long-click handler
     * to turn flat positions into group positions.
     */
    private int mCurrentExpandedGroup = -1;
    /**
     * Player callbacks for inline and play-all playback. The prepared and updated callbacks post
     * their view work with runOnUiThread; the others change rows and views directly.
     */
    private IPlayerListener playerListener = new IPlayerListener() {
        @Override
        public void onError(int errorno) {
            Log.e(TAG, "onError " + errorno);
            ServiceLogger.postToNotification(getActivity(), "Media: St: " + player.getState() + " err :" + errorno,
                    true);
            // Only error code -3 marks the playing row paused; every error is logged to the
            // service notification and shown in a toast.
            if (errorno == -3) {
                pausePlayback();
            }
            Toast.makeText(getActivity(), Util.getDetailedMediaErrorMessage(errorno, getActivity()),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onScoverUpdated(boolean opened) {
            Log.e(TAG, "onScoverUpdated");
        }

        @Override
        public void onSpeakerUpdate(boolean speakerOn) {
            Log.e(TAG, "onSpeakerUpdate");
            updateSpeakerIcon();
        }

        @Override
        public void onBluetoothScoUpdate(int state) {
            Log.e(TAG, "onBluetoothScoUpdate");
            updateSpeakerIcon();
        }

        @Override
        public void onHeadsetUpdate(String state, int microphone) {
            Log.e(TAG, "onHeadsetUpdate");
            ImageButton speaker_btn;
            int speaker_state;
            // In the list the speaker button lives in the expanded row's child view
            // (child_view_main); in play-all mode it is the panel's button.
            if (getActivity() != null && !((VmailActivity) getActivity()).isPlayAllModeActive) {
                View playView = listView.findViewById(R.id.child_view_main);
                if (playView == null) {
                    return;
                }
                speaker_btn = playView.findViewById(R.id.speaker_btn);
                if (microphone == 0) {
                    //Headset removed
                    if (player != null) {
                        player.pausePlayback();
                    }
                    return;
                } else {
                    if (player != null && player.isSpeakerOn()) {
                        speaker_state = R.drawable.ic_speaker;

                    } else {
                        speaker_state = R.drawable.ic_speaker_off;

                    }
                }
            } else {
                // In play-all mode the icon is set only when both a player and the panel's speaker
                // button exist.
                if (player != null && speakerButton != null) {
                    if (player.isSpeakerOn()) {
                        speaker_btn = speakerButton;
                        speaker_state = R.drawable.ic_vvm_play_all_player_ic_sound_on;
                    } else {
                        speaker_btn = speakerButton;
                        speaker_state = R.drawable.ic_music_mini_player_ic_sound_off;
                    }
                } else {
                    return;
                }
            }
            speaker_btn.setImageResource(speaker_state);
        }

        // In play-all mode the finished row is marked completed and read and startPlayBack plays
        // the next unplayed row. Otherwise every row goes idle and the player stops but stays
        // allocated. Either way the message is marked read through the controller. If
        // playingPosition is -1 or past the list, get throws and the catch only prints it.
        @Override
        public void onPlaybackCompleted(IPlayer mp) {
            try {
                MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    bean.setPlaybackCompleted(true);
                    bean.setFlagIsPlaying(false);
                    bean.setFlagRead(1);
                    bean.setState(MediaState.IDLE);
                    bean.setCurrentPlaybackTime(0);
                    Log.i(TAG, "starting playback from onplaybackcomplete");
                    startPlayBack();
                } else {
                    bean.setFlagRead(1);
                    for (MessageBean mess : messageAdapter.getTotalList()) {
                        mess.setState(MediaState.IDLE);
                        mess.setCurrentPlaybackTime(0);
                    }
                    player.stopPlayback();
                    playingPosition = -1;
                    Log.i(TAG, "mPlayerListener onPlaybackCompleted");
                }
                controller = Controller.getInstance(getContext());
                controller.setMessageRead(bean.getId(), true);
                messageAdapter.notifyDataSetChanged();
                if (VolteUtility.isGoogleFi()) {
                    ((VmailActivity) getActivity()).updateUnreadCountBadge(-1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the AUDIO_RESETTING state is copied to the row; any pause refreshes the rows and
        // shows the play-all icon as paused.
        @Override
        public void onPlaybackPaused(IPlayer mp) {
            if (playingPosition != -1) {
                if (mp.getState() == MediaState.AUDIO_RESETTING)
                    messageAdapter.getTotalList().get(playingPosition).setState(MediaState.AUDIO_RESETTING);
                messageAdapter.notifyDataSetChanged();
                if (playAllIcon != null) {
                    playAllIcon.setSelected(true);
                }
            }
        }

        // Stores the duration on the playing row. playingPosition is checked again inside the
        // runnable because it can become -1 before the runnable runs.
        @Override
        public void onPlaybackPrepared(IPlayer mp, String uri2play, final int duration) {
            Log.e(TAG, "onPlaybackPrepared");
            if (playingPosition == -1) {
                return;
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playingPosition != -1) {
                            Log.e(TAG, "Played Duration " + duration);
                            messageAdapter.getTotalList().get(playingPosition).setTotalPlaybackDuration(duration);
                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        @Override
        public void onPlaybackResumed(IPlayer mp) {
            Log.e(TAG, "onPlaybackResumed");
            if (getActivity() != null) {
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    if (playAllIcon != null && playAllIcon.isSelected()) {
                        playAllIcon.setSelected(false);
                    }
                }
            }
            messageAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPlaybackUpdated(final int position) {
            // A position under 600 resets the baseline, so a new message is shown promptly.
            // Example: a previous message left the baseline at 900; the new message's 100 resets
            // it to 0, so its 700 is shown instead of waiting for 1500.
            if (position < 600) {
                lastPlaybackPosition = 0;
            }
            if (playingPosition == -1) {
                return;
            }
            // Updates within 600 of the last pushed position are dropped. Example: after 1200 is
            // pushed, 1500 is dropped and 1800 is pushed. The positions go through millisToTime
            // below, so they are treated as milliseconds.
            if (isWithinRange(position, lastPlaybackPosition)) {
                return;
            }
            lastPlaybackPosition = position;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (playingPosition != -1
                                && messageAdapter.getTotalList().size() > playingPosition) {
                            MessageBean mCurrentlyPlayingBean = messageAdapter
                                    .getTotalList().get(playingPosition);
                            mCurrentlyPlayingBean.setCurrentPlaybackTime(position);
                            Log.i(TAG, "mCurrentlyPlayingBean " + playingPosition + " fist visible "
                                    + listView.getFirstVisiblePosition());
                            // The first child_view_main found under the list receives the time and
                            // seek position; with no expanded row it is absent and only the bean
                            // is updated.
                            View playView = listView.findViewById(R.id.child_view_main);
                            if (playView == null) {
                                return;
                            }
                            TextView playedTextView = playView.findViewById(R.id.playedTime);
                            if (playedTextView != null) {
                                playedTextView.setText(MediaUtils
                                        .millisToTime(mCurrentlyPlayingBean
                                                .getCurrentPlaybackTime()));
                            }
                            SeekBar seekBar = playView.findViewById(R.id.seekbar);
                            seekBar.setProgress(mCurrentlyPlayingBean.getCurrentPlaybackTime());
                        } else {
                            Log.i(TAG, "onPlaybackUpdated mCurrentlyPlayingBean =" + playingPosition);
                        }
                    }
                });
            }
            // Any progress in play-all mode clears the paused look of the play-all icon.
            if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                if (playAllIcon != null && playAllIcon.isSelected()) {
                    playAllIcon.setSelected(false);
                }
            }
            Log.e(TAG, "onPlaybackUpdated");
        }

        // Copies the player's state to the playing row when a player exists and the index is
        // valid.
        @Override
        public void onStateChanged(int microPhone, MediaState state) {
            Log.i(TAG, "onStateChanged, callState : " + microPhone + ", mediaState : " + state
                    + ", mCurrentlyPlayingBean = " + playingPosition + ", mPlayer: " + player);

            if (player == null || playingPosition == -1
                    || messageAdapter.getTotalList().size() <= playingPosition) {
                return;
            }
            messageAdapter.getTotalList().get(playingPosition).setState(state);
        }

        @Override
        public void getCallState(int state) {
            Log.e(TAG, "getCallState " + state);
            // 1 is TelephonyManager.CALL_STATE_RINGING. Pause play back as soon as
            // ringing is detected.
            if (state == 1 && player != null) {
                if (playingPosition != -1) {
                    MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                    bean.setState(MediaState.PLAYBACK_PAUSED);
                    messageAdapter.notifyDataSetChanged();
                }
                player.pausePlayback();
                if (playAllIcon != null) {
                    playAllIcon.setSelected(true);
                }
            }
        }

        @Override
        public void onDockUpdated(int stat) {
            Log.e(TAG, "onDockUpdated");
        }

        // Handled the same way as completion: the row counts as played and read, and in play-all
        // mode startPlayBack moves on to the next unplayed row.
        @Override
        public void onPlaybackError(IPlayer mediaPlayer, int errorResource, int extra) {
            Log.e(TAG, "onPlaybackError " + errorResource + " extra " + extra + " player " + mediaPlayer);
            Toast.makeText(activity, "Voicemail can't played.", Toast.LENGTH_SHORT).show();
            try {
                MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    bean.setPlaybackCompleted(true);
                    bean.setFlagIsPlaying(false);
                    bean.setFlagRead(1);
                    bean.setState(MediaState.IDLE);
                    bean.setCurrentPlaybackTime(0);
                    Log.i(TAG, "starting playback from onplaybackcomplete");
                    startPlayBack();
                } else {
                    bean.setFlagRead(1);
                    for (MessageBean mess : messageAdapter.getTotalList()) {
                        mess.setState(MediaState.IDLE);
                        mess.setCurrentPlaybackTime(0);
                    }
                    player.stopPlayback();
                    playingPosition = -1;
                    Log.i(TAG, "mPlayerListener onPlaybackCompleted");
                }
                controller = Controller.getInstance(getContext());
                controller.setMessageRead(bean.getId(), true);
                messageAdapter.notifyDataSetChanged();
                if (VolteUtility.isGoogleFi()) {
                    ((VmailActivity) getActivity()).updateUnreadCountBadge(-1L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onBluetoothError(BluetoothError err) {
            Log.e(TAG, "onBluetoothError");
        }

        @Override
        public void onPromptCompleted(String strSoundId) {
            Log.e(TAG, "onPromptCompleted");
        }

        @Override
        public void onPromptError(int errno) {
            Log.e(TAG, "onPromptError");
        }

        @Override
        public void onStartCallInterruption() {
            Log.e(TAG, "onStartCallInterruption");
        }

        @Override
        public void onStopCallInterruption() {
            Log.e(TAG, "onStopCallInterruption");
        }

        // Changes only the row state and the play-all icon; the player itself is not called here.
        private void pausePlayback() {
            Log.i(TAG, "pausePlayback");
            if (playingPosition != -1 && messageAdapter.getTotalList().size() > playingPosition) {
                MessageBean bean = messageAdapter.getTotalList().get(playingPosition);
                bean.setState(MediaState.PLAYBACK_PAUSED);
                messageAdapter.notifyDataSetChanged();
                if (playAllIcon != null) {
                    playAllIcon.setSelected(true);
                }
            }
        }
    };

    private static final long TEN_SECONDS = 10000L;
    /**
     * False from onCreateLoader until bindListData hands rows to the adapter;
     * keyguardDismissCallback looks up selectedMessageId only once it is true.
     */
    private boolean isListDataSet = false;
    /**
     * -1 means no message has been opened, which lets applyFirstLoadSelection open the first row
     * automatically.
     */
    private long mOpenedMessageId = -1;
    /**
     * Action chosen when multi-select was entered, -1 when none. mark_as_heard also makes
     * onCreateLoader ask for unread messages only, and onMultiSelectDone switches on it.
     */
    private int mPendingActionId;

    /**
     * Whether the speaker is currently on or off.
     */
    private boolean speakerOn;
    private int totalAccounts;
    /**
     * When set, the keyguard callback and the first-load selection open the message through the
     * callback instead of playing it in the list.
     */
    private boolean enableFastScroll;
    private boolean isCallHard;
    /**
     * Any of these four makes bindListData send its rows through refreshMessageList.
     */
    private boolean isArchivedMsgDeleted;
    private boolean isRefreshingInProgress;
    private boolean isDeleteInProgress;
    private boolean isInboxRefreshCheckAllowed;

    /**
     * Result registered with the controller in onCreate through a UI-thread wrapper; its archive
     * callback is empty.
     */
    private class NoOpArchiveResult extends Controller.Result {

        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId,
                long messageId, int shortId) {

        }
    }

    /**
     * After the keyguard is dismissed, resumes what was waiting: playback of selectedMessageId
     * once rows are set, opened in the message view with enableFastScroll outside isGoogleFi, or a
     * forced action mode when no message is waiting.
     */
    KeyguardManager.KeyguardDismissCallback keyguardDismissCallback = new KeyguardManager.KeyguardDismissCallback() {
        @Override
        public void onDismissSucceeded() {
            Log.i("UnifiedVVM_MessageListFragment", "handleForcePlayNotification isKeyguardLocked onDismissSucceeded" + selectedMessageId + ",mIsForceActionModeActive =" + forceActionMode);
            if (isListDataSet && selectedMessageId != -1) {
                // getPositionForMessageId skips header rows and returns a group position, which is
                // what the open and play paths index with.
                int position = getPositionForMessageId(selectedMessageId);
                if (position == -1) {
                    Log.i("UnifiedVVM_MessageListFragment", "onDismissSucceeded message not in list " + selectedMessageId);
                } else if (enableFastScroll && !VolteUtility.isGoogleFi()) {
                    openMessage(messageAdapter.getTotalList().get(position));
                } else {
                    handleForcePlayNotification(position);
                }
            } else if (forceActionMode) {
                startActionMode(1);
            }

            super.onDismissSucceeded();
        }
    };
    private View contentView2;

    /**
     * Looks up the mailbox type off the UI thread, maps it with mapSortOrderToIndex and then
     * reports the open to the host. It is registered with asyncTaskTracker, so onStop cancels it.
     */
    private class OpenMessageTask extends VmailAsyncTask<Void, Void, Integer> {

        private final long messageId;
        private final long mailboxId;

        public OpenMessageTask(final long mailboxId, final long messageId) {
            super(asyncTaskTracker);
            this.mailboxId = mailboxId;
            this.messageId = messageId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return mapSortOrderToIndex(Mailbox.getMailboxType(activity, mailboxId));
        }

        @Override
        protected void onSuccess(final Integer mailboxType) {
            // A null result, as from a task that did not complete, reports nothing.
            if (mailboxType == null) {
                return;
            }

            callback.onMessageOpen(messageId, mailboxId, getMailboxId(), mailboxType);
        }
    }

    /**
     * Applies the stored speakerOn to the speaker button of the expanded row, found among the
     * list's current child views at mCurrentExpandedGroup.
     */
    private Runnable speakerUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("UnifiedVVM_MessageListFragment", "updateSpeakerAfterCallRunnable, run, mCurrentExpandedGroup = " + mCurrentExpandedGroup + ",mSpeakerState = " + speakerOn);
            if (mCurrentExpandedGroup >= 0) {
                View view = listView.getChildAt(mCurrentExpandedGroup);
                Log.i("UnifiedVVM_MessageListFragment", "view = " + view);
                if (view != null) {
                    View speakerBtn = view.findViewById(R.id.speaker_btn);
                    Log.i("UnifiedVVM_MessageListFragment", "speaker_btn = " + speakerBtn);
                    if (speakerBtn != null) {
                        messageAdapter.setSpeakerState((ImageView) speakerBtn, speakerOn);
                    }
                }
            }
        }
    };
    private TextView textView;
    private boolean listInitialized;
    private boolean listVisible;
    private boolean deviceMemoryLow;

    /**
     * True when downloadPendingMails reports 0; callers treat false as downloads still running and
     * show a wait toast.
     */
    private boolean tryDownloadPendingMails() {
        Context context = getContext();

        int failureReason = VmailDownloadManager.downloadPendingMails(context);
        if (failureReason == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Delete mode is turned on only for mailbox id -6 or a mailbox of type 4, and only when the
     * adapter has at least one group; every other case turns it off.
     */
    private void updateMenuState() {
        boolean showMenu = false;
        if (getMailboxId() == -6L || (mailbox != null && mailbox.mType == 4)) {
            showMenu = true;
        }
        if (showMenu && messageAdapter != null && messageAdapter.getGroupCount() > 0) {
            updateOptionsMenu(true);
        } else {
            updateOptionsMenu(false);
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Starts at most one on-demand download. With none pending it schedules a 20 second check,
     * starts FetchVoiceMailAsyncTask and collapses the row; outside play-all the player index is
     * cleared so the user taps again later, while in play-all playMessage is called for the same
     * row. A repeat for the pending row in play-all also calls playMessage; any other row is
     * refused with a toast.
     */
    private void requestDownload(int position, MessageBean messageBean, Uri uri) {

        // Nothing happens without a content URI to fetch.
        if (uri == null) {
            return;
        }

        if (pendingDownloadPosition == -1) {
            Log.e("UnifiedVVM_MessageListFragment", "URI -" + uri.toString());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("UnifiedVVM_MessageListFragment", "Download Request done check for provider change");
                    notifyProviderChangeFailed();
                    pendingDownloadPosition = -1;
                }
            }, 20000L);
            // The flag is cleared before the fetch; notifyProviderChangeFailed reads it after 20
            // seconds and reports the fetch as failed if it is still false.
            Preference.putBoolean("provider_on_change", false, -1L);
            new FetchVoiceMailAsyncTask(uri).execute();
            messageBean.setState(MediaState.PLAYBACK_PAUSED);
            listView.collapseGroup(playingPosition);
            pendingDownloadPosition = playingPosition;
            Toast.makeText(activity, "Request is sent for Voicemail downloading", Toast.LENGTH_SHORT).show();
            if (!((VmailActivity) getActivity()).isPlayAllModeActive) {
                playingPosition = -1;
                return;
            }
            playMessage(messageBean, position);
        } else if (((VmailActivity) getActivity()).isPlayAllModeActive && pendingDownloadPosition == position) {
            //Download Started so Play
            playMessage(messageBean, position);
            return;
        } else {
            Toast.makeText(activity, "Another download request is in process for Voicemail downloading, please wait", Toast.LENGTH_SHORT).show();
            messageBean.setState(MediaState.PLAYBACK_PAUSED);
            listView.collapseGroup(playingPosition);
        }
    }

    private void resetPlaybackState() {
    }

    /**
     * Applies the starred and unheard filters to one row, adding it to filteredMessages when it
     * passes, and returns whether either filter is on. With both on, only starred unheard rows are
     * added. A false return means neither filter applies, so the caller decides whether the row is
     * added.
     */
    private boolean addIfMatchesFilter(MessageBean msg) {

        if (filterStarred && filterUnheard) {
            if (msg.isFavourite()) {
                if (!msg.isRead()) {
                    filteredMessages.add(msg);
                    mStarredCount++;
                }
            }
            return true;

        } else if (filterStarred) {
            if (msg.isFavourite()) {
                filteredMessages.add(msg);
                mStarredCount++;
            }
            return true;
        } else if (filterUnheard) {
            if (!msg.isRead()) {
                filteredMessages.add(msg);
            }
            return true;
        }
        return false;
    }

    /**
     * Fills the play-all panel for the row that is now playing and binds its buttons;
     * startPlayBack calls it right after playMessage, so the speaker icon reflects the new player.
     */
    private void displayMessage(MessageBean messageBean) {

        bindSender(messageBean);
        contactBadge.setClickable(false);
        updateMessageDetails(messageBean);
        setupPlayButton();
        setupPreviousButton();
        setupSpeakerButton();
        setupSpeakerToggle();
    }

    /**
     * Asks RefreshManager whether each mailbox of a multi-account context, or the single mailbox
     * otherwise, is stale and starts a refresh that is not user-visible; onRefresh still checks
     * the SIM state.
     */
    private void autoRefreshStaleMailbox() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", " autoRefreshStaleMailbox");
        }

        if (!refreshable) {
            return;
        }
        final long accountId = getAccountId();
        final long mailboxId = getMailboxId();
        // If the mailbox is stale, trigger a refresh
        if (listContext != null && listContext.hasMultipleAccountsConfigured()
            && listContext.mMailboxIdArray != null) {
            // The mailbox and account arrays are read with the same index, so entry i of one
            // belongs with entry i of the other.
            for (int i = 0; i < listContext.mMailboxIdArray.length; i++) {
                if (refreshManager.isMailboxStale(listContext.mMailboxIdArray[i],
                    listContext.mAccountIdArray[i])) {
                    onRefresh(false, listContext.mAccountIdArray[i], listContext.mMailboxIdArray[i]);
                }
            }
        } else {
            if (refreshManager.isMailboxStale(getMailboxId(), accountId)) {
                onRefresh(false, accountId, mailboxId);
            }
        }

    }

    /**
     * Only a search with a cursor updates the sync time; startLoading passes null, so nothing
     * happens there.
     */
    private void updateForSearchCursor(Cursor c) {
        if (getListContext().isSearch() && (c != null)) {
            updateLastSyncTime(mailbox);
        }
    }

    /**
     * Maps a mailbox type to the kind reported in Callback.onMessageOpen: type 3 gives 1, type 6
     * gives 2, any other type 0. The results equal TYPE_REGULAR, TYPE_DRAFT and TYPE_TRASH by
     * value.
     */
    private int mapSortOrderToIndex(int sortOrder) {
        int result;
        switch (sortOrder) {
            case 3:
                result = 1;
                break;
            case 6:
                result = 2;
                break;
            default:
                result = 0;
        }
        return result;
    }

    private void setupEmptyState() {
        // do nothing for now
    }

    /**
     * The selection is copied into a CopyOnWriteArraySet so rows can be removed while iterating;
     * messages already read are dropped, so the dialog counts only messages that would change.
     * Example: 5 selected with 2 already read gives wording for 3. A message missing from the
     * database stays in the set.
     */
    private void showMarkAsHeardWarning(Set<Long> selectedConversations) {
        CopyOnWriteArraySet<Long> readMsg = new CopyOnWriteArraySet<Long>();
        readMsg.addAll(selectedConversations);
        for (Long msgId : readMsg) {
            VmailContent.Message newMsg = VmailContent.Message.restoreMessageWithId(activity, msgId);
            if (newMsg == null)
                continue;
            if (newMsg.isRead())
                readMsg.remove(msgId);
        }
        String content = VolteUtility.getPluralString(activity, R.plurals.markas_heard_warning, readMsg.size());
        callback.showMarkAsHeardWarningDialog(readMsg, content, -1L);
    }

    /**
     * The list case sets the expanded row's speaker icon, off when no player exists; the play-all
     * case sets the panel's button and does nothing without a player.
     */
    private void updateSpeakerIcon() {
        if (((VmailActivity) getActivity()) != null && ((VmailActivity) getActivity()).isPlayAllModeActive == false) {

            View sel = listView.findViewById(R.id.child_view_main);
            if (sel == null)
                return;

            ImageButton speakerBtn = (ImageButton) sel.findViewById(R.id.speaker_btn);
            if (player == null) {
                speakerBtn.setImageResource(R.drawable.ic_speaker_off);
            } else if (player.isSpeakerOn()) {
                speakerBtn.setImageResource(R.drawable.ic_speaker);
            } else {
                speakerBtn.setImageResource(R.drawable.ic_speaker_off);
            }
        } else {
            if (player == null || speakerButton == null)
                return;
            if (player.isSpeakerOn()) {
                speakerButton.setImageResource(R.drawable.ic_vvm_play_all_player_ic_sound_on);
            } else {
                speakerButton.setImageResource(R.drawable.ic_music_mini_player_ic_sound_off);
            }
        }
    }

    /**
     * Unlike the heard and unheard cases, no message is removed, so the dialog counts the whole
     * selection.
     */
    private void showMarkAsStarredWarning(Set<Long> selectedConversations) {
        CopyOnWriteArraySet<Long> favMsg = new CopyOnWriteArraySet<Long>();
        favMsg.addAll(selectedConversations);
        String content = VolteUtility.getPluralString(activity, R.plurals.markas_starred_warning, favMsg.size());
        callback.showMarkAsStarredWarningDialog(favMsg, content, -1L);
    }

    /**
     * Enables or disables the text and switches between the normal and disabled colours; a null
     * view is ignored.
     */
    private void setTextViewEnabled(TextView textView, boolean enabaled) {
        if (textView == null) {
            return;
        }
        textView.setEnabled(enabaled);
        if (enabaled) {
            textView.setTextColor(getResources().getColor(R.color.text_secondary_color_inverse));
        } else {
            textView.setTextColor(getResources().getColor(R.color.text_button_disabled));
        }
    }

    /**
     * Messages that are still unread are dropped, so the dialog counts only messages that are read
     * now.
     */
    private void showMarkAsUnHeardWarning(Set<Long> selectedConversations) {
        CopyOnWriteArraySet<Long> readMsg = new CopyOnWriteArraySet<Long>();
        readMsg.addAll(selectedConversations);
        Log.e("UnifiedVVM_MessageListFragment", "selectedConversations :" + selectedConversations.toString());
        Log.e("UnifiedVVM_MessageListFragment", "readMsg :" + readMsg.toString());
        for (Long msgId : readMsg) {
            VmailContent.Message newMsg = VmailContent.Message.restoreMessageWithId(activity, msgId);
            if (newMsg == null)
                continue;
            if (!newMsg.isRead())
                readMsg.remove(msgId);
        }
        String content = VolteUtility.getPluralString(activity, R.plurals.markas_unheard_warning, readMsg.size());
        callback.showMarkAsUnHeardWarningDialog(readMsg, content, -1L);

    }

    /**
     * Creates the sweep animator on the first call where sweeping is allowed and the activity
     * exists, registering a VVMListSweepActionCallback for action 2 and fixing the archive-list
     * setting at that moment; later calls only enable or disable it.
     */
    private void updateSweepAnimator() {
        if (listView == null) {
            return;
        }
        if (isFirstVisibleLoad && sweepAnimator == null && getActivity() != null && listView != null) {
            sweepAnimator = new SweepVVMListAnimator(getActivity(), listView, R.id.message_list_item,
                isArchiveBoxList());
            sweepAnimator.setOnSweepActionCallback(2, new VVMListSweepActionCallback(
                getActivity(), messageAdapter));
        }
        if (sweepAnimator != null) {
            // Enable or disable sweepAnimator
            sweepAnimator.setSweepAnimatorEnabled(isFirstVisibleLoad);
        }
    }

    private void showMarkAsUnStarredWarning(Set<Long> selectedConversations) {
        CopyOnWriteArraySet<Long> favMsg = new CopyOnWriteArraySet<Long>();
        favMsg.addAll(selectedConversations);
        String content = VolteUtility.getPluralString(activity, R.plurals.markas_unstarred_warning, favMsg.size());
        callback.showMarkAsUnStarredWarningDialog(favMsg, content, -1L);
    }

    /**
     * Acts only in forcePlayPending mode: the row at selectedPosition among the list's children
     * gets the selected state, and clearing it also hides the message view.
     */
    private void setCurrentItemSelected(boolean set) {
        if (forcePlayPending) {
            if (listView.getChildAt(selectedPosition) != null) {
                listView.getChildAt(selectedPosition).setSelected(set);
            }
            if (!set) {
                callback.hideMessageView();
            }
        }
    }

    /**
     * Shows at most one warning, in this order: device low memory, once per fragment and saved
     * with the state; server mailbox full; inbox full; inbox almost full. The inbox dialogs are
     * skipped when their shown flag is already set, the mailbox id is negative, or a forced action
     * mode is taking over a list with a choice mode. simId stays -10 when the account is not a
     * normal one.
     */
    private void checkMailboxCapacity(long accountId, long mailboxId, boolean fromLoader,
                                      boolean fromLoaderToCheckAlmostFull) {
        long simId = -10L;
        if (Account.isNormalAccount(accountId)) {
            Account account = Account.restoreAccountWithId(getContext(), accountId);
            if (account != null)
                simId = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
        }
        if (UiUtilities.isLowMemory(25600) && deviceMemoryLow == false) {
            deviceMemoryLow = true;
            int message;
            // The sales code check and isTlsKdoOnSlot select the unified low-memory wording; any
            // other slot gets the default text.
            if (VolteUtility.getSalescodeDsds(Vmail.getAppContext(), (int) simId).equals("ATC")
                || VolteUtility.isTlsKdoOnSlot(Vmail.getAppContext(), (int) simId)) {
                message = R.string.device_low_memory_warning_unified;
            } else {
                message = R.string.device_low_memory_warning;
            }
            showSingleButtonDialog(message);
            return;
        }

        if (VolteUtility.isServerMailboxSizeFull(102400L, accountId)) {
            showSingleButtonDialog(R.string.warning_mailbox_full);
            return;
        }
        if (mailboxId < 0) {
            return;
        }
        if (listView != null && listView.getChoiceMode() != ListView.CHOICE_MODE_NONE && forceActionMode) {
            return;
        }
        Log.i("UnifiedVVM_MessageListFragment", "showMailboxFullDialog from Fragment: " + VolteUtility.isInboxFull(accountId));
        if (!fromLoader && VolteUtility.isInboxFull(accountId)) {
            // An auto_save_or_delete value of 1 suppresses the full dialog.
            if (1 == Preference.getInt("auto_save_or_delete", -1L)) {
                Log.i("UnifiedVVM_MessageListFragment", "Came back again for full");
                return;
            }
            String message;
            // Single-SIM devices and accounts without a slot get the plain message; otherwise the
            // slot is shown 1-based, so slot 0 reads as SIM 1.
            if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice()
                || simId == -10L) {
                message = getString(R.string.warning_mailbox_full);
            } else
                message = String.format(getString(R.string.warning_mailbox_full_sim), simId + 1);
            showMailboxFullDialog(message, R.string.warning_title, true, accountId);
            return;
        }
        // The almost-full dialog appears only when the account's protocol supports it, and not
        // when auto-save is on.
        if (!ProtocolManager.getProtocol(accountId).getCapability(accountId).isAlmostFullDialogSupported())
            return;
        Log.i("UnifiedVVM_MessageListFragment", "showMailboxAlmostFullDialog from Fragment: " + VolteUtility.isInboxNearlyFull(accountId));
        if (!fromLoaderToCheckAlmostFull && VolteUtility.isInboxNearlyFull(accountId)) {
            if (VolteUtility.isAutoSaveEnabled(accountId)) {
                return;
            }
            String message;
            if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice()
                || simId == -10L) {
                message = getString(R.string.warning_mailbox_almost_full);
            } else
                message = String.format(getString(R.string.warning_mailbox_almost_full_sim), simId + 1);
            showMailboxFullDialog(message, R.string.warning_title, false, accountId);
        }
    }

    /**
     * Used for rows that passed the SIM test: with a starred or unheard filter on they must also
     * pass that filter, and with neither on the SIM match alone adds the row.
     */
    private void addMessageToFilteredList(MessageBean msg) {
        boolean isMatchesFilter;
        isMatchesFilter = addIfMatchesFilter(msg);
        if (!isMatchesFilter) {
            filteredMessages.add(msg);
        }
    }

    /**
     * Collapses every position, headers included; collapsing an expanded group also stops playback
     * through the collapse listener.
     */
    private void collapseAllGroups() {
        if (null != messageAdapter) {
            for (int i = 0; i < messageAdapter.getTotalList().size(); i++) {
                listView.collapseGroup(i);
            }
        }
    }

    /**
     * Reads the current cursor row by column name. An empty or null fromList becomes "-1", which
     * bindSender shows as a private number in the isGoogleFi case.
     */
    private MessageBean createMessageBean(Cursor cursor) {

        MessageBean messageBean = new MessageBean();
        messageBean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        messageBean.setMailboxKey(cursor.getInt(cursor.getColumnIndex("mailboxKey")));
        messageBean.setAccountKey(cursor.getInt(cursor.getColumnIndex("accountKey")));
        messageBean.setDisplayName(cursor.getString(cursor.getColumnIndex("displayName")));
        messageBean.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timeStamp")));
        messageBean.setFlagRead(cursor.getInt(cursor.getColumnIndex("flagRead")));
        messageBean.setFlagFavorite(cursor.getInt(cursor.getColumnIndex("flagFavorite")));
        messageBean.setFlagAttachment(cursor.getInt(cursor.getColumnIndex("flagAttachment")));
        messageBean.setFlags(cursor.getInt(cursor.getColumnIndex("flags")));
        String fromList = cursor.getString(cursor.getColumnIndex("fromList"));
        if (fromList == null || fromList.isEmpty()) {
            fromList = "-1";
        }
        messageBean.setFromList(fromList);
        messageBean.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        messageBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
        messageBean.setNotesContent(cursor.getString(cursor.getColumnIndex("notesContent")));
        messageBean.setTranscription(cursor.getString(cursor.getColumnIndex("transcription")));
        messageBean.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
        messageBean.setHeader(false);
        return messageBean;
    }

    /**
     * Builds the multi-choice filter dialog over filterChecked. The SIM options appear only when
     * the sim_0 and sim_1 preferences are both 3 and neither SIM is turned off; otherwise only the
     * first two options show. Done copies the choices into the four filter flags and checkedGroups
     * and reapplies the filters.
     */
    private Dialog createFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.filter_action);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < 4; i++) {
                    filterChecked[i] = checkedGroups[i];
                }
                dialog.dismiss();
            }
        });
        String[] filterOptions = SortHelper.getFilterOptions(activity);
        boolean bothAreDual = (Preference.getInt("sim_0",-1L))==3 && (Preference.getInt("sim_1",-1L))==3;
        boolean noSimStatus = (SimManager.isSimTurnedOff(getContext(),0) || SimManager.isSimTurnedOff(getContext(),1));

        String[] options = (bothAreDual && !noSimStatus)?filterOptions:new String[]{filterOptions[0],filterOptions[1]};

            builder.setMultiChoiceItems(options, filterChecked,
            new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                    ((AlertDialog) dialogInterface).getListView().setTag(new Integer(which));
                    filterChecked[which] = isChecked;
                }
            });
        builder.setPositiveButton(R.string.done_action, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                filterStarred = filterChecked[0];
                filterUnheard = filterChecked[1];
                filterSim1 = filterChecked[2];
                filterSim2 = filterChecked[3];
                    for (int i = 0; i < 4; i++) {
                        checkedGroups[i] = filterChecked[i];
                    }
                refreshMessageList();
            }
        });
        // Also runs after Done, but by then checkedGroups already equals filterChecked, so only
        // edits abandoned by Cancel or back are undone.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d("UnifiedVVM_MessageListFragment", "builder.setOnDismissListener");
                for (int i = 0; i < 4; i++) {
                    filterChecked[i] = checkedGroups[i];
                }
            }
        });
        return builder.create();
    }

    /**
     * Pauses, stops and returns the player to MediaManager, leaving its row paused at time 0;
     * onDestroyView calls this, so playback ends with the view.
     */
    private void releasePlayer() {
        if (player != null) {
            if (playingPosition != -1) {
                if (playingPosition < messageAdapter.getTotalList().size()) {
                    messageAdapter.getTotalList().get(playingPosition).setState(MediaState.PLAYBACK_PAUSED);
                    messageAdapter.getTotalList().get(playingPosition).setCurrentPlaybackTime(0);
                }
            }
            player.pausePlayback();
            player.stopPlayback();
            mediaManager.releasePlayer(player, false);
            playingPosition = -1;
            player = null;
        }
    }

    /**
     * The format is built once and cached, so a change to the 24-hour setting is not seen until
     * the fragment is recreated. Example: a 24-hour device gives "Jan 05, 14:30", a 12-hour one
     * "Jan 05, 2:30 PM".
     */
    private SimpleDateFormat getDateFormat(Context context) {
        // Both patterns give month, day and time. Example: 14:30 on the fifth of January.
        if (dateFormat == null) {
            String format;
            if (DateFormat.is24HourFormat(context)) {
                format = "MMM dd, HH:mm";
            } else {
                format = "MMM dd, h:mm a";
            }
            dateFormat = new SimpleDateFormat(format);
        }
        return dateFormat;
    }

    /**
     * Joins the active filter names with ", " in the order SIM1, SIM2, starred, unheard. Example:
     * SIM2 and unheard give "SIM2, " followed by the unheard label. The result is empty when no
     * filter is on, which refreshMessageList uses to skip the summary header.
     */
    private String getFilterSummary() {
        String summary;
        if (filterSim1) {
            summary = "SIM1";
        } else {
            summary = "";
        }
        if (filterSim2) {
            if (!summary.equals("")) {
                summary = summary + ", ";
            }
            summary = summary + "SIM2";
        }
        if (filterStarred) {
            if (!summary.equals("")) {
                summary = summary + ", ";
            }
            summary = summary + getString(R.string.vvm_stared);
        }
        if (filterUnheard) {
            if (!summary.equals("")) {
                summary = summary + ", ";
            }
            summary = summary + getString(R.string.account_folder_list_summary_unheard);
        }
        return summary;
    }

    /**
     * Linear search of the adapter's total list for a non-header row with this id; the result is a
     * group position counting header rows, or -1 when absent.
     */
    private int getPositionForMessageId(long messageId) {
        ArrayList<MessageBean> totalList = messageAdapter.getTotalList();
        for (int i = 0; i < totalList.size(); i++) {
            MessageBean messageBean = totalList.get(i);
            if (!messageBean.isHeader() && messageBean.getId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    private ExpandableListView findListView() {
        return (ExpandableListView) mRootView.findViewById(android.R.id.list);
    }

    /**
     * Set in onCreateView; highlightSelectedMessage and onSaveInstanceState check it before
     * touching the list.
     */
    private boolean isViewCreated;
    private boolean pendingRefresh;

    /**
     * Any scroll state change hides the soft keyboard in search lists, whether or not multi-select
     * is on.
     */
    private AbsListView.OnScrollListener createScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                handleKeyboardInMultiSelect(true);
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            }
        };
    }

    /**
     * Collapsing a group re-enables sweep, clears its expanded flag and forgets it as the expanded
     * group. Any playing row is reset and the player paused and stopped but kept, so playMessage
     * can release it later.
     */
    private ExpandableListView.OnGroupCollapseListener createGroupCollapseListener() {
        return new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int position) {
                Log.i(TAG, "onGroupCollapse = " + position + " mcurrentexpanded " + mCurrentExpandedGroup);
                if (position != -1 && position < messageAdapter.getTotalList().size()) {
                    setSweepActionEnabled(true);
                    messageAdapter.getTotalList().get(position).setExpanded(false);
                    if (position == mCurrentExpandedGroup) {
                        mCurrentExpandedGroup = -1;
                    }
                }
                if (player != null) {
                    if (playingPosition != -1 && playingPosition < messageAdapter.getTotalList().size()) {
                        messageAdapter.getTotalList().get(playingPosition).setState(MediaState.IDLE);
                        messageAdapter.getTotalList().get(playingPosition).setCurrentPlaybackTime(0);
                    }
                    player.pausePlayback();
                    player.stopPlayback();
                    playingPosition = -1;
                }
            }
        };
    }

    /**
     * Decides what a row tap does. A message not fully loaded is not expanded: outside isGoogleFi
     * a wait toast is shown; in isGoogleFi a row with no content URI waits, an undownloaded one
     * starts requestDownload, and a downloaded one is marked loaded and continues. In
     * forcePlayPending mode the message opens in the message view instead of expanding. The return
     * value lets the list expand the row only outside multi-select.
     */
    private ExpandableListView.OnGroupClickListener createGroupClickListener() {
        return new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                Log.i(TAG,
                        "setOnGroupClickListener=" + groupPosition + ", mCurrentExpandedGroup = " + mCurrentExpandedGroup);
                Log.i(TAG, ">>" + groupPosition + " " + id + "<<");

                // The group id from the adapter is taken as the message id.
                VmailContent.Message message = VmailContent.Message.restoreMessageWithId(activity, id);
                if (message != null) {
                    // 1 marks a fully loaded message
                    if (message.mFlagLoaded != 1) {
                        final MessageViewFragmentBaseHelper messageViewFragment = ((VmailActivity) getActivity()).getUIController().getMessageViewFragment();
                        MessageBean messageBean1 = null;
                        if (VolteUtility.isGoogleFi()) {
                            messageBean1 = messageAdapter.getTotalList().get(groupPosition);

                            if (messageBean1.getAttachment() == null || messageBean1.getAttachment().mContentUri == null) {
                                Toast.makeText(getContext(), "Please wait while voicemail is being downloaded.", Toast.LENGTH_SHORT).show();
                                if (forcePlayPending && messageViewFragment != null) {
                                    messageViewFragment.showEmptyView();
                                }
                                return true;
                            }

                            Log.e(TAG, "1637");
                            Uri cUri = Uri.parse(messageBean1.getAttachment().mContentUri);
                            boolean isPreload = NativeVVMThread.getInstance().isVoiceMailDownloaded(id);
                            Log.e(TAG, "get_id " + id);
                            Log.e(TAG, "message.mFlagLoaded " + message.mFlagLoaded);
                            Log.e(TAG, "isVoiceMailDownloaded " + isPreload);
                            if (message.mFlagLoaded != 1 && !isPreload) {
                                requestDownload(groupPosition, messageBean1, cUri);
                                if (forcePlayPending && messageViewFragment != null) {
                                    messageViewFragment.showEmptyView();
                                }

                                return true;
                            }
                            // Marks the message loaded so the next tap goes straight through.
                            NativeVVMThread.getInstance().updateFlagLoaded(id, 1);

                        } else {
                            Toast.makeText(getContext(), "Please wait while voicemail is being downloaded.", Toast.LENGTH_SHORT).show();

                            if (forcePlayPending && messageViewFragment != null) {
                                messageViewFragment.showEmptyView();
                            }
                            return true;
                        }
                    }
                }

                if (forcePlayPending) {
                    // Header rows are not opened, but the click is still consumed.
                    if (!(messageAdapter.getTotalList().get(groupPosition)).isHeader()) {
                        selectedPosition = groupPosition;
                        if (!((VmailActivity) Objects.requireNonNull(getActivity())).isPlayAllModeActive) {
                            v.setSelected(true);
                        }
                        openMessage(messageAdapter.getTotalList().get(groupPosition));
                    }
                    return true;
                }

                // Toggle the transcript of a group of type 1 when no other mode is active
                if (getGroupType(groupPosition) == 1 && !mActionModeActive
                        && !((VmailActivity) getActivity()).isPlayAllModeActive) {
                    if (!(messageAdapter.getTotalList().get(groupPosition)).isHeader()) {
                        messageAdapter.getTotalList().get(groupPosition).setExpanded(true);
                    }
                    TextView expandableTextView = v.findViewById(R.id.transcript_parent_item);
                    if (expandableTextView != null) {
                        final int visibility = expandableTextView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                        expandableTextView.setVisibility(visibility);
                    }
                }
                return mActionModeActive;
            }
        };
    }

    /**
     * Starts or extends multi-select. Downloads must be complete unless isGoogleFi or
     * isTmkTmbOnSlot holds. The flat position counts the expanded group's child view, so positions
     * after it are shifted down by one. Example: with group 2 expanded, a long press at flat
     * position 5 selects group 4.
     */
    private AdapterView.OnItemLongClickListener createItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int ipos, long id) {
                final boolean isPreload = tryDownloadPendingMails();
                if (!isPreload && !VolteUtility.isGoogleFi() && !VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), getSlotIndex())) {
                    Toast.makeText(getContext(), "Please wait while voicemails are being downloaded.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                view.setSelected(true);
                MessageBean bean;

                int position = ipos;
                Log.i(TAG, "onItemLongClick, mCurrentExpandedGroup = " + mCurrentExpandedGroup + ", position = " + position);
                if (mCurrentExpandedGroup >= 0 && position > mCurrentExpandedGroup) {
                    position--;
                    Log.i(TAG, "new position = " + position);
                }
                try {
                    // Out-of-range positions, header rows and play-all mode leave the long press
                    // unhandled.
                    if (position >= messageAdapter.getTotalList().size() || (messageAdapter.getTotalList().get(position)).isHeader() ||
                            ((VmailActivity) getActivity()).isPlayAllModeActive) {
                        return false;
                    }
                    // The action mode is started only once; later long presses just toggle the
                    // row's selection.
                    if (actionModeCallback == null) {
                        startActionMode(view.getId());
                    }

                    bean = messageAdapter.getTotalList().get(position);
                    if (position < messageAdapter.getTotalList().size()) {
                        bean = messageAdapter.getTotalList().get(position);
                    }
                    if (bean != null) {
                        messageAdapter.updateSelected(bean, !bean.isSelected(), false);
                    }
                    if (actionMode != null) {
                        actionMode.invalidate();
                    }
                    listView.invalidateViews();
                    return true;
                } catch (final Exception e) {
                    Log.i(TAG, "getbean failed with " + e.getMessage());
                }
                return false;
            }
        };
    }

    /**
     * Opens the message directly when it belongs to the current mailbox, otherwise looks up
     * the mailbox type in the background first.
     */
    private void openMessageWithId(final long mailboxId, final long messageId) {
        // A message in the current mailbox is opened at once with its known type; any other
        // mailbox needs the background type lookup.
        if (mailbox != null && mailbox.mId == mailboxId) {
            callback.onMessageOpen(messageId, mailboxId, getMailboxId(),
                    mapSortOrderToIndex(mailbox.mType));
            return;
        }
        new OpenMessageTask(mailboxId, messageId).
                cancelPreviousAndExecuteParallel(new Void[]{});
    }

    /**
     * A file: content URI gives its path directly; any other or missing URI falls back to the
     * attachment's stored file for its account and id. A bean without an attachment makes the
     * calls throw, and the catch returns null.
     */
    private String getAttachmentPath(MessageBean messageBean) {
        String attachmentPath = null;
        try {
            final Uri attachmentUri;
            if (messageBean.getAttachment().mContentUri != null) {
                attachmentUri = Uri.parse(messageBean.getAttachment().mContentUri);
            } else {
                attachmentUri = null;
            }
            if (attachmentUri != null && "file".equalsIgnoreCase(attachmentUri.getScheme())) {
                attachmentPath = attachmentUri.getPath();
            } else {
                attachmentPath = AttachmentUtilities.getAttachmentFilename(getContext(), messageBean.getAttachment().mAccountKey, messageBean.getAttachment().mId).getPath();
            }
        } catch (Exception ex) {
            // Don't crash, just report that no location is known.
            Log.e(TAG, "e = " + ex.getMessage());
        }
        return attachmentPath;
    }

    private int getDeleteStringResId(int count) {
        // delete_warning_single_message_new    1
        // delete_warning_multiple_message_new  N
        // delete_warning_for_trash             1, N
        int resId = DeviceConfig.isUpgradedDevice() ?
                R.string.delete_warning :
                (count > 1 ?
                        R.string.delete_warning_multiple_message_new :
                        R.string.delete_warning_single_message_new);

        // A type 6 mailbox uses the trash wording whatever the count, and a type 11 mailbox uses
        // the single or multiple wording even on an upgraded device. Example: 3 messages in a type
        // 0 mailbox on a device that is not upgraded give the multiple wording.
        if (mailbox != null) {
            if (6 == mailbox.mType) {
                resId = R.string.delete_warning_for_trash;
            } else if (11 == mailbox.mType) {
                resId = (count > 1 ?
                        R.string.delete_warning_multiple_message_new :
                        R.string.delete_warning_single_message_new);
            }
        }

        return resId;
    }

    /**
     * Returns the stored transcription, or for premium or trial messages one of two
     * no-transcription texts, chosen by isTmkTmbOnSlot, or an empty string otherwise.
     */
    private String getTranscriptionText(String transcription, int messageType, int premiumFlag, long featureCode, Context context) {
        String transcriptionText = "";
        if (!TextUtils.isEmpty(transcription)) {
            transcriptionText = transcription;
        } else if (VmailContent.Message.isMessageTypePremium(messageType, premiumFlag)
                || VolteUtility.isPremiumFeatureCode(featureCode)
                || VolteUtility.isFreeTrialFeatureCode(featureCode)) {
            if (VolteUtility.isTmkTmbOnSlot(context, getSlotIndex())) {
                transcriptionText = context.getString(R.string.No_transcription_Available);
            } else {
                transcriptionText = context.getString(R.string.no_transcription_text);
            }
        }
        return transcriptionText;
    }

    /**
     * Sets the sender text of the play-all panel: a private-number label for isGoogleFi rows with
     * fromList "-1", "Unknown", the chosen display name, or the formatted number as a last resort.
     * The badge uses the contact photo, a letter tile for a saved contact whose name starts with a
     * letter, or the default image; only non-photo badges get a generated background.
     */
    private void bindSender(MessageBean messageBean) {
        String display;
        if (VolteUtility.isUnknownSender(messageBean.getContact())) {
            display = messageBean.getDisplayName();
        } else if (messageBean.isDeliveryFailed()) {
            display = getString(R.string.voiceMail_sending_failed_list_title);
        } else if (messageBean.getContact() == null) {
            display = VolteUtility.getFormattedNumber(messageBean.getDisplayName());
        } else {
            display = messageBean.getContact().mContactName;
        }
        if (VolteUtility.isGoogleFi() && messageBean.getFromList().equalsIgnoreCase("-1")) {
            durationTextView.setText("Private number");
        } else if (messageBean.getFromList().equalsIgnoreCase("unknown")) {
            durationTextView.setText("Unknown");
        } else if (!TextUtils.isEmpty(display)) {
            durationTextView.setText(display);
        } else {
            durationTextView.setText(VolteUtility.getFormattedNumber(messageBean.getDisplayName()));
        }
        Drawable badgeImage = null;
        boolean isDefaultImage = true;
        if (messageBean.getContact() == null) {
            badgeImage = VolteUtility.getDefaultContactDrawable(getContext());
        } else {
            if (messageBean.getContact().mPhotoData != null) {
                Bitmap resizedBitmap;
                resizedBitmap = BitmapFactory.decodeByteArray(
                        messageBean.getContact().mPhotoData, 0, messageBean.getContact().mPhotoData.length);
                resizedBitmap = VolteUtility.createContactThumbnail(resizedBitmap);
                isDefaultImage = false;
                badgeImage = RoundedBitmapDrawableFactory.create(getResources(), resizedBitmap);
            }
            if (badgeImage == null) {
                if (messageBean.getContact().isPresentInContacts()
                        && Character.isLetter(messageBean.getContact().mContactName.charAt(0))) {
                    badgeImage = new LetterTileAvatar(getContext(),
                            messageBean.getContact().mContactName.substring(0, 1).toUpperCase());
                } else {
                    badgeImage = VolteUtility.getDefaultContactDrawable(getContext());
                }
            }
        }
        contactBadge.setImageDrawable(badgeImage);
        contactBadge.setOverlay(null);
        if (isDefaultImage) {
            final Drawable drawable = VolteUtility.getRandomContactBadgeImage(getContext(),
                    (messageBean.getContact() != null ? messageBean.getContact().mContactId : 0L),
                    (messageBean.getContact() == null ? VolteUtility.getFormattedNumber(messageBean.getDisplayName()) : messageBean.getContact().mContactName));
            contactBadge.setBackground(drawable);
        } else {
            contactBadge.setBackground(null);
        }
    }

    /**
     * Reads listContext from the arguments once; every getter calls this first, so they work
     * before onCreate has finished. newInstance stores it under "listContext".
     */
    private void initListContext() {
        if (listContext != null) {
            return;
        }
        Bundle args = getArguments();
        listContext = (MessageListContext) args.getParcelable("listContext");
    }

    /**
     * Hides the no-voicemail layout and shows the heading; showEmptyView does the reverse.
     */
    private void showListView() {
        makeVisible(bottomBarView, false);
        makeVisible(contentView2, true);

    }

    /**
     * True when every selected non-header row has the requested starred flag; an empty selection
     * gives true.
     */
    private boolean isAllFavorite(final Set<Long> selectedSet, final int tab, final boolean isAllFavorite) {
        for (MessageBean messageBean : messageAdapter.getTotalList()) {
            if (!messageBean.isHeader()) {
                if (selectedSet.contains(messageBean.getId())) {
                    if (messageBean.getFlagFavorite() != (isAllFavorite ? 1 : 0)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True when every selected non-header row has the requested read flag; an empty selection
     * gives true.
     */
    private boolean isAllRead(final Set<Long> selectedSet, final int tab, final boolean isRead) {
        for (MessageBean messageBean : messageAdapter.getTotalList()) {
            if (!messageBean.isHeader()) {
                if (selectedSet.contains(messageBean.getId())) {
                    if (messageBean.getFlagRead() != ((isRead ? 1 : 0))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Plays the notification's message once attachments have loaded. The row is scrolled to, with
     * a toast when it is missing; a locked keyguard hands over to keyguardDismissCallback.
     * Otherwise forcePlayPending outside isGoogleFi opens the message in the message view, and
     * every other case goes through handleForcePlayNotification(position).
     */
    private void handleForcePlayNotification() {
        Log.i(TAG, " handleForcePlayNotification = " + attached + ", mForcePlayMessageId =" + forcePlayMessageId);
        if (attached && forcePlayMessageId != -1L) {

            int position = getPositionForMessageId(forcePlayMessageId);

            if (position == -1) {
                Toast.makeText(Vmail.getAppContext(), "Please wait while voicemails are being downloaded.",
                        Toast.LENGTH_SHORT).show();
            }

            Log.d(TAG, "pos=" + position);
            Utility.msgSweepListViewSmoothScrollToPosition((AppCompatActivity) getActivity(), listView, position);

            KeyguardManager keyguardManager =
                    (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
            boolean locked = keyguardManager.isKeyguardLocked();
            if (locked) {
                Log.i(TAG, "handleForcePlayNotification isKeyguardLocked true");
                keyguardManager.requestDismissKeyguard(getActivity(),
                        keyguardDismissCallback);
            } else if (position != -1) {
                Log.i(TAG, "handleForcePlayNotification isKeyguardLocked false");
                if (forcePlayPending && !VolteUtility.isGoogleFi()) {
                    if (ConnectionManager.getInstance() != null && ConnectionManager.getInstance().isAnySimCallStateOffHook()) {
                        Toast.makeText(activity.getApplicationContext(), R.string.speaker_toast_incall, Toast.LENGTH_SHORT).show();
                    }
                    openMessage(messageAdapter.getTotalList().get(position));
                } else {
                    handleForcePlayNotification(position);
                }

            }
        }
    }

    /**
     * Checks the first list row whose item id equals selectedMessageId, scrolling to it when
     * asked; -1 clears every check.
     */
    private void highlightSelectedMessage(boolean scrollToSelected) {
        Log.i(TAG, "highlightSelectedMessage  isViewCreated = " + isViewCreated);
        if (!isViewReady()) {
            return;
        }
        if (selectedMessageId == -1L) {
            listView.clearChoices();
            listView.invalidateViews();
            return;
        }
        int count = listView.getCount();
        for (int position = 0; position < count; position++) {
            if (listView.getItemIdAtPosition(position) != selectedMessageId) {
                continue;
            }
            listView.setItemChecked(position, true);
            if (scrollToSelected) {
                Utility.msgSweepListViewSmoothScrollToPosition((AppCompatActivity) getActivity(), listView, position);
            }
            break;
        }
    }

    /**
     * Next button: clears the current row's playing flag, marks the first not-yet-completed
     * message completed and calls startPlayBack, which plays the following unplayed one. Example:
     * rows A done, B playing, C; B is marked completed and C plays.
     */
    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playingPosition >= 0 && playingPosition < messageAdapter.getTotalList().size()) {
                    MessageBean messageBean = messageAdapter.getTotalList().get(playingPosition);
                    messageBean.setFlagIsPlaying(false);
                    playAllIcon.setSelected(false);
                    final ArrayList<MessageBean> messageBeanList = messageAdapter.getTotalList();
                    for (int i = 0; i < messageBeanList.size(); i++) {
                        MessageBean playBean = messageBeanList.get(i);
                        if (playBean.isHeader()) {
                            continue;
                        }
                        if (!(playBean).isPlaybackCompleted()) {
                            playBean.setPlaybackCompleted(true);
                            startPlayBack();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * False while the activity is missing, finishing, destroyed, or the fragment is not added.
     */
    private boolean isHostActive() {
        Activity host = getActivity();
        return (host != null && !host.isDestroyed() && !host.isFinishing() && isAdded());
    }

    private boolean isViewReady() {
        return isViewCreated;
    }

    private void clearSelectionState() {
        messageAdapter.clearSelection();
        if (isInSelectionMode()) {
            resetPlaybackState();
        }
    }

    private class MessageControllerResult extends Controller.Result {
        // Archive results are not handled by the message list.
        @Override
        public void archiveMessageCallBack(MessagingException exception, long accountId, long messageId, int progress) {}
    }

    /**
     * With one SIM filter on, keeps only rows whose account maps to that slot; with both or
     * neither the SIM test is skipped. Slots are cached per account key in simSlots, and a slot of
     * -1 falls back to the account's phoneId. Rows whose account no longer exists are dropped.
     */
    private void filterMessagesBySim(long accountId) {
        LongSparseArray<Integer> simSlots = new LongSparseArray<>();
        for (int i = 0; i < this.listData.size(); i++) {
            MessageBean messageBean = this.listData.get(i);
            if (!messageBean.isHeader()) {
                if (this.filterSim1 || this.filterSim2) {
                    // Only one SIM filter set: keep the message only if it belongs to that SIM
                    if (!this.filterSim1 || !this.filterSim2) {
                        int simId;
                        if (simSlots.get(messageBean.getAccountKey(), null) != null) {
                            simId = simSlots.get(messageBean.getAccountKey());
                        } else {
                            Account account = Account.restoreAccountWithId(getContext(), messageBean.getAccountKey());
                            if (account == null) {
                                continue;
                            }
                            simId = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
                            simSlots.put(messageBean.getAccountKey(), simId);
                        }
                        if (simId == -1) {
                            simId = Account.restoreAccountWithId(getContext(), messageBean.getAccountKey()).phoneId;
                        }
                        // Skips the row unless its slot is the filtered one: SIM1 means slot 0 and
                        // SIM2 slot 1.
                        if ((!this.filterSim1 || simId != 0) && (!this.filterSim2 || simId != 1)) {
                            continue;
                        }
                        messageBean.getAccountKey();
                    }
                    addMessageToFilteredList(messageBean);
                } else {
                    // With no SIM filter, only the starred and unheard filters decide.
                    addIfMatchesFilter(messageBean);
                }
            }
        }
    }

    /**
     * Replaces the list panel with the warning layout added to the fragment's root view; nothing
     * happens without a view or activity.
     */
    private void showSearchSlowWarning() {
        ViewGroup viewGroup = (ViewGroup) getView();
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (!(viewGroup == null || appCompatActivity == null)) {
            this.contentView.setVisibility(View.GONE);
            this.containerView = (ViewGroup) LayoutInflater.from(appCompatActivity).inflate(R.layout.message_list_warning, viewGroup, false);
            TextView textView = (TextView) UiUtilities.getView(this.containerView, (int) R.id.message_title);
            TextView textView2 = (TextView) UiUtilities.getView(this.containerView, (int) R.id.message_warning);
            textView.setText(R.string.search_slow_warning_title);
            textView2.setText(R.string.search_slow_warning_message);
            viewGroup.addView(this.containerView);
        }
    }

    /**
     * Shows the date, and the transcript only when the account supports transcription and the text
     * is neither empty nor one of the two placeholder texts.
     */
    private void updateMessageDetails(MessageBean messageBean) {
        String dateText = getDateFormat(getContext()).format(Long.valueOf(messageBean.getTimeStamp()));
        this.actionButtonText.setText(dateText);
        if (Controller.getInstance(Vmail.getAppContext()).getCapability(getAccountId()).transcription()) {
            String transcriptionText = getTranscriptionText(messageBean.getTranscription(), messageBean.getFlags(), messageBean.getType(), messageBean.getAccountKey(), getContext());
            if (!(transcriptionText.equalsIgnoreCase(getContext().getString(R.string.no_transcription_text)) || TextUtils.isEmpty(transcriptionText) || transcriptionText.equalsIgnoreCase(getContext().getString(R.string.No_transcription_Available)))) {
                this.headerTextView.setVisibility(View.VISIBLE);
                this.headerTextView.setText(transcriptionText);
                return;
            }
        }
        this.headerTextView.setVisibility(View.GONE);
    }

    /**
     * Null-safe, and changes the visibility only when it differs.
     */
    private void makeVisible(View view, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Binds the play/pause icon, where selected means paused. During a call on any SIM, off-hook
     * or ringing, a tap only shows a toast. Without a player a tap starts play-all from the first
     * unplayed row.
     */
    private void setupSpeakerButton() {
        this.playAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectionManager.getInstance() == null || (!ConnectionManager.getInstance().isAnySimCallStateOffHook() && !ConnectionManager.getInstance().isAnySimCallStateRinging())) {
                    if (MessageListFragment.this.player != null) {
                        MessageListFragment.this.playAllIcon.setSelected(!MessageListFragment.this.playAllIcon.isSelected());
                        if (MessageListFragment.this.playAllIcon.isSelected()) {
                            MessageListFragment.this.player.pausePlayback();
                        } else {
                            MessageListFragment.this.player.resumePlayback();
                        }
                    } else {
                        MessageListFragment.this.startPlayBack();
                        MessageListFragment.this.playAllIcon.setSelected(false);
                    }
                } else {
                    Toast.makeText(view.getContext(), R.string.speaker_toast_incall, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Used in the isGoogleFi case: gets a player for the content URI and plays the URI itself
     * rather than a file path. Failures are only logged, so player may be null afterwards.
     */
    private void startPlayer(Uri uri, int mode) {
        try {
            this.player = this.mediaManager.getPlayer(getContext(), uri.toString(), this.playerListener, mode);
            Log.e("UnifiedVVM_MessageListFragment", "1664");
            this.player.play(uri.toString());
            Log.e("UnifiedVVM_MessageListFragment", "1668");
        } catch (Exception e) {
            Log.e("UnifiedVVM_MessageListFragment", "e = " + e.getMessage());
            Log.e("UnifiedVVM_MessageListFragment", "1671");
        }
    }

    /**
     * The context goes into the arguments, which survive recreation, and initListContext reads it
     * back.
     */
    public static MessageListFragment newInstance(MessageListContext messageListContext) {
        MessageListFragment messageListFragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("listContext", messageListContext);
        messageListFragment.setArguments(bundle);
        return messageListFragment;
    }

    /**
     * Previous button: the first not-completed row is the current one. The nearest earlier row
     * with an attachment is found, walking back past headers and rows without attachments, and
     * both are marked not completed so startPlayBack plays the earlier one. Example: header, A
     * done, header, B current: A and B are reset and A plays. Rows without an attachment met
     * before the current one are marked completed.
     */
    private void setupPreviousButton() {
        this.prevPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MessageListFragment.this.playingPosition >= 0 && MessageListFragment.this.playingPosition < MessageListFragment.this.messageAdapter.getTotalList().size()) {
                    ((MessageBean) MessageListFragment.this.messageAdapter.getTotalList().get(MessageListFragment.this.playingPosition)).setFlagIsPlaying(false);
                    MessageListFragment.this.playAllIcon.setSelected(false);
                    ArrayList<MessageBean> totalList = MessageListFragment.this.messageAdapter.getTotalList();
                    for (int i = 0; i < totalList.size(); i++) {
                        MessageBean messageBean = totalList.get(i);
                        if (!messageBean.isHeader() && !messageBean.isPlaybackCompleted()) {
                            if (messageBean.getAttachment() != null) {
                                int previous = i - 1;
                                MessageBean previousBean;
                                if (totalList.get(previous).isHeader()) {
                                    i -= 2;
                                    if (i > 0) {
                                        // Walk back past entries that have no attachment
                                        do {
                                            previousBean = totalList.get(i);
                                            if (previousBean == null || previousBean.getAttachment() != null) {
                                                break;
                                            }
                                            i--;
                                        } while (totalList.size() > i);
                                        messageBean.setPlaybackCompleted(false);
                                        previousBean.setPlaybackCompleted(false);
                                        MessageListFragment.this.startPlayBack();
                                        return;
                                    }
                                }
                                for (previousBean = totalList.get(previous); previousBean != null && previousBean.getAttachment() == null; previousBean = totalList.get(previous)) {
                                    previous--;
                                    if (totalList.size() <= previous || previous < 0) {
                                        break;
                                    }
                                }
                                messageBean.setPlaybackCompleted(false);
                                previousBean.setPlaybackCompleted(false);
                                MessageListFragment.this.startPlayBack();
                                return;
                            }
                            messageBean.setPlaybackCompleted(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clicks the row at position and plays it. When getChildAt finds no view, another child index
     * is tried; if that also fails the list is scrolled to the row and the click and play are
     * posted. A call in progress only shows a toast. In isGoogleFi the direct playMessage is
     * skipped, leaving the click path to it. Outside forcePlayPending the notification request is
     * cleared at the end.
     */
    private void handleForcePlayNotification(final int position) {
        Log.i("UnifiedVVM_MessageListFragment", "handleForcePlayNotification playVoiceMailFromNotification " + this.forcePlayMessageId);
        View childAt = this.listView.getChildAt(position);
        if (childAt == null) {
            childAt = this.listView.getChildAt(position - this.listView.getLastVisiblePosition());
        }
        if (childAt == null) {
            Log.i("UnifiedVVM_MessageListFragment", "handleForcePlayNotification playVoiceMailFromNotification child is null");
            if (!((MessageBean) this.messageAdapter.getTotalList().get(position)).isHeader()) {
                this.listView.clearFocus();
                this.listView.requestFocusFromTouch();
                this.listView.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageListFragment.this.listView.setItemChecked(position, true);
                        MessageListFragment.this.listView.setSelection(position);
                        View selectedView = MessageListFragment.this.listView.getSelectedView();
                        if (selectedView == null) {
                            Log.i("UnifiedVVM_MessageListFragment", "Alex Child check child is null");
                        }
                        if (selectedView != null) {
                            MessageListFragment.this.listView.performItemClick(selectedView, position, selectedView.getId());
                            if (!VolteUtility.isGoogleFi()) {
                                MessageListFragment.this.playMessage((MessageBean) MessageListFragment.this.messageAdapter.getTotalList().get(position), position);
                            }
                        }
                    }
                });
            }
        }

        if (ConnectionManager.getInstance() == null || !ConnectionManager.getInstance().isAnySimCallStateOffHook()) {
            if (childAt != null) {
                Log.i("UnifiedVVM_MessageListFragment", "handleForcePlayNotification playVoiceMailFromNotification (child != null)");
                this.listView.performItemClick(childAt, position, childAt.getId());
                if (!VolteUtility.isGoogleFi()) {
                    playMessage((MessageBean) this.messageAdapter.getTotalList().get(position), position);
                }
            }
        } else {
            Toast.makeText(this.activity.getApplicationContext(), R.string.speaker_toast_incall, Toast.LENGTH_SHORT).show();
        }
        if (!this.forcePlayPending) {
            this.attached = false;
            this.forcePlayMessageId = -1L;
        }
    }

    /**
     * Shows the current speaker state on the panel's speaker button and makes a tap call
     * toggleSpeaker; onSpeakerUpdate also redraws this icon.
     */
    private void setupSpeakerToggle() {
        if (!(this.player == null || this.speakerButton == null)) {
            this.speakerButton.setImageResource(this.player.isSpeakerOn() ? R.drawable.ic_vvm_play_all_player_ic_sound_on : R.drawable.ic_music_mini_player_ic_sound_off);
        }
        this.speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MessageListFragment.this.player != null) {
                    if (MessageListFragment.this.player.isSpeakerOn()) {
                        Log.i("UnifiedVVM_MessageListFragment", "clicked speaker on");
                        MessageListFragment.this.speakerButton.setImageResource(R.drawable.ic_vvm_play_all_player_ic_sound_on);
                    } else {
                        Log.i("UnifiedVVM_MessageListFragment", "clicked speaker off");
                        MessageListFragment.this.speakerButton.setImageResource(R.drawable.ic_music_mini_player_ic_sound_off);
                    }
                    MessageListFragment.this.player.toggleSpeaker();
                }
            }
        });
    }

    /**
     * Loads attachments for listData in the background and assigns them by order to the non-header
     * rows, stopping at whichever list ends first, so they must come back in the rows' order.
     * After that, any pending notification play, the play-all fix-up after a configuration change
     * and the play-all start run in that order.
     */
    private void loadAttachments() {
        VmailAsyncTask<Void, Void, ArrayList<VmailContent.Attachment>> task = new LoadAttachmentsTask(this.listData, new VmailAsyncTask.Tracker(), getContext(), new LoadAttachmentsTask.LoadCompleteListener() {
            @Override
            public void onSuccess(ArrayList<VmailContent.Attachment> attachments) {
                if (attachments == null) {
                    Log.e("UnifiedVVM_MessageListFragment", "Attachments loaded failed");
                    return;
                }
                Log.e("UnifiedVVM_MessageListFragment", "Attachments loaded success mForcePlayMessageId = " + MessageListFragment.this.forcePlayMessageId);
                int size = MessageListFragment.this.listData.size();
                int size2 = attachments.size();
                int attachmentIndex = 0;
                for (int i = 0; i < size && attachmentIndex < size2; i++) {
                    MessageBean messageBean = MessageListFragment.this.listData.get(i);
                    if (!messageBean.isHeader()) {
                        messageBean.setAttachment(attachments.get(attachmentIndex));
                        attachmentIndex++;
                    }
                }
                MessageListFragment.this.handleForcePlayNotification();
                MessageListFragment.this.updateCurrentPlayingAfterConfigChange();
                MessageListFragment.this.startPlayBack();
            }
        });
        Log.e("UnifiedVVM_MessageListFragment", "Attachments loadings started");
        task.executeParallel(new Void[0]);
    }

    /**
     * True when the two positions differ by less than 600, for example 1200 and 1500.
     */
    private boolean isWithinRange(int first, int second) {
        return Math.abs(first - second) < 600;
    }

    /**
     * Example: group 4 was expanded, and after filtering its message sits at row 2, so
     * mCurrentExpandedGroup becomes 2.
     */
    private void recalculateExpandedGroupPosition(ArrayList<MessageBean> olderList, ArrayList<MessageBean> newList) {
        Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, olderList = " + olderList + ", newList = " + newList);
        if (olderList != null && newList != null) {
            Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, olderList.szie = " + olderList.size() + ", newList.size = " + newList.size());
            Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, mCurrentExpandedGroup = " + this.mCurrentExpandedGroup);
            // Maps the expanded group to the row in the new list with the same message id. If no
            // row matches, mCurrentExpandedGroup keeps its old index.
            for (int i = 0; i < newList.size(); i++) {
                MessageBean messageBean = newList.get(i);
                if (this.mCurrentExpandedGroup >= 0 && this.mCurrentExpandedGroup < olderList.size() && messageBean.getId() == olderList.get(this.mCurrentExpandedGroup).getId()) {
                    this.mCurrentExpandedGroup = i;
                    break;
                }
            }
            Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, mCurrentExpandedGroup = " + this.mCurrentExpandedGroup);
        }
    }

    /**
     * Shows a toast when no provider change was recorded since requestDownload cleared the flag.
     */
    private void notifyProviderChangeFailed() {
        if (!Preference.getBoolean("provider_on_change", -1L)) {
            Log.i("UnifiedVVM_MessageListFragment", "fetched provider change");
            Toast.makeText(this.activity, "Unable to fetch voicemail", Toast.LENGTH_LONG).show();
        }
    }

    private void showEmptyView() {
        makeVisible(this.bottomBarView, true);
        makeVisible(this.contentView2, false);
    }

    /**
     * Clears the completed and playing flags of every message after play-all runs out and drops
     * the player reference; startPlayBack releases the player just before.
     */
    private void resetPlaybackState(ArrayList<MessageBean> messages) {
        Log.i("UnifiedVVM_MessageListFragment", "setPlayBackCompletedFalseForAll");
        for (int i = 0; i < messages.size(); i++) {
            MessageBean messageBean = messages.get(i);
            if (!messageBean.isHeader()) {
                messageBean.setPlaybackCompleted(false);
                messageBean.setFlagIsPlaying(false);
            }
        }
        this.player = null;
    }

    private void showSingleButtonDialog(int messageResId) {
        VolteUtility.showSingleButtonDialog(this.activity, getString(messageResId), null).show();
    }

    /**
     * Finds the account's index in the context, 0 when absent, sets the full or almost-full shown
     * flag at that index through the host, and shows a non-cancelable Edit/Cancel dialog. Nothing
     * happens unless resumed, so no flag is set and a later check can still show it. Edit starts
     * multi-select once downloads are done.
     */
    private void showMailboxFullDialog(String message, int titleResId, boolean isFull, long accountId) {
        int accountIndex = 0;
        if (!(this.listContext == null || this.listContext.mAccountIdArray == null)) {
            for (int i = 0; i < this.listContext.mAccountIdArray.length; i++) {
                if (this.listContext.mAccountIdArray[i] == accountId) {
                    accountIndex = i;
                    break;
                }
            }
        }
        if (this.resumed) {
            if (isFull) {
                boolean[] mailboxFullShownFlag = this.callback.getMailboxFullShownFlag();
                mailboxFullShownFlag[accountIndex] = true;
                this.callback.setMailboxFullShownFlag(mailboxFullShownFlag);
            } else {
                boolean[] mailboxAlmostFullShownFlag = this.callback.getMailboxAlmostFullShownFlag();
                mailboxAlmostFullShownFlag[accountIndex] = true;
                this.callback.setMailboxAlmostFullShownFlag(mailboxAlmostFullShownFlag);
            }
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    MessageListFragment.this.mExistingMailfullDialogue.dismiss();
                }
            };

            DialogInterface.OnClickListener editListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (!MessageListFragment.this.tryDownloadPendingMails()) {
                        Toast.makeText(MessageListFragment.this.getContext(), "Please wait while voicemails are being downloaded.", Toast.LENGTH_SHORT).show();
                    } else {
                        MessageListFragment.this.startActionMode(1);
                    }
                }
            };
            AlertDialog alertDialog = this.mExistingMailfullDialogue;
            if (alertDialog != null && alertDialog.isShowing()) {
                this.mExistingMailfullDialogue.dismiss();
            }
            AlertDialog.Builder showDoubleButtonDialog = VolteUtility.showDoubleButtonDialog(this.activity, message, editListener, cancelListener);
            showDoubleButtonDialog.setTitle(titleResId);
            showDoubleButtonDialog.setCancelable(false);
            showDoubleButtonDialog.setNegativeButton(R.string.volte_button_cancel, cancelListener);
            showDoubleButtonDialog.setPositiveButton(R.string.volte_button_edit, editListener);
            showDoubleButtonDialog.setIconAttribute(0);
            this.mExistingMailfullDialogue = showDoubleButtonDialog.show();
        }
    }

    /**
     * Invalidates the options menu only when delete mode changes.
     */
    private void updateOptionsMenu(boolean deleteMode) {
        if (deleteMode != this.isDeleteMode) {
            this.isDeleteMode = deleteMode;
            this.activity.invalidateOptionsMenu();
        }
    }

    /**
     * initLoader reuses loader 1 when it exists, so a repeat call delivers the current cursor
     * instead of creating a new loader.
     */
    private void startLoading() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "startLoading");
        }
        updateOptionsMenu(false);
        updateForSearchCursor(null);
        LoaderManager loaderManager = getLoaderManager();
        Log.i("UnifiedVVM_MessageListFragment", "startloading");
        loaderManager.initLoader(1, null, this.loaderCallbacks);
    }

    private void updateLastSyncTime(Mailbox mailbox) {
        Log.i("UnifiedVVM_MessageListFragment", "updateLastSyncTime");
    }

    /**
     * Rebuilds the adapter data from listData. With no filter the raw rows are shown and the
     * expanded group is remapped from the filtered list. With filters a summary header comes
     * first, then filterMessagesBySim adds the passing rows, and the list counts as empty when
     * only that header remains. An open multi-select ends when nothing is shown or selected, else
     * its header is refreshed.
     */
    private void refreshMessageList() {
        int headerCount;
        if (!this.filterSim1 && !this.filterSim2 && !this.filterStarred && !this.filterUnheard) {
            recalculateExpandedGroupPosition(this.filteredMessages, this.listData);
            this.filteredMessages = new ArrayList<>();
            this.messageAdapter.setData(this.listData);
            if (this.listData.size() == 0) {
                showEmptyView();
            } else {
                showListView();
            }
            setCurrentItemSelected(false);
            ((VmailActivity) getActivity()).updateUnreadCountBadge((long) -1);
            return;
        }
        // The rows the user sees now, used to remap the expanded group into the new list.
        ArrayList<MessageBean> previousList = (this.filteredMessages == null || this.filteredMessages.size() == 0) ? this.listData : this.filteredMessages;
        this.filteredMessages = new ArrayList<>();
        if (!TextUtils.isEmpty(getFilterSummary())) {
            MessageBean messageBean = new MessageBean();
            messageBean.setHeader(true);
            messageBean.setDisplayName(getFilterSummary());
            this.filteredMessages.add(messageBean);
            // headerCount counts the summary header, so a list that holds only that header is treated as
            // empty.
            headerCount = this.filteredMessages.size();
        } else {
            headerCount = 0;
        }
        if (this.listData != null) {
            filterMessagesBySim(-1L);
        }
        if (this.filteredMessages.size() == headerCount) {
            showEmptyView();
        } else {
            showListView();
        }
        recalculateExpandedGroupPosition(previousList, this.filteredMessages);
        // An empty filtered list leaves the adapter's previous data in place.
        if (!this.filteredMessages.isEmpty()) {
            this.messageAdapter.setData(this.filteredMessages);
            setCurrentItemSelected(false);
        }
        ((VmailActivity) getActivity()).updateUnreadCountBadge((long) -1);
        if (isInSelectionMode()) {
            if (this.filteredMessages.size() == 0 || this.messageAdapter.getSelectedCount() == 0) {
                exitMultiSelectMode();
            } else {
                updateSelectionMode();
            }
        }
    }

    /**
     * Capacity is checked only when the mailbox is not refreshing and play-all is off.
     */
    public void checkIfmailboxIsFullAfterRefresh(long accountId, long mailboxId, boolean checkFull, boolean checkAlmostFull) {
        if (!this.refreshManager.isMessageListRefreshing(mailboxId) && !((VmailActivity) getActivity()).isPlayAllModeActive) {
            checkMailboxCapacity(accountId, mailboxId, checkFull, checkAlmostFull);
        }
    }

    public boolean checkReadUnreadMessage(boolean read) {
        return isAllRead(this.messageAdapter.getSelectedSet(), 5, read);
    }

    public boolean checkStarredMessage(boolean starred) {
        return isAllFavorite(this.messageAdapter.getSelectedSet(), 6, starred);
    }

    /**
     * A single-message delete asks the host to confirm with the wording for a count of 1.
     */
    @Override
    public void deleteMessage(long messageId) {
        HashSet<Long> hashSet = new HashSet<>();
        hashSet.add(Long.valueOf(messageId));
        this.callback.showDeleteDialog(hashSet, this.activity.getResources().getString(getDeleteStringResId(1), new Object[]{Integer.valueOf(1)}), -1L);
    }

    /**
     * Refreshes the bottom menu through the live action mode callback, if any.
     */
    public void doPrepareActionMode() {
        ActionModeCallback callback = this.actionModeCallback;
        if (callback != null) {
            callback.updateActionModeState();
        }
    }

    /**
     * State for the storage-permission round trip: the row to share, the single message to archive
     * and whether a single archive is pending; onStoragePermissionResult consumes them.
     */
    private int mSharePosition;
    private long mArchiveMessageId;
    private boolean mIsVisibleFlag;
    private boolean mSingleArchiveRequest;

    /**
     * Shows check marks without starting an ActionMode, with the list's choice mode off. A
     * mark_as_heard action restarts the loader so onCreateLoader asks for unread messages only.
     * Returns false before the adapter exists.
     */
    public boolean enterMultiSelectMode(int pendingActionId) {
        if (messageAdapter == null) {
            return false;
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        isSweeping = true;
        mPendingActionId = pendingActionId;
        messageAdapter.showCheckMark(true);
        activity.invalidateOptionsMenu();
        listView.invalidateViews();
        if (pendingActionId == R.id.mark_as_heard) {
            Log.i("UnifiedVVM_MessageListFragment", "enterMultiSelectMode");
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
        return true;
    }

    /**
     * Finishes any action mode, whose onDestroyActionMode can call back here, and restores single
     * choice. For mark_as_heard the pending action is cleared before the loader restarts, because
     * onCreateLoader reads it to decide whether to load unread messages only; the full list comes
     * back.
     */
    public void exitMultiSelectMode() {
        if (messageAdapter == null) {
            return;
        }
        if (actionMode != null) {
            actionMode.finish();
        }
        handleKeyboardInMultiSelect(true);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        isSweeping = false;
        if (mPendingActionId == R.id.mark_as_heard) {
            mPendingActionId = -1;
            Log.i("UnifiedVVM_MessageListFragment", "exitMultiSelectMode");
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
        mPendingActionId = -1;
        messageAdapter.showCheckMark(false);
        mEmptyView.setVisibility(View.GONE);
        mSelectAllCheckBox.setChecked(false);
        activity.invalidateOptionsMenu();
        messageAdapter.clearSelection();
    }

    public Account getAccount() {
        return this.account;
    }

    /**
     * initListContext runs before every read of listContext in these getters.
     */
    public long getAccountId() {
        initListContext();
        return listContext.mAccountId;
    }

    public long[] getAccountIdArray() {
        initListContext();
        return listContext.mAccountIdArray;
    }

    /**
     * Returns the index of the playing row in the adapter's total list, not a bean.
     */
    public int getCurrentlyPlayingBean() {
        return playingPosition;
    }

    /**
     * Reads the system speakerphone setting rather than the player's speaker state.
     */
    public boolean getCurrentlySpeakerState() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * 0 for a header, 2 for a row animating a delete, 3 for a row animating a save, 1 for any
     * other message; the header test comes first, so a header never reports an animation.
     */
    public int getGroupType(int selectedGroup) {
        MessageBean groupBean = messageAdapter.getTotalList().get(selectedGroup);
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
        // Two-pane mode is kept in forcePlayPending.
        return forcePlayPending;
    }

    @Override
    public String getLastUpdatedTime() {
        // Text is built only for mailbox types 0 and 11, and type 11, play-all mode or any refresh
        // in progress return an empty string, so only type 0 outside those cases gets text. A sync
        // time of zero or less shows today's date, in the form Jan 5.
        if (mailbox != null &&
                (mailbox.mType == 0 || mailbox.mType == 11)) {
            if (((VmailActivity)getActivity()).isPlayAllModeActive || mailbox.mType == 11) {
                return "";
            }
            if (refreshManager != null && listContext != null &&
                (refreshManager.isMessageListRefreshingForAnyAccount(listContext.getMailboxIdArray()))) {
                return "";
            }
            long time = mailbox.mSyncTime;
            SimpleDateFormat dateFormar = new SimpleDateFormat("MMM d");
            if (time <= 0) {
                time = System.currentTimeMillis();
            } else if (time < VolteUtility.getTodayStartTimeInMillis()){
                dateFormar = new SimpleDateFormat("MMM d");
            }
            String date = dateFormar.format(time);
            return String.format(activity.getString(R.string.last_updated), date);
        }
        return "";
    }

    public MessageListContext getListContext() {
        initListContext();
        return listContext;
    }

    public ArrayList<MessageBean> getListData() {
        return listData;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    public long getMailboxId() {
        initListContext();
        return listContext.getMailboxId();
    }

    public Mailbox getSearchedMailbox() {
        return searchedMailbox;
    }

    /**
     * Phone id of the context's account, used by the isTmkTmbOnSlot checks.
     */
    public int getSlotIndex() {
        return Account.getPhoneId(Vmail.getAppContext(), getAccountId());
    }

    @Override
    public void getStoragePermissionAndShare(int position) {
        // Records the row to share and requests the permission with request code 0;
        // onStoragePermissionResult shares it when mIsShareMode is still set.
        mIsShareMode = true;
        mSharePosition = position;
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{"android.permission.MANAGE_EXTERNAL_STORAGE"}, 0);
    }

    public Toolbar getToolBar() {
        return this.mToolbar;
    }

    public void handleKeyboardInMultiSelect(boolean hide) {
        // Acts only in search lists, and only when some view holds focus.
        if (!listContext.isSearch()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = activity.getCurrentFocus();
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
     * Shows the bottom navigation and inflates its menu on first use; archive lists drop the save
     * item and items 3 and 4.
     */
    public void inflateBottomNavigationMenu() {
        if (bottomNavigation != null) {
            bottomNavigation.setVisibility(View.VISIBLE);
            if (bottomMenu != null) {
                Log.i("UnifiedVVM_MessageListFragment", "inflateBottomNavigationMenu, menu size = " + bottomMenu.size());
            } else {
                bottomNavigation.inflateMenu(R.menu.bottom_navigation_selected_mode);
                bottomMenu = bottomNavigation.getMenu();
            }
            if (isArchiveBoxList()) {
                bottomMenu.removeItem(R.id.bottom_save);
                bottomMenu.removeItem(3);
                bottomMenu.removeItem(4);
            }
        }
    }

    /**
     * In the isGoogleFi case mailbox id 11 matches. Otherwise, before data has loaded, the
     * context's mailbox id is compared with the account's type 11 mailbox from the database, and
     * after that the loaded mailbox's type is used.
     */
    public boolean isArchiveBoxList () {
        MessageListContext listContext = getListContext();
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
                long mailboxId = Mailbox.findMailboxOfType(activity, accountId, 11);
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
        return isSweeping;
    }

    /**
     * In the isGoogleFi case mailbox id 0 matches. For the fixed account id below only mailbox id
     * -2 matches. Otherwise the type 0 mailbox is looked up before data loads, and the loaded
     * mailbox's type is used after.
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

            if (accountId == 1152921504606846976L) {
                if (listContext.getMailboxId() != -2L) {
                    return false;
                } else {
                    return true;
                }
            }
            if (!hasDataLoaded()) {
                long mailboxId = Mailbox.findMailboxOfType(activity, accountId, 0);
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
        if (player != null) {
            return true;
        }
        return false;
    }

    /**
     * Google Fi refreshes every mailbox except id 11. Everything else uses the refreshable
     * flag.
     */
    public boolean isRefreshable() {
        // Mailbox id 11 is the only one not refreshable in the isGoogleFi case.
        if (VolteUtility.isGoogleFi()) {
            return listContext.getMailboxId() != 11L;
        }else {
            return refreshable;
        }
    }

    /**
     * Returns 1 when every selected message is read, 2 when every one is unread and 3 for a mix;
     * an empty selection gives 1.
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
     * Returns 1 when every selected message is starred, 2 when none is and 3 for a mix; an empty
     * selection gives 1.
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
        if (player != null) {
            return player.isSpeakerOn();
        }
        return false;
    }

    /**
     * Continues the pending archive, share or move action once the storage permission result is known.
     */
    void onStoragePermissionResult(boolean granted) {
        Log.i("UnifiedVVM_MessageListFragment", "onStoragePermissionResult" + granted + "sharemode " + mIsShareMode);
        // A denied share is dropped first, so the branches below treat the result as having no
        // share pending.
        if (!granted && mIsShareMode) {
            mIsShareMode = false;
        }
        // A denial with no archive request, no archive list and no share needs nothing more.
        if (!granted && !isArchiveModePermissionRequest() && !isArchiveBoxList() && !mIsShareMode) {
            return;
        }
        // A granted single archive confirms just that message and clears both request flags.
        if (granted && mSingleArchiveRequest) {
            mSingleArchiveRequest = false;
            mArchiveModePermissionRequest = false;
            int type = mailbox != null ? mailbox.mType : 0;
            HashSet<Long> selections = new HashSet<>();
            selections.add(mArchiveMessageId);
            callback.showArchiveWarningDialog(selections, VolteUtility.getArchivingWarning(activity, 1, type), -1L);
        } else if (isInSelectionMode() && mActionModeActive && !isArchiveBoxList()) {
            Set<Long> selectedSet = messageAdapter.getSelectedSet();
            int size = selectedSet.size();
            int type = mailbox != null ? mailbox.mType : 0;
            callback.showArchiveWarningDialog(selectedSet, VolteUtility.getArchivingWarning(activity, size, type), -1L);
        } else if (isArchiveModePermissionRequest()) {
            // A plain archive request hands the result to the UI controller and clears the
            // request.
            mArchiveModePermissionRequest = false;
            ((VmailActivity) getActivity()).getUIController().onStoragePermissionResultForArchive(granted);
        } else if (isArchiveBoxList() && !granted) {
            ((VmailActivity) getActivity()).getUIController().movetoInbox();
        } else if (mIsShareMode) {
            // A granted share goes ahead with the recorded row.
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
        // Landscape runs full screen and portrait clears the flag.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Initialize the fragment.
        listView = findListView();
        listView.setAdapter(messageAdapter);
        listView.setNestedScrollingEnabled(true);
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps one group open: expanding another collapses the previous one, whose
                // collapse listener stops playback, before the new position is stored. Header rows
                // are ignored.
                Log.i("UnifiedVVM_MessageListFragment", "onGroupExpand, groupPosition = " + groupPosition +
                        ", mCurrentExpandedGroup = " + mCurrentExpandedGroup);
                MessageBean groupBean = messageAdapter.getTotalList().get(groupPosition);

                if (groupBean.isHeader()) {
                    return;
                }

                if (groupPosition != mCurrentExpandedGroup) {
                    listView.collapseGroup(mCurrentExpandedGroup);
                    mCurrentExpandedGroup = groupPosition;
                }
                mCurrentExpandedGroup = groupPosition;
                // Expanding a row undoes any swipe save or delete still waiting out its delay.
                removeDeleteArchiveAnimations();
                MessageListFragment.this.setSweepActionEnabled(false);
            }
        });

        listView.setOnGroupClickListener(createGroupClickListener());

        listView.setOnGroupCollapseListener(createGroupCollapseListener());

        updateSweepAnimator();

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemsCanFocus(true);
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setOnItemLongClickListener(createItemLongClickListener());
        listView.setOnScrollListener(createScrollListener());
        showListView();
        if (savedInstanceState != null)
            restoreInstanceState(savedInstanceState);
        // A restore pending from onPause is consumed here, so onResume does not reload again.
        if (isRestored) {

            isRestored = false;
        }
        finishActivityCreated();
        UiUtilities.installFragment(this);

    }

    /**
     * Last step of onActivityCreated: starts loading the list once the views and any saved state
     * are in place.
     */
    private void finishActivityCreated() {
        startLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SubscriptionManagerUtil.simSetupActivityResult(requestCode, resultCode, data, getActivity());
    }

    /**
     * Passes the adapter's star change straight to the controller.
     */
    @Override
    public void onAdapterFavoriteChanged(long messageId, boolean newFavorite) {
        controller.setMessageFavorite(messageId, newFavorite);
    }

    /**
     * Called when a row's selection changes; a deferred bottom menu is inflated on select-all, and
     * the header and menu are refreshed.
     */
    @Override
    public void onAdapterSelectedChanged(long messageId, boolean newSelected, int selectedCount, boolean isAllSelected) {
        if (isAllSelected && hasPendingUpdate) {
            inflateBottomNavigationMenu();
            hasPendingUpdate = false;
        }
        updateSelectionMode();
        if (isAllSelected) {
            if (actionMode != null) {
                actionMode.invalidate();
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
        // A deferred bottom menu is inflated only when selecting all.
        if (isChecked && hasPendingUpdate) {
            hasPendingUpdate = false;
            inflateBottomNavigationMenu();
        }
        // Selects or clears every row, then redraws the views and the bottom menu.
        messageAdapter.toggleAll(isChecked);
        listView.invalidateViews();
        if (actionModeCallback != null) {
            actionModeCallback.updateActionModeState();
        }
    }

    public void onContactUpdate() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "onCreate");
        }
        attached = false;
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        this.setHasOptionsMenu(true);
        controller = Controller.getInstance(activity);
        refreshManager = RefreshManager.getInstance(activity);
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Single-SIM devices build the adapter for one account; others pass every account in the
        // context.
        if (SubscriptionManagerUtil.isSingleSimDSDSDevice() || SubscriptionManagerUtil.isSingleSimDevice()){
            messageAdapter = new ExpandableMessageAdapter(getAccountId(), this);
        }else {
            messageAdapter = new ExpandableMessageAdapter(getAccountIdArray(), this);
        }
        mediaManager = MediaManager.getInstance();
        isFirstLoad = true;

        mControllerResult = new ControllerResultUiThreadWrapper<Controller.Result>(
                new Handler(), new NoOpArchiveResult());
        controller.addResultCallback(mControllerResult);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_TIME_CHANGED);
        iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        activity.registerReceiver(timeChangeReceiver, iFilter);
        NativeVVMThread.getInstance().setListener(dataChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "onCreateView");
        }

        // A pending setting_kill flag opens settings for the current account once and clears
        // itself; onResume repeats the same check.
        if (Preference.getBoolean("setting_kill", -1L)) {
            VolteUtility.launchSettings(activity,
                    (((VmailActivity) getActivity()).getUIController().getActualAccountId()));
            Preference.putBoolean("setting_kill", false, -1L);
        }
        mRootView = inflater.inflate(R.layout.message_list_fragment, null);
        isViewCreated = true;
        contentView = UiUtilities.getView(mRootView, R.id.list_panel);
        mRefreshView = (LinearLayout) UiUtilities.getView(mRootView, R.id.refresh_view);
        mEmptyView = UiUtilities.getView(mRootView, R.id.multi_select_pane);
        mSelectAllCheckBox = (CheckBox) UiUtilities.getView(mRootView, R.id.select_all_checkbox);
        bottomBarView = UiUtilities.getView(mRootView, R.id.no_voicemail_layout);
        contentView2 = UiUtilities.getView(mRootView, R.id.heading);
        mToolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        bottomContainer = (LinearLayout) getActivity().findViewById(R.id.bottom_tab_layout_container);
        bottomNavigation = getActivity().findViewById(R.id.bottom_navigation_selected_mode);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Set<Long> selections = messageAdapter.getSelectedSet();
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
                    case R.id.bottom_save:
                        ((VmailActivity) getActivity()).requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
                        break;
                    case R.id.bottom_delete:
                        // The count is used both to pick the wording and as its format argument.
                        int savedListSize = selections.size();
                        String appNamePayStatus =
                                getResources().getString(getDeleteStringResId(savedListSize), savedListSize);
                        callback.showDeleteDialog(selections, appNamePayStatus, -1L);
                        break;
                }
                return true;
            }
        });
        mSelectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a check box click goes on, using the box's new checked state.
                if (v instanceof CheckBox) {
                    final boolean isChecked = ((CheckBox) v).isChecked();
                    onCheckboxClicked(isChecked);
                }
            }
        });

        final View viewPlayAll = getActivity().findViewById(R.id.view_play_all);
        if (((VmailActivity) getActivity()).isPlayAllModeActive) {
            ((VmailActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.play_all));

            viewPlayAll.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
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

    private static final int DEFAULT_ITEM = -1;

    // Saved Instance States
    private static final String EXTRA_LIST_STATE = "MessageListFragment.state.listState";

    @Override
    public void onDestroy(){
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onDestroy");
        attached = false;
        if (actionMode != null){
            actionMode.finish();
        }
        activity.unregisterReceiver(timeChangeReceiver);
        controller.removeResultCallback(mControllerResult);
        resetPlaybackState();
        //Unregister the content observer
        if(getContext() != null && contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
        NativeVVMThread.getInstance().setListener(null);
        dataChangeListener = null;
        contentObserver = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onDestroyView");
        attached = false;
        hasPendingUpdate = false;
        UiUtilities.uninstallFragment(this);
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onDetach");
        super.onDetach();
    }

    @Override
    public boolean onDrag(View arg0, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        switch (action) {
            case DragEvent.ACTION_DRAG_ENDED:
                if (dragEvent.getResult()) {
                    clearSelectionState();
                }
                callback.onDragEnded();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Repeats return at once; becoming visible again (false) restores the scroll to firstCount and
     * savedListOffset after layout by posting to the list.
     */
    public void onHidden(boolean enabled) {
        if (hasStarredItems == enabled) return;
        hasStarredItems = enabled;
        updateSelectionMode();
        // Restore the saved list position once shown again.
        if (!enabled) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(firstCount, savedListOffset);
                }
            });
        }
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int index,
            long checkedId) {
        updateSelectionMode();
    }

    /**
     * Starts the action mode when the long-press multi-selection ends, if none is running.
     */
    public void onLongPressMultiSelectionEnded(int arg0, int arg1) {
        Log.i(TAG, "onMultiSelectStop");
        if (actionModeCallback == null) {
            startActionMode(0);
        }
    }

    public void onLongPressMultiSelectionStarted(int arg0, int arg1) {
        Log.i(TAG, "onMultiSelectStart");
    }

    /**
     * An empty selection or no pending action leaves multi-select. Delete and mark_as_heard ask
     * the host to confirm with a plural count; any other action does nothing and stays in
     * multi-select.
     */
    public void onMultiSelectDone() {
        Set<Long> selectedIds = messageAdapter.getSelectedSet();
        if (selectedIds.isEmpty() || mPendingActionId == defaultActionId) {
            exitMultiSelectMode();
            return;
        }

        switch (mPendingActionId) {
            case R.id.delete:
                int deleteNumber = selectedIds.size();
                String deleteQuestion = VolteUtility.getPluralString(activity, getDeleteStringResId(deleteNumber), deleteNumber);
                callback.showDeleteDialog(selectedIds, deleteQuestion, -1L);
                break;
            case R.id.mark_as_heard:
                int markasHeardNumber = selectedIds.size();
                String markasHeardQuestion = VolteUtility.getPluralString(activity, R.plurals.markas_heard_warning, markasHeardNumber);
                callback.showMarkAsHeardWarningDialog(selectedIds, markasHeardQuestion, -1L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onPause");
        resumed = false;
        isRestored = true;
        if (messageAdapter != null) {
            messageAdapter.setAudioSpeakerOff();
        }

        // Save the scroll position of the list.
        listState = listView.onSaveInstanceState();
        if (player != null) {
            if (playingPosition != -1 && messageAdapter.getTotalList() != null && messageAdapter.getTotalList().size() > playingPosition) {
                messageAdapter.getTotalList().get(playingPosition).setState(MediaState.PLAYBACK_PAUSED);
            }
            player.pausePlayback();
            if (playAllIcon != null)
                playAllIcon.setSelected(true);
        }
        super.onPause();
    }

    /**
     * Refreshes only when RefreshManager says a refresh is needed, the list is refreshable, the
     * account still exists and its SIM is present and loaded.
     */
    public void onRefresh(boolean userVisible, long accountId, long mailboxId) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onRefresh");

        if (refreshManager.isRefreshRequired(accountId) && refreshable) {
            Account account = Account.restoreAccountWithId(getContext(),accountId);
            if (account != null) {
                if(!ConnectionManager.getInstance().isSimAbsentOnSlot(account.subId) && ConnectionManager.getInstance().isSimLoaded(account.phoneId))
                    refreshManager.refreshMessageList(accountId, mailboxId, userVisible);
            }
        }
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onResume");
        super.onResume();

        if (Preference.getBoolean("setting_kill", -1L)) {
            VolteUtility.launchSettings(activity, ((VmailActivity)getActivity()).getUIController().getActualAccountId());
            Preference.putBoolean("setting_kill", false, -1L);
        }

        resumed = true;
        if (VolteUtility.isGoogleFi()) {
            if (messageAdapter == null || messageAdapter.getTotalList() == null || (messageAdapter.getTotalList() != null && (messageAdapter.getTotalList().isEmpty())))
                startLoading();
        }
        Log.i(TAG, "onResume, mPaused = " + isRestored + ", mSpeakerState - " + speakerOn + ", mAudioManager.isSpeakerphoneOn() = " + audioManager.isSpeakerphoneOn());
        if (isRestored) {
            isRestored = false;
            if (messageAdapter == null || messageAdapter.getTotalList() == null || (messageAdapter.getTotalList() != null && (messageAdapter.getTotalList().isEmpty()))) {
                startLoading();
            } else {
                audioManager.setSpeakerphoneOn(speakerOn);
                handler.postDelayed(speakerUpdateRunnable, 500);
            }
        }

        if (messageAdapter != null) {
            // Sync the expanded message's state with the current player state.
            ArrayList<MessageBean> totalList = messageAdapter.getTotalList();
            for (int i = 0; i < totalList.size(); i++) {
                if (totalList.get(i).isExpanded()) {
                    MessageBean messageBean = totalList.get(i);
                    Log.i(TAG, "  found expanded bean ");
                    if (player != null) {
                        messageBean.setState(player.getState());
                        Log.i(TAG, "bean state updated" + messageBean.getState());
                    }
                    break;
                }
            }
            messageAdapter.notifyDataSetChanged();
        }

        // Show how many messages were archived in the background.
        if (Preference.getInt("NUMBER_OF_MAILS_ARCHIVED", getAccountId()) > 0) {
            int numberOfMailsDeleted = Preference.getInt("NUMBER_OF_MAILS_ARCHIVED", getAccountId());
            String getAutoSaveMessage = activity.getResources().getQuantityString(R.plurals.auto_save_message, numberOfMailsDeleted,
                    numberOfMailsDeleted);
            // Show info toast for user
            Toast.makeText(activity, getAutoSaveMessage, Toast.LENGTH_LONG).show();
            // Reset pref count for future use
            Preference.putInt("NUMBER_OF_MAILS_ARCHIVED", 0, getAccountId());
        }

        // A toolbar menu the activity left open is opened again once and its flag cleared.
        if (((VmailActivity)getActivity()).menuState) {
            ((VmailActivity)getActivity()).openToolbarMenu();
            ((VmailActivity)getActivity()).menuState = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        messageAdapter.onSaveInstanceState(outState);
        if (isViewReady()) {
            // Save list view state (current scroll position)
            outState.putParcelable(EXTRA_LIST_STATE, listView.onSaveInstanceState());
        }
        outState.putLong("messageListFragment.state.listState.selected_message_id", selectedMessageId);
        outState.putBooleanArray("MessageListFragment.state.mailbox.almost.full", callback.getMailboxAlmostFullShownFlag());
        outState.putBooleanArray("MessageListFragment.state.mailbox.full", callback.getMailboxFullShownFlag());
        outState.putBoolean("MessageListFragment.state.device.memory.low", deviceMemoryLow);
        outState.putBoolean("MessageListFragment.state.showcheckmark", isSweeping);
        outState.putInt("SelectedMessagePosition", selectedPosition);

        outState.putBoolean("isFilterSIM1", filterSim1);
        outState.putBoolean("isFilterSIM2", filterSim2);
        outState.putBoolean("isFilterStarred", filterStarred);
        outState.putBoolean("isFilterUnheard", filterUnheard);
        outState.putBooleanArray("filterChecked", filterChecked);
        outState.putInt("mCurrentExpandedGroup", mCurrentExpandedGroup);
    }

    /**
     * Passes seek bar touches to the player.
     */
    @Override
    public void onSeekbarTouchStart() {
        player.onSeekbarTouchStart();
    }

    @Override
    public void onSeekbarTouchStop() {
        player.onSeekbarTouchStop();
    }

    @Override
    public void onStart() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onStop");
        // Cancel pending async tasks (if any)
        asyncTaskTracker.cancellAllInterrupt();
        super.onStop();
    }

    /**
     * Opens only messages whose attachment has a content URI; other messages are ignored.
     */
    @Override
    public void openMessage(MessageBean message) {
        Log.e(TAG, "MessageId " + message.getId() + " contentUri " + (message.getAttachment() != null ? message.getAttachment().mContentUri : null) + " MailBoxId " + getMailboxId());
        if (message.getAttachment() != null && message.getAttachment().mContentUri != null)
            openMessageWithId(getMailboxId(), message.getId());
    }

    /**
     * The row is marked paused even without a player.
     */
    @Override
    public void pauseMessage(MessageBean message, int position) {
        Log.i(TAG, "pauseMessage " + position);
        if (player != null) {
            player.pausePlayback();
        }
        message.setState(MediaState.PLAYBACK_PAUSED);
    }

    /**
     * Sets every row to IDLE, marks this one PLAYING, releases any current player and, outside
     * isGoogleFi, plays the attachment's file with a new player. In isGoogleFi the content URI is
     * played only when the message is loaded or downloaded, otherwise a download is requested. The
     * stream mode comes from the account's play_all_prompt_level preference. A row without an
     * attachment is marked PLAYING but nothing starts.
     */
    @Override
    public void playMessage(MessageBean message, int position) {
        ArrayList<MessageBean> totalList = messageAdapter.getTotalList();
        int size = totalList.size();
        for (int i = 0; i < size; i++) {
            totalList.get(i).setState(MediaState.IDLE);
        }
        message.setState(MediaState.PLAYING);
        Log.i(TAG, "playMessage, accountId = " + message.getAccountKey());
        Uri contentUri;
        long accountId;
        if (VolteUtility.isGoogleFi()) {
            accountId = -1L;
        }else {
            // The account must still exist; restoreAccountWithId's result is used without a check.
            accountId = Account.restoreAccountWithId(getContext(), message.getAccountKey()).mId;
        }
        int audioStream = Preference.getInt("play_all_prompt_level", accountId);
        if (message.getAttachment() != null) {
            try {
                if (message.getAttachment().mContentUri != null) {
                    Log.e(TAG,"1637");
                    contentUri = Uri.parse(message.getAttachment().mContentUri);
                } else {
                    contentUri = null;
                }

                // Release the active player
                if (player != null) {
                    try {
                        player.stopPlayback();
                        mediaManager.releasePlayer(player, false);
                        playingPosition = DEFAULT_ITEM;
                        player = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!VolteUtility.isGoogleFi()) {
                    // Instantiate player
                    player = mediaManager.getPlayer(getContext(), message.getAttachment().mContentUri, playerListener, audioStream);
                    // Play message
                    player.play(getAttachmentPath(message));
                    playingPosition = position;
                }else {
                    Log.e(TAG,"1666");
                    playingPosition = position;
                    VmailContent.Message msg = VmailContent.Message.restoreMessageWithId(getContext(), message.getId());
                    Log.e(TAG,"get_id "+message.getId());
                    Log.e(TAG,"message.mFlagLoaded "+msg.mFlagLoaded);
                    Log.e(TAG,"isVoiceMailDownloaded "+NativeVVMThread.getInstance().isVoiceMailDownloaded(message.getId()));
                    if (msg.mFlagLoaded == 1 || NativeVVMThread.getInstance().isVoiceMailDownloaded(message.getId())) {
                        pendingDownloadPosition = DEFAULT_ITEM;
                        startPlayer(contentUri,audioStream);
                    }else {
                        requestDownload(position,message,contentUri);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "e = " + e.getMessage());
            }
        }
    }

    /**
     * After a call, a player in CALL_INTERRUPT is given the file again with play; any other state
     * resumes, and the row takes the player's new state.
     */
    @Override
    public void playOnCallInterrupt(MessageBean message, int position) {
        if (player == null || message.getAttachment() == null)
            return;
        try {
            if (player.getState() == MediaState.CALL_INTERRUPT) {
                player.play(getAttachmentPath(message));
            } else {
                player.resumePlayback();
            }
            message.setState(player.getState());
            messageAdapter.notifyDataSetChanged();
            playingPosition = position;
        } catch (Exception e) {
            Log.e(TAG, "e = " + e.getMessage());
        }
    }

    /**
     * Shows the tab bar unless selecting, searching or in play-all; hides refresh when not
     * refreshable and mark_as_heard in every case. With no messages the message-dependent items
     * are hidden; play-all and search hide most items last, overriding what was shown before.
     */
    public void prepareOptionsMenu(Menu menu) {
        Log.i(TAG, "MessageListFragment: onPrepareOptionsMenu");
        if (!isInSelectionMode()) {
            bottomContainer.setVisibility(View.VISIBLE);
        }

        if (listContext.isSearch()) {
            bottomContainer.setVisibility(View.GONE);

        }
        if (((VmailActivity)getActivity()).isPlayAllModeActive) {
            bottomContainer.setVisibility(View.GONE);
        }

        if (!isRefreshable()) {
            MenuItem refreshItem = menu.findItem(R.id.refresh);
            if (refreshItem != null) {
                refreshItem.setVisible(false);
            }
        }

        MenuItem item20 = menu.findItem(R.id.mark_as_heard);
        if (item20 != null) {
            item20.setVisible(false);
        }

        MenuItem item24 = menu.findItem(R.id.filters);
        if (item24 != null) {
            item24.setVisible(true);
        }

        //Hide the message-dependent menu items when there are no messages
        if (mTotalCount <= 0) {
            MenuItem filters = menu.findItem(R.id.filters);
            if (filters != null) {
                filters.setVisible(false);
            }
            MenuItem sort = menu.findItem(R.id.sort);
            if (sort != null) {
                sort.setVisible(false);
            }
            MenuItem delete = menu.findItem(R.id.delete);
            if (delete != null) {
                delete.setVisible(false);
            }
            MenuItem select = menu.findItem(R.id.select);
            if (select != null) {
                select.setVisible(false);
            }
            MenuItem playAll = menu.findItem(R.id.play_all);
            if (playAll != null) {
                playAll.setVisible(false);
            }
        } else {
            prepareOptionsMenuUtil(menu);
        }

        if (((VmailActivity)getActivity()).isPlayAllModeActive||getListContext().isSearch()) {
            prepareOptionsMenuPlayAllMode(menu);
        }
    }

    /**
     * Hides play-all, filters, search, refresh, settings, sort, delete and select; each lookup
     * tolerates a menu without that item.
     */
    public void prepareOptionsMenuPlayAllMode(Menu menu) {

        MenuItem playAll = menu.findItem(R.id.play_all);
        if (playAll != null) {
            playAll.setVisible(false);
            if(getListContext().isSearch()){
                playAll.setVisible(false);
            }
        }

        MenuItem item24 = menu.findItem(R.id.filters);
        if (item24 != null) {
            item24.setVisible(false);
        }

        MenuItem item18 = menu.findItem(R.id.search);
        if (item18 != null) {
            item18.setVisible(false);
        }

        MenuItem refreshItem = menu.findItem(R.id.refresh);
        if (refreshItem != null) {
            refreshItem.setVisible(false);
        }

        MenuItem item0 = menu.findItem(R.id.account_settings);
        if (item0 != null) {
            item0.setVisible(false);
        }

        MenuItem sort = menu.findItem(R.id.sort);
        if (sort != null) {
            sort.setVisible(false);
        }

        MenuItem delete = menu.findItem(R.id.delete);
        if (delete != null) {
            delete.setVisible(false);
        }
        MenuItem select = menu.findItem(R.id.select);
        if (select != null) {
            select.setVisible(false);
        }

    }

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
     * Starting value of mCurrentExpandedGroup.
     */
    private static final int DEFAULT_EXPANDED_POSITION = -1;
    /**
     * Holds the message id passed to saveMessage.
     */
    private long lastRefreshTime;

    // Action mode views
    /**
     * Simple {@link TextView} for select all functionality.
     */
    private TextView selectAllView;

    /**
     * Stores the sweep flag and applies it to the animator at once, creating the animator when
     * allowed.
     */
    public void setSweepActionEnabled(boolean status) {
        isFirstVisibleLoad = status;
        updateSweepAnimator();
    }

    /**
     * Hides the bottom navigation and empties its menu, inflating it first if needed.
     * onCreateActionMode calls this just before inflateBottomNavigationMenu, whose menu therefore
     * stays empty until ActionModeCallback adds items.
     */
    public void tempCreateBottomNavigationMenu() {
        if (bottomNavigation == null) {
            return;
        }

        bottomNavigation.setVisibility(View.GONE);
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

    /**
     * Cancels every pending swipe delete and archive animation in the adapter.
     */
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

        // Restores the fields written by onSaveInstanceState; the adapter restores its own part
        // first.
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i(TAG, "restoreInstanceState");
        }

        messageAdapter.loadState(savedInstanceState);
        listState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
        selectedMessageId = savedInstanceState.getLong(BUNDLE_KEY_SELECTED_MESSAGE_ID);
        mailboxAlmostFullFlags = savedInstanceState.getBooleanArray(BUNDLE_KEY_MAILBOX_ALMOST_FULL);
        mailboxFullFlags = savedInstanceState.getBooleanArray(BUNDLE_KEY_MAILBOX_FULL);
        deviceMemoryLow = savedInstanceState.getBoolean(BUNDLE_KEY_LOW_MEMORY);
        isSweeping = savedInstanceState.getBoolean(BUNDLE_KEY_MULTI_SELECT);
        selectedPosition = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_POSTION, -1);
        filterSim1 = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FILTER_SIM1);
        filterSim2 = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FILTER_SIM2);
        filterStarred = savedInstanceState.getBoolean(BUNDLE_KEY_IS_FILTER_STARRED);
        filterUnheard = savedInstanceState.getBoolean(BUNDLE_KEY_UNHEARD_MESSAGE);
        filterChecked = savedInstanceState.getBooleanArray(BUNDLE_KEY_FILTER_CHECK);
        mCurrentExpandedGroup = savedInstanceState.getInt(BUNDLE_KEY_CURRENT_EXPANDED_GROUP);
    }

    @Override
    public void resumeMessage(MessageBean currentPlayingBean, int groupPosition) {
        Log.i(TAG, "resumeMessage" + groupPosition);
        // A row in AUDIO_RESETTING is left as it is.
        if ((player != null) && (currentPlayingBean.getState() != MediaState.AUDIO_RESETTING)) {
            player.resumePlayback();
            currentPlayingBean.setState(MediaState.PLAYING);
        }
    }

    protected void runOnUiThread(Runnable runnable) {
    }

    /**
     * Requires a loaded mailbox, except in the isGoogleFi case; the save itself continues from the
     * permission result.
     */
    @Override
    public void saveMessage(long id) {
        lastRefreshTime = id;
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

    /**
     * Null resets to NoOpCallback. A restored multi-select is re-entered through the host, and the
     * restored shown flags are pushed so capacity dialogs already shown are not shown again.
     */
    public void setCallback(Callback callback) {
        if (null == callback) {
            callback = NoOpCallback.INSTANCE;
        }

        this.callback = callback;
        if (isSweeping) {
            this.callback.callMultiSelectModeAfterRestore();
        }

        this.callback.setMailboxFullShownFlag(mailboxFullFlags);
        this.callback.setMailboxAlmostFullShownFlag(mailboxAlmostFullFlags);
    }

    /**
     * Sets the index into the adapter's total list that the listener callbacks act on.
     */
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
        // Before resume only the id is stored; applyFirstLoadSelection highlights it on the next
        // load.
        Log.i(TAG, "setSelectedMessage  messageId = " + id + " mSelectedMessageId = " + selectedMessageId
                + " mResumed = " + resumed);
        if (selectedMessageId == id) {
            return;
        }

        selectedMessageId = id;
        if (resumed) {
            highlightSelectedMessage(true);
        }
    }

    @Override
    public void setSpeakerOnByUser(boolean state) {
        speakerOn = state;
    }

    public void showRefreshView() {
        mRefreshView.setVisibility(View.VISIBLE);
    }

    /**
     * Enters multi-select with a system ActionMode. From the select item it first requires
     * downloads to be done, except for isTmkTmbOnSlot and isGoogleFi, and sets isLoaderActive;
     * from delete it limits the action menu to delete. It clears forceActionMode.
     */
    public void startActionMode(int menuItem) {
        if (menuItem == R.id.delete) {
            deleteActionActive = true;
        }

        if (menuItem == R.id.select) {
            if (!VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), getSlotIndex()) &&
                    !VolteUtility.isGoogleFi() && !tryDownloadPendingMails()) {
                Toast.makeText(getContext(),
                        "Please wait while voicemails are being downloaded.", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            isLoaderActive = true;
        }

        listView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
        handleKeyboardInMultiSelect(true);
        actionModeCallback = new ActionModeCallback();
        getActivity().startActionMode(actionModeCallback);
        isSweeping = true;
        messageAdapter.showCheckMark(true);
        activity.invalidateOptionsMenu();
        listView.invalidateViews();
        forceActionMode = false;
    }

    /**
     * Builds a fresh dialog each time, so the options reflect the current SIM state.
     */
    public void startFilterMode() {
        createFilterDialog().show();
    }

    /**
     * In play-all mode, plays the first message that has not been played yet.
     */
    public void startPlayBack() {
        boolean isAudioPlaying = false;
        if (getActivity() instanceof VmailActivity) {
            if (!getActivity().isFinishing()) {
                if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                    ArrayList<MessageBean> list = messageAdapter.getTotalList();
                    Log.e(TAG, "List Size : " + list.size());
                    //Check if there are unplayed messages
                    for (int j = 0; j < list.size(); j++) {
                        MessageBean messageBean1 = list.get(j);
                        Log.e(TAG, "Bean Value of :" + j + " ," + messageBean1);
                        if (!messageBean1.isHeader()) {
                            // Rows without an attachment are marked completed so later scans skip
                            // them.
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
                    // When nothing is left, the icon shows paused, the player is released and
                    // every row reset, so the next tap starts again from the first message.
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

    /**
     * Re-enables the list and long clicks after a swipe is undone.
     */
    @Override
    public void undoSwipe() {
        if (listView != null) {
            listView.setEnabled(true);
        }

        listView.setLongClickable(true);
    }

    /**
     * After recreation in play-all mode, marks every message before the playing row completed, so
     * startPlayBack resumes at that row, and reapplies speakerOn.
     */
    public void updateCurrentPlayingAfterConfigChange() {
        if (getActivity() instanceof VmailActivity) {
            if (getActivity().isFinishing()) {
                return;
            }

            boolean isPlayAllModeActive = ((VmailActivity) getActivity()).isPlayAllModeActive;
            Log.i(TAG, "updateCurrentPlayingAfterConfigChange isPlayAllModeActive = "
                    + isPlayAllModeActive + ", mCurrentlyPlayingBean = " + playingPosition);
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
        // A refresh in progress wins: sweep is disabled and the refresh view shown; otherwise
        // sweep is re-enabled and the empty or list view chosen by the adapter's row count.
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
        // An empty list with nothing selected counts as fully selected, since both counts are
        // zero.
        if (messageAdapter.getSelectedCount() == messageAdapter.getMessageCount()) {
            mSelectAllCheckBox.setChecked(true);
            if (actionMode != null) {
                setTextViewEnabled(selectAllView, false);
                setTextViewEnabled(subtitleTextView, true);
                checkBox.setChecked(true);
            }
        } else {
            mSelectAllCheckBox.setChecked(false);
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

    /**
     * Shows the list items for a non-empty list. Play-all appears only outside type 11 and type 6
     * mailboxes, comparing the mailbox id instead in the isGoogleFi case, and not in search. An
     * empty badge text is set on the settings item when SIM-specific settings can load.
     */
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
            int id = VolteUtility.isGoogleFi() ? (int) listContext.getMailboxId() : mailbox.mType;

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
        // The flag is set before the request so onStoragePermissionResult knows an archive is
        // waiting.
        mArchiveModePermissionRequest = true;
        if ((VmailActivity) getActivity() != null) {
            ((VmailActivity) getActivity()).requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Action mode callback used for multi-select.
     */
    // Bottom menu item ids: 3 = mark all heard, 4 = mark unheard, 5 = star, 6 = unstar.
    private class ActionModeCallback implements ActionMode.Callback {
        /**
         * Collapses every group, which stops playback, disables sweep, inflates the account's
         * action menu, stores the mode and binds the custom views; then the tab bar is swapped for
         * an emptied bottom navigation that doPrepareActionMode fills.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            collapseAllGroups();
            setSweepActionEnabled(false);
            controller.getCapability(getAccountId())
                    .onCreateActionModeListMenu(getActivity().getMenuInflater(), menu);

            MessageListFragment.this.actionMode = mode;

            setupActionModeViews(mode);
            if (bottomNavigation != null) {
                bottomContainer.setVisibility(View.GONE);
                tempCreateBottomNavigationMenu();
                inflateBottomNavigationMenu();
                doPrepareActionMode();
            }

            mActionModeActive = true;

            return true;
        }

        /**
         * Tapping the count text toggles select-all through the check box.
         */
        public void bindSelectionMenu(View customView) {

            countTextView = (TextView) customView.findViewById(R.id.selection_menu);
            countTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selectAll = checkBox.isChecked() ? false : true;
                    checkBox.setChecked(selectAll);
                    onCheckboxClicked(selectAll);
                    if (actionMode != null)
                        actionMode.invalidate();
                }
            });
        }

        /**
         * The check box toggles select-all, and its tint follows the checked state unless the host
         * is gone.
         */
        public void bindSelectAllCheckBox(View customView) {
            checkBox = (CheckBox) customView.findViewById(R.id.check);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selectAll = ((CheckBox) view).isChecked();
                    onCheckboxClicked(selectAll);
                    if (actionMode != null)
                        actionMode.invalidate();
                }
            });
            checkBox.setButtonTintList(getResources().getColorStateList(R.color.selectall_checkbox_default));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!isHostActive()) {
                        return;
                    }
                    buttonView.setButtonTintList(isChecked ? getResources().getColorStateList(R.color.selectall_checkbox_selected) : getResources().getColorStateList(R.color.selectall_checkbox_default));
                }
            });
        }

        /**
         * Rebuilds the bottom menu for the current selection count: the empty layout for 0,
         * otherwise items chosen by read and starred state. Delete and save show only with a
         * selection, and archive lists lose save, heard and unheard. A reused preselected list
         * gets the empty layout reset once first.
         */
        public void updateActionModeState() {
            int count = messageAdapter.getSelectedCount();
            if (hasPreselectedList && count > 0) {
                switchToEmptySelectionMode();
                hasPreselectedList = false;
            }

            dispatchSelectionAction(count);

            if (bottomMenu.findItem(R.id.bottom_delete) != null) {
                bottomMenu.findItem(R.id.bottom_delete).setVisible(count > 0);
                bottomMenu.findItem(R.id.bottom_delete).setEnabled(count > 0);
            }

            if (bottomMenu.findItem(R.id.bottom_save) != null) {
                bottomMenu.findItem(R.id.bottom_save).setVisible(count > 0);
                bottomMenu.findItem(R.id.bottom_save).setEnabled(count > 0);

            }
            if (count == 0) {
                countTextView.setText(R.string.cab_default_text);
            } else {
                countTextView.setText(getString(R.string.selected, String.valueOf(count)));
            }

            if (isArchiveBoxList()) {
                bottomMenu.removeItem(R.id.bottom_save);
                bottomMenu.removeItem(3);
                bottomMenu.removeItem(4);
            }
        }

        /**
         * Empty-selection layout: delete and save exist but are disabled, unheard and star exist
         * but are hidden, and heard and unstar are removed. Later selections add or remove items 3
         * to 6 from this starting point.
         */
        private void switchToEmptySelectionMode() {
            Log.i("UnifiedVVM_MessageListFragment", "selectedCount is  0");
            if (bottomMenu.findItem(R.id.bottom_save) != null) {
                bottomMenu.findItem(R.id.bottom_save).setVisible(false);
                bottomMenu.findItem(R.id.bottom_save).setEnabled(false);

            }
            if (bottomMenu.findItem(R.id.bottom_delete) == null) {
                bottomMenu.add(0, R.id.bottom_delete, 1, R.string.delete).setIcon(R.drawable.vvm_bottom_bar_delete).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(R.id.bottom_delete).setEnabled(false);

            if (bottomMenu.findItem(R.id.bottom_save) == null) {
                bottomMenu.add(0, R.id.bottom_save, 2, R.string.archive_new).setIcon(R.drawable.ic_archive).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(R.id.bottom_save).setEnabled(false);

            if (bottomMenu.findItem(4) == null) {
                bottomMenu.add(0, 4, 4, getString(R.string.mark_unheard)).setIcon(R.drawable.ic_mark_unheard).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(4).setVisible(false);
            bottomMenu.findItem(4).setEnabled(false);

            if (bottomMenu.findItem(3) != null) {
                bottomMenu.removeItem(3);
            }
            if (bottomMenu.findItem(5) == null) {
                bottomMenu.add(0, 5, 5, getString(R.string.favorite_action)).setIcon(R.drawable.ic_vvm_bottom_bar_star).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(5).setVisible(false);
            bottomMenu.findItem(5).setEnabled(false);

            if (bottomMenu.findItem(6) != null) {
                bottomMenu.removeItem(6);
            }
        }

        /**
         * Example: two unread starred messages give read code 2 and star code 1, so mark-all-heard
         * and unstar are shown.
         */
        private void updateMenuForSelection() {
            int selectedReadState = isSelectionContainReadMode();
            int selectedStarMode = isSelectionContainsStar();

            switch (selectedReadState) {
                case 1:
                    showMarkUnheardItem();
                    break;
                case 2:
                    showMarkAllHeardMenu();
                    break;
                default:
                    showDefaultReadMenu();
                    break;
            }

            switch (selectedStarMode) {
                case 2:
                    showStarItem();
                    break;
                case 1:
                    showUnstarItem();
                    break;
                default:
                    showDefaultStarMenu();
            }
        }

        private void showMarkAllHeardMenu() {
            if (bottomMenu.findItem(3) == null) {
                bottomMenu.add(0, 3, 3, getString(R.string.mark_all_heard)).setIcon(R.drawable.ic_mark_unheard).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(3).setVisible(true);
            bottomMenu.findItem(3).setEnabled(true);

            if (bottomMenu.findItem(4) != null) {
                bottomMenu.findItem(4).setVisible(false);
                bottomMenu.findItem(4).setEnabled(false);
                bottomMenu.removeItem(4);
            }
        }

        private void showMarkUnheardItem() {
            if (bottomMenu.findItem(4) == null) {
                bottomMenu.add(0, 4, 4, getString(R.string.mark_unheard)).setIcon(R.drawable.ic_mark_unheard).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(4).setVisible(true);
            bottomMenu.findItem(4).setEnabled(true);

            if (bottomMenu.findItem(3) != null) {
                bottomMenu.findItem(3).setVisible(false);
                bottomMenu.findItem(3).setEnabled(false);
                bottomMenu.removeItem(3);
            }
        }

        /**
         * A mix of read and unread offers mark-all-heard, the same as an all-unread selection.
         */
        private void showDefaultReadMenu() {
            if (bottomMenu.findItem(3) == null) {
                bottomMenu.add(0, 3, 3, getString(R.string.mark_all_heard)).setIcon(R.drawable.ic_mark_unheard).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(3).setVisible(true);
            bottomMenu.findItem(3).setEnabled(true);

            if (bottomMenu.findItem(4) != null) {
                bottomMenu.findItem(4).setVisible(false);
                bottomMenu.findItem(4).setEnabled(false);
                bottomMenu.removeItem(4);
            }
        }

        /**
         * Star is offered when no selected message is starred; unstar is removed.
         */
        private void showStarItem() {

            if (bottomMenu.findItem(6) != null) {
                Log.i("UnifiedVVM_MessageListFragment", "EXIST_ONLY_UNSTARRED");
                bottomMenu.findItem(6).setVisible(false);
                bottomMenu.findItem(6).setEnabled(false);
                bottomMenu.removeItem(6);
            }
            if (bottomMenu.findItem(5) == null) {
                Log.i("UnifiedVVM_MessageListFragment", "Adding: 5" + getString(R.string.favorite_action));
                bottomMenu.add(0, 5, 5, getString(R.string.favorite_action)).setIcon(R.drawable.ic_vvm_bottom_bar_star).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(5).setVisible(true);
            bottomMenu.findItem(5).setEnabled(true);
        }

        /**
         * Unstar is offered when every selected message is starred; star is removed.
         */
        private void showUnstarItem() {
            if (bottomMenu.findItem(5) != null) {
                Log.i("UnifiedVVM_MessageListFragment", "EXIST_ONLY_STARRED");
                bottomMenu.findItem(5).setVisible(false);
                bottomMenu.findItem(5).setEnabled(false);
                bottomMenu.removeItem(5);
            }
            if (bottomMenu.findItem(6) == null) {
                bottomMenu.add(0, 6, 6, getString(R.string.unfavorite_action)).setIcon(R.drawable.ic_vvm_bottom_bar_star).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(6).setVisible(true);
            bottomMenu.findItem(6).setEnabled(true);
        }

        /**
         * A mix of starred and unstarred hides both star actions.
         */
        private void showDefaultStarMenu() {
            if (bottomMenu.findItem(5) == null) {
                bottomMenu.add(0, 5, 5, getString(R.string.favorite_action)).setIcon(R.drawable.ic_vvm_bottom_bar_star).setShowAsActionFlags(6);
            }
            bottomMenu.findItem(5).setVisible(false);
            bottomMenu.findItem(5).setEnabled(false);

            if (bottomMenu.findItem(6) != null) {
                bottomMenu.removeItem(6);
            }
        }

        /**
         * Every action item click is consumed; the actions run from the bottom navigation instead.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            Log.i("UnifiedVVM_MessageListFragment", "onDestroyActionMode");
            actionMode = null;
            actionModeCallback = null;
            deleteActionActive = false;
            isLoaderActive = false;
            mActionModeActive = false;
            setSweepActionEnabled(true);
            if (Preference.getBoolean("isConfigurationChange", -1L)) {
                Preference.putBoolean("isConfigurationChange", false, -1L);
            } else {
                exitMultiSelectMode();
            }
            if (listContext.isSearch()) {
                exitMultiSelectMode();
            }

            if (bottomMenu != null) {
                bottomMenu.clear();
            }
            if (bottomNavigation != null) {
                bottomNavigation.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // While isLoaderActive is set nothing is updated here.
            if (isLoaderActive)
                return true;
            int selectedSize = messageAdapter.getSelectedSet().size();

            if (bottomMenu.findItem(R.id.bottom_delete) != null) {
                bottomMenu.findItem(R.id.bottom_delete).setVisible(selectedSize > 0);
                bottomMenu.findItem(R.id.bottom_delete).setEnabled(selectedSize > 0);
            }
            dispatchSelectionAction(selectedSize);

            if (bottomMenu.findItem(R.id.bottom_save) != null) {
                bottomMenu.findItem(R.id.bottom_save).setVisible(selectedSize > 0);
                bottomMenu.findItem(R.id.bottom_save).setEnabled(selectedSize > 0);

            }

            if (selectedSize == 0) {
                Log.i("UnifiedVVM_MessageListFragment", "total msg 0");
                updateActionModeState();
                return true;
            }

            // A mode started for delete keeps only the delete item of the action-mode menu
            // visible.
            if (deleteActionActive) {
                int size = menu.size();
                for (int i = 0; i < size; i++) {
                    if (menu.getItem(i).getItemId() == R.id.delete) {
                        menu.getItem(i).setVisible(true);
                    } else {
                        menu.getItem(i).setVisible(false);
                    }
                }
            }
            updateActionModeState();
            return true;
        }

        /**
         * Installs the custom title with its check box and count, and builds the
         * select-all/unselect-all popup. In two-pane mode the action bar's context view is
         * narrowed to the list's measured width.
         */
        private void setupActionModeViews(ActionMode mode) {
            View view = ViewUtils.inflate(activity, R.layout.selection_mode_dropdown);
            View popup = ViewUtils.inflate(activity, R.layout.simple_popup_layout);
            mode.setCustomView(view);

            // Set the ActionBar to the same width of ListView
            ViewGroup contextViewParent = findActionBarContextView(
                    (ViewGroup) getActivity().getWindow().getDecorView().getRootView());
            if (contextViewParent != null && forcePlayPending) {
                ViewGroup.LayoutParams lp = contextViewParent.getLayoutParams();
                lp.width = mRootView.getMeasuredWidth();
                contextViewParent.setLayoutParams(lp);
            }

            checkBox = (CheckBox) view.findViewById(R.id.check);
            bindSelectAllCheckBox(view);

            // Popup menu
            selectAllView = (TextView) popup.findViewById(R.id.select_all);
            subtitleTextView = (TextView) popup.findViewById(R.id.unselect_all);
            setTextViewEnabled(subtitleTextView, false);

            final PopupWindow popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            try {
                popupWindow.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.tw_ab_spinner_list_pressed_holo_dark));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            countTextView = (TextView) view.findViewById(R.id.selection_menu);
            if (!isLoaderActive) {
                countTextView.setText(String.valueOf(messageAdapter.getSelectedCount()));
            }
            bindSelectionMenu(view);

            selectAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

        /**
         * Depth-first search of the view tree that returns the first ActionBarContextView found,
         * or null.
         */
        private ViewGroup findActionBarContextView(ViewGroup parent) {
            if (parent == null) {
                return null;
            }
            if (parent instanceof ActionBarContextView) {
                return parent;
            }

            ViewGroup vg = null;
            int count = parent.getChildCount();
            for (int index = 0; index < count && vg == null; index++) {
                View child = parent.getChildAt(index);
                if (child instanceof ViewGroup) {
                    vg = findActionBarContextView((ViewGroup) child);
                }
            }
            return vg;
        }

        /**
         * The argument is the selected count: 0 picks the empty layout and any other value the
         * layout for the selection's read and starred state.
         */
        private void dispatchSelectionAction(int actionId) {

            if (actionId == 0) {
                switchToEmptySelectionMode();
            } else {
                updateMenuForSelection();
            }
        }
    }

    /**
     * Callback that does nothing; its shown-flag getters return new two-entry false arrays on each
     * call, so flags written through them are not kept.
     */
    private static final class NoOpCallback implements Callback {
        public static final Callback INSTANCE = new NoOpCallback();

        @Override
        public void hideMessageView() {
        }

        @Override
        public boolean onDragStarted() {
            return false;
        }

        @Override
        public void onDragEnded() {
        }

        @Override
        public void showDeleteDialog(Set<Long> msgList, String msgName, long accountId) {
            //No Op
        }

        @Override
        public boolean[] getMailboxFullShownFlag() {
            return new boolean[]{false, false};
        }

        @Override
        public void setMailboxFullShownFlag(boolean[] isMailboxFullsShown) {

        }

        @Override
        public boolean[] getMailboxAlmostFullShownFlag() {
            return new boolean[]{false, false};
        }

        @Override
        public void setMailboxAlmostFullShownFlag(boolean[] isMailboxFullsShown) {

        }

        @Override
        public void showArchiveWarningDialog(Set<Long> selectedSet, String message, long accountId) {

        }

        @Override
        public void showMarkAsUnHeardWarningDialog(Set<Long> selectedSet, String msgName, long accountId) {

        }

        @Override
        public void showMarkAsHeardWarningDialog(Set<Long> selectedSet, String msgName, long accountId) {

        }

        @Override
        public void showMarkAsStarredWarningDialog(Set<Long> selectedSet, String msgName, long accountId) {

        }

        @Override
        public void showMarkAsUnStarredWarningDialog(Set<Long> selectedSet, String msgName, long accountId) {

        }

        @Override
        public void onMailboxNotFound(boolean isFinised) {

        }

        @Override
        public void onMessageOpen(long messasgeId, long mailboxId, long currentMailboxId, int currentMailboxType) {

        }

        @Override
        public void callMultiSelectModeAfterRestore() {

        }

        @Override
        public void exitMultiSelectMode() {

        }

        @Override
        public void onAdvancingOpAccepted(Set<Long> msgList) {

        }
    }

    /**
     * Host interface: the fragment reports opens, confirmations and multi-select changes through
     * it, and the host keeps the mailbox-full shown flags. The TYPE_ values are the kinds
     * mapSortOrderToIndex produces.
     */
    public interface Callback {
        int TYPE_REGULAR = 0;
        int TYPE_DRAFT = 1;
        int TYPE_TRASH = 2;

        void onMessageOpen(long messageId, long mailboxId, long currentMailboxId, int currentMailboxType);

        void hideMessageView();

        boolean onDragStarted();

        void onDragEnded();

        void showDeleteDialog(Set<Long> msgList, String msgName, long accountId);
        void showArchiveWarningDialog(Set<Long> selectedSet, String MessageNumber, long accountId);

        public void showMarkAsUnHeardWarningDialog(Set<Long> selectedSet, String msgName, long accountId);

        public void showMarkAsHeardWarningDialog(Set<Long> selectedSet, String MessageNumber, long accountId);

        public void showMarkAsStarredWarningDialog(Set<Long> selectedSet, String msgName, long accountId);

        public void showMarkAsUnStarredWarningDialog(Set<Long> selectedSet, String MessageNumber, long accountId);

        public void onMailboxNotFound(boolean finishSelf);

        public boolean[] getMailboxFullShownFlag();

        public void setMailboxFullShownFlag(boolean[] isMailboxFullsShown);

        public boolean[] getMailboxAlmostFullShownFlag();

        public void setMailboxAlmostFullShownFlag(boolean[] isMailboxAlmostFullsShown);

        public void callMultiSelectModeAfterRestore();

        public void exitMultiSelectMode();

        public void onAdvancingOpAccepted(Set<Long> msgList);
    }
}
