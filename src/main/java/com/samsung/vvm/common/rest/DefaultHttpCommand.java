/*
 * Base IHttpCommand for subclasses: it holds the fields CommandHandler reads and gives no-op
 * defaults for request building, response handling and every error callback. Because needRetry
 * returns false here, CommandHandler.canExecute completes such a command without sending it, so a
 * subclass must return true to be executed.
 */
package com.samsung.vvm.common.rest;

import android.content.Context;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultHttpCommand implements IHttpCommand {

    protected int mCommandId;
    /**
     * Messages to post ahead of this command when it is re-queued; copy-on-write, so iterating it
     * in CommandHandler sees a fixed snapshot.
     */
    protected List<Message> mCommandList = null;
    protected boolean mPerformRetry;
    protected int mRetryCount;
    protected String mRequest;
    protected int mTransactionState;
    protected int mTransactionErrorCode;
    protected long mAccountId;
    protected Context mContext;
    protected boolean mUnique;
    /**
     * Both start at -1 until a subclass sets them; getSubId is passed to
     * ConnectionManager.isAnyDataPresent before sending.
     */
    protected int mSlotIndex = -1;
    protected int mSubId = -1;
    protected CommandDump mCommandDump;
    /**
     * With the default true, generateRequest must leave a non-empty mRequest or CommandHandler
     * drops the command.
     */
    protected boolean mNeedrequest = true;
    protected String TAG;
    protected int mMaxRetryCount;
    protected long mCommandInitTime;

    public DefaultHttpCommand(int commandId) {
        mTransactionErrorCode = RestConstants.NO_ERROR;
        mCommandDump = new CommandDump();
        // getCommandName returns this tag: "UnifiedVVM_" plus the runtime subclass name.
        TAG = "UnifiedVVM_" + getClass().getSimpleName();
        mCommandList = new CopyOnWriteArrayList<Message>();
        mUnique = false;
        mCommandId = commandId;
        mAccountId = -1;
        // Creation time in milliseconds since the epoch.
        mCommandInitTime = System.currentTimeMillis();
    }

    @Override
    public void generateRequest() {

    }

    @Override
    public void handleResponse(InputStream in, HttpURLConnection urlConnection) {

    }

    protected void setMaxRetryCount(int retryCount) {
        mMaxRetryCount = retryCount;
    }

    @Override
    public int getMaxRetryCount() {
        return mMaxRetryCount;
    }

    @Override
    public boolean needRetry() {
        return false;
    }

    @Override
    public boolean isUnique() {
        return mUnique;
    }

    @Override
    public String getServiceString() {
        return null;
    }

    @Override
    public List<Message> getAddToHeadList() {
        return mCommandList;
    }

    @Override
    public void clearAddToHeadList() {
        mCommandList.clear();
    }

    @Override
    public boolean canProcess() {
        return true;
    }

    @Override
    public void onNetworkIoError() {
    }

    @Override
    public void onNetworkConnectionError() {
    }

    @Override
    public void onNetworkDisabled() {
    }

    @Override
    public void onHttpError(int responseCode) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onUnknownHostError(int responseCode) {
    }

    @Override
    public void onSocketTimeoutError() {
    }

    @Override
    public int getTransactionState() {
        return mTransactionState;
    }

    @Override
    public String getRequest() {
        return mRequest;
    }

    @Override
    public int getSubId() {
        return mSubId;
    }

    @Override
    public int getCommandId() {
        return mCommandId;
    }

    @Override
    public long getAccountId() {
        return mAccountId;
    }

    @Override
    public void setTransactionState(int transactionState) {
        mTransactionState = transactionState;
    }

    @Override
    public boolean needRequest() {
        return mNeedrequest;
    }

    @Override
    public int getSimSlotIndex() {
        return mSlotIndex;
    }

    protected int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public boolean doStopNetwork() {
        return true;
    }

    @Override
    public String getCommandName() {
        return TAG;
    }

    @Override
    public CommandDump getCommandDump() {
        return mCommandDump;
    }

    /**
     * Used in CommandHandler and SchedulerThread log lines; the empty default shows no command
     * detail there.
     */
    @Override
    public String toString() {
        return "";
    }

    @Override
    public void cleanupForRetry() {
    }

    @Override
    public void incrementRetryCount() {

    }

    @Override
    public boolean isTimeOut() {
        return false;
    }
}
