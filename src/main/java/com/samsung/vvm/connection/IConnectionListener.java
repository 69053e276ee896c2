/*
 * Callbacks through which Connection reports device reachability to registered listeners.
 */
package com.samsung.vvm.connection;

public interface IConnectionListener {
    void onConnected();
    void onDisconnected();
}
