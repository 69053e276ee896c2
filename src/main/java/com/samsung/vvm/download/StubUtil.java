/*
 * Builds the update-check request from device and app details and starts an UpdateCheckTask for
 * it. checkUpdate gathers the installed version code, the model, the SIM operator split into MCC
 * and MNC, the sales code, the SDK level, the boot time, the ABI width, android_id and a flag from
 * a test file into query parameters. The reply reaches the given IOmcListener on the main thread.
 * getVersionCode and getVersionName also feed StubManager's comparison with the server's saved
 * versions.
 */
package com.samsung.vvm.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.util.SemLog;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.utils.Log;

import java.io.File;

public class StubUtil {
    final private static String TAG = "UnifiedVVM_StubUtil";
    /**
     * Built once at class load from the external storage root; getPdFlag only checks whether this
     * file exists.
     */
    private static final String testFilePath =
            Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/Android/obb/go_to_andromeda.test";

    private static String getMcc() {
        String nwOperator = ((TelephonyManager) Vmail.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // Example: SIM operator "12345" gives "123"; an operator of three characters or fewer
        // gives empty.
        return nwOperator != null && nwOperator.length() > 3 ? nwOperator.substring(0, 3) : "";
    }

    private static String getMnc() {
        String nwOperator = ((TelephonyManager) Vmail.getAppContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        // The same "12345" gives "45", everything after the first three characters.
        return nwOperator != null && nwOperator.length() > 3 ? nwOperator.substring(3) : "";
    }

    private static String getPdFlag() {
        String pdFlag = "0";

        File file = new File(testFilePath);
        try {
            // File.exists can throw SecurityException; it is caught here, and the flag stays "0".
            if (file.exists()) {
                pdFlag = "1";
            }
        } catch (Exception e) {
            SemLog.e(TAG, e.getMessage());
        }
        Log.i(TAG, "PD = " + pdFlag);
        return pdFlag;
    }

    public static void checkUpdate(IOmcListener listener) {
        Uri.Builder builder =  Uri.parse("https://vas.samsungapps.com/stub/stubUpdateCheck.as").buildUpon();
        // App id and caller are both the package name. The model has a fixed prefix removed once.
        // systemId is the wall-clock time of the last boot in ms: for example, now 1,000,000 ms
        // with 200,000 ms since boot gives 800,000.
        builder.appendQueryParameter(StubCodes.QUERY_APP_ID, "com.samsung.vvm")
                .appendQueryParameter(StubCodes.QUERY_CALLER, "com.samsung.vvm")
                .appendQueryParameter(StubCodes.QUERY_VERSION_CODE, getVersionCode())
                .appendQueryParameter(StubCodes.QUERY_DEVICE_ID, Build.MODEL.replaceFirst("SAMSUNG-", ""))
                .appendQueryParameter(StubCodes.QUERY_MCC, getMcc())
                .appendQueryParameter(StubCodes.QUERY_MNC, getMnc())
                .appendQueryParameter(StubCodes.QUERY_CSC, getSalesCode())
                .appendQueryParameter(StubCodes.QUERY_SDK_VERSION, String.valueOf(Build.VERSION.SDK_INT))
                .appendQueryParameter(StubCodes.QUERY_SYSTEM_ID, String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime()))
                .appendQueryParameter(StubCodes.QUERY_IS_ABI_TYPE, getAbiType())
                .appendQueryParameter(StubCodes.QUERY_DEVICE_ID_V2, getAndroidId())
                .appendQueryParameter("pd", getPdFlag());
        UpdateCheckTask reqTask = new UpdateCheckTask();
        // Type 1 is the only one onPostExecute acts on; with any other type the reply is
        // discarded.
        reqTask.setRequestType(1);
        reqTask.setUrl(builder.toString());
        Log.i(TAG, "Update URL =  " + builder.toString());
        reqTask.setListener(listener);
        // Returns at once; the request and the listener call happen later.
        reqTask.execute();
    }

    static String getVersionCode() {
        String currentVersionCode = "";
        try {
            // Stays empty when the package lookup fails, which StubManager treats as outdated.
            currentVersionCode = String.valueOf(Vmail.getAppContext().getPackageManager().getPackageInfo(Vmail.getAppContext().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        Log.i(TAG, "getVersionCode : " + currentVersionCode);
        return currentVersionCode;
    }

    static String getVersionName() {
        String currentVersionName = "";
        try {
            // String.valueOf turns a null versionName into the text "null" rather than an empty
            // string.
            currentVersionName = String.valueOf(Vmail.getAppContext().getPackageManager().getPackageInfo(Vmail.getAppContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {

        }
        Log.i(TAG, "getVersionName : " + currentVersionName);
        return currentVersionName;
    }

    public static String getAbiType() {
        // 64-bit support is checked first, so a device listing both 32- and 64-bit ABIs reports
        // "64"; "ex" comes only when both lists are empty.
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return "64";
        }

        if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            return "32";
        }

        return "ex";
    }

    public static String getAndroidId() {
        String androidId = Settings.Secure.getString(Vmail.getAppContext().getContentResolver(), "android_id");
        return androidId;
    }

    public static String getSalesCode() {
        final String erroneousId = "";
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        if (TextUtils.isEmpty(salesCode)) {
            salesCode = erroneousId;
        }
        return salesCode;
    }
}
