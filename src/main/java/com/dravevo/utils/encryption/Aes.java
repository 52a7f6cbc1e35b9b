package com.dravevo.utils.encryption;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of stored credentials. A key string comes from generateKey(seed); encrypt gives
 * a random 12-byte IV followed by the AES-GCM cipher text, so decrypting with another key fails
 * instead of returning garbage. EncUtils is the same pipeline behind a string API.
 */
public class Aes {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Derives a 128-bit key from a seed (the user's uuid) and returns it Base64-encoded. The same
     * seed always gives the same key; null counts as "".
     */
    public static String generateKey(String seed) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((seed == null ? "" : seed).getBytes(UTF_8));
            return encryptBASE64(Arrays.copyOf(hash, 16));
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] encrypt(byte[] data, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, toKey(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    /** Throws when the data was not written with this key or was altered. */
    public static byte[] decrypt(byte[] data, String key) throws Exception {
        if (data == null || data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, toKey(key), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    public static String encryptBASE64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decryptBASE64(String data) throws Exception {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    private static SecretKeySpec toKey(String key) throws Exception {
        byte[] raw = decryptBASE64(key);
        if (raw.length != 16) {
            throw new IllegalArgumentException("not a key from generateKey");
        }
        return new SecretKeySpec(raw, "AES");
    }
}
