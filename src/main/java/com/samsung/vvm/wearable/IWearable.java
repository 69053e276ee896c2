/*
 * Contract that WearableConnector drives for each wearable adapter: sends plus a reachability
 * check.
 */
package com.samsung.vvm.wearable;

import android.os.Bundle;

import java.util.ArrayList;

public interface IWearable {
    void sendMessage(String message);
    void sendPlaybackStatus(Bundle data);
    void sendMessageList(ArrayList<MessageDetails> messageList);
    boolean isConnected();
}
