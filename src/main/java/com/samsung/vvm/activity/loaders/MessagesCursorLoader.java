/*
 * Loads message rows for the voicemail list in the background and wraps them in a MessagesCursor
 * that also carries mailbox validity, account, refreshability, account count and unread count. The
 * constructor fixes the content URI and mailbox id. Each load builds a selection string, sets it
 * on the loader, counts unread rows with the same selection, then runs the parent query and hands
 * the result to wrapCursor, which subclasses override to return a different cursor type.
 */
package com.samsung.vvm.activity.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;
import com.samsung.vvm.common.provider.VmailContent;
import com.samsung.vvm.common.service.SearchParams;
import com.samsung.vvm.data.ThrottlingCursorLoader;
import com.samsung.vvm.factory.ProtocolManager;

/**
 * A message cursor loader which is used by search and list messages.
 * It extends {@link ThrottlingCursorLoader} to protect from multiple reloads.
 */

public class MessagesCursorLoader extends ThrottlingCursorLoader {

    /**
     * Columns requested for every row; the parent loader queries with this projection, so any
     * column a list row reads must appear here.
     */
    public final static String[] MESSAGE_PROJECTION = new String[]{
            "_id",
            "mailboxKey",
            "accountKey",
            "displayName",
            "timeStamp",
            "flagRead",
            "flagFavorite",
            "flagAttachment",
            "flags",
            "fromList",
            "toList",
            "duration",
            "type",
            "transcription",
            "notesContent",
            "messageId"
    };
    private Uri contentUri;
    private boolean flagFilter;
    private final long accountId;
    private final long mailboxId;
    protected final Context mContext;
    private MessageListContext messageListContext;

    public MessagesCursorLoader(Context context, MessageListContext messageListContext, String sortOrder, boolean flagFilter) {
        // An empty or null sortOrder selects CONTENT_URI_COMPLEX, otherwise CONTENT_URI; the same
        // choice is repeated below for contentUri, so the unread count queries the URI the list
        // uses.
        super(context, TextUtils.isEmpty(sortOrder) ? VmailContent.Message.CONTENT_URI_COMPLEX : VmailContent.Message.CONTENT_URI, MESSAGE_PROJECTION, null, null,
                sortOrder);
        this.mContext = context;
        this.accountId = messageListContext.mAccountId;
        this.messageListContext = messageListContext;
        this.contentUri = TextUtils.isEmpty(sortOrder) ? VmailContent.Message.CONTENT_URI_COMPLEX : VmailContent.Message.CONTENT_URI;
        this.flagFilter = flagFilter;
        // In search mode the loader targets the searched mailbox instead of the context's current
        // mailbox.
        this.mailboxId = messageListContext.isSearch() ? messageListContext.getSearchedMailbox() : messageListContext.getMailboxId();
    }

    /**
     * A negative mailboxId is treated as valid with no mailbox or account looked up, so the cursor
     * carries null for both. Otherwise the mailbox and then its account must both be restored, or
     * the result is marked invalid.
     */
    private Cursor buildCursor(Cursor data, int unreadCount) {
        boolean isValid;
        Mailbox mailbox = null;
        boolean isRefreshable = false;
        boolean isEasAccount = false;
        Account account = null;
        if (mailboxId < 0) {
            isValid = true;
        } else {
            Mailbox restoredMailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            if (restoredMailbox == null) {
                isValid = false;
            } else {
                account = Account.restoreAccountWithId(mContext, restoredMailbox.mAccountKey);
                if (account == null) {
                    isValid = false;
                } else {
                    isValid = true;
                    isEasAccount = account.isEasAccount(mContext);
                    isRefreshable = Mailbox.isRefreshable(mContext, mailboxId);
                    mailbox = restoredMailbox;
                }
            }
        }
        // The total passed on is the row count of Account.CONTENT_URI, that is the number of
        // accounts, not a message count.
        int totalCount = VmailContent.count(mContext, Account.CONTENT_URI);
        return wrapCursor(data, isValid, account, mailbox, isEasAccount, isRefreshable, totalCount, unreadCount);
    }


    @Override
    public Cursor loadInBackground() {
        String selection;
        // Branches are tested in order and the first match wins: search, then several accounts
        // configured, then a protocol that supports multiple accounts, then isGoogleFi, then the
        // default single-mailbox selection.
        if (messageListContext.isSearch()) {
            SearchParams searchParams = messageListContext.getSearchParams();
            long[] searchableIds = messageListContext.getSearchedMailboxArray();
            if (messageListContext.hasMultipleAccountsConfigured()) {
                selection = VolteUtility.getSearchSelectionString(searchableIds, searchParams.mFilter, searchParams.mSelectedSearchType, flagFilter);
            } else {
                selection = VolteUtility.getSearchSelectionString(mailboxId, searchParams.mFilter, searchParams.mSelectedSearchType, flagFilter);
            }
        } else if (messageListContext.hasMultipleAccountsConfigured()) {
            long[] accountIds = messageListContext.mAccountIdArray;
            long[] mailboxIds = messageListContext.mMailboxIdArray;
            selection = VmailContent.Message.buildMessageListSelection(mContext, accountIds, mailboxIds,
                    messageListContext.isPlayAllMode(), flagFilter);
        } else if (ProtocolManager.getProtocol(accountId).getCapability(accountId).isMultipleAccountSupported()) {
            selection = VmailContent.Message.buildMessageListSelectiontmo(mContext, accountId, mailboxId,
                    messageListContext.isPlayAllMode(), flagFilter);
        } else if (VolteUtility.isGoogleFi()) {
            selection = VmailContent.buildMessageListSelectionNative(mContext, mailboxId, false, flagFilter);
        } else {
            selection = VmailContent.Message.buildMessageListSelection(mContext, accountId, mailboxId,
                    messageListContext.isPlayAllMode(), flagFilter);
        }

        // The selection must be set before super.loadInBackground runs, or the query would use the
        // previous selection.
        setSelection(selection);
        // The unread count uses the same URI and selection as the list, so it matches the rows
        // shown.
        int unreadCount = VmailContent.Message.getMessageUnreadCountWhere(mContext, contentUri, selection, null);
        return buildCursor(super.loadInBackground(), unreadCount);
    }

    protected Cursor wrapCursor(Cursor data, boolean isValid, Account account, Mailbox mailbox, boolean isEasAccount, boolean isRefreshable,
            int totalCount, int unreadCount) {
        return new MessagesCursor(data, isValid, account, mailbox, isEasAccount, isRefreshable, totalCount, unreadCount);
    }
}
