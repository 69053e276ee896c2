/*
 * Holds shared constants: a version number, string identifiers for AI text, image,
 * natural-language query and keyword-suggestion features, and the content URI, method name and
 * bundle keys for the internal feature-support request. The class only declares fixed values and
 * holds no state.
 */
package com.samsung.android.scs.ai.sdkcommon.feature;

import androidx.annotation.RestrictTo;

/**
 * This class is internal, it is not meant for public usage.
 *
 * @exclude
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class FeatureConst {
    public static final int VERSION = 6;

    //
    // Constants for AI services
    //
    public static final String FEATURE_TEXT_GET_BNLP = "FEATURE_TEXT_GET_BNLP";
    /**
     * Like the other feature identifiers, this string value repeats the constant's own name.
     */
    public static final String FEATURE_TEXT_GET_DOCUMENT_CATEGORY = "FEATURE_TEXT_GET_DOCUMENT_CATEGORY";
    public static final String FEATURE_TEXT_GET_KEY_PHRASE = "FEATURE_TEXT_GET_KEY_PHRASE";
    public static final String FEATURE_TEXT_GET_ENTITY = "FEATURE_TEXT_GET_ENTITY";
    public static final String FEATURE_IMAGE_GET_BOUNDARIES = "FEATURE_IMAGE_GET_BOUNDARIES";
    public static final String FEATURE_IMAGE_GET_LARGEST_BOUNDARY = "FEATURE_IMAGE_GET_LARGEST_BOUNDARY";
    public static final String FEATURE_NATURAL_LANGUAGE_QUERY = "FEATURE_NATURAL_LANGUAGE_QUERY";
    public static final String FEATURE_SUGGESTION_SUGGEST_KEYWORD = "FEATURE_SUGGESTION_SUGGEST_KEYWORD";

    /**
     * Constants for the internal feature support request
     */
    public static final String URI_STRING = "content://com.samsung.android.scs.feature";
    public static final String METHOD_FEATURE_SUPPORT_REQUEST = "featureSupportRequest";
    public static final String KEY_IS_FEATURE_SUPPORTED = "isFeatureSupported";
    public static final String KEY_CONST_VERSION = "constVersion";

    /**
     * VERSION_UNAVAILABLE (0) and VERSION_UNKNOWN_FEATURE (-1) are sentinel version values;
     * neither equals VERSION (6), so they stay distinguishable from it.
     */
    public static final int VERSION_UNAVAILABLE = 0;
    public static final int VERSION_UNKNOWN_FEATURE = -1;

}
