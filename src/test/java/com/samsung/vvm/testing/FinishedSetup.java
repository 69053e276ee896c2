package com.samsung.vvm.testing;

import com.samsung.vvm.common.Preference;

/**
 * The marks a completed first-time setup of a SIM leaves (as the setup flow's last step writes
 * them): slot state 3, setup state 4 and, for the account, close_nut_done.
 */
public final class FinishedSetup {
    private FinishedSetup() {
    }

    public static void mark(int slot, long accountId) {
        Preference.putInt(slot == 0 ? "sim_0" : "sim_1", 3, -1L);
        Preference.putInt("key_setup_state", 4, -1L);
        Preference.putBoolean("close_nut_done", true, accountId);
    }
}
