/*
 * String keys, a sentinel and slot indices for reading per-SIM system settings and SIM-management
 * broadcasts.
 */
package com.samsung.vvm;

/**
 * SIM related constants.
 */
public class SimConstants {
    public static final String SEM_SELECT_NAME_1 = "select_name_1";
    public static final int INVALID = -1;

    public static final String ACTION_SIM_MGT_CHANGED =
            "com.samsung.settings.SIMCARD_MGT";
    /**
     * The extra that carries the SIM slot index in that broadcast.
     */
    public static final String EXTRA_SIM_SLOT_INDEX = "phone";

    public static final int SIM_SLOT_0 = 0;
    public static final int SIM_SLOT_1 = 1;
}
