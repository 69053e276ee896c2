/*
 * Supplies this factory's protocol object: each createProtocol call builds a new AttProtocolImpl
 * from the given context and legacy listener and hands it back typed as DefaultProtocolAbsImpl.
 */
package com.samsung.vvm.factory;

import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.att.volte.AttProtocolImpl;

/**
 * Class created as part of implementing Factory pattern
 */

public class AttProtocolFactory extends ProtocolAbstractFactory {

    @Override
    public DefaultProtocolAbsImpl createProtocol(final Context context,
                                                 final Controller.LegacyListener legacyListener) {

        DefaultProtocolAbsImpl defaultProtocol = new AttProtocolImpl(context, legacyListener);
        return defaultProtocol;
    }


}
