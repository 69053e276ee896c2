// Stand-in for the cover SDK's com.samsung.android.sdk.cover.Scover; this device has no cover, so initialisation reports it unsupported.
package com.samsung.android.sdk.cover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Scover {

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("This device does not support a cover");
    }
}
