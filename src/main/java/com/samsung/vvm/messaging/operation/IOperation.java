/*
 * Contract that each operation follows: the listener and the protocol command are set first,
 * errors come in through onError, and onComplete, lastRetryAttempt and needRetry decide whether to
 * report a failure or try again.
 */
package com.samsung.vvm.messaging.operation;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.messaging.IMessagingCommand;

public interface IOperation {

    public boolean isVmsCommand();

    public String getDescription();

    public MessagingException getException();

    public int getRetryCount();

    public void setRetry(boolean shouldRetry);

    public int getMaxRetryCount();

    public void setMessagingListner(MessagingListener messagingListner);

    public void setProtocolControllerCommand(IMessagingCommand protCmd);

    public void setMaxRetryCount(int maxRetryCount);

    public void onError(MessagingException e);

    public void onComplete();

    /**
     * Implementations may change their retry state here, as DefaultOperation does when it reaches
     * the last attempt.
     */
    public boolean lastRetryAttempt();

    public boolean needRetry();

    public boolean isUnAuthAccessAllowed();

}
