/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as upper-case hex.
 */
package com.dranolix.webshell.tool;

import java.security.MessageDigest;

/**
 * MD5摘要，返回大写十六进制字符串
 */
public class Md5Util {

    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0-255 so it prints as two digits, e.g. -1
                // gives FF; 16 bytes give 32 characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
