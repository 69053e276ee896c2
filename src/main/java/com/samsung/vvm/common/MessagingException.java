package com.samsung.vvm.common;

import android.text.TextUtils;

import com.samsung.vvm.MessagingExceptionStrings;
import com.samsung.vvm.Vmail;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * used to track exceptions across the framework. appropriate string resource ids are tracked
 * in order to display error messages to the user from this exception
 */
public class MessagingException extends Exception {
    public static final long serialVersionUID = -1L;
    public static final int NO_ERROR = -1;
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
    public static final int ERROR_INVALID_LANGUAGE = 23;               // subscriber in bad lang in SMT
    public static final int ERROR_TUI_PASSWORD_INVALID = 24;           // subscriber entered bad password
    public static final int ERROR_TUI_OLD_PASSWORD_MISMATCH = 25;         // subscriber entered bad password
    public static final int ERROR_TUI_PASSWORD_INVALID_CHARS = 26;     // subscriber entered invalid character in password
    public static final int ERROR_STATUS_SMS = 28;                     // Unknown error from status sms
    public static final int ERROR_SYSTEM_ERROR = 29;                   // Unknown error from system problem
    public static final int UNKNOWN_COMMAND = 30;                         // Unknown command
    public static final int ERROR_VMG = 31;                            // Error in VMG processing
    public static final int STATUS_SMS_TIMEOUT = 32;
    public static final int HOST_NOT_FOUND = 33;
    public static final int READ_TIMEOUT_EXCEPTION = 34;                  // Timeout while read data
    public static final int NETWORK_ENABLE_EXCEPTION = 35;                // Error to enable network communication to server
    public static final int NETWORK_EXCEPTION = 36;                       // Unknown network exception
    public static final int INCOMPATIBLE_SMS_RECEIVED = 37;               // Incompatible VVM SMS received
    public static final int SYNC_SMS_RECEIVED_NO_ACCOUNT = 38;            // Missing account id for SYNC SMS
    public static final int EXTERNAL_SDCARD_NOT_FOUND = 39;               // External Sdcard not found
    public static final int ACCOUNT_NOT_FOUND = 40;
    public static final int INTERNAL_ERROR = 41;                          // Internal Error
    public static final int GETQUOTA_PERMISSION_DENIED_ERROR = 42;        // Permission denied error for Get VUI Quota Command
    public static final int GETQUOTA_INVALID_ARGUMENT_ERROR = 43;         // Invalid argument error for Get VUI Quota Command
    public static final int GREETINGS_LIMIT_REACHED = 44;                 // Greeting limit reached
    public static final int SERVER_MAILBOX_FULL = 45;                     // Server voicemailbox full error
    public static final int CDG_APPLICATION_ERROR = 46;                   // CDG application error
    public static final int CDG_INVALID_PARAMETER_ERROR = 47;             // CDG invalid parameters error
    public static final int CDG_MDN_VALIDATION_ERROR = 48;                // CDG MDN validation error
    public static final int CDG_MAX_MDN_EXCEEDED_ERROR = 49;              // CDG max MDNs exceeded error
    public static final int ARCHIVE_FAILURE_ERROR = 50;                   // Archive failure error
    public static final int LOW_MEMORY_ERROR = 51;                        // VVM low memory error
    public static final int AUTH_UNKNOWN_USER = 52;                       // Unknown user
    public static final int AUTH_UNKNOWN_DEVICE = 53;                     // Unknown device
    public static final int AUTH_INVALID_PASSWORD = 54;                   // Incorrect password
    public static final int AUTH_MAILBOX_NOT_INIT = 55;                   // Mailbox not initialized
    public static final int AUTH_SERVICE_NOT_PROV = 56;                   // Voicemail service not provisioned
    public static final int AUTH_SERVICE_NOT_ACTIVATED = 57;              // Voicemail service not activated
    public static final int AUTH_USER_BLOCKED = 58;                       // User is blocked
    public static final int AUTH_APP_ERROR = 59;                          // internal app error
    public static final int SIM_ABSENT = 61;                          // SIM is absent
    public static final int ONE_TIME_NOTIFICATION = 64;
    public static final int LOGIN_INVALID_CREDENTIALS = 69;               // Invalid user id or password
    public static final int LOGIN_PASSWORD_EXPIRED = 70;                  // password expired
    public static final int LOGIN_PERMISSION_DENIAL = 71;     // Permission Denial
    public static final int LOGIN_MAILBOX_LOCKED = 72;        // Mailbox is locked
    public static final int LOGIN_MAILBOX_ACCESS_DENIED = 73;         // Mailbox access is denied
    public static final int LOGIN_LICENCE_EXCEEDED = 74;       // Licence exceeded
    public static final int LOGIN_SYSTEM_OVERLOAD = 75;      // System overload
    public static final int LOGIN_NOT_PROVISIONED = 76;           // VVM service not provision
    public static final int LOGIN_USER_BLOCKED = 77;                      // user blocked
    public static final int LOGIN_PROFILE_NOT_FOUND = 78;                 // User profile not found
    public static final int LOGIN_NO_RESOURCES = 79;      // No resources
    public static final int LOGIN_INVALID_SUBSCRIBER = 80;     // invalid subscriber
    public static final int LOGIN_SUBSCRIBER_ERROR = 81;              // Subscriber error
    public static final int LOGIN_INTERNAL_ERROR = 82;             // Internal error
    public static final int LOGIN_ONE_SESSION_IN_PROGRESS = 83;            // One session in progress
    /**
     * Values here are out of numeric order and have gaps (22, 27, 60 and 84 to 104 are unused).
     * Check the whole list before choosing a value for a new code.
     */
    public static final int INVALID_OLD_PIN = 105;
    public static final int PERMISSION_DENIED_EXCEPTION = 67;
    public static final int NUMBER_FORMAT_EXCEPTION = 68;
    public static final int NO_STORAGE_PERMISSION = 66;
    public static final int SRLTE_CALL_NETWORK_ERR = 65;
    public static final int MESSAGE_PARTIALLY_LOADED = 62;
    public static final int ATTACHMENT_IS_RENAMED_DELETED = 63;

