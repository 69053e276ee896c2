/*
 * Maps numeric VMG result codes to display details. Each constant pairs a VmgException code with a
 * string resource name, the chkUpDnGrad flag, an SPG code, a VMG code and a string resource id.
 * getExpDataList builds a static code-to-constant map on first use. A lookup such as get(-7)
 * yields HTTP_UNKNOWN_HOST, while a code with no constant, such as BLOCKED_PREMIUM_VOICEMAIL_ERROR
 * (404), yields null.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg;

import com.samsung.vvm.R;

import java.util.HashMap;

public enum VmgExceptionEnum {

    NO_ERROR(VmgException.NO_ERROR, "vmg_success", false, 0, 0,
            R.string.vmg_success),

    NETWORK_ERROR(VmgException.NETWORK_ERROR, "network_error", true,
            9006,
            9005, R.string.network_error_generic),

    /**
     * SOCKET_TIME_OUT and HTTP_UNKNOWN_HOST share the dns_error resource name but carry different
     * string resource ids, so getStrRes and getStrId can point to different texts for them.
     */
    SOCKET_TIME_OUT(VmgException.SOCKET_TIME_OUT, "dns_error", true,
            9009, 9008,
            R.string.socket_timeout_error_generic),

    HTTP_UNKNOWN_HOST(VmgException.HTTP_UNKNOWN_HOST, "dns_error", true,
            9002, 9003,
            R.string.dns_error_generic),

    GET_TERMS_CONDITION_ERROR(VmgException.GET_TERMS_CONDITION_ERROR,
            "error_vmg_101", false, 0, 0, R.string.error_vmg_101_generic),

    GET_TERMS_CONDITION_VERSION_ERROR(
            VmgException.GET_TERMS_CONDITION_VERSION_ERROR, "error_vmg_101",
            false, 0, 0, R.string.error_vmg_101_generic),

    INTERNAL_ERROR(VmgException.INTERNAL_ERROR, "error_vmg_101", false, 0, 0,
            R.string.error_vmg_101_generic),

    UNABLE_TO_RETRIEVE_DB_ERROR(VmgException.UNABLE_TO_RETRIEVE_DB_ERROR,
            "error_vmg_101", false, 0, 0, R.string.error_vmg_101_generic),

    COMMUNICATION_ERROR(VmgException.COMMUNICATION_ERROR, "error_vmg_101",
            false, 0, 0, R.string.error_vmg_101_generic),

    UNABLE_TO_RETRIEVESPG_ERROR(
            VmgException.UNABLE_TO_RETRIEVESPG_ERROR, "error_vmg_101", false,
            0, 0, R.string.error_vmg_101_generic),

    INVALID_REQUEST_ERROR(VmgException.INVALID_REQUEST_ERROR,
            "error_vmg_201", false, 0, 0, R.string.error_vmg_201_generic),

    INVALID_SCHEMA_ERROR(VmgException.INVALID_SCHEMA_ERROR, "error_vmg_201",
            false, 0, 0, R.string.error_vmg_201_generic),

    INVALID_OPERATION_ERROR(VmgException.INVALID_OPERATION_ERROR,
            "error_vmg_201", false, 0, 0, R.string.error_vmg_201_generic);

    /**
     * Null until the first getExpDataList call.
     */
    private static HashMap<Integer, VmgExceptionEnum> errorCodeMap = null;

    private int errCode;

    private String strRes;

    private int spgErrCode;

    private int vmgErrCode;

    private boolean chkUpDnGrad;

    private int strId;

    private static String logTag = "UnifiedVVM_"
            + VmgExceptionEnum.class.getSimpleName();

    private VmgExceptionEnum(int errCode, String strRes,
            boolean chkUpDnGrad, int spgErrCode, int vmgErrCode,
            int strId) {

        this.errCode = errCode;
        this.strRes = strRes;

        this.chkUpDnGrad = chkUpDnGrad;
        this.spgErrCode = spgErrCode;
        this.vmgErrCode = vmgErrCode;

        this.strId = strId;
    }

    private static void buildExpDataList()
    {
        // An existing map is kept and refilled; the thirteen codes are all distinct, so every
        // constant gets its own key and a rebuild only rewrites equal entries.
        if (errorCodeMap == null) errorCodeMap = new HashMap<Integer, VmgExceptionEnum>();

        for (VmgExceptionEnum vmgException : VmgExceptionEnum.values()) {
            errorCodeMap.put(vmgException.errCode, vmgException);
        }
    }

    public static HashMap<Integer, VmgExceptionEnum> getExpDataList()
    {
        // After the first build the map is never empty, so later calls return the same HashMap
        // instance, and any change a caller makes to it is seen by every later caller.
        if (errorCodeMap == null || errorCodeMap.isEmpty()) buildExpDataList();
        return errorCodeMap;
    }

    public int getSpgErrCode() {
        return spgErrCode;
    }

    public int getStrId() {
        return strId;
    }

    public String getStrRes() {
        return strRes;
    }

    public int getVmgErrCode() {
        return vmgErrCode;
    }

    public boolean isChkUpDnGrad() {
        return chkUpDnGrad;
    }
}
