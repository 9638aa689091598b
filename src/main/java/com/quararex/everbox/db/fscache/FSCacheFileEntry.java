/*
 * Holds one cached tree node: row id, parent id, name, type, size, edit time and a 128-bit
 * signature kept as two longs. setSig decodes a Base64 string into those longs and getSig encodes
 * them back, both through the byte helpers with the same little-endian default order, so the 16
 * signature bytes round-trip. Both longs at zero mean no signature, which FSCacheDBAdapter uses to
 * skip writing the signature columns.
 */
package com.quararex.everbox.db.fscache;

import com.quararex.everbox.utils.Base64;

public class FSCacheFileEntry {

	private long id;
	private long pid;// 父节点的id
	private String name;
	private int type;
	private long sigLo;
	private long sigHi;
	private long fileSize;
	private long editTime;

	public long getPId() {
		return pid;
	}

	public void setPId(long iPId) {
		pid = iPId;
	}

	public long getId() {
		return id;
	}

	public void setId(long i_nId) {
		id = i_nId;
	}

	public FSCacheFileEntry() {
	}

	/**
	 * Leaves the signature at zero, so hasSig is false for entries built this way.
	 */
	public FSCacheFileEntry(String sName, int sType, long lFileSize,
			long lEditTime) {
		name = sName;
		type = sType;
		fileSize = lFileSize;
		editTime = lEditTime;
		sigLo = 0;
		sigHi = 0;
	}

	public FSCacheFileEntry(String sName, int sType, long iSigLo, long iSigHi,
			long lFileSize, long lEditTime) {
		name = sName;
		type = sType;
		sigLo = iSigLo;
		sigHi = iSigHi;
		fileSize = lFileSize;
		editTime = lEditTime;
	}

	public void setName(String sName) {
		name = sName;
	}

	public void setType(int iType) {
		type = iType;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getEditTime() {
		return editTime;
	}

	public long getSigLo() {
		return sigLo;
	}

	public long getSigHi() {
		return sigHi;
	}

	public void setFileSize(long lFileSize) {
		fileSize = lFileSize;
	}

	public void setEditTime(long lEditTime) {
		editTime = lEditTime;
	}

	public static final long byteArrayToLong(byte[] buf, int offset) {
		return byteArrayToLong(buf, offset, true);
	}

	/**
	 * With asc true, buf[offset] becomes the lowest byte (little-endian); with asc false it
	 * becomes the highest. Example: bytes 01 00 00 00 00 00 00 00 give 1 with asc true and 2^56
	 * with asc false. Eight bytes from offset must exist.
	 */
	public static final long byteArrayToLong(byte[] buf, int offset,
			boolean asc) {
		long r = 0, s;

		if (asc) {
			for (int i = 7; i >= 0; i--) {
				s = (long) buf[i + offset] & 0xff;
				r <<= 8;
				r |= s;
			}
		} else {
			for (int i = 0; i < 8; i++) {
				s = (long) buf[i + offset] & 0xff;
				r <<= 8;
				r |= s;
			}
		}

		return r;
	}

	public static final byte[] longToByteArray(long s) {
		return longToByteArray(s, false);
	}

	/**
	 * With asc false, buf[0] gets the lowest byte, matching byteArrayToLong's default so the two
	 * defaults round-trip; asc true writes the highest byte first.
	 */
	public static final byte[] longToByteArray(long s, boolean asc) {
		byte[] buf = new byte[8];

		if (asc) {
			for (int i = buf.length - 1; i >= 0; i--) {
				buf[i] = (byte) (s & 0x00000000000000FF);
				s >>= 8; // 向右移8位
			}
		} else {
			for (int i = 0; i < buf.length; i++) {
				buf[i] = (byte) (s & 0x00000000000000FF);
				s >>= 8; // 向右移8位
			}
		}

		return buf;
	}

	/**
	 * The decoded bytes must number at least 16: bytes 0 to 7 become sigLo and 8 to 15 sigHi,
	 * otherwise indexing runs past the end.
	 */
	public void setSig(String verStr) {
		byte[] sig = Base64.decode(verStr, 8);

		sigLo = byteArrayToLong(sig, 0);
		sigHi = byteArrayToLong(sig, 8);
	}

	/**
	 * Reverses setSig: sigLo fills bytes 0 to 7 and sigHi bytes 8 to 15 before encoding.
	 */
	public String getSig() {

		byte[] lo = longToByteArray(sigLo);
		byte[] hi = longToByteArray(sigHi);
		byte[] mergedArray = new byte[16];

		System.arraycopy(lo, 0, mergedArray, 0, 8);
		System.arraycopy(hi, 0, mergedArray, 8, 8);

		return Base64.encodeToString(mergedArray, 10);
	}

	public boolean hasSig() {
		return sigHi != 0 || sigLo != 0;
	}

	public void clearSig() {
		sigHi = 0;
		sigLo = 0;
	}
}
