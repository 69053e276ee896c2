package com.samsung.android.scs.ai.sdkcommon;

import androidx.annotation.RestrictTo;

/**
 * This class is internal, it is not meant for public usage.
 *
 * @exclude
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ResultCode {
    public static final int RESULT_FAIL = -1;
    public static final int RESULT_UNSUPPORTED_OPERATION = -4;
    public static final int RESULT_SUCCESS = 1;
    /**
     * Failure codes 300, 500 and 700 are positive too, so success must be checked by equality with
     * RESULT_SUCCESS rather than by sign.
     */
    public static final int RESULT_MISSING_MANDATORY_FIELD = 300;
    public static final int RESULT_SERVICE_EXCEPTION = 500;
    public static final int RESULT_INPUT_DATA_ERROR = 700;
}
