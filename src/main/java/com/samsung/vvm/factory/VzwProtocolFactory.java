/*
 * Supplies a VzwProtocolImpl built from the given context and callback when ProtocolFactory asks
 * this factory for a protocol.
 */
package com.samsung.vvm.factory;

import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.vzw.volte.VzwProtocolImpl;

public class VzwProtocolFactory extends ProtocolAbstractFactory {

    @Override
    public DefaultProtocolAbsImpl createProtocol(Context context, Controller.LegacyListener callback) {
        return new VzwProtocolImpl(context, callback);
    }
}
