// Stand-in for the vendor SDK's com.samsung.android.sdk.SsdkUnsupportedException, thrown when the device lacks an SDK feature.
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