    // Unspecified exception
    public static final int UNSPECIFIED_EXCEPTION = 0;

    /**
     * updateExceptionCode compares messages against the current values of these strings, ignoring
     * case.
     */
    public static String IO_ERROR_STRING = "io error";
    public static String SYSTEM_ERROR_STRING = "system problem";
    public static String UNKNOWN_COMMAND_ERROR_STRING = "unknown command";
    /**
     * Also matched as a message in updateExceptionCode, where it maps to LOW_MEMORY_ERROR.
     */
    public static final String LOW_MEMORY_RESULT_CODE = "low_memory_result_code";

    /* Result Codes for validate */
    public static final String VALIDATE_BUNDLE_RESULT_CODE = "validate_result_code";
    public static final String VALIDATE_BUNDLE_ERROR_MESSAGE = "validate_error_message";

    protected int mExceptionType;
    /**
     * Set only by the constructor taking an Object; the constructor taking a Throwable leaves it
     * null.
     */
    protected Object mExceptionData;
    // -1 means no message id was set; the id is then looked up from the exception type
    protected int mMessageId = -1;

    public MessagingException(final int exceptionType) {
        // With a null message, getMessage() returns the string for this type instead.
        this(exceptionType, null, null);
    }

    public MessagingException(final int exceptionType, final String message) {
        this(exceptionType, message, null);
    }

    public MessagingException(final int exceptionType, final String message,
            final Object exceptionData) {
        super(message);
        mExceptionType = exceptionType;
        mExceptionData = exceptionData;
    }

    /**
     * The cause is kept for the stack trace; exception data is always null on this path.
     */
    public MessagingException(final int exceptionType, final String message, final Throwable cause) {
        super(message, cause);
        mExceptionType = exceptionType;
        mExceptionData = null;
    }

    /** Derives the exception type from the message where it matches a known error string */
    public MessagingException(final String message) {
        // The type starts as UNSPECIFIED_EXCEPTION and changes only if the whole message matches a
        // known string, ignoring case. For example, "IO Error" gives IOERROR and "timeout" keeps
        // UNSPECIFIED_EXCEPTION.
        this(UNSPECIFIED_EXCEPTION, message, null);
        updateExceptionCode(message);
    }

    public MessagingException(final String message, final Throwable cause) {
        // No string matching here, so even "io error" keeps UNSPECIFIED_EXCEPTION.
        this(UNSPECIFIED_EXCEPTION, message, cause);
    }

    /**
     * Returns the dynamic exception type if suitable or default.
     * @param e IOException object to find out the exact type of Exception
     * @return Corresponding exception code.
     */
    public static int getDetailedIoException(final IOException e) {
        // A null argument fails both instanceof checks and yields IOERROR. Any other IOException
        // subtype also maps to IOERROR.
        if (e instanceof SocketTimeoutException) {
            return MessagingException.READ_TIMEOUT_EXCEPTION;
        } else if (e instanceof UnknownHostException) {
            return MessagingException.HOST_NOT_FOUND;
        } else {
            return MessagingException.IOERROR; // Default IOException error code.
        }
    }

    /**
     * returns true if messaging exception is a authentication fail exception
     * @return true if authentication fail exception
     */
    public static boolean isAuthLoginFailedException(final int messagingExceptionType) {
        // True for the AUTH_* set below and, through the default branch, for every LOGIN_* code as
        // well.
        switch(messagingExceptionType)
        {
            case MessagingException.AUTHENTICATION_FAILED:
            case MessagingException.AUTHENTICATION_FAILED_OR_SERVER_ERROR:
            case MessagingException.AUTH_UNKNOWN_USER:
            case MessagingException.AUTH_UNKNOWN_DEVICE:
            case MessagingException.AUTH_INVALID_PASSWORD:
            case MessagingException.AUTH_MAILBOX_NOT_INIT:
            case MessagingException.AUTH_SERVICE_NOT_PROV:
            case MessagingException.AUTH_SERVICE_NOT_ACTIVATED:
            case MessagingException.AUTH_USER_BLOCKED:
            case MessagingException.AUTH_APP_ERROR:
                return true;
            default:
                return isLoginException(messagingExceptionType);
        }
    }

