/*
 * Holds constants only: protocol VERSION 1, the version from which each of the two methods is
 * available (both 1), the two method names, and the Bundle keys for inputs (uri, bmp) and results.
 */
package com.samsung.android.scs.ai.sdkcommon.image;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ImageConst {

    public static final int VERSION = 1;
    public static final int SINCE_METHOD_GET_BOUNDARY = 1;
    public static final int SINCE_METHOD_GET_LARGEST_BOUNDARY = 1;
    // method
    public static final String METHOD_GET_BOUNDARY = "getBoundaries";
    public static final String METHOD_GET_LARGEST_BOUNDARY = "largestBoundary";
    // input param key
    public static final String KEY_PARAM_URI = "uri";
    public static final String KEY_PARAM_BMP = "bmp";
    // output result key
    public static final String KEY_BOUNDARY_LIST = "boundaryList";
    public static final String KEY_BOUNDARY_COUNT = "boundaryCount";
    public static final String KEY_BOUNDARY = "boundary";
    public static final String KEY_BOUNDARY_RECT = "boundaryRect";
    public static final String KEY_RECT = "rect";
    /**
     * The same "resultCode" string is also defined in SuggestionConst and TextConst.
     */
    public static final String KEY_RESULT_CODE = "resultCode";
}
