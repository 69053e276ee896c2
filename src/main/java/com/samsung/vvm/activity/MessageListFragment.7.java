package com.samsung.vvm.activity;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.RefreshManager;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.NativeVVMThread;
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
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.utils.Log;
import java.util.ArrayList;
import java.util.Set;

public class MessageListFragment extends Fragment implements ExpandableMessageAdapter.Callback, View.OnDragListener {
    /**
     * Marks "no position" for playingPosition, selectedPosition and pendingDownloadPosition.
     */
    private static final int DEFAULT_ITEM = -1;
    // Saved Instance States
    private static final String EXTRA_LIST_STATE = "MessageListFragment.state.listState";
    private static final String TAG = "UnifiedVVM_MessageListFragment";
    private int playingPosition = DEFAULT_ITEM;

    private Player player;
    private MediaManager mediaManager;

    /**
     * Tracks async tasks so onStop can cancel them together.
     */
    private final VmailAsyncTask.Tracker asyncTaskTracker = new VmailAsyncTask.Tracker();
    private boolean attached = false;


    protected int mTotalCount = 0;
    private ExpandableMessageAdapter messageAdapter;
    private ExpandableListView listView;
    private LinearLayout bottomContainer;
    private long selectedMessageId = -1;
    private int selectedPosition = DEFAULT_ITEM;
    private ImageView playAllIcon;

    private ContentObserver contentObserver;
    private Parcelable listState;
    private AudioManager audioManager;
    private boolean speakerOn;
    private boolean refreshable;
    private Controller.Result controllerResult;
    private RefreshManager refreshManager;
    private MessageListContext listContext;
    private Controller controller;

    private Handler handler = new Handler();
    /**
     * Four filter flags, saved and restored as one array.
     */
    private boolean[] filterChecked = new boolean[4];
    private boolean filterSim1;
    private boolean filterSim2;
    private boolean filterStarred;
    private boolean filterUnheard;
    private int pendingDownloadPosition = DEFAULT_ITEM;

    private boolean isRestored;

    private boolean deviceMemoryLow;
    private boolean hasPendingUpdate;
    private boolean resumed;

    private int pendingActionId;
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    private boolean isSweeping;
    /**
     * Starts as a shared no-op instance rather than null.
     */
    private Callback callback = NoOpCallback.INSTANCE;
    private int defaultActionId = -1;
    private boolean hasStarredItems;

    private int savedListOffset;
    private int firstCount;
    private AppCompatActivity activity;
    private int expandedGroup = -1;

