package com.samsung.vvm.media.utils;

/**
 * Bluetooth states reported when routing audio to a Bluetooth device.
 */
public enum BluetoothError {
    /** No error */
    NO_ERROR,

    /** Bluetooth Device is not connected */
    DEVICE_NOT_CONNECTED,

    /** Bluetooth is ready For use but Call is in progress */
    CALL_IN_PROGRESS,

    /** Unable to use the Bluetooth Device */
    UNABLE_TO_CONNECT,

    /** Unknown error */
    UNKNOWN
}
