package com.quararex.woa;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64编码，以及通行证参数的加密（AES，密钥取20位KeyWord的前16字节，结果Base64）
 */
public class ByteCipher {
  public static String encode(byte[] bytes, int len) {
    return Base64.encodeToString(bytes, 0, len, Base64.NO_WRAP);
  }

  public String encrypt(byte[] input, String key) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), 0, 16, "AES"));
    byte[] out = cipher.doFinal(input);
    return encode(out, out.length);
  }
}
