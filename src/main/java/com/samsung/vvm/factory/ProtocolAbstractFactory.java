/*
 * The contract each carrier factory implements to build its own protocol implementation from a
 * context and callback.
 */
package com.samsung.vvm.factory;

import android.content.Context;

import com.samsung.vvm.Controller;

public abstract class ProtocolAbstractFactory {

    public abstract DefaultProtocolAbsImpl createProtocol(Context context, Controller.LegacyListener callback);
}
