/*
 * Null-tolerant string and array checks used throughout the SDK. They differ in what counts as
 * empty. All of them treat null, "" and the literal "null" as empty; isNotBlank also rejects
 * whitespace-only text, and isEmptyOrNull also rejects exactly one space. getOrDefault reads an
 * array element with a fallback instead of throwing.
 */
package com.quararex.sdw.woa;

/**
 * String Utility class
 * 
 */
public class StringUtil {

	public static String getOrDefault(String[] array, int index) {
		if (StringUtil.isArrayEmpty(array)) {
			return "";
		}
		// An index past the end returns the last element instead of throwing: for {"0","msg"},
		// index 1 and index 5 both give "msg".
		if (array.length <= index) {
			return array[array.length - 1];
		}
		return array[index];
	}

	/**
	 * <ul>
	 * <li>StringUtil.isNotEmpty(null) = false</li>
	 * <li>StringUtil.isNotEmpty("") = false</li>
	 * <li>StringUtil.isNotEmpty("ab") = true</li>
	 * <li>StringUtil.isNotEmpty(" ") = true</li>
	 * </ul>
	 * 
	 * <p>
	 * Judge whether not empty, if <code>obj</code> is not null , and not empty
	 * string or it is not 'null' returns true
	 * </p>
	 * 
	 * 
	 * @param obj
	 *            Object to judge, may be null
	 * 
	 * @return <code>true</code> if input is not null and not empty string.
	 */
	public static boolean isNotEmpty(Object obj) {
		// Because obj may be of any type, only a String equal to "" or "null" counts as empty; " "
		// counts as not empty.
		if (obj == null || "".equals(obj) || "null".equals(obj)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * <p>
	 * Judge whether not blank.
	 * </p>
	 * <ul>
	 * <li>StringUtil.isNotBlank(null) = false</li>
	 * <li>StringUtil.isNotBlank("") = false</li>
	 * <li>StringUtil.isNotBlank(" ") = false</li>
	 * <li>StringUtil.isNotBlank("ab") = true</li>
	 * </ul>
	 * 
	 * @param value
	 *            string to be judged, may be null
	 * 
	 * @return <code>true</code> if input string is not null and not blank.
	 */
	public static boolean isNotBlank(String value) {
		if (value == null || "".equals(value) || "null".equals(value)) {
			return false;
		} else {
			// Whitespace-only text counts as blank, so "  " gives false.
			return value.trim().length() > 0;
		}
	}

	public static boolean isArrayNotEmpty(String[] strings) {
		if (strings == null || "".equals(strings) || "null".equals(strings)) {
			return false;
		} else {
			// A null or zero-length array counts as empty.
			return strings.length > 0;
		}
	}

	public static boolean isEmpty(Object obj) {
		return !isNotEmpty(obj);
	}

	public static boolean isEmptyOrNull(String value) {
		// Only a single space counts as empty here: " " gives true, while "  " or a tab gives
		// false.
		if (value == null || "".equals(value) || "null".equals(value) || " ".equals(value)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isArrayEmpty(String[] strings) {
		return !isArrayNotEmpty(strings);
	}

}
