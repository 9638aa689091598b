/*
 * Stand-in helper, not part of the app: the two text ciphers that the sign-in stand-ins reverse,
 * as the SDKs put them on the wire. DES: UTF-8 space-padded to 8-byte blocks, DES/ECB under the
 * key's first 8 bytes, upper-case hex. AES: GB2312 text, AES/ECB/PKCS5 under the key's first 16
 * bytes, Base64.
 */
package stubs;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class SdkCiphers {
    private SdkCiphers() {
    }

    /** The plain text, trimmed of its padding, or null when hex is no such cipher text. */
    static String decryptDes(String hex, String key) {
        try {
            return new String(cipher("DES/ECB/NoPadding", Cipher.DECRYPT_MODE, key, 8).doFinal(HexFormat.of().parseHex(hex)),
                    StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            return null;
        }
    }

    static String encryptDes(String text, String key) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(plain.length + 7) / 8 * 8];
            Arrays.fill(padded, (byte) ' ');
            System.arraycopy(plain, 0, padded, 0, plain.length);
            return HexFormat.of().withUpperCase().formatHex(cipher("DES/ECB/NoPadding", Cipher.ENCRYPT_MODE, key, 8).doFinal(padded));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when value is no such cipher text. */
    static String decryptAes(String value, String key) {
        try {
            return new String(cipher("AES/ECB/PKCS5Padding", Cipher.DECRYPT_MODE, key, 16).doFinal(Base64.getDecoder().decode(value)),
                    Charset.forName("GB2312"));
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(String transformation, int mode, String key, int keyLength) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), 0, keyLength, transformation.substring(0, 3)));
        return cipher;
    }
}
