/*
 * Produces the MD5 digest of a string's bytes, written as hexadecimal.
 */
package com.obbetia.engineer.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5Util {

	/** text 按 charsetName 编码后的 MD5，32 位小写十六进制 */
	public static String MD5Encode(String text, String charsetName) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charsetName));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte such as -1 into 255 ("ff"), and %02x keeps leading
				// zeros ("0a"), so 16 bytes always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// An unknown charset or a null text also ends up here, as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
