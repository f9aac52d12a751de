/*
 * Decrypts Base64 text with AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of two fixed
 * 16-character strings as a 128-bit key and a one-block IV.
 */
package com.dranolix.webshell.tool;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密assets/ouni_config.info中加密保存的字段（AES/CBC/PKCS5Padding，Base64编码）
 */
public class AESHelper {
    private static final String KEY = "DranolixH5Shell!";
    private static final String IV = "0102030405060708";

    public static String aesDecrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        // Bad Base64, a wrong key or broken padding throws; the plaintext bytes are read as UTF-8.
        return new String(cipher.doFinal(Base64.decode(base64, Base64.DEFAULT)), "UTF-8");
    }
}
