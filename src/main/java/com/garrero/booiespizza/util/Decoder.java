package com.garrero.booiespizza.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the user's data file with AES. The file holds the random IV, then the cipher text.
 */
public class Decoder {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	public static byte[] encrypt(String text) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh IV for each encryption, so the same text gives different bytes each time.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));

		// Example: 20 bytes of text pad to 32 bytes of cipher text, and with the 16-byte IV the
		// file is 48 bytes.
		byte[] data = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, data, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
		return data;
	}

	public static String decrypt(InputStream inputStream) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// The stream is closed here, so the caller must not read it again.
		inputStream.close();
		byte[] data = out.toByteArray();

		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// A file shorter than the IV, or not matching the key, makes init or doFinal throw.
		cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
	}

	// A 128 bit key derived from the app's package name
	private static SecretKeySpec key() throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.garrero.booiespizza".getBytes("UTF-8"));
		// Only the first 16 of the 32 digest bytes are used, giving AES-128.
		return new SecretKeySpec(digest, 0, 16, "AES");
	}
}
