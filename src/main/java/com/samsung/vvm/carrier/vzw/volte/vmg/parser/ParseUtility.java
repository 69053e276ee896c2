package com.samsung.vvm.carrier.vzw.volte.vmg.parser;

import android.text.TextUtils;

import com.samsung.vvm.carrier.vzw.volte.vmg.VmgResponseInfo;
import com.samsung.vvm.utils.Util;

/**
 * Utility Class for Parsing.
 */
public class ParseUtility {
    /**
     * Check Eligibility Parser constant.
     */
    public static final int CHECK_ELIGIBILITY_PARSER = 1;

    /**
     * Retrieve FT Number Of Days Parser constant..
     */
    public static final int RETRIEVE_FT_NUMBER_OF_DAYS_PARSER = 2;

    /**
     * Retrieve Spg Url Parser constant.
     */
    public static final int RETRIEVE_SPG_URL_PARSER = 3;

    /**
     * Retrieve TC Text Parser constant.
     */
    public static final int RETRIEVE_TC_TEXT_PARSER = 4;

    /**
     * Retrieve TC Version Parser constant.
     */
    public static final int RETRIEVE_TC_VERSION_PARSER = 5;

    /**
     * Gets invoked when end element is triggered.
     * @param uri uri the Namespace URI, or the empty string if the
     *                  element has no Namespace URI or if Namespace
     *                  processing is not being performed
     * @param localName the Local name (without prefix), or the
     *                  empty string if Namespace processing is not being performed.
     * @param qName     the Qualified name (with prefix), or the
     *                  empty string if qualified names are not available.
     * @param nestedTagNo parser type constant
     * @param vmgResponseInfo vmg response info
     * @param value string value
     */
    public static void endElementUtil(String uri, String localName, String qName, int nestedTagNo,
                                      VmgResponseInfo vmgResponseInfo, StringBuilder value) {
        // Tags are matched on qName, ignoring case. nestedTagNo is one of the parser type
        // constants above and limits which response type may set each field. The transaction id,
        // response code and description are taken from every type.
        if ("transactionid".equalsIgnoreCase(qName)) {
            vmgResponseInfo.mTransactionId = Util.getIntFromString(value.toString());
        } else if ("servicename".equalsIgnoreCase(qName) &&
                nestedTagNo == 1) {
            vmgResponseInfo.mServiceName = value.toString();
        } else if ("responsecode".equalsIgnoreCase(qName)) {
            vmgResponseInfo.mResponseCode = Util.getIntFromString(value.toString());
        } else if ("responsedesc".equalsIgnoreCase(qName)) {
            vmgResponseInfo.mResponseDesc = value.toString();
        } else if ("fteligible".equalsIgnoreCase(qName) && nestedTagNo == 1) {
            // Only the first character is kept, so "Yes" is stored as "Y". Empty text is stored as
            // "N".
            vmgResponseInfo.mFtEligible = !TextUtils.isEmpty(value.toString()) ?
                    value.toString().substring(0, 1) : "N";
        } else if ("poeligible".equalsIgnoreCase(qName) && nestedTagNo == 1) {
            // Uses the same rule as fteligible: first character only, or "N" when the text is
            // empty.
            vmgResponseInfo.mPoEligible = !TextUtils.isEmpty(value.toString()) ?
                    value.toString().substring(0, 1) : "N";
        } else if ("spgurl".equalsIgnoreCase(qName) &&
                (nestedTagNo == 1 || nestedTagNo == 3 || nestedTagNo == 5)) {
            vmgResponseInfo.mSpgUrl = value.toString();
        } else if ("numofdaysleft".equalsIgnoreCase(qName) &&
                nestedTagNo == 2) {
            vmgResponseInfo.mNoOfDaysLeft = value.toString();
        } else if ("ftstartdate".equalsIgnoreCase(qName) &&
                nestedTagNo == 2) {
            vmgResponseInfo.mFtStartDate = value.toString();
        } else if ("ftenddate".equalsIgnoreCase(qName) &&
                nestedTagNo == 2) {
            vmgResponseInfo.mFtEndDate = value.toString();
        } else if ("tctext".equalsIgnoreCase(qName) && nestedTagNo == 4) {
            vmgResponseInfo.mTcText = value.toString();
        } else if ("tcversion".equalsIgnoreCase(qName) &&
                (nestedTagNo == 4 || nestedTagNo == 5)) {
            vmgResponseInfo.mTcVersion = value.toString();
        }
    }
}
