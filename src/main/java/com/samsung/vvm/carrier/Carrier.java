/*
 * Holds a fixed table of supported carriers keyed by sales code, each with a parent code, GID,
 * data-app, password and privacy options, and URLs. The static lookups resolve a SIM slot to a
 * sales code through VolteUtility, look it up in a lazily built static map, and return that
 * carrier's option, or a default when the code is not mapped. updateCarrierSupport fills the map:
 * only the VZW entry when DeviceConfig.isVerizonFeature or VolteUtility.isGoogleFi is true, and
 * every constant otherwise. clearCarrierSupportMap drops the map so the next lookup rebuilds it.
 * The map is a plain static HashMap with no synchronization.
 */
package com.samsung.vvm.carrier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.vzw.volte.common.DeviceConfig;
import com.samsung.vvm.common.Device;
import com.samsung.vvm.common.Preference;
import com.samsung.vvm.permissions.EnumPermission;
import com.samsung.vvm.permissions.PermissionUtil;
import com.samsung.vvm.utils.Log;
import com.samsung.vvm.utils.SubscriptionManagerUtil;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * @brief This enum lists the supported carriers by sales code together with their options.
 */
public enum Carrier {
    /**
     * Arguments follow the constructor order: sales code, parent sales code, GID, data app,
     * default password, unauthenticated password change, show privacy, privacy URL, show legal,
     * change password supported, subscription URL. Only this entry has a GID, so it is the only
     * carrier isVerizonPremiumSupported can match.
     */
    VZW("VZW", "VZW", "bae0000000000000",
            false, true, false, true, "https://privacy.contoso.example/", true, false, ""),

    FKR("FKR", "VZW", "", false, true, false, false, "", true, false, ""),

    LRA("LRA", "VZW", "", false, true, false, false, "", true, false, ""),

    TFN("TFN", "VZW", "", false, true, false, true, "https://policies.tailspin.example/privacy", true, false, ""),

    CHA("CHA", "VZW", "", false, true, false, false, "", true, false, ""),

    CCT("CCT", "VZW", "", false, true, false, true, "https://mobile.fourthcoffee.example/privacy-policy", true, false,""),

    XMO("XMO", "VZW", "", false, true, false, true, "https://mobile.fourthcoffee.example/privacy-policy", true, false, ""),

    TFV("TFV", "VZW", "", false, true, false, true, "https://policies.tailspin.example/privacy", true, false, ""),

    ATC("ATC", "VZW", "", false, true, false, false, "", true, false, ""),

    TLS("TLS", "VZW", "", false, true, false, false, "", true, false, ""),

    KDO("KDO", "VZW", "", false, true, false, false, "", true, false, ""),

    TFA("TFA", "ATT", "", true, false, true, true, "https://policies.tailspin.example/privacy", false, true,""),

    ATT("ATT", "ATT", "", true, false, true, false, "", false, true, ""),

    APP("APP", "ATT", "", true, false, true, false, "", false, true, ""),

    AIO("AIO", "ATT", "", true, false, true, false, "", false, true, ""),

    XAR("XAR", "ATT", "", true, false, true, false, "", false, true, ""),

    XAA("XAA", "VZW", "", false, true, false, false, "", true, false, ""),

    /**
     * The map key is the salesCode argument, not the constant name, so this entry is found under
     * TMB and a lookup of TMO finds nothing.
     */
    TMO("TMB", "TMB", "", true, false, false, false, "", false, true, "litwareapp://addonWebFlow"),

    TMK("TMK", "TMB", "",  true, false, false, false, "", false, true, "wingtipapp://app?wingtip=home");

    // The sub sales code which may require to allow a branded app.
    private String salesCode;
    /**
     * Sales code of the carrier group this entry belongs to, returned by getParentSalesCode.
     */
    private String parentSalesCode;
    /**
     * Compared case-insensitively with the SIM's GID1 in isVerizonPremiumSupported; an empty value
     * means the entry never matches there.
     */
    private String gid;
    /**
     * Takes effect only on engineering builds; see dataAppAllowed.
     */
    private boolean dataApp;

    // Whether a default password is supported
    private boolean defaultPassword;

    // Whether the password may be updated on VVM services before the user is authenticated.
    private boolean unauthPasswordChange;

