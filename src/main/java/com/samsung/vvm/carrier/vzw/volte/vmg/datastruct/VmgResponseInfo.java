/*
 * Holds the fields parsed from one response to a VmgCommand. reset clears everything except
 * mCommandId. toString prints the common fields and then only the fields that belong to the
 * command selected by mCommandId.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg.datastruct;

import com.samsung.vvm.carrier.vzw.volte.vmg.command.VmgCommand;

public class VmgResponseInfo {
    public int mTransactionId;
    /**
     * -1 marks that no response code has been stored; reset restores it.
     */
    public int mResponseCode = -1;
    public String mServiceName = null;
    public String mResponseDesc = null;
    public String mFtEligible;
    public String mPoEligible;

    public String mTcVersion = null;
    public String mTcText = null;
    public String mNoOfDaysLeft = null;
    public String mFtStartDate = null;

    public String mFtEndDate = null;
    public String mSpgUrl = null;
    public String mBrowserUrl = null;

    /**
     * Ordinal of the VmgCommand this response answers; toString uses it as an index into
     * VmgCommand.values().
     */
    public int mCommandId;

    /**
     * mCommandId is not cleared, so a reused object still formats its fields for the last command.
     */
    public void reset(){
        mTransactionId = 0;
        mResponseCode = -1;
        mServiceName = null;
        mResponseDesc = null;
        mFtEligible = null;
        mPoEligible = null;
        mTcVersion = null;
        mTcText = null;
        mNoOfDaysLeft = null;
        mFtStartDate = null;
        mFtEndDate = null;
        mSpgUrl = null;
        mBrowserUrl = null;
    }

    @Override
    public String toString() {
        StringBuilder responseString = new StringBuilder();
        responseString.append(" mTransactionId: " + mTransactionId);
        responseString.append(" mResponseCode: " + mResponseCode);
        responseString.append(" mServiceName: " + mServiceName);
        responseString.append(" mResponseDesc: " + mResponseDesc);
        // The default value 0 selects the first enum constant. A negative id, or one at or beyond
        // the number of constants, throws ArrayIndexOutOfBoundsException.
        switch(VmgCommand.values()[mCommandId]) {
            case CHECK_ELIGIBILITY:{
                responseString.append(" mFtEligible: " + mFtEligible);
                responseString.append(" mPoEligible: " + mPoEligible);
                responseString.append(" mSpgUrl: " + mSpgUrl);
            }
                break;
            case RETRIEVE_FT_NO_OF_DAYS:{
                responseString.append(" mNoOfDaysLeft: " + mNoOfDaysLeft);
                responseString.append(" mFtStartDate: " + mFtStartDate);
                responseString.append(" mFtEndDate: " + mFtEndDate);
            }
                break;
            case RETRIEVE_TC_TEXT:{
                responseString.append(" mTcVersion: " + mTcVersion);
                responseString.append(" mTcText: " + mTcText);
            }
                break;
            case RETRIEVE_TC_VERSION: {
                responseString.append(" mTcVersion: " + mTcVersion);
                responseString.append(" mSpgUrl: " + mSpgUrl);
            }
                break;
            case RETRIEVE_SPG_URL:{
                responseString.append(" mSpgUrl: " + mSpgUrl);
            }
                break;
            case SUBSCRIPTION:{
                responseString.append(" mBrowserUrl: " + mBrowserUrl);
            }
                break;
            // Commands without their own case print only the four common fields.
            default:{

            }
        }
        return responseString.toString();
    }
}
