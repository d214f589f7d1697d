/*
 * Static string helpers. md5Hex produces the lowercase hex MD5 that RequestFactory signs requests
 * with, and the others are null-tolerant emptiness checks and thin wrappers over String, buffer
 * and stream operations.
 */
package com.nornezo.sdk.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	
	 public static boolean isEmpty(CharSequence str) {
	        if (str == null || str.length() == 0)
	            return true;
	        else
	            return false;
	    }

	public static String substringBetweenDashAndDot(String packageName){
		// "app-demo.apk" gives "demo". With no dash the start is index 0, so "demo.apk" also gives
		// "demo". With no dot, the end index is -1 and substring throws.
		return packageName.substring(packageName.indexOf("-") + 1, packageName.indexOf("."));
	}

	public static String[] splitString(String string, String symbol){
		// symbol is a regular expression, so "." or "|" must be escaped to split on the literal
		// character.
		return string.split(symbol);
	}

	public static InputStream toInputStream(String in) {
		InputStream is = null;
		try{
			// Null or empty input returns null rather than an empty stream. Other input is
			// converted to bytes with the platform default charset.
			if(in!=null && !in.equals("")){
				is = new ByteArrayInputStream(in.getBytes());
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return is;
	}

	public static StringBuffer newEmptyBuffer(){
		StringBuffer buffer = new StringBuffer();
		buffer.delete(0, buffer.length());
		return buffer;
	}

	/**
	 * 计算字符串的md5 16进制数值
	 * @param in 字符串
	 * @return 32位16进制数值
	 */
	public static String md5Hex(String in) {
		byte[] buf = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			buf = digester.digest(in.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder md5StrBuff = new StringBuilder(2 * buf.length);

		for (int i = 0; i < buf.length; i++) {
			// Bytes below 0x10 get a leading zero so every byte gives exactly two hex digits, for
			// example 0x0a gives "0a". This keeps the result at 32 characters.
			if ((buf[i] & 0xff) < 0x10) {
				md5StrBuff.append("0");
			}
			md5StrBuff.append(Integer.toHexString(0xFF & buf[i]));
		}
		return md5StrBuff.toString();

	}

	public static boolean allNotEmpty(String... string) {

		if (string == null || string.length == 0) return false;
		// Returns true only when every argument is non-null and non-empty. A null or zero-length
		// array returns false.
		boolean isEmpty = true;

		for (String str : string)
			isEmpty &= !StringUtils.isEmpty(str);
		return isEmpty;
	}
}
