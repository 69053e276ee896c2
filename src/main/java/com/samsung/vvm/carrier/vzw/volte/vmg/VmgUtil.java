/*
 * Static helpers shared by the VMG commands. They map a command index to the operation name sent
 * in the request XML and to a short tag for the command dump. They turn a VMG transaction code
 * into a MessagingException code and into a user-facing error string or string id. They also pick
 * the request language from the account preference, sort network error codes and log response
 * headers. Every method that takes a command id indexes VmgCommand.values() with it, so the id
 * must be a valid position in that array.
 */
package com.samsung.vvm.carrier.vzw.volte.vmg;

import android.content.Context;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.carrier.vzw.volte.vmg.command.VmgCommand;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.utils.Log;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VmgUtil {

    public static String TAG = "UnifiedVVM_" + VmgUtil.class.getSimpleName();

    /**
     * Any code other than 200 becomes 31. So 200 gives -1, while 404 and -3 both give 31; the
     * detail travels separately through getVmgErrorString.
     */
    public static int convertToMessagingException(int serverError) {
        int ret = (serverError == 200) ? -1 : 31;
        return ret;
    }

    /**
     * An id outside VmgCommand.values() throws ArrayIndexOutOfBoundsException. A constant that
     * matches none of the cases keeps the starting value "subscrip".
     */
    public static String getDumpString(int cmdId) {
        String dumpStr = "subscrip";
        switch (VmgCommand.values()[cmdId]) {
            case CHECK_ELIGIBILITY:
                dumpStr = "chekeli";
                break;
            case RETRIEVE_FT_NO_OF_DAYS:
                dumpStr = "ftdaysleft";
                break;
            case RETRIEVE_SPG_URL:
                dumpStr = "spgurl";
                break;
            case RETRIEVE_TC_TEXT:
                dumpStr = "tctext";
                break;
            case RETRIEVE_TC_VERSION:
                dumpStr = "tcver";
                break;
            case SUBSCRIPTION:
                dumpStr = "subscrip";
                break;
        }

        return dumpStr;
    }

    /**
     * Same lookup as getDumpString, but it yields the text of the operation element. The result
     * stays null for a constant outside the six cases, and getCommandName and toString in
     * DefaultVmgCommand pass that null on.
     */
    public static String getOperationString(int command) {
        String operation = null;
        switch (VmgCommand.values()[command]) {
            case CHECK_ELIGIBILITY:
                operation = "checkEligibility";
                break;

            case RETRIEVE_FT_NO_OF_DAYS:
                operation = "retrieveFTNumOfDays";
                break;

            case RETRIEVE_SPG_URL:
                operation = "retrieveSPGURL";
                break;

            case RETRIEVE_TC_TEXT:
                operation = "retrieveTCText";
                break;

            case RETRIEVE_TC_VERSION:
                operation = "retrieveTCVersion";
                break;

            case SUBSCRIPTION:
                operation = "subscription";
                break;
        }
        return operation;
    }

    /**
     * Builds the message in one of three ways. Code -3 asks ConnectionManager for a detailed
     * network message. A code listed in VmgExceptionEnum.getExpDataList() gives a resource key
     * resolved per sales code. Any other code falls back to error_vmg_generic. The sales code is
     * read through the app context for the given slot, while the strings are resolved with the
     * passed context.
     */
    public static String getVmgErrorString(final Context context, final int vmgErrorCode, final int commandId, final int slotIndex) {
        String errorStr;
        String salesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex);

        boolean isUpgradeDowngradeRequest = isUpgradeDowngradeRequest(commandId);
        // -3: network not available
        if (vmgErrorCode == -3) {
            ConnectionManager connManager = ConnectionManager.getInstance();
            // The subscription command passes 9006 and every other command passes 9005 as the
            // operation for the network message lookup.
            int operation = isUpgradeDowngradeRequest ? 9006 : 9005;
            errorStr =
                    connManager.getDetailedNetworkExceptionString(
                            connManager.getDetailedNetworkException(slotIndex), operation, slotIndex);
        } else {
            Map<Integer, VmgExceptionEnum> errorMap = VmgExceptionEnum.getExpDataList();

            if (errorMap.containsKey(vmgErrorCode)) {

                VmgExceptionEnum exception = errorMap.get(vmgErrorCode);
                // For entries flagged isChkUpDnGrad, the code given to the lookup depends on the
                // command: the subscription command uses the entry's SPG code and the others use
                // its VMG code. Unflagged entries pass the raw vmgErrorCode.
                if (exception.isChkUpDnGrad()) {
                    String errorStrKey = exception.getStrRes();
                    if (isUpgradeDowngradeRequest) {
                        errorStr = VolteUtility.getStringBasedOnSalesCode(context, errorStrKey, salesCode, exception.getSpgErrCode());
                    } else {
                        errorStr = VolteUtility.getStringBasedOnSalesCode(context, errorStrKey, salesCode, exception.getVmgErrCode());
                    }
                } else {
                    errorStr = VolteUtility.getStringBasedOnSalesCode(context, exception.getStrRes(), salesCode, vmgErrorCode);
                }
            } else {
                errorStr = context.getString(R.string.error_vmg_generic);
            }
        }

        return errorStr;
    }

    /**
     * Returns a resource id where getVmgErrorString returns text. Entries found in the map give
     * getStrId no matter which command ran, with no sales-code or subscription distinction.
     */
    public static int getVmgErrorStringId(final int vmgErrorCode, final int commandId, final int slotIndex) {
        int errorStrId;
        // -3: network not available
        if (vmgErrorCode == -3) {
            ConnectionManager connManager = ConnectionManager.getInstance();
            errorStrId = connManager.getDetailedNetworkExceptionGenericStringId(connManager.getDetailedNetworkException(slotIndex), slotIndex);
        } else {
            Map<Integer, VmgExceptionEnum> errorMap = VmgExceptionEnum.getExpDataList();

            if (errorMap.containsKey(vmgErrorCode)) {

                VmgExceptionEnum exception = errorMap.get(vmgErrorCode);
                errorStrId = exception.getStrId();
            } else {
                errorStrId = R.string.error_vmg_generic;
            }
        }
        return errorStrId;
    }

    /**
     * Preference values 2 and 6 map to SPANISH; every other value yields ENGLISH.
     */
    public static String getVmsSupportedLanguage(final long accountId) {
        String languageSelect = "ENGLISH";
        int lang = Preference.getInt("language_select", accountId);
        if (lang == 2 || lang == 6) {
            languageSelect = "SPANISH";
        }
        return languageSelect;
    }

    public static boolean isUpgradeDowngradeRequest(final int commandId) {
        boolean isUpgradeDowngradeRequest = false;
        if (VmgCommand.values()[commandId] == VmgCommand.SUBSCRIPTION) {
            isUpgradeDowngradeRequest = true;
        }
        return isUpgradeDowngradeRequest;
    }

    /**
     * True only for -7, -5, -3 and -2, the codes DefaultVmgCommand sets on unknown host, socket
     * timeout, network disabled and connection error. The I/O error code -4 and the HTTP error
     * code -6 are not included.
     */
    public static boolean isVmgNetworkException(final int error) {
        switch (error) {
            case -7:
            case -5:
            case -3:
            case -2:
                return true;
        }
        return false;
    }

    /**
     * Only reads the response headers and logs each one as name=values. The append of an empty
     * string adds nothing, so the values of a multi-valued header run together with no separator.
     */
    public static void setHeaders(final HttpURLConnection urlConnection) {
        Map<String, List<String>> headerField = urlConnection.getHeaderFields();
        Iterator<String> itr = headerField.keySet().iterator();

        while (itr.hasNext()) {
            String headerName = itr.next();
            List<String> value = headerField.get(headerName);
            StringBuilder headerValue = new StringBuilder();
            Iterator<String> itrheaderValue = value.iterator();

            while (itrheaderValue.hasNext()) {
                headerValue.append(itrheaderValue.next()).append("");
            }
            Log.i(TAG, " http Header :" + headerName + "=" + headerValue.toString());
        }
    }
}
