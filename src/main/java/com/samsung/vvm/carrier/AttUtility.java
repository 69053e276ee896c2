/*
 * Static helpers for carrier voicemail setup. Most methods read or write a single per-account
 * value through Preference, keyed by the account id, so each getter returns what the matching
 * setter last stored. Others derive state from VolteUtility's status and auth values, read the
 * device line number, app version name or a system setting, toggle an activity's fullscreen flag,
 * or unmask a Base64 payload with a PIN-derived key. The only state held here is the two default
 * password-length bounds.
 */
package com.samsung.vvm.carrier;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;

import com.samsung.vvm.R;
import com.samsung.vvm.carrier.att.volte.AluSmsParser;
import com.samsung.vvm.common.Logging;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.utils.Log;

import java.nio.charset.StandardCharsets;

/**
 * @brief This is a utility class providing carrier related utility functions.
 *
 */

public class AttUtility {
    private static final String TAG = "UnifiedVVM_" + AttUtility.class.getSimpleName();
    /**
     * Fallback bounds, used only when the account has no pw_len_min or pw_len_max preference
     * stored; a stored value always takes priority.
     */
    private static int minPasswordLength = 7;
    private static int maxPasswordLength = 15;

    /**
     * Builds a key from the PIN, Base64-decodes src and XORs the result byte by byte with that
     * key. Returns an empty string when either argument is null. If decoding or anything else
     * throws, it returns src unchanged, because dest starts out as src.
     */
    public static String decrypt(String src, String vvm_pin) {
        String dest = src;

        if ((src == null) || (vvm_pin == null)) {
            return "";
        }

        try {
            byte[] et = "YOUR_DECRYPTION_KEY".getBytes(StandardCharsets.US_ASCII);
            byte[] key = vvm_pin.getBytes(StandardCharsets.US_ASCII);
            // Only the first min(PIN length, mask length) bytes are altered, and any later PIN
            // bytes stay as they are. A byte equal to its mask byte is left alone. Otherwise it is
            // XORed with the mask byte, then OR 0x60 and AND 0x6F force it into 0x60..0x6F.
            // Example: 0x35 against 0x41 gives 0x74, then 0x74, then 0x64.
            for (int i = 0; i < key.length; i++) {
                if (i >= et.length) {
                    break;
                }

                if (key[i] != et[i]) {
                    key[i] = (byte) (key[i] ^ et[i]);
                    key[i] = (byte) (key[i] | 0x60);
                    key[i] = (byte) (key[i] & 0x6F);
                }
            }

            byte[] outData = Base64.decode(src, Base64.DEFAULT);
            // Only the first key.length decoded bytes are XORed, so a longer payload keeps its
            // tail exactly as decoded. Bytes equal to the key byte are skipped rather than turned
            // into zero, so they pass through unchanged.
            for (int i = 0; i < outData.length; i++) {
                if (i >= key.length) {
                    break;
                }
                if (outData[i] != key[i]) {
                    outData[i] = (byte) (outData[i] ^ key[i]);
                }
            }
            // The bytes are decoded as US-ASCII, so any byte above 0x7F becomes a replacement
            // character in the result.
            dest = new String(outData, StandardCharsets.US_ASCII);
        } catch (Exception e) {
            Log.e(AluSmsParser.TAG, e.toString(), e);
        }

        return dest;
    }

    public static int getMaxPasswordLength(long accountId)  {
        String key = "pw_len_max";
        // The stored carrier value wins over the default of 15, and it is returned without any
        // range check.
        if (Preference.containsKey(accountId, key)) {
            return Preference.getInt(key, accountId);
        }
        return maxPasswordLength;
    }

    public static int getMinPasswordLength(long accountId)  {
        String key = "pw_len_min";
        // The stored carrier value wins over the default of 7, and it is returned without any
        // range check.
        if (Preference.containsKey(accountId, key)) {
            return Preference.getInt(key, accountId);
        }
        return minPasswordLength;
    }

    public static boolean getMoSmsSent(long accountId) {
        return Preference.getBoolean("mosmssent", accountId);
    }

    public static String getR2gLaunchType(long accountId) {
        return Preference.getString("r2g_launchtype", accountId);
    }


    public static String getR2gResponseReceiver(long accountId) {
        return Preference.getString("response_receiver", accountId);
    }

