/*
 * Runs a message search in the background and returns a SearchResultsCursor that also carries the
 * searched mailbox and the number of results. On the first load the searched mailbox is restored
 * once; wrapCursor then records the row count, and later loads skip the restore step and go
 * straight to the parent query.
 */
package com.samsung.vvm.activity.loaders;

import android.content.Context;
import android.database.Cursor;

import com.google.common.base.Preconditions;
import com.samsung.vvm.MessageListContext;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;

/**
 * A cursor utility class to allow loading of message list cursor using the
 * search params passed by the user.
 */
public class SearchCursorLoader extends MessagesCursorLoader {

    private Mailbox searchedMailbox = null;
    private int resultCount = -1;
    private final MessageListContext searchContext;

    public SearchCursorLoader(Context context, MessageListContext messageListContext, String sortOrder, boolean flagFilter) {
        super(context, messageListContext, sortOrder, flagFilter);
        // Throws IllegalArgumentException when the context is not in search mode, so this loader
        // only ever builds search selections.
        Preconditions.checkArgument(messageListContext.isSearch());
        searchContext = messageListContext;
    }

    @Override
    public Cursor loadInBackground() {
        if (resultCount >= 0) {
            return super.loadInBackground();
        }

        if (searchedMailbox == null && searchContext.getMailboxId() > 0) {
            searchedMailbox = Mailbox.restoreMailboxWithId(mContext, searchContext.getSearchedMailbox());
        }
        return super.loadInBackground();
    }

    @Override
    protected Cursor wrapCursor(Cursor data, boolean isValid, Account account, Mailbox mailbox, boolean isEasAccount, boolean isRefreshable,
                                int totalCount, int unreadCount) {
        // Recording the count here marks the first load as done, and loadInBackground checks that
        // on later runs.
        resultCount = data.getCount();
        return new SearchResultsCursor(data, isValid, account, mailbox, isEasAccount, isRefreshable, totalCount, unreadCount, searchedMailbox,
                resultCount);
    }
}
