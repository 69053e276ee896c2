/*
 * Declares the single callback that ContactListener.invokeListeners calls on each registered
 * listener.
 */
package com.samsung.vvm.contact;

public interface IContactListener
{
    void onUpdate();
}
