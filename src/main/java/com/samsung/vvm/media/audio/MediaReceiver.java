/*
 * Turns system and app broadcasts about wired headsets, docks, Bluetooth ACL links, SCO audio
 * state, Bluetooth errors, cover state and speaker changes into calls on a single IAudioCallback.
 * Each action is matched case-insensitively, its extras are read with defaults, the event is
 * logged, and one callback method runs; unmatched actions are ignored. The Bluetooth error and
 * speaker actions match the ones sent by BluetoothTracker and AudioTracker.
 */
package com.samsung.vvm.media.audio;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.samsung.vvm.media.utils.MediaUtils;

public class MediaReceiver extends BroadcastReceiver {

    /**
     * Receives every forwarded event; it is set only by the public constructor.
     */
    private IAudioCallback callback;

    // This constructor is no for public use
    @SuppressWarnings("unused")
    private MediaReceiver() {
    }

    public MediaReceiver(IAudioCallback callback) {
        this();
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "Broadcast Action = " + action);
        // A null action matches none of the branches, since equalsIgnoreCase returns false for
        // null.
        if (Intent.ACTION_HEADSET_PLUG.equalsIgnoreCase(action)) {
            // The plug state defaults to 0, which AudioTracker.onHeadsetUpdated treats as
            // unplugged.
            int state = intent.getIntExtra("state", 0);
            String name = intent.getStringExtra("name");
            MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "ax=" + action + " name=" + name
                    + " st=" + state);
            callback.onHeadsetUpdated(name, state);
        } else if (Intent.ACTION_DOCK_EVENT.equalsIgnoreCase(action)) {
            // A missing dock state defaults to 0, the platform's undocked value.
            int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, 0);
            MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "ax=" + action + " st=" + state);
            callback.onDockConnectionUpdated(state);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equalsIgnoreCase(action)) {
            MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "ax=" + action);
            // ACL connect and disconnect are reported as state 1 and 0 respectively, passing along
            // the device from the extra, which is null if the extra is absent.
            callback.onBluetoothConnectionUpdated(1,
                    (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
            MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "ax=" + action);
            callback.onBluetoothConnectionUpdated(0,
                    (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equalsIgnoreCase(action)) {
            // A missing SCO state is read as disconnected.
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "ax=" + action + " state=" + state);
            callback.onBluetoothScoUpdated(state);
        } else if (BluetoothTracker.ACTION_BLUETOOTH_ERROR.equalsIgnoreCase(action)) {
            int error = intent.getIntExtra(BluetoothTracker.EXTRA_ERROR_CODE, 0);
            int errorDetail = intent.getIntExtra(BluetoothTracker.EXTRA_ERROR_DETAIL, 0);
            MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "ax=" + action + " error="
                    + error + " errorDetail=" + errorDetail);
            callback.onBluetoothError(error, errorDetail);
        } else if ("com.samsung.cover.OPEN".equalsIgnoreCase(action)) {
            // Without the extra, the cover is taken to be open.
            boolean isCoverOpen = intent.getBooleanExtra("coverOpen", true);
            MediaUtils.logAndDump("UnifiedVVM_MediaReceiver", "ax=" + action
                    + " isCoverOpen=" + isCoverOpen);
            callback.onScoverUpdated(isCoverOpen);
        } else if ("vvm.action.speaker.state.changed".equalsIgnoreCase(action)) {
            // This broadcast carries no extras, so only the fact that the speaker changed is
            // passed on.
            callback.onSpeakerUpdated();
        }
    }

    /**
     * Each method matches one action handled in onReceive; int states are passed through as read
     * from the intent, without translation.
     */
    public interface IAudioCallback {
        void onBluetoothConnectionUpdated(int state, BluetoothDevice bluetoothDevice);

        void onBluetoothError(int error, int errorDetail);

        void onBluetoothScoUpdated(int state);

        void onDockConnectionUpdated(int dockState);

        void onHeadsetUpdated(String name, int state);

        void onScoverUpdated(boolean open);

        void onSpeakerUpdated();
    }
}
