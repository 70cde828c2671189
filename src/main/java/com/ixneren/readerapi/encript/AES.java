package com.ixneren.readerapi.encript;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 of stored chapter data. The key is the first 16 bytes of SHA-256 of the
 * password; encrypt puts a random 16-byte IV before the cipher text. Failures return null.
 */
public class AES {

	/**
	 * A fresh IV on each call makes equal input encrypt differently; 20 bytes of data give 16 + 32
	 * = 48 bytes.
	 */
	public static byte[] encrypt(byte[] data, String password) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			byte[] enc = cipher(Cipher.ENCRYPT_MODE, password, iv).doFinal(data);
			byte[] out = new byte[16 + enc.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(enc, 0, out, 16, enc.length);
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Input shorter than 16 bytes or a failed padding check ends in null.
	 */
	public static byte[] decrypt(byte[] data, String password) {
		try {
			byte[] iv = new byte[16];
			System.arraycopy(data, 0, iv, 0, 16);
			return cipher(Cipher.DECRYPT_MODE, password, iv).doFinal(data, 16, data.length - 16);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Hex text to bytes; empty text gives null. */
	public static byte[] parseHexStr2Byte(String hexStr) {
		// One digit also gives null; each byte takes two hex digits, so "0aff" gives 0x0a, 0xff.
		if (hexStr.length() < 2) {
			return null;
		}
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}

	private static Cipher cipher(int mode, String password, byte[] iv) throws Exception {
		byte[] key = new byte[16];
		// The key is derived again on every call, from the UTF-8 bytes of the password.
		System.arraycopy(MessageDigest.getInstance("SHA-256").digest(password.getBytes("utf-8")), 0, key, 0, 16);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return c;
	}
}
