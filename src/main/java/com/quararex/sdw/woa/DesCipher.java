package com.quararex.sdw.woa;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Single-block DES, as CipherUtil and CryptoUtil use it: one 8-byte block with an 8-byte key.
 */
public class DesCipher {

	/**
	 * @param mode
	 *            1 encrypts, 0 decrypts
	 */
	public byte[] crypt(byte[] key, byte[] block, int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(block);
	}
}
