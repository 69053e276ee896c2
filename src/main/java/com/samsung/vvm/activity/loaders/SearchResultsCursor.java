/*
 * A message cursor that adds the searched mailbox and the result count to everything
 * MessagesCursor carries.
 */
package com.samsung.vvm.activity.loaders;

import android.database.Cursor;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;

/**
 * A message cursor returned from a Search Operation
 */
public class SearchResultsCursor extends MessagesCursor {

    private final int resultsCount;
    private final Mailbox searchedMailbox;

    public SearchResultsCursor(Cursor messageCursor, boolean isValid, Account account, Mailbox mailbox, boolean isEasAccount, boolean showUpdateMenu, int totalAccounts, int unreadCount, Mailbox searchedMailbox, int resultsCount) {
        // SearchCursorLoader passes its isRefreshable value as showUpdateMenu and its account
        // count as totalAccounts.
        super(messageCursor, isValid, account, mailbox, isEasAccount, showUpdateMenu, totalAccounts, unreadCount);
        this.searchedMailbox = searchedMailbox;
        this.resultsCount = resultsCount;
    }

    public int getResultsCount() {
        return resultsCount;
    }

    public Mailbox getSearchedMailbox() {
        return searchedMailbox;
    }
}
