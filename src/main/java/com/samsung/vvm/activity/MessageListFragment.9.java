package com.samsung.vvm.activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.utils.Log;
import java.util.ArrayList;
import java.util.Set;

/**
 * Fragment showing the message list, with an action mode for multi-select and a bottom navigation
 * menu whose items change with the selection.
 */
public class MessageListFragment extends Fragment implements ExpandableMessageAdapter.Callback, View.OnDragListener {
    private final VmailAsyncTask.Tracker asyncTaskTracker = new VmailAsyncTask.Tracker();

    private BottomNavigationView bottomNavigation;
    private AppCompatActivity activity;
    private View contentView2;
    private Controller controller;
    /**
     * Starts as the no-op callback, so callers can use it without a null check before a real one
     * is set.
     */
    private Callback callback = NoOpCallback.INSTANCE;

    private boolean attached = false;
    private boolean isLoaderActive = false;
    private boolean deleteActionActive = false;
    private boolean hasPreselectedList = false;
    /**
     * True only between onCreateActionMode finishing and onDestroyActionMode.
     */
    public boolean mActionModeActive = false;

    private TextView countTextView;
    private TextView actionButtonText;
    private MessageListContext listContext;
    private ExpandableMessageAdapter messageAdapter;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private Menu bottomMenu;
    private LinearLayout bottomContainer;
    private CheckBox checkBox;
    private boolean filterSim1;
    private Player player;
    private boolean speakerOn;
    private ArrayList<MessageBean> filteredMessages;

    /**
     * Looks up the mailbox type off the main thread, then passes it to the callback together with
     * the message and mailbox ids.
     */
    private class OpenMessageTask extends VmailAsyncTask<Void, Void, Integer> {

        private final long messageId;
        private final long mailboxId;

        public OpenMessageTask(final long mailboxId, final long messageId) {
            // Registers the task with the fragment's tracker.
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
            // A null result means nothing is opened.
            if (mailboxType == null) {
                return;
            }

            callback.onMessageOpen(messageId, mailboxId, getMailboxId(), mailboxType);
        }
    }

    // Bottom menu item ids: 3 = mark all heard, 4 = mark unheard, 5 = star, 6 = unstar.
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Groups are collapsed and sweep actions turned off for as long as multi-select lasts;
            // onDestroyActionMode turns sweep back on.
            collapseAllGroups();
            setSweepActionEnabled(false);
            controller.getCapability(getAccountId())
                    .onCreateActionModeListMenu(getActivity().getMenuInflater(), menu);

            // Kept so the selection listeners can invalidate the mode and onDestroyActionMode can
            // clear it.
            MessageListFragment.this.actionMode = mode;

            setupActionModeViews(mode);
            // bottomContainer is hidden only when a bottom navigation exists; onDestroyActionMode
            // restores it under the same condition.
            if (bottomNavigation != null) {
                bottomContainer.setVisibility(View.GONE);
                tempCreateBottomNavigationMenu();
                inflateBottomNavigationMenu();
                doPrepareActionMode();
            }

            mActionModeActive = true;

