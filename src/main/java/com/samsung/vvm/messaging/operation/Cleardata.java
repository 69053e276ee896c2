/*
 * Clears an account's data. It is flagged as neither a VMS command nor needing internet, and after
 * a failed final attempt it reports only the account id, without the exception.
 */
package com.samsung.vvm.messaging.operation;

public class Cleardata extends DefaultOperation {

    public Cleardata(String operationDescription, long accountId) {
        super(operationDescription, accountId);

    }

    @Override
    public boolean isVmsCommand() {
        return false;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.clearDataStatus(mAccountId);
            }
        }
    }

    @Override
    public boolean doNeedInternetConnection() {
        return false;
    }
}
