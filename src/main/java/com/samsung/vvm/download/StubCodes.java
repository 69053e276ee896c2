/*
 * Query-parameter names that StubUtil.checkUpdate appends to the update-check URL, plus the log
 * tag UpdateCheckTask uses.
 */
package com.samsung.vvm.download;

public class StubCodes {

    static final String QUERY_CALLER = "callerId";
    static final String QUERY_APP_ID = "appId";
    static final String QUERY_VERSION_CODE = "versionCode";
    static final String QUERY_MCC = "mcc";
    static final String QUERY_MNC = "mnc";
    static final String QUERY_CSC = "csc";
    static final String QUERY_SDK_VERSION = "sdkVer";
    static final String QUERY_SYSTEM_ID = "systemId";
    static final String QUERY_DEVICE_ID = "deviceId";
    /**
     * Carries the Settings.Secure android_id value, not the model name that goes under deviceId.
     */
    static final String QUERY_DEVICE_ID_V2 = "extuk";
    static final String QUERY_IS_ABI_TYPE = "abiType";

    static final String TAG = "UnifiedVVM_StubRequest";
}