    /**
     * Teardown order: attached is cleared first, then the action mode, receiver, controller
     * callback and playback are released. The observer is unregistered only while a context is
     * still available.
     */
    @Override
    public void onDestroy(){
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onDestroy");
        attached = false;
        if (actionMode != null){
            actionMode.finish();
        }
        activity.unregisterReceiver(timeChangeReceiver);
        controller.removeResultCallback(controllerResult);
        resetPlaybackState();
        //Unregister the content observer
        if(getContext() != null && contentObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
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
        // The player is released with the view; onDestroy then resets the remaining playback
        // state.
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onDetach");
        super.onDetach();
    }

    /**
     * Only ACTION_DRAG_ENDED is handled. Selection is cleared only when the drop succeeded, but
     * onDragEnded is reported either way. Every event returns false.
     */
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
     * No-op when the value is unchanged. When enabled turns false, the saved position is restored
     * in a posted Runnable so it runs after the list lays out again.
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
                    // firstCount is the adapter position and savedListOffset the pixel offset from
                    // the top.
                    listView.setSelectionFromTop(firstCount, savedListOffset);
                }
            });
        }
    }

    public void onItemSelected(AdapterView<?> adapterView, View view, int index,
            long checkedId) {
        updateSelectionMode();
    }

    public void onLongPressMultiSelectionEnded(int arg0, int arg1) {
        Log.i(TAG, "onMultiSelectStop");
        // Starts an action mode only if none is running, so a repeated long-press gesture does not
        // stack a second one.
        if (actionModeCallback == null) {
            startActionMode(0);
        }
    }

    public void onLongPressMultiSelectionStarted(int arg0, int arg1) {
        Log.i(TAG, "onMultiSelectStart");
    }

    /**
     * An empty selection, or a pending action equal to defaultActionId, just leaves multi-select.
     * Only delete and mark-as-heard show a dialog; any other action id leaves the mode as it is.
     */
    public void onMultiSelectDone() {
        Set<Long> selectedIds = messageAdapter.getSelectedSet();
        if (selectedIds.isEmpty() || pendingActionId == defaultActionId) {
            exitMultiSelectMode();
            return;
        }

        switch (pendingActionId) {
            case R.id.delete:
                // The prompt is pluralized on the count. For example, 3 selected ids pick the
                // plural form for 3.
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
        // Set here and cleared in onResume, so onResume can tell a return from pause apart from a
        // first start.
        isRestored = true;
        if (messageAdapter != null) {
            messageAdapter.setAudioSpeakerOff();
        }

        // Save the scroll position of the list.
        listState = listView.onSaveInstanceState();
        if (player != null) {
            // The bounds check keeps a stale playingPosition from indexing past a list that shrank
            // since playback started; the bean is marked paused before the player is, so the row
            // matches after resume.
            if (playingPosition != -1 && messageAdapter.getTotalList() != null && messageAdapter.getTotalList().size() > playingPosition) {
                messageAdapter.getTotalList().get(playingPosition).setState(MediaState.PLAYBACK_PAUSED);
            }
            player.pausePlayback();
            if (playAllIcon != null)
                playAllIcon.setSelected(true);
        }
        super.onPause();
    }

    public void onRefresh(boolean userVisible, long accountId, long mailboxId) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.i(TAG, "onRefresh");

        // Refreshes only when the manager says a refresh is due and this list allows it. It is
        // skipped when the account no longer exists, or its SIM is absent or not yet loaded.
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

        // One-shot flag: settings open at most once per set, because it is cleared right after
        // launching.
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
        // On return from pause an empty list is reloaded; otherwise the speaker setting saved in
        // speakerOn is restored, and the speaker row is refreshed 500 ms later by
        // speakerUpdateRunnable.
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
            // Only the first expanded bean takes the player's state, since the loop stops at it; a
            // null player leaves the bean as it was.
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

        if (((VmailActivity)getActivity()).menuState) {
            ((VmailActivity)getActivity()).openToolbarMenu();
            ((VmailActivity)getActivity()).menuState = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        messageAdapter.onSaveInstanceState(outState);
        // List scroll state is written only when the view exists; the other keys are always
        // written.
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
        // All four filter flags are saved as one array next to the individual SIM, starred and
        // unheard flags.
        outState.putBooleanArray("filterChecked", filterChecked);
        outState.putInt("mCurrentExpandedGroup", expandedGroup);
    }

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
     * Resolves the mailbox type off the main thread, then maps it to a sort index before opening
     * the message.
     */
    private class OpenMessageTask extends VmailAsyncTask<Void, Void, Integer> {
        private final long currentMailboxId;
        private final long messageId;

        public OpenMessageTask(long mailboxId, long newmessageId) {
            super(asyncTaskTracker);
            currentMailboxId = mailboxId;
            messageId = newmessageId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return mapSortOrderToIndex(Mailbox.getMailboxType(activity,currentMailboxId));
        }

        @Override
        protected void onSuccess(Integer type) {
            // A null index means no mapping, and the message is not opened.
            if (type == null) {
                return;
            }

            callback.onMessageOpen(messageId, currentMailboxId, getMailboxId(), type);
        }
    }

    @Override
    public void openMessage(MessageBean message) {
        Log.e(TAG, "MessageId " + message.getId() + " contentUri " + (message.getAttachment() != null ? message.getAttachment().mContentUri : null) + " MailBoxId " + getMailboxId());
        // Messages without an attachment content URI are not opened.
        if (message.getAttachment() != null && message.getAttachment().mContentUri != null)
            openMessageWithId(getMailboxId(), message.getId());
    }

    @Override
    public void pauseMessage(MessageBean message, int position) {
        Log.i(TAG, "pauseMessage " + position);
        if (player != null) {
            player.pausePlayback();
        }
        message.setState(MediaState.PLAYBACK_PAUSED);
    }

    @Override
    public void playMessage(MessageBean message, int position) {
        // Every bean is reset to IDLE first so at most one row shows PLAYING.
        ArrayList<MessageBean> totalList = messageAdapter.getTotalList();
        int size = totalList.size();
        for (int i = 0; i < size; i++) {
            totalList.get(i).setState(MediaState.IDLE);
        }
        message.setState(MediaState.PLAYING);
        Log.i(TAG, "playMessage, accountId = " + message.getAccountKey());
        Uri contentUri;
        long accountId;
        // Google Fi reads the prompt-level preference under account -1L rather than a per-account
        // id.
        if (VolteUtility.isGoogleFi()) {
            accountId = -1L;
        }else {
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
                    // Plays at once when either the stored flag or the native thread reports the
                    // voicemail downloaded; otherwise a download is requested for this position.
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

    @Override
    public void playOnCallInterrupt(MessageBean message, int position) {
        // Nothing to resume without a player or an attachment.
        if (player == null || message.getAttachment() == null)
            return;
        try {
            // After a call interruption playback starts again from the attachment path; any other
            // state just resumes where it stopped.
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
     * Order matters: each later rule overrides the earlier ones. Play-all and search mode run
     * last, so they hide items that prepareOptionsMenuUtil may have shown.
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

        // mark_as_heard is always hidden in this menu.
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

    /**
     * Accepts archive results and ignores them.
     */
    private class NoOpArchiveResult extends Controller.Result {
        @Override
        public void archiveMessageCallBack(MessagingException ex, long accountId, long messageId, int accountInfoId) {
        }
    }
}
