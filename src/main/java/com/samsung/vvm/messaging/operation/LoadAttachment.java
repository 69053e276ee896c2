/*
 * Downloads a message attachment and reports failure through the listener's loadAttachment
 * callback, with progress 0 from the no-argument onComplete.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class LoadAttachment extends DefaultOperation {

    private long messageId;
    private long attachmentId;
    private boolean showProgress;

    public LoadAttachment(String operationDescription, long accountId, long messageId, long attachmentId, boolean showProgress) {
        super(operationDescription, accountId);
        this.messageId = messageId;
        this.attachmentId = attachmentId;
        this.showProgress = showProgress;
    }

    @Override
    public int hashCode() {
        // The parts are joined as a string: description "Load", account 5, attachment 12, message
        // 7 and true give "Load5127true". A different showProgress therefore makes a separate
        // operation.
        return (getDescription() + mAccountId + attachmentId + messageId + showProgress).hashCode();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.loadAttachment(mAccountId, messageId, attachmentId, 0, mException, showProgress);
            }
        }
    }

    /**
     * The check uses the stored exception, but the call forwards the passed ids, progress and
     * exception. It skips the base onComplete.
     */
    public void onComplete(long messageId, long attachmentId, int progress, MessagingException me, boolean showprgres) {
        if (lastRetryAttempt() && mException != null) {
            mListener.loadAttachment(mAccountId, messageId, attachmentId, progress, me, showprgres);
        }
    }
}
