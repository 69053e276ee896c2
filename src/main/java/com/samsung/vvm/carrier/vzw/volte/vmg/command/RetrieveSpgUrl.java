/*
 * Fetches the SPG URL for one account from the VMG server and stores it under the per-account
 * spgurl key. handleResponse parses the XML reply and saves the URL on a matching transaction id
 * with HTTP 200; other statuses go to processErrorResponse. onComplete then judges success by the
 * stored preference rather than the parsed reply, and turns an HTTP 200 with no stored URL into
 * error code 101. The caller's notify flag is passed back with every status.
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

public class RetrieveSpgUrl extends DefaultVmgCommand
{
    private boolean mNotifyOnComplete = false;

    public RetrieveSpgUrl (Context context, MessagingListener listener, Long accountId, boolean notifyOnComplete)
    {
        super(context, VmgCommand.RETRIEVE_SPG_URL.getCommandId(), listener, accountId);
        mNotifyOnComplete = notifyOnComplete;
        TAG = "UnifiedVVM_RetrieveSpgUrl";
    }

    private void saveSpgUrl ()
    {
        // A reply without a URL writes nothing. Any URL stored earlier for the account stays,
        // including one saved by RetrieveTcVersion, which writes the same key.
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
            // With no body, code -4 is recorded and no preference changes.
            mTransactionErrorCode = -4;
        }
        else if ((mResponseInfo = VmgResponseHandler.handleRetrieveSpgUrl (printXMLContent(entity))) != null)
        {
            addCommandIdInResponseStruct();
            Log.i(TAG, "Response Data Structure : " + mResponseInfo.toString());
            // On a mismatched transaction id, nothing is saved and mTransactionErrorCode is left
            // as it is.
            if(isValidTransactionId())
            {
                if(mTransactionErrorCode != HttpURLConnection.HTTP_OK)
                {
                    processErrorResponse();
                }
                else
                {
                    saveSpgUrl();
                }
            }
        }
        else
        {
            // The parser returned null, so the reply is recorded as unusable with code -1.
            mCommandDump.add(CommandDump.RESPONSE,null);
            mTransactionErrorCode = -1;
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();
        if(mTransactionErrorCode == HttpURLConnection.HTTP_OK)
        {
            // This reads the stored value, not mResponseInfo. A 200 reply lacking a URL still
            // succeeds if an earlier URL is stored.
            String spgurl = Preference.getString("spgurl", mAccountId);
            if (spgurl == null)
            {
                Log.i(TAG, "spgurl is null in success case");
                mCommandDump.notifyError(mContext, "spgurl is null in success case", true);
                // Rewriting the code to 101 makes the error string and id lookups below, and any
                // later reads of mTransactionErrorCode, treat the call as failed.
                mTransactionErrorCode = 101;
                mMessagingListner.retrieveSpgUrlStatus(MessagingException.obtain (VmgUtil.convertToMessagingException(mTransactionErrorCode), VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex), VmgUtil.getVmgErrorStringId(mTransactionErrorCode,mCommandId,mSlotIndex)), mAccountId, mNotifyOnComplete);
            }
            else
            {
                mMessagingListner.retrieveSpgUrlStatus(MessagingException.obtain (VmgUtil.convertToMessagingException (mTransactionErrorCode)), mAccountId, mNotifyOnComplete);
            }
        }
        else
        {
            mMessagingListner.retrieveSpgUrlStatus(MessagingException.obtain (VmgUtil.convertToMessagingException(mTransactionErrorCode), VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex), VmgUtil.getVmgErrorStringId(mTransactionErrorCode,mCommandId,mSlotIndex)), mAccountId, mNotifyOnComplete);
        }
    }

}
