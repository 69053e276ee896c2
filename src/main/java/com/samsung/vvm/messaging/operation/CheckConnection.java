/*
 * Checks a connection for an account. Once retries are used up with an error, it reports the
 * failure to the listener together with the address that was being checked.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.carrier.Carrier;
import com.samsung.vvm.common.MessagingException;

public class CheckConnection extends DefaultOperation {

    String address;

    public CheckConnection(String operationDescription, long accountId, String address, int accountAuthType) {
        super(operationDescription, accountId);
        // The carrier decides from the account's auth type whether this command may run without
        // authentication.
        mUnauthAccessAllowed = Carrier.isUnauthPasswordUpdateAllowed(accountAuthType);
        this.address = address;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        if (lastRetryAttempt()) {
            if (mException != null) {
                mListener.notifyConnectionStatus(mException, mAccountId, address);
            }
        }
    }

}