            return true;
        }

        public void bindSelectionMenu(View customView) {

            countTextView = (TextView) customView.findViewById(R.id.selection_menu);
            // Tapping the count text toggles select-all. setChecked does not fire the checkbox's
            // click listener, so onCheckboxClicked is called here directly.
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

        public void bindSelectAllCheckBox(View customView) {
            checkBox = (CheckBox) customView.findViewById(R.id.check);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A CompoundButton toggles itself before its click listener runs, so this is
                    // already the new state.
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
                    // getResources fails once the fragment is detached, so tint changes are
                    // skipped then.
                    if (!isHostActive()) {
                        return;
                    }
                    buttonView.setButtonTintList(isChecked ? getResources().getColorStateList(R.color.selectall_checkbox_selected) : getResources().getColorStateList(R.color.selectall_checkbox_default));
                }
            });
        }

        public void updateActionModeState() {
            int count = messageAdapter.getSelectedCount();
            // With a preselected list, the first non-empty selection resets the bottom menu to its
            // empty-selection layout once; the flag then stays cleared.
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

            // This runs last, so in the archive list save, mark-all-heard and mark-unheard stay
            // out of the menu whatever the steps above set.
            if (isArchiveBoxList()) {
                bottomMenu.removeItem(R.id.bottom_save);
                bottomMenu.removeItem(3);
                bottomMenu.removeItem(4);
            }
        }

        /**
         * Leaves delete and save present but disabled, item 4 and item 5 present but hidden, and
         * items 3 and 6 removed.
         */
        private void switchToEmptySelectionMode() {
            Log.i("UnifiedVVM_MessageListFragment", "selectedCount is  0");
            if (bottomMenu.findItem(R.id.bottom_save) != null) {
                bottomMenu.findItem(R.id.bottom_save).setVisible(false);
                bottomMenu.findItem(R.id.bottom_save).setEnabled(false);

            }
            if (bottomMenu.findItem(R.id.bottom_delete) == null) {
                // Flags 6 combine SHOW_AS_ACTION_ALWAYS (2) and SHOW_AS_ACTION_WITH_TEXT (4). The
                // third argument of add sets the item's position in the menu.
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

        private void updateMenuForSelection() {
            int selectedReadState = isSelectionContainReadMode();
            int selectedStarMode = isSelectionContainsStar();

            // Read state 1 shows mark-unheard (4) and 2 shows mark-all-heard (3). Any other value
            // leaves the same menu as 2.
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

            // Star state 2 shows star (5) and 1 shows unstar (6). Any other value keeps item 5
            // hidden and removes item 6.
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
                // Removed as well as hidden, so that findItem(4) == null means "not shown"
                // everywhere else.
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
                // Removed as well as hidden, so that findItem(3) == null means "not shown"
                // everywhere else.
                bottomMenu.removeItem(3);
            }
        }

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
         * Unlike the read default, the star default shows neither star item.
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
            // After a configuration change the flag is consumed and multi-select is kept so it can
            // be restored. Otherwise it is exited. A search list exits in both cases.
            if (Preference.getBoolean("isConfigurationChange", -1L)) {
                Preference.putBoolean("isConfigurationChange", false, -1L);
            } else {
                exitMultiSelectMode();
            }
            if (listContext.isSearch()) {
                exitMultiSelectMode();
            }

            // Cleared so that the next onCreateActionMode rebuilds the bottom menu from scratch.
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
            // While the loader is active the menus are left untouched.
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

            // With nothing selected the delete-only filtering below is skipped.
            if (selectedSize == 0) {
                Log.i("UnifiedVVM_MessageListFragment", "total msg 0");
                updateActionModeState();
                return true;
            }

            // In delete mode only the delete item stays visible in the action bar menu.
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
    }

    /**
     * Archive result whose callback does nothing.
     */
    private class NoOpArchiveResult extends Controller.Result {
        @Override
        public void archiveMessageCallBack(MessagingException result, long messageId,
                                           long newMessageId, int requestType) {
            //No Op
        }
    }

    /**
     * Default callback used whenever no real one is set. Methods do nothing, and onDragStarted
     * reports that no drag started.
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
            // A new array is returned on each call, so values passed to the setter are never read
            // back.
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
     * Host side of the fragment: opening messages, drag events, confirmation dialogs and
     * mailbox-full flags.
     */
    public interface Callback {
        int TYPE_REGULAR = 0;
        int TYPE_DRAFT = 1;
        int TYPE_TRASH = 2;

        /**
         * currentMailboxType is the value OpenMessageTask computes for mailboxId. currentMailboxId
         * comes from getMailboxId().
         */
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

        /**
         * The no-op callback returns two-element arrays here.
         */
        public boolean[] getMailboxFullShownFlag();

        public void setMailboxFullShownFlag(boolean[] isMailboxFullsShown);

        public boolean[] getMailboxAlmostFullShownFlag();

        public void setMailboxAlmostFullShownFlag(boolean[] isMailboxAlmostFullsShown);

        public void callMultiSelectModeAfterRestore();

        public void exitMultiSelectMode();

        public void onAdvancingOpAccepted(Set<Long> msgList);
    }

    /**
     * A single-method interface, so it can be implemented with a lambda.
     */
    @FunctionalInterface
    public interface VoiceMailDataChangeListener {
        void onDataLoaded();
    }
}
