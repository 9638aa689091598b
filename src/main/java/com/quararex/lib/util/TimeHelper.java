package com.quararex.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {
	/**
	 * get the local time of now
	 * 
	 * @param strFormat
	 * @return string
	 */
	public static String getNow(String strFormat) {
		// A null or empty format falls back to the 24-hour "yyyy-MM-dd HH:mm:ss", in the default
		// locale and time zone.
		if (strFormat == null || "".equals(strFormat))
			strFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		Date curDate = new Date();
		return sdf.format(curDate);
	}
	
	/**
	 * String to Date
	 * 
	 * @param strDate
	 * @param strFormat
	 * @return date
	 */
	public static Date stringToDate(String strDate, String strFormat) {
		if (strDate == null)
			return null;
		if (strFormat == null || "".equals(strFormat))
			strFormat = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		Date date = null;
		try {
			// Unparseable input is logged and yields null.
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Date to String
	 * 
	 * @param strDate
	 * @param strFormat
	 * @return string
	 */
	public static String dateToString(Date strDate, String strFormat) {
		if (strDate == null)
			return null;
		if (strFormat == null || "".equals(strFormat))
			strFormat = "yyyy年MM月dd日 hh点:mm分:ss秒";
		SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
		return sdf.format(strDate);
	}

	/**
	 * int to date
	 * 
	 * @param lDate
	 * @return date
	 */
	public static Date intToDate(long lDate) {
		// lDate is in milliseconds since the epoch, not seconds.
		return new Date(lDate);
	}
}
