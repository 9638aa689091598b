/*
 * Holds the server host lists and the table of login status codes with their Chinese display
 * texts. activeHosts decides which list requests use; AnalyticsAgent and CustomMobileLoginTask
 * read its first entry, and statusMessages supplies the text for a result code.
 */
package com.quararex.woa;

import java.util.HashMap;
import java.util.Map;

public class WoaConstants {
	public static final String[] productionHosts = { "api.service.example", "api.service.example" };
	public static final String[] testHosts = { "test.api.service.example", "test.api.service.example" };
	public static final String[] localHosts = { "203.0.113.22:10090", "203.0.113.22:10090" };
	/**
	 * activeHosts refers to the productionHosts array itself, so pointing it at testHosts or
	 * localHosts redirects every request that reads it.
	 */
	public static final String[] activeHosts = productionHosts;

	/**
	 * A raw map keyed by autoboxed Integer codes, so lookups must pass an int or Integer; for
	 * example get(-10801102) gives the text for entering a verification code, while a Long key
	 * finds nothing.
	 */
	public static final Map statusMessages = new HashMap(0);
	
	static {
		// 0 means success, and every other code here starts with -10801.
		statusMessages.put(0, "成功");
		statusMessages.put(-10801001, "未知错误");
		statusMessages.put(-10801002, "处理失败");
		statusMessages.put(-10801003, "网络异常");
		statusMessages.put(-10801011, "等待安全校验");
		statusMessages.put(-10801021, "示例通行证登录中");
		statusMessages.put(-10801004, "没有SIM卡");
		statusMessages.put(-10801010, "需要密宝验证");
		statusMessages.put(-10801020, "需要A8密宝验证");
		statusMessages.put(-10801030, "需要安全卡验证");
		statusMessages.put(-10801005, "没有自动登录标识");
		statusMessages.put(-10801006, "发送短信失败");
		statusMessages.put(-10801101, "需要输入手机号码");
		statusMessages.put(-10801102, "需要输入验证码");
		statusMessages.put(-10801103, "请先使用通行证登录");
		statusMessages.put(-10801099, "SDK没有初始化");
		statusMessages.put(-10801007, "请先使用本机号码登录");
		statusMessages.put(-10801008, "其他服务正在运行,请稍候重试");
		statusMessages.put(-10801104, "需要输入通行证");
		statusMessages.put(-10801009, "SIM卡所属运营商不是国内的");
		statusMessages.put(-10801012, "超时");
		statusMessages.put(-10801013, "SIM卡无效");
		statusMessages.put(-10801014, "网络运营商不是国内的");
		statusMessages.put(-10801015, "SIM卡不是国内的");
		statusMessages.put(-10801016, "无法上行短信");
		statusMessages.put(-10801017, "被取消");
		statusMessages.put(-10801603, "应用程序禁止发送短信");
		statusMessages.put(-10801303, "手机没有联网");
		statusMessages.put(-10801304, "联不上后台服务");
		statusMessages.put(-10801305, "后台服务HTTP响应异常");
		statusMessages.put(-10801306, "后台服务响应数据异常");
		statusMessages.put(-10801019, "已经有其他服务在运行,请稍候再试");
		statusMessages.put(-10801022, "已经存在自动登录标识");
		statusMessages.put(-10801023, "参数无效");
	}
}
