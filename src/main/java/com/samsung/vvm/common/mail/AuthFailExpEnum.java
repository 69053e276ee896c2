/*
 * Table of authentication and login failure kinds, each tying a lowercase server message to an
 * exception type number, an error code, a string resource name and a flag for how that resource is
 * looked up. getExpDataList lazily builds a map from message text to constant.
 * AuthenticationFailedException.buildExceptionData uses that map to turn a server message into
 * display data.
 */
package com.samsung.vvm.common.mail;

import java.util.HashMap;

public enum AuthFailExpEnum {
    /**
     * AUTH_ entries carry codes in the 999x range; buildExceptionData formats these into the
     * displayed text because they differ from 1000.
     */
    AUTH_UNKNOWN_USER("unknown user", 52, 9991, "volte_unknown_user", true),
    AUTH_UNKNOWN_DEVICE("unknown device", 53, 9992, "volte_unknown_device", true),
    AUTH_INVALID_PASSWORD("invalid password", 54, 9993, "error_please_try_again", true),
    AUTH_MAILBOX_NOT_INIT("mailbox not initialized", 55, 9994, "volte_setup_incomplete", true),
    AUTH_SERVICE_NOT_PROV("service is not provisioned", 56, 9995, "volte_setup_incomplete", true),
    AUTH_SERVICE_NOT_ACTIVATED("service is not activated", 57, 9996, "volte_service_not_activated", true),
    AUTH_USER_BLOCKED("user is blocked", 58, 9998, "error_please_try_again", true),

    /**
     * Every LOGIN_ entry uses error code 1000, so buildExceptionData shows its resource string
     * unformatted, and resolves it by plain resource name since chkSalCode is false.
     */
    LOGIN_INVALID_CREDENTIALS("invalid phone number or password, please try again",
            69, 1000, "login_invalid_credentials", false),
    LOGIN_PASSWORD_EXPIRED("password expired", 70,
            1000, "login_password_expired", false),
    LOGIN_PERMISSION_DENIAL("no permission", 71, 1000,
            "login_permission_denial", false),
    LOGIN_MAILBOX_LOCKED("mailbox locked", 72,
            1000, "login_mailbox_locked", false),
    LOGIN_MAILBOX_ACCESS_DENIED("unable to access mailbox", 73,
            1000, "login_mailbox_access_denied", false),
    LOGIN_LICENCE_EXCEEDED("license exceeded", 74, 1000,
            "login_licence_exceeded", false),
    LOGIN_SYSTEM_OVERLOAD("system busy", 75, 1000,
            "login_system_overload", false),
    /**
     * Shares its message with AUTH_SERVICE_NOT_PROV; buildExpDataMap inserts in declaration order,
     * so this later constant replaces that one and a lookup of this text returns
     * LOGIN_NOT_PROVISIONED.
     */
    LOGIN_NOT_PROVISIONED("service is not provisioned", 76,
            1000, "login_not_provisioned", false),
    /**
     * Same text as AUTH_USER_BLOCKED, so by the same insertion order the map holds this constant
     * for it.
     */
    LOGIN_USER_BLOCKED("user is blocked", 77, 1000,
            "login_user_blocked", false),
    LOGIN_PROFILE_NOT_FOUND("profile data not found", 78, 1000,
            "login_profile_not_found", false),
    LOGIN_NO_RESOURCES("could not allocate resources for the vms", 79, 1000,
            "login_no_resources", false),
    LOGIN_INVALID_SUBSCRIBER("subscriber profile not found", 80,
            1000, "login_invalid_subscriber", false),
    LOGIN_SUBSCRIBER_ERROR("error locating the subscriber profile",
            81, 1000, "login_subscriber_error", false),
    LOGIN_INTERNAL_ERROR("system internal error", 82,
            1000, "login_internal_error", false),

    /**
     * buildExceptionData matches this text with a contains check on
     * MAILBOX_LOCKED_BY_OTHER_SESSION before it consults the map.
     */
    LOGIN_ONE_SESSION_IN_PROGRESS("mailbox is locked by another session",
            83, 1000, "login_one_session_in_progress", false);

    private String message;
    private int expType;
    private int errCode;
    private String strRes;
    /**
     * When true, strRes is resolved with VolteUtility.getResourceIdBasedOnSalesCode; otherwise
     * with getResourceId in the com.samsung.vvm package.
     */
    private boolean chkSalCode;

    private static String TAG = "UnifiedVVM_AuthFailExpEnum";
    /**
     * Keyed by exact message text, and created on the first getExpDataList call.
     */
    private static HashMap<String, AuthFailExpEnum> expDataMap = null;

    private static void buildExpDataMap() {
        AuthFailExpEnum afee = null;
        if (expDataMap == null)
            expDataMap = new HashMap<String, AuthFailExpEnum>();

        for (AuthFailExpEnum expData : AuthFailExpEnum.values()) {
            afee = expData;
            expDataMap.put(afee.message, afee);
        }
    }

    /**
     * Rebuilds when the map is absent or empty. The caller receives the shared map itself, so
     * changing it changes later lookups.
     */
    public static HashMap<String, AuthFailExpEnum> getExpDataList() {
        if (expDataMap == null || expDataMap.isEmpty()) {
            buildExpDataMap();
        }
        return expDataMap;
    }

    AuthFailExpEnum(String message, int expType, int errCode, String strRes, boolean chkSalCode) {
        this.message = message;
        this.expType = expType;
        this.errCode = errCode;
        this.strRes = strRes;
        this.chkSalCode = chkSalCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getMsgExpType() {
        return expType;
    }

    public String getStrRes() {
        return strRes;
    }

    public boolean isChkSalCode() {
        return chkSalCode;
    }
}
