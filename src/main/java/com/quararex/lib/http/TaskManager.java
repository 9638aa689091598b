/*
 * Queues asynchronous HTTP tasks and runs them in batches. PushTask tags each request with a fresh
 * cookie from a counter that starts at 1000, can reject a request whose task id is already
 * recorded, and appends it to a FIFO queue. SNBaseLib's timer calls ExecuteTaskReq, which starts
 * up to three queued tasks per tick and records each one under its cookie in mapTask. Entries
 * leave mapTask and listId through RemoveTask when a task finishes or is cancelled. Only AddCookie
 * is synchronized; the other members use the collections without locking.
 */
package com.quararex.lib.http;

import android.os.Bundle;
import android.util.Log;

import com.quararex.lib.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * http请求任务管理
 *
 */

public class TaskManager {
	//单例模式请求数据
	private static TaskManager manager = new TaskManager();  
	private Integer nCookie; // 每次创建AsyncTask对象时唯一标识一次查询请求
	
	private LinkedList<TaskData> reqList;              // 每个数据请求对象
	private Map<Integer, BaseAsyncTask> mapTask;              // 请求句柄对应正在执行的任务
	/**
	 * Holds the ids of tasks that are queued or running; duplicate checks scan this list, and
	 * RemoveTask drops one occurrence.
	 */
	private List<Long> listId;                       // 任务Id列表
	
	private TaskManager() {
		nCookie = 1000;
		reqList = new LinkedList<TaskData>();
		mapTask = new HashMap<Integer, BaseAsyncTask>();
	    listId = new ArrayList<Long>();
	}
	
	public static TaskManager getInstance() {
		return manager;
	}
	
	public void RemoveTask(int nCookie) {
		BaseAsyncTask task = mapTask.get(nCookie);
		if (task != null) {
			long nId = task.getId();
			// nId is a long, so it is boxed to Long and remove(Object) runs, removing the first
			// equal id rather than an element at an index.
			listId.remove(nId);
			mapTask.remove(nCookie);
		}
	}
	
	public BaseAsyncTask getTask(int nCookie) {
		return mapTask.get(nCookie);
	}
	//生成新的请求标识
	public synchronized Integer AddCookie() {
		manager.nCookie++; 
		return manager.nCookie;
	}
	//获取当前请求标识
	public Integer GetCookie() {
		return manager.nCookie;
	}
	//提交请求到请求队列
	public Integer PushTask(TaskData reqObj) {
		if (reqObj == null) {
			return 0;
		}
		
		// The cookie is drawn before the duplicate check, so a rejected request still advances the
		// counter; on a fresh manager the first call yields 1001.
		int nCookie = AddCookie();
		reqObj.nCookie = nCookie;
		
		long nId = Math.abs(reqObj.task.getId());
		if (reqObj.bAllowRepeated == false) {
			for (int j = 0; j < listId.size(); ++j) {
				if (nId == listId.get(j)) {
					// A return of 0 tells the caller the request was refused as a duplicate; a
					// null request also gets 0.
					return 0;
				}
			}
		}
		
		if (reqObj.nCookie == 0) {
			Log.d("SNLib", "Cookie:" + reqObj.nCookie);
		}
		
		reqList.offer(reqObj);
		listId.add(nId);
		
		return reqObj.nCookie;
	}
	//以已有的请求标识重新提交该任务
	public Integer ContinueTask(int nCookie, TaskData reqObj) {
		
		// Unlike PushTask, the id is used exactly as getId returns it, and no new cookie is drawn,
		// so the resumed task keeps the caller's cookie.
		long nId = reqObj.task.getId();
		if (reqObj.bAllowRepeated == false) {
			for (int j = 0; j < listId.size(); ++j) {
				if (nId == listId.get(j)) {
					return 0;
				}
			}
		}
		
		reqObj.nCookie = nCookie;
		reqList.offer(reqObj);
		listId.add(nId);
		
		return reqObj.nCookie;
	}
	//从请求队列中取出一个请求
	public TaskData PopTask() {
		if (reqList == null) return null;
		if (reqList.size() == 0) return null;
		
		TaskData taskObj = reqList.poll();
		if (taskObj == null) return null;
		
		return taskObj;
	}
	//执行请求
	private void ExecuteTask(TaskData taskData) {
		if (taskData != null) {
			if (taskData.nCookie == 0) {
				Log.d("SNLib", "Cookie:" + this.nCookie);
			}
			
			// The cookie travels as the second execute argument, which
			// BaseAsyncTask.doInBackground copies into its own nCookie.
			taskData.task.execute(taskData.params, taskData.nCookie);

			mapTask.put(taskData.nCookie, taskData.task); // 添加到map中
 			
			// Once the task is in mapTask, the TaskData drops its reference; getTask and
			// RemoveTask work from the map entry.
			taskData.task = null;
		}
	}
	//执行队列中等待的请求
	public void ExecuteTaskReq() {
		TaskData taskObj = null;
		// For example, with five queued requests one tick starts three, and the next tick 200 ms
		// later starts the remaining two.
		int nSendNum = 0;         // 每次监听只允许发送3个请求
		while(nSendNum < 3) {
			taskObj = PopTask();  
			if (taskObj == null) break;
			ExecuteTask(taskObj);
			
			nSendNum++;			
		}  
	}
	
	public static int addTask(BaseAsyncTask task, Bundle params, boolean bAllowRepeated) {		
		TaskData taskData = new TaskData(task, params);
		taskData.bAllowRepeated = bAllowRepeated;
		
		return TaskManager.getInstance().PushTask(taskData);
	}
	
	public static int continueTask(int nCookie, BaseAsyncTask task, Bundle params, boolean bAllowRepeated) {		
		TaskData taskData = new TaskData(task, params);
		taskData.bAllowRepeated = bAllowRepeated;
		
		return TaskManager.getInstance().ContinueTask(nCookie,taskData);
	}
}
