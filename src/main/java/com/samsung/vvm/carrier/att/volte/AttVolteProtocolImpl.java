/*
 * Binds the ATT VoLTE carrier to DefaultProtocolImpl without changing any of its behavior.
 */
package com.samsung.vvm.carrier.att.volte;

import android.content.Context;

import com.samsung.vvm.Controller;
import com.samsung.vvm.factory.DefaultProtocolImpl;

public class AttVolteProtocolImpl extends DefaultProtocolImpl {

    public AttVolteProtocolImpl(Context context, Controller.LegacyListener callback) {
        super(context, callback);
    }
}