    // Flag for showing a Privacy Policy.
    private boolean showPrivacy;
    private boolean showLegal;
    /**
     * Returned by isChangePasswordSupported. It is true for every ATT-parent and TMB-parent entry.
     */
    private boolean changePasswordSupported;
    /**
     * Empty for every entry whose showPrivacy is false. getPrivacyUrl returns it as stored.
     */
    private String privacyUrl;
    /**
     * Link returned by getSubscriptionUrl. Only the two TMB-parent entries set a non-empty one.
     */
    private String subscriptionUrl;

    private  static String TAG = "UnifiedVVM_" + Carrier.class.getSimpleName();
    /**
     * This map stores the supported carriers by sales code.
     */
    private  static HashMap<String, Carrier> carrierMap = null;


    Carrier(@Nonnull String salesCode,
            @Nonnull String parentSalesCode,
            @Nonnull  String gid,
            boolean dataApp,
            boolean defPass,
            boolean unauthPasswordChange,
            boolean showPrivacy,
            @Nonnull String privacyUrl,
            boolean showLegal,
            boolean isChangePasswordNeeded,
            @Nonnull String subscriptionUrl) {
        this.salesCode = salesCode;
        this.parentSalesCode = parentSalesCode;
        this.gid = gid;
        this.dataApp = dataApp;
        this.defaultPassword = defPass;
        this.unauthPasswordChange = unauthPasswordChange;
        this.showPrivacy = showPrivacy;
        this.privacyUrl = privacyUrl;
        this.showLegal = showLegal;
        this.changePasswordSupported = isChangePasswordNeeded;
        this.subscriptionUrl = subscriptionUrl;
    }

    /**
     * Builds the map on first use or after it was cleared. If a rebuild leaves it empty, every
     * later call rebuilds it again.
     */
    private static HashMap<String, Carrier> getCarrierMap() {
        if((carrierMap == null) || carrierMap.isEmpty()) {
            updateCarrierSupport();
        }

        return carrierMap;
    }

    /**
     * Also clears VolteUtility's cached SIM sales codes so both are re-read together. Setting the
     * field to null makes the next getCarrierMap call rebuild the map.
     */
    public static void clearCarrierSupportMap() {
        VolteUtility.clearSimSalesCodeMap();

        if (carrierMap != null) {
            carrierMap.clear();
            carrierMap = null;
        }
    }

    /**
     * Lists every mapped carrier in HashMap iteration order, which is unspecified, logs the text
     * and returns it.
     */
    public static String getDetails() {
        StringBuilder sb = new StringBuilder();
        Carrier carrier;

        sb.append("Supported Carrier List:" + '\n');
        for (Map.Entry<String, Carrier> entry : getCarrierMap().entrySet()) {
            carrier = entry.getValue();

            sb.append(" mSalesCode=" + carrier.salesCode
                    + " mParent=" + carrier.parentSalesCode
                    + " mDataApp=" + carrier.dataApp
                    + " mDefPass=" + carrier.defaultPassword
                    + " mDefaultPassword=" + carrier.defaultPassword
                    + " mUnauthPasswordChange=" + carrier.unauthPasswordChange
                    + " mShowPrivacy=" + carrier.showPrivacy
            );
            sb.append('\n');
        }
        Log.i(TAG , "" + sb.toString());
        return sb.toString();
    }

