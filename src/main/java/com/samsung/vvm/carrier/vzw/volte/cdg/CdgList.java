/*
 * Shows one account's CDG groups in a list fed by a CursorLoader, with a switch per row to
 * activate or deactivate a group and text marking rows whose upload status is 2 or 8. Tapping a
 * row opens CdgGroupInfo, and a long press starts a multi-select action mode whose bottom
 * navigation offers delete and retry. Controller results come back through GreetingResultCallback,
 * which dismisses the loading dialog and refreshes lists. The selectedIds set is shared by the
 * adapter, the action mode and the bottom menu, and it is saved so the selection survives
 * recreation.
 */
package com.samsung.vvm.carrier.vzw.volte.cdg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.samsung.vvm.Controller;
import com.samsung.vvm.ControllerResultUiThreadWrapper;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.ViewUtils;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.CdgGroup;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.permissions.BasePermissionActivity;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.Util;
import com.samsung.vvm.widget.OffsetUpdateListener;
import com.samsung.vvm.widget.RoundedCornerListView;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * CdgList activity for creating , deleting and activating/deactivating
 * cdg messages
 */

public class CdgList extends BasePermissionActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private final static String TAG = "UnifiedVVM_CdgList";

    /**
     * Column-to-view mapping handed to SimpleCursorAdapter; bindView is overridden and fills both
     * views itself, also reading groupName, uploadStatus and _id, which are not in this list.
     */
    private final static String[] listProjection = { "displayName", "isActive" };
    private final static int[] rowViewIds = { R.id.group_name, R.id.active_icon };

    /**
     * Created in onCreate with no cursor; it gets rows only when onLoadFinished swaps in the
     * loader's cursor.
     */
    private CdgGroupAdapter adapter;
    /**
     * Read from the "accountId" intent extra in onCreate before the loader starts, because
     * onCreateLoader builds its query from this value; -1 means the extra was absent.
     */
    private long accountId = -1;
    private Context context;
    private Controller controller;
    private TextView headingView;
    private LinearLayout noGroupsLayout;
    private ProgressDialog progressDialog;
    private RoundedCornerListView listView;
    private TextView selectAllView, unselectAllView;

    private ActionMode actionMode;

    /**
     * True between onCreateActionMode and onDestroyActionMode; bindView and the row click listener
     * read it to choose between selection checkboxes and the normal switch behaviour.
     */
    private boolean inActionMode = false;
    /**
     * Non-null while an action mode started by startActionMode is running; the long-click listener
     * and updateTitle guards test it to tell whether selection mode is on.
     */
    private ActionModeCallback actionModeCallback;

    private SwitchCompat activeSwitch;
    private TextView customGreetingView;
    private CheckBox checkmarkBox, selectAllCheckBox;
    private TextView selectionMenuView;
    private BottomNavigationView bottomNavigation;
    private Menu bottomMenu;
    /**
     * Ids of the rows ticked in action mode, keyed by group id rather than list position so a
     * selection still matches after the cursor is reloaded or the activity is recreated.
     */
    private CopyOnWriteArraySet<Long> selectedIds = new CopyOnWriteArraySet<>();
    /**
     * Ids of groups whose last bound row showed upload status 2 or 8; bindView keeps it current
     * and the action mode reads it to decide whether Retry is shown.
     */
    private CopyOnWriteArraySet<Long> failedIds = new CopyOnWriteArraySet<>();

    /**
     * Registered with the controller in onCreate and removed in onDestroy; the Handler is created
     * when the activity instance is constructed.
     */
    private Controller.Result controllerResult = new ControllerResultUiThreadWrapper<>(new Handler(), new GreetingResultCallback());
    private MenuItem retryItem;
    private CollapsingToolbarLayout collapsingToolbar;
    private OffsetUpdateListener offsetListener;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private AppBarLayout appBarLayout;
    private boolean collapsed;

    /**
     * Shows at most one progress dialog at a time; a second call while the field is set does
     * nothing. Cancelling the dialog closes it and finishes the whole activity.
     */
    private final void createProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = VolteUtility.createProgressDialog(message, true, this);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissProgressDialog();
                    finish();
                }
            });
            progressDialog.show();
        }
    }

    /**
     * The field is cleared only when a showing dialog is dismissed, so createProgressDialog can
     * build a new one afterwards.
     */
    private final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Receives controller results for this screen. Mailbox updates for the greetings mailbox end
     * the loading dialog, either with an error dialog or when progress reaches 100, and greeting
     * events either refresh the greetings list or fetch the mailing list.
     */
    class GreetingResultCallback extends Controller.Result {

        public GreetingResultCallback() {
        }

        @Override
        public void updateMailboxCallback(MessagingException result, long accountId, long mailboxId, int progress,
                int numNewMessages, ArrayList<Long> addedMessages, boolean isLastMessage, boolean isGreetingEvent) {
            // Greeting events are handled by greetingUpdated, so they are dropped here.
            if (isGreetingEvent) {
                Log.i(TAG, "updateMailboxCallback for ev=GU received on this screen");
                return;
            }
            // 10 is the greetings mailbox type
            Mailbox mailbox = Mailbox.restoreMailboxOfType(Vmail.getAppContext(), accountId, 10);
            // Only updates for this account's greetings mailbox concern this screen; an update for
            // another mailbox id is only logged.
            if (mailbox != null && mailbox.mId == mailboxId) {
                if (result != null) {
                    dismissProgressDialog();
                    showErrorDialog(result);
                } else if (progress == 100) {
                    dismissProgressDialog();
                }
            } else {
                Log.i(TAG, "updatemailbox for mailboxId=" + mailboxId + " which is not greetings");
            }
        }

        @Override
        public void greetingUpdated(long accountId, String event) {
            // The "GU" event, matched case-insensitively, refreshes the greetings list for this
            // screen's account; any other event looks up the greetings mailbox of the callback's
            // account and fetches its mailing list, doing nothing if that mailbox is absent.
            if ("GU".equalsIgnoreCase(event)) {
                VolteUtility.updateGreetingsList(Vmail.getAppContext(), CdgList.this.accountId, false,
                        true);
            } else {
                Mailbox mailbox = Mailbox.restoreMailboxOfType(CdgList.this.context, accountId, 10);
                if (mailbox != null) {
                    Controller.getInstance(CdgList.this.context).getMailingList(
                            Account.restoreAccountWithId(CdgList.this.context, accountId), mailbox.mId);
                }
            }
        }
    }

    private void showErrorDialog(MessagingException result) {
        AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(this, result.getMessage(), null);
        builder.show();
    }

    /**
     * Sends an activate or deactivate request only when it would change something: it returns if
     * the group row is gone, if its stored state already equals the requested one, or if the group
     * has no valid greeting message attached.
     */
    private void updateCdgActiveStatus(boolean isActive, long dbCdgId) {
        Log.i(TAG, "updateCdgActiveStatus activate=" + isActive + " cdgId=" + dbCdgId);
        CdgGroup group = CdgGroup.restoreCdgGroupWithId(context, dbCdgId);
        if (group == null) {
            Log.e(TAG, "cdg group is null.Logical issue on client");
            return;
        }
        boolean isCurrentlyActive = group.isActiveCdg();
        if (isCurrentlyActive == isActive) {
            Log.i(TAG, "## Current status is same as switch status ##");
            return;
        }
        if (!VmailContent.Message.isValidMessageId(group.mMessageKey)) {
            Log.i(TAG, "## No valid greeting attached ##");
            return;
        }
        Controller.getInstance(context).activateDeactivateCdg(accountId, group, isActive);
    }

    /**
     * Binds group rows and owns the selection toggle. Rows are built from the current cursor
     * position, so getGroupAt and toggleSelection work on list positions and then store the group
     * id.
     */
    class CdgGroupAdapter extends SimpleCursorAdapter {

        public CdgGroupAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        /**
         * Statuses 2 and 8 show the two upload-failed lines and add the id to failedIds; any other
         * status hides them and drops the id, so failedIds follows the latest bind of each row.
         */
        private void updateUploadStatus(View v, int uploadStatus, long cdgId) {
            TextView textView1 = (TextView) v.findViewById(R.id.upload_status_text_1);
            TextView textView2 = (TextView) v.findViewById(R.id.upload_status_text_2);
            if (uploadStatus == 2 || uploadStatus == 8) {
                failedIds.add(cdgId);
                textView1.setVisibility(View.VISIBLE);
                textView1.setText(getString(R.string.cdg_greetings_upload_failed_1));
                textView2.setVisibility(View.VISIBLE);
                textView2.setText(getString(R.string.cdg_greetings_upload_failed_2));
            } else {
                textView1.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);
                if (failedIds.contains(cdgId)) {
                    failedIds.remove(cdgId);
                }
            }
        }

        @Override
        public void bindView(View v, Context context, Cursor cursor) {
            if (cursor != null) {
                String displayName = cursor
                        .getString(cursor.getColumnIndex("displayName"));
                // Falls back to the groupName column when no display name is stored.
                if (TextUtils.isEmpty(displayName)) {
                    displayName = cursor.getString(cursor.getColumnIndex("groupName"));
                }
                TextView name = (TextView) v.findViewById(R.id.group_name);
                name.setText(displayName);
                int active_status = cursor.getInt(cursor.getColumnIndex("isActive"));
                activeSwitch = (SwitchCompat) v.findViewById(R.id.active_icon);
                // The row position is stored on the switch so the listener can find its group even
                // though row views are reused for other positions.
                activeSwitch.setTag(cursor.getPosition());
                // The listener is attached before setChecked below, so binding can fire it;
                // updateCdgActiveStatus returns at once when the stored state already matches, so
                // a rebind alone sends no request.
                activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Integer position = (Integer) buttonView.getTag();
                        if (position != null) {
                            // retrieve id of group to update.
                            CdgGroup group = adapter.getGroupAt(position);
                            if (VmailContent.Message.isValidMessageId(group.mMessageKey)) {
                                updateCdgActiveStatus(isChecked, group.mId);
                            } else {
                                // Turning on a group with no valid greeting does not activate it:
                                // the listener is detached, the list is rebound so the switch
                                // returns to the stored state, and the group info screen is opened
                                // with the switch-click flag set.
                                if (isChecked) {
                                    activeSwitch.setOnCheckedChangeListener(null);
                                    adapter.notifyDataSetChanged();
                                    openGroupInfo(group.mId, true);
                                }
                            }
                        }
                    }
                });
                activeSwitch.setChecked(1 == active_status);
                long cdgId = cursor.getLong(cursor.getColumnIndex("_id"));
                int uploadStatus = cursor.getInt(cursor.getColumnIndex("uploadStatus"));
                updateUploadStatus(v, uploadStatus, cdgId);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) name
                        .getLayoutParams();
                // Outside action mode the name is pinned to the parent's left edge; in action mode
                // the rule is removed to make room for the checkbox.
                if (inActionMode == false) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else {
                    params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

                checkmarkBox = (CheckBox) v.findViewById(R.id.checkmark);
                CdgGroup cdg = adapter.getGroupAt(cursor.getPosition());
                if (selectedIds.contains(cdg.mId))
                    checkmarkBox.setChecked(true);
                else
                    checkmarkBox.setChecked(false);
                if (inActionMode) {
                    checkmarkBox.setVisibility(View.VISIBLE);
                    // When every row is selected, the popup offers only Unselect all; for example
                    // 3 selected of 3 rows.
                    if (selectedIds.size() == adapter.getCount()) {
                        enableUnselectAll();
                    }
                } else {
                    activeSwitch.setVisibility(View.VISIBLE);
                    checkmarkBox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * getItem moves the adapter's cursor to the given position and returns it, and the group
         * is read from that row.
         */
        public CdgGroup getGroupAt(int index) {
            Cursor cursor = (Cursor) getItem(index);
            return VmailContent.getContent(cursor, CdgGroup.class);
        }

        /**
         * Flips the group's id in selectedIds and then syncs the select-all controls: with 4 rows,
         * selecting the fourth makes size 4 equal count 4, which checks the select-all box and
         * enables only Unselect all. The list is rebound so checkboxes match.
         */
        public void toggleSelection(int position) {
            CdgGroup cdg = adapter.getGroupAt(position);
            if (cdg == null) {
                return;
            }
            long cdgId = cdg.mId;
            if (selectedIds.contains(cdgId))
                selectedIds.remove(cdgId);
            else
                selectedIds.add(cdgId);
            if (actionModeCallback != null) {
                updateTitle();
            }
            if (selectedIds.size() == adapter.getCount()) {
                enableUnselectAll();
                selectAllCheckBox.setChecked(true);
            } else {
                enableSelectAll();
                selectAllCheckBox.setChecked(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A count of 0 shows the empty-state layout and hides the list; otherwise the heading gets the
     * count and the account's limit, for example 3 groups and a maxCdg of 10 give the title
     * followed by " (3/10)".
     */
    private void showCdgCount(int count) {
        if (count == 0) {
            headingView.setVisibility(View.GONE);
            noGroupsLayout.setVisibility(View.VISIBLE);
            customGreetingView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            headingView.setVisibility(View.VISIBLE);
            noGroupsLayout.setVisibility(View.GONE);
            customGreetingView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            String appendText = getString(R.string.cdg_greetings_title);
            String plusCount = " (" + count + "/" + controller.getCapability(accountId).maxCdg() + ")";
            String title = appendText + plusCount;
            headingView.setText(title);
        }
    }

    /**
     * Builds the action mode's custom bar: a select-all checkbox whose tint follows its checked
     * state, a selection label routed through onClick, and a popup with Select all and Unselect
     * all entries that each reset the whole selection and refresh the action mode.
     */
    private void setupActionModeView(final ActionMode actionMode) {
        View customView = ViewUtils.inflate(context, R.layout.selection_mode_dropdown);
        View selectAllPopupView = ViewUtils.inflate(context, R.layout.simple_popup_layout);

        actionMode.setCustomView(customView);
        selectAllCheckBox = (CheckBox) customView.findViewById(R.id.check);
        selectAllCheckBox.setOnClickListener(this);
        selectAllCheckBox.setButtonTintList(getResources().getColorStateList(R.color.selectall_checkbox_default));
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int color_id = isChecked ? R.color.selectall_checkbox_selected
                        : R.color.selectall_checkbox_default;
                buttonView.setButtonTintList(getResources().getColorStateList(color_id));
            }
        });

        selectAllView = (TextView) selectAllPopupView.findViewById(R.id.select_all);
        unselectAllView = (TextView) selectAllPopupView.findViewById(R.id.unselect_all);
        final PopupWindow selectAllPopup = new PopupWindow(selectAllPopupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        try {
            selectAllPopup.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.tw_ab_spinner_list_pressed_holo_dark));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        selectionMenuView = (TextView) customView.findViewById(R.id.selection_menu);
        String title;
        // The label starts at the selected list item's text, or "0" when none is selected;
        // updateTitle replaces it afterwards.
        Object selectedItem = listView.getSelectedItem();
        if (selectedItem != null) {
            title = selectedItem.toString();
        } else {
            title = String.valueOf(0);
        }
        selectionMenuView.setText(title);

        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(getString(R.string.cdg_cab_default_text));
        }
        // Lets the offset listener move the action mode label between the collapsing toolbar and
        // the custom bar as the app bar scrolls.
        if (offsetListener != null && collapsingToolbar != null) {
            offsetListener.setActionModeLayout(collapsingToolbar, selectionMenuView);
        }
        selectionMenuView.setOnClickListener(this);
        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectOrDeselectAll(true);
                CdgList.this.actionMode.invalidate();
                enableUnselectAll();
                selectAllPopup.dismiss();
            }
        });
        unselectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectOrDeselectAll(false);
                CdgList.this.actionMode.invalidate();
                enableSelectAll();
                selectAllPopup.dismiss();
            }
        });
    }

    /**
     * Select all and Unselect all are kept mutually exclusive: exactly one is enabled and shown in
     * the normal text colour.
     */
    private void enableSelectAll() {
        selectAllView.setEnabled(true);
        selectAllView.setTextColor(getResources().getColor(R.color.text_secondary_color_inverse));
        unselectAllView.setEnabled(false);
        unselectAllView.setTextColor(getResources().getColor(R.color.text_button_disabled));
    }

    private void enableUnselectAll() {
        selectAllView.setEnabled(false);
        selectAllView.setTextColor(getResources().getColor(R.color.text_button_disabled));
        unselectAllView.setEnabled(true);
        unselectAllView.setTextColor(getResources().getColor(R.color.text_secondary_color_inverse));
    }

    /**
     * Finds a free slot: a group row for this account that is not occupied and has upload status 0
     * or 4. The value from column 0 of the first such row is used as the group id; null means no
     * slot is free, which the add action reports as the maximum reached.
     */
    private Long getFirstAvailableGroupId() {
        StringBuilder builder = new StringBuilder();
        builder.append("isOccupied=0");
        builder.append(" AND ");
        builder.append("accountKey = " + accountId);
        builder.append(" and (uploadStatus=0 or uploadStatus=4)");

        return Util.getFirstRowLong(context, CdgGroup.CONTENT_URI, CdgGroup.CONTENT_PROJECTION,
                builder.toString(), null, null, 0);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * True when this account has at least one group with upload status 2 or 8; the account id goes
     * in as a bound selection argument.
     */
    private boolean hasRetryableGroups() {
        return Util.getFirstRowLong(context, CdgGroup.CONTENT_URI, CdgGroup.CONTENT_PROJECTION,
                "(uploadStatus=2 or uploadStatus=8) AND accountKey=?",
                new String[] { String.valueOf(accountId) }, null, 0) != null;
    }

    /**
     * Handles a tap on the selection label by flipping the select-all checkbox and then selecting
     * or clearing every row to match.
     */
    public void mActionModeSpinnerOnClick(View view) {

        // Manually handle the click
        if (selectAllCheckBox.isChecked()) {
            selectAllCheckBox.setChecked(false);
            selectOrDeselectAll(false);
        } else {
            selectAllCheckBox.setChecked(true);
            selectOrDeselectAll(true);
        }
        actionMode.invalidate();
    }

    /**
     * The checkbox has already changed state when its click arrives, so its new checked value
     * decides between selecting all and clearing.
     */
    public void mCheckBoxOnClick(View view) {
        boolean select = ((CheckBox) view).isChecked();
        selectOrDeselectAll(select);
        actionMode.invalidate();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check:
                mCheckBoxOnClick(view);
                break;
            case R.id.selection_menu:
                mActionModeSpinnerOnClick(view);
                break;
        }
    }

    /**
     * The boolean tells CdgGroupInfo whether it was opened by turning on a row switch rather than
     * by a row tap or the add action.
     */
    private void openGroupInfo(long cdgId, boolean openedBySwitch) {
        Intent i = new Intent(context,
                CdgGroupInfo.class);
        i.putExtra("cdg_group_id", cdgId);
        i.putExtra("accountId", accountId);
        i.putExtra("cdg_switch_click", openedBySwitch);
        startActivity(i);
    }

    private void updateCdgCount() {
        Log.i(TAG, "updateCdgCount, cdgs=" + (adapter == null ? 0 : adapter.getCount()) + "/"
                + controller.getCapability(accountId).maxCdg());
        if (adapter == null) {
            showCdgCount(0);
        } else {
            showCdgCount(adapter.getCount());
        }
    }

    /**
     * Inflates the layout and rebinds every view field; onConfigurationChanged calls it again, so
     * anything set on the old views must be reapplied afterwards.
     */
    private void setupView() {
        setContentView(R.layout.cdg_list_layout);

        setupToolbar();
        listView = ((RoundedCornerListView) findViewById(R.id.cdgListView));

        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setItemsCanFocus(true);
        listView.setNestedScrollingEnabled(true);
        // 15 rounds all four corners
        listView.setRoundedCorners(15);
        listView.setRoundedCornerColor(15, getColor(R.color.list_fill_color));

        headingView = (TextView) findViewById(R.id.screen_heading);
        noGroupsLayout = (LinearLayout) findViewById(R.id.no_groups);
        customGreetingView = (TextView) findViewById(R.id.custom_greeting);
        bottomNavigation = (BottomNavigationView) findViewById(R.id.cdg_bottom_navigation);
        // Bottom navigation items go through the same handler as the action mode's own menu items.
        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        doActionItemClicked(item);
                        return true;
                    }
                });
    }

    /**
     * Drives the multi-select mode. Creation marks the activity as in action mode, builds the
     * custom bar and shows the bottom navigation; each prepare refreshes the title and the delete
     * and retry items; destruction clears the selection and restores the normal screen.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            doActionItemClicked(item);
            return true;
        }

        /**
         * With one selected group, Retry follows whether that group failed; with several, it is
         * only switched on when any selected group failed, relying on onPrepareActionMode having
         * hidden it first.
         */
        private void updateActionItemVisibility() {
            if (1 == selectedIds.size()) {
                for (long cdgId : selectedIds) {
                    if (failedIds.contains(cdgId)) {
                        retryItem.setVisible(true);
                    } else {
                        retryItem.setVisible(false);
                    }
                }
            } else {
                for (long cdgId : selectedIds) {
                    if (failedIds.contains(cdgId)) {
                        retryItem.setVisible(true);
                    }
                }
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            getMenuInflater().inflate(R.menu.callerid_list_context_no_icon,
                    menu);
            retryItem = menu.findItem(R.id.retry);
            actionMode = mode;
            inActionMode = true;
            setupActionModeView(mode);
            if (bottomNavigation != null) {
                bottomNavigation.setVisibility(View.VISIBLE);
                // bottomMenu must be set here before any updateTitle or onPrepareActionMode call,
                // since both read it without a null check.
                bottomMenu = bottomNavigation.getMenu();
                doPrepareActionMode(mode, bottomNavigation.getMenu());
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and then calling selectOrDeselectAll(false) rebinds the rows,
            // so checkboxes disappear once inActionMode is false below.
            selectedIds.clear();
            if (collapsingToolbar != null)
                collapsingToolbar.setTitle(getString(R.string.toolbar_name));
            selectOrDeselectAll(false);
            actionModeCallback = null;
            actionMode = null;
            inActionMode = false;
            if (bottomNavigation != null) {
                bottomNavigation.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            updateTitle();
            // Delete is shown and enabled only while at least one group is selected.
            bottomMenu.findItem(R.id.delete_cdg).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setIcon(R.drawable.vvm_bottom_bar_delete);
            bottomMenu.findItem(R.id.delete_cdg).setVisible(selectedIds.size() > 0);
            bottomMenu.findItem(R.id.delete_cdg).setEnabled(selectedIds.size() > 0);
            // Retry is hidden first so that updateActionItemVisibility only needs to turn it back
            // on for failed selections.
            retryItem.setVisible(false);
            updateActionItemVisibility();
            return true;
        }
    }

    public void doPrepareActionMode(ActionMode mode, Menu menu) {
        if (actionModeCallback != null) {
            updateTitle();
        }
    }

    public void doActionItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete_cdg: {
                // The plural confirmation text is used for more than one group, the singular one
                // for exactly one.
                String message = selectedIds.size() > 1 ? String.format(
                        getString(R.string.cdg_delete_confirmation), selectedIds.size()) : String.format(
                        getString(R.string.single_cdg_delete_confirmation), selectedIds.size());
                AlertDialog.Builder builder = VolteUtility.showDoubleButtonDeleteDialog(context, message, null, null);
                builder.setTitle(getString(R.string.cdg_group_delete));
                builder.setPositiveButton(getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each confirmed id is removed from the selection and a delete is
                        // requested through the controller; the set's iterator works on a
                        // snapshot, so removing while looping does not disturb the loop.
                        for (long id : selectedIds) {
                            selectedIds.remove(id);
                            Controller.getInstance(context).deleteCdg(
                                    Account.restoreAccountWithId(context, accountId), id);
                        }
                        actionMode.finish();
                    }
                });
                builder.show();
                break;
            }
            case R.id.retry: {
                // The task copies selectedIds in its constructor, which must happen before
                // actionMode.finish(), because onDestroyActionMode clears the set.
                RetryUploadTask retryUploadTask = new RetryUploadTask(selectedIds);
                retryUploadTask.execute();
                actionMode.finish();
                break;
            }
        }
    }

    /**
     * Retries failed groups off the main thread. It queries this account's groups with upload
     * status 2 or 8, keeps those in the filter, or all of them if the filter is empty, then
     * retries status 8 by requesting the opposite of the group's current active state and any
     * other status by asking the controller to update the group.
     */
    private class RetryUploadTask extends AsyncTask<Void, Void, Void> {
        /**
         * The filter is copied when the task is built, so later changes to selectedIds do not
         * affect a running retry. An empty filter means every failed group of the account is
         * retried.
         */
        private CopyOnWriteArraySet<Long> filterIds = new CopyOnWriteArraySet<Long>();

        public RetryUploadTask(Set<Long> filterGroups) {
            if (filterGroups != null)
                filterIds.addAll(filterGroups);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            StringBuilder builder = new StringBuilder();
            builder.append(" IN (2");
            builder.append(",8)");
            Cursor cursor = getContentResolver().query(CdgGroup.CONTENT_URI, CdgGroup.CONTENT_PROJECTION,
                    "uploadStatus" + builder.toString() + " AND accountKey = " + accountId,
                    null, null);
            try {
                // No matching rows, or no cursor, ends the task without doing anything; an
                // exception while walking the rows is printed, and the cursor is closed in every
                // case.
                if (cursor == null || cursor.getCount() == 0) {
                    return null;
                }
                cursor.moveToFirst();
                do {
                    CdgGroup group = VmailContent.getContent(cursor, CdgGroup.class);
                    if (group != null && (0 == filterIds.size() || filterIds.contains(group.mId))) {
                        if (group.mUploadStatus == 8) {
                            updateCdgActiveStatus(!group.isActiveCdg(), group.mId);
                        } else {
                            Controller.getInstance(context).updateCdg(accountId, group.mId);
                        }
                    }
                } while (cursor.moveToNext());
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the empty state rebuilds the layout; the old click listeners are read before
        // setupView replaces listView and are reattached with the same adapter, and showCdgCount
        // reapplies the empty-state visibility.
        super.onConfigurationChanged(newConfig);
        int count = adapter != null ? adapter.getCount() : 0;
        if (count == 0) {
            AdapterView.OnItemClickListener itemClickListener = listView.getOnItemClickListener();
            AdapterView.OnItemLongClickListener itemLongClickListener = listView.getOnItemLongClickListener();
            setupView();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            showCdgCount(count);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // The order matters: views first, then the account id, then the controller callback and
        // the loader, whose query needs the account id.
        context = this;
        setupView();
        Intent intent = getIntent();
        accountId = intent.getLongExtra("accountId", -1);
        controller = Controller.getInstance(context);
        controller.addResultCallback(controllerResult);
        getSupportLoaderManager().initLoader(0, null, this);
        adapter = new CdgGroupAdapter(context, R.layout.cdg_list_row, null,
                listProjection, rowViewIds, 0);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        offsetListener = new OffsetUpdateListener();
        offsetChangedListener = this;
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetListener);
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        }
        // In action mode a tap toggles the row's selection; otherwise it opens that group's info
        // screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (inActionMode == true) {
                    adapter.toggleSelection(position);
                    if (actionMode != null)
                        actionMode.invalidate();
                } else {
                    CdgGroup group = adapter.getGroupAt(position);
                    openGroupInfo(group.mId, false);
                }
            }
        });

        // A long press starts the action mode if none is running and then toggles the pressed row,
        // so the first long press selects it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionModeCallback == null) {
                    startActionMode(view.getId());
                }
                adapter.toggleSelection(position);
                if (actionMode != null)
                    actionMode.invalidate();
                return true;
            }
        });

        // The "restart" flag is written only by onSaveInstanceState, so it marks a recreation; a
        // saved non-empty selection restarts the action mode with those ids. A fresh start instead
        // shows the loading dialog, which the callback dismisses, and asks for a full greetings
        // refresh.
        if (savedInstanceState != null && savedInstanceState.getBoolean("restart", false)) {
            long[] longIds = savedInstanceState.getLongArray("selection");
            selectedIds = Utility.toLongCopyOnWriteArraySet(longIds);
            if (selectedIds.size() > 0) {
                startActionMode(-1);
                adapter.notifyDataSetChanged();
                if (actionModeCallback != null) {
                    updateTitle();
                }
            }
        } else {
            createProgressDialog(getString(R.string.cdg_loading_progress));
            // User is opening screen thereby doing an overall refresh
            VolteUtility.updateGreetingsList(Vmail.getAppContext(), accountId, true, false);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.i(TAG, "onCreateLoader");
        // Lists only occupied groups of this account, sorted by display name.
        return new CursorLoader(this, CdgGroup.CONTENT_URI, CdgGroup.CONTENT_PROJECTION,
                "isOccupied = 1 AND accountKey = " + accountId, null, "displayName ASC");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cdg_list_menu_no_icon, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Stops the loader and unregisters the controller callback before asking the controller to
        // clean up this account's disconnected greetings.
        getSupportLoaderManager().destroyLoader(0);
        controller.removeResultCallback(controllerResult);
        controller.cleanupDisconnectedCdgGreetings(accountId);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        Log.i(TAG, "onLoadFinished");
        // The new cursor drives the heading count, and the options menu is rebuilt so Retry all
        // reflects the new rows.
        adapter.swapCursor(c);
        updateCdgCount();
        invalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add_cdg:
                Long cdgId = getFirstAvailableGroupId();
                // With no free slot, an error dialog explains the limit; otherwise the free slot
                // opens in the group info screen.
                if (cdgId == null) {
                    AlertDialog.Builder builder = VolteUtility.showSingleButtonDialog(context,
                            getString(R.string.cdg_max_limit_crossed_error), null);
                    builder.setTitle(R.string.cdg_max_limit_crossed_error_title);
                    builder.show();
                } else {
                    openGroupInfo(cdgId, false);
                }
                return true;
            case R.id.action_retry_all:
                // A null filter leaves the task's filter empty, so every failed group of the
                // account is retried.
                RetryUploadTask retryUploadTask = new RetryUploadTask(null);
                retryUploadTask.execute();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Retry all is hidden for an empty list and, when rows exist, enabled only if some group
        // has upload status 2 or 8.
        if (adapter == null || adapter.getCount() == 0) {
            menu.findItem(R.id.action_retry_all).setVisible(false);
        } else {
            menu.findItem(R.id.action_retry_all).setVisible(true);
            menu.findItem(R.id.action_retry_all).setEnabled(hasRetryableGroups());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag that onCreate checks, together with the selected ids as a primitive
        // array.
        outState.putBoolean("restart", true);
        outState.putLongArray("selection", Utility.toPrimitiveLongArray(selectedIds));
    }

    /**
     * Rebuilds selectedIds from scratch: empty for false, every row's group id for true. If a row
     * yields no group, the method returns at once, without rebinding the list or updating the
     * title.
     */
    public void selectOrDeselectAll(boolean selectAll) {
        selectedIds.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (selectAll == true) {
                CdgGroup cdg = adapter.getGroupAt(i);
                if (cdg == null) {
                    return;
                }
                long accountId = cdg.mId;
                selectedIds.add(accountId);
            }
        }
        adapter.notifyDataSetChanged();
        if (actionModeCallback != null) {
            updateTitle();
        }
    }

    /**
     * Multiple choice mode is set and the rows are redrawn so they bind again with inActionMode
     * set, showing their checkboxes; the callback is stored before starting so the running mode
     * can be detected.
     */
    public void startActionMode(int itemId) {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        actionModeCallback = new ActionModeCallback();
        startActionMode(actionModeCallback);
        listView.invalidateViews();
    }

    /**
     * Needs bottomMenu, selectionMenuView and collapsingToolbar, all set once the action mode is
     * created. With no selection both labels show the default text; with 3 selected they show the
     * "selected" string filled with "3".
     */
    public void updateTitle() {
        if (bottomMenu.findItem(R.id.bottom_delete) != null) {
            bottomMenu.findItem(R.id.bottom_delete).setVisible(selectedIds.size() > 0);
            bottomMenu.findItem(R.id.bottom_delete).setEnabled(selectedIds.size() > 0);
        }
        if (selectedIds.size() == 0)
        {
            selectionMenuView.setText(R.string.cdg_cab_default_text);
            collapsingToolbar.setTitle(getString(R.string.cdg_cab_default_text));
        }
        else
        {
            selectionMenuView.setText(getString(R.string.selected, String.valueOf(selectedIds.size())));
            collapsingToolbar.setTitle(getString(R.string.selected, String.valueOf(selectedIds.size())));
        }
        if (actionMode != null && offsetListener != null && collapsingToolbar != null) {
            offsetListener.setActionModeLayout(collapsingToolbar, selectionMenuView);
        }
    }

    /**
     * Tracks whether the app bar is fully collapsed.
     * @param appBarLayout Current appBar Layout.
     * @param verticalOffset Vertical offset for the appBar.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The app bar counts as collapsed once the absolute offset reaches the total scroll range,
        // for example an offset of -240 with a range of 240; the early returns skip the write when
        // the state is unchanged.
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (collapsed)
                return;
            collapsed = true;
        } else {
            if (!collapsed)
                return;
            collapsed = false;
        }
    }
}
