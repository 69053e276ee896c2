/*
 * Synchronizes one mailbox and reports a failed final attempt through the listener's
 * synchronizeMailbox, along with the fullSync and userRequested flags.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Mailbox;

import java.util.ArrayList;

public class SynchronizeMailbox extends DefaultOperation {

    private Mailbox mailbox;
    private boolean fullSync;
    private boolean userRequested;

    /**
     * mailbox must be non-null, because both hashCode and onComplete read its mId.
     */
    public SynchronizeMailbox(String operationDescription, long accountId, Mailbox mailbox, boolean fullSync, boolean userRequested) {
        super(operationDescription, accountId);
        this.mailbox = mailbox;
        this.fullSync = fullSync;
        this.userRequested = userRequested;
    }

    /**
     * userRequested is left out of the key, so a user sync and a background sync of the same
     * mailbox and mode are equal.
     */
    @Override
    public int hashCode() {
        return (getDescription() + mAccountId + mailbox.mId + fullSync).hashCode();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.synchronizeMailbox(mAccountId, mailbox.mId, 0, null, 0, mException,
                        fullSync, userRequested);
            }
        }
    }

    /**
     * Only mailboxId and me reach the listener, while status, changedList and progress are sent as
     * 0, null and 0. The check uses the stored exception, not me.
     */
    public void onComplete(long mailboxId, int status, ArrayList<Long> changedList,
            int progress, Exception me) {
        if (lastRetryAttempt() && mException != null) {
            mListener.synchronizeMailbox(mAccountId, mailboxId, 0, null, 0, me, fullSync,
                    userRequested);
        }
    }
}
