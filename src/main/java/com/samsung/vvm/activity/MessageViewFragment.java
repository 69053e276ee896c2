/*
 * Shows one voicemail message on top of MessageViewFragmentBase, adding play-all flags, favorite
 * toggling, the options menu and storage-permission-gated archive and share actions. newInstance
 * sets the message id, play-all mode, unread count and pane flags; onSaveInstanceState and
 * restoreInstanceState carry the same values across recreation. Menu actions that need storage
 * access set a request flag and ask VmailActivity for permission, and handlePermissionResult later
 * reads and clears those flags before passing work to the Callback or VolteUtility. Read and
 * favorite changes are written to the in-memory Message first and then sent to the controller.
 */
package com.samsung.vvm.activity;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent.Message;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.utils.Log;

import java.util.Set;

public class MessageViewFragment extends MessageViewFragmentBase {
    private final static String LOG_TAG = "UnifiedVVM_" + MessageViewFragment.class.getSimpleName();

    /**
     * Set by the move_archive menu item and read, then cleared, by handlePermissionResult once the
     * permission answer arrives.
     */
    private boolean messageArchiveRequest = false;
    /**
     * Copy of the base class flag mShareViaPermissionRequest, refreshed from it in
     * isShareViaRequest and handlePermissionResult.
     */
    private boolean shareViaRequest = false;

    private boolean showSecondaryPanel;
    private long messageId;
    /**
     * Bit flags: 1 means play the first message, 2 play the next, 4 end play-all; any positive
     * value counts as play-all mode, so 5 means play-all, play first and end.
     */
    private int playAllMode;
    private int playAllUnreadCount;
    /**
     * Only MOVE_NEWER and MOVE_OLDER make isNextPreviousMode return true; any other value,
     * including null, does not.
     */
    private MOVE_DIRECTION nextPreviousDirection;
    private ImageView favoriteButton;
    /**
     * Both icons are created and tinted once in onCreate and swapped by updateHeaderView and
     * toggleFavorite.
     */
    private Drawable favoriteOnIcon;
    private Drawable favoriteOffIcon;

