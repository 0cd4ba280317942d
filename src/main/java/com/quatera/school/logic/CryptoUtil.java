package com.quatera.school.logic;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CFB/NoPadding in every form the game uses. The output always has the length of the input.
 * Cipher errors surface as RuntimeException, since no caller handles a checked exception.
 */
public class CryptoUtil {
	private static final String TRANSFORMATION = "AES/CFB/NoPadding";

	/**
	 * AES-128 key of the two-argument forms, whose argument is the IV.
	 */
	private static final byte[] KEY = "quatera-school-k".getBytes(StandardCharsets.US_ASCII);

	private CryptoUtil() {
	}

	/**
	 * Encrypts with the built-in key. iv must be 16 bytes, e.g. the session cryptoKey.
	 */
	public static byte[] encryptByAesCfbNoPadding(byte[] data, byte[] iv) {
		return doFinal(Cipher.ENCRYPT_MODE, data, KEY, iv);
	}

	/**
	 * Reverse of encryptByAesCfbNoPadding(byte[], byte[]).
	 */
	public static byte[] decryptByAesCfbNoPadding(byte[] data, byte[] iv) {
		return doFinal(Cipher.DECRYPT_MODE, data, KEY, iv);
	}

	public static byte[] decryptByAesCfbNoPadding(byte[] data, byte[] key, byte[] iv) {
		return doFinal(Cipher.DECRYPT_MODE, data, key, iv);
	}

	/**
	 * Decrypts while the returned stream is read. Closing it closes in.
	 */
	public static InputStream decryptByAesCfbNoPadding(InputStream in, byte[] key, byte[] iv) {
		return new CipherInputStream(in, createCipher(Cipher.DECRYPT_MODE, key, iv));
	}

	/**
	 * Encrypts while the returned stream is read. Reading it to the end leaves in open, so a
	 * ZipInputStream can go on to its next entry.
	 */
	public static InputStream encryptByAesCfbNoPadding(InputStream in, byte[] key, byte[] iv) {
		return new CipherInputStream(in, createCipher(Cipher.ENCRYPT_MODE, key, iv));
	}

	/**
	 * Encrypts each chunkSize piece on its own with the same key and IV, so separateDecrypt can
	 * undo it piece by piece.
	 */
	public static byte[] separateEncrypt(byte[] data, byte[] key, byte[] iv, int chunkSize) {
		return separate(Cipher.ENCRYPT_MODE, data, key, iv, chunkSize);
	}

	/**
	 * Reverse of separateEncrypt with the same chunkSize.
	 */
	public static byte[] separateDecrypt(byte[] data, byte[] key, byte[] iv, int chunkSize) {
		return separate(Cipher.DECRYPT_MODE, data, key, iv, chunkSize);
	}

	private static byte[] separate(int mode, byte[] data, byte[] key, byte[] iv, int chunkSize) {
		final byte[] result = new byte[data.length];
		try {
			for (int offset = 0; offset < data.length; offset += chunkSize) {
				final int length = Math.min(chunkSize, data.length - offset);
				// A fresh cipher per piece restarts the CFB chain at the IV.
				createCipher(mode, key, iv).doFinal(data, offset, length, result, offset);
			}
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
		return result;
	}

	private static byte[] doFinal(int mode, byte[] data, byte[] key, byte[] iv) {
		try {
			return createCipher(mode, key, iv).doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	private static Cipher createCipher(int mode, byte[] key, byte[] iv) {
		try {
			final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}
}
