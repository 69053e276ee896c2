/*
 * Turns a MessagingException into the text shown to the user in a toast or popup. getErrorString
 * handles network-type exceptions and a few others itself, filling numeric codes into format
 * strings. It hands every other exception type to getErrorStringResourceId. That method picks a
 * string resource by exception type, sales code and device configuration, then falls back to a
 * fixed type-to-resource table and finally to a generic network error. Several branches in both
 * methods restore the first VoLTE account through isVzwVolteVoiceMail and store it in a shared
 * static field each time.
 */
package com.samsung.vvm;

import android.content.Context;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.MessagingException;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.common.provider.Account;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods; both lookup tables are built once when the class is
 * initialized.
 */
public class MessagingExceptionStrings {

    private static final Map<Integer, String> errorStringNames;
    /**
     * Last account returned by restoreFirstVolteAccount; it is overwritten on every
     * isVzwVolteVoiceMail call and is null when no VoLTE account is returned.
     */
    private static Account volteAccount;

    static {
        Map<Integer, String> strings = new HashMap<>();

        // Keyed by exception type; several types share one name, for example 54 and 58 both map to
        // error_please_try_again, and 55 and 56 both map to volte_setup_incomplete.
        strings.put(21, "errmsg_airplane_mode_on");
        strings.put(61, "errmsg_sim_absent");
        strings.put(37, "incompatible_sms_received");
        strings.put(40, "account_not_found");
        strings.put(44, "greetings_limit_exception");
        strings.put(51, "device_low_memory_warning");
        strings.put(52, "volte_unknown_user");
        strings.put(53, "volte_unknown_device");

        strings.put(58, "error_please_try_again");
        strings.put(54, "error_please_try_again");

        strings.put(56, "volte_setup_incomplete");
        strings.put(55, "volte_setup_incomplete");

        strings.put(57, "volte_service_not_activated");

        // Wrapped read-only, so a later put on this map throws UnsupportedOperationException
        // instead of changing the table.
        errorStringNames = Collections.unmodifiableMap(strings);
    }

    /**
     * Consulted only by the default branch of getErrorStringResourceId, so an entry here is
     * ignored for any type that already has an explicit case in that switch.
     */
    private static final Map<Integer, Integer> errorStringResIds;

    static {
        Map<Integer, Integer> strings = new HashMap<>();
        // Reached only when getErrorStringResourceId is called directly, because getErrorString
        // answers type 1 in its own switch.
        strings.put(1, R.string.errmsg_no_new_vm);
        strings.put(15, R.string.attachment_not_found);
        strings.put(2, R.string.account_setup_failed_tls_required);
        strings.put(3, R.string.account_setup_failed_auth_required);

        // Types 4 and 7 share the same security-failure message.
        strings.put(4, R.string.account_setup_failed_security);
        strings.put(5, R.string.errmsg_invalid_pin);
        strings.put(7, R.string.account_setup_failed_security);
        strings.put(14, R.string.account_setup_failed_access_denied);
        strings.put(17,
                R.string.account_setup_failed_certificate_inaccessible);

        strings.put(20, R.string.errmsg_no_dataConn_new_vm);
        strings.put(23, R.string.error_language_change);
        strings.put(24, R.string.volte_invalid_password);
        strings.put(25, R.string.volte_password_mismatch);
        strings.put(26, R.string.volte_invalid_char_password);
        strings.put(29, R.string.volte_system_error);
        strings.put(30, R.string.error_unknown_command);
        // Type 0 has its own entry, so it does not fall through to the generic network error
        // default.
        strings.put(0, R.string.error_unspecified_error);
        strings.put(45, R.string.mailbox_size_exception);
        strings.put(49, R.string.cdg_max_mdn_crossed_error);
        strings.put(47, R.string.internal_error);
        strings.put(50, R.string.error_file_archive);

        strings.put(48, R.string.cdg_mdn_validation_error);
        strings.put(63,
                R.string.attachement_deleted_renamed);
        strings.put(64, R.string.one_time_notification_text);
        strings.put(65, R.string.srlte_no_data_conn_msg);
        strings.put(68, R.string.number_format_exception);

        // Login exceptions
        strings.put(69, R.string.login_invalid_credentials);
        strings.put(70, R.string.login_password_expired);
        strings.put(71, R.string.login_permission_denial);
        strings.put(72, R.string.login_mailbox_locked);
        strings.put(73, R.string.login_mailbox_access_denied);
        strings.put(74, R.string.login_licence_exceeded);
        strings.put(75, R.string.login_system_overload);
        strings.put(76, R.string.login_not_provisioned);

        strings.put(77, R.string.login_user_blocked);
        strings.put(78, R.string.login_profile_not_found);
        strings.put(79, R.string.login_no_resources);
        strings.put(80, R.string.login_invalid_subscriber);
        strings.put(81, R.string.login_subscriber_error);
        strings.put(82, R.string.login_internal_error);
        strings.put(83, R.string.login_one_session_in_progress);
        errorStringResIds = Collections.unmodifiableMap(strings);
    }

