/*
 * encrypt and decrypt both go through run, which builds a new DES cipher from the key on every
 * call. DESKeySpec uses the first eight bytes of the key. Any security failure, such as a key
 * shorter than eight bytes or bad padding on decrypt, comes back as an unchecked
 * IllegalArgumentException.
 */
package com.solbevia.ugmate.tools;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the stack's encrypted frames.
 */
public class DesUtil {

	public static byte[] encrypt(byte[] key, byte[] data) {
		return run(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) {
		return run(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] run(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
