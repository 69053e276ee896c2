/*
 * Contract for string ciphers, with keyed and keyless encrypt/decrypt overloads.
 */
package com.samsung.vvm.crypto;

public interface IEncryption {
    String encrypt(String data, String key);
    String decrypt(String data, String key);
    String encrypt(String data);
    String decrypt(String data);
}
