/*
 * Base for the queued messaging operations: it holds the description, account, protocol command,
 * listener and retry state that subclasses rely on. A caller sets the listener and command,
 * failures arrive through onError, and onComplete then consults lastRetryAttempt so that a
 * subclass reports an error only once retries are done. needRetry advances the counter and asks
 * the command to wait before the next try. Equality is derived from hashCode, so each subclass
 * decides what counts as a duplicate through the fields it adds to the key string.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.Controller;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.messaging.IMessagingCommand;
import com.samsung.vvm.utils.Log;

public class DefaultOperation implements IOperation {

    /**
     * Each new operation starts with 3 allowed attempts, and setMaxRetryCount overrides this per
     * instance.
     */
    private static int defaultMaxRetryCount = 3;

    protected String mDescription;
    protected long mAccountId = -1;
    protected IMessagingCommand mCommand;
    protected int mMaxRetryCount;

    protected MessagingException mException = null;
    protected MessagingListener mListener;

    /**
     * Retry stays off until setRetry(true) is called, and lastRetryAttempt and needRetry switch it
     * off again once the attempts are used up.
     */
    protected boolean mPerformRetry = false;
    protected int mRetryCount = 0;
    protected boolean mUnauthAccessAllowed = false;

    protected static String TAG = "UnifiedVVM_DefaultOperation";

    private int phoneId = -1;
    private int subId = -1;

    public DefaultOperation(String operationDescription, long accountId) {
        mDescription = operationDescription;
        // TAG is static, so each construction sets the log tag of every instance to the newest
        // description.
        TAG = "UnifiedVVM_" + operationDescription;
        mMaxRetryCount = defaultMaxRetryCount;
        mAccountId = accountId;

        // With accountId -1, or when no stored account is found, phoneId and subId stay -1.
        if (accountId != -1) {
            mAccountId = accountId;
            Account account = Account.restoreAccountWithId(Vmail.getAppContext(), accountId);
            if (account != null) {
                phoneId = account.phoneId;
                subId = account.subId;
            }
        }
    }

    @Override
    public boolean isVmsCommand() {
        return true;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public boolean isUnAuthAccessAllowed() {
        return mUnauthAccessAllowed;
    }

    @Override
    public void setProtocolControllerCommand(IMessagingCommand protCmd) {
        mCommand = protCmd;
    }

    @Override
    public void setMessagingListner(MessagingListener messagingListner) {
        mListener = messagingListner;
    }

    @Override
    public MessagingException getException() {
        return mException;
    }

    public boolean doNeedInternetConnection() {
        return true;
    }

    @Override
    public void onError(MessagingException e) {
        // The exception is stored before it is forwarded, so onComplete and getException see it
        // afterwards. mCommand must already be set at this point.
        mException = e;
        mCommand.onError(e);
    }

    @Override
    public void onComplete() {
        Log.i(TAG, ">> operation complete << mException=" + mException);
        // Only exception type 54 sends a status message, and it goes to this account's subId.
        if (mException != null && mException.getExceptionType() == 54) {
            Controller.getInstance(Vmail.getAppContext()).sendStatusMessage(false, subId);
        }
    }

    /**
     * Calling this has a side effect, because on the last attempt it clears mPerformRetry. With 3
     * attempts and retry on, counts 0 and 1 return false and count 2 returns true, after which
     * needRetry returns false.
     */
    @Override
    public boolean lastRetryAttempt() {
        if (mPerformRetry == false) {
            return true;
        } else if (mRetryCount == mMaxRetryCount - 1 || mRetryCount >= mMaxRetryCount) {
            mPerformRetry = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The count is incremented before the comparison. With a maximum of 3, calls made at counts 0
     * and 1 wait and return true, while a call made at count 2 reaches 3, clears retry and returns
     * false.
     */
    @Override
    public boolean needRetry() {
        Log.i(TAG, ">> needRetry << mPerformRetry = " + mPerformRetry + ", mRetryCount = " + mRetryCount);
        if (mPerformRetry == false) {
            return false;
        } else if (++mRetryCount < mMaxRetryCount) {
            mCommand.handleRetryWaitTime();
            return mPerformRetry;
        } else {
            mPerformRetry = false;
            return false;
        }
    }

    @Override
    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public void setRetry(boolean shouldRetry) {
        mPerformRetry = shouldRetry;
    }

    @Override
    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }

    @Override
    public void setMaxRetryCount(int maxRetryCount) {
        mMaxRetryCount = maxRetryCount;
    }

    /**
     * The key is the description followed by the account id, so "GetQuota" and 7 give "GetQuota7".
     */
    @Override
    public int hashCode() {
        return (getDescription() + mAccountId).hashCode();
    }

    /**
     * Two objects are equal only when their hashCode values match, and null is never equal.
     */
    @Override
    public boolean equals(Object object) {

        if (object == null)
            return false;

        if (hashCode() == object.hashCode())
            return true;
        else
            return false;
    }

}
