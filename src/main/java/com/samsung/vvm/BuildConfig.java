package com.samsung.vvm;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.samsung.vvm";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "UnifiedDSDS";
    public static final int VERSION_CODE = 1710073000;
    public static final String VERSION_NAME = "17.1.00.73";
}
