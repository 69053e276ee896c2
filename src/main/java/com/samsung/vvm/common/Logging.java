package com.samsung.vvm.common;

/**
 * Class for holding logging related global flags
 * that control logging for different scenarios
 *
 */
public class Logging {
   /**
    * A constant false, so code guarded by this flag is dead.
    */
   public static final boolean LOGD = false;
   public static final String LOG_TAG = "UnifiedVVM_";

   /**
    * Enabled only on eng builds
    */
   public static final boolean DEBUG_SENSITIVE = Device.IS_BUILD_TYPE_ENG;
   /**
    * Fixed once by the build type when this class loads.
    */
   public static final boolean DEBUG_LIFECYCLE = Device.IS_BUILD_TYPE_ENG;
   public static final boolean DEBUG_MEDIA_UI = Device.IS_BUILD_TYPE_ENG;
}
