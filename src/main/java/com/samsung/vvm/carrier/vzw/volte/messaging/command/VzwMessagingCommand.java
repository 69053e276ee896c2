/*
 * Configures a messaging command for one account that always asks for logout when a session
 * completes and always needs mobile data, links itself back to each operation it receives, and
 * tunes retries by exception type. onError sets how many retries the operation allows, and
 * handleRetryWaitTime blocks the calling thread for a fixed delay; both read mException after the
 * superclass has handled the error.
 */
package com.samsung.vvm.carrier.vzw.volte.messaging.command;

import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.messaging.DefaultMessagingCommand;
import com.samsung.vvm.messaging.operation.IOperation;

public class VzwMessagingCommand extends DefaultMessagingCommand {
    public VzwMessagingCommand(long accountId) {
        super(accountId);
        TAG = "UnifiedVVM_" + VzwMessagingCommand.class.getSimpleName();
    }

    @Override
    public boolean sendLogoutOnSessionComplete() {
        return true;
    }

    @Override
    public void setOperation(IOperation operation) {
        // After the superclass stores the operation, the operation gets a back-reference to this
        // command; a null operation is skipped.
        super.setOperation(operation);
        if (mOperation != null) {
            mOperation.setProtocolControllerCommand(this);
        }
    }

    @Override
    public boolean doNeedMobileData() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Equality rests only on hash codes, so two commands whose operations have matching hash
        // codes compare equal; hashCode below must stay consistent with this.
        return (hashCode() == obj.hashCode());
    }

    @Override
    public int hashCode() {
        if (mOperation != null) {
            return mOperation.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public void handleRetryWaitTime() {
        super.handleRetryWaitTime();
        // Delay by type: 1, 34 and 35 wait 2000 ms, 33 waits 10000 ms, 42 and 43 wait 3000 ms, and
        // any other type returns at once.
        int type = mException.getExceptionType();
        switch (type) {
            case 1:
            case 34:
            case 35:
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 33:
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            case 42:
            case 43:
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(MessagingException exception) {
        super.onError(exception);
        if (mOperation == null || mException == null) {
            return;
        }
        // Retry is switched on for every error before the per-type count is chosen; a type with no
        // matching case and outside the ranges keeps whatever count the operation already had.
        mOperation.setRetry(true);
        int type = mException.getExceptionType();
        switch (type) {
            case 36:
                mOperation.setMaxRetryCount(11);
                break;
            case 35:
            case 5:
            case 13:
                mOperation.setMaxRetryCount(0);
                break;
            case 1:
            case 34:
            case 33:
            case 42:
            case 43:
                mOperation.setMaxRetryCount(3);
                break;
            default:
                // Error types 52-59 and 69-83 are not retried
                if ((type >= 52 && type <= 59) || (type >= 69 && type <= 83)) {
                    mOperation.setMaxRetryCount(0);
                }
                break;
        }
    }
}
