/*
 * Queries the password length limits. The min and max booleans given at construction are sent back
 * unchanged with the exception when the final attempt fails, so the listener knows which limits
 * were asked for.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;

public class GetPasswordLength extends DefaultOperation {

    protected boolean mMinPass;
    protected boolean mMaxPass;

    public GetPasswordLength(String operationDescription, long accountId, boolean minpass, boolean maxpass) {
        super(operationDescription, accountId);
        mMinPass = minpass;
        mMaxPass = maxpass;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.updatePasswordLengthStatus(mException, mAccountId, mMinPass, mMaxPass);
            }
        }
    }


}
