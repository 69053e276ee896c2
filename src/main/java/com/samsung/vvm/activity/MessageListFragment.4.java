package com.samsung.vvm.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.bean.MessageBean;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.carrier.vzw.volte.common.NativeVVMThread;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.utility.AttachmentUtilities;
import com.samsung.vvm.common.utility.VmailAsyncTask;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.media.player.Player;
import com.samsung.vvm.media.utils.MediaState;
import com.samsung.vvm.utils.Log;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

public class MessageListFragment extends Fragment implements ExpandableMessageAdapter.Callback, View.OnDragListener {
    private static final String TAG = "UnifiedVVM_MessageListFragment";
    /**
     * -1 means no forced play is pending.
     */
    private long mForcePlayMessageId = -1L;
    private boolean mAttached = false;
    /**
     * Starts as a no-op instance, so mCallback is never null before a real callback is set.
     */
    private Callback mCallback = NoOpCallback.INSTANCE;

    private MessageListContext mListContext;
    private Mailbox mailbox;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private ExpandableMessageAdapter messageAdapter;
    private ExpandableListView listView;
    private AppCompatActivity activity;
    private boolean filterSim1;

    private boolean isViewCreated;
    private boolean speakerOn;
    private ImageView playAllIcon;

    private Player player;
    private long selectedMessageId = -1L;
    private int selectedPosition = -1;
    private int playingPosition = -1;
    private boolean pendingRefresh;
    public boolean mActionModeActive = false;
    /**
     * -1 means no group is expanded.
     */
    private int mCurrentExpandedGroup = -1;
    private ImageButton playButton;
    private View contentView2;
    private TextView durationTextView;
    private View bottomBarView;
    private QuickContactBadge contactBadge;
    private boolean forcePlayPending;

    /**
     * Archive results are ignored.
     */
    private class NoOpArchiveResult extends Controller.Result {
        @Override
        public void archiveMessageCallBack(MessagingException result, long accountId, long sourceMailboxId, final int count) {
        }
    }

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

    private ExpandableListView.OnGroupCollapseListener createGroupCollapseListener() {
        return new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int position) {
                Log.i(TAG, "onGroupCollapse = " + position + " mcurrentexpanded " + mCurrentExpandedGroup);
                // Positions outside the current list are ignored, so a stale index cannot reach
                // into the bean list.
                if (position != -1 && position < messageAdapter.getTotalList().size()) {
                    setSweepActionEnabled(true);
                    messageAdapter.getTotalList().get(position).setExpanded(false);
                    if (position == mCurrentExpandedGroup) {
                        mCurrentExpandedGroup = -1;
                    }
                }
                // Collapsing any group stops playback and resets the playing item to idle at time
                // 0, so nothing is left marked as playing.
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

    private ExpandableListView.OnGroupClickListener createGroupClickListener() {
        return new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                Log.i(TAG,
                        "setOnGroupClickListener=" + groupPosition + ", mCurrentExpandedGroup = " + mCurrentExpandedGroup);
                Log.i(TAG, ">>" + groupPosition + " " + id + "<<");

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
                            // Inside this branch the loaded flag is never 1, so only the download
                            // state decides whether a download is requested.
                            if (message.mFlagLoaded != 1 && !isPreload) {
                                requestDownload(groupPosition, messageBean1, cUri);
                                if (forcePlayPending && messageViewFragment != null) {
                                    messageViewFragment.showEmptyView();
                                }

                                return true;
                            }
                            // Recording the message as loaded means later clicks skip the download
                            // checks.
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

                // A pending forced play opens the message straight away instead of toggling it.
                // Header rows are never opened, and the click is always consumed.
                if (forcePlayPending) {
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
                // Returning true consumes the click, so while action mode is active the list does
                // not expand or collapse the group itself.
                return mActionModeActive;
            }
        };
    }

