/*
 * Runs a messaging operation through a Runnable and records how long the command waited and ran.
 * setOperation() and setRunnable() attach the work. process() clears the operation's retry flag
 * and stored error, then runs the Runnable, so a command that is retried starts each attempt
 * clean. setStartTime(), startWaitTime() and resetWaitTime() store timestamps that toString() and
 * duplicateCommand() write through DumpManager, together with the operation's retry and exception
 * details.
 */
package com.samsung.vvm.messaging.commad;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Clock;
import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.common.mail.MessagingException;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.messaging.operation.IOperation;

/**
 * Default implementation of a messaging command.
 */
public class DefaultMessagingCommand implements IMessagingCommand {
    protected static String TAG = "DefaultMessagingCommand";

    /**
     * Optional; methods that touch it check for null, except duplicateCommand(), which needs it
     * set.
     */
    public IOperation mOperation = null;
    public MessagingException mException;

    public Runnable mRunnable;
    /**
     * Set by setStartTime(); toString() reports execution time as now minus this value.
     */
    private long mInitExecutionTime;
    private long mStartWaitTime = 0;
    /**
     * Stays 0 until resetWaitTime() measures a wait, and after that it is frozen.
     */
    private long mTotalWaitTime = 0;

    private DumpManager mDump =  new DumpManager(new DumpManager.MsgingControllerStatus());

    @Override
    public boolean doNeedMobileData() {
        // Don't need mobile data here.
        return false;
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
    public void handleRetryWaitTime() { }

    /**
     * Kept on the command only; the operation's own exception, which toString() reports, is not
     * changed.
     */
    @Override
    public void onError(MessagingException me) {
        mException = me;
    }

    @Override
    public void process() {
        if (mOperation != null) {
            // Reset error related stuff for retry.
            SemLog.v(TAG, "reset operations for retry");
            mOperation.setRetry(false);
            mOperation.onError(null);
        }
        // setRunnable() must have been called first, because the Runnable is run without a null
        // check.
        mRunnable.run();
    }

    @Override
    public void setMessagingListner(MessagingListener listener) {
        if (mOperation != null) {
            mOperation.setMessagingListner(listener);
        }
    }

    @Override
    public void setOperation(IOperation operation) {
        this.mOperation = operation;
    }

    @Override
    public void setRunnable(Runnable runnable) {
        mRunnable = runnable;
    }

    /**
     * Besides building the string, each call writes a dump record. With no operation it returns
     * null and writes nothing.
     */
    @Override
    public String toString() {
        String str = null;
        if (mOperation != null) {
            mDump.add(DumpManager.MSG_MAX_RETRY_COUNT, Integer.toString(mOperation.getMaxRetryCount()));
            mDump.add(DumpManager.MSG_RETRY, Boolean.toString(mOperation.needRetry()));
            mDump.add(DumpManager.MSG_RETRY_COUNT, Integer.toString(mOperation.getRetryCount()));
            MessagingException me = mOperation.getException();
            mDump.add(DumpManager.MSG_MESSAGING_EXCEPTION, (me == null) ? null : Integer.toString(me.getExceptionType()));
            mDump.add(DumpManager.MSG_MESSAGING_EXCEPTION_DESCRIPTION, (me == null) ? null : me.getMessage());
            // Example: started at 1000 and printed at 4000 gives an execution time of 3000.
            mDump.add(DumpManager.MSG_EXECUTION_TIME, Long.toString(Clock.INSTANCE.getTime() - mInitExecutionTime));
            mDump.add(DumpManager.MSG_WAIT_TIME, Long.toString(mTotalWaitTime));
            mDump.add(DumpManager.MSG_COMMAND_NAME, mOperation.getDescription());
            mDump.dump();
            StringBuilder sb = new StringBuilder();

            sb.append(" retryCount:" + mOperation.getRetryCount());
            sb.append(" maxRetryCount:" + mOperation.getMaxRetryCount());
            sb.append(" desc:" + mOperation.getDescription());
            sb.append(" exception:" + ((me == null) ? null : me.toString()));
            sb.append(" hash:" + hashCode());
            str = sb.toString();
        }

        return str;
    }

    @Override
    public boolean sendLogoutOnSessionComplete() {
        return false;
    }

    @Override
    public void setStartTime() {
        mInitExecutionTime = Clock.INSTANCE.getTime();
    }

    @Override
    public void startWaitTime() {
        mStartWaitTime = Clock.INSTANCE.getTime();
    }
    @Override
    public void resetWaitTime() {
        /* Reset Wait Time Stamp Set at first wait and maintain until it gets executed */
        if(mTotalWaitTime == 0) {
            // Example: startWaitTime() at 2000 and resetWaitTime() at 2600 store 600, and later
            // calls keep 600. If the difference comes out as 0, the next call measures again.
            mTotalWaitTime = Clock.INSTANCE.getTime() - mStartWaitTime;
        }
    }
    @Override
    public void duplicateCommand() {
        // Marks the dump entry for this command as already existing; mOperation must be non-null.
        mDump.add(DumpManager.MSG_COMMAND_NAME, mOperation.getDescription());
        mDump.add(DumpManager.ALREADY_EXISITS, Boolean.toString(true));
        mDump.dump();
    }
}
