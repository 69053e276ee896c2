package com.samsung.android.lib.episode;

public class EpisodeConstant {
    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive the source of the converted data
     */
    public static final String EXTRA_SOURCE = "SOURCE";
    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive the type of the source data
     */
    public static final String EXTRA_ACTION = "ACTION";
    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive the directory path where the converted data is saved.
     */
    public static final String EXTRA_SAVE_PATH = "SAVE_PATH";
    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive the security level of the converted data
     */
    public static final String EXTRA_SECURITY_LEVEL = "SECURITY_LEVEL";
    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to know the requestId of the converting operation
     */
    public static final String EXTRA_SESSION_KEY = "SESSION_KEY";

    /**
     * Extra string for SessionExportTime in updateData()
     */
    public static final String EXTRA_EXPORT_SESSION_TIME = "EXPORT_SESSION_TIME";

    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive type of converter
     */
    public static final String EXTRA_CONVERT_TYPE = "convertType";

    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive converted source path.
     */
    public static final String EXTRA_CONVERT_SOURCE = "convertSource";

    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive converted data set.
     */
    public static final String EXTRA_CONVERT_DATA_SET = "convertDataSet";

    /**
     * Not final, so any assignment changes the value seen by every later reader in the process.
     */
    public static String EPISODE_VERSION = "2.0";

    /**
     * These match the Android API levels of the named releases, 29 through 34.
     */
    public static final int Q_VERSION_CODE = 29;
    public static final int R_VERSION_CODE = 30;
    public static final int S_VERSION_CODE = 31;
    public static final int S_V2_VERSION_CODE = 32;
    public static final int T_VERSION_CODE = 33;
    public static final int U_VERSION_CODE = 34;

    /**
     * One DTD version per release. S_V2 (32) has no entry of its own here.
     */
    public static final String Q_DTD_VERSION = "2.54";
    public static final String R_DTD_VERSION = "3.59";
    public static final String S_DTD_VERSION = "4.38";
    public static final String T_DTD_VERSION = "5.62";
    public static final String U_DTD_VERSION = "6.10";

    /**
     * Evaluated once, when this class is first initialized, and not recomputed on later reads. The
     * DTD version strings above are compile-time constants, so they are available to that call
     * whatever the field order.
     */
    public static String DTD_VERSION = EpisodeUtils.getDtdVersion();

    /**
     * Extra that is used by the Episode Data Converter(DataConverterService) to receive result of converting data.
     */
    public static final String EXTRA_CONVERT_RESULT = "convertResult";
    /**
     * Keys for the converter's reply, alongside EXTRA_CONVERT_RESULT.
     */
    public static final String EXTRA_CONVERT_RESULT_SET = "convertResultSet";
    public static final String EXTRA_CONVERT_ERROR_CODE = "convertErrorCode";
    public static final String EXTRA_CONVERT_REQUEST_SIZE = "convertRequestSize";

    /**
     * Error type values are plain strings, so comparisons must match the exact case.
     */
    public static final String ERROR_TYPE_UNKNOWN = "UNKNOWN";
    public static final String ERROR_TYPE_FEATURE = "FEATURE";
    public static final String ERROR_TYPE_INVALID_DATA = "INVALID_DATA";
    public static final String ERROR_TYPE_STORAGE_FULL = "STORAGE_FULL";
    public static final String ERROR_TYPE_UNSUPPORTED_DEVICE_TYPE = "UNSUPPORTED_DEVICE_TYPE";
    public static final String ERROR_TYPE_PERMISSION = "PERMISSION";

    /**
     * Extra reserved for special type of converting operation
     */
    public static final String EXTRA_TYPE_SMART_SWITCH = "smartSwitch";
    /**
     * Reserved special converting type, like EXTRA_TYPE_SMART_SWITCH.
     */
    public static final String EXTRA_TYPE_SCLOUD = "sCloud";

    public static final String EXTRA_FILE_URI = "fileUri";
}
