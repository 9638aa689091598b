/*
 * Measures elapsed time between named points. startTimer records the current millisecond time
 * under a flag, and logElapsed logs the difference for the same key. The map is static and shared
 * by all callers.
 */
package com.quararex.sdw.woa;

import java.util.HashMap;
import java.util.Map;

public class TimeUtil {
	
	private static Map times = new HashMap();
	
	public static void startTimer(String flag){
		long t = System.currentTimeMillis();
		times.put(flag,t);
	}
	
	/**
	 * msg is the key given to startTimer. For example, a start at 1000 ms and this call at 1250 ms
	 * logs 250. A key never started unboxes null, and the resulting exception is caught and
	 * logged.
	 */
	public static void logElapsed(String msg){
		long now = System.currentTimeMillis();
		long lastTime = 0L;
		try {
			lastTime = (Long)times.get(msg);
			LogUtil.debug("TimeUtil",  "Times    " + msg +" :=="+(now-lastTime));
		} catch (Exception e) {
			LogUtil.debug("TimeUtil", "Times stat   " + e.getMessage());
		}
	}
	
}