    public static boolean isLoginException(final int messagingExceptionType) {
        switch(messagingExceptionType)
            {
                case MessagingException.LOGIN_INVALID_CREDENTIALS:
                case MessagingException.LOGIN_PASSWORD_EXPIRED:
                case MessagingException.LOGIN_PERMISSION_DENIAL:
                case MessagingException.LOGIN_MAILBOX_LOCKED:
                case MessagingException.LOGIN_MAILBOX_ACCESS_DENIED:
                case MessagingException.LOGIN_LICENCE_EXCEEDED:
                case MessagingException.LOGIN_SYSTEM_OVERLOAD:
                case MessagingException.LOGIN_NOT_PROVISIONED:
                case MessagingException.LOGIN_USER_BLOCKED:
                case MessagingException.LOGIN_PROFILE_NOT_FOUND:
                case MessagingException.LOGIN_NO_RESOURCES:
                case MessagingException.LOGIN_INVALID_SUBSCRIBER:
                case MessagingException.LOGIN_SUBSCRIBER_ERROR:
                case MessagingException.LOGIN_INTERNAL_ERROR:
                case MessagingException.LOGIN_ONE_SESSION_IN_PROGRESS:
                    return true;
                default:
                    return false;
            }
    }

    public static MessagingException obtain(final int exceptionType) {
        return new MessagingException(exceptionType);
    }

    public static MessagingException obtain(final int exceptionType, final String message) {
        return new MessagingException(exceptionType, message, null);
    }

    public static MessagingException obtain(final int exceptionType, final String message,
            final int errorCode) {
        return new MessagingException(exceptionType, message, null);
    }

    /**
     * Returns the exception error string ID
     * @return Error message ID for the exception.
     */
    public int getErrorMessageId() {
        // While mMessageId is -1, the resource id is looked up from the type on every call. For
        // NO_ERROR, -1 is returned without a lookup.
        if (mMessageId == -1 && mExceptionType != NO_ERROR) {
        return MessagingExceptionStrings.getErrorStringResourceId(Vmail.getAppContext(),this);
        }
        return mMessageId;
    }

    /**
     * Returns the Exception Data
     */
    public Object getExceptionData() {
        return mExceptionData;
    }

    /**
     * Returns the ExceptionType
     * @return exception type
     */
    public int getExceptionType() {
        return mExceptionType;
    }

    /**
     * Returns the exception message, or the error string for the exception type if the message is empty
     */
    @Override
    public String getMessage() {
        final String message = super.getMessage();
        // A null or empty message falls back to the string for the type. For NO_ERROR the null or
        // empty message is returned as is.
        if (TextUtils.isEmpty(message) ) {
            if (mExceptionType != NO_ERROR) {
                return MessagingExceptionStrings.getErrorString(Vmail.getAppContext(), this);
            }
        }
        return super.getMessage();
    }

    /**
     * returns true if messaging exception is a authentication fail exception
     * @return true if authentication fail exception
     */
    public boolean isAuthLoginFailedException() {
        return isAuthLoginFailedException(mExceptionType);
    }

    /**
     * Returns true if its an error!!
     * @return false if no error, true otherwise.
     */
    public boolean isError() {
        // IN_PROGRESS counts as not an error, but every other type except NO_ERROR does, including
        // UNSPECIFIED_EXCEPTION.
        return (mExceptionType != NO_ERROR) && (mExceptionType != IN_PROGRESS);
    }

    /**
     * Returns true if given the Exception Type
     */
    public boolean isExceptionType(final int requiredType) {
        return (mExceptionType == requiredType);
    }

    public boolean noException() {
        return (mExceptionType == NO_ERROR);
    }

    public void setExceptionType(final int exceptionCode) {
        mExceptionType = exceptionCode;
    }

    @Override
    public String toString() {
        // Goes through getMessage(), so an empty message triggers the same string lookup from the
        // app context.
        return "MessagingException: type=" + mExceptionType + " message=" + getMessage();
    }

    protected void updateExceptionCode(final String errorString) {
        // Null or empty input leaves the current type unchanged.
        if(TextUtils.isEmpty(errorString)) {
            return;
        }
        // Only a whole-string match changes the type; any other message keeps the type already
        // set.
        if ( SYSTEM_ERROR_STRING.equalsIgnoreCase(errorString) ) {
            setExceptionType(ERROR_SYSTEM_ERROR);
        } else if ( IO_ERROR_STRING.equalsIgnoreCase(errorString) ) {
            setExceptionType(IOERROR);
        } else if ( UNKNOWN_COMMAND_ERROR_STRING.equalsIgnoreCase(errorString) ) {
            setExceptionType(UNKNOWN_COMMAND);
        } else if( LOW_MEMORY_RESULT_CODE.equalsIgnoreCase(errorString)) {
            setExceptionType(LOW_MEMORY_ERROR);
        }
    }
}