    /**
     * Callback interface that owning activities must implement
     */
    public interface Callback extends MessageViewFragmentBase.Callback {
        /**
         * Every call from this fragment passes a null set together with the current message id,
         * which addresses the single open message.
         */
        void showArchiveWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId);
        void showMarkAsUnHeardWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId);
        void showMarkAsHeardWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId);
        void showMarkAsStarredWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId);

        @Override
        void showDeleteDialog(Set<Long> msgIds, String warn, long askAgaintMsgId);
        void onCalendarLinkClicked(long epochTime);
        void onMailboxSelected(long accountId, long mailboxId, boolean swipeDirection);

        // Called when user select mark as unread on message view
        void onMessageSetUnread();

        void onBeforeMessageGone();
    }

    /**
     * Empty callback used whenever we don't need to worry about the owning activity implementing
     * the full callback.
     */
    public static final class EmptyCallback extends MessageViewFragmentBaseHelper.EmptyCallback implements Callback {
        /**
         * Shared no-op instance, used until setCallback supplies a real one and whenever it is
         * given null.
         */
        public static final Callback INSTANCE = new EmptyCallback();

        @Override
        public void onMailboxSelected(long accountId, long mailboxId, boolean swipeDirection) {}

        @Override
        public void onMessageSetUnread() {}

        @Override
        public void onBeforeMessageGone() {}

        @Override
        public void showDeleteDialog(Set<Long> msgIds, String warn, long askAgaintMsgId) {}

        @Override
        public void showArchiveWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId) {}

        @Override
        public void showMarkAsUnHeardWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId) {}

        @Override
        public void showMarkAsHeardWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId) {}

        @Override
        public void showMarkAsStarredWarningDialog(Set<Long> msgIds, String warn, long askAgaintMsgId) {}

        @Override
        public void onCalendarLinkClicked(long epochTime) {}
    }

    /**
     * Never null, because setCallback replaces null with EmptyCallback.INSTANCE.
     */
    private Callback callback = EmptyCallback.INSTANCE;

    /**
     * Values are stored through setters rather than an arguments bundle, so after recreation they
     * come back only through onSaveInstanceState and restoreInstanceState. showSecondaryPanel also
     * sets the two-pane flag.
     */
    public static MessageViewFragment newInstance(long messageId,
                                                  int playAllMode,
                                                  int playAllUnreadCount,
                                                  boolean showSecondaryPanel) {
        MessageViewFragment fragment = new MessageViewFragment();
        fragment.setMessageId(messageId);
        fragment.setPlayAllMode(playAllMode);
        fragment.setPlayAllUnreadCount(playAllUnreadCount);
        fragment.setShowSecondaryPanel(showSecondaryPanel);
        fragment.setIsUsingTwoPane(showSecondaryPanel);

        return fragment;
    }

    private void setIsUsingTwoPane(boolean mIsUsingTwoPane) {
        this.mIsUsingTwoPane = mIsUsingTwoPane;
    }

    /**
     * Receives the outcome of the storage permission request. When both flags are set, archive
     * wins over share. Both local flags are cleared whatever the result.
     */
    void handlePermissionResult(boolean result) {
        shareViaRequest = mShareViaPermissionRequest;
        boolean mShareViaRequestOnly = shareViaRequest;

        if (result && messageArchiveRequest) {
            // Builds the warning text for a count of one message in the current mailbox type.
            String infoMsg = VolteUtility.getArchivingWarning((AppCompatActivity) getActivity(),
                    1, mMailboxType);
            callback.showArchiveWarningDialog(null, infoMsg, getMessageId());
        } else if (mShareViaRequestOnly && result) {
            VolteUtility.shareVoiceMail(getActivity(), getMessageId());
            mShareViaPermissionRequest = false;
        }

        shareViaRequest = false;
        messageArchiveRequest = false;
    }

    private void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    private void setShowSecondaryPanel(boolean showSecondaryPanel) {
        this.showSecondaryPanel = showSecondaryPanel;
    }

    private void setPlayAllUnreadCount(int playAllUnreadCount) {
        this.playAllUnreadCount = playAllUnreadCount;
    }

    /**
     * A favorite message gets the flag_unchecked string and a non-favorite gets flag_checked.
     * favoriteButton must already be set by initializeFavoriteButton.
     */
    private void setFavoriteContentDescription(boolean isFlagFav) {
        final int resId = isFlagFav ? R.string.flag_unchecked : R.string.flag_checked;
        favoriteButton.setContentDescription(MessageViewFragmentBaseHelper.mContext.getResources().getString(resId));
    }

    public long getMessageId() {
        return messageId;
    }

    @Override
    protected int getPlayAllUnreadCount() {
        return playAllUnreadCount;
    }

    @Override
    protected void initializeFavoriteButton(View rootView) {
        // The secondary panel layout uses the star_new view; every other layout uses favorite.
        favoriteButton = (ImageView) UiUtilities.getView(rootView, mIsSecondaryPanel ? R.id.star_new : R.id.favorite);
    }

    @Override
    protected boolean isEndPlayAll() {
        // Tests bit 4, so a mode of 6 returns true and a mode of 3 returns false.
        return (playAllMode & 4) == 4;
    }

    public boolean isMessageArchiveRequest() {
        return messageArchiveRequest;
    }

    @Override
    protected boolean isNextPreviousMode() {
        return (nextPreviousDirection == MOVE_DIRECTION.MOVE_NEWER) ||
                (nextPreviousDirection == MOVE_DIRECTION.MOVE_OLDER);
    }

    @Override
    protected boolean isPlayAllMode() {
        // Only the sign is checked, so a mode of 0 is not play-all even though the bit tests would
        // also fail.
        return playAllMode > 0;
    }

    @Override
    protected boolean isPlayFirstMessage() {
        return (playAllMode & 1) == 1;
    }

    @Override
    protected boolean isPlayNextMessage() {
        return (playAllMode & 2) == 2;
    }

    /**
     * This getter also updates shareViaRequest from the base flag before returning it.
     */
    public boolean isShareViaRequest() {
        shareViaRequest = mShareViaPermissionRequest;
        return shareViaRequest;
    }

    @Override
    protected boolean isShowSecondaryPanel() {
        return showSecondaryPanel;
    }

    @Override
    protected boolean isUsingTwoPane() {
        return mIsUsingTwoPane;
    }

    @Override
    protected void markMessageAsRead() {
        onMarkMessageAsRead(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved state exists only when the fragment is being recreated; in that case it
        // overrides the values set by newInstance.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
        }
        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    protected void onBackPressed() {
        Log.i(LOG_TAG, "onBackPressed");
        // Resets the action bar first, then applies any delayed mark-as-read to the message being
        // left.
        resetActionBar();
        updateExistingMessage();
    }

    @Override
    public void onClick(final View view) {
        // Clicks arrive before the message has loaded; until it is open they are ignored.
        if (!isMessageOpen()) {
            return;
        }

        final int id = view.getId();
        if (id == R.id.favorite || id == R.id.star_new) {
            toggleFavorite();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getActivity().getResources();

        // The on icon is tinted with SRC_IN and the off icon with SRC_ATOP, each with its own
        // color resource.
        favoriteOnIcon = res.getDrawable(R.drawable.list_icon_favorite);
        favoriteOnIcon.setColorFilter(res.getColor(R.color.favourite_icon_on_color),
                PorterDuff.Mode.SRC_IN);
        favoriteOffIcon = res.getDrawable(R.drawable.list_icon_favorite_off);
        favoriteOffIcon.setColorFilter(res.getColor(R.color.icons_color_view),
                PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        Log.i(LOG_TAG, "**** onDetach MVF mDelayMarkAsRead=" + mDelayMarkAsRead);
        // Applies any delayed read state while the message is still reachable, before the base
        // class detaches.
        updateExistingMessage();
        super.onDetach();
    }

    /**
     * Does nothing when no message is loaded or the flag already matches, so repeated calls send
     * no extra controller writes.
     */
    public void onMarkMessageAsRead(final boolean isRead) {
        final Message message = getMessage();
        if (message != null && message.mFlagRead != isRead) {
            message.mFlagRead = isRead; // reflect remote change in message object
            getController().setMessageRead(message.mId, isRead);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Playback is paused and the delete flag reset before any item is handled, including items
        // passed on to the base class.
        pausePlayBack();
        mIsDeleteOperation = false;

        switch (item.getItemId()) {
            case R.id.mark_as_unheard:
                Set<Long> longSet = null;
                // The plural string is built for a count of 1, matching the single message
                // addressed by the null set and message id.
                callback.showMarkAsUnHeardWarningDialog(longSet, VolteUtility.getPluralString((AppCompatActivity) this.getActivity(), R.plurals.markas_unheard_warning, 1), getMessageId());
                return true;
            case R.id.mark_heard:
                Set<Long> longSet1 = null;
                callback.showMarkAsHeardWarningDialog(longSet1, VolteUtility.getPluralString((AppCompatActivity) this.getActivity(), R.plurals.markas_heard_warning, 1), getMessageId());
                return true;
            case R.id.mark_as_starred:
                toggleFavorite();
                return true;
            case R.id.add_to_contact:
                final String number = getContactNumber();
                VolteUtility.addContactDetails(number, (AppCompatActivity) this.getActivity());
                return true;
            case R.id.view_contact:
                final String num = getContactNumber();
                VolteUtility.viewContactDetails(num, (AppCompatActivity) this.getActivity());
                return true;
            case R.id.call:
                final String contactNumber = getContactNumber();
                // Dials only when a number is known; after dialing, the item is disabled.
                if (contactNumber != null) {
                    Utility.callNumber(contactNumber, this.getActivity());
                    item.setEnabled(false);
                }
                return true;
            case R.id.message:
                VolteUtility.replyViaMessage(MessageViewFragmentBaseHelper.mContext, getMessageId());
                return true;
            case R.id.move_archive:
                // Permission is asked through VmailActivity; the archive dialog opens later, from
                // handlePermissionResult.
                messageArchiveRequest = true;
                ((VmailActivity) getActivity()).requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
                return true;
            case R.id.forward:
                // Sets both flags because handlePermissionResult reads the base class flag, not
                // this field.
                shareViaRequest = true;
                mShareViaPermissionRequest = true;
                ((VmailActivity) getActivity()).requestPermission(EnumPermission.PERMISSION_WRITE_EXTERNAL_STORAGE);
                return true;
        }

        // Ids not handled above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        Menu endOptions = menu;
        Log.i(LOG_TAG, "onPrepareOptionsMenu UiUtilities.isSupportingTwoPane() = " + UiUtilities.isSupportingTwoPane());
        // In single-pane layouts the items live on the toolbar, so the toolbar menu is prepared
        // instead of the given one, with no list context and without hiding.
        if (!UiUtilities.isSupportingTwoPane()) {
            endOptions = getToolBar().getMenu();
            prepareOptionsMenu(endOptions, null, false);
        }
        super.onPrepareOptionsMenu(endOptions);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i(LOG_TAG, " onSaveInstanceState");
        }
        // Keys must match those read in restoreInstanceState.
        bundle.putBoolean("isUsingTwoPane", mIsUsingTwoPane);
        bundle.putBoolean("isSecondaryPanelOpened", mIsSecondaryPanel);
        bundle.putLong("com.samsung.vvm.activity.MESSAGE_ID", messageId);
        bundle.putInt("com.samsung.vvm.activity.PLAYALL_MODE", playAllMode);
        bundle.putInt("com.samsung.vvm.activity.PLAYALL_UNREAD_COUNT", playAllUnreadCount);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected Message openMessageSync(AppCompatActivity activity) {
        return Message.restoreMessageWithId(activity, getMessageId());
    }

    /**
     * Removes items that do not apply to the open message, then sets visibility on every item
     * left. For example, a read message loses mark_heard and an unread one loses mark_as_unheard,
     * so exactly one of the two remains.
     */
    public void prepareOptionsMenu(Menu menu, final MessageListContext msgListContext, final boolean hideActionMenu) {
        final Message currentMessage = getMessage();
        MenuItem archiveItem = menu.findItem(R.id.move_archive);
        // With no message loaded, archiving is only disabled; the loop at the end still decides
        // visibility from the message id.
        if (currentMessage == null) {
            if (archiveItem !=null) {
                menu.findItem(R.id.move_archive).setEnabled(false);
            }
        } else {
            Log.i(LOG_TAG,"Is message read= "+ currentMessage.isRead());
            // Archiving is enabled only when mFlagLoaded equals 1.
            boolean messageDownloaded = currentMessage.mFlagLoaded == 1;

            if (archiveItem != null) {
                archiveItem.setIcon(R.drawable.dummy_image);
                archiveItem.setEnabled(messageDownloaded);
            }
            // check for forward blocked
            boolean forwardBlock = ((currentMessage.mFlags & 0x20) == 0x20);

            // setting up the enable/ disable of contact details based on CachedList.
            ContactCache contactCache = ContactCache.getInstance();
            // View and add contact are each removed when the contact cache rejects the sender or
            // delivery failed.
            if (!contactCache.showViewContact(currentMessage.mFrom)
                    || currentMessage.isDeliveryFailed()) {
                menu.removeItem(R.id.view_contact);
            }
            if (!contactCache.showAddContact(currentMessage.mFrom)
                    || currentMessage.isDeliveryFailed()) {
                menu.removeItem(R.id.add_to_contact);
            }

            if (currentMessage.isFavourite()) {
                menu.removeItem(R.id.mark_as_starred);
            }
            if (!currentMessage.isRead()) {
                menu.removeItem(R.id.mark_as_unheard);
            }
            if (currentMessage.isRead()) {
                menu.removeItem(R.id.mark_heard);
            }

            // Call and video call go for fax messages, failed deliveries and unknown senders; the
            // message item goes only for unknown senders and faxes.
            if (currentMessage.isFaxMessage() || currentMessage.isDeliveryFailed() || contactCache.isUnknownSender(currentMessage.mFrom)) {
                menu.removeItem(R.id.call);
                menu.removeItem(R.id.video_call);
            }
            if(contactCache.isUnknownSender(currentMessage.mFrom) || currentMessage.isFaxMessage()) {
                menu.removeItem(R.id.message);
            }
            if (forwardBlock) {
                menu.removeItem(R.id.forward);
            }
        }

        if (msgListContext != null) {
            // The mailbox is looked up only for positive ids; a mailbox of type 11 loses the
            // archive item.
            if (msgListContext.getMailboxId() > 0) {
                final Mailbox mailbox = Mailbox.restoreMailboxWithId(getActivity(), msgListContext.getMailboxId());
                if (mailbox != null && mailbox.mType == 11) {
                    menu.removeItem(R.id.move_archive);
                }
            }
            if (msgListContext.isSearch()) {
                menu.removeItem(R.id.search);
            }
        }

        // Hide the menu when there is no message or when asked to.
        for (int i = 0; (i < menu.size()); i++) {
            final MenuItem menuItem = menu.getItem(i);
            // Runs after all removals, so it covers only the surviving items: they are shown only
            // when the id is neither -1 nor 0 and hideActionMenu is false.
            menuItem.setVisible(getMessageId() != -1L
                    && getMessageId() != 0L
                    && !hideActionMenu);
        }
    }

    @Override
    public void reloadMessageWithId(long messageId, int playAllMode,
                                          MessageViewFragmentBase.MOVE_DIRECTION nextPreviousDirection, boolean ignoreState) {
        // Pending read state is applied to the old message before the id changes, because
        // updateExistingMessage works on the currently loaded message.
        updateExistingMessage();
        setMessageId(messageId);
        setPlayAllMode(playAllMode);
        setNextPreviousMode(nextPreviousDirection);
        super.reloadMessageWithId(messageId, playAllMode, nextPreviousDirection, ignoreState);
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        super.restoreInstanceState(savedInstanceState);
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) {
            Log.i(LOG_TAG, " restoreInstanceState");
        }
        if (savedInstanceState != null) {
            mIsUsingTwoPane = savedInstanceState.getBoolean("isUsingTwoPane", false);
            mIsSecondaryPanel = savedInstanceState.getBoolean("isSecondaryPanelOpened", false);
            // A missing id becomes -1, which hides every menu item; missing play-all values become
            // 0, which turns play-all off.
            messageId = savedInstanceState.getLong("com.samsung.vvm.activity.MESSAGE_ID", -1L);
            playAllMode = savedInstanceState.getInt("com.samsung.vvm.activity.PLAYALL_MODE");
            playAllUnreadCount = savedInstanceState.getInt("com.samsung.vvm.activity.PLAYALL_UNREAD_COUNT");
        }
    }

    public void setCallback(Callback callback) {
        // The base class gets the same non-null object, so both levels call the same callback.
        this.callback = callback != null ? callback : EmptyCallback.INSTANCE;
        super.setCallback(this.callback);
    }

    public void setForcePlayMessageId(long id) {
        mForcePlayMessageId = id;
    }

    @Override
    protected void setNextPreviousMode(MOVE_DIRECTION nextPreviousDirection) {
        this.nextPreviousDirection = nextPreviousDirection;
    }

    @Override
    protected void setPlayAllMode(int playAllMode) {
        this.playAllMode = playAllMode;
        // The mode is also saved per account under the playall preference key.
        Preference.putInt("playall", playAllMode, getAccountId() );
    }

    @Override
    protected void setStarContentDescription() {
        Message message = getMessage();
        // Reads the message without a null check, so it needs a loaded message, unlike
        // updateFavoriteContentDescription.
        setFavoriteContentDescription(message.mFlagFavorite);
    }

    protected void updateExistingMessage() {
        showStatusBar();
        // The status bar is always shown; marking as read and refreshing the star description
        // happen only while a delayed mark-as-read is pending.
        if (mDelayMarkAsRead) {
            markMessageAsRead();
            updateFavoriteContentDescription();
        }
    }

    @Override
    protected void updateFavoriteContentDescription() {
        Message message = getMessage();
        setFavoriteContentDescription(message != null && message.mFlagFavorite);
    }

    @Override
    protected void updateHeaderView(Message message) {
        // With no message, the base header update is skipped as well.
        if(message == null) {
            return;
        }
        super.updateHeaderView(message);

        // Only favorites get an enabled, clickable button with the on icon; other messages hide it
        // until toggleFavorite makes it visible.
        if (getMessage().isFavourite()) {
            favoriteButton.setEnabled(true);
            favoriteButton.setFocusable(true);
            favoriteButton.setClickable(true);
            favoriteButton.setImageDrawable(favoriteOnIcon);
            favoriteButton.setOnClickListener(this);
        } else {
            favoriteButton.setVisibility(View.GONE);
        }
    }

    private void toggleFavorite() {
        if (!isMessageOpen()) {
            return;
        }

        Message msg = getMessage();

        // Inverts the current flag, so a non-favorite (false) becomes a favorite (true).
        boolean isFavorite = !msg.mFlagFavorite;

        favoriteButton.setVisibility(View.VISIBLE);
        // Left disabled after the toggle; updateHeaderView re-enables it when the message is a
        // favorite.
        favoriteButton.setEnabled(false);
        favoriteButton.setImageDrawable(isFavorite ? favoriteOnIcon : favoriteOffIcon);

        setFavoriteContentDescription(isFavorite);
        // The focus event lets accessibility services announce the new description.
        favoriteButton.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        // The local object changes first so code reading getMessage sees the new state before the
        // controller finishes.
        msg.mFlagFavorite = isFavorite; // reflect remote change in message object
        getController().setMessageFavorite(msg.mId, isFavorite);
    }

}