    /**
     * Returns an empty string when the slot's sales code is not mapped, which includes every code
     * other than VZW on builds that map only VZW.
     */
    public static String getParentSalesCode(int slotId) {
        String parentSales = "";
        HashMap<String, Carrier> map = getCarrierMap();
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);
        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            parentSales = carrier.parentSalesCode;
        }

        return  parentSales;
    }

    public static String getPrivacyUrl(int slot) {
        String ret = "";
        HashMap<String, Carrier> map = getCarrierMap();
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slot);
        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            ret = carrier.privacyUrl;
        }

        return ret;
    }

    /**
     * method to get Subscription URL of carrier
     * @return subscriptionUrl  returns url of carrier
     */
    public static String getSubscriptionUrl(int slotId) {
        String subscriptionUrl = "";
        HashMap<String, Carrier> map = getCarrierMap();
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);
        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            subscriptionUrl = carrier.subscriptionUrl;
        }

        return  subscriptionUrl;
    }

    /**
     * @brief check that sub sales code is supported by application or not
     */
    @SuppressLint("MissingPermission")
    public static boolean isCarrierSupported(int subId) {
        int slotId = SubscriptionManagerUtil.getSimSlotIndex(subId);
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);

        Log.i(TAG, "isCarrierSupported salesCode =" + simSalesCode + ", subId = " + subId + ", slotIndex = " + slotId);
        return isCarrierSupported(simSalesCode);
    }

    public static boolean isCarrierSupported(String salesCode) {
        boolean ret = false;
        HashMap<String, Carrier> map = getCarrierMap();

        // An empty or null sales code is treated as supported, so a SIM whose code cannot be read
        // is not rejected here.
        if(TextUtils.isEmpty(salesCode)){
            ret = true;
        } else {
            int subId0 = SubscriptionManagerUtil.getSubscriptionId(0);
            int subId1 = SubscriptionManagerUtil.getSubscriptionId(1);

            // XAA is accepted only with phone permission granted and with either slot reported by
            // isDocomo or isGoogleFi. Without permission, XAA falls through to the checks below.
            if(salesCode.equals("XAA") && VolteUtility.isPhonePermissionGranted()){
                Log.i(TAG, "Sales Code is XAA ");
                if(VolteUtility.isDocomo(subId0) || VolteUtility.isDocomo(subId1) || VolteUtility.isGoogleFi(subId0)
                        || VolteUtility.isGoogleFi(subId1)){
                    ret = true;
                }else {
                    Log.i(TAG, "it is neither Northwind nor Fabrikam");
                    ret = false;
                }
            }
            else if(DeviceConfig.isVerizonFeature(Vmail.getAppContext()) || VolteUtility.isGoogleFi()){
                Log.i(TAG, "Contoso branded APK...Must be a supported device");
                ret = true;
            } else {
                // LRA needs the GID1 of at least one slot to equal the listed value, or it is
                // rejected before the map lookup. Without phone permission this check is skipped.
                if(salesCode.equals("LRA") && VolteUtility.isPhonePermissionGranted()){
                    String GID1_sim0 = VolteUtility.getGID1(Vmail.getAppContext(), subId0);
                    String GID1_sim1 = VolteUtility.getGID1(Vmail.getAppContext(), subId1);

                    Log.i(TAG, "GID1 value for subID0  " + GID1_sim0 + " GID1 value for subID1 " + GID1_sim1);

                    if(!(GID1_sim0.equals("BA00010000000000")
                            || GID1_sim1.equals("BA00010000000000"))){
                        return false;
                    }
                }
                // Example: on a build that maps all constants, LRA with a matching GID1 returns
                // true, while TMO returns false because its entry is keyed TMB.
                ret = map.containsKey(salesCode);
            }
        }

        return ret;
    }

    @SuppressLint("MissingPermission")
    public static boolean isCarrierSupportedOnSlot(int slotId) {
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);

        Log.i(TAG, "isCarrierSupportedOnSlot salesCode =" + simSalesCode + ", slotIndex = " + slotId);
        return isCarrierSupported(simSalesCode);
    }

    /**
     * Falls back to the sales code stored in preferences when the SIM gives none. Unmapped codes
     * report false.
     */
    public static boolean isChangePasswordSupported(int slotId) {
        boolean ret = false;
        String simSalesCode;
        HashMap<String, Carrier> map = getCarrierMap();

        simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);
        if (TextUtils.isEmpty(simSalesCode)) {
            simSalesCode = VolteUtility.getSalesCodeFromPreference(slotId);
        }
        Log.i(TAG, "isChangePasswordSupported, salesCode = " + simSalesCode);

        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            ret = carrier.changePasswordSupported;
            Log.i(TAG, "## isChangePasswordSupported=" + carrier.changePasswordSupported);
        }

        return ret;
    }

    // Check the data app is allowed or not for this sales code.
    public static boolean isDataAppAllowed() {
        // Uses VolteUtility.getSalesCode() rather than a slot. It returns false whenever that code
        // is unmapped or the build is not an engineering build.
        HashMap<String, Carrier> map = getCarrierMap();

        if (map.containsKey((VolteUtility.getSalesCode()))) {
            Carrier carrier = map.get(VolteUtility.getSalesCode());
            return carrier.dataAppAllowed();
        }

        return false;
    }

    /**
     * Unmapped sales codes default to true here, unlike isChangePasswordSupported, where they
     * default to false.
     */
    public static boolean isDefaultPasswordSupported(int slotId) {
        boolean ret = true;
        HashMap<String, Carrier> map = getCarrierMap();
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);

        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            ret = carrier.defaultPassword ;
            Log.i(TAG, "## isDefaultPasswordSupported=" + carrier.defaultPassword);
        }

        return ret;
    }

    public static boolean isLegalInformationSupported(int slotId) {
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);
        // Decided by the sales code alone, case-insensitively, without the map or showLegal. Only
        // CCT returns true.
        return simSalesCode.equalsIgnoreCase("CCT");
    }

    /**
     * Defaults to true for unmapped codes. Like isChangePasswordSupported, it falls back to the
     * preference sales code when the SIM gives none.
     */
    public static boolean isPrivacyUrlSupported(int slotId) {
        boolean ret = true;
        HashMap<String, Carrier> map = getCarrierMap();
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);

        if (TextUtils.isEmpty(simSalesCode)) {
            simSalesCode = VolteUtility.getSalesCodeFromPreference(slotId);
        }
        Log.i(TAG, "isPrivacyUrlSupported, salesCode = " + simSalesCode);

        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            ret = carrier.showPrivacy ;
            Log.i(TAG, "## isPrivacyUrlSupported=" + carrier.showPrivacy);
        }

        return ret;
    }

    /**
     * Unmapped codes default to true. Mapped codes return unauthPasswordChange, which is true only
     * for the ATT-parent entries.
     */
    public static boolean isUnauthPasswordUpdateAllowed(int slotId) {
        boolean ret = true;
        HashMap<String, Carrier> map = getCarrierMap();
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotId);

        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            ret = (carrier.unauthPasswordChange);
            Log.i(TAG, "## mUnauthPasswordChange=" + carrier.unauthPasswordChange);
        }

        return ret;
    }

    @SuppressLint("MissingPermission")
    public static boolean isVerizonPremiumSupported(int slotIndex, int subscriptionId) {
        // Requires a mapped sales code whose entry has a non-empty GID, then compares that GID
        // with the SIM's GID1.
        HashMap<String, Carrier> map = getCarrierMap();
        String simSalesCode = VolteUtility.getSalescodeDsds(Vmail.getAppContext(), slotIndex);

        if (map.containsKey(simSalesCode)) {
            Carrier carrier = map.get(simSalesCode);
            if (TextUtils.isEmpty(carrier.gid)) {
                Log.e(TAG, "GID is not mentioned in configuration");
                return false;
            } else {
                // The GID is cached in preferences under account id -1, so once stored it is
                // reused for every slot and subscription until that preference is cleared. Filling
                // the cache needs READ_PHONE_STATE.
                String simGid = Preference.getString("gid", -1L);
                if (TextUtils.isEmpty(simGid)) {
                    Log.i(TAG, ">> update gid in prefs <<");

                    TelephonyManager telephonyManager = (TelephonyManager)
                            Vmail.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
                    // createForSubscriptionId scopes the manager to the given subscription, so the
                    // GID1 read comes from that SIM.
                    telephonyManager = telephonyManager.createForSubscriptionId(subscriptionId);
                    if (PermissionUtil.hasPermission(Vmail.getAppContext(), EnumPermission.PERMISSION_READ_PHONE_STATE)) {
                        simGid = telephonyManager.getGroupIdLevel1();
                        Preference.putString("gid", simGid, -1L);
                    }
                }

                // An empty GID, whether from the cache or from telephony, ends in false.
                if (!TextUtils.isEmpty(simGid)) {
                    if (Device.IS_BUILD_TYPE_ENG) {
                        Log.i(TAG, "carrier= " + simSalesCode + " gid= " + carrier.gid
                                + "gid from sim= " + simGid);
                    }
                    return (carrier.gid.equalsIgnoreCase(simGid));
                }
                Log.e(TAG, "Failed to get GID from telephony manager");
            }
        }

        return false;
    }

    /**
     * Adds entries without removing existing ones, so a repeated call keeps earlier entries.
     * clearCarrierSupportMap must run first for a clean rebuild.
     */
    public static void updateCarrierSupport() {
        if(carrierMap == null) {
            carrierMap = new HashMap<>();
        }

        if(DeviceConfig.isVerizonFeature(Vmail.getAppContext()) || VolteUtility.isGoogleFi()) {
            Log.i(TAG, ">> Its a Contoso Branded application <<");
            carrierMap.put("VZW", Carrier.VZW);
        } else {
            // Keyed by salesCode. Every constant has a distinct code, so no entry overwrites
            // another.
            for (Carrier carrier : Carrier.values()) {
                carrierMap.put(carrier.salesCode, carrier);
            }
        }
    }

    /**
     * True only on engineering builds and only for entries whose dataApp flag is set, which are
     * the ATT-parent and TMB-parent ones.
     */
    public boolean dataAppAllowed() {
        return (Device.IS_BUILD_TYPE_ENG && dataApp);
    }
}
