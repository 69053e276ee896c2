/*
 * Defines a checked exception that carries an integer type code, an optional data object and an
 * optional string resource id. The constructors and obtain factories fill these in. When no
 * message text was given, getMessage and getErrorMessageId fall back to MessagingExceptionStrings,
 * which resolves text or a resource id from the exception itself. Static helpers group codes: one
 * maps an IOException subclass to a code, and another tells whether a code counts as an
 * authentication failure.
 */
package com.samsung.vvm.common.mail;

import android.text.TextUtils;

import com.samsung.vvm.MessagingExceptionStrings;
import com.samsung.vvm.Vmail;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Exception carrying a typed error code; when no message is given, the displayed message
 * is resolved from the exception type.
 */

public class MessagingException extends Exception {

    public static final long serialVersionUID = -1;

    /**
     * The type codes are not contiguous, so compare against the named constants rather than
     * testing a numeric range.
     */
    public static final int UNSPECIFIED_EXCEPTION = 0;
    public static final int IOERROR = 1;
    public static final int TLS_REQUIRED = 2;
    public static final int AUTH_REQUIRED = 3;
    public static final int GENERAL_SECURITY = 4;
    public static final int AUTHENTICATION_FAILED = 5;
    public static final int DUPLICATE_ACCOUNT = 6;
    public static final int SECURITY_POLICIES_REQUIRED = 7;
    public static final int SECURITY_POLICIES_UNSUPPORTED = 8;
    public static final int PROTOCOL_VERSION_UNSUPPORTED = 9;
    public static final int CERTIFICATE_VALIDATION_ERROR = 10;
    public static final int AUTODISCOVER_AUTHENTICATION_FAILED = 11;
    public static final int AUTODISCOVER_AUTHENTICATION_RESULT = 12;
    public static final int AUTHENTICATION_FAILED_OR_SERVER_ERROR = 13;
    public static final int ACCESS_DENIED = 14;
    public static final int ATTACHMENT_NOT_FOUND = 15;
    public static final int CLIENT_CERTIFICATE_REQUIRED = 16;
    public static final int CLIENT_CERTIFICATE_ERROR = 17;
    public static final int IN_PROGRESS = 18;
    public static final int MESSAGE_NOT_FOUND = 19;
    public static final int TIMED_OUT = 20;
    public static final int AIRPLANE_MODE_ON = 21;
    public static final int ERROR_INVALID_LANGUAGE = 23;
    public static final int ERROR_TUI_PASSWORD_INVALID = 24;
    public static final int ERROR_TUI_OLD_PASSWORD_MISMATCH = 25;
    public static final int ERROR_TUI_PASSWORD_INVALID_CHARS = 26;
    public static final int ERROR_STATUS_SMS = 28;
    public static final int ERROR_SYSTEM_ERROR = 29;
    public static final int UNKNOWN_COMMAND = 30;
    public static final int ERROR_VMG = 31;
    public static final int STATUS_SMS_TIMEOUT = 32;
    public static final int HOST_NOT_FOUND = 33;
    public static final int READ_TIMEOUT_EXCEPTION = 34;
    public static final int NETWORK_ENABLE_EXCEPTION = 35;
    public static final int NETWORK_EXCEPTION = 36;
    public static final int INCOMPATIBLE_SMS_RECEIVED = 37;
    public static final int SYNC_SMS_RECEIVED_NO_ACCOUNT = 38;
    public static final int EXTERNAL_SDCARD_NOT_FOUND = 39;
    public static final int ACCOUNT_NOT_FOUND = 40;
    public static final int INTERNAL_ERROR = 41;
    public static final int GETQUOTA_PERMISSION_DENIED_ERROR = 42;
    public static final int GETQUOTA_INVALID_ARGUMENT_ERROR = 43;
    public static final int GREETINGS_LIMIT_REACHED = 44;
    public static final int SERVER_MAILBOX_FULL = 45;
    public static final int CDG_APPLICATION_ERROR = 46;
    public static final int CDG_INVALID_PARAMETER_ERROR = 47;
    public static final int CDG_MDN_VALIDATION_ERROR = 48;
    public static final int CDG_MAX_MDN_EXCEEDED_ERROR = 49;
    public static final int ARCHIVE_FAILURE_ERROR = 50;
    public static final int LOW_MEMORY_ERROR = 51;
    public static final int AUTH_UNKNOWN_USER = 52;
    public static final int AUTH_UNKNOWN_DEVICE = 53;
    public static final int AUTH_INVALID_PASSWORD = 54;
    public static final int AUTH_MAILBOX_NOT_INIT = 55;
    public static final int AUTH_SERVICE_NOT_PROV = 56;
    public static final int AUTH_SERVICE_NOT_ACTIVATED = 57;
    public static final int AUTH_USER_BLOCKED = 58;
    public static final int AUTH_APP_ERROR = 59;
    public static final int SIM_ABSENT = 61;
    public static final int MESSAGE_PARTIALLY_LOADED = 62;
    public static final int ATTACHMENT_IS_RENAMED_DELETED = 63;
    public static final int ONE_TIME_NOTIFICATION = 64;
    public static final int SRLTE_CALL_NETWORK_ERR = 65;
    public static final int NO_STORAGE_PERMISSION = 66;
    public static final int PERMISSION_DENIED_EXCEPTION = 67;

