/*
 * Builds one cipher in the constructor and reuses it for every encrypt call, returning each result
 * as hex text.
 */
package com.dalvotix.radio.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a fixed key; the ciphertext is given as lower-case hex.
 */
public class DESPlus {
	private static final byte[] KEY = { 'r', 'a', 'd', 'i', 'o', 'k', 'e', 'y' };
	private Cipher encryptCipher;

	public DESPlus() throws Exception {
		encryptCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
	}

	public String encrypt(String str) throws Exception {
		// doFinal resets the cipher, so calls can follow one another.
		byte[] bytes = encryptCipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask gives 0 to 255 with two digits each: -1 becomes "ff" and 10 becomes "0a",
			// so the hex is twice the byte count.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
