/*
 * Delegates protocol creation to whichever carrier factory is passed in and returns that factory's
 * implementation unchanged.
 */
package com.samsung.vvm.factory;

import android.content.Context;

import com.samsung.vvm.Controller;

public class ProtocolFactory {

    public static DefaultProtocolAbsImpl createProtocol(Context context, Controller.LegacyListener callback, ProtocolAbstractFactory abstractFactory) {
        return abstractFactory.createProtocol(context, callback);
    }
}
