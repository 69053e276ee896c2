/*
 * Contract for a queued messaging command that carries an operation and the Runnable that executes
 * it. It passes errors and listeners on to that operation and records start, wait and duplicate
 * timing for diagnostics.
 */
package com.samsung.vvm.messaging.commad;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.messaging.operation.IOperation;

/**
 * Base interface for all commands.
 */
public interface IMessagingCommand {
    boolean doNeedMobileData();
    IOperation getOperations();
    Runnable getRunnable();
    void handleRetryWaitTime();
    void onError(MessagingException me);
    void process();
    void setMessagingListner(MessagingListener listener);
    void setOperation(IOperation operation);
    void setRunnable(Runnable runnable);
    String toString();
    boolean sendLogoutOnSessionComplete();
    void setStartTime();
    void startWaitTime();
    void resetWaitTime();
    void duplicateCommand();
}
