/*
 * Wraps a message list cursor, passing all row reads through to it, and carries alongside it the
 * account, mailbox and counts the loader found, each held in a final field set once by the
 * constructor.
 */
package com.samsung.vvm.activity.loaders;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.provider.Mailbox;

/**
 * The message list cursor, carrying what the loader found out about the mailbox shown.
 */
public class MessagesCursor extends CursorWrapper {
    public final boolean mIsFound;
    public final Account mAccount;
    public final Mailbox mMailbox;
    public final boolean mIsEasAccount;
    public final boolean mIsRefreshable;
    public final int mCountTotalAccounts;
    public final int mUnreadCount;

    public MessagesCursor(Cursor cursor, boolean isFound, Account account, Mailbox mailbox, boolean isEasAccount,
            boolean isRefreshable, int totalAccounts, int unreadCount) {
        // The wrapped cursor must go to the superclass first, because moving, reading and closing
        // all pass through to it.
        super(cursor);
        mIsFound = isFound;
        mAccount = account;
        mMailbox = mailbox;
        mIsEasAccount = isEasAccount;
        mIsRefreshable = isRefreshable;
        mCountTotalAccounts = totalAccounts;
        mUnreadCount = unreadCount;
    }
}
