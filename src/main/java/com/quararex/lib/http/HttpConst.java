/*
 * Shared constants: task type codes that tasks store in their result maps under KEY_TASK_TYPE,
 * with download types 1 and 2.
 */
package com.quararex.lib.http;

public class HttpConst {
	public static final int    TASKTYPE_BEGIN         = 100;            	// 异步任务起始标记
	public static final String KEY_TASK_TYPE          = "tasktype";         // 返回结果类型(Map中不要用保留关键字start/total等)
	public static final int    TASKTYPE_DOWNLOADFILE  = 1;                  // 下载文件
	public static final int    TASKTYPE_DOWNLOADIMAGE = 2;                  // 下载图片
	
}
