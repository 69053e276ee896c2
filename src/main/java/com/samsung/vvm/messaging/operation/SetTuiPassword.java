/*
 * Changes the TUI password. It allows unauthenticated access when the carrier permits it for the
 * account's auth type, and reports failures together with the forceChange flag.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.common.MessagingException;

public class SetTuiPassword extends DefaultOperation {

    boolean forceChange = false;

    public SetTuiPassword(String operationDescription, long accountId, int accountAuthType, boolean forceChange) {
        super(operationDescription, accountId);
        mUnauthAccessAllowed = Carrier.isUnauthPasswordUpdateAllowed(accountAuthType);
        this.forceChange = forceChange;

    }

    /**
     * forceChange is part of the key, so a forced change and a normal change for one account are
     * not equal.
     */
    @Override
    public int hashCode() {
        return (getDescription() + mAccountId + forceChange).hashCode();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.passwordChangeStatus(mException, mAccountId, forceChange);
            }
        }
    }

}
