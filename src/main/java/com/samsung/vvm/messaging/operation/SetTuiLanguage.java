/*
 * Changes the TUI language for an account and, when the final attempt fails, passes the exception
 * to the listener's languageChangeStatus.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class SetTuiLanguage extends DefaultOperation {

    public SetTuiLanguage(String operationDescription, long accountId) {
        super(operationDescription, accountId);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.languageChangeStatus(mException, mAccountId);
            }
        }
    }
}
