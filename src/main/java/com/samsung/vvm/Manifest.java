/*
 * Groups two permission name strings as constants in a nested permission class.
 */
package com.samsung.vvm;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_PROVIDER = "com.samsung.vvm.permission.ACCESS_PROVIDER";

        public static final String CONFIG_URL = "com.samsung.vvm3.permission.CONFIG_URL";
    }
}
