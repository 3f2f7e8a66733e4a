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
    private static SecretKey createKey(String value) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException {
        return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(value.getBytes()));
    }

    public static String encrypt(String str, String str2) {
        String result = "";
        try {
            result = Base64.encodeToString(crypt(str.getBytes("UTF8"), 1, str2), Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }

    public static String decrypt(String text, String des) {
        String str = "";
        try {
            byte[] bytes = crypt(Base64.decode(text, Base64.DEFAULT), 2, des);
            str = new String(bytes, "UTF8");
        } catch (Exception e) {
        }
        return str;
    }

    // 1 encrypts, any other value decrypts; returns null on failure
    private static byte[] crypt(byte[] data, int key, String value) {
        try {
            SecretKey createKey = createKey(value);
            if (createKey == null) {
                return data;
            }
            Cipher instance = Cipher.getInstance("DES");
            instance.init(key == 1 ? 1 : 2, createKey);
            return instance.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
