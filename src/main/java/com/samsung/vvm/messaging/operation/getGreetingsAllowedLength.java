/*
 * Asks for the maximum allowed greeting lengths. The standardName and custom flags from
 * construction are sent back with the exception after a failed final attempt, telling the listener
 * which lengths were requested.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class getGreetingsAllowedLength extends DefaultOperation {

    protected boolean mStandardName;
    protected boolean mCustom;

    public getGreetingsAllowedLength(String operationDescription, long accountId, boolean standardName, boolean custom) {
        super(operationDescription, accountId);
        mStandardName = standardName;
        mCustom = custom;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.getMaxGreetingLengthAllowed(mException, mAccountId, mStandardName, mCustom);
            }
        }
    }


}
