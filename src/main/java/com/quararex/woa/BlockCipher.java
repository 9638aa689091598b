package com.quararex.woa;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 8字节分组加解密（DES），协议参数用guid的key加密
 */
public class BlockCipher {
  /**
   * @param key
   *            密钥，取前8字节
   * @param block
   *            8字节数据
   * @param mode
   *            1加密，0解密
   */
  public byte[] process(byte[] key, byte[] block, int mode) throws Exception {
    Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
    cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
        SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
    return cipher.doFinal(block);
  }
}
