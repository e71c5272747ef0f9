/*
 * RSA helpers that make 2048-bit key pairs and encrypt or decrypt byte arrays with
 * RSA/ECB/PKCS1Padding. One RSA operation handles only a limited number of bytes, so both
 * directions split their input with subarray and run doFinal once per piece. encrypt places each
 * piece's ciphertext in a slot of outputSize bytes, and decrypt reads its input back in pieces of
 * the cipher's block size. Any failure is printed and reported as a null return.
 */
package com.solbevia.ugmate.tools;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

public class RSAUtil {
	public static final int KEY_SIZE = 2048;

	public static KeyPair generateKeyPair() {
		// Stays null, and is returned as null, when key generation throws.
		KeyPair keypair = null;
		try {
			KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
			keyPairGen.initialize(KEY_SIZE);
			keypair = keyPairGen.genKeyPair();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keypair;
	}

	/**
	 * 如果是公钥加密,私钥解密,如果是私钥加密,公钥解密
	 */
	public static byte[] encrypt(Key key, byte[] data) {
		byte[] raw = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(data.length);
			int leavedSize = data.length % blockSize;
			// Rounds up to whole blocks: with blockSize 100 and 250 bytes, leavedSize is 50, so
			// blocksSize is 3 and the chunks are 100, 100 and 50 bytes; empty data gives an empty
			// array.
			int blocksSize = leavedSize != 0 ? data.length / blockSize + 1 : data.length / blockSize;
			// Each chunk gets a fixed slot of outputSize bytes, so a ciphertext shorter than that
			// leaves zero bytes at the end of its slot.
			raw = new byte[outputSize * blocksSize];
			int i = 0;
			while (data.length - i * blockSize > 0) {
				byte[] b;
				// Full chunks take blockSize bytes; the last one takes only what remains, so
				// subarray never reads past the end of data.
				if (data.length - i * blockSize > blockSize)
					b = cipher.doFinal(subarray(data, i * blockSize, blockSize));
				else
					b = cipher.doFinal(subarray(data, i * blockSize, data.length - i * blockSize));
				System.arraycopy(b, 0, raw, i * outputSize, b.length);
				i++;
			}
		} catch (Exception e) {
			raw = null;
			e.printStackTrace();
		}
		return raw;
	}

	public static byte[] decrypt(Key key, byte[] raw) {
		ByteArrayOutputStream bout = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			/* 由于RSA加密的长度有限制,所以需要分段加密(和加密时用的同一个块大小) */
			int blockSize = cipher.getBlockSize();
			bout = new ByteArrayOutputStream();
			int j = 0;
			while (raw.length - j * blockSize > 0) {
				// Every piece is exactly blockSize bytes, so raw must be a whole multiple of
				// blockSize; a short last piece makes subarray's arraycopy throw, which ends in a
				// null result.
				byte[] b = subarray(raw, j * blockSize, blockSize);
				bout.write(cipher.doFinal(b));
				j++;
			}
		} catch (Exception e) {
			bout = null;
			e.printStackTrace();
		}
		// A null stream marks a failure, so callers get null and never a partial plaintext.
		return bout == null ? null : bout.toByteArray();
	}

	/**
	 * 将某byte[]从一个固定位置截取一段
	 */
	private static byte[] subarray(byte[] data, int off, int length) {
		byte[] b = new byte[length];
		// off plus length must lie within data, or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(data, off, b, 0, length);
		return b;
	}
}
