/*
 * Contract for reporting an operation's success or its failure code.
 */
package com.samsung.vvm.utils;

public interface Callback {
    public void onFailure(int errorCode);
    public void onSuccess();
}
