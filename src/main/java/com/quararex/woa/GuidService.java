package com.quararex.woa;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GUID服务类。
 */
public class GuidService
{
	private static TimedKeyValue cachedGuid = null;

	private static String baseUrl = WoaConstants.activeHosts[0];

	private static String contextPath = "/woa";

	/**
	 * 获取GUID。
	 * 
	 * @return
	 */
	public static TimedKeyValue getGuid()
	{
		expireGuidIfStale();
		return cachedGuid;
	}

	/**
	 * 请求GUID，成功返回Guid和Key，失败返回NULL。
	 * 
	 * @param optype
	 * @return
	 */
	public static TimedKeyValue requestGuid(String optype)
	{
		String ismi = ConfigStore.getImsi();
		cachedGuid = null;

		if (StringUtils.isBlank(NetworkTypeUtil.getNetworkType2(LoginState.activity)))
		{
			LoginState.loginCode = -10801303;
			return null;
		}

		// 拼HTTP报文

		String requestUrl = contextPath + "/accquirguid/guid.shtm";

		String content = "";
		if (ismi != null)
		{
			content += "ismi=" + ismi;
			content += "&smsp="
					+ SmsLoginService.getServiceCenterNumber();
			content += "&spcode=" + SimUtil.getSimOperator2(LoginState.activity);
			content += "&appId=" + LoginState.appVersion;
			content += "&ostype=" + "a";
			content += "&optype=" + optype;

		}

		// 发送请求，最多两次

		int count = 2;
		while (count-- > 0)
		{
			String result = HttpStorageUtil.requestHttp(baseUrl, requestUrl,
					content, WapHttpClient.charset);

			// 解析结果

			if (result != null && result.length() > 0)
			{
				try
				{
					JSONObject jsonObj = new JSONObject(result);
					String resultCode = jsonObj.getString("resultCode");

					String ssn = null;
					String ssnlist = "";
					try
					{
                        ssn = jsonObj.getString("ssn");
                        ssnlist = jsonObj.getString("ssnlist");
                    }
					catch (JSONException e)
					{
					    ssn = null;
					}

					// 存储ssn
					if (ssn != null)
					{
						ConfigStore.saveSsnList(ssn, ssnlist);
					}

					try
					{
						long guidTime = jsonObj.getLong("guidtime");
						DataRecord.setTimeOffset(guidTime);
					}
					catch (Exception e)
					{
						// 不处理异常
					}

					if ("0".equals(resultCode))
					{
						String guid = jsonObj.getString("guid");
						String key = jsonObj.getString("key");

						// 添加缓存

						cachedGuid = new TimedKeyValue(guid, key);

						return cachedGuid;
					}
				}
				catch (JSONException e)
				{
					LogUtil.logErrorWithThrowable("GuidService", "获取guid出错: ", e);
					LoginState.loginCode = -10801306;
				}
			}
		}

		return null;
	}

	public static void clearGuid()
	{
		cachedGuid = null;
	}

	/**
	 * 删除过期的guid
	 */
	private static void expireGuidIfStale()
	{
		if (cachedGuid != null)
		{
			long guidTimeout = SdkConfig.getTimeoutGuid();
			if (System.currentTimeMillis() - cachedGuid.getTimestamp() >= guidTimeout)
			{
				cachedGuid = null;
			}
		}
	}
}
