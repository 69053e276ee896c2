/*
 * Integer result codes for the VoLTE flows. 0 means no error and -1 means an internal error, while
 * 2 to 10 name specific failures in SMS retries, password checks, provisioning and the terms or
 * free-trial retries.
 */
package com.samsung.vvm.carrier.vzw.volte.common;

/**
 * This class defines the error Constants associated with Volte.
 *
 */

public class VolteError {
    public static final int NO_ERROR = 0;
    public static final int INTERNAL_ERROR = -1;
    public static final int SMS_RETRY_FAILURE = 2;
    public static final int PASSWORD_MISMATCH = 3;
    public static final int INVALID_PASSWORD = 4;
    public static final int REPEATING_DIGIT_PASSWORD_ERROR = 5;
    public static final int PROVISION_ERROR = 6;
    public static final int CONSECUTIVE_DIGIT_PASSWORD_ERROR = 7;
    public static final int TC_VERSION_RETRY_ERROR = 8;
    public static final int TC_TEXT_RETRY_ERROR = 9;
    public static final int RETRIEVE_FT_RETRY_ERROR = 10;

}
