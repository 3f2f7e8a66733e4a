/*
 * Encrypts and decrypts strings with DES, turning text into UTF-8 bytes and cipher output into
 * Base64 so the result can be kept as text; both public methods go through crypt and return an
 * empty string on any failure instead of throwing.
 */
package com.ixdazo.app.booster.trash.data;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {
    private static SecretKey createKey(String key) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
        // The key's bytes come from the platform default charset, and DESKeySpec uses only the
        // first 8 of them, throwing InvalidKeyException when fewer than 8 are given.
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes()));
    }

    public static String encrypt(String text, String key) {
        String result = "";
        try {
            // When crypt fails it returns null, the Base64 call then throws, and the catch leaves
            // result as the empty string.
            result = Base64.encodeToString(crypt(text.getBytes("UTF8"), Cipher.ENCRYPT_MODE, key), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }

    public static String decrypt(String text, String key) {
        String result = "";
        try {
            // Input must be Base64 made by encrypt with the same key; bad Base64 or bytes that
            // fail to decrypt end in the empty string.
            byte[] bytes = crypt(Base64.decode(text, Base64.DEFAULT), Cipher.DECRYPT_MODE, key);
            result = new String(bytes, "UTF8");
        } catch (Exception e) {
        }
        return result;
    }

    // ENCRYPT_MODE encrypts, any other value decrypts; returns null on failure
    private static byte[] crypt(byte[] data, int mode, String key) {
        try {
            SecretKey secretKey = createKey(key);
            if (secretKey == null) {
                return data;
            }
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(mode == Cipher.ENCRYPT_MODE ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
