/*
 * DES option returned by EncryptionFactory; because each method yields null, EncryptionUtil
 * callers receive null just as for an algorithm without an implementation.
 */
package com.samsung.vvm.crypto;

/**
 * Placeholder DES encryption; every operation returns null.
 */
public class DESEncryption implements IEncryption {

    @Override
    public String encrypt(String data, String key) {
        return null ;
    }

    @Override
    public String decrypt(String data, String key) {
        return null;
    }

    @Override
    public String encrypt(String data) {
        return null;
    }

    @Override
    public String decrypt(String data) {
        return null;
    }
}
