/*
 * Shared timings in milliseconds, transaction states, retry limits and HTTP header names.
 */
package com.samsung.vvm.common.rest;

public class RestConstants {

    public static final int START_NETWORK_TIMEOUT = 30 * 1000;
    public static final int HTTP_CONN_TIME_OUT = 30 * 1000;
    public static final int HTTP_READ_TIME_OUT = 60 * 1000;
    /**
     * 8 × 30 000 ms = 240 000 ms.
     */
    public static final int COMMAND_TIME_OUT = 8 * START_NETWORK_TIMEOUT;
    /**
     * States run from TRANSACTION_INIT (0) to TRANSACTION_COMPLETE (3); CommandHandler sets
     * TRANSACTION_IN_PROGRESS before sending.
     */
    public static final int TRANSACTION_COMPLETE = 3;
    public static final int TRANSACTION_RETRY = 2;
    public static final int TRANSACTION_IN_PROGRESS = 1;
    public static final int TRANSACTION_INIT = 0;

    /**
     * Returned by DefaultServerInfo.getNetworkStartRetryCount.
     */
    public static final int START_NETWORK_MAX_RETRY = 2;

    public static final int MAX_RETRY_COUNT = 3;
    public static final int DEFAULT_RETRY_COUNT = 0;
    /**
     * Initial mTransactionErrorCode of DefaultHttpCommand.
     */
    public static final int NO_ERROR = 0;

    public static final String VZWAPP_APN = "VZWAPP";

    public static final String HTTP_HEADER_DEVICE_MODEL = "DEVICE_MODEL";
    public static final String HTTP_HEADER_SERVICE = "VZW_SERVICE";
    public static final String HTTP_HEADER_MDN = "VZW_MDN";
    public static final String UTF = "UTF-8";

}
