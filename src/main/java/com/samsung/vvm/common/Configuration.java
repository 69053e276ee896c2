/*
 * Holds a configuration key string and a check that currently returns true on every call.
 */
package com.samsung.vvm.common;

public class Configuration {
    public static final String EXCHANGE_CONFIGURATION_USE_ALTERNATE_STRINGS =
            "com.samsung.vvm.EXCHANGE_CONFIGURATION_USE_ALTERNATE_STRINGS";

    /**
     * Whether the VM2T in-progress message should be synced.
     */
    public static boolean shouldSyncVm2tInProgressMessage () {
        // Both locals start true and nothing sets them false, so the method returns true.
        boolean vm2tBlockingStatus = true;
        boolean ret = true;

        if (vm2tBlockingStatus) {
            ret = true;
        }

        return ret;
    }
}