    /**
     * Restores the first VoLTE account and checks whether it is a Verizon VoLTE voicemail account.
     *
     * @return true if the first VoLTE account is a Verizon VoLTE voicemail account
     */
    private static boolean isVzwVolteVoiceMail() {
        // The account is restored again on every call rather than reused from volteAccount, so
        // each check reflects whatever restoreFirstVolteAccount returns at that moment.
        volteAccount = Account.restoreFirstVolteAccount(Vmail.getAppContext());
        // A missing account is passed as id -1, which leaves the Controller to answer for that id.
        return Controller.getInstance(Vmail.getAppContext()).isVzwVolteVoiceMail(
                (volteAccount == null) ? -1 :  volteAccount.mId);
    }

    /**
     * Reads exception and returns string to be displayed in toast/popUP
     */
    public static String getErrorString(Context context, MessagingException e) {
        // The sales code is read once and compared with equals, so a null sales code would throw
        // NullPointerException in any branch that compares it.
        String salesCode = VolteUtility.getSalesCode();

        // Types handled in this switch never reach getErrorStringResourceId; every other type,
        // including 28, 59 and the table entries, goes through the default branch.
        switch (e.getExceptionType())
        {
            case 33:
                // Nested choice: if the account check fails, the generic network error is
                // returned. Otherwise the DeviceConfig feature check picks the local dns_error
                // format, and if that check fails the text is looked up by resource name and sales
                // code. 9001 is substituted in either case.
                return isVzwVolteVoiceMail() ?
                        DeviceConfig.isVerizonFeature(context) ?
                                String.format(context.getString(R.string.dns_error), 9001) :
                                VolteUtility.getStringBasedOnSalesCode(context, "dns_error", salesCode,
                                        9001) :
                        context.getResources().getString(R.string.network_error_generic);

            case 35:
            case 36:
                // Same shape as type 33 but uses network_error and 9004, with one extra step:
                // sales code ATC returns dns_error_atc with no code substituted.
                return isVzwVolteVoiceMail() ?
                        DeviceConfig.isVerizonFeature(context) ?
                                String.format(context.getString(R.string.network_error), 9004) :
                                salesCode.equals("ATC") ? context.getString(R.string.dns_error_atc) :
                                VolteUtility.getStringBasedOnSalesCode(context, "network_error", salesCode,
                                        9004) :
                        context.getResources().getString(R.string.network_error_generic);

            case 1:
            case 34:
                // Types 1 and 34 share this branch; the feature path formats socket_timeout_error
                // while the sales-code lookup uses the name dns_error, both with 9007.
                return isVzwVolteVoiceMail() ?
                        DeviceConfig.isVerizonFeature(context) ?
                                String.format(context.getString(R.string.socket_timeout_error), 9007) :
                                VolteUtility.getStringBasedOnSalesCode(context, "dns_error", salesCode,
                                        9007) :
                        context.getResources().getString(R.string.network_error_generic);

            // Decided without the VoLTE account check: the feature check comes first, then sales
            // code CCT, otherwise error_sorry_se.
            case 46:
                if (DeviceConfig.isVerizonFeature(context)) {
                    return String.format(context.getString(R.string.error_sorry), 9999);
                } else if (salesCode.equals("CCT")) {
                    // String.format with no arguments still parses the text, so this resource must
                    // not contain a format specifier that expects an argument.
                    return String.format(context.getString(R.string.error_sorry_se_cct));
                }
                return context.getString(R.string.error_sorry_se);

            case 66:
                return context.getString(R.string.permission_request_group_storage);

            default:
                // Resolves the id chosen by getErrorStringResourceId to text through the given
                // context's resources.
                return context.getResources().getString(getErrorStringResourceId(context, e));
        }
    }

