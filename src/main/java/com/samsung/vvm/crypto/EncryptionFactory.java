/*
 * Maps an EncryptionAvailable value to a newly built IEncryption on every call, so callers never
 * share an instance or its state.
 */
package com.samsung.vvm.crypto;

public class EncryptionFactory {
    public static IEncryption getEncryptionInstance(EncryptionAvailable algo) {
        IEncryption classObj = null;
        // BASE64_ENCRYPTION matches no case, so it returns null; a null algo throws
        // NullPointerException here.
        switch (algo) {
            case AES_ENCRYPTION :
                classObj = new AESEncryption();
                break;
            case DES_ENCRYPTION:
                classObj = new DESEncryption();
                break;
        }

        return classObj;
    }

    public enum EncryptionAvailable {
        AES_ENCRYPTION,
        BASE64_ENCRYPTION,
        DES_ENCRYPTION
    }
}
