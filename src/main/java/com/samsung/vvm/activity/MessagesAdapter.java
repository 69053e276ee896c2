/*
 * Backs the voicemail message list: a cursor adapter that turns message rows into list items and
 * inserts section header rows among them. The nested loaders build the row query, count the unread
 * messages under the same selection, and wrap the result in a MessagesCursor. For a search, the
 * wrapper is a SearchResultsCursor that also carries the result count and the searched mailbox.
 * The caller must pass setSection a map that initializeSections built from that same cursor before
 * the list asks for rows, because every list position is converted to a cursor position through
 * that map. Selection state is a set of message ids that the list shares with the Callback owner;
 * it survives recreation through onSaveInstanceState and loadState.
 */
package com.samsung.vvm.activity;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.samsung.vvm.Controller;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.activity.loaders.MessagesCursor;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Contact;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.service.SearchParams;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.contact.ContactCache;
import com.samsung.vvm.data.ThrottlingCursorLoader;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.utils.Log;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * List positions cover both header rows and message rows, so getCount, getItem, getItemId and
 * getView translate positions through mSectionMap before they reach the cursor.
 */
public class MessagesAdapter extends CursorAdapter {

    /**
     * Bundle key under which the ids of the selected messages are saved and restored.
     */
    private static final String STATE_CHECKED_ITEMS = "com.samsung.vvm.activity.MessagesAdapter.checkedItems";
    private static final int NUMBER_OF_CONTACT_IMAGES = 5;
    /**
     * These colour fields are static but are assigned in the constructor, so each new adapter
     * overwrites them for every instance, using its own context's resources; until an adapter has
     * been built they hold 0.
     */
    private static int SENDERS_TEXT_COLOR_READ = 0;
    private static int SENDERS_TEXT_COLOR_UNREAD = 0;
    private static int DATE_TEXT_COLOR_READ = 0;
    private static int DATE_TEXT_COLOR_UNREAD = 0;
    private static int CONTACT_TYPE_TEXT_COLOR = 0;
    private static int NO_TRANSCRIPT_COLOR_READ = 0;
    private static int NO_TRANSCRIPT_COLOR_UNREAD = 0;
    private static int DURATION_TEXT_COLOR_READ = 0;
    private static int DURATION_TEXT_COLOR_UNREAD = 0;
    /**
     * Created lazily by getDateFormatInstance, so the 12 or 24 hour choice is fixed at the first
     * formatted date.
     */
    private SimpleDateFormat sdf;
    private ThreePaneLayout mLayout;

    /**
     * Caches the child views of one list row in the row's tag, so bindView looks up the views only
     * once per inflated row rather than on every scroll.
     */
    public class ViewHolder {
        private PhotoCheckBox checkBox;
        private ImageView contactBadge;
        private ImageButton star;
        private ImageButton notes;
        private ImageButton fax;
        private ImageButton privateFlag;
        private ImageButton urgentFlag;
        private TextView durationText;
        private TextView date;
        private TextView senders;
        private TextView contact_type;
        private TextView transcript;
        /**
         * Text last shown as the sender of the row, kept with the other row views.
         */
        private String mSender;
    }


    private final Callback mCallback;
    /**
     * Ids of the selected messages. selectAll and deSelectAll change it without refreshing the
     * list, while clearSelection and loadState call notifyDataSetChanged.
     */
    private final HashSet<Long> mSelectedSet = new HashSet<Long>();
    private Drawable mFavoriteIconOn;
    private Drawable mFavoriteIconOff;
    private boolean mIsSearchResult = false;
    private boolean mShowCheckBox = false;
    private Context mContext;
    /**
     * Read once from the account's capability in the constructor; when false, bindView hides the
     * transcript line of every row.
     */
    private boolean mIsTranscriptPresent = false;

    /**
     * Keys are list positions of header rows, counted with the headers included, and values are
     * header labels. It stays null until setSection is called.
     */
    private SortedMap<Integer, String> mSectionMap;