    /**
     * Reads exception and returns the resource id of the string to be displayed in toast/popUP
     */
    public static int getErrorStringResourceId(Context context, MessagingException e) {
        // Default for any type matched by no case and absent from errorStringResIds; for example,
        // type 99 returns network_error_generic.
        int resId = R.string.network_error_generic;
        int exType = e.getExceptionType();

        switch (exType) {
            case 33:
                // Unlike getErrorString, an account that fails the check gets errmsg_no_new_vm
                // here rather than the generic network error.
                resId = isVzwVolteVoiceMail() ?
                        R.string.dns_error_generic : R.string.errmsg_no_new_vm;
                break;
            case 34:
                resId = isVzwVolteVoiceMail() ?
                        R.string.socket_timeout_error_generic : R.string.errmsg_no_new_vm;
                break;
            case 35:
            case 36:
                resId = isVzwVolteVoiceMail() ?
                        R.string.network_error_generic : R.string.errmsg_no_new_vm;
                break;

            case 28:
            case 32:
                // The feature check uses the application context, not the context argument, and
                // ATC is tested only when that check passes.
                if (DeviceConfig.isVerizonFeature(Vmail.getAppContext()))
                    resId = VolteUtility.getSalesCode().equals("ATC") ?
                            R.string.dns_error_atc : R.string.sms_timeout_error;
                else
                    resId = R.string.sms_timeout_error_se;
                break;

            case 21:
                final String sales_code = VolteUtility.getSalesCode();
                // Either ATC or isTlsKdo leads to the unified text; only when neither holds is the
                // plain airplane-mode message used.
                if (!sales_code.equals("ATC") && !VolteUtility.isTlsKdo())
                    resId = R.string.errmsg_airplane_mode_on;
                else
                    resId = R.string.errmsg_airplane_mode_on_unified;
                break;

            case 37:
                // ATC is tested before isTlsKdo, so a device matching both gets the ATC text.
                if (VolteUtility.getSalesCode().equals("ATC"))
                    resId = R.string.alert_msg_login_unified;
                else if (VolteUtility.isTlsKdo())
                    resId = R.string.alert_msg_login_unified_tls;
                else
                    resId = R.string.incompatible_sms_received;
                break;

            case 40:
                resId = VolteUtility.isTlsKdo() ?
                        R.string.account_not_found_tls :
                        R.string.account_not_found;
                break;

            case 61:
                resId = VolteUtility.isTlsKdo()?
                        R.string.errmsg_sim_absent_unified :
                        R.string.errmsg_sim_absent;
                break;

            case 44:
                final String media_sales_code = VolteUtility.getSalesCode();
                // Same ATC-or-isTlsKdo rule as type 21, choosing between the plain and unified
                // greetings-limit texts.
                if (!media_sales_code.equals("ATC") && !VolteUtility.isTlsKdo())
                    resId = R.string.greetings_limit_exception;
                else
                    resId = R.string.greetings_limit_exception_unified;
                break;


            case 51:
                final String greetings_sales_code = VolteUtility.getSalesCode();
                // Same ATC-or-isTlsKdo rule again, choosing between the plain and unified
                // low-memory texts.
                if (!greetings_sales_code.equals("ATC") && !VolteUtility.isTlsKdo())
                    resId = R.string.device_low_memory_warning;
                else
                    resId = R.string.device_low_memory_warning_unified;
                break;

            case 52:
                // This branch matches the sales codes TLS and KDO directly instead of calling
                // isTlsKdo; a switch on a null string throws NullPointerException.
                switch (VolteUtility.getSalesCode()) {
                    case "CCT":
                        resId = R.string.volte_unknown_user_cct;
                        break;

                    case "TLS":
                    case "KDO":
                        resId = R.string.volte_unknown_user_tls;
                        break;

                    case "ATC":
                        resId = R.string.volte_unknown_user_atc;
                        break;

                    default:
                        resId = R.string.volte_unknown_user;
                        break;
                }
                break;


            case 53:
                // Order matters here: CCT wins first, then isTlsKdo, then ATC, and any other code
                // gets the plain text. The same order repeats for types 54 through 58.
                if (VolteUtility.getSalesCode().equals("CCT"))
                    resId = R.string.volte_unknown_device_cct;
                else if (VolteUtility.isTlsKdo())
                    resId = R.string.volte_unknown_device_tls;
                else if (VolteUtility.getSalesCode().equals("ATC"))
                    resId = R.string.volte_unknown_device_atc;
                else
                    resId = R.string.volte_unknown_device;
                break;

            case 56:
            case 55:
                if (VolteUtility.getSalesCode().equals("CCT"))
                    resId = R.string.volte_setup_incomplete_cct;
                else if (VolteUtility.isTlsKdo())
                    resId = R.string.volte_setup_incomplete_tls;
                else if (VolteUtility.getSalesCode().equals("ATC"))
                    resId = R.string.volte_setup_incomplete_atc;
                else
                    resId = R.string.volte_setup_incomplete;
                break;

            case 57:
                if (VolteUtility.getSalesCode().equals("CCT"))
                    resId = R.string.volte_service_not_activated_cct;
                else if (VolteUtility.isTlsKdo())
                    resId = R.string.volte_service_not_activated_tls;
                else if (VolteUtility.getSalesCode().equals("ATC"))
                    resId = R.string.volte_service_not_activated_atc;
                else
                    resId = R.string.volte_service_not_activated;
                break;

            case 58:
            case 54:
                if (VolteUtility.getSalesCode().equals("CCT"))
                    resId = R.string.error_please_try_again_cct;
                else if (VolteUtility.isTlsKdo())
                    resId = R.string.error_please_try_again_tls;
                else if (VolteUtility.getSalesCode().equals("ATC"))
                    resId = R.string.error_please_try_again_atc;
                else
                    resId = R.string.error_please_try_again;
                break;

            case 59:
                // A stored flag read with id -1L: when true, the timeout or dns text is chosen,
                // otherwise the sorry text, each split by the feature check.
                boolean status = Preference.getBoolean("close_nut_done", -1L);
                if (status) {
                    resId = (DeviceConfig.isVerizonFeature(Vmail.getAppContext())) ?
                            R.string.socket_timeout_error : R.string.dns_error_se;
                } else {
                    resId = (DeviceConfig.isVerizonFeature(Vmail.getAppContext())) ?
                            R.string.error_sorry : R.string.error_sorry_se;
                }
                break;

            case 105:
                resId = R.string.errmsg_invalid_old_pin;
                break;

            default:
                // The containsKey check protects the unboxing below, since get on a missing key
                // returns null and assigning null to an int throws NullPointerException.
                if (errorStringResIds.containsKey(exType)) {
                    resId = errorStringResIds.get(exType);
                }
                break;
        }

        return resId;
    }
}
