/*
 * Supplies a TmoProtocolImpl built from the given context and callback when ProtocolFactory asks
 * this factory for a protocol.
 */
package com.samsung.vvm.factory;

import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.tmo.volte.TmoProtocolImpl;

public class TmoProtocolFactory extends ProtocolAbstractFactory {

    @Override
    public DefaultProtocolAbsImpl createProtocol(Context context, Controller.LegacyListener callback) {
        return new TmoProtocolImpl(context, callback);
    }
}
