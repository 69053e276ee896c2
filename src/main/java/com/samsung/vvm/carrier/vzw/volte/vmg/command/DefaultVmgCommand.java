/*
 * Base class for the VMG HTTP commands, built on DefaultHttpCommand and driving its error code,
 * retry count, transaction state and command dump. generateRequest builds the XML request with a
 * transaction id that is made once and reused on every retry. Subclasses parse the reply in
 * handleResponse and call isValidTransactionId, which copies the server's response code into
 * mTransactionErrorCode. Each network callback stores its own negative code and counts a failed
 * attempt. onComplete then retries only local or network failures through needRetry, and marks
 * success or a server error as finished with state 3.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.command;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.carrier.vzw.volte.vmg.RandomNumberGenerator;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgResponseInfo;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgXmlContstans;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.common.rest.CommandDump;
import com.samsung.vvm.common.rest.DefaultHttpCommand;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.dump.DumpManager;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.xmlpull.v1.XmlSerializer;

public class DefaultVmgCommand extends DefaultHttpCommand {

    protected static String TAG = "UnifiedVVM_" + DefaultVmgCommand.class.getSimpleName();

    /**
     * Stays -1 until the first generateRequest, then keeps the same random value across retries so
     * that isValidTransactionId can match the reply.
     */
    protected long mTransactionId = INVALID_TRANSACTION_ID;

    protected String mServicePlan = null;
    protected VmgResponseInfo mResponseInfo = null;
    private final static long INVALID_TRANSACTION_ID = -1;
    protected MessagingListener mMessagingListner;

    /**
     * Finds the SIM slot from the account's subscription id, and uses the account's phoneId when
     * that lookup returns -1. If the account cannot be restored, mSubId and mSlotIndex keep
     * whatever values the base class gave them.
     */
    public DefaultVmgCommand(final Context context, final int cmdId, final MessagingListener msgListener, final Long accountId) {
        super(cmdId);
        mContext = context;
        mAccountId = accountId;
        Account acct = Account.restoreAccountWithId(context, mAccountId);
        if (acct != null) {
            mSubId = acct.subId;
            mSlotIndex = SubscriptionManagerUtil.getSimSlotIndex(mSubId);
            if (mSlotIndex == -1) {
                mSlotIndex = acct.phoneId;
            }

            Log.i(TAG, "DefaultVmgCommand accountId= " + accountId + ", subId= " + mSubId + " mslotIndex=" + mSlotIndex);
        }

        mMessagingListner = msgListener;
        initState();
    }

    /**
     * Starting at 200 means isServerError is false and nothing looks failed before the first
     * attempt. The retry budget starts at 3.
     */
    private void initState() {
        mPerformRetry = true;
        mRetryCount = 0;
        mTransactionState = 0;
        mMaxRetryCount = 3;
        mTransactionErrorCode = 200;
    }

    // Only overrides the retry count while it is still the default of 3
    private void updateMaxRetryCount(final int maxCount) {
        if (mMaxRetryCount == 3) {
            setMaxRetryCount(maxCount);
        }
    }

    private void setPerformRetry(final boolean performRetry) {
        mPerformRetry = performRetry;
    }

    /**
     * Waits in the calling thread: 2 s after an I/O error (-4) or a connection error (-2), 10 s
     * after an unknown host (-7), and not at all for other codes.
     */
    private void sleepBeforeRetry(final boolean needRetry) throws InterruptedException {
        if (!needRetry) {
            return;
        }

        switch (mTransactionErrorCode) {
            case -4:
            case -2:
                Thread.sleep(2000L);
                break;
            case -7:
                Thread.sleep(10000L);
                break;
        }
    }

    /**
     * Must run after mResponseInfo has been assigned, since it dereferences it.
     */
    protected void addCommandIdInResponseStruct() {
        mResponseInfo.mCommandId = mCommandId;
    }

    @Override
    public void cleanupForRetry() {
        // Clears the parsed fields so a retried attempt does not see values from the previous
        // reply; before any reply arrives there is nothing to clear.
        if (mResponseInfo != null) {
            mResponseInfo.reset();
        }
    }

    @Override
    public boolean doStopNetwork() {
        // Returns false only for the subscription command.
        return !VmgUtil.isUpgradeDowngradeRequest(mCommandId);
    }

    /**
     * Records the final code, the time since mCommandInitTime, the attempt count and a
     * short-format date, then writes the dump. onComplete calls it only when no further retry
     * follows.
     */
    protected void dumpCommand() {
        mCommandDump.add(CommandDump.RESPONSE, Integer.toString(mTransactionErrorCode));
        mCommandDump.add(CommandDump.TIME_TAKEN, Long.toString(System.currentTimeMillis() - mCommandInitTime));
        mCommandDump.add(CommandDump.NO_OF_ATTEMPT, Integer.toString(mRetryCount));
        String date =
                SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(Calendar.getInstance().getTime());
        mCommandDump.add(DumpManager.MSG_DATE, date);
        mCommandDump.dump();
    }

    @Override
    public void generateRequest() {
        final XmlSerializer xmlSerializer = Xml.newSerializer();

        // A missing serializer fails with -1 before anything else, even for the subscription
        // command.
        if (xmlSerializer == null) {
            Log.i(TAG, " XmlSerializer is null");
            mCommandDump.notifyError(mContext, "XmlSerializer is null", true);
            mTransactionErrorCode = -1;
            return;
        }

        // The subscription command builds no XML here, so mRequest keeps whatever it already held.
        if (VmgUtil.isUpgradeDowngradeRequest(mCommandId)) {
            return;
        }

        if (mRequest != null) {
            mRequest = null;
        }

        final StringWriter stringWriter = new StringWriter();
        String mdn = null;
        try {
            xmlSerializer.setOutput(stringWriter);
            xmlSerializer.startDocument("UTF-8", Boolean.TRUE);
            xmlSerializer.startTag("", VmgXmlContstans.REQUEST);
            xmlSerializer.startTag("", VmgXmlContstans.MESSAGE_HEADER);
            xmlSerializer.startTag("", VmgXmlContstans.TRANSACTION_ID);
            // Generated only on the first attempt, so every retry sends the same id and the dump
            // records it once.
            if (mTransactionId == INVALID_TRANSACTION_ID) {
                mTransactionId = RandomNumberGenerator.getInstance().getInt();
                mCommandDump.add(CommandDump.TRANSACTION_ID, Long.toString(mTransactionId));
            }
            xmlSerializer.text(Long.toString(mTransactionId));
            xmlSerializer.endTag("", VmgXmlContstans.TRANSACTION_ID);
            xmlSerializer.endTag("", VmgXmlContstans.MESSAGE_HEADER);
            xmlSerializer.startTag("", VmgXmlContstans.MESSAGE_BODY);
            xmlSerializer.startTag("", VmgXmlContstans.MDN);
            mdn = ConnectionManager.getInstance().getMdn(mSubId);
            // A null or empty MDN is written as an empty element instead of failing the request.
            xmlSerializer.text(TextUtils.isEmpty(mdn) ? "" : mdn);
            xmlSerializer.endTag("", VmgXmlContstans.MDN);
            xmlSerializer.startTag("", VmgXmlContstans.OPERATION);
            xmlSerializer.text(VmgUtil.getOperationString(mCommandId));
            mCommandDump.add(CommandDump.COMMAND_NAME, VmgUtil.getDumpString(mCommandId));
            xmlSerializer.endTag("", VmgXmlContstans.OPERATION);
            xmlSerializer.startTag("", VmgXmlContstans.SOURCE);
            xmlSerializer.text(VmgXmlContstans.DEVICE);
            xmlSerializer.endTag("", VmgXmlContstans.SOURCE);
            xmlSerializer.startTag("", VmgXmlContstans.DEVICE_MODEL);
            xmlSerializer.text(Build.MODEL);
            mCommandDump.add(CommandDump.DEVICE, Build.MODEL);
            xmlSerializer.endTag("", VmgXmlContstans.DEVICE_MODEL);
            xmlSerializer.endTag("", VmgXmlContstans.MESSAGE_BODY);
            xmlSerializer.endTag("", VmgXmlContstans.REQUEST);
            xmlSerializer.endDocument();
            mRequest = stringWriter.toString();
            if (Debug.DEBUG) {
                Log.i(TAG, " request >>> " + mRequest);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            mTransactionErrorCode = -1;
        } catch (final MessagingException e) {
            e.printStackTrace();
            mTransactionErrorCode = -1;
        } finally {
            // Closing a StringWriter has no effect, so this block only handles the checked
            // exception.
            try {
                stringWriter.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getCommandName() {
        return VmgUtil.getOperationString(mCommandId);
    }

    @Override
    public String getServiceString() {
        return mServicePlan;
    }

    @Override
    public void handleResponse(final InputStream entity, final HttpURLConnection urlConnection) {
        VmgUtil.setHeaders(urlConnection);
    }

    @Override
    public void incrementRetryCount() {
        setTransactionState(2);
        mRetryCount++;
    }

    /**
     * 200 and the local codes -1 to -8 are not server errors. Any other value counts as a server
     * error, for example 404 or the mismatch code -9, and onComplete does not retry those.
     */
    protected boolean isServerError() {
        boolean isServerError = false;

        // success and local/network error codes are not server errors
        switch (mTransactionErrorCode) {
            case 200:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            case -1:
                break;
            default:
                isServerError = true;
                break;
        }
        return isServerError;
    }

    @Override
    public boolean isTimeOut() {
        boolean isTimedOut = false;
        if ((System.currentTimeMillis() - mCommandInitTime) > 240000L) {
            isTimedOut = true;
            mTransactionErrorCode = -8;
        }
        mCommandDump.add(CommandDump.TIME_OUT, Boolean.toString(isTimedOut));
        return isTimedOut;
    }

    protected boolean isValidTransactionId() {

        // A mismatch forces -9 and turns retry off. A match replaces the code with the server's
        // response code, which callers then compare with 200.
        if (!(mResponseInfo.mTransactionId == mTransactionId)) {
            Log.i(TAG, ">>> transactionid mismatch <<<");
            mCommandDump.notifyError(mContext, "TransactionId mismatch for vmg command", true);
            setPerformRetry(false);
            mTransactionErrorCode = -9;
            return false;
        }
        mTransactionErrorCode = mResponseInfo.mResponseCode;
        return true;
    }

    @Override
    public boolean needRetry() {
        // A missing spgurl preference for the subscription command, or a missing vmg_url for any
        // command, ends the command with -1 and no retry.
        if (VmgUtil.isUpgradeDowngradeRequest(mCommandId) && Preference.getString("spgurl", mAccountId) == null) {
            Log.i(TAG, "missing spg url");
            mTransactionErrorCode = -1;
        } else if (Preference.getString("vmg_url", mAccountId) == null) {
            Log.i(TAG, "missing vmg url");
            mTransactionErrorCode = -1;
        }
        else {

            // State 3 or an expired 240 s window stops retrying, whatever the count.
            if (3 == mTransactionState || isTimeOut()) {
                setPerformRetry(false);
                return mPerformRetry;
            }

            // Compares the failures counted so far with getMaxRetryCount(). For example, with a
            // budget of 3, a count of 2 retries again and a count of 3 stops.
            if (mRetryCount < getMaxRetryCount()) {
                setPerformRetry(true);
            } else {
                setPerformRetry(false);
            }
            try {
                sleepBeforeRetry(mPerformRetry);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            return mPerformRetry;
        }
        setPerformRetry(false);
        return mPerformRetry;
    }

    @Override
    public void onComplete() {
        Log.i(TAG, " onComplete mTransactionErrorCode: " + mTransactionErrorCode);
        // Only local or network failures take the retry path. When needRetry says yes, it returns
        // before the dump so the next attempt can run. Success or a server error ends the command
        // with state 3 and no dumpCommand call here.
        if (!isServerError() && (mTransactionErrorCode != 200)) {
            incrementRetryCount();
            if (needRetry()) {
                return;
            }
            dumpCommand();
        } else {
            setTransactionState(3);
        }
    }

    @Override
    public void onHttpError(final int result) {
        // Each callback stores a distinct code so that sleepBeforeRetry, isVmgNetworkException and
        // the error-string lookups can tell the failures apart.
        mTransactionErrorCode = -6;
        incrementRetryCount();
    }

    @Override
    public void onNetworkConnectionError() {
        mTransactionErrorCode = -2;
        // The first network failure to arrive sets the retry budget: a connection error asks for
        // 11 retries.
        updateMaxRetryCount(11);
        incrementRetryCount();
    }

    @Override
    public void onNetworkDisabled() {
        mTransactionErrorCode = -3;
        // A disabled network asks for 0 retries. Because updateMaxRetryCount acts only while the
        // budget is 3, whichever of these two failures comes first decides the budget.
        updateMaxRetryCount(0);
        incrementRetryCount();
    }

    @Override
    public void onNetworkIoError() {
        mTransactionErrorCode = -4;
        incrementRetryCount();
    }

    @Override
    public void onSocketTimeoutError() {
        mTransactionErrorCode = -5;
        incrementRetryCount();
    }

    @Override
    public void onUnknownHostError(final int result) {
        mTransactionErrorCode = -7;
        incrementRetryCount();
    }

    /**
     * Returns the buffered wrapper that the parser reads. An IllegalStateException from the
     * logging step is swallowed, and the wrapper is still returned.
     */
    protected BufferedInputStream printXMLContent(final InputStream xmlContent) {
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(xmlContent);
            Utility.printStream(in);
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        }

        return in;
    }

    protected void processErrorResponse() {

        // Only codes 201 to 203 are reported to the dump as errors, with the localized VMG
        // message. Subclasses add their own handling after calling this.
        if ((mTransactionErrorCode >= 201) && (mTransactionErrorCode <= 203)) {
            mCommandDump
                    .notifyError(
                            mContext,
                            VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex),
                            true);
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" Command Name : " + VmgUtil.getOperationString(mCommandId));
        buffer.append(" CommandId : " + getCommandId());
        buffer.append(" mRetryCount : " + mRetryCount);
        buffer.append(" maxRetryCount : " + mMaxRetryCount);
        buffer.append(" mError : " + mTransactionErrorCode);
        buffer.append(" mTransactionState : " + mTransactionState);
        // Calling isTimeOut here can change mTransactionErrorCode to -8 and add a dump entry.
        buffer.append(" isTimedOut : " + isTimeOut());
        buffer.append(" mUnique : " + mUnique);
        buffer.append(" default Timeout : " + 240000);
        buffer.append(" Time in queue : " + (System.currentTimeMillis() - mCommandInitTime));
        return " >>>>>> " + buffer.toString() + " <<<<<<";
    }
}
