/*
 * Gathers small static helpers for the payment flow: random digit and order-number strings, a
 * logged UUID, and screen sizes read from the display metrics. It also finds a carrier id by
 * falling back from the temporary cache to the permanent cache to DeviceInfo3 to the network
 * operator string, and checks phone numbers and whether the SIM looks to be from mainland China.
 * Apart from the logEnabled flag the helpers share no state, and each can be called on its own.
 */
package com.quararex.sdw.woa;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OAUtil {
	public static boolean logEnabled = true;

	/**
	 * 生成6位随机数
	 * */
	public static String randomDigits() {
		// Math.random() gives a string such as "0.7364921058", and the six characters after the
		// leading "0." are returned, here "736492".
		String random = String.valueOf(Math.random());
		return random.substring(2, 8);
	}

	/**
	 * 运营商编码
	 * */
	public static String getCarrierId(Context activity) {
		// Starts empty and is overwritten by each source in turn. The result may also be null if a
		// cache lookup returns null and every later step fails.
		String carrierId = "";
		try {
			carrierId = (String) CacheUtil.getTempData("carriersId");
			// Each later source is consulted only when the one before gave an empty or null value,
			// so a cached temporary value always wins.
			if (StringUtil.isEmptyOrNull(carrierId)) {
				carrierId = CacheUtil.getPermanentData(activity,
						"carriersId");
				if (StringUtil.isEmptyOrNull(carrierId)) {
					carrierId = DeviceInfo3.getCarrierId(activity);
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		// This step sits in its own try, so a failure in the cache lookups still leaves this
		// fallback to run.
		try {
			if (StringUtil.isEmptyOrNull(carrierId)) {
				TelephonyManager telMgr = (TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				String networkOperator = telMgr.getNetworkOperator();
				// Takes the two characters that follow the first three of the operator string, so
				// "46001" gives "01". A string shorter than five characters throws and is logged,
				// leaving carrierId as it was.
				carrierId = networkOperator.substring(3, 5);
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}
		return carrierId;
	}

	/**
	 * 验证手机号的合法性
	 * */
	public static boolean isMobileNumber(String mobilePhoneNumber) {
		// The whole string must be a 1 followed by exactly ten digits, so "13812345678" passes
		// while "+8613812345678" and "1381234567" fail.
		Pattern pt = Pattern.compile("1\\d{10}");
		Matcher mc = pt.matcher(mobilePhoneNumber);
		return mc.matches();
	}

	public static int getScreenWidth(Context activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Builds "WOA", then the current time in milliseconds, then the last six characters of a
	 * random double's string. For a random value printed as "0.5138274906123" the suffix is
	 * "906123".
	 */
	public static String createOrderNumber() {
		String random = String.valueOf(Math.random());
		int length = random.length();
		// last six characters of the random value
		String rd = random.subSequence(length - 6, length).toString();
		String prefix = String.valueOf(System.currentTimeMillis());
		return "WOA" + prefix + rd;
	}

	public static int getScreenHeight(Context activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Joins width and height with a bar, so a 720 by 1280 display gives "720|1280".
	 */
	public static String getScreenSize(Context activity) {
		int width = getScreenWidth(activity);
		int height = getScreenHeight(activity);

		StringBuilder sbBuilder = new StringBuilder();
		sbBuilder.append(width).append("|").append(height);
		return sbBuilder.toString();
	}

	/**
	 * 生产第四版的随机uuid并打印uuid的版本和 variant
	 */
	public static String generateUuid() {
		// Logs the new value with its version and variant before returning the same string.
		UUID uuid = UUID.randomUUID();
		LogUtil.info("OAUtil", "Random UUID String " + uuid.toString());
		LogUtil.info("OAUtil", "UUID version  = " + uuid.version());
		LogUtil.info("OAUtil", "UUID variant       = " + uuid.variant());
		return uuid.toString();
	}

	/**
	 * 是否是大陆手机卡
	 */
	public static boolean isChineseSim(Context context) {
		// Stays false unless a check below sets it. An exception anywhere in the block, including
		// one from a missing TelephonyManager, also ends in false.
		boolean isChina = false;
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			String simISO = telMgr.getSimCountryIso();
			LogUtil.debug("OAUtil", "==================simISO:" + simISO);

			String simOperator = telMgr.getSimOperator();
			LogUtil.debug("OAUtil", "==================simOperator:"
					+ simOperator);

			String networkOperator = telMgr.getNetworkOperator();
			LogUtil.debug("OAUtil", "==================networkOperator:"
					+ networkOperator);

			LogUtil.error("OAUtil", "check country simISO: " + simISO
					+ ";simOperator: " + simOperator + ";networkOperator "
					+ networkOperator);

			// A non-empty network operator that starts with a digit decides on its own: if it does
			// not start with 460, the answer is false before the SIM fields are weighed. Only when
			// that test does not settle it does a SIM operator starting with 460 give true, or
			// failing that a SIM ISO starting with lowercase "cn"; an upper-case "CN" would not
			// match.
			if (!StringUtil.isEmptyOrNull(networkOperator)
					&& Character.isDigit(networkOperator.charAt(0)) && !networkOperator
							.startsWith("460")) {
				return isChina;
			} else if (StringUtil.isNotBlank(simOperator)
					&& simOperator.startsWith("460")) {
				isChina = true;
			} else if (StringUtil.isNotBlank(simISO) && simISO.startsWith("cn")) {
				isChina = true;
			}
		} catch (Exception e) {
			isChina = false;
			LogUtil.printStackTrace(e);
		}
		return isChina;
	}

}
