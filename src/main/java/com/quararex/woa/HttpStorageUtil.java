package com.quararex.woa;

/**
 * 访问HTTP服务器工具方法
 * 
 */
public class HttpStorageUtil {
    /**
     * 访问HTTP服务器，返回字符串内容
     * 
     * @param host
     *            服务器地址
     * @param requestUri
     *            请求URI
     * @param requestParams
     *            请求参数
     * @param charset
     *            应答数据编码
     * @return 返回文本数据
     */
    public static String requestHttp(String host, String requestUri, String requestParams, String charset) {
        LogUtil.logInfo("StorageUtil", "HOST[" + host + "]PATH[" + requestUri + "]REQ[" + requestParams + "]");
        WapHttpClient httpClient = new WapHttpClient(host, charset);
        return httpClient.fetchText(requestUri, requestParams);
    }
}