    private AdapterView.OnItemLongClickListener createItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int ipos, long id) {
                // Selection is refused until pending downloads finish, except on Google Fi or a
                // Tmk/Tmb slot.
                final boolean isPreload = tryDownloadPendingMails();
                if (!isPreload && !VolteUtility.isGoogleFi() && !VolteUtility.isTmkTmbOnSlot(Vmail.getAppContext(), getSlotIndex())) {
                    Toast.makeText(getContext(), "Please wait while voicemails are being downloaded.", Toast.LENGTH_SHORT).show();
                    return true;
                }
                view.setSelected(true);
                MessageBean bean;

                int position = ipos;
                Log.i(TAG, "onItemLongClick, mCurrentExpandedGroup = " + mCurrentExpandedGroup + ", position = " + position);
                // When a group is expanded, the flat list has one extra row after it, so later
                // positions are shifted back by one to get the group index. With group 2 expanded,
                // a long press at flat position 4 maps to group 3.
                if (mCurrentExpandedGroup >= 0 && position > mCurrentExpandedGroup) {
                    position--;
                    Log.i(TAG, "new position = " + position);
                }
                try {
                    // Headers, out-of-range positions and play-all mode return false, so the long
                    // press is not consumed and no selection starts.
                    if (position >= messageAdapter.getTotalList().size() || (messageAdapter.getTotalList().get(position)).isHeader() ||
                            ((VmailActivity) getActivity()).isPlayAllModeActive) {
                        return false;
                    }
                    // Action mode is started only by the first long press. Later presses only
                    // toggle the selection.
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
     * Resolves the mailbox type off the main thread, then reports the open with the mapped tab
     * index. A null result reports nothing.
     */
    private class OpenMessageTask extends VmailAsyncTask<Void, Void, Integer> {
        private final long mailboxId;
        private final long messageId;

        public OpenMessageTask(final long mailboxId, final long messageId) {
            super(asyncTaskTracker);
            this.mailboxId = mailboxId;
            this.messageId = messageId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int messageType = Mailbox.getMailboxType(activity, mailboxId);
            return mapSortOrderToIndex(messageType);
        }

        @Override
        protected void onSuccess(Integer position) {
            if (position == null) {
                return;
            }
            mCallback.onMessageOpen(messageId, mailboxId, getMailboxId(), position);
        }
    }

    /**
     * Opens the message directly when it belongs to the current mailbox, otherwise looks up
     * the mailbox type in the background first.
     */
    private void openMessageWithId(final long mailboxId, final long messageId) {
        // For the mailbox already shown, the known type is used directly and no background lookup
        // is needed.
        if (mailbox != null && mailbox.mId == mailboxId) {
            mCallback.onMessageOpen(messageId, mailboxId, getMailboxId(),
                    mapSortOrderToIndex(mailbox.mType));
            return;
        }
        new OpenMessageTask(mailboxId, messageId).
                cancelPreviousAndExecuteParallel(new Void[]{});
    }

    private String getAttachmentPath(MessageBean messageBean) {
        String attachmentPath = null;
        try {
            final Uri attachmentUri;
            // A file URI gives its path directly. Any other URI, or none, falls back to the path
            // built from account key and attachment id.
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

        if (mailbox != null) {
            // Mailbox type 6 always uses the trash warning, whatever the count. Type 11 uses the
            // singular or plural wording even on upgraded devices.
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


    private String getTranscriptionText(String transcription, int messageType, int premiumFlag, long featureCode, Context context) {
        // Never returns null. Stored text wins, premium or trial messages without text get a
        // placeholder, and all others get an empty string.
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


    private void bindSender(MessageBean messageBean) {
        String display;
        // Sender text precedence: unknown sender, then delivery failure, then formatted number
        // when there is no contact, then the contact name.
        if (VolteUtility.isUnknownSender(messageBean.getContact())) {
            display = messageBean.getDisplayName();
        } else if (messageBean.isDeliveryFailed()) {
            display = getString(R.string.voiceMail_sending_failed_list_title);
        } else if (messageBean.getContact() == null) {
            display = VolteUtility.getFormattedNumber(messageBean.getDisplayName());
        } else {
            display = messageBean.getContact().mContactName;
        }
        // getFromList() must not be null here. On Google Fi, "-1" is shown as a private number,
        // and this check comes before the generic "unknown" check.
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
                // The letter tile needs a non-empty contact name whose first character is a
                // letter. Otherwise the default drawable is used.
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
        // The generated background is used only behind the default image. It is keyed by contact
        // id, or 0 when there is no contact, plus the name or formatted number.
        if (isDefaultImage) {
            final Drawable drawable = VolteUtility.getRandomContactBadgeImage(getContext(),
                    (messageBean.getContact() != null ? messageBean.getContact().mContactId : 0L),
                    (messageBean.getContact() == null ? VolteUtility.getFormattedNumber(messageBean.getDisplayName()) : messageBean.getContact().mContactName));
            contactBadge.setBackground(drawable);
        } else {
            contactBadge.setBackground(null);
        }
    }


    private void initListContext() {
        // Set at most once. The arguments must contain a "listContext" entry.
        if (mListContext != null) {
            return;
        }
        Bundle args = getArguments();
        mListContext = (MessageListContext) args.getParcelable("listContext");
    }

    private void showListView() {
        makeVisible(bottomBarView, false);
        makeVisible(contentView2, true);

    }

    private boolean isAllFavorite(final Set<Long> selectedSet, final int tab, final boolean isAllFavorite) {
        for (MessageBean messageBean : messageAdapter.getTotalList()) {
            if (!messageBean.isHeader()) {
                // Only selected non-header rows are compared. An empty selection returns true.
                if (selectedSet.contains(messageBean.getId())) {
                    if (messageBean.getFlagFavorite() != (isAllFavorite ? 1 : 0)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    private boolean isAllRead(final Set<Long> selectedSet, final int tab, final boolean isRead) {
        for (MessageBean messageBean : messageAdapter.getTotalList()) {
            if (!messageBean.isHeader()) {
                // Only selected non-header rows are compared. An empty selection returns true.
                if (selectedSet.contains(messageBean.getId())) {
                    if (messageBean.getFlagRead() != ((isRead ? 1 : 0))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    private void handleForcePlayNotification() {
        Log.i(TAG, " handleForcePlayNotification = " + mAttached + ", mForcePlayMessageId =" + mForcePlayMessageId);
        // Runs only while the fragment is attached and a forced-play id is set, where -1 means
        // none.
        if (mAttached && mForcePlayMessageId != -1L) {

            int position = findPositionById(mForcePlayMessageId);

            if (position == -1) {
                Toast.makeText(Vmail.getAppContext(), "Please wait while voicemails are being downloaded.",
                        Toast.LENGTH_SHORT).show();
            }

            Log.d(TAG, "pos=" + position);
            Utility.msgSweepListViewSmoothScrollToPosition((AppCompatActivity) getActivity(), listView, position);

            KeyguardManager keyguardManager =
                    (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
            boolean locked = keyguardManager.isKeyguardLocked();
            // On a locked screen, playback is left to the keyguard dismiss callback. Otherwise it
            // proceeds only when the message is in the list.
            if (locked) {
                Log.i(TAG, "handleForcePlayNotification isKeyguardLocked true");
                keyguardManager.requestDismissKeyguard(getActivity(),
                        keyguardDismissCallback);
            } else if (position != -1) {
                Log.i(TAG, "handleForcePlayNotification isKeyguardLocked false");
                // Outside Google Fi, a pending forced play opens the message directly and warns
                // when any SIM is in a call.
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

    private void highlightSelectedMessage(boolean scrollToSelected) {
        Log.i(TAG, "highlightSelectedMessage  isViewCreated = " + isViewCreated);
        // Before the view exists there is no list to update.
        if (!isViewReady()) {
            return;
        }
        // -1 means nothing is selected: all checks are cleared. Otherwise only the first row with
        // a matching id is checked.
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

    private void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while a valid item is playing. It marks the first unfinished
                // non-header message as completed and starts playback once.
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

    private boolean isHostActive() {
        Activity host = getActivity();
        // True only while the host activity exists, is neither finishing nor destroyed, and the
        // fragment is added.
        return (host != null && !host.isDestroyed() && !host.isFinishing() && isAdded());
    }

    private boolean isViewReady() {
        return isViewCreated;
    }

    private void clearSelectionState() {
        messageAdapter.clearSelection();
        // Playback state is reset only when selection mode is still reported after clearing the
        // selection.
        if (isInSelectionMode()) {
            resetPlaybackState();
        }
    }
}
