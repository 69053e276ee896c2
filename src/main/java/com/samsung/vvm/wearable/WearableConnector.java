/*
 * Fans each send out to every registered adapter that reports itself connected; the constructor
 * creates and registers one AndroidWearableAdapter.
 */
package com.samsung.vvm.wearable;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Connector to connect different types of wearables. It utilizes the
 * underlying adapters to communicate with wearables.
 */
public class WearableConnector {
    /**
     * Each send holds this set's lock while iterating, so sends from different threads run one at
     * a time.
     */
    private HashSet<IWearable> wearables = new HashSet<>();
    private IWearable adapter = null;

    WearableConnector() {
        adapter = new AndroidWearableAdapter();
        wearables.add(adapter);
    }

    public void sendMessage(String message) {
        synchronized (wearables) {
            for (IWearable element : wearables) {
                // Checked on every send, so an adapter whose watch went away is skipped but stays
                // registered.
                if (element.isConnected()) {
                    element.sendMessage(message);
                }
            }
        }
    }

    public void sendMessageList(ArrayList<MessageDetails> detailsList) {
        synchronized (wearables) {
            for (IWearable element : wearables) {
                if (element.isConnected()) {
                    element.sendMessageList(detailsList);
                }
            }
        }
    }

    public void sendPlaybackStatus(Bundle data) {
        synchronized (wearables) {
            for (IWearable element : wearables) {
                if (element.isConnected()) {
                    element.sendPlaybackStatus(data);
                }
            }
        }
    }
}
