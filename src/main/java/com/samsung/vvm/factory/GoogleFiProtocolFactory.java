/*
 * Supplies the Google Fi protocol implementation, built from the given context and callback, when
 * ProtocolFactory asks this factory for a protocol.
 */
package com.samsung.vvm.factory;

import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.carrier.googlefi.GoogleFiProtocolImpl;

public class GoogleFiProtocolFactory extends ProtocolAbstractFactory {
    @Override
    public DefaultProtocolAbsImpl createProtocol(Context context, Controller.LegacyListener callback) {
        return new GoogleFiProtocolImpl(context, callback);
    }
}
