/*
 * Fetches the account's quota root. After a failed final attempt, the exception and the account id
 * are passed to the listener's getQuotaRootStatus.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class GetQuota extends DefaultOperation {

    public GetQuota(String operationDescription, long accountId) {
        super(operationDescription, accountId);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.getQuotaRootStatus(mException, mAccountId);
            }
        }
    }


}
