// Stand-in for the device platform's com.samsung.android.feature.SemCscFeature (carrier feature table); this device has none.
package com.samsung.android.feature;

public class SemCscFeature {
    private static final SemCscFeature sInstance = new SemCscFeature();

    private SemCscFeature() {
    }

    public static SemCscFeature getInstance() {
        return sInstance;
    }

    // No carrier feature table: every feature is off.
    public boolean getBoolean(String tag) {
        return false;
    }

    // No carrier feature table: every value is empty.
    public String getString(String tag) {
        return "";
    }
}
