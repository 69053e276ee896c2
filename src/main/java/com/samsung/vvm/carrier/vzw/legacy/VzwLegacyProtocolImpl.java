package com.samsung.vvm.carrier.vzw.legacy;

import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.factory.DefaultProtocolImpl;

/**
 * VzwLegacyProtocolImpl - Protocol implementation for Verizon Visual Voice Mail Legacy
 */

public class VzwLegacyProtocolImpl extends DefaultProtocolImpl {

    /**
     * Adds nothing to DefaultProtocolImpl; all behaviour comes from the base class.
     */
    public VzwLegacyProtocolImpl(Context context, Controller.LegacyListener listener) {
        super(context, listener);
    }
}
