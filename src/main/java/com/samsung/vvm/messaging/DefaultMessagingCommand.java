/*
 * Base queued command that binds one account's work to a SIM slot and runs it through its
 * Runnable, with an IOperation holding the retry count, error and description. The constructor
 * resolves the slot from the account, and callers then set the operation and runnable before
 * process, duplicateCommand or a useful toString. Timestamps from setStartTime and from the
 * startWaitTime and resetWaitTime pair feed the execution and wait times that toString writes to
 * the dump, along with the operation's retry state.
 */
package com.samsung.vvm.messaging;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Clock;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.messaging.operation.IOperation;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

/**
 *  Command Class to be added to the Queue FIFO by the MessageClient and executed with the help of
 *  IOperation.
 */
public class DefaultMessagingCommand implements IMessagingCommand{
  protected static String TAG = "UnifiedVVM_DefaultMessagingCommand";
  protected long mAccountId;
  protected int mSlotIndex;
  public IOperation mOperation = null;
  public Runnable mRunnable;
  public MessagingException mException;
  private MobileDataInfo mobileDataInfo;
  private long startTime;
  private long waitStartTime = 0;
  private long waitTime = 0;
  /**
   * Collects key/value pairs that duplicateCommand and toString write out with dump().
   */
  private DumpManager dumpManager = new DumpManager(new DumpManager.MsgingControllerStatus());

  public DefaultMessagingCommand(long accountId) {
      this.mAccountId = accountId;
      Account account = Account.restoreAccountWithId(Vmail.getAppContext(), mAccountId);
      if (account != null) {
          // The slot comes from the subscription; -1 means no slot was found, so the account's
          // stored phoneId is used instead. If the account is not found, mSlotIndex stays at its
          // default of 0.
          mSlotIndex = SubscriptionManagerUtil.getSimSlotIndex(account.subId);
          if (mSlotIndex == -1) {
              mSlotIndex = account.phoneId;
          }
          Log.i(TAG, "DefaultMessagingCommand accountId= " + accountId
                    + ", subId= " + account.subId);
      }
      Log.i(TAG, "DefaultMessagingCommand mSlotIndex= " + mSlotIndex);
  }

  @Override
  public void changeMobileData(MobileDataInfo mobileDataInfo) {
      this.mobileDataInfo = mobileDataInfo;
  }

  @Override
  public boolean doNeedMobileData() {
      return false;
  }

  @Override
  public void duplicateCommand() {
      // Needs mOperation set; records the command's description and marks it as already queued.
      dumpManager.add(DumpManager.MSG_COMMAND_NAME, mOperation.getDescription());
      dumpManager.add(DumpManager.ALREADY_EXISITS, Boolean.toString(true));
      dumpManager.dump();
  }

  @Override
  public long getAccountId() {
      return mAccountId;
  }

  @Override
  public IOperation getOperations() {
      return mOperation;
  }

  @Override
  public Runnable getRunnable() {
      return mRunnable;
  }

  @Override
  public int getSimSlotIndex() {
      return mSlotIndex;
  }

  @Override
  public void handleRetryWaitTime() {

  }

  @Override
  public void onError(MessagingException e) {
    this.mException = e;
  }

  @Override
  public void process() {
      // Clears the operation's retry flag and stored error before each run, so a re-processed
      // command starts from a clean state; mRunnable must already be set.
      if (mOperation != null) {
          SemLog.i(TAG, "reset operations for retry");
          mOperation.setRetry(false);
          mOperation.onError(null);
      }
      mRunnable.run();
  }

  @Override
  public void resetWaitTime() {
      // Only a call made while waitTime is still zero computes the wait: with waitStartTime 1000
      // and a clock of 1800, waitTime becomes 800 and later calls keep 800. If startWaitTime was
      // never called, the start is 0 and the whole clock value is taken.
      if (waitTime == 0) {
          waitTime = Clock.INSTANCE.getTime() - waitStartTime;
      }
  }

  @Override
  public boolean sendLogoutOnSessionComplete() {
      return false;
  }

  @Override
  public void setMessagingListner(MessagingListener mListener) {
    // Does nothing until an operation is set, so setOperation has to come first.
    if(mOperation != null) {
          mOperation.setMessagingListner(mListener);
    }
  }

  @Override
  public void setOperation(IOperation mOperation) {
    this.mOperation = mOperation;
  }

  @Override
  public void setRunnable(Runnable mRunnable) {
    this.mRunnable = mRunnable;
  }

  @Override
  public void setStartTime() {
      startTime = Clock.INSTANCE.getTime();
  }

  @Override
  public MobileDataInfo shouldChangeMobileData() {
      return mobileDataInfo;
  }

  @Override
  public void startWaitTime() {
      waitStartTime = Clock.INSTANCE.getTime();
  }

  @Override
  public String toString() {
    // Besides building the text, this writes the operation's retry, error and timing values to the
    // dump each time it is called with an operation set.
    String outputString = " accountId:" + getAccountId();

    if (mOperation == null) {
      return "mOperation is null or not set yet. Command to be considered null as well";
     } else {
         dumpManager.add(DumpManager.MSG_MAX_RETRY_COUNT,
                 Integer.toString(mOperation.getMaxRetryCount()));
         dumpManager.add(DumpManager.MSG_RETRY, Boolean.toString(mOperation.needRetry()));
         dumpManager.add(DumpManager.MSG_RETRY_COUNT,
                 Integer.toString(mOperation.getRetryCount()));
         MessagingException exception = mOperation.getException();
         dumpManager.add(DumpManager.MSG_MESSAGING_EXCEPTION,
                 exception == null ? null : Integer.toString(exception.getExceptionType()));
         dumpManager.add(DumpManager.MSG_MESSAGING_EXCEPTION_DESCRIPTION,
                 exception == null ? null : exception.getMessage());
         // Execution time is measured from setStartTime; without that call startTime is 0 and the
         // value is the full clock time.
         dumpManager.add(DumpManager.MSG_EXECUTION_TIME,
                 Long.toString(Clock.INSTANCE.getTime() - startTime));
        dumpManager.add(DumpManager.MSG_WAIT_TIME,
                 Long.toString(waitTime));
         dumpManager.add(DumpManager.MSG_COMMAND_NAME, mOperation.getDescription());
         dumpManager.dump();
        outputString += new StringBuilder().append(" simSlotIndex:" + getSimSlotIndex())
            .append(" retryCount:" + mOperation.getRetryCount())
            .append(" maxRetryCount:" + mOperation.getMaxRetryCount())
            .append(" desc:" + mOperation.getDescription())
            .append(" exception:" + (exception != null ? exception.toString() : null))
            .append(" hash:" + hashCode()).toString();
        return outputString;
    }
  }

  /**
   * Holds whether mobile data should be changed, and for which subscription and slot.
   */
  public static class MobileDataInfo {
      public MobileDataInfo(boolean shouldChangeMobileData, int subId, int slotId) {
          this.shouldChangeMobileData = shouldChangeMobileData;
          this.subId = subId;
          this.slotId = slotId;
      }
      public boolean shouldChangeMobileData;
      public int subId;
      public int slotId;
  }
}
