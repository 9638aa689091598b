/*
 * Encrypts text with DesCipher, 8 bytes at a time under ProductConfig.staticKey, and hex-encodes
 * the result; decrypt reverses this. encrypt pads the data to whole blocks with spaces, and
 * decrypt relies on trim to drop that padding. Leading or trailing whitespace in the original text
 * therefore doesn't survive a round trip.
 */
package com.quararex.sdw.woa;

public class CipherUtil {
	private static String CHARSET = "UTF-8";

	public static String encrypt(String data) {
		String encryptedData = null;
		try {
			DesCipher des = new DesCipher();

			byte[] srcData = data.getBytes(CHARSET);
			byte[] temp = new byte[8];
			byte[] key = ProductConfig.staticKey.getBytes();
			// Rounds up to whole blocks: 13 UTF-8 bytes give (13+7)/8 = 2 blocks, so 16 bytes, and
			// the last 3 are space padding.
			byte[] encryptedBytes = new byte[(srcData.length + 7) / 8 * 8];

			// encrypt block by block, padding the last block with spaces
			for (int i = 0; i < (srcData.length + 7) / 8; i++) {
				for (int j = 0; j < 8; j++) {
					if (i * 8 + j < srcData.length) {
						temp[j] = srcData[i * 8 + j];
					} else {
						temp[j] = (byte) 32;
					}
				}
				byte[] tempBytes = des.crypt(key, temp, 1);
				for (int j = 0; j < 8; j++) {
					encryptedBytes[i * 8 + j] = tempBytes[j];
				}
			}

			encryptedData = Base64Util.bytesToHex(encryptedBytes);
		} catch (Exception e) {
		}

		// Null when any step above threw, including when data is null.
		return encryptedData;
	}

	public static String decrypt(String encryptedData) {
		String result = null;

		try {
			if (encryptedData == null) {
				// A null input decrypts to an empty string rather than null.
				return "";
			} else {
				DesCipher des = new DesCipher();

				byte[] data = Base64Util.hexToBytes(encryptedData);
				byte[] temp = new byte[8];
				byte[] key = ProductConfig.staticKey.getBytes();
				byte[] destBytes = new byte[data.length];

				// Only whole 8-byte blocks are decrypted; any leftover bytes stay zero in
				// destBytes, and trim removes those as well.
				for (int i = 0; i < data.length / 8; i++) {

					for (int j = 0; j < 8; j++) {
						temp[j] = data[i * 8 + j];
					}
					byte[] tempBytes = des.crypt(key, temp, 0);
					for (int j = 0; j < 8; j++) {
						destBytes[i * 8 + j] = tempBytes[j];
					}
				}

				result = new String(destBytes, CHARSET).trim();
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);

			// On any failure the input comes back unchanged, so a caller can't tell a failed
			// decrypt from plain input.
			result = encryptedData;
		}

		return result;
	}
}
