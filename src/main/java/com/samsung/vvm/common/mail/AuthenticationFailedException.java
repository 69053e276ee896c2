/*
 * Turns authentication failures into MessagingException objects whose message is a localized
 * display string chosen via the account's sales code. A numeric failure id is first mapped to
 * server text through ERROR_MESSAGES. buildExceptionData then classifies that text: application or
 * system error, mailbox held by another session, or a lookup in AuthFailExpEnum. From that class
 * it picks a string resource and an error code. The resulting pair of exception type and display
 * text feeds the two obtain factories.
 */
package com.samsung.vvm.common.mail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;
import com.samsung.vvm.utils.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This exception is thrown if the attempt to authenticate fails on the server or if the client rejects the credentials
 * returned by the server.
 */
public class AuthenticationFailedException extends MessagingException {
    public static final long serialVersionUID = -1;

    public static final String AUTH_FAILED = "authentication failed";
    public static final String AUTH_APPLICATION_ERROR = "application error";
    public static final String AUTH_SYSTEM_ERROR = "system error";
    public static final String MAILBOX_LOCKED_BY_OTHER_SESSION = "mailbox is locked by another session";

    /**
     * Ids 52 to 59 and 69 to 83 map to server failure text; errorMessageFor returns AUTH_FAILED
     * for any other id.
     */
    private final static Map<Integer, String> ERROR_MESSAGES;
    static {
        final Map<Integer, String> errorMap = new HashMap<Integer, String>();
        errorMap.put(52, "unknown user");
        errorMap.put(53, "unknown device");
        errorMap.put(54, "invalid password");
        errorMap.put(55, "mailbox not initialized");
        errorMap.put(56, "service is not provisioned");
        errorMap.put(57, "service is not activated");
        errorMap.put(58, "user is blocked");
        errorMap.put(59, AUTH_APPLICATION_ERROR);
        errorMap.put(69, "invalid phone number or password, please try again");
        errorMap.put(70, "password expired");
        errorMap.put(71, "no permission");
        errorMap.put(72, "mailbox locked");
        errorMap.put(73, "unable to access mailbox");
        errorMap.put(74, "license exceeded");
        errorMap.put(75, "system busy");
        errorMap.put(76, "service is not provisioned");
        errorMap.put(77, "user is blocked");
        errorMap.put(78, "profile data not found");
        errorMap.put(79, "could not allocate resources for the VMS");
        errorMap.put(80, "subscriber profile not found");
        errorMap.put(81, "error locating the subscriber profile");
        errorMap.put(82, "system internal error");
        errorMap.put(83, MAILBOX_LOCKED_BY_OTHER_SESSION);

        ERROR_MESSAGES = Collections.unmodifiableMap(errorMap);
    }

    /**
     * Example: 54 gives "invalid password"; 60 is absent and gives "authentication failed", which
     * matches no branch in buildExceptionData and so ends with type 5 and code 9999.
     */
    private static String errorMessageFor(int failureId) {
        final String message = ERROR_MESSAGES.get(failureId);
        if (message != null) {
            return message;
        } else {
            return AUTH_FAILED;
        }
    }

    public AuthenticationFailedException(String message) {
        // Type 5 is also the default type that buildExceptionData starts from.
        super(5, message);
    }

    /**
     * Returns the exception type and the display text. It starts from type 5, code 9999 and a
     * generic resource, which depends on the account's close_nut_done preference. Each branch
     * below may override these.
     */
    public static Pair<Integer, String> buildExceptionData(long accountId, String message) {
        Context ctx = Vmail.getAppContext();
        String salescodeDsds = VolteUtility.getSalescodeDsds(ctx, Account.getPhoneId(ctx, accountId));
        int errCode = 9999;
        int expType = 5;
        String displayErrMsg;
        int strId = 0;

        if (Preference.getBoolean("close_nut_done", accountId))
            strId = VolteUtility.getResourceIdBasedOnSalesCode(ctx, "error_please_try_again", salescodeDsds);
        else
            strId = VolteUtility.getResourceIdBasedOnSalesCode(ctx, "error_sorry_se", salescodeDsds);

        // Null or empty text returns at once, with the generic string formatted with 9999.
        if (TextUtils.isEmpty(message))
            return new Pair<Integer, String>(expType,
                    String.format(ctx.getString(strId),
                            9999));

        message = VolteUtility.toLowerString(message);
        // These are substring checks, so any text containing these phrases matches. Application
        // and system errors get type 59 but keep code 9999 and a generic resource chosen the same
        // way as above.
        if (message.contains(AUTH_APPLICATION_ERROR) || message.contains(AUTH_SYSTEM_ERROR)) {
            expType = 59;
            if (Preference.getBoolean("close_nut_done", accountId))
                strId = VolteUtility.getResourceIdBasedOnSalesCode(ctx, "error_please_try_again", salescodeDsds);
            else
                strId = VolteUtility.getResourceIdBasedOnSalesCode(ctx, "error_sorry_se", salescodeDsds);
        } else if (message.contains(MAILBOX_LOCKED_BY_OTHER_SESSION)) {
            // This branch returns early and formats code 1000 into its string, whereas the shared
            // path below skips formatting for 1000.
            strId = VolteUtility.getResourceIdBasedOnSalesCode(ctx, "login_one_session_in_progress", salescodeDsds);
            expType = 83;
            errCode = 1000;
            return new Pair<Integer, String>(expType, String.format(ctx.getString(strId), errCode));

        } else {
            HashMap<String, AuthFailExpEnum> expDataMap = AuthFailExpEnum.getExpDataList();
            // Only an exact key match counts; unmatched text keeps type 5, code 9999 and the
            // generic resource. Example: "invalid password" yields type 54, code 9993 and
            // error_please_try_again resolved by sales code.
            if (expDataMap.containsKey(message)) {
                AuthFailExpEnum afee = expDataMap.get(message);
                expType = afee.getMsgExpType();
                errCode = afee.getErrCode();
                boolean chkSalCode = afee.isChkSalCode();
                String errStr = afee.getStrRes();
                if (chkSalCode)
                    strId = VolteUtility.getResourceIdBasedOnSalesCode(ctx, errStr, salescodeDsds);
                else
                    strId = VolteUtility.getResourceId(errStr, "string", "com.samsung.vvm", ctx);
            }
        }
        // Example: "password expired" yields type 70 and the login_password_expired string as is;
        // "unknown user" yields type 52 with 9991 formatted into volte_unknown_user.
        displayErrMsg = ctx.getString(strId);
        // Messages with error code 1000 carry no code placeholder.
        if (errCode != 1000)
            displayErrMsg = String.format(displayErrMsg, errCode);

        return new Pair<Integer, String>(expType, displayErrMsg);

    }

    /**
     * The exception keeps failureId as its type and ignores the type computed by
     * buildExceptionData, using only its display text.
     */
    public static MessagingException obtain(long accountId, int failureId) {
        final String text = errorMessageFor(failureId);
        Pair<Integer, String> msgExpData = buildExceptionData(accountId, text);
        return new MessagingException(failureId, (String) msgExpData.second);
    }

    /**
     * Unlike the id-based factory, this one uses the computed type as well as the display text and
     * attaches the given cause.
     */
    public static MessagingException obtain(long accountId, String text, final Throwable throwable) {
        Log.e("UnifiedVVM_AuthenticationFailedException", "obtain accId=" + accountId + " error=" + text
                + " throwable=" + throwable);

        Pair<Integer, String> msgExpData = buildExceptionData(accountId, text);
        return new MessagingException((int) msgExpData.first, (String) msgExpData.second, throwable);
    }
}