    /**
     * The base adapter gets the application context, but mContext keeps the context that was
     * passed in, because the contact badge click needs it to be an AppCompatActivity.
     */
    public MessagesAdapter(Context context, Callback callback,
            boolean bIsSearchResult, long accountId) {
        super(context.getApplicationContext(), null, 0);
        mContext = context;
        mCallback = callback;
        mIsSearchResult = bIsSearchResult;
        // Asks the controller whether the account supports transcription; a change to that
        // capability after this point is not seen by this adapter.
        mIsTranscriptPresent = Controller.getInstance(Vmail.getAppContext()).
                getCapability(accountId).transcription();
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG)
            Log.d("Vmail", "Is transcription present = " + mIsTranscriptPresent);
        Resources res = context.getResources();
        // The two star drawables are tinted once here, with SRC_IN for the on state and SRC_ATOP
        // for the off state, and are shared by all rows.
        mFavoriteIconOn = res.getDrawable(R.drawable.list_icon_favorite);
        mFavoriteIconOn
                .setColorFilter(res.getColor(R.color.favourite_icon_on_color),
                        PorterDuff.Mode.SRC_IN);
        mFavoriteIconOff = res.getDrawable(R.drawable.list_icon_favorite_off);
        mFavoriteIconOff.setColorFilter(res.getColor(R.color.icons_color_view),
                PorterDuff.Mode.SRC_ATOP);
        // Text colours for read and unread messages, chosen per row in bindView.
        SENDERS_TEXT_COLOR_READ = res.getColor(
                R.color.senders_text_color_read, null);
        SENDERS_TEXT_COLOR_UNREAD = res.getColor(
                R.color.senders_text_color_unread, null);
        DATE_TEXT_COLOR_READ = res.getColor(R.color.date_text_color_read,
                null);
        DATE_TEXT_COLOR_UNREAD = res.getColor(
                R.color.date_text_color_unread, null);
        CONTACT_TYPE_TEXT_COLOR = res.getColor(R.color.contact_type_color,
                null);
        NO_TRANSCRIPT_COLOR_READ = res.getColor(
                R.color.no_transcript_color_read, null);
        NO_TRANSCRIPT_COLOR_UNREAD = res.getColor(
                R.color.no_transcript_color, null);
        DURATION_TEXT_COLOR_READ = res.getColor(R.color.duration_color, null);
        DURATION_TEXT_COLOR_UNREAD = res.getColor(R.color.duration_color_unread,
                null);
    }


    /**
     * Chooses the search loader when the list context is a search, and the plain message loader
     * otherwise; both use the same projection and column indices.
     */
    public static Loader<Cursor> createLoader(Context context, MessageListContext listContext, String
                                              sortQuery, boolean showOnlyUnreadMessages) {
        if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) Log.d("Vmail", "MessagesAdapter createLoader listContext=" + listContext);
        return listContext.isSearch() ? new SearchCursorLoader(context, listContext, sortQuery, showOnlyUnreadMessages)
                : new MessagesCursorLoader(context, listContext, sortQuery, showOnlyUnreadMessages);
    }

    /**
     * Runs the message query on a background thread and adds the mailbox, account, account count
     * and unread count that the list screen needs beside the rows.
     */
    private static class MessagesCursorLoader extends ThrottlingCursorLoader {
        private final long mAccountId;

        private final long mMailboxId;
        protected final Context mContext;
        private MessageListContext mListContext;
        private Uri mUri;
        private boolean mShowOnlyUnreadMessages;

        public MessagesCursorLoader(Context context,
                MessageListContext listContext, String sortQuery, boolean showOnlyUnreadMessages) {
            // An empty sort string selects the complex content URI, and any other sort string
            // selects the plain message URI; mUri below repeats this choice so that the unread
            // count queries the same URI.
            super(context, TextUtils.isEmpty(sortQuery) ?
                     VmailContent.Message.CONTENT_URI_COMPLEX : VmailContent.Message.CONTENT_URI,
                    MESSAGE_PROJECTION, null, null, sortQuery);
            mContext = context;
            mAccountId = listContext.mAccountId;
            mListContext = listContext;
            mUri = TextUtils.isEmpty(sortQuery) ?
                    VmailContent.Message.CONTENT_URI_COMPLEX : VmailContent.Message.CONTENT_URI;
            mShowOnlyUnreadMessages = showOnlyUnreadMessages;
            // In a search the loader is scoped to the searched mailbox instead of the context's
            // own mailbox id.
            mMailboxId = mListContext.isSearch() ? mListContext
                    .getSearchedMailbox() : mListContext.getMailboxId();
        }

        /**
         * Subclasses override this to return a richer cursor type; loadExtras calls it after it
         * has gathered the extra values.
         */
        protected Cursor wrapCursor(Cursor cursor, boolean isFound,
                Account account, Mailbox mailbox, boolean isEAS,
                boolean isRefreshable, int totalAccounts, int unreadCount) {
            return new MessagesCursor(cursor, isFound, account, mailbox,
                    isEAS, isRefreshable, totalAccounts, unreadCount);
        }

        /**
         * Resolves the mailbox and its account for the wrapped cursor. A negative mailbox id
         * counts as found, with null account and mailbox. If the mailbox is missing, isFound stays
         * false. If the mailbox exists but its account does not, the mailbox is dropped and
         * isFound stays false.
         */
        private Cursor loadExtras(Cursor baseCursor, int unReadCount) {
            final Context context = mContext;
            boolean isFound = false;
            Account account = null;
            Mailbox mailbox = null;
            boolean isEAS = false;
            boolean isRefreshable = false;
            if (mMailboxId < 0) {
                isFound = true;
            } else {
                mailbox = Mailbox.restoreMailboxWithId(context, mMailboxId);
                if (mailbox != null) {
                    account = Account.restoreAccountWithId(context,
                            mailbox.mAccountKey);
                    if (account != null) {
                        isFound = true;
                        isEAS = account.isEasAccount(context);
                        isRefreshable = Mailbox.isRefreshable(context,
                                mMailboxId);
                    } else {
                        // Returning a mailbox without its account would be inconsistent, so both
                        // are reported as missing.
                        mailbox = null;
                    }
                }
            }
            // Counts all accounts on each load, so the figure is current at the time of this load.
            final int totalAccounts = VmailContent.count(mContext,
                    Account.CONTENT_URI);
            return wrapCursor(baseCursor, isFound, account, mailbox, isEAS,
                    isRefreshable, totalAccounts, unReadCount);
        }

        /**
         * Builds the selection again on every load, so a changed unread-only filter or play-all
         * mode applies on the next reload. The unread count and the row query both use this one
         * selection.
         */
        @Override
        public Cursor loadInBackground() {
            String selection = null;
            // A search builds its selection from the filter and search type; a normal list builds
            // it from account, mailbox, play-all mode and the unread-only flag.
            if (mListContext.isSearch()) {
                SearchParams searchParams = mListContext.getSearchParams();
                selection = VolteUtility.getSearchSelectionString(mMailboxId,
                        searchParams.mFilter, searchParams.mSelectedSearchType, mShowOnlyUnreadMessages);
            } else {

                selection = VmailContent.Message.buildMessageListSelection(mContext, mAccountId, mMailboxId,
                        mListContext.isPlayAllMode(), mShowOnlyUnreadMessages);
            }
            setSelection(selection);
            // The count is taken with a separate query before the main query, so it can differ
            // from the rows when data changes between the two queries.
            int unreadCount = VmailContent.Message.getMessageUnreadCountWhere(mContext, mUri, selection, null);
            // The base loader runs the query using the selection set just above, so setSelection
            // must come before this call.
            return loadExtras(super.loadInBackground(), unreadCount);
        }


    }

    /**
     * Search variant of the loader: the first load also fetches the searched mailbox, and every
     * result is wrapped in a SearchResultsCursor.
     */
    private static class SearchCursorLoader extends MessagesCursorLoader {
        /**
         * -1 means no result has been wrapped yet; wrapCursor sets it to the row count of each
         * load, so it marks whether a search has already run.
         */
        private int mResultsCount = -1;
        private Mailbox mSearchedMailbox = null;
        private final MessageListContext mListContext;

        public SearchCursorLoader(Context context,
                MessageListContext listContext, String sortQuery, boolean showOnlyUnreadMessages) {
            super(context, listContext, sortQuery, showOnlyUnreadMessages);
            // Throws IllegalArgumentException for a context that is not a search; it runs after
            // the parent constructor has already finished.
            Preconditions.checkArgument(listContext.isSearch());
            mListContext = listContext;
        }

        @Override
        protected Cursor wrapCursor(Cursor cursor, boolean isFound,
                Account account, Mailbox mailbox, boolean isEAS,
                boolean isRefreshable, int totalAccounts, int unreadCount) {
            // Records the row count of this result; loadInBackground reads it on later loads to
            // skip the mailbox lookup.
            mResultsCount = cursor.getCount();
            return new SearchResultsCursor(cursor, isFound, account, mailbox,
                    isEAS, isRefreshable, totalAccounts, unreadCount, mSearchedMailbox, mResultsCount);
        }

        @Override
        public Cursor loadInBackground() {
            // Check for the cached mailbox only prior to an actual search being performed.
            Cursor cursor;
            // After the first result the cached mailbox is reused, so this branch only runs the
            // query.
            if (mResultsCount >= 0) {
                cursor = super.loadInBackground();
            } else {
                // The mailbox is fetched only while it is still null and the context's mailbox id
                // is positive; otherwise it stays null in the result.
                if (mSearchedMailbox == null && mListContext.getMailboxId() > 0) {
                    mSearchedMailbox = Mailbox.restoreMailboxWithId(mContext,
                            mListContext.getSearchedMailbox());
                }
                cursor = super.loadInBackground();
            }
            return cursor;
        }
    }


    /**
     * Message cursor that also exposes how many rows the search returned and which mailbox was
     * searched, for the search screen to read.
     */
    public static class SearchResultsCursor extends MessagesCursor {
        private final int mResultsCount;
        private final Mailbox mSearchedMailbox;
        private SearchResultsCursor(Cursor cursor, boolean isFound, Account account, Mailbox mailbox, boolean isEAS,
                boolean isRefreshable, int totalAccounts, int unreadCount, Mailbox searchedMailbox,
                int resultsCount) {
            super(cursor, isFound, account, mailbox, isEAS, isRefreshable, totalAccounts, unreadCount);
            mSearchedMailbox = searchedMailbox;
            mResultsCount = resultsCount;
        }
        public int getResultsCount() {
            return mResultsCount;
        }
        public Mailbox getSearchedMailbox() {
            return mSearchedMailbox;
        }
    }

    /**
     * This projection for getting data from message list item view.
     */
    final static String[] MESSAGE_PROJECTION = new String[] {
            "_id", // COLUMN_ID
            "mailboxKey", // COLUMN_MAILBOX_KEY
            "accountKey", // COLUMN_ACCOUNT_KEY
            "displayName", // COLUMN_DISPLAY_NAME
                           // And
                           // COLUMN_CONTACT_NUMB
                           // ER
            "timeStamp", // COLUMN_DATE
            "flagRead", // COLUMN_READ
            "flagFavorite", // COLUMN_FAVORITE
            "flagAttachment", // COLUMN_ATTACHMENTS
            "flags", // COLUMN_FLAGS
            "fromList", // COLUMN_FROM_LIST
            "duration", // COLUMN_DURATION
            "type", // COLUMN_MESSAGE_TYPE
            "transcription", // COLUMN_TRANSCRIPTION
            "notesContent" // COLUMN_NOTES_CONTENT
    };

    /**
     * Each index must equal the position of its column in MESSAGE_PROJECTION; reordering the
     * projection without these indices makes bindView read the wrong columns.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_MAILBOX_KEY = 1;
    public static final int COLUMN_ACCOUNT_KEY = 2;
    public static final int COLUMN_DISPLAY_NAME = 3;
    public static final int COLUMN_DATE = 4;
    public static final int COLUMN_READ = 5;
    public static final int COLUMN_FAVORITE = 6;
    public static final int COLUMN_ATTACHMENTS = 7;
    public static final int COLUMN_FLAGS = 8;
    public static final int COLUMN_FROM_LIST = 9;
    public static final int COLUMN_DURATION = 10;
    public static final int COLUMN_MESSAGE_TYPE = 11;
    public static final int COLUMN_TRANSCRIPTION = 12;
    public static final int COLUMN_NOTES_CONTENT = 13;

    /**
     * Header rows are disabled through isEnabled, so not every item is enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The section label comes from mSectionMap and is cast to String; the view must have been made
     * by newSeparatorView, which sets a ListItemViewHolder tag.
     */
    protected void bindSeparatorView(View v, Context context, Object sectionName) {
        ListItemViewHolder holder = (ListItemViewHolder)v.getTag();
        holder.nameTextView.setText((String)sectionName);
    }

    /*
     * Update view depending on the message's read status. This is
     * called when list view is scrolling also
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A recycled row keeps the holder in its tag; a new row gets one built here and stored
        // with setTag.
        ViewHolder holder = (ViewHolder)view.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.checkBox = (PhotoCheckBox)view.findViewById(R.id.checkmark);
            holder.contactBadge = (ImageView)view
                    .findViewById(R.id.contactBadge);
            holder.star = (ImageButton)view.findViewById(R.id.star);
            holder.notes = (ImageButton)view.findViewById(R.id.notes);
            holder.fax = (ImageButton)view.findViewById(R.id.fax);
            holder.privateFlag = (ImageButton)view.findViewById(R.id.private_icon);
            holder.urgentFlag = (ImageButton)view.findViewById(R.id.urgent_icon);
            holder.durationText = (TextView)view.findViewById(R.id.duration);
            holder.senders = (TextView)view.findViewById(R.id.senders);
            holder.contact_type = (TextView)view.findViewById(R.id.contacttype);
            holder.transcript = (TextView)view.findViewById(R.id.transcript);
            holder.date = (TextView)view.findViewById(R.id.date);
            view.setTag(holder);
        }

        // The same icon tints are applied on every bind, so recycled rows keep the same look.
        holder.star.setFocusable(false);
        holder.notes.setColorFilter(mContext.getResources().getColor(
                R.color.icons_color_view));
        holder.fax.setColorFilter(mContext.getResources().getColor(
                R.color.icons_color_view));
        holder.privateFlag.setColorFilter(mContext.getResources().getColor(
                R.color.icons_color_view));
        // All row values are read up front, while the cursor is still on this row; the click
        // listeners below capture the final copies and do not read the cursor again.
        final long accountId = cursor.getLong(COLUMN_ACCOUNT_KEY);
        final boolean isRead = cursor.getInt(COLUMN_READ) != 0;
        final int flags = cursor.getInt(COLUMN_FLAGS);
        final int type = cursor.getInt(COLUMN_MESSAGE_TYPE);
        final long messageId = cursor.getLong(COLUMN_ID);
        final long mMailboxId = cursor.getLong(COLUMN_MAILBOX_KEY);

        final boolean isFavorite = cursor.getInt(COLUMN_FAVORITE) != 0;
        // Bit value 4 of the flags column marks urgent. Mask 0x38 keeps the three sensitivity bits
        // that getSensitityIcon reads. In the type column, bit 0x10 marks fax and bit 0x20 marks
        // failed delivery.
        boolean isUrgent = (flags & 4) == 4;
        int sensitivity = flags & 0x38;
        boolean isFax = (type & 0x10) == 0x10;
        boolean mIsMessageDeliveryFailed = (type & 0x20) == 0x20;

        // A duration of 111 seconds, for example, shows as 1:51; see getDuration.
        final String set_date = getFormatedDate(cursor.getLong(COLUMN_DATE));
        final String durartion = getDuration(cursor.getLong(COLUMN_DURATION));

        final String number = cursor.getString(COLUMN_DISPLAY_NAME);
        // The number column is the key for the contact lookup; a null result means no known
        // contact, and the row then gets a default badge.
        Contact contact = ContactCache.getInstance().retrieve(number);
        String notesContent = cursor.getString(COLUMN_NOTES_CONTENT);
        boolean mIsNotesAttached = !(TextUtils.isEmpty(notesContent));

        // The content description is updated together with the icon, so accessibility announces
        // the current favourite state.
        holder.star.setImageDrawable(isFavorite ? mFavoriteIconOn : mFavoriteIconOff);
        int stringid = isFavorite ? R.string.flag_checked
                : R.string.flag_unchecked;
        holder.star.setContentDescription(mContext.getResources().getString(
                stringid));

        if(isUrgent) {
            holder.urgentFlag.setFocusable(false);
            holder.urgentFlag.setVisibility(View.VISIBLE);
            holder.urgentFlag.setContentDescription(mContext.getResources().getString(
                    R.string.isurgent));
        } else {
            holder.urgentFlag.setVisibility(View.GONE);
        }

        // Only the result of the icon lookup is used, to decide whether the private icon shows;
        // the icon itself stays the one from the layout.
        Drawable resource = getSensitityIcon(sensitivity);
        if(resource != null) {
            holder.privateFlag.setFocusable(false);
            holder.privateFlag.setVisibility(View.VISIBLE);
            holder.privateFlag.setContentDescription(mContext.getResources().getString(
                    R.string.talkback_sensitive_text));
        } else {
            holder.privateFlag.setVisibility(View.GONE);
        }

        if(isFax) {
            holder.fax.setFocusable(false);
            holder.fax.setVisibility(View.VISIBLE);
            holder.fax.setContentDescription(mContext.getResources().getString(
                    R.string.talkback_fax_message));
        } else {
            holder.fax.setVisibility(View.GONE);
        }


        if(mIsNotesAttached) {
            holder.notes.setFocusable(false);
            holder.notes.setVisibility(View.VISIBLE);
            holder.notes.setContentDescription(mContext.getResources().getString(
                    R.string.talkback_notes_attached));
        } else {
            holder.notes.setVisibility(View.GONE);
        }

        holder.date.setText(set_date);
        holder.durationText.setText(durartion);

        // Read rows use the read colours and unread rows the unread colours. The contact type line
        // uses the duration colours.
        holder.date.setTextColor(isRead ? DATE_TEXT_COLOR_READ
                : DATE_TEXT_COLOR_UNREAD);
        holder.durationText
                .setTextColor(isRead ? DURATION_TEXT_COLOR_READ
                        : DURATION_TEXT_COLOR_UNREAD);
        holder.senders.setTextColor(isRead ? SENDERS_TEXT_COLOR_READ
                : SENDERS_TEXT_COLOR_UNREAD);
        holder.transcript
                .setTextColor(isRead ? NO_TRANSCRIPT_COLOR_READ
                        : NO_TRANSCRIPT_COLOR_UNREAD);
        holder.contact_type
                .setTextColor(isRead ? DURATION_TEXT_COLOR_READ
                        : DURATION_TEXT_COLOR_UNREAD);

        // Read rows use the normal weight and unread rows the bold weight of the same font family,
        // for each text view.
        holder.date
                .setTypeface(isRead ? Typeface.create(
                        "sec-roboto-light",
                        Typeface.NORMAL) : Typeface.create(
                        "sec-roboto-light",
                        Typeface.BOLD));
        holder.durationText
                .setTypeface(isRead ? Typeface.create(
                        "sec-roboto-light",
                        Typeface.NORMAL) : Typeface.create(
                        "sec-roboto-light",
                        Typeface.BOLD));
        holder.senders.setTypeface(isRead ? Typeface.create(
                "sec-roboto-light", Typeface.NORMAL)
                : Typeface.create(
                        "sec-roboto-light",
                        Typeface.BOLD));
        holder.transcript
                .setTypeface(isRead ? Typeface.create(
                        "sec-roboto-light",
                        Typeface.NORMAL) : Typeface.create(
                        "sec-roboto-light",
                        Typeface.BOLD));
        holder.contact_type
                .setTypeface(isRead ? Typeface.create(
                        "sec-roboto-light",
                        Typeface.NORMAL) : Typeface.create(
                        "sec-roboto-light",
                        Typeface.BOLD));

        // In selection mode the checkbox shows the stored state and the star cannot be clicked;
        // otherwise the checkbox is hidden and the star toggles the favourite.
        if (mShowCheckBox) {
            if (isSelected(messageId)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.star.setClickable(false);
            holder.checkBox.setVisibility(View.VISIBLE);
            // A new listener is made on each bind so it captures this row's message id.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both branches flip the stored selection of the message; they differ only in
                    // the checkBoxSelected value reported to the callback.
                    if (((CheckBox)view).isChecked()) {
                        updateSelected(messageId,
                                !isSelected(messageId) ? true : false, true);
                    } else {
                        updateSelected(messageId,
                                isSelected(messageId) ? false : true, false);
                    }
                }
            });
        } else {
            // The star listener sends the negation of the favourite value read during this bind,
            // so it relies on the list being bound again after the change is stored.
            holder.checkBox.setClickable(false);
            holder.checkBox.setVisibility(View.GONE);
            holder.star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFavorite(messageId, !isFavorite);
                }
            });
        }

        // Badge choice: with no contact, a default thumbnail; with photo data, a thumbnail of the
        // decoded photo; with a saved contact but no usable photo, a letter thumbnail of the name;
        // otherwise the default thumbnail.
        Bitmap bm = null;
        if(contact == null) {
            holder.contact_type.setText("");
            bm = getRandomContactBadgeImage();
        } else {
            String contactTypeStr = "";
            // Standard phone types use the platform label, and a custom type shows the contact's
            // own label passed through getEllipsizeString with 8.
            if (contact.mContactType != ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                contactTypeStr = context.getString(ContactsContract.CommonDataKinds.Phone
                        .getTypeLabelResource(contact.mContactType));
            } else {
                contactTypeStr = VolteUtility
                        .getEllipsizeString(
                                contact.mCustomType,
                                8);
            }

            holder.contact_type.setText(contactTypeStr);
            // A decode that fails gives null, and the fallback below then picks a letter or
            // default badge.
            if(contact.mPhotoData != null) {
                bm = BitmapFactory.decodeByteArray(contact.mPhotoData, 0, contact.mPhotoData.length);
                bm = VolteUtility.createContactThumbnail(bm);
            }
            if(bm == null) {
                if (contact.isPresentInContacts()) {
                    bm = VolteUtility.createContactLetterThumbnail(contact.mContactName,
                            (int)Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_width),
                  (int)Vmail.getAppContext().getResources()
                            .getDimension(R.dimen.contact_image_height))  ;
                } else {
                    bm = getRandomContactBadgeImage();
                }
            }
        }
        // Sender text: an unknown sender shows the raw number; a failed delivery shows a fixed
        // title; otherwise the contact name, or the formatted number when there is no contact.
        if(VolteUtility.isUnknownSender(contact)) {
            holder.mSender = number;
        } else {
            holder.mSender = mIsMessageDeliveryFailed?
                    mContext.getString(R.string.voiceMail_sending_failed_list_title)
                    :(contact == null? VolteUtility.getFormattedNumber(number)
                            :contact.mContactName);
        }
        // An empty result, such as a contact with no name, falls back to the formatted number.
        if(TextUtils.isEmpty(holder.mSender)) {
            holder.mSender = VolteUtility.getFormattedNumber(number);
        }

        holder.senders.setText(holder.mSender);
        holder.contactBadge.setImageBitmap(bm);
        holder.contactBadge.setClickable(true);
        // The badge opens contact details only outside selection mode, for a delivered message
        // with a number that is neither empty nor "unknown", and only when mContext is an
        // AppCompatActivity.
        holder.contactBadge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check ignores letter case, so "UNKNOWN" is skipped as well.
                if (!TextUtils.isEmpty(number) && !"unknown".equalsIgnoreCase(number)) {
                    if(!mIsMessageDeliveryFailed) {
                        if (!mShowCheckBox) {
                            if (mContext instanceof AppCompatActivity) {
                                VolteUtility.addContactDetails(getNumberFromContacts(number), (AppCompatActivity)mContext);
                            } else {
                                Log.e("MessageListItem", " Not a instance of Activity");
                            }
                        }
                    }
                }
            }
        });
        // The transcript line is shown only when the account supports transcription; its text
        // comes from getTranscriptionText.
        if (mIsTranscriptPresent) {
            holder.transcript.setVisibility(View.VISIBLE);
            String transcriptionStr = getTranscriptionText(
                    cursor.getString(COLUMN_TRANSCRIPTION),
                    flags, type, accountId);
            holder.transcript.setText(transcriptionStr);
        } else {
            holder.transcript.setVisibility(View.GONE);
        }

    }

    /**
     * Uses the number stored on the cached contact when one is found, and the number as given
     * otherwise.
     */
    private String getNumberFromContacts(String number) {
        Contact contact = ContactCache.getInstance().retrieve(number);
        return contact != null ? contact.mContactNumber : number;
    }

    /*
     * @param timeInMilliSeconds
     *
     * @return text View String Eg. Mon, Aug 26 9:00 AM
     */
    public String getFormatedDate(long timeInMilliSeconds) {
        // Formats epoch milliseconds with the cached pattern, for example Mon, Aug 26 9:00 AM in
        // 12 hour mode or Mon, Aug 26 21:00 in 24 hour mode.
        return getDateFormatInstance().format(timeInMilliSeconds);
    }

    /**
     * This is responsible for formatting the duration of a message
     *
     * @param duration
     *            in seconds
     * @return the duration String eg. 1:51
     */
    public String getDuration(long duration) {
        // Whole minutes and the leftover seconds padded to two digits: 111 gives 1 and 51, shown
        // as 1:51; 60 gives 1:00.
        long mMinute = duration / 60;
        long mSecond = duration % 60;
        return String.format("%d:%02d", mMinute, mSecond).toString();
    }

    private SimpleDateFormat getDateFormatInstance() {
        // The device's 24 hour setting is read once; a later change needs a new adapter to take
        // effect.
        if (sdf == null) {
            final boolean is24Hour = DateFormat.is24HourFormat(mContext);
            sdf = new SimpleDateFormat(is24Hour ? "EEE, MMM dd HH:mm"
                    : "EEE, MMM dd h:mm a");
        }
        return sdf;
    }

    private String calculateSectionValueByTime(long todayMills, long time) {
        // Three buckets from the start of today, T: a time of T or later is today; a time from T
        // minus 604800000 ms (seven days) up to T belongs to the last seven days; anything older
        // is before. For example, T minus one day lands in the last seven days.
        String sectionValue = time >= todayMills ? mContext
                .getString(R.string.separator_today)
                : ((time < todayMills && time >= (todayMills - 604800000L)) ? mContext
                        .getString(R.string.separator_last_seven_days) : mContext
                        .getString(R.string.separator_before));
        return sectionValue;
    }

    /**
     * Refreshes the list only when something was selected, so clearing an empty selection does not
     * redraw the list.
     */
    public void clearSelection() {
        final Set<Long> checkedset = getSelectedSet();
        if (checkedset.size() > 0) {
            checkedset.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the ids of the current cursor's rows, leaves other selected ids in the set, and
     * does not refresh the list or call the callback.
     */
    public void deSelectAll() {
        final Cursor cur = this.getCursor();

        if (cur != null && !cur.isClosed() && cur.moveToFirst()) {
            do {
                long itemId = cur.getLong(COLUMN_ID);
                mSelectedSet.remove(itemId);
            } while (cur.moveToNext());
        }
    }

    /**
     * The count includes the header rows, for example 3 messages and 2 headers make 5 list rows.
     */
    @Override
    public int getCount() {
        return mSectionMap != null ? super.getCount() + mSectionMap.size()
                : super.getCount();
    }

    /**
     * A header position returns its label string, and a message position returns the cursor at the
     * matching row.
     */
    @Override
    public Object getItem(int position) {
        return isSection(position) ? mSectionMap.get(position)
                : super.getItem(getRealItemPosition(position));
    }

    /**
     * A header's id is its list position, and a message row's id comes from the cursor row.
     */
    @Override
    public long getItemId(int position) {
        return isSection(position) ? position : super
                .getItemId(getRealItemPosition(position));
    }

    /**
     * This needs mSectionMap to be set, so setSection must run before the list asks for view
     * types.
     */
    @Override
    public int getItemViewType(int position) {
        // 0 = section header, 1 = message item
        return mSectionMap.containsKey(position) ? 0 : 1;
    }

    /**
     * The number of message rows only, without headers.
     */
    public int getMessageCount() {
        return super.getCount();
    }

    /**
     * Only exact type values get their own label; any other value, including a mix of bits such as
     * 24, falls to the voice label.
     */
    private String getMessageTypeString(int messagetype) {
        String type = "";
        switch (messagetype) {
        case 8:
            type = mContext.getString(R.string.separator_messagetype_voice);
            break;

        case 16:
            type = mContext.getString(R.string.separator_messagetype_fax);
            break;

        case 32:
            type = mContext.getString(R.string.separator_messagetype_delivery);
            break;

        case 1:
            type = mContext.getString(R.string.separator_messagetype_greeting_personal);
            break;

        case 2:
            type = mContext.getString(R.string.separator_messagetype_greeting_voice_signature);
            break;

        case 4:
            type = mContext.getString(R.string.separator_messagetype_greeting_cdg);
            break;

        default:
            type = mContext.getString(R.string.separator_messagetype_voice);
            break;
        }
        return type;
    }

    /**
     * Default badge at the contact image size from the dimension resources.
     */
    private Bitmap getRandomContactBadgeImage() {
        return VolteUtility.createDefaultThumbnail(
                (int)Vmail.getAppContext().getResources()
                        .getDimension(R.dimen.contact_image_width),
                (int)Vmail.getAppContext().getResources()
                        .getDimension(R.dimen.contact_image_height));
    }

    /**
     * Like the other overload, but the value passed in picks the fill tint of the circle.
     */
    private Bitmap getRandomContactBadgeImage(int sharedIntValue) {
        return createDefaultThumbnail(
                (int)Vmail.getAppContext().getResources()
                        .getDimension(R.dimen.contact_image_width),
                (int)Vmail.getAppContext().getResources()
                        .getDimension(R.dimen.contact_image_height),
                sharedIntValue);
    }

    /**
     * Draws a filled tinted circle, puts the scaled default contact image over it, and then
     * strokes a one pixel outline with the same paint and tint.
     */
    private Bitmap createDefaultThumbnail(int px,int py,int value){
        Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contacts_default_image_small);
        Bitmap thumbnail=Bitmap.createBitmap(px, py, Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(thumbnail);
        Resources res=mContext.getResources();
        Paint paint=new Paint();
        paint.setStyle(Paint.Style.FILL);
        // A positive value picks the tint by value mod 4, so 6 gives the third tint; zero or a
        // negative value gives the first tint.
        switch(value>0?value%4:0){
            case 0:
                paint.setColor(res.getColor(R.color.basic_tint_1));
                break;
            case 1:
                paint.setColor(res.getColor(R.color.basic_tint_2));
                break;
            case 2:
                paint.setColor(res.getColor(R.color.basic_tint_3));
                break;
            case 3:
                paint.setColor(res.getColor(R.color.basic_tint_4));
                break;
        }
        // The circle is centred with radius half the width, so a non-square size gives a circle
        // that fits the width only.
        c.drawCircle(px/2f,py/2f, px/2f, paint);

        // The image is stretched to the full bitmap size and drawn over the circle.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(temp, px, py, false);
        c.drawBitmap(scaledBitmap, 0, 0, null);

        //add border line
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        // Integer division is used here, so for an odd width of 41 the outline has centre 20 and
        // radius 20.
        c.drawCircle(px / 2, py / 2, (px - 1) / 2, paint);
        return thumbnail;
    }

    /**
     * Subtracts the number of headers at or before the position. With headers at 0 and 3, position
     * 4 has two headers before it and maps to row 2, and position 2 has one and maps to row 1.
     */
    protected int getRealItemPosition(int position) {
        int offset = 0;
        for (Integer k : mSectionMap.keySet()) {
            if (position < k) {
                break;
            }
            offset++;
        }
        return position - offset;
    }

    public SortedMap<Integer, String> getSectionMap() {
        return mSectionMap;
    }

    /**
     * Groups rows by contact name, or by the raw caller id when there is no named contact. Each
     * header goes at offset plus row index, offset being the number of headers already placed, so
     * the key is the header's own list position.
     */
    private TreeMap<Integer, String> getSectionValueByCallerId(Cursor cursor, int columnIndex) {
        TreeMap<Integer, String> sectionMap = new TreeMap<Integer, String>();

        int offset = 0;
        int cursorPostion = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String callerId = cursor.getString(columnIndex);
                Contact contact = ContactCache.getInstance().retrieve(callerId);;
                String sectionValueStr = (contact != null && !TextUtils.isEmpty(contact.mContactName))
                        ? contact.mContactName : callerId;
                // Only the first time a value appears does it get a header, so the headers match
                // the groups only when rows with equal values are next to each other.
                if (!sectionMap.containsValue(sectionValueStr)) {
                    sectionMap.put(offset + cursorPostion, sectionValueStr);
                    offset++;

                }
                cursorPostion++;
            } while (cursor.moveToNext());
        }
        return sectionMap;
    }

    /**
     * There are only two possible labels here, unheard for a read value of 0 and heard otherwise,
     * so the scan stops as soon as both are in the map.
     */
    private TreeMap<Integer, String> getSectionValueByHeardUnHeard(
            Cursor cursor, int columnIndex) {
        TreeMap<Integer, String> sectionMap = new TreeMap<Integer, String>();
        int offset = 0;
        int cursorPostion = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int heardFlag = cursor.getInt(columnIndex);
                String sectionValueStr = heardFlag == 0 ? mContext
                        .getString(R.string.separator_unheard) : mContext
                        .getString(R.string.separator_heard);
                // For example, rows unheard, unheard, heard give headers at 0 and 3, with the rows
                // at 1, 2 and 4.
                if (!sectionMap.containsValue(sectionValueStr)) {
                    sectionMap.put(offset + cursorPostion, sectionValueStr);
                    offset++;
                }

                cursorPostion++;
            } while (cursor.moveToNext() && sectionMap.size() < 2);
        }

        return sectionMap;
    }

    /**
     * Splits rows into high importance, when flag bit 4 is set, and normal; like the heard split,
     * the scan ends once both labels are present.
     */
    private TreeMap<Integer, String> getSectionValueByImportance(Cursor cursor,
            int columnIndex) {
        TreeMap<Integer, String> sectionMap = new TreeMap<Integer, String>();
        int offset = 0;
        int cursorPostion = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int flag = cursor.getInt(columnIndex);
                boolean isUrgent = (flag & 4) == 4;
                String sectionValueStr = isUrgent ? mContext
                        .getString(R.string.separator_importance_high)
                        : mContext.getString(R.string.separator_importance_normal);

                if (!sectionMap.containsValue(sectionValueStr)) {
                    sectionMap.put(offset + cursorPostion, sectionValueStr);
                    offset++;
                }

                cursorPostion++;
            } while (cursor.moveToNext() && sectionMap.size() < 2);
        }

        return sectionMap;
    }

    /**
     * @param cursor
     * @return the section map keyed by list position, one section per message type
     */
    private TreeMap<Integer, String> getSectionValueByMessageType(
            Cursor cursor, int columnIndex) {
        // One header per distinct label from getMessageTypeString, placed at its position counting
        // earlier headers.
        TreeMap<Integer, String> sectionMap = new TreeMap<Integer, String>();
        int offset = 0;
        int cursorPostion = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int type = cursor.getInt(columnIndex);
                // Only the low six bits of the type are used to choose the label.
                int messagetype = type & 0x3f;
                String sectionValueStr = getMessageTypeString(messagetype);
                if (!sectionMap.containsValue(sectionValueStr)) {
                    sectionMap.put(offset + cursorPostion, sectionValueStr);
                    offset++;
                }
                cursorPostion++;
            } while (cursor.moveToNext());

        }

        return sectionMap;
    }

    /**
     * Puts a today, last seven days or before header over the first row of each bucket.
     */
    private TreeMap<Integer, String> getSectionValueByTime(Cursor cursor,
            int columnIndex) {
        TreeMap<Integer, String> sectionMap = new TreeMap<Integer, String>();
        int offset = 0;
        int cursorPostion = 0;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long timeStamp = cursor.getLong(columnIndex);
                // The start of today is fetched again for each row, so rows scanned across
                // midnight are compared against different start times.
                String sectionValue = calculateSectionValueByTime(
                        VolteUtility.getTodayStartTimeInMillis(), timeStamp);
                if (!sectionMap.containsValue(sectionValue)) {
                    sectionMap.put(offset + cursorPostion, sectionValue);
                    offset++;
                }
                cursorPostion++;
            } while (cursor.moveToNext());
        }
        return sectionMap;
    }

    /**
     * Returns the live set, not a copy, so changes made by callers also change this adapter's
     * selection.
     */
    public Set<Long> getSelectedSet() {
        return mSelectedSet;
    }

    /**
     * A non-empty transcript is shown as it is. An empty one shows the no transcription text when
     * the message type is premium or the account has the premium or free trial feature code, and
     * an empty string otherwise.
     */
    private String getTranscriptionText(String transcriptionMessage, int flag,
            int type, long accountId) {
        if (TextUtils.isEmpty(transcriptionMessage)) {
            if (VmailContent.Message.isMessageTypePremium(flag, type)
                    || VolteUtility.isPremiumFeatureCode(accountId)
                    || VolteUtility.isFreeTrialFeatureCode(accountId)) {
                return mContext.getString(R.string.no_transcription_text);
            } else {
                return "";
            }
        } else {
            return transcriptionMessage;
        }
    }

    /**
     * Because the view type count and view types are overridden, the recycled view passed in is of
     * the same kind as this position, so a header view is never bound as a message row or the
     * reverse.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if(isSection(position)) {
            if (convertView == null)
                vi = newSeparatorView(mContext, getItem(position), parent);
            bindSeparatorView(vi, mContext, getItem(position));
        } else {
            // The cursor is moved to the translated row before binding, because bindView reads the
            // cursor's current row.
            if (!getCursor().moveToPosition(getRealItemPosition(position))) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            if (convertView == null)
                vi = newView(mContext, getCursor(), parent);
            bindView(vi, mContext, getCursor());
        }
        return vi;
    }

    /**
     * One view type for headers and one for message rows; this must agree with the values that
     * getItemViewType returns.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * This will take care of Get the section map based on the sort type
     *
     * @param cursor
     * @return
     */
    public TreeMap<Integer, String> initializeSections(MessagesCursor cursor, long accountId) {
        TreeMap<Integer, String> sectionMap;
        // The saved sort type for the account picks the column and the grouping rule: 0 time, 1
        // heard, 2 caller, 3 importance, 4 message type.
        int sortType = SortHelper.getSortType(accountId);
        Log.d("Vmail", this + " initializeSections sortType = " + sortType);
        switch (sortType) {
        case 0: {
            sectionMap = getSectionValueByTime(cursor,
                    MessagesAdapter.COLUMN_DATE);
        }
            break;

        case 1: {
            sectionMap = getSectionValueByHeardUnHeard(cursor,
                    MessagesAdapter.COLUMN_READ);
        }
            break;

        case 2: {
            sectionMap = getSectionValueByCallerId(cursor,
                    MessagesAdapter.COLUMN_DISPLAY_NAME);
        }
            break;

        case 3: {
            sectionMap = getSectionValueByImportance(cursor,
                    MessagesAdapter.COLUMN_FLAGS);

        }
            break;

        case 4: {
            sectionMap = getSectionValueByMessageType(cursor,
                    MessagesAdapter.COLUMN_MESSAGE_TYPE);
        }
            break;

        // Any other sort type groups by time, like type 0.
        default:
            sectionMap = getSectionValueByTime(cursor,MessagesAdapter.COLUMN_DATE);
            break;
        }
        return sectionMap;
    }

    /**
     * Headers cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    /**
     * True when the position is a key in mSectionMap.
     */
    protected boolean isSection(int position) {
        return getItemViewType(position) == 0;
    }

    /**
     * Looks up the id in the shared selection set.
     */
    public boolean isSelected(long messageId) {
        return getSelectedSet().contains(messageId);
    }

    /**
     * The selection is cleared even when there is no saved state, then refilled from the saved
     * ids, and the list is refreshed.
     */
    public void loadState(Bundle savedInstanceState) {
        final Set<Long> checkedset = getSelectedSet();

        // Clears the set first so no ids from before restoration are kept.
        checkedset.clear();
        if (savedInstanceState != null) {
            long[] checkedSet = savedInstanceState
                    .getLongArray(STATE_CHECKED_ITEMS);
            if (checkedSet != null) {
                for (long checkedmessageId : checkedSet) {
                    checkedset.add(checkedmessageId);
                }

            }
        }
        notifyDataSetChanged();
    }

    /**
     * Scans the whole cursor for the id; -1 or a closed cursor gives false. It moves the cursor,
     * so code that reads the current row afterwards must move it back first.
     */
    public boolean messageExists(long messageId) {
        final Cursor cur = this.getCursor();
        // A row that matches returns at once, leaving the cursor on that row.
        if (cur != null && !cur.isClosed() && -1 != messageId && cur.moveToFirst()) {
            do {
                long id = cur.getLong(COLUMN_ID);
                if (messageId == id) {
                    return true;
                }
            } while (cur.moveToNext());
        }
        return false;
    }

    /**
     * Inflates the section header view.
     *
     * @param context
     * @param item
     * @param parent
     * @return
     */
    protected View newSeparatorView(Context context, Object item, ViewGroup parent) {
        // Inflates the header layout without a parent and stores a holder with its text view,
        // which bindSeparatorView then fills.
        ListItemViewHolder holder = new ListItemViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.mesagelist_section_layout, null);
        view.setTag(holder);

        holder.nameTextView = (TextView)view.findViewById(R.id.section_text_view);

        return view;
    }

    /**
     * Inflates a bare message row; bindView builds the holder on first bind.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.message_list_item, null);
        return v;
    }

    /**
     * Saves the selected ids as a long array under the key that loadState reads.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putLongArray(STATE_CHECKED_ITEMS,
                Utility.toPrimitiveLongArray(getSelectedSet()));
    }

    /**
     * Adds every row id of the current cursor without refreshing the list or calling the callback.
     */
    public void selectAll() {
        final Cursor cursor = this.getCursor();
        if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            do {
                long itemId = cursor.getLong(COLUMN_ID);
                mSelectedSet.add(itemId);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Stores the layout; nothing else in this adapter reads it.
     */
    public void setLayout(ThreePaneLayout layout ) {
       mLayout = layout;
    }

    /**
     * The map must have been built from the cursor the adapter now holds, or position translation
     * points at the wrong rows. The loop only writes each entry to the debug log.
     */
    public void setSection(SortedMap<Integer, String> sectionMap) {
        mSectionMap = sectionMap;
        for (Map.Entry<Integer, String> entry : mSectionMap.entrySet()) {
            if (Logging.DEBUG_LIFECYCLE && Debug.DEBUG) Log.d("Vmail", "MessagesAdapter setSection Section key :" + String.valueOf(entry.getKey())
                    + "  value : " + entry.getValue());
        }
    }

    /**
     * Takes effect on the next bind of each row, so callers need to refresh the list to see it.
     */
    public void showCheckMark(boolean showCheck) {
        mShowCheckBox = showCheck;
    }

    /**
     * Flips the selection of one message and reports the new state through the callback.
     */
    public void toggleSelected(long messageId, boolean checkBoxSelected) {
        updateSelected(messageId, !isSelected(messageId),checkBoxSelected);
    }

    /*
     * Callback for updating favorite status when star is selected from Message
     * list view
     */
    public void updateFavorite(long messageId, boolean newFavorite) {
        // The adapter stores no favourite state itself; the callback owner must save it and reload
        // the cursor.
        if (mCallback != null) {
            mCallback.onAdapterFavoriteChanged(messageId, newFavorite);
        }
    }

    /**
     * Updates the set first so the count passed to the callback already includes this change.
     */
    private void updateSelected(long messageId, boolean newSelected, boolean checkBoxSelected) {
        if (newSelected) {
            mSelectedSet.add(messageId);
        } else {
            mSelectedSet.remove(messageId);
        }
        // With no callback, the set still changes but no listener hears of it.
        if (mCallback != null) {
            mCallback.onAdapterSelectedChanged(messageId, newSelected,
                    mSelectedSet.size(),checkBoxSelected);
        }
    }

    /**
     * Implemented by the list's owner to receive favourite toggles and selection changes, the
     * latter with the new selection size.
     */
    public interface Callback {
        public void onAdapterFavoriteChanged(long messageId, boolean newFavorite);
        public void onAdapterSelectedChanged(long messageId, boolean newSelected, int mSelectedCount,boolean checkBoxSelected);
    }

    /**
     * Only a sensitivity of exactly 8, 16 or 32 gives an icon; any other value, such as 0 or a mix
     * like 24, returns null, which hides the private icon.
     */
    private Drawable getSensitityIcon(int sensitivity) {
        Drawable resource = null;
        Resources res = mContext.getResources();
        if(null != res) {
            // All three handled values map to the same private drawable.
            switch (sensitivity) {
                case 8:
                    resource = res.getDrawable(R.drawable.vvm_sub_icon_private);
                    break;
                case 16:
                    resource = res.getDrawable(R.drawable.vvm_sub_icon_private);
                    break;
                case 32:
                    resource = res.getDrawable(R.drawable.vvm_sub_icon_private);
                    break;
            }
        }
        return resource;
    }
}
