package com.samsung.vvm.activity;

import android.app.KeyguardManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.loaders.MessagesCursor;
import com.samsung.vvm.activity.loaders.SearchResultsCursor;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.utils.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MessageListFragment extends Fragment
        implements ExpandableMessageAdapter.Callback, View.OnDragListener {
    /**
     * In milliseconds. This is the delay before the slow-search warning.
     */
    private static final long TEN_SECONDS = 10000L;

    protected int mUnreadCount  = 0;
    /**
     * -1 in this and the following id and position fields means none.
     */
    private long mSelectedMessageId = -1;
    private boolean isListDataSet = false;
    public boolean mIsRefreshingGoogleFi = false;
    protected int mTotalCount = 0;

    /**
     * Starts as a no-op instance, so calls made before another callback is set need no null check.
     */
    private Callback callback = NoOpCallback.INSTANCE;

    private long mOpenedMessageId = -1;
    private int mSelectedPosition = -1;
    private int mPlayingPosition = -1;
    private Account account;
    private Mailbox mailbox;
    private ExpandableMessageAdapter messageAdapter;
    private MessageListContext listContext;
    private Mailbox searchedMailbox;
    private boolean refreshable;
    private ArrayList<MessageBean> listData;
    private Controller controller;
    private RefreshManager refreshManager;
    private int pendingActionId;
    private ViewGroup containerView;
    private boolean isFirstLoad;
    private View contentView;
    private Parcelable listState;

    private Player mPlayer;
    private int mCurrentExpandedGroup = -1;
    private boolean mIsForceActionModeActive = false;
    private boolean hasPreselectedList = false;

    private boolean mSpeakerState;
    private int totalAccounts;
    private boolean enableFastScroll;
    private boolean isCallHard;

    private boolean isArchivedMsgDeleted;
    private boolean isRefreshingInProgress;
    private boolean isDeleteInProgress;
    private boolean isInboxRefreshCheckAllowed;

    private class NoOpArchiveResult extends Controller.Result {
        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId, long mailboxId, int move) {
        }
    }

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        private void updateEmptyState(Cursor cursor) {
            // The empty view needs a loaded mailbox that is not refreshing, so a list still being
            // fetched is not shown as empty.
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

        private void bindListData(MessagesCursor cursor) {
            ArrayList<MessageBean> items = new ArrayList<>();
            if (cursor.getCount() > 0) {
                Log.e("UnifiedVVM_MessageListFragment", "Cursor count " + cursor.getCount() + " id " + cursor.getInt(cursor.getColumnIndex("_id")));
            }
            List<Object> idList = new ArrayList<>();
            // A non-empty list held by the activity takes the place of the cursor rows and gets no
            // section headers.
            if (((VmailActivity) getActivity()).list != null && ((VmailActivity) getActivity()).list.size() > 0) {
                listData = new ArrayList<>();
                items.addAll(((VmailActivity) getActivity()).list);
            } else {
                // The do-while relies on the cursor already being at the first row, and the count
                // check keeps an empty cursor from being read. A continue here jumps to
                // moveToNext(), so a skipped duplicate still advances the cursor.
                do {
                    if (cursor.getCount() > 0) {
                        MessageBean messageBean = null;
                        // On this slot type, rows with a message id already seen are dropped, so
                        // each message appears once.
                        if (VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), getSlotIndex())) {
                            messageBean = createMessageBean(cursor);
                            if (idList.contains(messageBean.getMessageId())) {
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
                TreeMap<Integer, String> treeMap = messageAdapter.initializeSections(cursor, getAccountId(), getContext());
                for (Integer key : treeMap.keySet()) {
                    MessageBean messageBean = new MessageBean();
                    messageBean.setHeader(true);
                    messageBean.setDisplayName(treeMap.get(key));
                    // TreeMap keys come out in ascending order, so each key is an index in the
                    // final list with its headers. For example, keys 0 and 3 over five messages
                    // give header, m1, m2, header, m3, m4, m5. A key larger than the current size
                    // throws IndexOutOfBoundsException.
                    items.add(key, messageBean);
                }
            }
            for (MessageBean item : items) {
                listData.add(item);
            }

            for (MessageBean item : items) {
                Log.e("UnifiedVVM_MessageListFragment", "IsHeader " + item.isHeader() + " message " + item.getId());
            }

            messageAdapter.showChildViews(!((VmailActivity) getActivity()).isPlayAllModeActive);

            Log.i("UnifiedVVM_MessageListFragment", "mIsFirstLoad " + isFirstLoad);
            // A reload can shift positions, so any playback at the old position is stopped and
            // reset rather than left pointing at another row.
            if (!isFirstLoad && mPlayingPosition != -1 && messageAdapter.getTotalList().size() > mPlayingPosition && mPlayer != null) {
                messageAdapter.getTotalList().get(mPlayingPosition).setState(MediaState.IDLE);
                messageAdapter.getTotalList().get(mPlayingPosition).setCurrentPlaybackTime(0);
                mPlayer.pausePlayback();
                mPlayer.stopPlayback();
                mPlayingPosition = -1;
            }

            SearchView search = ((VmailActivity) getActivity()).getVoiceMailSearchView();

            // While a delete, refresh or archive deletion is pending, the list is reloaded instead
            // of bound, so these rows are never shown.
            if (isArchivedMsgDeleted || isDeleteInProgress || isInboxRefreshCheckAllowed || isRefreshingInProgress) {
                refreshMessageList();
            } else {
                // In search mode, an empty query leaves the adapter's data as it was.
                if ((!listContext.isSearch()) || ((listContext.isSearch() && search.getQuery().length() > 0))) {
                    isListDataSet = true;
                    messageAdapter.setData(items);

                    if (((VmailActivity) getActivity()).list != null && ((VmailActivity) getActivity()).list.size() > 0) {
                        int selectedCount = 0;
                        for (MessageBean item : ((VmailActivity) getActivity()).list) {
                            if (item.isSelected()) {
                                selectedCount++;
                            }
                        }

                        // Selection mode is restored only if some preserved item was selected. The
                        // activity's list is then cleared, so the next load reads the cursor
                        // again.
                        if (selectedCount > 0) {
                            startActionMode(1);
                        }
                        ((VmailActivity) getActivity()).list.clear();
                    }
                }
            }
        }

        private boolean isMailboxRefreshing(final Cursor cursor) {
            if (mailbox == null) {
                return false;
            } else {
                return cursor.getCount() == 0
                        && refreshManager.isMessageListRefreshing(mailbox.mId);
            }
        }

        @Override
        public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursorNewMessages) {
            // While a call is active in selection mode, the load is ignored so the current
            // selection is left alone.
            if (isCallHard && isInSelectionMode()) {
                return;
            }
            if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
                Log.i("UnifiedVVM_MessageListFragment", "onLoadFinished(messages) mailboxId=" + getMailboxId());
            }

            if (enableFastScroll && mSelectedPosition == -1) {
                setCurrentItemSelected(false);
            }

            if (messageAdapter != null && listView != null) {
                ArrayList<MessageBean> groups = new ArrayList<>();
                if (((VmailActivity) getActivity()).list != null && ((VmailActivity) getActivity()).list.size() > 0) {
                    if (((VmailActivity) getActivity()).selectedList.size() > 0) {
                        // Ids the activity kept as selected are copied onto the preserved items,
                        // then cleared so they apply only once.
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

                // Only the first expanded group is collapsed, on the basis that at most one group
                // is open at a time.
                for (int j = 0; j < groups.size(); j++) {
                    if (groups.get(j).isExpanded()) {
                        listView.collapseGroup(j);
                        break;
                    }
                }
            }

            final MessagesCursor cursor = (MessagesCursor) cursorNewMessages;
            cursor.moveToFirst();
            bindListData(cursor);
            View view = getActivity().findViewById(R.id.view_play_all);
            if (messageAdapter == null || messageAdapter.getTotalList() == null || messageAdapter.getTotalList().isEmpty()) {
                view.setVisibility(View.GONE);
            }

            loadAttachments();

            // bindListData() moves the cursor to its end, so it is rewound before the count and
            // row reads below.
            cursor.moveToFirst();

            Log.i("UnifiedVVM_MessageListFragment", "cursor count in loadFinish : " + cursor.getCount() + " cursor.mIsFound=" + cursor.mIsFound);

            // The scroll state is captured before the adapter may be reset, and restored in
            // finishLoad().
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

        private void applyMailboxInfo(MessagesCursor cursor, Cursor cursorNewMessages) {
            // When the mailbox is missing (and this is not Google Fi), the account, mailbox and
            // counts keep their previous values.
            if (!cursor.mIsFound && !VolteUtility.isGoogleFi()) {
                callback.onMailboxNotFound(isFirstLoad);
                return;
            }

            account = cursor.mAccount;
            mailbox = cursor.mMailbox;
            refreshable = cursor.mIsRefreshable;
            totalAccounts = cursor.mCountTotalAccounts;

            autoRefreshStaleMailbox();

            // The options menu is rebuilt only when the unread or total count changes.
            if (cursor.mUnreadCount != mUnreadCount || cursor.getCount() != mTotalCount) {
                mUnreadCount = cursor.mUnreadCount;
                mTotalCount = cursor.getCount();
                getActivity().invalidateOptionsMenu();
            }

            updateEmptyState(cursor);

            if (isFirstLoad) {
                if ((mailbox != null) && getListContext().isSearch()) {
                    // In a search context on first load, the cursor must be a SearchResultsCursor,
                    // or this cast throws.
                    searchedMailbox = ((SearchResultsCursor) cursorNewMessages).getSearchedMailbox();
                } else {
                    searchedMailbox = null;
                }
                updateMenuState();
            }
        }

        private void refreshListUi(MessagesCursor cursor) {
            if (!listContext.isSearch()) {
                updateHeaderView();
            } else {
                updateForSearchCursor(cursor);
            }

            setupEmptyState();
            updateSelectionMode();

            // The first load shows the content view even if it then returns early below.
            if (isFirstLoad) {
                UiUtilities.setVisibilitySafe(containerView, View.GONE);
                contentView.setVisibility(View.VISIBLE);
                // An empty cursor for a mailbox that is still refreshing does not replace the
                // adapter. A later load brings the rows.
                if (isMailboxRefreshing(cursor)) return;
            } else if (isMailboxRefreshing(cursor)) {
                return;
            }

            listView.setAdapter(messageAdapter);
        }

        private void applyFirstLoadSelection(MessagesCursor cursor) {
            // On the first non-empty load of a search with fast scroll, or of play-all mode, the
            // first row is opened, with column 0 read as its id.
            if ((enableFastScroll && isFirstLoad && listContext.isSearch() && cursor.getCount() > 0 && mOpenedMessageId == -1) ||
                    (isFirstLoad && listContext.isPlayAllMode() && cursor.getCount() > 0 && mOpenedMessageId == -1)) {
                cursor.moveToFirst();
                openMessageWithId(getMailboxId(), cursor.getLong(0));
            }

            highlightSelectedMessage(isFirstLoad);
        }

        private void finishLoad(MessagesCursor cursor) {
            if (listState != null) {
                listView.onRestoreInstanceState(listState);
                listState = null;
            }

            if (isFirstLoad && mailbox != null && !mailbox.isLocal() && !listContext.isSearch() && !((VmailActivity) getActivity()).isPlayAllModeActive) {
                if (listContext != null && listContext.getMailboxIdArray() != null && listContext.mAccountIdArray != null) {
                    // Account ids, mailbox ids and both shown-flag arrays are indexed in step.
                    // Each must be at least as long as the mailbox id array.
                    for (int i = 0; i < listContext.getMailboxIdArray().length; i++) {
                        checkMailboxCapacity(listContext.mAccountIdArray[i], listContext.mMailboxIdArray[i],
                                callback.getMailboxFullShownFlag()[i], callback.getMailboxAlmostFullShownFlag()[i]);
                    }
                } else {
                    // A single-mailbox context uses slot 0 of the flag arrays.
                    checkMailboxCapacity(getAccountId(), getMailboxId(), callback.getMailboxFullShownFlag()[0], callback.getMailboxAlmostFullShownFlag()[0]);
                }
            }
            if (isFirstLoad && isArchiveBoxList()) {
                controller.updateMailbox(getAccountId(), getMailboxId(), true, false, false, false);
            }

            // Cleared only after the first-load checks above. The slow-search warning also reads
            // this flag to know whether results have arrived.
            isFirstLoad = false;
            if (cursor.getCount() == 0) {
                MessageViewFragmentBase messageViewFragment = ((VmailActivity) getActivity()).getUIController().getMessageViewFragment();
                if (messageViewFragment != null) {
                    messageViewFragment.clearEmptyView();
                }
            }

            if (((VmailActivity) getActivity()).isPlayAllModeActive) {
                // Play-all mode stops this loader, so no reload can reorder the list during
                // playback, and it disables sweep and group clicks.
                getLoaderManager().destroyLoader(1);
                setSweepActionEnabled(false);
                listView.setOnGroupClickListener(null);
                listView.setOnGroupExpandListener(null);
                listView.setOnGroupCollapseListener(null);
            } else {
                setSweepActionEnabled(true);
            }
            if (mIsForceActionModeActive) {
                KeyguardManager km = (KeyguardManager) getContext().getSystemService("keyguard");
                // A locked keyguard is dismissed first. keyguardDismissCallback then starts
                // selection mode or opens the message.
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
                makeVisible(contentView2, false);
                final MessageListContext originalContext = MessageListFragment.this.listContext;
                Utility.getMainThreadHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The warning is shown only if the same search is still active and no load
                        // has finished within ten seconds.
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

            // Set after the delayed task is posted, which is safe because that task runs only
            // later on the main thread.
            isFirstLoad = true; // whenever onCreateLoader is called, mark the message list loading as first
            final String messageOrder = SortHelper.getSortQuery(SortHelper.getSortType(getAccountId()));
            // The loader returns only unheard messages while a mark-as-heard action is pending.
            boolean showOnlyUnreadCalls = (pendingActionId == R.id.mark_as_heard);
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
     * Once the keyguard is gone, this opens the message whose id was kept, but only if list data
     * has been bound. Otherwise, it enters the forced selection mode.
     */
    KeyguardManager.KeyguardDismissCallback keyguardDismissCallback = new KeyguardManager.KeyguardDismissCallback() {
        @Override
        public void onDismissSucceeded() {
            Log.i("UnifiedVVM_MessageListFragment", "handleForcePlayNotification isKeyguardLocked onDismissSucceeded" + mSelectedMessageId + ",mIsForceActionModeActive =" + mIsForceActionModeActive);
            if (isListDataSet && mSelectedMessageId != -1) {
                int position = findPositionById(mSelectedMessageId);
                if (enableFastScroll && !VolteUtility.isGoogleFi()) {
                    openMessage(messageAdapter.getTotalList().get(position));
                } else {
                    handleForcePlayNotification(position);
                }
            } else if (mIsForceActionModeActive) {
                startActionMode(1);
            }

            super.onDismissSucceeded();
        }
    };
    private View contentView2;
    private ExpandableListView listView;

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
            return mapSortOrderToIndex(Mailbox.getMailboxType(activity, mailboxId));
        }

        @Override
        protected void onSuccess(Integer sortOrder) {
            // A null sort order means there is nothing to open, so the callback is not called.
            if (null == sortOrder) {
                // Sort order could not be resolved, nothing to open
                return;
            }
            callback.onMessageOpen(messageId, this.mailboxId, getMailboxId(), sortOrder);
        }
    }

    private Runnable speakerUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("UnifiedVVM_MessageListFragment", "updateSpeakerAfterCallRunnable, run, mCurrentExpandedGroup = " + mCurrentExpandedGroup + ",mSpeakerState = " + mSpeakerState);
            // Nothing happens if no group is expanded or its row view or speaker button is not
            // found.
            if (mCurrentExpandedGroup >= 0) {
                View view = listView.getChildAt(mCurrentExpandedGroup);
                Log.i("UnifiedVVM_MessageListFragment", "view = " + view);
                if (view != null) {
                    View speakerBtn = view.findViewById(R.id.speaker_btn);
                    Log.i("UnifiedVVM_MessageListFragment", "speaker_btn = " + speakerBtn);
                    if (speakerBtn != null) {
                        messageAdapter.setSpeakerState((ImageView) speakerBtn, mSpeakerState);
                    }
                }
            }
        }
    };
    private TextView textView;
}
