package com.rallerel.marathon.controller;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES (CBC, PKCS5 padding) with the key the server hands out: the key's first 8 bytes are
 * both the DES key and the IV; the cipher text travels as Base64.
 */
public class DESCoder {

    public static String encryptDES(String data, String key) throws Exception {
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptDES(String data, String key) throws Exception {
        // Throws on text that is not Base64, on a length that is not a multiple of 8 bytes, or on
        // bad padding from a wrong key.
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        // The key needs at least 8 UTF-8 bytes; shorter keys make DESKeySpec and the IV throw.
        // Bytes past the eighth are ignored.
        byte[] bytes = key.getBytes("UTF-8");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(bytes)),
                new IvParameterSpec(bytes, 0, 8));
        return cipher;
    }
}
