/*
 * Declares a single callback that receives a phone state as an int.
 */
package com.samsung.vvm.connectivity;

public interface IPhoneStateCallBack
{
    void onStateChange(int state);
}
