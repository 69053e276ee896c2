/*
 * Tracks Bluetooth headset and A2DP connections through the default adapter, and starts or stops
 * SCO audio through the shared AudioTracker. A headset profile proxy, obtained asynchronously in
 * the constructor, supplies the connected-device list for isGearConnected.
 * doWaitForDeviceAndConnectSco polls for a connected device through a Handler, retrying every 300
 * ms up to ten times. It starts SCO 500 ms after a device appears, or else broadcasts
 * ACTION_BLUETOOTH_ERROR, which MediaReceiver forwards to its callback.
 */
package com.samsung.vvm.media.audio;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.samsung.vvm.carrier.VolteUtility;
import com.samsung.vvm.connectivity.ConnectionManager;
import com.samsung.vvm.media.utils.BluetoothError;
import com.samsung.vvm.media.utils.MediaUtils;

public class BluetoothTracker {
    private Context context;
    private AudioTracker audioTracker;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Null until onServiceConnected delivers the headset proxy; isGearConnected checks for null
     * before using it.
     */
    private BluetoothHeadset headset;
    /**
     * Counts consecutive polls that found no connected device; it is reset to zero once a device
     * is found or after the tenth retry gives up.
     */
    private int retryCount = 0;

    private BluetoothTracker() {
    }

    public BluetoothTracker(Context context, AudioTracker audioTracker) {
        this.context = context;
        this.audioTracker = audioTracker;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy arrives later through serviceListener, so headset may still be null right
        // after construction.
        bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
    }

    BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            headset = (BluetoothHeadset) proxy;
        }

        public void onServiceDisconnected(int profile) {
        }
    };

    private void startSco() {
        MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "ax=startBluetoothSco");
        audioTracker.startBluetoothSco();
    }

    /**
     * Call-in-progress takes precedence: while the phone is off-hook this returns CALL_IN_PROGRESS
     * even if no device is connected; otherwise it returns DEVICE_NOT_CONNECTED or NO_ERROR.
     */
    public BluetoothError canToggleSco() {
        BluetoothError err = BluetoothError.NO_ERROR;
        if (isDeviceConnected() == false) {
            err = BluetoothError.DEVICE_NOT_CONNECTED;
        }

        int callState = ConnectionManager.getInstance().getCallState();
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK) {
            return BluetoothError.CALL_IN_PROGRESS;
        }

        return err;
    }

    public void connectSco() {
        if (isDeviceConnected() == false) {
            return;
        }

        // Bluetooth toggled On by this or other apps
        if (isScoOn()) {
            return;
        }

        startSco();
    }

    /**
     * Returns whether a stop was issued; false when SCO was already off.
     */
    public boolean disconnectSco() {
        if (isScoOn() == false) {
            return false;
        }

        stopBluetoothSco();
        return true;
    }

    public void doWaitForDeviceAndConnectSco() {
        MediaUtils.log("UnifiedVVM_BluetoothTracker", "doWaitForDeviceAndConnectSco");
        boolean deviceConnected = isDeviceConnected();
        if (deviceConnected) {
            retryCount = 0;
            // A device is up, so SCO is started on the handler after successDelay (500 ms) rather
            // than immediately.
            handler.sendMessageDelayed(handler.obtainMessage(RETRY_SCO_WHEN_STARTED),
                    successDelay);
            MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "ax=doWaitForDeviceAndConnectSco" +
                    "deviceConnected=true");
        } else {
            // Example: with no device present, polls run at 300 ms intervals for retryCount 1
            // through 10, about 3 seconds, before the error branch runs.
            if (retryCount < 10) {
                retryCount++;
                handler.sendMessageDelayed(handler.obtainMessage(RETRY_WHEN_STARTED), retryDelay);
                MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "ax=doWaitForDeviceAndConnectSco" +
                        "deviceConnected=false : less than max retry wait");
            } else {
                MediaUtils.log("UnifiedVVM_BluetoothTracker", "Unable to connect to bluetooth sco");
                retryCount = 0;
                Intent intent = new Intent(ACTION_BLUETOOTH_ERROR);
                // The error is carried as the enum ordinal of UNABLE_TO_CONNECT with detail 0;
                // MediaReceiver reads both back as ints.
                intent.putExtra(EXTRA_ERROR_CODE,
                        BluetoothError.UNABLE_TO_CONNECT.ordinal());
                intent.putExtra(EXTRA_ERROR_DETAIL, 0);
                context.sendBroadcast(intent);
                MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "ax=doWaitForDeviceAndConnectSco" +
                        "deviceConnected=false : max retry finished bluetooth error");
            }
        }
    }

    public boolean isA2dpOn() {
        boolean a2dpOn = audioTracker.isBluetoothA2dpOn();
        MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "isBluetoothA2dpOn = " + a2dpOn);
        return a2dpOn;
    }

    /**
     * True only when the headset profile is connected and A2DP is not.
     */
    public boolean isBluetoothHeadSetDeviceOnly() {
        int headsetConnectionState = bluetoothAdapter
                .getProfileConnectionState(BluetoothHeadset.HEADSET);
        int a2dpConnectionState = bluetoothAdapter
                .getProfileConnectionState(BluetoothProfile.A2DP);
        if (headsetConnectionState == BluetoothHeadset.STATE_CONNECTED
                && a2dpConnectionState != BluetoothA2dp.STATE_CONNECTED) {
            return true;
        }
        return false;
    }

    public boolean isDeviceConnected() {
        int headsetConnectionState = bluetoothAdapter
                .getProfileConnectionState(BluetoothHeadset.HEADSET);
        int a2dpConnectionState = bluetoothAdapter
                .getProfileConnectionState(BluetoothProfile.A2DP);
        MediaUtils.log("UnifiedVVM_BluetoothTracker", "headsetConnectionState = "
                + headsetConnectionState
                + " a2dpConnectionState = " + a2dpConnectionState);
        // A connection on either profile counts, so a device with only A2DP connected also
        // satisfies this.
        boolean isBluetoothConnected = headsetConnectionState == BluetoothHeadset.STATE_CONNECTED
                || a2dpConnectionState == BluetoothA2dp.STATE_CONNECTED;
        MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "isBluetoothDeviceConnected = "
                + isBluetoothConnected);
        return isBluetoothConnected;
    }

    public boolean isGearConnected() {
        if (isDeviceConnected() == false) {
            return false;
        }

        boolean isGearConnected = false;
        int gearDeviceCount = 0;
        if (headset != null && headset.getConnectedDevices() != null) {
            int actualDeviceCount = headset.getConnectedDevices().size();
            for (BluetoothDevice device : headset.getConnectedDevices()) {
                if (device.getName() != null
                        && VolteUtility.toLowerString(device.getName()).contains("gear")) {
                    gearDeviceCount++;
                }
            }

            // Every listed headset device must have "gear" in its lowercased name, so a single
            // other device makes this false; with an empty list both counts are 0, so it is true.
            if (actualDeviceCount == gearDeviceCount) {
                isGearConnected = true;
            }
        }

        MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "isGearConnected=" + isGearConnected);
        return isGearConnected;
    }

    public boolean isScoOn() {
        boolean scoOn = audioTracker.isBluetoothScoOn();
        MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "isBluetoothScoOn = " + scoOn);
        return scoOn;
    }

    public void stopBluetoothSco() {
        MediaUtils.logAndDump("UnifiedVVM_BluetoothTracker", "ax=stopBluetoothSco");
        audioTracker.stopBluetoothSco();
    }

    private static final int RETRY_WHEN_STARTED = 1;
    private static final int RETRY_SCO_WHEN_STARTED = 2;
    /**
     * Delays in milliseconds: retryDelay is the gap between polls for a device, and successDelay
     * is the gap between finding one and starting SCO.
     */
    private static int retryDelay = 300;
    private static int successDelay = 500;
    public static final String ACTION_BLUETOOTH_ERROR = "ACTION_BLUETOOTH_ERROR";
    public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
    public static final String EXTRA_ERROR_DETAIL = "EXTRA_ERROR_DETAIL";
    /**
     * Built without a Looper argument, so messages run on the looper of the thread that
     * constructed this tracker. RETRY_WHEN_STARTED re-enters the poll, and RETRY_SCO_WHEN_STARTED
     * starts SCO.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RETRY_WHEN_STARTED:
                    doWaitForDeviceAndConnectSco();
                    break;
                case RETRY_SCO_WHEN_STARTED:
                    startSco();
                    break;
                default:
                    break;
            }
        }
    };
}
