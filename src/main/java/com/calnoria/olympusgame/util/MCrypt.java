package com.calnoria.olympusgame.util;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts values sent to the server (the device id) the way PHP's mcrypt does it: AES-128 in
 * CBC mode with a fixed key and IV, the UTF-8 text padded with zero bytes to a whole 16-byte
 * block. The server decrypts with the same key and IV and strips the trailing zero bytes. Callers
 * send the result as lowercase hex from bytesToHex.
 */
public class MCrypt {

	/**
	 * 16 bytes each; they must match the server's.
	 */
	private static final String KEY = "YOUR_MCRYPT_KEY_";
	private static final String IV = "YOUR_MCRYPT_IV__";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static MCrypt instance;

	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;

	public static synchronized MCrypt $() {
		if (instance == null) {
			instance = new MCrypt();
		}
		return instance;
	}

	private MCrypt() {
		keySpec = new SecretKeySpec(KEY.getBytes(UTF8), "AES");
		ivSpec = new IvParameterSpec(IV.getBytes(UTF8));
	}

	/**
	 * A null or empty text throws, so callers fall back to their own default.
	 */
	public byte[] encrypt(String text) throws Exception {
		if (text == null || text.length() == 0) {
			throw new Exception("Empty string");
		}
		byte[] plain = text.getBytes(UTF8);
		int blocks = (plain.length + 15) / 16;
		byte[] padded = Arrays.copyOf(plain, blocks * 16);

		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(padded);
	}

	/**
	 * Two lowercase hex digits per byte; null gives null.
	 */
	public static String bytesToHex(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
