/*
 * Numeric state codes; each state's setAccountId stores its code under the nut_state preference.
 */
package com.samsung.vvm.carrier.vzw.volte.nut.state;

public enum NutState {
    VMS_VALIDATION(0),
    VMG_VALIDATION(1),
    INIT_NUT(2),
    POST_NUT(3);

    private final int code;

    NutState(int code) {
            this.code = code;
    }
    public final int getInt(){
        return code;
    }
}
