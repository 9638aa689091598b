package com.quararex.sdw.woa;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passport fields of the login requests with the key word that the getkey reply
 * hands out (Base64Util pads it to 20 characters): AES under its first 16 bytes, then Base64.
 */
public class StringEncryptor {

	public String encrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), 0, 16, "AES"));
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}
