/*
 * Collects constants for VMG and SPG requests: operation names, default server addresses,
 * subscription change codes, HTTP header names and a terms text separator, along with the REST
 * constants inherited from the parent class.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg;

import com.samsung.vvm.common.rest.RestConstants;

public class VmgConstants extends RestConstants {

    public static final String ANDROID_LTE = "DROID_4G";
    public static final String LANGUAGE_ENGLISH = "ENGLISH";
    public static final String LANGUAGE_SPANISH = "SPANISH";

    public static final String SUBSCRIPTION = "subscription";

    /**
     * The codes depend only on the target tier: both moves to basic give BVVM, and both moves into
     * premium outside a free trial give PVVM, so the starting tier cannot be read back from the
     * value.
     */
    public static final String PREMIUM_TO_BASIC = "BVVM";
    public static final String PREMIUM_FT_TO_BASIC = "BVVM";
    public static final String PREMIUM_FT_TO_PREMIUM = "PVVM";
    public static final String BASIC_TO_PREMIUM = "PVVM";
    public static final String BASIC_TO_PREMIUM_FREE_TRIAL = "PVVM_FT";

    // Check Eligibility.
    public static final String CHECK_ELIGIBILITY = "checkEligibility";
    public static final String RETRIEVE_SPG_URL = "retrieveSPGURL";
    public static final String RETRIEVE_TC_TEXT = "retrieveTCText";
    public static final String RETRIEVE_TC_VERSION = "retrieveTCVersion";
    public static final String RETRIEVE_NO_OF_DAYS = "retrieveFTNumOfDays";
    public static final String DEFAULT_STAGING_SPG_URL = "https://spg-staging.carrier.example/newSelfProvisioning/SelfProvisioning";

    public static final int DEFAULT_TRANSACTION_ID = -1;

    public static final String DEFAULT_STAGING_VMG_URL = "https://vmg-staging.carrier.example/VMGIMS/VMServices";
    public static final String DEFAULT_VMG_URL = "https://vmg.carrier.example/VMGIMS/VMServices";
    public static final String DEFAULT_SPG_URL = "https://spg.carrier.example/newSelfProvisioning/SelfProvisioning";

    public static final String DEFAULT_APP_TOKEN = "APP_TOKEN_PLACEHOLDER";

    /**
     * Written with backslash escapes for use as a regular expression; it matches the literal
     * =&=&=& then SPANISH then &=&=&=, so changing LANGUAGE_SPANISH changes this marker too.
     */
    public static final String TC_SEPERATOR = "\\=\\&\\=\\&\\=\\&" + LANGUAGE_SPANISH + "\\&\\=\\&\\=\\&\\=";

    // HTTP Headers
    public static final String HTTP_HEADER_APP_TOKEN = "APP_TOKEN";
    public static final String HTTP_HEADER_LANGUAGE = "LANGUAGE";
}