    /**
     * These are the text codes that updateExceptionCode matches case-insensitively, so "IO Error"
     * maps to IOERROR.
     */
    public static String IO_ERROR_STRING = "io error";
    public static String SYSTEM_ERROR_STRING = "system problem";
    public static String UNKNOWN_COMMAND_ERROR_STRING = "unknown command";
    public static final String LOW_MEMORY_RESULT_CODE = "low_memory_result_code";

    public static final String VALIDATE_BUNDLE_RESULT_CODE = "validate_result_code";
    public static final String VALIDATE_BUNDLE_ERROR_MESSAGE = "validate_error_message";

    /**
     * NO_ERROR is -1, which is distinct from UNSPECIFIED_EXCEPTION (0). isError, noException,
     * getMessage and getErrorMessageId all test against it.
     */
    public static final int NO_ERROR = -1;

    /**
     * The type code can change after construction through setExceptionType or updateExceptionCode.
     */
    protected int mExceptionType;
    protected Object mExceptionData;
    /**
     * A value of -1 means no resource id was set, which makes getErrorMessageId look one up from
     * the type.
     */
    protected int mMessageId = -1;

    /**
     * Static constructor to return a MessagingException of the given type.
     */
    public static MessagingException obtain(int exceptionType) {
        return new MessagingException(exceptionType);
    }

    /**
     * Static constructor to return a MessagingException of the given type and message
     */
    public static MessagingException obtain(int exceptionType, String message) {
        return new MessagingException(exceptionType, message, null);
    }

    public static MessagingException obtain(int exceptionType, String message, int messageResourceId) {
        MessagingException e = new MessagingException(exceptionType, message, null);
        // Setting the id here makes getErrorMessageId return it directly instead of resolving it
        // from the type.
        e.mMessageId = messageResourceId;
        return e;
    }


    /**
     * Use this constructor for the basic exceptions, without an underlying cause.
     */
    public MessagingException(int exceptionType) {
        // A bare null argument picks the most specific overload, the Throwable one, so the cause
        // is null and the data is null.
        this(exceptionType, null, null);
    }

    /**
     * Use this constructor for the basic exceptions, without an underlying cause.
     */
    public MessagingException(int exceptionType, String message) {
        this(exceptionType, message, null);
    }

    /**
     * Use this constructor when only a message is known; the type is derived from the message.
     */
    public MessagingException(String message) {
        // Starts as UNSPECIFIED_EXCEPTION and may be reclassified from the text. For example,
        // "system problem" becomes ERROR_SYSTEM_ERROR, and unmatched text keeps type 0.
        this(UNSPECIFIED_EXCEPTION, message, null);
        updateExceptionCode(message);
    }


    /**
     * Use this constructor for exceptions that are chained from a non-MessagingException.
     */
    public MessagingException(String message, Throwable throwable) {
        // The type stays UNSPECIFIED_EXCEPTION here because no text-to-code mapping is applied on
        // this path.
        this(UNSPECIFIED_EXCEPTION, message, throwable);
    }

    /**
     * Constructor carrying an arbitrary data object for the exception catcher.
     */
    public MessagingException(int exceptionType, String message, Object data) {
        // This path sets no cause, and the data object is handed back unchanged by
        // getExceptionData.
        super(message);
        mExceptionType = exceptionType;
        mExceptionData = data;
    }

    /**
     * Constructor for chaining a new MessagingException from a non-MessagingException
     */
    public MessagingException(int exceptionType, String message, Throwable throwable) {
        // The data is always null on this path, since the slot is taken by the chained cause.
        super(message, throwable);
        mExceptionType = exceptionType;
        mExceptionData = null;
    }

