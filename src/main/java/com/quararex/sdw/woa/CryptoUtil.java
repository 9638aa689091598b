/*
 * Encrypts and decrypts strings as independent 8-byte blocks through DesCipher with the key from
 * ProductConfig, using hex text as the stored form; RegisterHandle2 encrypts account values here
 * that LoginHandle, PayHandle and the charge screens later decrypt.
 */
package com.quararex.sdw.woa;

public class CryptoUtil {
	private static String charset = "UTF-8";

	public static String encrypt(String message) {
		Object o = null;
		try {
			DesCipher desencrypter = new DesCipher();
			byte[] msg = message.getBytes(charset);
			byte[] buffer = new byte[8];
			byte[] key_bytes = ProductConfig.desEncryptIdKey.getBytes();
			// Length rounds up to whole blocks padded with spaces (32): a 10-byte message gives
			// (10+7)/8 = 2 blocks, 16 bytes, the last 6 of them spaces.
			byte[] result = new byte[(msg.length + 7) / 8 * 8];
			for (int i = 0; i < (msg.length + 7) / 8; i++) {
				for (int j = 0; j < 8; j++) {
					if (i * 8 + j < msg.length) {
						buffer[j] = msg[(i * 8 + j)];
					} else
						buffer[j] = 32;
				}
				byte[] e_msg_bytes = desencrypter.crypt(key_bytes, buffer, 1);
				for (int j = 0; j < 8; j++) {
					result[(i * 8 + j)] = e_msg_bytes[j];
				}
			}
			String ciphertext = Base64Util.bytesToHex(result);
			o = ciphertext;
		} catch (Exception e) {
			// on failure null is returned
		}
		return (String) o;
	}

	public static String decrypt(String ciphertext) {
		try {
			if (ciphertext == null)
				return "";
			DesCipher desencrypter = new DesCipher();
			byte[] e_msg = Base64Util.hexToBytes(ciphertext);
			byte[] buffer = new byte[8];
			byte[] key_bytes = ProductConfig.desEncryptIdKey.getBytes();
			byte[] result = new byte[e_msg.length];
			int i;
			for (i = 0; i < e_msg.length / 8; i++) {
				for (int j = 0; j < 8; j++) {
					buffer[j] = e_msg[(i * 8 + j)];
				}
				byte[] d_msg_bytes = desencrypter.crypt(key_bytes, buffer, 0);
				for (int j = 0; j < 8; j++) {
					result[(i * 8 + j)] = d_msg_bytes[j];
				}
			}
			// trim drops the space padding, but also any leading or trailing whitespace the
			// plaintext had; on an error the input is returned unchanged.
			return new String(result, charset).trim();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		return ciphertext;
	}
}
