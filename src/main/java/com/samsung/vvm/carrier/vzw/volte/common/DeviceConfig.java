package com.samsung.vvm.carrier.vzw.volte.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.SemSystemProperties;
import android.text.TextUtils;

import com.samsung.vvm.R;
import com.samsung.vvm.Vmail;
import com.samsung.vvm.carrier.VolteConstants;
import com.samsung.vvm.common.Utility;
import com.samsung.vvm.debug.Debug;
import com.samsung.vvm.factory.ProtocolManager;
import com.samsung.vvm.utils.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * The DeviceConfig class provides details of the devices and checks if a given
 * supported features are enabled on their devices. It answers simple true/false
 * questions for all devices we support.
 *
 * Description: device-specific information is populated statically during the
 * initialization. Developer should call this class to find out whether the given
 * feature/function to be enabled or not on the underlying device.
 */
public class DeviceConfig {

   /**
    * Read by isEpdgSupported; false unless assigned elsewhere.
    */
   private static boolean epdgSupported;

   /**
    * Public and mutable. isCocktailBarEnabled reports it or the debug screen's "enable cocktail"
    * switch (Debug.ENABLE_COCKTAIL); both are false until set.
    */
   public static boolean IS_COCKTAIL_BAR_ENABLED = false;

   // Models treated as upgraded devices
   private static final Set<String> upgradedDeviceModels = new HashSet<String>() {{
      add("SM-N900V");
      add("SM-G900V");
      add("SM-N910V");
      add("SM-G360V");
      add("SM-N915V");
      add("SM-G925V");
      add("SM-G920V");
      add("SM-G928V");
      add("SM-N920V");
   }};
   /**
    * Model lookups in these sets compare Build.MODEL exactly and case-sensitively. Variants such
    * as SM-G955U and SM-G955U1 each need their own entry.
    */
   private static final Set<String> amplitudeWaveModels = new HashSet<String>() {{
      add("SM-J320V");
      add("SM-J727V");
   }};

   private static final Set<String> contactIconPaddingModels = new HashSet<String>() {{
      add("SM-J727V");
   }};

   // Models that do not support Wear
   private static final Set<String> wearUnsupportedModels = new HashSet<String>() {{
      add("SM-G925V");
      add("SM-G920V");
      add("SM-G928V");
      add("SM-N920V");
      add("SM-J320V");
      add("SM-J727V");
      add("SM-G930V");
      add("SM-G935V");
      add("SM-J327V");
   }};

   // Models on which canid contacts data is removed
   private static final Set<String> canidContactsModels = new HashSet<String>() {{
      add("SM-G925V");
      add("SM-G920V");
      add("SM-G928V");
      add("SM-N920V");
      add("SM-J320V");
      add("SM-J727V");
      add("SM-G930V");
      add("SM-G935V");
      add("SM-J327V");
   }};
   private static final Set<String> backgroundColorModels = new HashSet<String>() {{
      add("SM-G950U");
      add("SM-G955U");
      add("SM-G955U1");
      add("SM-N950U");
      add("SM-N950U1");
      add("SM-G930V");
      add("SM-G935V");
      add("SM-G930U");
      add("SM-G935U");
      add("SM-J327V");
      add("SM-J727V");
   }};

   public static boolean clearCanidContacts() {
      return canidContactsModels.contains(Build.MODEL);
   }

   public static boolean isAmplitudeWaveChangeNeeded() {
      return amplitudeWaveModels.contains(Build.MODEL);
   }

   public static boolean isBackgroundColorChange() {
      return backgroundColorModels.contains(Build.MODEL);
   }

   /**
    * Return whether CCT branded feature is enabled on this device
    */
   public static boolean isCCTBrandedFeatureSupported() {
      return false;
   }

   /**
    * Return whether cocktail bar is configured with Samsung voicemail
    */
   public static boolean isCocktailBarEnabled() {
      return IS_COCKTAIL_BAR_ENABLED || Debug.ENABLE_COCKTAIL;
   }

   public static boolean isContactIconPadding() {
      return contactIconPaddingModels.contains(Build.MODEL);
   }

   /**
    * Return whether Device supports Wear, based on the model
    */
   public static boolean isDeviceSupportWear() {
      // This list is inverted: any model not listed reports Wear support, so new models default to
      // supported.
      return !wearUnsupportedModels.contains(Build.MODEL);
   }

   /**
    * Return whether ePDG feature is enabled on this device
    */
   public static boolean isEpdgSupported() {
      return epdgSupported;
   }

   public static boolean isLauncherDisableSupported() {
      Log.i("UnifiedVVM_DeviceConfig", "Launcher disablement feature is= false");
      return false;
   }

   /**
    * Return whether the device is SRLTE, based on the ro.ril.svlte1x property
    */
   public static boolean isSrLTEDevice() {
      // If the property is absent or empty, this returns false. Otherwise only "true" (any case)
      // means not SRLTE. For example, "false" or "1" both yield true.
      boolean isSrLte = false;
      String value = SemSystemProperties.get("ro.ril.svlte1x");
      if (!TextUtils.isEmpty(value)) {
         isSrLte = !Boolean.parseBoolean(value);
      }
      Log.i("UnifiedVVM_DeviceConfig", "isSrLTEDevice, value = " + isSrLte);
      return isSrLte;
   }

   /**
    * Return whether the device has no removable SD card volume
    */
   public static boolean isExternalSdcardSlotNotAvailable() {
      return TextUtils.isEmpty(Utility.getExternalStorageDirectorySd(Vmail.getAppContext()));
   }

   /**
    * ActionBar display options for screens showing a title with home-as-up
    */
   public static int getTitleActionBarFlags() {
      return VolteConstants.TITLE_ACTION_BAR_OPTION;
   }

   /**
    * ActionBar display options for screens showing a custom view with home-as-up
    */
   public static int getCustomActionBarFlags() {
      return VolteConstants.CUSTOM_ACTION_BAR_OPTIONS;
   }

   public static boolean isUpgradedDevice() {
      return upgradedDeviceModels.contains(Build.MODEL);
   }

   public static boolean isVerizonFeature(Context context) {
      Resources resource = context.getResources();
      // Read from resources on every call, so resource qualifiers decide the result.
      boolean verizonFeature = resource.getBoolean(R.bool.enable_verizon_features);
      return  verizonFeature;
   }

   /**
    * Return whether wearable is supported for VVM
    */
   public static boolean isWearableSupported(Context ctx) {
      // Short-circuits: the model list is consulted only when the protocol capability reports Wear
      // VVM support.
      return ProtocolManager.getProtocol(-1L).getCapability(-1L).isWearVvmSupported() && isDeviceSupportWear();
   }
}
