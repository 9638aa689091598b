/*
 * Converts between bytes and uppercase hex text, and prepares strings for request parameters by
 * encrypting them with a shared static key and then percent-escaping the result. The key starts as
 * a fixed 20-character value and is replaced through setKey. Every later encryptUrlSafe call in
 * the process uses whichever key was set last.
 */
package com.quararex.sdw.woa;

public class Base64Util {
  private static String key = "12345678901234567890";

  /**
   * The byte is promoted to a sign-extended int before shifting, so both nibbles are masked with
   * 0x0F; for example -1 (0xFF) yields "FF".
   */
  public static final String byteToHex(byte b) {
    char[] Digit = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
        'F' };
    char[] ob = new char[2];
    ob[0] = Digit[(b >>> 4) & 0X0F];
    ob[1] = Digit[b & 0X0F];
    return new String(ob);
  }


  public static final String bytesToHex(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      sb.append(Base64Util.byteToHex(bytes[i]));
    }
    return sb.toString();
  }

  /**
   * Each pair of hex digits becomes one byte, so "1A2B" yields two bytes; an odd digit count
   * throws before any decoding.
   */
  public static byte[] hexToBytes(String hex) {
    if (hex.length() % 2 != 0)
      throw new RuntimeException("Uneven number(" + hex.length() + ") of hex digits passed to hex2byte.");

    return hexDecode(hex.getBytes(), 0, hex.length() >> 1);
  }

  public static byte[] hexDecode(byte[] hexstring, int offset, int length) {
    byte[] data = new byte[length];

    // Even positions fill the high nibble and odd positions the low one, ORed into the zeroed
    // array: "1A" gives (1 << 4) | 10 = 26.
    for (int i = 0; i < length * 2; i++) {
      int shift = (i % 2 == 1) ? 0 : 4;
      data[i >> 1] |= Character.digit((char) hexstring[offset + i], 16) << shift;
    }

    return data;
  }

  /**
   * Encodes the text as GB2312, encrypts it with the current key, then escapes the cipher text.
   * Any exception, including one from a null argument, is swallowed and null is returned.
   */
  public static String encryptUrlSafe(String s) {
    String str = null;
    try {
      StringEncryptor encryptor = new StringEncryptor();
      String encryptData = encryptor.encrypt(s.getBytes("GB2312"), key);
      str = urlEncode(encryptData);

    } catch (Exception e) {

    }
    return str;
  }

  

  public static void setKey(String nKey) {
    // Pads with the digit string and cuts to 20 characters, so the key is always exactly 20 long:
    // "abc" becomes "abc12345678901234567", and longer input is truncated.
    key = (nKey + "12345678901234567890").substring(0, 20);
  }

  /**
   * Only the listed characters are replaced with percent escapes; every other character, including
   * non-ASCII, is copied unchanged, so "a+b=" becomes "a%2bb%3d".
   */
  public static String urlEncode(String para) {
    StringBuffer str = new StringBuffer();
    for (int i = 0; i < para.length(); i++) {

      char t = para.charAt(i);
      switch (t) {
      case '+':
        str.append("%2b");
        break;
      case '=':
        str.append("%3d");
        break;
      case '^':
        str.append("%5e");
        break;
      case '#':
        str.append("%23");
        break;

      case '{':
        str.append("%7b");
        break;
      case '}':
        str.append("%7d");
        break;
      case '[':
        str.append("%5b");
        break;
      case ']':
        str.append("%5d");
        break;
      case '%':
        str.append("%25");
        break;
      case '&':
        str.append("%26");
        break;
      case '\\':
        str.append("%5c");
        break;
      case '<':
        str.append("%3c");
        break;
      case '>':
        str.append("%3e");
        break;
      case '~':
        str.append("%73");
        break;
      case '/':
        str.append("%2F");
        break;
      case '.':
        str.append("%2E");
        break;
    	case '\'':
    		str.append("%27");
    		break;
    	case ' ':
    		str.append("%20");
    		break;
      default:
        str.append(para.charAt(i));
        break;

      }
    }
    return str.toString();
  }

}
