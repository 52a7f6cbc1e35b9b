package com.dravevo.utils;

import android.text.TextUtils;

import com.dravevo.utils.encryption.Aes;

import java.nio.charset.Charset;

/**
 * Encrypts stored secrets (password, login data, SSO sign-ins) with a key derived from the user's
 * uuid. It is Aes with generateKey(key) and Base64, so values written here and by SWADetailFragment
 * through Aes read back either way.
 */
public class EncUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** Base64 cipher text, or "" when encryption fails. */
    public static String encrypt(String key, byte[] data) {
        try {
            return Aes.encryptBASE64(Aes.encrypt(data, Aes.generateKey(key)));
        } catch (Exception e) {
            return "";
        }
    }

    /** The plain text, or "" when data is empty, not written with this key, or damaged. */
    public static String decrypt(String key, String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            return new String(Aes.decrypt(Aes.decryptBASE64(data), Aes.generateKey(key)), UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
