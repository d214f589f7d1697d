/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 upper-case hex characters.
 */
package com.android.buriedpoint.api.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private static String hexChars = "0123456789ABCDEF";

    public static String md5(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] messageDigest = md5.digest(text.getBytes("UTF-8"));
        return toHex(messageDigest);
    }

    private static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xF0 before shifting avoids sign extension for negative bytes: byte -1
            // (0xFF) gives (0xF0 >> 4) = 15, so 'F', then 0x0F gives 'F', producing "FF".
            builder.append(String.valueOf(hexChars.charAt((b & 0xF0) >> 4)));
            builder.append(String.valueOf(hexChars.charAt((b & 0x0F))));
        }
        return builder.toString();
    }
}
