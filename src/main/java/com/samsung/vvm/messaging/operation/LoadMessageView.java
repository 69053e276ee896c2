/*
 * Loads a message for viewing and reports a failed final attempt to the listener, keyed by the
 * message id.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class LoadMessageView extends DefaultOperation {

    private long messageId;

    public LoadMessageView(String operationDescription, long accountId, long messageId) {
        super(operationDescription, accountId);
        this.messageId = messageId;
    }

    @Override
    public int hashCode() {
        return (getDescription() + mAccountId + messageId).hashCode();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.loadMessageView(messageId, 0, mException);
            }
        }
    }

    /**
     * The progress argument is not forwarded and 0 is sent instead. msg is wrapped in a new
     * MessagingException in place of the stored one.
     */
    public void onComplete(int progress, String msg) {
        if (lastRetryAttempt() && mException != null) {
            mListener.loadMessageView(messageId, 0, new MessagingException(msg));
        }
    }
}
