/*
 * Symmetric string encryption. encrypt derives a 16-byte AES key from the seed through getRawKey,
 * encrypts the text's bytes and Base64-encodes them; decrypt reverses the same steps with the same
 * seed. Both return null or empty input unchanged and return null when any step throws. toHex is a
 * standalone formatter, and main runs a timed round trip over a sample JSON object.
 */
package com.obbetia.engineer.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AES工具类
 */
public class AESUtil {
	
	/**
	 * 秘钥
	 */
	public final static String SECRETKEY = "YOUR_SECRET_KEY";
	
	private static final String AES = "AES";
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * The seed and the text are turned into bytes with the platform default charset, so the
	 * decrypting side must use the same charset.
	 */
	public static String encrypt(String seed, String cleartext) {
		if(cleartext == null || cleartext.length() == 0) {
			return cleartext;
		}
		String result = null;
		try {
			byte[] rawKey = getRawKey(seed.getBytes());
			byte[] encrypTedData = encrypt(rawKey, cleartext.getBytes());
			// DEFAULT flags leave NO_WRAP unset, so long output contains line breaks; decoding
			// with DEFAULT accepts them.
			result = Base64.encodeToString(encrypTedData, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, AES);
		// Plain "AES" leaves the mode and padding to the provider's defaults, so both sides must
		// resolve it the same way.
		Cipher cipher = Cipher.getInstance(AES); // encryption algorithm
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	/**
	 * Bad Base64, a wrong seed or bad padding all throw inside the try and come back as null.
	 */
	public static String decrypt(String seed, String encrypted) {
		if(encrypted == null || encrypted.length() == 0) {
			return encrypted;
		}
		String result = null;
		try {
			// Base64 解码
			byte[] encrypTedData = Base64.decode(encrypted, Base64.DEFAULT);
			byte[] decrypted = decrypt(seed, encrypTedData);
			result = new String(decrypted);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	private static byte[] decrypt(String seed, byte[] encrypted)
			throws Exception {
		byte[] rawKey = getRawKey(seed.getBytes());
		SecretKeySpec skeySpec = new SecretKeySpec(rawKey, AES);
		Cipher cipher = Cipher.getInstance(AES);
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Null gives "", and each byte gives two uppercase digits, so the length is 2 * buf.length.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		// The mask undoes sign extension. For byte 0xAB (-85), b >> 4 is -6, and -6 & 0x0f is 10,
		// which gives 'A'. b & 0x0f is 11, which gives 'B'. The result is "AB".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	private static byte[] getRawKey(byte[] seed) throws Exception {
		// 128位密钥取自种子的SHA-256：系统已无"Crypto"提供者，SHA1PRNG也不再按种子给出固定序列
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
	}

	/**
	 * 此方法是测试AES的工具类
	 * @param args
	 */
	public static void main(String[] args) {
		
		String cEMMCID = "cEMMCID";
		String cModel = "A55";
		String cChip = "8S61";
		String MAC = "bcec234e832e";
		String cBarcode = "42E780E-S000060-Z120830-1142A";
		String cScreenSize = "cScreenSize";
		String Resolution = "1920x1080";
		String cDevOwn = "cDevOwn";
		String cSystemStatus = "cSystemStatus";
		String cSoftwareID = "cSoftwareID";
		String cDevice = "cDevice";
		
		// Builds a sample payload of eleven string fields to serve as the round-trip input.
		JSONObject orderJObject = new JSONObject();
		try {
			orderJObject.put("cEMMCID", cEMMCID);
			orderJObject.put("cModel", cModel);
			orderJObject.put("cChip", cChip);
			orderJObject.put("MAC", MAC);
			orderJObject.put("cBarcode", cBarcode);
			orderJObject.put("cScreenSize", cScreenSize);
			orderJObject.put("Resolution", Resolution);
			orderJObject.put("cDevOwn", cDevOwn);
			orderJObject.put("cSystemStatus", cSystemStatus);
			orderJObject.put("cSoftwareID", cSoftwareID);
			orderJObject.put("cDevice", cDevice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData = orderJObject.toString();
		System.out.println("AES加密前json数据 ---->"+jsonData );
		System.out.println("AES加密前json数据长度 ---->"+jsonData.length() );
		long start1 = System.currentTimeMillis();
		String encryStr = AESUtil.encrypt(SECRETKEY, jsonData);
		long end1 = System.currentTimeMillis();
		System.out.println("AES加密耗时 cost time---->"+(end1 - start1));
		System.out.println("AES加密后json数据 ---->"+encryStr );
		System.out.println("AES加密后json数据长度 ---->"+encryStr.length() );
		long start = System.currentTimeMillis();
		// Decrypting with the same key constant should print the original jsonData again.
		String decryStr = AESUtil.decrypt(SECRETKEY, encryStr);
		long end = System.currentTimeMillis();
		System.out.println("AES解密耗时 cost time---->"+(end - start));
		System.out.println("AES解密后json数据 ---->"+decryStr );
	}

}
