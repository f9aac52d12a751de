/*
 * Looks up an installed package by name and fingerprints its first signing certificate with MD5.
 */
package com.norlatro.layout.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用相关工具
 */
public class AppUtils {

    /** 应用签名的MD5（小写十六进制），取不到时为空字符串 */
    public static String getAppSignature(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Only the first signature is hashed; b & 0xff turns the signed byte into 0 to 255 so
            // %02x prints exactly two digits, e.g. byte -1 becomes ff.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
