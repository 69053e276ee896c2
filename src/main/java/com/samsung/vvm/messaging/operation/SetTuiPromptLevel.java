/*
 * Changes the TUI prompt level and, after a failed final attempt, passes the exception and the
 * account id to the listener's promptChangeStatus.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class SetTuiPromptLevel extends DefaultOperation {

    public SetTuiPromptLevel(String operationDescription, long accountId) {
        super(operationDescription, accountId);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.promptChangeStatus(mException, mAccountId);
            }
        }
    }

}
