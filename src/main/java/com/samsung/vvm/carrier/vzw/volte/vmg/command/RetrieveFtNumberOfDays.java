/*
 * Fetches the FT number-of-days data for one account from the VMG server and keeps it in
 * per-account preferences. handleResponse parses the XML reply. On a matching transaction id with
 * HTTP 200 it saves the data; any other status goes to processErrorResponse, which records whether
 * a retry is wanted. onComplete then reports mTransactionErrorCode to the listener and hands both
 * caller flags back unchanged.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.command;

import android.content.Context;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.carrier.vzw.volte.vmg.parser.VmgResponseHandler;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.rest.CommandDump;
import com.samsung.vvm.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class RetrieveFtNumberOfDays extends DefaultVmgCommand
{
    /**
     * Neither flag is read here. Both are only passed back in retrieveFtNoOfDaysStatus for the
     * listener to act on.
     */
    private boolean mRetryOnNoDaysLeft = false;
    private boolean mNotifyOnComplete  = false;

    public RetrieveFtNumberOfDays (Context context, MessagingListener listener, Long accountId, boolean retryOnNoDaysLeft, boolean notifyOnComplete)
    {
        super(context, VmgCommand.RETRIEVE_FT_NO_OF_DAYS.getCommandId(), listener, accountId);
        mRetryOnNoDaysLeft = retryOnNoDaysLeft;
        mNotifyOnComplete = notifyOnComplete;
        TAG = "UnifiedVVM_RetrieveFTtNumberOfDays";
    }

    private void saveNumberOfDays ()
    {
        // The retry flag is cleared before the null checks, so every saved success resets it. A
        // null field leaves the earlier stored value: a reply carrying only an end date updates
        // ftenddate and keeps the old numdaysleft.
        Preference.putBoolean("retry_ft_noofdays_left", false, mAccountId);
        if (mResponseInfo.mNoOfDaysLeft != null)
        {
            Preference.putString("numdaysleft", mResponseInfo.mNoOfDaysLeft, mAccountId);
        }
        if (mResponseInfo.mFtStartDate != null)
        {
            Preference.putString("ftstartdate", mResponseInfo.mFtStartDate, mAccountId);
        }
        if (mResponseInfo.mFtEndDate != null)
        {
            Preference.putString("ftenddate", mResponseInfo.mFtEndDate, mAccountId);
        }
    }

    @Override
    public void handleResponse (InputStream entity, HttpURLConnection connection)
    {
        super.handleResponse(entity, connection);

        // With no body, code -4 is recorded and nothing is stored, so onComplete reports a
        // failure.
        if (entity == null)
        {
            mCommandDump.add(CommandDump.ENTITY,null);
            mTransactionErrorCode = -4;
        }
        else if ((mResponseInfo = VmgResponseHandler.handleRetrieveFTtNumberOfDays(printXMLContent(entity))) != null)
        {
            addCommandIdInResponseStruct();
            Log.i(TAG, "Response Data Structure : " + mResponseInfo.toString());
            // If the transaction id does not match, nothing is saved or processed and
            // mTransactionErrorCode is not changed here.
            if(isValidTransactionId())
            {
                if(mTransactionErrorCode != HttpURLConnection.HTTP_OK)
                {
                    processErrorResponse();
                }
                else
                {
                    saveNumberOfDays();
                }
            }
        }
        else
        {
            // A null parse result marks the XML response as empty in the dump and records code -1.
            mCommandDump.add(CommandDump.XML_RESPONSE,null);
            mTransactionErrorCode = -1;
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
        // Success builds the exception from the code alone. Any other code also carries an error
        // string and its string id, looked up from the code, command id and slot index.
        if(mTransactionErrorCode == HttpURLConnection.HTTP_OK)
        {
            mMessagingListner.retrieveFtNoOfDaysStatus(MessagingException.obtain (VmgUtil.convertToMessagingException (mTransactionErrorCode)), mAccountId, mRetryOnNoDaysLeft, mNotifyOnComplete);
        }
        else
        {
            mMessagingListner.retrieveFtNoOfDaysStatus(MessagingException.obtain (VmgUtil.convertToMessagingException(mTransactionErrorCode), VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex), VmgUtil.getVmgErrorStringId(mTransactionErrorCode,mCommandId,mSlotIndex)), mAccountId, mRetryOnNoDaysLeft, mNotifyOnComplete);
        }
    }

    @Override
    protected void processErrorResponse()
    {
        super.processErrorResponse();

        // check error conditions where we don't want to retry
        boolean retry = true;
        // Only 201, 202 and 203 turn retry off. Any other non-200 code, such as 500, leaves it
        // true.
        switch(mTransactionErrorCode)
        {
            case 201:
            case 202:
            case 203:
                retry = false;
                break;
        }

        // Stored after the base error handling, so the flag reflects the latest failure until a
        // success clears it.
        Preference.putBoolean("retry_ft_noofdays_left", retry, mAccountId);
    }
}
