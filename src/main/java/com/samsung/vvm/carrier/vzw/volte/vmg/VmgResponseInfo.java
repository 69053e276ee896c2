/*
 * Mutable holder for one VMG response, with public fields for the common result data and for the
 * values of each command; mCommandId selects which of those fields toString prints.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg;

import com.samsung.vvm.carrier.vzw.volte.vmg.command.VmgCommand;

public class VmgResponseInfo {

	public int mTransactionId;

	public int mResponseCode;
	public String mServiceName;
	public String mResponseDesc;
	public String mFtEligible;
	public String mPoEligible;
	public String mTcVersion;
	public String mTcText;
	public String mNoOfDaysLeft;
	public String mFtStartDate;
	public String mFtEndDate;
	public String mSpgUrl;
	public String mBrowserUrl;

	public int mCommandId;

	public VmgResponseInfo() {
		// -1 matches VmgException.UNSPECIFIED_ERROR; fields not assigned here keep Java defaults,
		// 0 for the two ints and null for the eligibility strings.
		mResponseCode = -1;
		mServiceName = null;
		mResponseDesc = null;

		mTcVersion = null;
		mTcText = null;
		mNoOfDaysLeft = null;
		mFtStartDate = null;
		mFtEndDate = null;

		mSpgUrl = null;
		mBrowserUrl = null;

	}

	/**
	 * Brings every field back to its constructor value except mCommandId, which is left unchanged.
	 */
	public void reset() {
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
		StringBuilder builder = new StringBuilder();

		builder.append(" mTransactionId: " + mTransactionId);
		builder.append(" mResponseCode: " + mResponseCode);
		builder.append(" mServiceName: " + mServiceName);
		builder.append(" mResponseDesc: " + mResponseDesc);

		// mCommandId is used as an ordinal of VmgCommand, so a value outside 0 to values().length
		// - 1 throws ArrayIndexOutOfBoundsException; commands without a case print only the common
		// fields.
		switch (VmgCommand.values()[mCommandId]) {

		case CHECK_ELIGIBILITY:
            builder.append(" mFtEligible: " + mFtEligible);
            builder.append(" mPoEligible: " + mPoEligible);
            builder.append(" mSpgUrl: " + mSpgUrl);
            break;

		case RETRIEVE_FT_NO_OF_DAYS:
			builder.append(" mNoOfDaysLeft: " + mNoOfDaysLeft);
			builder.append(" mFtStartDate: " + mFtStartDate);
			builder.append(" mFtEndDate: " + mFtEndDate);
			break;

		case RETRIEVE_TC_TEXT:
			builder.append(" mTcVersion: " + mTcVersion);
			builder.append(" mTcText: " + mTcText);
			break;

		case RETRIEVE_TC_VERSION:
			builder.append(" mTcVersion: " + mTcVersion);
			builder.append(" mSpgUrl: " + mSpgUrl);
			break;

        case RETRIEVE_SPG_URL:
            builder.append(" mSpgUrl: " + mSpgUrl);
            break;

		case SUBSCRIPTION:
			builder.append(" mBrowserUrl: " + mBrowserUrl);
			break;

		default:
			break;
		}
		return builder.toString();
	}
}
