package com.quararex.woa;

/**
 * 明文转换为url用的密文的编码器，以及处理http参数中某一项的函数。
 */
public class UrlParamCodec
{
    private static String cipherKey = "12345678901234567890";

    /**
     * 明文编码成密文。
     * 
     * @param param
     * @return
     */
    public static String encrypt(String param)
    {
        try
        {
            byte[] input = param.getBytes("GB2312");
            ByteCipher bc = new ByteCipher();
            String encrypted = bc.encrypt(input, cipherKey);
            return urlEncode(encrypted);
        }
        catch (Exception e)
        {
            // 基本不会到这里
            return null;
        }
    }

    /**
     * 从http参数串信息params中获取变量parameterName的数值。
     * 
     * @param params
     * @param parameterName
     * @param stopSymbol 终止符
     * @return 如果不存在一个叫做parameterName的变量，则返回空
     */
    public static String extractParam(String params, String parameterName,
            String stopSymbol)
    {
        int valuePos = params.toUpperCase().indexOf(
                parameterName.toUpperCase() + "=");
        if (valuePos < 0)
        {
            return null;
        }

        int startPos = valuePos + parameterName.length() + 1;
        int endPos = params.indexOf(stopSymbol, startPos);
        if (endPos < 0)
        {
            endPos = params.indexOf("\"}", startPos);
        }
        if (endPos < 0)
        {
            return params.substring(startPos);
        }
        return params.substring(startPos, endPos);
    }

    /**
     * 设置密钥。
     * 
     * @param key
     */
    public static void setKey(String key)
    {
        cipherKey = (key + "12345678901234567890").substring(0, 20);
    }

    /**
     * url编码函数。
     * 
     * @param msg
     * @return
     */
    public static String urlEncode(String msg)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < msg.length(); i++)
        {
            switch (msg.charAt(i))
            {
            case ' ':
                sb.append("%20");
                break;
            case '%':
                sb.append("%25");
                break;
            case '.':
                sb.append("%2E");
                break;
            case '/':
                sb.append("%2F");
                break;
            case '\\':
                sb.append("%5c");
                break;
            case '&':
                sb.append("%26");
                break;
            case ']':
                sb.append("%5d");
                break;
            case '[':
                sb.append("%5b");
                break;
            case '^':
                sb.append("%5e");
                break;
            case '~':
                sb.append("%73");
                break;
            case '=':
                sb.append("%3d");
                break;
            case '<':
                sb.append("%3c");
                break;
            case '>':
                sb.append("%3e");
                break;
            case '+':
                sb.append("%2b");
                break;
            case '\'':
                sb.append("%27");
                break;
            case '{':
                sb.append("%7b");
                break;
            case '}':
                sb.append("%7d");
                break;
            case '#':
                sb.append("%23");
                break;
            default:
                sb.append(msg.charAt(i));
            }
        }
        return sb.toString();
    }
}
