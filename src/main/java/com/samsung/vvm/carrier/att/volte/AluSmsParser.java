/*
 * Rewrites an incoming carrier SMS, written in URI query form, into a SYNC: or STATUS: text of
 * semicolon-separated key=value fields. getOmtpMsgFromAluMsg drives the work: it picks the prefix,
 * stores the msisdn, lets appendStatusIfValid end early on some status values, then adds the URI
 * fields, an ev=NM event and a decrypted password. A second buffer supplied by the caller collects
 * the same text without the password, for logging. The decisions read per-account preferences and
 * the account's authentication state.
 */
package com.samsung.vvm.carrier.att.volte;

import android.net.Uri;
import android.text.TextUtils;

import com.samsung.vvm.carrier.AttUtility;
import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

public class AluSmsParser {

    public final static String TAG = "UnifiedVVM_" + AluSmsParser.class.getSimpleName();


    /**
     * Maps URI parts to fields in a fixed order: query v to v, the host to srv, query i to ipt and
     * query t to u, skipping empty values. For i only the text after the first '/' is kept, so
     * i=A/B gives ipt=B.
     */
    private static void appendUriParams(StringBuilder buffer, Uri uri) {
        //append v
        String vap = uri.getQueryParameter("v");
        if (!TextUtils.isEmpty(vap)) {
            buffer.append("v").append("=").append(vap).append(";");
        }

        //append srv
        vap = uri.getHost();
        if (!TextUtils.isEmpty(vap)) {
            buffer.append("srv").append("=").append(vap).append(";");
        }

        //append ipt
        String ipinfo = uri.getQueryParameter("i");
        vap = uri.getQueryParameter("i");
        if (!TextUtils.isEmpty(ipinfo) && !TextUtils.isEmpty(vap) && vap.contains("/")) {
            vap = vap.split("/")[1];
        }
        if (!TextUtils.isEmpty(vap)) {
            buffer.append("ipt").append("=").append(vap).append(";");
        }

        //append u
        vap = uri.getQueryParameter("t");
        if (!TextUtils.isEmpty(vap)) {
            buffer.append("u").append("=").append(vap).append(";");
        }


    }


    /**
     * A non-empty status other than C removes any stored att_enc_pw preference, then st= and the
     * status are appended to msginfoBuffer. For N, D or U in any letter case, the text so far is
     * copied into rsmsgBuffer and true tells the caller to stop, e.g. S=D gives "SYNC:st=D;". An
     * empty status appends nothing and returns false.
     */
    private static boolean appendStatusIfValid(StringBuilder rsmsgBuffer, StringBuilder msginfoBuffer, String st, long accountId) {
        if (!TextUtils.isEmpty(st)) {
            if (!"C".equalsIgnoreCase(st) && Preference.containsKey(accountId, "att_enc_pw")) {
                Preference.remove(accountId, "att_enc_pw");
            }
            msginfoBuffer.append("st")
                    .append("=")
                    .append(st)
                    .append(";");
            if (!TextUtils.isEmpty(st)
                    && (VolteUtility.toLowerString(st).equalsIgnoreCase("N")
                    || VolteUtility.toLowerString(st).equalsIgnoreCase("D")
                    || VolteUtility.toLowerString(st).equalsIgnoreCase("U"))) {
                Log.i(TAG, "Status message is=" + st);
                rsmsgBuffer.append(msginfoBuffer.toString());
                return true;
            }
        }
        return false;
    }


    /**
     * Returns SYNC: without phone permission, or when there is no password and no account (-1).
     * When the mosmssent preference exists under the global key -1, the rule below decides;
     * without it the result is SYNC:.
     */
    private static String getSyncOrStatusPrefix(String st, long accountId, boolean isPassEmpty) {
        boolean isValidPermission = VolteUtility.isPhonePermissionGranted();
        if (!isValidPermission) {
            return "SYNC:";
        }
        if (isPassEmpty && accountId == -1) {
            return "SYNC:";
        }
        boolean presList = Preference.containsKey(-1L, "mosmssent");
        if (presList) {


            // Treat as SYNC if user is in R or I state,
            // user is already authenticated
            // and no password is present; otherwise STATUS
            if (("I".equals(st) || "R".equals(st)) && AttUtility.isAttUserAuthenticated(accountId) && isPassEmpty) {
                return "SYNC:";
            } else {
                return "STATUS:";
            }

        } else {
            Log.i(TAG, "## None of the conditions satisfied.. Make is SYNC ##");
            return "SYNC:";
        }
    }


    /**
     * Only a SYNC: text for an authenticated user in state R sets the account's auth state to 69.
     */
    private static void updateAuthStateOnRead(StringBuilder buffer, String state, long accountId) {
        if (buffer.toString().contains("SYNC:")) {
            if (AttUtility.isAttUserAuthenticated(accountId) && "R".equalsIgnoreCase(state)) {
                VolteUtility.setAuthState(accountId, 69);
            }
        }

    }

    public static String getOmtpMsgFromAluMsg(String message, StringBuilder consumeStatusMessage, long accountId) {

        Log.i(TAG, "<< getOmtpMsgFromAluMsg >> isAttUnsupportedFormat =" + AttUtility.isAttUnsupportedFormat(message) + ", accountId = " + accountId);

        StringBuilder rsmsgBuffer;
        // An unsupported format comes back unchanged, leaving consumeStatusMessage empty.
        if (AttUtility.isAttUnsupportedFormat(message)) {
            Log.i(TAG, "<<<<<<<Un supported format>>>>>>>");
            return message;
        }

        String prefixOfSms = "sms://";

        Uri uri = Uri.parse(prefixOfSms + message);

        rsmsgBuffer = new StringBuilder();
        String st = uri.getQueryParameter("S");
        String pass = uri.getQueryParameter("P");
        boolean isPassEmpty = TextUtils.isEmpty(pass);

        rsmsgBuffer.append(getSyncOrStatusPrefix(st, accountId, isPassEmpty));
        // Stored before the password step because decrypt reads the msisdn back from this
        // preference.
        Preference.putString("msisdn", uri.getQueryParameter("m"), accountId);

        //Status info
        if (appendStatusIfValid(consumeStatusMessage, rsmsgBuffer, st, accountId))
            return rsmsgBuffer.toString();

        //prepare Other info
        appendUriParams(rsmsgBuffer, uri);

        // Check to understand the SYNC or NM
        if (AttUtility.getMoSmsSent(accountId)) {
            if (("I".equals(st) || "R".equals(st)) && AttUtility.isAttUserAuthenticated(accountId) && isPassEmpty) {
                Log.i(TAG, "Since user is authenticated, treat it as a SYNC sms");
                rsmsgBuffer.append("ev")
                        .append("=")
                        .append("NM")
                        .append(";");
            }
        } else {
            rsmsgBuffer.append("ev")
                    .append("=")
                    .append("NM")
                    .append(";");
        }

        // Copied before the password is appended, so the logged text holds only the pw=present
        // marker, not the decrypted value.
        consumeStatusMessage.append(rsmsgBuffer.toString());
        // Password info
        if (!TextUtils.isEmpty(pass) && VolteUtility.isPhonePermissionGranted()) {
            rsmsgBuffer.append("pw")
                    .append("=")
                    .append(AttUtility.decrypt(pass, Preference.getString("msisdn", accountId)))
                    .append(";");
            consumeStatusMessage.append("pw=present");
        }

        updateAuthStateOnRead(rsmsgBuffer, TextUtils.isEmpty(st) ? "" : st, accountId);

        return rsmsgBuffer.toString();
    }


}
