/*
 * Hashes a byte array with MD5 and spells the 16-byte digest as 32 lower-case hex characters, two
 * per byte, high nibble first.
 */
package com.galratra.spreadbeauty.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要, as lower-case hex.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private MD5() {
	}

	public static String getMessageDigest(byte[] buffer) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(buffer);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			// The mask drops the sign extension of a negative byte: 0xAB gives indexes 10 and 11,
			// so "ab".
			out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
			out[i * 2 + 1] = HEX[digest[i] & 0x0f];
		}
		return new String(out);
	}
}
