package com.samsung.vvm.testing;

import com.samsung.android.feature.SemCscFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The carrier feature table of the TMB build, as far as the app reads it: the app is among the
 * packages whose services may run in power saving. Use with
 * {@code @Config(shadows = TmbCscFeature.class, instrumentedPackages = "com.samsung.android.feature")}.
 */
@Implements(SemCscFeature.class)
public class TmbCscFeature {
    @Implementation
    public String getString(String tag) {
        return "CscFeature_Common_ConfigAllowedPackagesDuringPowerSaving".equals(tag) ? "com.samsung.vvm" : "";
    }
}
