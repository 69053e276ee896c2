/*
 * Changes the subscription. It is not a VMS command, and on a failed final attempt it reports the
 * exception along with the account's "spgurl" preference, which is read at report time.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;

public class UpgradeDowngrade extends DefaultOperation {

    public UpgradeDowngrade(String operationDescription, long accountId) {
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
                mListener.upgradeDowngradeSubscriptionStatus(mException, mAccountId, Preference.getString("spgurl", mAccountId));
            }
        }
    }

}
