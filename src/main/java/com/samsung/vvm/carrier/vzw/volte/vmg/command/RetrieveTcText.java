/*
 * Fetches the TC text and version for one account from the VMG server and stores them in
 * per-account preferences. handleResponse passes the body to the parser together with the charset
 * read from the connection. It saves the results on a matching transaction id with HTTP 200 and
 * sends other statuses to processErrorResponse. onComplete reports mTransactionErrorCode to the
 * listener and adds an error string and its id for any code other than 200.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.command;

import android.content.Context;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.carrier.vzw.volte.vmg.parser.VmgResponseHandler;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.rest.CommandDump;
import com.samsung.vvm.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class RetrieveTcText extends DefaultVmgCommand
{
    public RetrieveTcText (Context context, MessagingListener listener, Long accountId)
    {
        super(context, VmgCommand.RETRIEVE_TC_TEXT.getCommandId(), listener, accountId);
        TAG = "UnifiedVVM_RetrieveTcText";
    }

    private void saveTcText ()
    {
        // This is set before the null checks, so the flag is true after any valid 200 reply, even
        // one with neither version nor text. A null field keeps the value stored earlier.
        Preference.putBoolean("tc_text_retrieved", true, mAccountId);
        if (mResponseInfo.mTcVersion != null)
        {
            Preference.putString("tcversion", mResponseInfo.mTcVersion, mAccountId);
        }
        if (mResponseInfo.mTcText != null)
        {
            Preference.putString("tctext", mResponseInfo.mTcText, mAccountId);
        }
    }

    @Override
    public void handleResponse(InputStream entity, HttpURLConnection connection)
    {
        super.handleResponse(entity, connection);

        if (entity == null)
        {
            mCommandDump.add(CommandDump.ENTITY,null);
            // With no body, code -4 is recorded and nothing is stored.
            mTransactionErrorCode = -4;
        }
        else if ((mResponseInfo = VmgResponseHandler.handleRetrieveTcText(printXMLContent(entity), VolteUtility.getContentCharset(connection))) != null)
        {
            addCommandIdInResponseStruct();
            Log.i(TAG, "Response Data Structure : " + mResponseInfo.toString());
            // On a mismatched transaction id, neither saving nor error processing runs, so
            // tc_text_retrieved keeps its previous value.
            if(isValidTransactionId())
            {
                if(mTransactionErrorCode == HttpURLConnection.HTTP_OK)
                {
                    saveTcText();
                }
                else
                {
                    processErrorResponse();
                }
            }
        }
        else
        {
            mCommandDump.add(CommandDump.RESPONSE,null);
            // A null parse result is recorded as code -1.
            mTransactionErrorCode = -1;
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
        if(mTransactionErrorCode == HttpURLConnection.HTTP_OK)
        {
            mMessagingListner.retrieveTcTextStatus(MessagingException.obtain (VmgUtil.convertToMessagingException (mTransactionErrorCode)), mAccountId);
        }
        else
        {
            mMessagingListner.retrieveTcTextStatus(MessagingException.obtain (VmgUtil.convertToMessagingException(mTransactionErrorCode), VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex), VmgUtil.getVmgErrorStringId(mTransactionErrorCode,mCommandId,mSlotIndex)), mAccountId);
        }
    }

}
