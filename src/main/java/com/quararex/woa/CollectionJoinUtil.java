package com.quararex.woa;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 集合处理
 * 
 */
public class CollectionJoinUtil {
	public static String join(List list, String delim) {
		StringBuffer sbStr = new StringBuffer("");
		if (list == null) {
			return sbStr.toString();
		}
		int i = 0;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj.toString() == null || obj.toString().trim().length() == 0)
				continue;
			if (i > 0) {
				sbStr.append(delim);
			}
			sbStr.append(obj.toString());
			i++;
		}
		return sbStr.toString();
	}

	public static String join(Set list, String delim) {
		StringBuffer sbStr = new StringBuffer("");
		if (list == null) {
			return sbStr.toString();
		}
		int i = 0;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj.toString() == null || obj.toString().trim().length() == 0)
				continue;
			if (i > 0) {
				sbStr.append(delim);
			}
			sbStr.append(obj.toString());
			i++;
		}
		return sbStr.toString();
	}
}
