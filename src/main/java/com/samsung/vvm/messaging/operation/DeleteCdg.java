/*
 * Deletes a CDG group and reports a failed final attempt to the listener. The group id is part of
 * the hash key, so deletes of different groups on one account are distinct operations.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class DeleteCdg extends DefaultOperation {

    private long cdgId;

    public DeleteCdg(String operationDescription, long accountId, long cdgId) {
        super(operationDescription, accountId);
        this.cdgId = cdgId;
    }

    @Override
    public int hashCode() {
        return (getDescription() + mAccountId + cdgId).hashCode();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.deleteCdgStatus(mException, mAccountId);
            }
        }
    }

}
