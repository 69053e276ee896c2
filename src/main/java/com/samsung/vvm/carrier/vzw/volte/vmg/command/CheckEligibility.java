/*
 * Sends the check-eligibility request and stores the outcome in per-account preferences: the
 * fteligible and poeligible flags, the optional spgurl and a retry_eligibility flag.
 * handleResponse parses the body and validates the transaction id, which also adopts the server's
 * response code. It then either saves the offer flags or routes the code through
 * processErrorResponse. onComplete runs the base retry logic, updates the eligibilit_on_downgrade
 * key after a failure and reports to the listener on every call.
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

/**
 * This class is responsible for checking whether end user is eligible to
 * VMG. On a response it also saves whether the end user is eligible
 * for an offer or not.
 */

public class CheckEligibility extends DefaultVmgCommand {

    private boolean notifyFlag;

    public CheckEligibility(final Context context, final MessagingListener messagingListener, final Long accountId, final boolean notifyFlag) {
        super(context, VmgCommand.CHECK_ELIGIBILITY.getCommandId(), messagingListener, accountId);
        this.notifyFlag = notifyFlag;
        // TAG is a static field inherited from DefaultVmgCommand, so this assignment also changes
        // the tag that base-class logs use from now on.
        TAG = "UnifiedVVM_" + CheckEligibility.class.getSimpleName();
    }

    @Override
    public void handleResponse(final InputStream entity, final HttpURLConnection urlConnection) {
        // The base call only logs the HTTP headers, and it runs even when the body is missing.
        super.handleResponse(entity, urlConnection);

        // A missing body is recorded as -4, the I/O error code. It is not a server error, so the
        // base onComplete considers it for retry.
        if (entity == null) {
            mCommandDump.add(CommandDump.ENTITY, null);
            mTransactionErrorCode = -4;
            return;
        }

        // Entity found good to go...
        mResponseInfo = VmgResponseHandler.handleCheckEligibility(printXMLContent(entity));

        // XML that cannot be parsed gives -1, another local code that the base onComplete may
        // retry.
        if (mResponseInfo == null) {
            mCommandDump.add(CommandDump.XML_RESPONSE, null);
            mTransactionErrorCode = -1;
            return; // check retry
        }

        addCommandIdInResponseStruct();

        Log.i(TAG, "Response Data Structure : " + mResponseInfo.toString());

        // On a mismatch the code is already -9 and retries are off. On a match,
        // mTransactionErrorCode now holds the server's response code, which the next check reads.
        if (!isValidTransactionId()) {
            return;
        }

        if (mTransactionErrorCode != 200) {
            processErrorResponse();
            return;
        }

        saveEligibility();
    }

    @Override
    public void onComplete() {
        super.onComplete();

        // Success reaches the listener as an exception built from -1 with no message.
        if (mTransactionErrorCode == 200) {
            mMessagingListner.checkEligibilityStatus(
                    MessagingException.obtain(VmgUtil.convertToMessagingException(mTransactionErrorCode)), mAccountId, notifyFlag);
            return;
        } else if (Preference.containsKey(mAccountId, "eligibilit_on_downgrade")) {

            // After a failure, if the downgrade key exists: a network-type code keeps the key but
            // sets it to false, and any other code removes it.
            if (VmgUtil.isVmgNetworkException(mTransactionErrorCode)) {
                Log.i(TAG, "network exception for eligibility_to_downgrade");
                Preference.putBoolean("eligibilit_on_downgrade", false, mAccountId);
            } else {
                Preference.remove(mAccountId, "eligibilit_on_downgrade");
            }
        }
        // A failure reports code 31 together with the localized message and string id for the
        // final error code.
        mMessagingListner.checkEligibilityStatus(
                                                 MessagingException.obtain(
                                                         VmgUtil.convertToMessagingException(mTransactionErrorCode),
                                                         VmgUtil.getVmgErrorString(mContext, mTransactionErrorCode, mCommandId, mSlotIndex),
                                                         VmgUtil.getVmgErrorStringId(mTransactionErrorCode, mCommandId, mSlotIndex)),
                                                 mAccountId,
                                                 notifyFlag);
    }

    @Override
    protected void processErrorResponse() {
        super.processErrorResponse();
        Log.e(TAG, "processErrorResponse mTransactionErrorCode=" + mTransactionErrorCode);
        // A code that is not a server error, for example a negative response code, marks both
        // offers N with retry_eligibility set to true.
        if (!isServerError()) {
            markNotEligible(true);
            return;
        }
        boolean isNotEligible = false;

        // For server codes: 401, 402 and 201 to 203 mark not eligible without retry. 404 and 406
        // reach the same result through the break. 405 records a paid offer only (fteligible N,
        // poeligible Y) with no retry. Any other code, for example 500, marks not eligible with
        // retry_eligibility true.
        switch (mTransactionErrorCode) {
            case 401:
            case 402:
            case 201:
            case 202:
            case 203:
                isNotEligible = false;
                markNotEligible(isNotEligible);
                return;

            case 404:
            case 406:
                isNotEligible = false;
                break;

            case 405:
                Preference.putString("fteligible", "N", mAccountId);
                Preference.putString("poeligible", "Y", mAccountId);
                isNotEligible = false;
                Preference.putBoolean("retry_eligibility", isNotEligible, mAccountId);
                return;

            default:
                isNotEligible = true;
                break;
        }
        markNotEligible(isNotEligible);
    }

    /**
     * Runs only after a 200 response with a matching transaction id; it clears the retry flag and
     * copies the server's offer flags. A null SPG URL leaves any spgurl stored earlier in place. A
     * successful check always drops the eligibilit_on_downgrade key.
     */
    private void saveEligibility() {

        boolean isNotEligible = false;
        Preference.putBoolean("retry_eligibility", isNotEligible, mAccountId);
        Preference.putString("fteligible", mResponseInfo.mFtEligible, mAccountId);
        Preference.putString("poeligible", mResponseInfo.mPoEligible, mAccountId);

        if (mResponseInfo.mSpgUrl != null) {
            Preference.putString("spgurl", mResponseInfo.mSpgUrl, mAccountId);
        }

        if (Preference.containsKey(mAccountId, "eligibilit_on_downgrade")) {
            Preference.remove(mAccountId, "eligibilit_on_downgrade");
        }
    }

    /**
     * The argument is stored as retry_eligibility, while both offer flags are always forced to N.
     */
    private void markNotEligible(final boolean retry) {
        Preference.putBoolean("retry_eligibility", retry, mAccountId);
        Preference.putString("fteligible", "N", mAccountId);
        Preference.putString("poeligible", "N", mAccountId);
    }
}
