/*
 * Runs the close-NUT command and, when the final attempt ends with an exception, passes that
 * exception and the account id to the listener's closeNutStatus.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class CloseNut extends DefaultOperation {

    public CloseNut(String operationDescription, long accountId) {
        super(operationDescription, accountId);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.closeNutStatus(mException, mAccountId);
            }
        }
    }

}
