/*
 * Hosts the voicemail list and message view fragments and routes events between them. onCreate
 * sets up the toolbar, tabs and search box. It then either reuses the list fragment found after
 * recreation or builds a list context from the intent and adds new fragments. onInstallFragment
 * stores each fragment and makes this activity its callback. Opening a message reloads the view
 * pane in two-pane mode; on one pane it replaces the list container with a view fragment on the
 * back stack, which hideMessageView undoes. Menu items and confirmation dialogs call the
 * Controller, then tell the list and view what changed. Multi-select data survives a configuration
 * change through the retained Pair, and the menu state through the saved bundle.
 */
package com.samsung.vvm.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.vvm.Controller;
import com.samsung.vvm.ICapability;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.carrier.SePlanCapability;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.permissions.BasePermissionActivity;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Main screen: the voicemail list, with the message view beside it on devices that support two
 * panes and on top of it otherwise. It takes the inbox, message, play-all and search intents that
 * UiUtilities builds. The fragments report to it as their UI controller, so getUIController()
 * returns the activity itself.
 */
public class VmailActivity extends BasePermissionActivity implements MessageListFragment.Callback,
        MessageViewFragment.Callback, FragmentInstallable {
    private static final String TAG = "UnifiedVVM_VmailActivity";
    private static final String TAG_LIST = "MessageListFragment";
    private static final String TAG_VIEW = "MessageViewFragment";
    private static final String STATE_MENU = "VmailActivity.state.menuState";

    /**
     * True when opened to play the voicemails one after another (play-all intents, or an inbox
     * intent with the watch's PLAY_ALL extra).
     */
    public boolean isPlayAllModeActive;
    /**
     * Whether the toolbar's overflow menu was open when the screen paused; the list reopens it
     * through openToolbarMenu() when it resumes.
     */
    public boolean menuState;
    /**
     * Items and selected ids of a list in multi-select mode, handed over a configuration change so
     * the next list shows the same items and selection.
     */
    public ArrayList<MessageBean> list = new ArrayList<>();
    public ArrayList<Long> selectedList = new ArrayList<>();

    /**
     * What the list shows now: one account and mailbox, or parallel arrays of them when several
     * accounts are configured, plus the search state. showMessageList replaces it.
     */
    MessageListContext mListContext;
    private MessageListFragment mListFragment;
    /**
     * Set through onInstallFragment and cleared in onUninstallFragment. Null means no message view
     * is installed.
     */
    private MessageViewFragment mMessageViewFragment;
    private boolean mIsTwoPane;
    private Toolbar mToolbar;
    private SearchView mSearchView;
    private View mTabContainer;
    /**
     * Two-element flags for whether the mailbox-full and almost-full notices were shown. The list
     * context's arrays replace them when both are present, and they travel in play-all intents.
     */
    private boolean[] mMailboxFullShownFlag = {false, false};
    private boolean[] mMailboxAlmostFullShownFlag = {false, false};
    /**
     * Only held for the fragments, which read and set it through getMaxCharToastStatus and
     * setMaxCharToastStatus.
     */
    private boolean mMaxCharToastStatus;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.debugSetWindowFlags(this);
        Intent intent = getIntent();
        // Either extra turns play-all on. In one pane, this keeps onMessageOpen from pushing a
        // message view over the list.
        isPlayAllModeActive = intent.getBooleanExtra(UiUtilities.EXTRA_IS_PLAYALL_MODE, false)
                || intent.getBooleanExtra("PLAY_ALL", false);
        mIsTwoPane = UiUtilities.isSupportingTwoPane();

        setContentView(R.layout.vmail_activity);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        setTitle(R.string.toolbar_name);
        mSearchView = findViewById(R.id.voicemail_search_view);
        mTabContainer = findViewById(R.id.bottom_tab_layout_container);
        // The message pane is in the layout either way, but it only shows in two-pane mode.
        findViewById(R.id.message_view_pane).setVisibility(mIsTwoPane ? View.VISIBLE : View.GONE);
        findViewById(R.id.tab_inbox).setOnClickListener(v -> movetoInbox());
        // The archive list needs storage access; the list asks for it and reports back through
        // onStoragePermissionResultForArchive.
        findViewById(R.id.tab_archive).setOnClickListener(v -> {
            if (mListFragment != null) {
                mListFragment.requestStoragePermission();
            }
        });
        setupSearchView();
        // Each back stack change, such as a message view pushed or popped on one pane, rebuilds
        // the options menu for the fragment now on top.
        getSupportFragmentManager().addOnBackStackChangedListener(this::invalidateOptionsMenu);

        // This is the Pair that onRetainCustomNonConfigurationInstance returned before a
        // configuration change: the list items first, the selected ids second. The unchecked cast
        // relies on that shape.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null) {
            list.addAll(((Pair<ArrayList<MessageBean>, ArrayList<Long>>) retained).first);
            selectedList.addAll(((Pair<ArrayList<MessageBean>, ArrayList<Long>>) retained).second);
        }

        // After recreation, the list fragment is found by its tag instead of being added again,
        // and its own list context is kept.
        if (savedInstanceState != null) {
            menuState = savedInstanceState.getBoolean(STATE_MENU);
            mListFragment = (MessageListFragment) getSupportFragmentManager().findFragmentByTag(TAG_LIST);
        }
        if (mListFragment != null) {
            mListContext = mListFragment.getListContext();
            mListFragment.setIsUsingTwoPane(mIsTwoPane);
        } else {
            mListContext = MessageListContext.forIntent(this, intent);
            // When the intent yields no context, the activity ends before any fragment is added.
            if (mListContext == null) {
                Log.e(TAG, "No account to show for " + intent);
                finish();
                return;
            }
            createFragments(intent);
        }
        // The context's flag arrays replace the defaults only when both are present.
        if (mListContext.getMailboxFull() != null && mListContext.getMailboxAlmostFull() != null) {
            mMailboxFullShownFlag = mListContext.getMailboxFull();
            mMailboxAlmostFullShownFlag = mListContext.getMailboxAlmostFull();
        }
        // A search list opens with the search box expanded and the query filled in, neither
        // submitted nor focused.
        if (mListContext.isSearch()) {
            mSearchView.setVisibility(View.VISIBLE);
            mSearchView.setIconified(false);
            mSearchView.setQuery(intent.getStringExtra(UiUtilities.EXTRA_QUERY_STRING), false);
            mSearchView.clearFocus();
        }
    }

    /**
     * Adds the list (and the message pane in two-pane mode), then acts on the message the intent
     * names: a tap on a "play" notification plays it in the list, any other message id opens it.
     */
    private void createFragments(Intent intent) {
        // -1 means the intent names no message.
        long messageId = intent.getLongExtra(UiUtilities.EXTRA_MESSAGE_ID, -1L);
        boolean playFromNotification = intent.getBooleanExtra(UiUtilities.EXTRA_IS_PLAY_NOTI, false);

        mListFragment = MessageListFragment.newInstance(mListContext);
        mListFragment.setIsUsingTwoPane(mIsTwoPane);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.message_list_container, mListFragment, TAG_LIST);
        if (mIsTwoPane) {
            // The two-pane view fragment starts with message id -1 and receives its message
            // through onMessageOpen.
            mMessageViewFragment = MessageViewFragment.newInstance(-1L, 0, mListContext.getPlayAllUnreadCount(), true);
            transaction.add(R.id.message_view_container, mMessageViewFragment, TAG_VIEW);
        }
        // A play request from a notification reaches both fragments before the commit, so each has
        // the id when it starts.
        if (messageId != -1L && playFromNotification) {
            mListFragment.setForcePlayMessageId(messageId);
            if (mMessageViewFragment != null) {
                mMessageViewFragment.setForcePlayMessageId(messageId);
            }
        }
        transaction.commit();
        // Any other named message is opened once the fragments are committed. The mailbox id comes
        // from the intent, or -1 when absent.
        if (messageId != -1L && !playFromNotification) {
            onMessageOpen(messageId, intent.getLongExtra(UiUtilities.EXTRA_MAILBOX_ID, -1L), mListContext.getMailboxId(), 0);
        }
    }

    /**
     * Replaces the list with one for the given context, closing a message shown over it.
     */
    private void showMessageList(MessageListContext listContext) {
        mListContext = listContext;
        // Popping first drops a one-pane message view, so the replace below acts on the list
        // container rather than on a view pushed over it.
        getSupportFragmentManager().popBackStackImmediate();
        hideMessageView();
        // A new fragment is always created, even for the same context. This is how the sort dialog
        // reloads the list.
        mListFragment = MessageListFragment.newInstance(listContext);
        mListFragment.setIsUsingTwoPane(mIsTwoPane);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.message_list_container, mListFragment, TAG_LIST).commit();
    }

    /**
     * Lists the mailboxes of the given type (0 inbox, 11 archive) of the accounts shown now.
     */
    private void showMailboxOfType(int mailboxType) {
        Controller controller = Controller.getInstance(this);
        // Google Fi names its mailboxes by their type
        if (mListContext.hasMultipleAccountsConfigured()) {
            // The account ids are cloned, so the new context does not share its array with the old
            // one.
            long[] accountIds = mListContext.mAccountIdArray.clone();
            long[] mailboxIds = new long[accountIds.length];
            for (int i = 0; i < accountIds.length; i++) {
                // Off Google Fi, each account's mailbox of the type is found through the
                // Controller, and created if missing.
                mailboxIds[i] = VolteUtility.isGoogleFi() ? mailboxType
                        : controller.findOrCreateMailboxOfType(accountIds[i], mailboxType, -1);
            }
            showMessageList(MessageListContext.forMailboxMultipleAccounts(accountIds, mailboxIds));
        } else {
            long accountId = getActualAccountId();
            showMessageList(MessageListContext.forMailbox(accountId, VolteUtility.isGoogleFi() ? mailboxType
                    : controller.findOrCreateMailboxOfType(accountId, mailboxType, -1)));
        }
    }

    private void setupSearchView() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty query is not handled here and returns false.
                if (TextUtils.isEmpty(query)) {
                    return false;
                }
                // Searches in every field (search type 0) of the mailboxes listed now
                Intent searchIntent = mListContext.hasMultipleAccountsConfigured()
                        ? UiUtilities.createSearchIntent(VmailActivity.this, mListContext.mAccountIdArray,
                                mListContext.getMailboxIdArray(), query, 0)
                        : UiUtilities.createSearchIntent(VmailActivity.this, mListContext.mAccountId,
                                mListContext.getMailboxId(), query, 0);
                startActivity(searchIntent);
                // A new search replaces the results shown now
                if (mListContext.isSearch()) {
                    finish();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Closing the box ends a search screen but only hides the box on a normal list. Returning
        // true marks the close as handled.
        mSearchView.setOnCloseListener(() -> {
            if (mListContext.isSearch()) {
                finish();
            } else {
                mSearchView.setVisibility(View.GONE);
            }
            return true;
        });
    }

    private void showSortDialog() {
        // The sort is stored under the account the list loader reads it for
        final long accountId = mListContext.mAccountId;
        // Accounts with SePlanCapability get their own list of sort options.
        String[] options = Controller.getInstance(this).getCapability(getActualAccountId()) instanceof SePlanCapability
                ? SortHelper.getSortOptionsSE(this) : SortHelper.getSortOptions(this);
        new AlertDialog.Builder(this).setTitle(R.string.sort)
                .setSingleChoiceItems(options, SortHelper.getSortType(accountId), (dialog, which) -> {
                    dialog.dismiss();
                    SortHelper.setSortType(which, accountId);
                    showMessageList(mListContext);
                }).show();
    }

    private void startPlayAll() {
        Intent playAllIntent;
        // The unheard count covers all accounts for a multi-account list, or only the list's
        // account otherwise.
        if (mListContext.hasMultipleAccountsConfigured()) {
            playAllIntent = UiUtilities.createPlayAllIntent(this, mListContext.mAccountIdArray,
                    mListContext.getMailboxIdArray(), mMailboxFullShownFlag, mMailboxAlmostFullShownFlag, null,
                    VmailContent.Message.getUnHeardMessageCount(this));
        } else {
            playAllIntent = UiUtilities.createPlayAllIntent(this, mListContext.mAccountId,
                    mListContext.getMailboxId(), mMailboxFullShownFlag, mMailboxAlmostFullShownFlag, null,
                    VmailContent.Message.getUnHeardMessageCount(this, mListContext.mAccountId));
        }
        startActivity(playAllIntent);
    }

    private void refreshMailboxes() {
        if (mListContext.hasMultipleAccountsConfigured()) {
            // The account and mailbox arrays are read by the same index, so they must have the
            // same length and matching order.
            for (int i = 0; i < mListContext.mAccountIdArray.length; i++) {
                mListFragment.onRefresh(true, mListContext.mAccountIdArray[i], mListContext.mMailboxIdArray[i]);
            }
        } else {
            mListFragment.onRefresh(true, mListContext.mAccountId, mListContext.getMailboxId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ICapability capability = Controller.getInstance(this).getCapability(getActualAccountId());
        if (mIsTwoPane) {
            // The list's menu sits on the left toolbar; once the message pane has taken the
            // action bar for the right toolbar, its menu goes there.
            mToolbar.getMenu().clear();
            capability.onCreateListOptionsMenu(getMenuInflater(), null, mToolbar);
            // When the menu passed in is the toolbar's own menu, the view menu is not inflated
            // into it as well.
            if (menu != mToolbar.getMenu()) {
                capability.onCreateViewOptionsMenu(getMenuInflater(), menu, null);
            }
        } else if (mMessageViewFragment != null) {
            capability.onCreateViewOptionsMenu(getMenuInflater(), menu, null);
        } else {
            capability.onCreateListOptionsMenu(getMenuInflater(), menu, null);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isListShown()) {
            // In two-pane mode the list items live on the toolbar menu, so that menu is prepared
            // instead of the one passed in.
            mListFragment.prepareOptionsMenu(mIsTwoPane ? mToolbar.getMenu() : menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Home goes through onBackPressed, so it closes the search box or the message view
            // first.
            onBackPressed();
            return true;
        }
        // Items of the message view go to its fragment
        if (!isListShown()) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.search) {
            mSearchView.setVisibility(View.VISIBLE);
            mSearchView.setIconified(false);
            mSearchView.requestFocus();
        } else if (id == R.id.sort) {
            showSortDialog();
        } else if (id == R.id.filters) {
            mListFragment.startFilterMode();
        } else if (id == R.id.select || id == R.id.delete) {
            // Select and delete both start the list's action mode, told apart by the item id.
            mListFragment.startActionMode(id);
        } else if (id == R.id.mark_as_heard) {
            mListFragment.enterMultiSelectMode(id);
        } else if (id == R.id.play_all) {
            startPlayAll();
        } else if (id == R.id.refresh) {
            refreshMailboxes();
        } else if (id == R.id.account_settings) {
            VolteUtility.launchSettings(this, getActualAccountId());
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private boolean isListShown() {
        // The fragment can exist with no view, such as when a one-pane message view has replaced
        // it in the container.
        return mListFragment != null && mListFragment.getView() != null;
    }

    @Override
    public void onBackPressed() {
        // A search box opened on a normal list closes first and uses up the press. On a search
        // screen, back goes on as usual.
        if (!mListContext.isSearch() && mSearchView.getVisibility() == View.VISIBLE) {
            mSearchView.setVisibility(View.GONE);
            return;
        }
        if (mMessageViewFragment != null) {
            mMessageViewFragment.onBackPressed();
            // The view fragment handles back first and may then ask for the whole activity to
            // close.
            if (mMessageViewFragment.getFinishOnBackPressed()) {
                finish();
                return;
            }
        }
        // Pops a message shown over the list, or leaves the screen
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMessageViewFragment != null) {
            mMessageViewFragment.onActivityResumed();
        }
    }

    @Override
    protected void onPause() {
        // The overflow state is read before super.onPause, and onSaveInstanceState stores it.
        menuState = mToolbar.isOverflowMenuShowing();
        if (mMessageViewFragment != null) {
            mMessageViewFragment.onActivityPaused();
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mMessageViewFragment != null) {
            mMessageViewFragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_MENU, menuState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only a list in selection mode with data hands anything over. Otherwise nothing is
        // retained and the new list starts fresh.
        if (mListFragment == null || !mListFragment.isInSelectionMode() || mListFragment.getListData() == null) {
            return null;
        }
        ArrayList<Long> selectedIds = new ArrayList<>();
        for (MessageBean bean : mListFragment.getListData()) {
            // Header rows are skipped, so only message rows give selected ids.
            if (!bean.isHeader() && bean.isSelected()) {
                selectedIds.add(bean.getId());
            }
        }
        // The items go into a new ArrayList, so later changes to the fragment's list do not reach
        // the handed-over copy.
        return new Pair<>(new ArrayList<>(mListFragment.getListData()), selectedIds);
    }

    public VmailActivity getUIController() {
        return this;
    }

    public MessageViewFragment getMessageViewFragment() {
        return mMessageViewFragment;
    }

    /**
     * The account of the list, or the default account when the list is not of one account.
     */
    public long getActualAccountId() {
        long accountId = mListContext != null ? mListContext.mAccountId : -1L;
        // A null list context gives -1 here, so the default account is used.
        return Account.isNormalAccount(accountId) ? accountId : Account.getDefaultAccountId(this);
    }

    public SearchView getVoiceMailSearchView() {
        return mSearchView;
    }

    public void openToolbarMenu() {
        // Posted to run on the toolbar's message queue after the current work, not at once.
        mToolbar.post(() -> mToolbar.showOverflowMenu());
    }

    public void requestPermission(EnumPermission permission) {
        checkAndRequestPermissions(permission);
    }

    /**
     * Shows the count of unheard voicemails of the given account, or of all accounts for -1, under
     * the title.
     */
    public void updateUnreadCountBadge(long accountId) {
        int count = accountId == -1L ? VmailContent.Message.getUnHeardMessageCount(this)
                : VmailContent.Message.getUnHeardMessageCount(this, accountId);
        // A count of zero or less shows the no-new text. A count of 3 is formatted into the
        // no_of_new_voicemails string.
        mToolbar.setSubtitle(count <= 0 ? getString(R.string.no_new_voicemail)
                : String.format(getString(R.string.no_of_new_voicemails), count));
    }

    @Override
    protected void onStoragePermissionResult(EnumPermission permission, boolean granted) {
        super.onStoragePermissionResult(permission, granted);
        // Each fragment receives the result only while it is added.
        if (mListFragment != null && mListFragment.isAdded()) {
            mListFragment.onStoragePermissionResult(granted);
        }
        if (mMessageViewFragment != null && mMessageViewFragment.isAdded()) {
            mMessageViewFragment.handlePermissionResult(granted);
        }
    }

    public void onStoragePermissionResultForArchive(boolean granted) {
        // A denial leaves the current list as it is.
        if (granted) {
            showMailboxOfType(11);
        }
    }

    public void movetoInbox() {
        // Type 0 is the inbox.
        showMailboxOfType(0);
    }

    @Override
    public void onInstallFragment(Fragment fragment) {
        if (fragment instanceof MessageListFragment) {
            mListFragment = (MessageListFragment) fragment;
            // Storing the fragment here also makes this activity its callback.
            mListFragment.setCallback(this);
        } else if (fragment instanceof MessageViewFragment) {
            mMessageViewFragment = (MessageViewFragment) fragment;
            mMessageViewFragment.setCallback(this);
        }
    }

    @Override
    public void onUninstallFragment(Fragment fragment) {
        // The list is kept: a message shown over it only takes its view for a while
        if (fragment == mMessageViewFragment) {
            mMessageViewFragment = null;
            // On one pane, the tabs that were hidden when a message view was pushed come back.
            if (!mIsTwoPane) {
                mTabContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    // MessageListFragment.Callback and MessageViewFragment.Callback

    @Override
    public void onMessageOpen(long messageId, long mailboxId, long currentMailboxId, int currentMailboxType) {
        if (mListFragment != null) {
            // The list marks the message as selected whether or not a view exists.
            mListFragment.setSelectedMessage(messageId);
        }
        if (mMessageViewFragment != null) {
            // An installed view loads the message in place, with no move direction.
            mMessageViewFragment.reloadMessageWithId(messageId, 0, MessageViewFragmentBase.MOVE_DIRECTION.NONE, mIsTwoPane);
        } else if (!mIsTwoPane && !isPlayAllModeActive) {
            // One pane: the message covers the list until back is pressed. Play-all plays in the
            // list itself.
            mTabContainer.setVisibility(View.GONE);
            // The one-pane view is built with false as its last argument, where the two-pane view
            // in createFragments gets true.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.message_list_container, MessageViewFragment.newInstance(messageId, 0,
                            mListContext.getPlayAllUnreadCount(), false), TAG_VIEW)
                    .addToBackStack(null).commit();
        }
    }

    @Override
    public void hideMessageView() {
        if (mMessageViewFragment == null) {
            return;
        }
        if (mIsTwoPane) {
            mMessageViewFragment.pausePlayBack();
            mMessageViewFragment.showEmptyView();
        } else {
            // One pane pops the back stack entry that pushed the view, which brings the list back.
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Nothing on this screen accepts a dragged message.
     */
    @Override
    public boolean onDragStarted() {
        return false;
    }

    @Override
    public void onDragEnded() {
    }

    /**
     * The ids the dialogs act on: the given set, or the one message the message view names.
     */
    private static long[] toIds(Set<Long> msgIds, long messageId) {
        if (msgIds != null && !msgIds.isEmpty()) {
            return Utility.toPrimitiveLongArray(msgIds);
        }
        // A null or empty set with messageId 42 gives {42}. With -1 it gives an empty array, and
        // each dialog method then returns without showing anything.
        return messageId == -1L ? new long[0] : new long[]{messageId};
    }

    /**
     * After a confirmed action the selection mode ends; deleted or archived messages also leave
     * the message view.
     */
    private void onActionConfirmed(long[] ids, boolean messagesLeave) {
        if (mListFragment != null && mListFragment.isInSelectionMode()) {
            mListFragment.exitMultiSelectMode();
        }
        if (messagesLeave) {
            // The ids are boxed into a set for onAdvancingOpAccepted, which hides the view when it
            // shows one of them.
            Set<Long> msgList = new HashSet<>();
            for (long id : ids) {
                msgList.add(id);
            }
            onAdvancingOpAccepted(msgList);
        }
    }

    @Override
    public void showDeleteDialog(Set<Long> msgIds, String message, long messageId) {
        final long[] ids = toIds(msgIds, messageId);
        if (ids.length == 0) {
            return;
        }
        // Confirming deletes through the Controller, then ends selection mode and closes the view
        // if it showed a deleted message.
        VolteUtility.showDoubleButtonDeleteDialog(this, message, (dialog, which) -> {
            Controller.getInstance(this).deleteMessages(ids);
            onActionConfirmed(ids, true);
        }, null).show();
    }

    @Override
    public void showArchiveWarningDialog(Set<Long> msgIds, String message, long messageId) {
        final long[] ids = toIds(msgIds, messageId);
        if (ids.length == 0) {
            return;
        }
        VolteUtility.showDoubleButtonDialog(this, message, (dialog, which) -> {
            // Archived messages are treated like deleted ones and leave the view.
            Controller.getInstance(this).archiveMessages(ids, false);
            onActionConfirmed(ids, true);
        }, null).show();
    }

    @Override
    public void showMarkAsHeardWarningDialog(Set<Long> msgIds, String message, long messageId) {
        final long[] ids = toIds(msgIds, messageId);
        if (ids.length == 0) {
            return;
        }
        VolteUtility.showDoubleButtonDialog(this, message, (dialog, which) -> {
            // Marking messages heard keeps them in the list, so the view stays open.
            Controller.getInstance(this).markMessagesAsRead(ids);
            onActionConfirmed(ids, false);
        }, null).show();
    }

    @Override
    public void showMarkAsUnHeardWarningDialog(Set<Long> msgIds, String message, long messageId) {
        final long[] ids = toIds(msgIds, messageId);
        if (ids.length == 0) {
            return;
        }
        VolteUtility.showDoubleButtonDialog(this, message, (dialog, which) -> {
            Controller.getInstance(this).markMessagesAsUnRead(ids);
            onActionConfirmed(ids, false);
            // A single message marked unheard from the view, with no id set given, also closes the
            // view through onMessageSetUnread.
            if (msgIds == null) {
                onMessageSetUnread();
            }
        }, null).show();
    }

    @Override
    public void showMarkAsStarredWarningDialog(Set<Long> msgIds, String message, long messageId) {
        final long[] ids = toIds(msgIds, messageId);
        if (ids.length == 0) {
            return;
        }
        VolteUtility.showDoubleButtonDialog(this, message, (dialog, which) -> {
            // Starring, like unstarring below, keeps the messages, so only selection mode ends.
            Controller.getInstance(this).markMessagesAsStar(ids);
            onActionConfirmed(ids, false);
        }, null).show();
    }

    @Override
    public void showMarkAsUnStarredWarningDialog(Set<Long> msgIds, String message, long messageId) {
        final long[] ids = toIds(msgIds, messageId);
        if (ids.length == 0) {
            return;
        }
        VolteUtility.showDoubleButtonDialog(this, message, (dialog, which) -> {
            Controller.getInstance(this).markMessagesAsUnstar(ids);
            onActionConfirmed(ids, false);
        }, null).show();
    }

    /**
     * On the first load the screen has nothing to show and closes.
     */
    @Override
    public void onMailboxNotFound(boolean finishSelf) {
        Log.i(TAG, "onMailboxNotFound finishSelf=" + finishSelf);
        if (finishSelf) {
            finish();
        }
    }

    @Override
    public boolean[] getMailboxFullShownFlag() {
        return mMailboxFullShownFlag;
    }

    @Override
    public void setMailboxFullShownFlag(boolean[] isMailboxFullsShown) {
        mMailboxFullShownFlag = isMailboxFullsShown;
    }

    @Override
    public boolean[] getMailboxAlmostFullShownFlag() {
        return mMailboxAlmostFullShownFlag;
    }

    @Override
    public void setMailboxAlmostFullShownFlag(boolean[] isMailboxAlmostFullsShown) {
        mMailboxAlmostFullShownFlag = isMailboxAlmostFullsShown;
    }

    /**
     * The list was in multi-select mode before it was recreated. Without carried-over items the
     * list would not restart the mode itself, so it is started here.
     */
    @Override
    public void callMultiSelectModeAfterRestore() {
        if (list.isEmpty() && mListFragment != null) {
            mListFragment.startActionMode(1);
        }
    }

    @Override
    public void exitMultiSelectMode() {
        if (mListFragment != null) {
            mListFragment.exitMultiSelectMode();
        }
    }

    /**
     * Messages that leave the list also leave the message view.
     */
    @Override
    public void onAdvancingOpAccepted(Set<Long> msgList) {
        // Only the message in the view matters here. Other ids in the set leave the list without
        // touching the view.
        if (mMessageViewFragment != null && msgList.contains(mMessageViewFragment.getMessageId())) {
            hideMessageView();
        }
    }

    @Override
    public boolean onMoveToNewer() {
        return moveToAdjacentMessage(false);
    }

    @Override
    public boolean onMoveToOlder() {
        return moveToAdjacentMessage(true);
    }

    /**
     * Shows the message next to the one in the view, in list order (newest first), and keeps
     * play-all going. Returns false when there is none.
     */
    private boolean moveToAdjacentMessage(boolean older) {
        if (mMessageViewFragment == null || mListFragment == null || mListFragment.getListData() == null) {
            return false;
        }
        ArrayList<MessageBean> beans = mListFragment.getListData();
        // Older messages sit further down the list (+1), and newer ones further up (-1).
        int step = older ? 1 : -1;
        for (int i = 0; i < beans.size(); i++) {
            // Finds the non-header row of the message the view shows.
            if (beans.get(i).isHeader() || beans.get(i).getId() != mMessageViewFragment.getMessageId()) {
                continue;
            }
            // Walks from that row in the step direction, skipping headers, until the list edge.
            // With rows [header, 7, header, 5], 7 shown and older requested, the result is 5.
            for (int j = i + step; j >= 0 && j < beans.size(); j += step) {
                if (!beans.get(j).isHeader()) {
                    mListFragment.setSelectedMessage(beans.get(j).getId());
                    // A view in play-all mode reloads with 2 in place of 0, along with the
                    // direction of the move.
                    mMessageViewFragment.reloadMessageWithId(beans.get(j).getId(),
                            mMessageViewFragment.isPlayAllMode() ? 2 : 0,
                            older ? MessageViewFragmentBase.MOVE_DIRECTION.MOVE_OLDER
                                    : MessageViewFragmentBase.MOVE_DIRECTION.MOVE_NEWER, mIsTwoPane);
                    return true;
                }
            }
            // The shown message has no neighbor in that direction, so nothing moves.
            return false;
        }
        return false;
    }

    @Override
    public void onLoadMessageError() {
        hideMessageView();
    }

    @Override
    public void onMessageNotExists() {
        hideMessageView();
    }

    @Override
    public void onLoadMessageFinished() {
        invalidateOptionsMenu();
    }

    @Override
    public boolean getMaxCharToastStatus() {
        return mMaxCharToastStatus;
    }

    @Override
    public void setMaxCharToastStatus(boolean maxCharToastStatus) {
        mMaxCharToastStatus = maxCharToastStatus;
    }

    @Override
    public void callRefreshActionBar() {
        invalidateOptionsMenu();
    }

    /**
     * True while the unheard-voicemail view (mailbox -3) is listed.
     */
    @Override
    public boolean isMailBoxUnheard() {
        return mListContext != null && mListContext.getMailboxId() == -3L;
    }

    @Override
    public void onCalendarLinkClicked(long epochTime) {
        // Builds the calendar provider's time uri with the epoch millis appended, such as
        // time/1000 for 1000 ms, and opens it with a view intent.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon().appendPath("time");
        ContentUris.appendId(builder, epochTime);
        startActivity(new Intent(Intent.ACTION_VIEW).setData(builder.build()));
    }

    @Override
    public void onMailboxSelected(long accountId, long mailboxId, boolean swipeDirection) {
        // Shows the chosen mailbox as a single-account list, replacing the current one.
        showMessageList(MessageListContext.forMailbox(accountId, mailboxId));
    }

    @Override
    public void onMessageSetUnread() {
        // A message set unheard is closed in the view.
        hideMessageView();
    }

    @Override
    public void onBeforeMessageGone() {
        // The view closes before its message goes away.
        hideMessageView();
    }
}
