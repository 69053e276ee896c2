/*
 * Static helpers resolve an algorithm through EncryptionFactory, then delegate to the keyed or
 * keyless IEncryption method and return its result. They return null when the factory yields no
 * implementation. Only the keyless encrypt and decrypt log input and output, and only while
 * debugEnabled is true.
 */
package com.samsung.vvm.crypto;

import com.samsung.vvm.utils.Log;

public class EncryptionUtil {

    private static String logTag = "UnifiedVVM_" + EncryptionUtil.class.getSimpleName();
    private static boolean debugEnabled;

    public static String encrypt(String data, EncryptionFactory.EncryptionAvailable algo) {
        String encData = null;
        IEncryption encObj = EncryptionFactory.getEncryptionInstance(algo);
        // Guards against BASE64_ENCRYPTION, for which the factory builds nothing.
        if(encObj != null) {
            encData = encObj.encrypt(data);
        }
        if (debugEnabled) {
            Log.i(logTag, "data=" + data + " algo=" + algo + " encrypted=" + encData);
        }
        return encData;
    }

    public static String encrypt(String data, String key, EncryptionFactory.EncryptionAvailable algo) {
        IEncryption encObj = EncryptionFactory.getEncryptionInstance(algo);
        // Same lookup as the keyless overload, but the key is passed through and nothing is
        // logged.
        return encObj != null ? encObj.encrypt(data, key) : null;
    }

    public static String decrypt(String data, EncryptionFactory.EncryptionAvailable algo) {
        String decData = null;
        IEncryption encObj = EncryptionFactory.getEncryptionInstance(algo);
        if(encObj != null) {
            decData = encObj.decrypt(data);
        }
        if (debugEnabled) {
            Log.i(logTag, "requested=" + data + " algo=" + algo + " output=" + decData);
        }
        return decData;
    }

    /**
     * Mirrors the keyed encrypt, with no logging; null comes back when no implementation exists.
     */
    public static String decrypt(String data, String key, EncryptionFactory.EncryptionAvailable algo) {
        String decData = null;
        IEncryption encObj = EncryptionFactory.getEncryptionInstance(algo);
        if(encObj != null) {
            decData = encObj.decrypt(data, key);
        }
        return decData;
    }
}