    /**
     * This method may be used by the exception provider to return an arbitrary object back
     * to the exception catcher.  If used, both exception provider and catcher will need to
     * test the data type as necessary.
     */
    public Object getExceptionData() {
        return mExceptionData;
    }

    public int getExceptionType() {
        return mExceptionType;
    }

    @Override
    public String getMessage() {
        // For example, obtain(TIMED_OUT) has a null message, so text is looked up for TIMED_OUT
        // using the application context. With type NO_ERROR the raw message, possibly null, is
        // returned instead.
        String errorMessage = super.getMessage();
        return TextUtils.isEmpty(errorMessage) && mExceptionType != NO_ERROR
                ? MessagingExceptionStrings.getErrorString(Vmail.getAppContext(), this)
                : errorMessage;
    }

    public int getErrorMessageId() {
        // An explicit id from obtain wins. Otherwise the id is resolved from the exception, unless
        // the type is NO_ERROR, in which case -1 is returned.
        return mMessageId == -1 && mExceptionType != NO_ERROR
                ? MessagingExceptionStrings.getErrorStringResourceId(this)
                : mMessageId;
    }

    public void setExceptionType(int exceptionType) {
        mExceptionType = exceptionType;
    }

    @Override
    public String toString() {
        // This goes through getMessage, so the output can contain resolved text even when no
        // message was passed in.
        return "" + MessagingException.class.getSimpleName() + ": type=" + mExceptionType
            + " message=" + getMessage();
    }

    protected void updateExceptionCode(String stringCode) {
        // Null or empty text leaves the type unchanged. The checks run in order, and only the
        // first match applies.
        if (!TextUtils.isEmpty(stringCode)) {
            if (SYSTEM_ERROR_STRING.equalsIgnoreCase(stringCode)) {
                setExceptionType(ERROR_SYSTEM_ERROR);
            } else if (IO_ERROR_STRING.equalsIgnoreCase(stringCode)) {
                setExceptionType(IOERROR);
            } else if (UNKNOWN_COMMAND_ERROR_STRING.equalsIgnoreCase(stringCode)) {
                setExceptionType(UNKNOWN_COMMAND);
            } else if (LOW_MEMORY_RESULT_CODE.equalsIgnoreCase(stringCode)) {
                setExceptionType(LOW_MEMORY_ERROR);
            }
        }
    }

    /**
     * @return {@code true} if exception type is neither NO_ERROR nor IN_PROGRESS
     */
    public boolean isError() {
        // For example, IN_PROGRESS (18) gives false, while UNSPECIFIED_EXCEPTION (0) gives true.
        return mExceptionType != NO_ERROR && mExceptionType != IN_PROGRESS;
    }

    public boolean isAuthFailedException() {
        return isAuthFailedException(mExceptionType);
    }

    public static int getDetailedIoException(IOException e) {
        // A SocketTimeoutException maps to READ_TIMEOUT_EXCEPTION and an UnknownHostException to
        // HOST_NOT_FOUND. Any other IOException, including a null argument, gives IOERROR.
        if (e instanceof SocketTimeoutException) {
            return READ_TIMEOUT_EXCEPTION;
        } else if (e instanceof UnknownHostException) {
            return HOST_NOT_FOUND;
        }
        return IOERROR;
    }

    public static boolean isAuthFailedException(int type) {
        // Ten codes count as authentication failures: AUTHENTICATION_FAILED,
        // AUTHENTICATION_FAILED_OR_SERVER_ERROR, and AUTH_UNKNOWN_USER through AUTH_APP_ERROR
        // (52–59). AUTH_REQUIRED, ACCESS_DENIED and AUTODISCOVER_AUTHENTICATION_FAILED are not in
        // this set.
        return type == AUTHENTICATION_FAILED
                || type == AUTHENTICATION_FAILED_OR_SERVER_ERROR
                || type == AUTH_UNKNOWN_USER
                || type == AUTH_UNKNOWN_DEVICE
                || type == AUTH_INVALID_PASSWORD
                || type == AUTH_MAILBOX_NOT_INIT
                || type == AUTH_SERVICE_NOT_PROV
                || type == AUTH_SERVICE_NOT_ACTIVATED
                || type == AUTH_USER_BLOCKED
                || type == AUTH_APP_ERROR;
    }

    public boolean isExceptionType(int exceptionType) {
        return mExceptionType == exceptionType;
    }

    public boolean noException() {
        // This is true only for the -1 sentinel, so an UNSPECIFIED_EXCEPTION still counts as an
        // exception.
        return mExceptionType == NO_ERROR;
    }
}
