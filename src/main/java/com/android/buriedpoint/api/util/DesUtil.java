/*
 * Encrypts a UTF-8 string with DES under a key built from a key string's bytes and returns the
 * ciphertext as Base64 text.
 */
package com.android.buriedpoint.api.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class DesUtil {

    public static String encryptDes(String data, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The bare "DES" transformation leaves the mode and padding to the provider's defaults.
        Cipher cipher = Cipher.getInstance("DES");
        // The key bytes come from the platform default charset, while the data below is always
        // encoded as UTF-8.
        Key secretKey = new SecretKeySpec(key.getBytes(), "DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        byte[] encryptedText =  cipher.doFinal(data.getBytes("UTF-8"));
        // Base64 output is pure ASCII, so decoding it with the default charset gives the same text
        // on any platform.
        return new String(Base64.encodeBase64(encryptedText));
    }
}
