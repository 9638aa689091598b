package com.quararex.sdw.woa;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the passport fields of the login requests with the key word that the getkey reply
 * hands out (Base64Util pads it to 20 characters): RC4 under that key, then Base64.
 */
public class StringEncryptor {

	public String encrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "RC4"));
		return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
	}
}
