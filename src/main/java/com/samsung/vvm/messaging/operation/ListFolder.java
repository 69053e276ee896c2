/*
 * Lists an account's folders and reports a failure to the listener on the final attempt.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.utils.Log;

public class ListFolder extends DefaultOperation {

    public ListFolder(String operationDescription, long accountId) {
        super(operationDescription, accountId);
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.listFolders(mAccountId, 0, mException);
            }
        }
    }

    /**
     * Unlike the no-argument form, this skips the base onComplete and forwards the given status.
     * It returns false when it reported a failure and true otherwise.
     */
    public boolean onComplete(int status, String errorMsg) {
        SemLog.i(TAG, "onomplete");
        if (lastRetryAttempt() && mException != null) {
            Log.i(TAG, "onComplete, lastRetryAttempt, mListener = " + mListener
                    + ", message = " + errorMsg);
            mListener.listFolders(mAccountId, status, mException);
            return false;
        }
        return true;
    }

}