    public static boolean getTuiSkipped(long accountId) {
        return Preference.getBoolean("tui_skip", accountId);
    }

    public static String getVvmVersion(Context context)
    {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return (packageInfo != null) ? packageInfo.versionName : "";
    }

    public static boolean isAttUnsupportedFormat(String message) {
        boolean ret = true;

        // A null or empty message counts as unsupported. Otherwise the message is unsupported only
        // if it contains one of the listed format substrings, and the loop stops at the first
        // match.
        if (!TextUtils.isEmpty(message)) {
            ret = false;
            String[] unsupportedSmsFormats = VolteConstants.ATT_UNSUPPORTED_SMS_FORMAT;
            for (String unsupportedSmsFormat : unsupportedSmsFormats) {
                if (message.contains(unsupportedSmsFormat)) {
                    ret = true;
                    break;
                }
            }
        }

        if (ret) {
            Log.i(TAG, "isAttUnsupportedFormat=" + ret);
        }
        return ret;
    }

    /**
     * Requires the auth-state key to exist first, so an account with no stored state is reported
     * as unauthenticated regardless of what getAuthState would return.
     */
    public static boolean isAttUserAuthenticated(long accountId) {
        // -1 is the authenticated state
        boolean ret = Preference.containsKey(accountId, "account_auth_state") &&
                                VolteUtility.getAuthState(accountId) == -1;
        Log.i(TAG, "isAttUserAuthenticated accountID = " + accountId + ", auth = " + ret);
        return ret;
    }

    @SuppressLint("MissingPermission")
    public static boolean isMsisdnAbilable(Context context) {
        TelephonyManager phoneManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns true only for a non-null, non-empty line number. The number itself is logged
        // only when debug logging is on.
        if (phoneManager.getLine1Number() != null && !phoneManager.getLine1Number().isEmpty()) {
            if (Logging.LOGD) {
                android.util.Log.i(TAG, "line number :" + phoneManager.getLine1Number());
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean isPasswordIsInAdn(long accountId)  {
        String password = Preference.getString("pw", accountId);
        Log.i(TAG, "isPasswordIsInAdn hasPassword = " + !TextUtils.isEmpty(password) + "account id = " + accountId);
        return !(password == null || password.isEmpty());
    }

    /**
     * Any status other than U, D or N counts as capable, including a null or unrecognised status,
     * because equals on a literal is false for null.
     */
    public static boolean isVvmCapable(long accountId) {
        if (!"U".equals(VolteUtility.getStatus(accountId)) && !"D".equals(VolteUtility.getStatus(accountId))
                && !"N".equals(VolteUtility.getStatus(accountId))){
            return true;
        }
        return false;
    }

    public static boolean isVvmInitialized(long accountId) {
        if ("I".equals(VolteUtility.getStatus(accountId)) || "R".equals(VolteUtility.getStatus(accountId))) {
            return true;
        }
        return false;
    }
    public static void setButtonBackgrounds(Context context, View view) {
       // The system setting defaults to 0 when absent, so the hide variant is used unless the
       // setting holds a positive value.
       int showBg = Settings.System.getInt(context.getContentResolver(), "show_button_background", 0);
       Drawable buttonBg = showBg > 0? context.getDrawable(R.drawable.tw_btn_show_action_text_background_borderless):context.getDrawable(R.drawable.tw_btn_hide_action_text_background_borderless);
       view.setBackground(buttonBg);
    }

    public static void setMoSmsSent(boolean state, long accountId) {
        Preference.putBoolean("mosmssent", state, accountId);
    }

    public static void setR2gLaunchType(String type, long accountId) {
        Preference.putString("r2g_launchtype", type, accountId);
    }
    public static void setR2gResponseReceiver(String classReceiver, long accountId) {
        Preference.putString("response_receiver", classReceiver, accountId);
    }

    public static void setTuiSkipped(boolean state, long accountId) {
       Preference.putBoolean("tui_skip", state, accountId);
    }

    public static void updateWindow(Activity activity, int configuration) {
        if (activity == null) {
            return;
        }

        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();

        // Landscape sets FLAG_FULLSCREEN and every other orientation clears it. The modified
        // attributes take effect only once they are written back with setAttributes.
        if (configuration == Configuration.ORIENTATION_LANDSCAPE) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        activity.getWindow().setAttributes(attrs);
    }

}
