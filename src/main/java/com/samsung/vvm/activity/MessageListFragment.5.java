package com.samsung.vvm.activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.activity.task.LoadAttachmentsTask;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.media.MediaManager;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Message list screen with starred, unheard and per-SIM filters. Playback from the list goes
 * through one Player at a time.
 */
public class MessageListFragment extends Fragment
        implements View.OnDragListener,
        ExpandableMessageAdapter.Callback {

    private Menu bottomMenu;
    private RefreshManager refreshManager;
    private ArrayList<MessageBean> listData;
    private ArrayList<MessageBean> filteredMessages;
    private boolean forcePlayPending;
    protected AlertDialog mExistingMailfullDialogue = null;
    private boolean resumed;
    private ExpandableListView listView;
    private ExpandableMessageAdapter messageAdapter;
    private boolean isDeleteMode;
    private boolean firstLoad;
    private MessageListContext listContext;
    private View contentView;
    private View contentView2;
    private boolean attached = false;
    private Toolbar toolbar;
    private LinearLayout refreshView;
    private boolean filterStarred;
    private boolean filterSim1;
    private boolean filterSim2;
    private boolean filterUnheard;
    private AppCompatActivity activity;
    private ImageView playAllIcon;
    private ImageButton prevPlayButton;
    private ActionModeCallback actionModeCallback;
    private Controller.Result controllerResult;
    private View bottomBarView;
    /**
     * Starts as the no-op callback, so calls need no null check.
     */
    private Callback callback = NoOpCallback.INSTANCE;
    /**
     * -1 means no position is playing. Other values are indexes into the adapter's total list.
     */
    private int playingPosition = -1;
    private MediaManager mediaManager;
    private Player player;
    private ImageButton speakerButton;
    private int expandedGroup = -1;
    /**
     * -1 means no notification-driven playback is pending.
     */
    private long forcePlayMessageId = -1L;
    private TextView headerTextView;
    private TextView actionButtonText;
    private ViewGroup containerView;

    private class MessageControllerResult extends Controller.Result {
        // Archive results are not handled by the message list.
        @Override
        public void archiveMessageCallBack(MessagingException exception, long accountId, long messageId, int progress) {}
    }

    private void filterMessagesBySim(long accountId) {
        LongSparseArray<Integer> simSlots = new LongSparseArray<>();
        for (int i = 0; i < this.listData.size(); i++) {
            MessageBean messageBean = this.listData.get(i);
            if (!messageBean.isHeader()) {
                // If both SIM filters or neither are set, the SIM test is skipped. Both set keeps
                // every message. Neither set leaves the choice to the other filters.
                if (this.filterSim1 || this.filterSim2) {
                    // Only one SIM filter set: keep the message only if it belongs to that SIM
                    if (!this.filterSim1 || !this.filterSim2) {
                        int simId;
                        // Slot indexes are cached per account key, so each account is looked up at
                        // most once per pass. get with a null default tells a missing key apart
                        // from a stored slot.
                        if (simSlots.get(messageBean.getAccountKey(), null) != null) {
                            simId = simSlots.get(messageBean.getAccountKey());
                        } else {
                            Account account = Account.restoreAccountWithId(getContext(), messageBean.getAccountKey());
                            // Messages whose account no longer exists are dropped from the
                            // filtered list.
                            if (account == null) {
                                continue;
                            }
                            simId = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
                            simSlots.put(messageBean.getAccountKey(), simId);
                        }
                        // The subscription has no slot index, so fall back to the account's stored
                        // phoneId.
                        if (simId == -1) {
                            simId = Account.restoreAccountWithId(getContext(), messageBean.getAccountKey()).phoneId;
                        }
                        // Keeps the message only for a match: SIM 1 filter with slot 0, or SIM 2
                        // filter with slot 1. Any other slot value is dropped.
                        if ((!this.filterSim1 || simId != 0) && (!this.filterSim2 || simId != 1)) {
                            continue;
                        }
                        messageBean.getAccountKey();
                    }
                    addToFilteredList(messageBean);
                } else {
                    addIfMatchesFilter(messageBean);
                }
            }
        }
    }

    private void showSearchSlowWarning() {
        ViewGroup viewGroup = (ViewGroup) getView();
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        if (!(viewGroup == null || appCompatActivity == null)) {
            this.contentView.setVisibility(View.GONE);
            // The view is inflated unattached so its layout params come from the root, then added
            // explicitly after the list content is hidden.
            this.containerView = (ViewGroup) LayoutInflater.from(appCompatActivity).inflate(R.layout.message_list_warning, viewGroup, false);
            TextView textView = (TextView) UiUtilities.getView(this.containerView, (int) R.id.message_title);
            TextView textView2 = (TextView) UiUtilities.getView(this.containerView, (int) R.id.message_warning);
            textView.setText(R.string.search_slow_warning_title);
            textView2.setText(R.string.search_slow_warning_message);
            viewGroup.addView(this.containerView);
        }
    }

    private void updateMessageDetails(MessageBean messageBean) {
        String dateText = getDateFormat(getContext()).format(Long.valueOf(messageBean.getTimeStamp()));
        this.actionButtonText.setText(dateText);
        if (Controller.getInstance(Vmail.getAppContext()).getCapability(getAccountId()).transcription()) {
            String transcriptionText = getTranscriptionText(messageBean.getTranscription(), messageBean.getFlags(), messageBean.getType(), messageBean.getAccountKey(), getContext());
            // The transcription row is shown only when the account supports transcription and the
            // text is neither empty nor one of the two placeholder strings. In every other case it
            // is hidden.
            if (!(transcriptionText.equalsIgnoreCase(getContext().getString(R.string.no_transcription_text)) || TextUtils.isEmpty(transcriptionText) || transcriptionText.equalsIgnoreCase(getContext().getString(R.string.No_transcription_Available)))) {
                this.headerTextView.setVisibility(View.VISIBLE);
                this.headerTextView.setText(transcriptionText);
                return;
            }
        }
        this.headerTextView.setVisibility(View.GONE);
    }

    private void makeVisible(View view, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Null views are ignored, and visibility is set only when it actually changes.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    private void setupSpeakerButton() {
        this.playAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback control is blocked while any SIM is ringing or off-hook. A missing
                // ConnectionManager is treated as no call.
                if (ConnectionManager.getInstance() == null || (!ConnectionManager.getInstance().isAnySimCallStateOffHook() && !ConnectionManager.getInstance().isAnySimCallStateRinging())) {
                    if (MessageListFragment.this.player != null) {
                        // Selected means paused: toggling to selected pauses playback and toggling
                        // back resumes it.
                        MessageListFragment.this.playAllIcon.setSelected(!MessageListFragment.this.playAllIcon.isSelected());
                        if (MessageListFragment.this.playAllIcon.isSelected()) {
                            MessageListFragment.this.player.pausePlayback();
                        } else {
                            MessageListFragment.this.player.resumePlayback();
                        }
                    } else {
                        // No player yet, so start playback from the list and show the icon as
                        // playing.
                        MessageListFragment.this.startPlayBack();
                        MessageListFragment.this.playAllIcon.setSelected(false);
                    }
                } else {
                    Toast.makeText(view.getContext(), R.string.speaker_toast_incall, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startPlayer(Uri uri, int mode) {
        // Any failure is only logged and not reported to the caller. If getPlayer throws, player
        // keeps its previous value.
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

    public static MessageListFragment newInstance(MessageListContext messageListContext) {
        MessageListFragment messageListFragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        // The list context is passed through the fragment arguments under "listContext", so it is
        // restored when the fragment is recreated.
        bundle.putParcelable("listContext", messageListContext);
        messageListFragment.setArguments(bundle);
        return messageListFragment;
    }

    private void setupPreviousButton() {
        this.prevPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts while playingPosition points inside the adapter list. A value of -1 or
                // a stale index left after the list shrinks does nothing.
                if (MessageListFragment.this.playingPosition >= 0 && MessageListFragment.this.playingPosition < MessageListFragment.this.messageAdapter.getTotalList().size()) {
                    ((MessageBean) MessageListFragment.this.messageAdapter.getTotalList().get(MessageListFragment.this.playingPosition)).setFlagIsPlaying(false);
                    MessageListFragment.this.playAllIcon.setSelected(false);
                    ArrayList<MessageBean> totalList = MessageListFragment.this.messageAdapter.getTotalList();
                    for (int i = 0; i < totalList.size(); i++) {
                        MessageBean messageBean = totalList.get(i);
                        // The first non-header entry not yet marked completed is taken as the one
                        // now playing.
                        if (!messageBean.isHeader() && !messageBean.isPlaybackCompleted()) {
                            if (messageBean.getAttachment() != null) {
                                // This message is the current one. Step back to the nearest
                                // earlier entry that has an attachment so playback restarts one
                                // message earlier.
                                int previous = i - 1;
                                MessageBean previousBean;
                                if (totalList.get(previous).isHeader()) {
                                    // The entry above is a group header, so skip it and continue
                                    // from the entry above that header.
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
                                        // Clear the completed flag on both the current and the
                                        // earlier message so startPlayBack treats both as not yet
                                        // played.
                                        messageBean.setPlaybackCompleted(false);
                                        previousBean.setPlaybackCompleted(false);
                                        MessageListFragment.this.startPlayBack();
                                        return;
                                    }
                                }
                                // The entry above is not a header: walk back from it to the
                                // nearest entry with an attachment, stopping at the start of the
                                // list.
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
                            // A message without an attachment cannot be played. It is marked
                            // completed and passed over, so the search moves to the next entry.
                            messageBean.setPlaybackCompleted(true);
                        }
                    }
                }
            }
        });
    }

    private void handleForcePlayNotification(final int position) {
        Log.i("UnifiedVVM_MessageListFragment", "handleForcePlayNotification playVoiceMailFromNotification " + this.forcePlayMessageId);
        // getChildAt takes an index among the child views now laid out, not an adapter position.
        // When that misses, retry with the index shifted by the last visible position.
        View childAt = this.listView.getChildAt(position);
        if (childAt == null) {
            childAt = this.listView.getChildAt(position - this.listView.getLastVisiblePosition());
        }
        // The row is not on screen. Select it first, then click and play on a posted runnable once
        // the list has scrolled to it.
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
                            // Under Google Fi the row is only clicked, and playback is not started
                            // from here.
                            if (!VolteUtility.isGoogleFi()) {
                                MessageListFragment.this.playMessage((MessageBean) MessageListFragment.this.messageAdapter.getTotalList().get(position), position);
                            }
                        }
                    }
                });
            }
        }

        // During an off-hook call the row is not opened and a toast is shown instead.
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
        // Unless another force-play is pending, clear the request so the same notification is not
        // handled twice.
        if (!this.forcePlayPending) {
            this.attached = false;
            this.forcePlayMessageId = -1L;
        }
    }

    private void setupSpeakerToggle() {
        // speakerButton must be non-null: the icon update is skipped without it, but the listener
        // is set unconditionally.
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

    private void loadAttachments() {
        VmailAsyncTask<Void, Void, ArrayList<VmailContent.Attachment>> task = new LoadAttachmentsTask(this.listData, new VmailAsyncTask.Tracker(), getContext(), new LoadAttachmentsTask.LoadCompleteListener() {
            @Override
            public void onSuccess(ArrayList<VmailContent.Attachment> attachments) {
                // A null result means loading failed. No message is updated and playback is not
                // started.
                if (attachments == null) {
                    Log.e("UnifiedVVM_MessageListFragment", "Attachments loaded failed");
                    return;
                }
                Log.e("UnifiedVVM_MessageListFragment", "Attachments loaded success mForcePlayMessageId = " + MessageListFragment.this.forcePlayMessageId);
                int size = MessageListFragment.this.listData.size();
                int size2 = attachments.size();
                int attachmentIndex = 0;
                // Attachments are handed out in order to the non-header entries, so the task's
                // result must follow the same order as listData. For example, [header, m1, m2,
                // header, m3] with three attachments gives m1=a0, m2=a1, m3=a2. The loop stops at
                // whichever list runs out first.
                for (int i = 0; i < size && attachmentIndex < size2; i++) {
                    MessageBean messageBean = MessageListFragment.this.listData.get(i);
                    if (!messageBean.isHeader()) {
                        messageBean.setAttachment(attachments.get(attachmentIndex));
                        attachmentIndex++;
                    }
                }
                // Playback starts only after attachments are set, because the playback steps read
                // getAttachment.
                MessageListFragment.this.onAttachmentsLoaded();
                MessageListFragment.this.updateCurrentPlayingAfterConfigChange();
                MessageListFragment.this.startPlayBack();
            }
        });
        Log.e("UnifiedVVM_MessageListFragment", "Attachments loadings started");
        task.executeParallel(new Void[0]);
    }

    private boolean isWithinRange(int first, int second) {
        // Strictly less than 600 apart. For example, 100 and 699 differ by 599 and are in range,
        // while 100 and 700 are not.
        return Math.abs(first - second) < 600;
    }

    private void recalculateExpandedGroupPosition(ArrayList<MessageBean> olderList, ArrayList<MessageBean> newList) {
        Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, olderList = " + olderList + ", newList = " + newList);
        if (olderList != null && newList != null) {
            Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, olderList.szie = " + olderList.size() + ", newList.size = " + newList.size());
            Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, mCurrentExpandedGroup = " + this.expandedGroup);
            // Maps the expanded group to the row in the new list with the same message id. If no
            // row matches, expandedGroup keeps its old index.
            for (int i = 0; i < newList.size(); i++) {
                MessageBean messageBean = newList.get(i);
                if (this.expandedGroup >= 0 && this.expandedGroup < olderList.size() && messageBean.getId() == olderList.get(this.expandedGroup).getId()) {
                    this.expandedGroup = i;
                    break;
                }
            }
            Log.i("UnifiedVVM_MessageListFragment", "recalculateExpandedGroupPosition, mCurrentExpandedGroup = " + this.expandedGroup);
        }
    }

    private void notifyProviderChangeFailed() {
        // The toast is shown only while the provider_on_change preference is false.
        if (!Preference.getBoolean("provider_on_change", -1L)) {
            Log.i("UnifiedVVM_MessageListFragment", "fetched provider change");
            Toast.makeText(this.activity, "Unable to fetch voicemail", Toast.LENGTH_LONG).show();
        }
    }

    private void showEmptyView() {
        makeVisible(this.bottomBarView, true);
        makeVisible(this.contentView2, false);
    }

    private void resetPlaybackState(ArrayList<MessageBean> messages) {
        Log.i("UnifiedVVM_MessageListFragment", "setPlayBackCompletedFalseForAll");
        for (int i = 0; i < messages.size(); i++) {
            MessageBean messageBean = messages.get(i);
            if (!messageBean.isHeader()) {
                messageBean.setPlaybackCompleted(false);
                messageBean.setFlagIsPlaying(false);
            }
        }
        // With player null, the next press on the play-all icon starts playback instead of pausing
        // or resuming.
        this.player = null;
    }

    private void showSingleButtonDialog(int messageResId) {
        VolteUtility.showSingleButtonDialog(this.activity, getString(messageResId), null).show();
    }

    private void showMailboxFullDialog(String message, int titleResId, boolean isFull, long accountId) {
        // Defaults to index 0 when the list context has no account array or the account is not
        // found. The callback's flag arrays must have at least that many entries.
        int accountIndex = 0;
        if (!(this.listContext == null || this.listContext.mAccountIdArray == null)) {
            for (int i = 0; i < this.listContext.mAccountIdArray.length; i++) {
                if (this.listContext.mAccountIdArray[i] == accountId) {
                    accountIndex = i;
                    break;
                }
            }
        }
        // The dialog is shown and recorded as shown only while the fragment is resumed.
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
                    // Edit mode is entered only once no downloads are pending. Until then a toast
                    // is shown.
                    if (!MessageListFragment.this.tryDownloadPendingMails()) {
                        Toast.makeText(MessageListFragment.this.getContext(), "Please wait while voicemails are being downloaded.", Toast.LENGTH_SHORT).show();
                    } else {
                        MessageListFragment.this.startActionMode(1);
                    }
                }
            };
            // Only one mailbox-full dialog is kept. A dialog already showing is dismissed before
            // the new one replaces the field.
            AlertDialog alertDialog = this.mExistingMailfullDialogue;
            if (alertDialog != null && alertDialog.isShowing()) {
                this.mExistingMailfullDialogue.dismiss();
            }
            AlertDialog.Builder showDoubleButtonDialog = VolteUtility.showDoubleButtonDialog(this.activity, message, editListener, cancelListener);
            showDoubleButtonDialog.setTitle(titleResId);
            // Not cancelable, so the dialog closes only through one of its buttons.
            showDoubleButtonDialog.setCancelable(false);
            showDoubleButtonDialog.setNegativeButton(R.string.volte_button_cancel, cancelListener);
            showDoubleButtonDialog.setPositiveButton(R.string.volte_button_edit, editListener);
            showDoubleButtonDialog.setIconAttribute(0);
            this.mExistingMailfullDialogue = showDoubleButtonDialog.show();
        }
    }

    private void updateOptionsMenu(boolean deleteMode) {
        // The menu is rebuilt only when delete mode actually changes.
        if (deleteMode != this.isDeleteMode) {
            this.isDeleteMode = deleteMode;
            this.activity.invalidateOptionsMenu();
        }
    }

    private void startLoading() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i("UnifiedVVM_MessageListFragment", "startLoading");
        }
        updateOptionsMenu(false);
        updateForSearchCursor(null);
        LoaderManager loaderManager = getLoaderManager();
        Log.i("UnifiedVVM_MessageListFragment", "startloading");
        // initLoader reuses an existing loader with id 1 rather than restarting it.
        loaderManager.initLoader(1, null, this.loaderCallbacks);
    }

    private void updateLastSyncTime(Mailbox mailbox) {
        Log.i("UnifiedVVM_MessageListFragment", "updateLastSyncTime");
    }

    private void refreshMessageList() {
        int i;
        // With no filter active, the full list is shown and filteredMessages is emptied. The
        // expanded group is mapped from the old filtered list to listData.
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
        new ArrayList<>();
        // The expanded group is remapped from whatever list was on screen: the previous filtered
        // list, or listData if nothing was filtered.
        ArrayList<MessageBean> arrayList = (this.filteredMessages == null || this.filteredMessages.size() == 0) ? this.listData : this.filteredMessages;
        this.filteredMessages = new ArrayList<>();
        if (!TextUtils.isEmpty(getFilterSummary())) {
            MessageBean messageBean = new MessageBean();
            messageBean.setHeader(true);
            messageBean.setDisplayName(getFilterSummary());
            this.filteredMessages.add(messageBean);
            // i counts the summary header, so a list that holds only that header is treated as
            // empty.
            i = this.filteredMessages.size();
        } else {
            i = 0;
        }
        if (this.listData != null) {
            filterMessagesBySim(-1L);
        }
        if (this.filteredMessages.size() == i) {
            showEmptyView();
        } else {
            showListView();
        }
        recalculateExpandedGroupPosition(arrayList, this.filteredMessages);
        // The adapter is not updated when filteredMessages is empty. When it holds only the
        // summary header, the adapter gets that header alone.
        if (!this.filteredMessages.isEmpty()) {
            this.messageAdapter.setData(this.filteredMessages);
            setCurrentItemSelected(false);
        }
        ((VmailActivity) getActivity()).updateUnreadCountBadge((long) -1);
        // Selection mode ends when nothing remains or nothing is selected. Otherwise its state is
        // refreshed for the new list.
        if (isInSelectionMode()) {
            if (this.filteredMessages.size() == 0 || this.messageAdapter.getSelectedCount() == 0) {
                exitMultiSelectMode();
            } else {
                updateSelectionMode();
            }
        }
    }

    public void checkIfmailboxIsFullAfterRefresh(long accountId, long mailboxId, boolean checkFull, boolean checkAlmostFull) {
        // No capacity check while this mailbox is still refreshing or play-all mode is running.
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

    @Override
    public void deleteMessage(long messageId) {
        HashSet<Long> hashSet = new HashSet<>();
        hashSet.add(Long.valueOf(messageId));
        this.callback.showDeleteDialog(hashSet, this.activity.getResources().getString(getDeleteStringResId(1), new Object[]{Integer.valueOf(1)}), -1L);
    }

    public void doPrepareActionMode() {
        ActionModeCallback callback = this.actionModeCallback;
        // Does nothing when no action mode is set up.
        if (callback != null) {
            callback.updateActionModeState();
        }
    }
}
