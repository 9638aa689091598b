/*
 * Serves localized text from the shared stringMap. The map is filled lazily from the English or
 * the Chinese strings file, chosen by AppConfig.englishLanguage, plus the common styles file, and
 * later calls are answered from that map.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import java.util.HashMap;

/**
 * 获取语言的资源文件中字符串信息
 * 
 */
public class LocalizedStrings extends StringResources {

	public static boolean needsReset = true;

	public static String getString(String _key, Context _context) {
		// Setting needsReset to true makes the next call discard the map and reload it under the
		// current language flag; the flag starts true, so the first call always loads.
		if (needsReset) {
			stringMap = null;
			needsReset = false;
		}

		if (stringMap == null) {
			stringMap = new HashMap<String, String>();
			if (AppConfig.englishLanguage) {
				loadStrings(_context,"values/strings-en.xml");
			} else {
				loadStrings(_context,"values/strings-ch.xml");
			}
			// 公用的样式 styles.xml
			loadStrings(_context,"values/styles.xml");
		}
		// A key found in neither file yields null.
		return (String) stringMap.get(_key);
	}
}
