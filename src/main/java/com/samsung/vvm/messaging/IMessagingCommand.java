package com.samsung.vvm.messaging;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.messaging.operation.IOperation;

/**
 * Contract for a queued unit of messaging work: it names its account and SIM slot, carries an
 * IOperation and a Runnable that process executes, and records start and wait times and
 * mobile-data needs for the controller that runs it.
 */
public interface IMessagingCommand {
    long getAccountId();
    IOperation getOperations();
    void onError(MessagingException e);
    void process();
    void setOperation(IOperation operation);
    void setRunnable(Runnable runnable);
    String toString();
    Runnable getRunnable();
    void resetWaitTime();
    void handleRetryWaitTime();
    void setMessagingListner(MessagingListener mListener);
    void setStartTime();
    int getSimSlotIndex();
    void duplicateCommand();
    boolean sendLogoutOnSessionComplete();
    void startWaitTime();
    boolean doNeedMobileData();
    DefaultMessagingCommand.MobileDataInfo shouldChangeMobileData();
    void changeMobileData(DefaultMessagingCommand.MobileDataInfo mobileDataInfo);
}
