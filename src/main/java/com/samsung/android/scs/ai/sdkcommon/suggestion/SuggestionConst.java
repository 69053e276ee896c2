/*
 * Constants only: the suggestion content URI, protocol VERSION 1 and the version for its one
 * method, the method name, Bundle keys for inputs and results, and one client value.
 */
package com.samsung.android.scs.ai.sdkcommon.suggestion;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SuggestionConst {

    public static final String URI_STRING = "content://com.samsung.android.scs.ai.suggestion";
    public static final int VERSION = 1;
    public static final int SINCE_METHOD_SUGGEST = 1;
    // method
    public static final String METHOD_SUGGEST = "suggest";
    // input parameter key
    public static final String KEY_PARAM_CLIENT = "client";
    public static final String KEY_PARAM_LOCATION_ACCESS = "locationAccess";
    public static final String KEY_PARAM_COUNT = "count";
    // output result key
    public static final String KEY_RESULT_CODE = "resultCode";
    public static final String KEY_QUERY_STRING_LIST = "queryStringList";
    public static final String KEY_TAG_TYPE_LIST = "tagTypeList";
    // client param value
    public static final String CLIENT_GALLERY = "gallery";

}
