package com.samsung.vvm.activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.SimManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.VmailDownloadManager;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.sweepaction.SweepVVMListAnimator;
import com.samsung.vvm.activity.sweepaction.VVMListSweepActionCallback;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.googlefi.FetchVoiceMailAsyncTask;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MessageListFragment extends Fragment implements ExpandableMessageAdapter.Callback, View.OnDragListener {
    protected int mStarredCount = 0;
    private ImageButton speakerButton;
    private ExpandableMessageAdapter messageAdapter;
    private Callback callback = NoOpCallback.INSTANCE;
    private int selectedPosition = -1;
    private AppCompatActivity activity;
    private boolean filterStarred;
    private boolean filterUnheard;
    private boolean filterSim1;
    private boolean filterSim2;
    private ArrayList<MessageBean> filteredMessages;
    private MediaManager mediaManager;
    private MessageListContext listContext;
    private Mailbox mailbox;
    private boolean[] filterChecked = new boolean[4];
    private boolean[] checkedGroups = new boolean[4];
    private int playingPosition = -1;
    private int pendingDownloadPosition = -1;
    private View contentView2;
    private SweepVVMListAnimator sweepAnimator;
    private boolean isFirstVisibleLoad = true;
    private Player player;
    private boolean refreshable;
    private boolean forcePlayPending;
    private SimpleDateFormat dateFormat;
    private View rootView;
    private LinearLayout refreshView;
    private ViewGroup containerView;
    private ExpandableListView listView;
    private QuickContactBadge contactBadge;
    private boolean listInitialized;
    private boolean listVisible;
    private boolean deviceMemoryLow;
    private RefreshManager refreshManager;
    private boolean forceActionMode = false;
    private TextView actionButtonText;

    private boolean tryDownloadPendingMails() {
        Context context = getContext();

        int failureReason = VmailDownloadManager.downloadPendingMails(context);
        // A failure reason of 0 means the pending downloads were started.
        if (failureReason == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void updateMenuState() {
        boolean showMenu = false;
        // The menu is enabled only for mailbox id -6 or mailbox type 4, and only when the list has
        // at least one group.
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

    private void requestDownload(int position, MessageBean messageBean, Uri uri) {

        if (uri == null) {
            return;
        }

        if (pendingDownloadPosition == -1) {
            Log.e("UnifiedVVM_MessageListFragment", "URI -" + uri.toString());
            // Only one download is tracked at a time. After 20000 ms (20 s) this runnable reports
            // a failure and frees the pending slot, whether or not the download finished, so a
            // later request is never blocked for good.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("UnifiedVVM_MessageListFragment", "Download Request done check for provider change");
                    notifyProviderChangeFailed();
                    pendingDownloadPosition = -1;
                }
            }, 20000L);
            // The flag is cleared before the fetch starts, so a true value read later was set
            // after this request began.
            Preference.putBoolean("provider_on_change", false, -1L);
            new FetchVoiceMailAsyncTask(uri).execute();
            messageBean.setState(MediaState.PLAYBACK_PAUSED);
            listView.collapseGroup(playingPosition);
            // The pending slot records playingPosition, not the position argument, and the
            // play-all branch below compares against it.
            pendingDownloadPosition = playingPosition;
            Toast.makeText(activity, "Request is sent for Voicemail downloading", Toast.LENGTH_SHORT).show();
            // Outside play-all mode nothing plays while the file downloads, so the playing
            // position is dropped. In play-all mode playback is attempted at once.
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
            // A different message is already downloading, so this request is refused and its row
            // is paused and collapsed.
            Toast.makeText(activity, "Another download request is in process for Voicemail downloading, please wait", Toast.LENGTH_SHORT).show();
            messageBean.setState(MediaState.PLAYBACK_PAUSED);
            listView.collapseGroup(playingPosition);
        }
    }

    private void resetPlaybackState() {
    }

    /**
     * Returns true whenever a starred or unheard filter is on, even if msg was not added. False
     * means neither filter is on and the caller must add msg itself. SIM filters are not checked
     * here.
     */
    private boolean addIfMatchesFilter(MessageBean msg) {

        // With both filters on, a message must be starred and unheard. mStarredCount counts only
        // starred messages that were added.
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

    private void displayMessage(MessageBean messageBean) {

        bindSender(messageBean);
        contactBadge.setClickable(false);
        updateMessageDetails(messageBean);
        setupPlayButton();
        setupPreviousButton();
        setupSpeakerButton();
        setupSpeakerToggle();
    }

    private void autoRefreshStaleMailbox() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", " autoRefreshStaleMailbox");
        }

        // Auto-refresh runs only when the fragment is marked refreshable.
        if (!refreshable) {
            return;
        }
        // With several accounts, each mailbox id is paired with the account id at the same index.
        // mAccountIdArray must be at least as long as mMailboxIdArray.
        final long accountId = getAccountId();
        final long mailboxId = getMailboxId();
        // If the mailbox is stale, trigger a refresh
        if (listContext != null && listContext.hasMultipleAccountsConfigured()
            && listContext.mMailboxIdArray != null) {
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

    private void updateForSearchCursor(Cursor c) {
        // The sync time is updated only for search lists with a loaded cursor.
        if (getListContext().isSearch() && (c != null)) {
            updateLastSyncTime(mailbox);
        }
    }

    /**
     * Sort order 3 maps to index 1 and 6 maps to 2. Any other value falls back to 0.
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

    private void showMarkAsHeardWarning(Set<Long> selectedConversations) {
        // A CopyOnWriteArraySet iterates over a snapshot, so removing entries inside the loop is
        // allowed. Ids whose message no longer exists stay in the set. Already-heard messages are
        // removed, so the count covers only messages that would change.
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
     * Outside play-all mode the icon belongs to the expanded row's own button. In play-all mode it
     * is the shared speakerButton, with different drawables. With no player, the row shows speaker
     * off, while the play-all button is left unchanged.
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

    private void showMarkAsStarredWarning(Set<Long> selectedConversations) {
        CopyOnWriteArraySet<Long> favMsg = new CopyOnWriteArraySet<Long>();
        favMsg.addAll(selectedConversations);
        // Unlike heard and unheard, no message is filtered out, so the count is the full
        // selection.
        String content = VolteUtility.getPluralString(activity, R.plurals.markas_starred_warning, favMsg.size());
        callback.showMarkAsStarredWarningDialog(favMsg, content, -1L);
    }

    private void setTextViewEnabled(TextView textView, boolean enabaled) {
        // A null view is ignored.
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

    private void showMarkAsUnHeardWarning(Set<Long> selectedConversations) {
        CopyOnWriteArraySet<Long> readMsg = new CopyOnWriteArraySet<Long>();
        readMsg.addAll(selectedConversations);
        Log.e("UnifiedVVM_MessageListFragment", "selectedConversations :" + selectedConversations.toString());
        Log.e("UnifiedVVM_MessageListFragment", "readMsg :" + readMsg.toString());
        // The reverse of the heard case: unheard messages are removed, and missing messages stay
        // in the set.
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

    private void updateSweepAnimator() {
        if (listView == null) {
            return;
        }
        // The animator is created once, on the first visible load. Later calls only toggle it,
        // following isFirstVisibleLoad.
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

    private void setCurrentItemSelected(boolean set) {
        // Selection changes apply only while a forced play is pending. getChildAt takes a
        // visible-child index, and a null child is skipped.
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
     * Checks run in a fixed order and stop at the first dialog shown: low device memory, server
     * mailbox full, then inbox full, then almost full. A negative mailboxId or a forced action
     * mode with choice enabled skips the inbox checks.
     */
    private void checkMailboxCapacity(long accountId, long mailboxId, boolean fromLoader,
                                      boolean fromLoaderToCheckAlmostFull) {
        // -10 means no SIM slot was resolved. It forces the SIM-less wording below.
        long simId = -10L;
        if (Account.isNormalAccount(accountId)) {
            Account account = Account.restoreAccountWithId(getContext(), accountId);
            if (account != null)
                simId = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
        }
        // deviceMemoryLow makes this warning appear at most once per fragment instance.
        if (UiUtilities.isLowMemory(25600) && deviceMemoryLow == false) {
            deviceMemoryLow = true;
            int message;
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
            // A stored value of 1 suppresses the full dialog.
            if (1 == Preference.getInt("auto_save_or_delete", -1L)) {
                Log.i("UnifiedVVM_MessageListFragment", "Came back again for full");
                return;
            }
            String message;
            if (SubscriptionManagerUtil.isSingleSimDevice() || SubscriptionManagerUtil.isSingleSimDSDSDevice()
                || simId == -10L) {
                message = getString(R.string.warning_mailbox_full);
            } else
                message = String.format(getString(R.string.warning_mailbox_full_sim), simId + 1);
            showMailboxFullDialog(message, R.string.warning_title, true, accountId);
            return;
        }
        // The almost-full dialog is offered only when the account's protocol reports support for
        // it.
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

    private void addMessageToFilteredList(MessageBean msg) {
        boolean isMatchesFilter;
        // With no starred or unheard filter active, every message is kept.
        isMatchesFilter = addIfMatchesFilter(msg);
        if (!isMatchesFilter) {
            filteredMessages.add(msg);
        }
    }

    /**
     * Groups are counted from the adapter's total list, so listView must exist whenever the
     * adapter does.
     */
    private void collapseAllGroups() {
        if (null != messageAdapter) {
            for (int i = 0; i < messageAdapter.getTotalList().size(); i++) {
                listView.collapseGroup(i);
            }
        }
    }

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
        // A null or empty sender list is stored as "-1", so the bean never holds an empty value.
        if (fromList == null || fromList.isEmpty()) {
            fromList = "-1";
        }
        messageBean.setFromList(fromList);
        messageBean.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        messageBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
        messageBean.setNotesContent(cursor.getString(cursor.getColumnIndex("notesContent")));
        messageBean.setTranscription(cursor.getString(cursor.getColumnIndex("transcription")));
        messageBean.setMessageId(cursor.getString(cursor.getColumnIndex("messageId")));
        // Rows built from the cursor are always messages, never section headers.
        messageBean.setHeader(false);
        return messageBean;
    }

    /**
     * filterChecked is the working copy edited by the dialog, and checkedGroups holds the
     * committed choice. Index 0 is starred, 1 unheard, 2 SIM1, 3 SIM2. Cancel and dismiss copy
     * committed back into working. Done commits first, so the dismiss that follows restores the
     * same values.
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

        // SIM entries appear only when both SIM preferences equal 3 and neither SIM is off.
        // Otherwise only entries 0 and 1 are offered, and filterChecked[2] and [3] keep their
        // earlier values.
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
     * The bean state is reset only when the playing position is still inside the list. Pause runs
     * before stop. Clearing player makes a second call a no-op.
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
     * the fragment is recreated. Example: a 24-hour device gives "Jan 05, 14:30 PM", a 12-hour one
     * "Jan 05, 2:30 PM".
     */
    private SimpleDateFormat getDateFormat(Context context) {
        if (dateFormat == null) {
            String format;
            if (DateFormat.is24HourFormat(context)) {
                format = "MMM dd, HH:mm a";
            } else {
                format = "MMM dd, h:mm a";
            }
            dateFormat = new SimpleDateFormat(format);
        }
        return dateFormat;
    }

    /**
     * The order is SIM1, SIM2, starred, unheard, joined by ", ". The summary is empty when no
     * filter is set. Example: SIM2 with unheard gives "SIM2, " followed by the unheard label.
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
     * Header rows never match. The result indexes the adapter's total list, or is -1 when the id
     * is absent.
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
        return (ExpandableListView) rootView.findViewById(android.R.id.list);
    }

    /**
     * Receives archive results and ignores them.
     */
    private class NoOpArchiveResult extends Controller.Result {

        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId, long messageId, int progress) {
        }
    }
}
