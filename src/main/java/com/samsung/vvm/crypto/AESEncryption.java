/*
 * Encrypts and decrypts strings with a key derived from a key string, or from the device id in the
 * one-argument forms. encrypt draws a fresh IV on each call, so the same text and key give
 * different output every time. decrypt takes the IV back from the first 12 decoded bytes, so both
 * sides must use the same key string for the text to come back.
 */
package com.samsung.vvm.crypto;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.util.Base64;

import com.samsung.vvm.Vmail;
import com.samsung.vvm.utils.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256/GCM. The key is the SHA-256 digest of the key string; the keyless forms use this app's
 * ANDROID_ID as that string. Output is Base64 of the random 12-byte IV followed by the cipher
 * text. Any failure returns null.
 */
public class AESEncryption implements IEncryption {
    private static final String TAG = "UnifiedVVM_AESEncryption";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private static SecretKeySpec toKey(String key) throws GeneralSecurityException {
        // A key string of any length becomes a 32-byte digest, so the cipher always runs with a
        // 256-bit key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    @SuppressLint("HardwareIds")
    private static String deviceKey() {
        // If the setting is missing this is null, and the keyless forms then return null through
        // the null-key check.
        return Settings.Secure.getString(Vmail.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String encrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // For example, 5 bytes of UTF-8 text give 21 bytes from doFinal (5 plus the 16-byte
            // tag), 33 bytes with the IV, and 44 Base64 characters.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    @Override
    public String decrypt(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught below along with
            // the crypto errors.
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            // At least one byte must follow the IV; inputs shorter than the IV plus the 16-byte
            // tag pass this check but still fail in doFinal.
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, toKey(key), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
            // A wrong key or altered bytes fail the GCM tag check, which throws, so the method
            // returns null instead of wrong text.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    @Override
    public String encrypt(String data) {
        return encrypt(data, deviceKey());
    }

    @Override
    public String decrypt(String data) {
        return decrypt(data, deviceKey());
    }
}
