/*
 * Fetches the TC version for one account from the VMG server and stores it in per-account
 * preferences, along with an SPG URL when the reply carries one. handleResponse parses the XML,
 * saves on a matching transaction id with HTTP 200, and sends other statuses through
 * processErrorResponse. onComplete reports mTransactionErrorCode to the listener, adding an error
 * string and id for any code other than 200. The tcversion and spgurl keys are shared with
 * RetrieveTcText and RetrieveSpgUrl, so whichever command saves last sets the value.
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

public class RetrieveTcVersion extends DefaultVmgCommand
{
    public RetrieveTcVersion (Context context, MessagingListener listener, Long accountId)
    {
        super(context, VmgCommand.RETRIEVE_TC_VERSION.getCommandId(), listener, accountId);
        TAG = "UnifiedVVM_RetrieveTcVersion";
    }

    private void saveTcVersion ()
    {
        // Unlike RetrieveTcText, this sets no tc_text_retrieved flag. Each field is written only
        // when present, so a null leaves the older value in place.
        if (mResponseInfo.mTcVersion != null)
        {
            Preference.putString("tcversion", mResponseInfo.mTcVersion, mAccountId);
        }
        if (mResponseInfo.mSpgUrl != null)
        {
            Preference.putString("spgurl", mResponseInfo.mSpgUrl, mAccountId);
        }
    }

    @Override
    public void handleResponse (InputStream entity, HttpURLConnection connection)
    {
        super.handleResponse(entity, connection);

        if (entity == null)
        {
            mCommandDump.add(CommandDump.ENTITY,null);
            // With no body, code -4 is recorded and nothing is stored.
            mTransactionErrorCode = -4;
        }
        else if ((mResponseInfo = VmgResponseHandler.handleRetrieveTcVersion (printXMLContent(entity))) != null)
        {
            addCommandIdInResponseStruct();
            Log.i(TAG, "Response Data Structure : " + mResponseInfo.toString());
            // On a mismatched transaction id, nothing is saved and the code is left unchanged
            // here.
            if(isValidTransactionId())
            {
                if(mTransactionErrorCode == HttpURLConnection.HTTP_OK)
                {
                    saveTcVersion();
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
            mMessagingListner.retrieveTcVersionStatus(MessagingException.obtain (VmgUtil.convertToMessagingException (mTransactionErrorCode)), mAccountId);
        }
        else
        {
            mMessagingListner.retrieveTcVersionStatus(MessagingException.obtain (VmgUtil.convertToMessagingException(mTransactionErrorCode), VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex), VmgUtil.getVmgErrorStringId(mTransactionErrorCode,mCommandId,mSlotIndex)), mAccountId);
        }
    }

}
