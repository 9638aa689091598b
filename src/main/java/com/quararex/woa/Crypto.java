package com.quararex.woa;

public class Crypto {
	public static final String byteToHex(byte b) {
		char[] hexDigit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
				'F' };
		char[] array = { hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };
		return new String(array);
	}

	public static String encrypt(String key, String text) {
		String ret = null;
		try {
			BlockCipher bc = new BlockCipher();// 密码学加密算法
			byte[] src = key.getBytes("UTF-8");
			byte[] src_tmpck = new byte[8];
			byte[] sChainKey = text.getBytes();
			byte[] dest = new byte[8 * ((src.length + 7) / 8)];
			int i = 0;
			for (i = 0; i < (src.length + 7) / 8; i++) {
				int j = 0;
				// j每次循环的最大次数为8
				for (j = 0; j < 8; j++) {
					if (i * 8 + j < src.length)
						src_tmpck[j] = src[i * 8 + j];
					else
						src_tmpck[j] = 32; // 空格,8字节不足补空格
				}
				byte[] dest_tmpck = bc.process(sChainKey, src_tmpck, 1);
				for (j = 0; j < 8; j++) {
					dest[i * 8 + j] = dest_tmpck[j];
				}
			}
			ret = bytesToHex(dest);
		} catch (Exception e) {
		}
		return ret;
	}

	public static final String bytesToHex(byte[] bytes) {
		StringBuffer hexStr = new StringBuffer();
		int len = bytes.length;

		for (int i = 0; i < len; i++) {
			hexStr.append(byteToHex(bytes[i]));
		}
		return hexStr.toString();
	}

	public static byte[] hexToBytes(String src) {
		if ((src.length() % 2) != 0)
			throw new RuntimeException("Uneven number(" + src.length()
					+ ") of hex digits passed to hex2byte.");

		return hexToBytesRange(src.getBytes(), 0, src.length() >> 1);
	}

	public static byte[] hexToBytesRange(byte[] src, int srcoff, int destlen) {
		byte[] dest = new byte[destlen];
		for (int i = 0; i < (destlen << 1); i++) {
			int leftshift = 4;
			if ((i % 2) == 1)
				leftshift = 0;

			dest[i >> 1] |= (Character.digit((char) src[srcoff + i], 0x10) << leftshift);
		}
		return dest;
	}

	public static String decrypt(String key, String text) {
		String ret = null;
		try {
			BlockCipher bc = new BlockCipher();// 密码学加密算法
			byte[] src = hexToBytes(key);
			byte[] src_tmpck = new byte[8];
			byte[] sChainKey = text.getBytes();
			byte[] dest = new byte[src.length];
			for (int i = 0; i < src.length / 8; i++) {
				int j = 0;
				// j每次循环的最大次数为8
				for (j = 0; j < 8; j++) {
					src_tmpck[j] = src[i * 8 + j];
				}
				byte[] dest_tmpck = bc.process(sChainKey, src_tmpck, 0);
				for (j = 0; j < 8; j++) {
					dest[i * 8 + j] = dest_tmpck[j];
				}
			}
			ret = new String(dest, "UTF-8").trim();
		} catch (Exception e) {
			LogUtil.logInfoWithThrowable("StorageUtil", "发生异常：", e);
			ret = key;
		}
		return ret;
	}
}
