/*
 * Sends a subscription change with the given service plan for one account and returns a browser
 * URL from the VMG reply. The constructor keeps the plan in mServicePlan and records it in the
 * command dump. handleResponse parses the reply with the upgrade/downgrade parser. onComplete
 * passes mResponseInfo.mBrowserUrl to the listener on HTTP 200 and null otherwise. Unlike the
 * other commands here, the status test skips the transaction id check and nothing is written to
 * preferences.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.command;

import android.content.Context;

import com.samsung.vvm.MessagingListener;
import com.samsung.vvm.carrier.vzw.volte.vmg.VmgUtil;
import com.samsung.vvm.carrier.vzw.volte.vmg.parser.VmgResponseHandler;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.rest.CommandDump;
import com.samsung.vvm.utils.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class Subscription extends DefaultVmgCommand
{
    public Subscription (Context context, MessagingListener listener, Long accountId, String servicePlan)
    {
        super(context, VmgCommand.SUBSCRIPTION.getCommandId(), listener, accountId);
        mServicePlan = servicePlan;
        mNeedrequest = false;
        mCommandDump.add(CommandDump.SERVICE, servicePlan);
        TAG = "UnifiedVVM_Subscription";
    }

    private void verifyResponse()
    {
        // The success branch of onComplete reads mResponseInfo.mBrowserUrl. Turning a 200 with no
        // response object into code -1 sends onComplete down the failure branch instead.
        if(mResponseInfo == null)
        {
            Log.i(TAG, "response null: internal error");
            mTransactionErrorCode = -1;
        }
    }

    @Override
    public void handleResponse (InputStream entity, HttpURLConnection connection)
    {
        super.handleResponse(entity, connection);

        if(entity == null)
        {
            Log.i(TAG, " Null Entity");
            // A null body is only logged, not added to the dump, and code -4 is recorded.
            mTransactionErrorCode = -4;
        }
        else if ((mResponseInfo = VmgResponseHandler.handleUpgradeDowngrade(printXMLContent(entity))) != null)
        {
            addCommandIdInResponseStruct();
            Log.i(TAG, "Response Data Structure : " + mResponseInfo.toString());
            if(mTransactionErrorCode == HttpURLConnection.HTTP_OK)
            {
                verifyResponse();
            }
            else
            {
                processErrorResponse();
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
        if(mTransactionErrorCode == HttpURLConnection.HTTP_OK)
        {
            mMessagingListner.upgradeDowngradeSubscriptionStatus (MessagingException.obtain (VmgUtil.convertToMessagingException(mTransactionErrorCode)), mAccountId, mResponseInfo.mBrowserUrl);
        }
        else
        {
            // Failures pass null in place of the browser URL.
            mMessagingListner.upgradeDowngradeSubscriptionStatus(MessagingException.obtain (VmgUtil.convertToMessagingException(mTransactionErrorCode), VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex), VmgUtil.getVmgErrorStringId(mTransactionErrorCode,mCommandId,mSlotIndex)), mAccountId, null);
        }
    }

}
