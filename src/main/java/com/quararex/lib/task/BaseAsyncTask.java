/*
 * Base AsyncTask for the library's requests. doInBackground expects the two arguments TaskManager
 * passes, a Bundle or null followed by the Integer cookie, and hands the work to doTask. It then
 * runs the returned map through process and checkResponse, so the map carries tasktype, errcode
 * and errmsg. onPostExecute gives a non-null map to the weakly held callback on the main thread
 * and removes the task from TaskManager by its cookie. Subclasses override doTask, process and
 * getCustomErrMsg.
 */
package com.quararex.lib.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.quararex.lib.http.HttpConst;
import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class BaseAsyncTask extends AsyncTask<Object, Object, Object> {

    /**
     * The weak reference lets the callback's owner be collected; once the owner is gone, results
     * are dropped without a callback.
     */
    protected WeakReference<ICallBack> objCallBack = null;
    /**
     * doInBackground overwrites this with the cookie TaskManager assigned; the default applies
     * only when no Integer cookie is passed.
     */
    protected int nCookie = 1000;                                      // 每次HttpRequest请求对应的Id
    protected long nId;                                         // 任务对象唯一值
    protected Bundle mParams = null;
    protected int nTaskType = -1;                               // 异步任务类型标识
    protected Context context;

    public BaseAsyncTask(Context context, ICallBack callback) {
        this.context = context;
        objCallBack = new WeakReference<ICallBack>(callback);
    }

    public ICallBack getCallBack() {
        if (this.objCallBack == null || this.objCallBack.get() == null)
            return null;
        return this.objCallBack.get();
    }

    public void cancelTask() {
        // A cancelled AsyncTask does not reach onPostExecute, so the TaskManager entry is removed
        // here instead.
        cancel(true);
        TaskManager.getInstance().RemoveTask(nCookie);
    }

    // 生成随机的任务Id
    public long getId() {
        // The first call draws a random id and later calls return the same one;
        // Math.abs(Long.MIN_VALUE) stays negative, so a negative id is possible.
        if (nId == 0) {
            Random r = new Random();
            nId = Math.abs(r.nextLong());
        }
        return nId;
    }

    public void setTaskType(int nTaskType) {
        this.nTaskType = nTaskType;
    }

    protected boolean checkParams(Object[] params)
    {
        // For example, execute(bundle, 1001) and execute(null, 1001) pass, while execute(bundle)
        // or execute("x", 1001) fail.
        if (2 != params.length)
            return false;
        if (null == params[0] || Bundle.class.isInstance(params[0]))
            return true;
        return false;
    }

    @Override
    protected Map<String, Object> doInBackground(Object... params) {
        Map<String, Object> mapData = null;
        if (!checkParams(params)) {
            mapData = new HashMap<String, Object>();
            setErr(HttpUtil.ERROR_SUCCESS, mapData);
            // This overwrites the errcode set just above, and this map skips process, so it
            // carries no tasktype.
            mapData.put("errcode", HttpUtil.ERROR_INVALID_PARAM); // 参数错误
            return mapData;
        }

        if (null != params[1] && Integer.class.isInstance(params[1])) {
            nCookie = (Integer) params[1];
        }

        mapData = doTask(params);

        return process(mapData);
    }

    /**
     * 委托方法，将具体操作交给子类执行.
     */
    protected Map<String, Object> doTask(Object[] params) {
        // The base returns null, which process passes through unchanged, so onPostExecute makes no
        // callback.
        return null;
    }

    /**
     * 委托方法，将具体错误提示交给子类返回具体错误信息.
     * @param nError 错误号
     */
    protected String getCustomErrMsg(int nError) {
        return null;
    }

    /**
     * 检测返回结果，设置任务类型及错误信息.
     */
    protected Map<String, Object> checkResponse(Map<String, Object> mapData) {
        if (null == mapData) return null;

        mapData.put(HttpConst.KEY_TASK_TYPE, nTaskType);
        // 对后台返回的数据进行分析
        Integer nError = (Integer) mapData.get("errcode");
        if (nError == null) {
            // A result with no errcode is treated as a malformed response.
            nError = HttpUtil.ERROR_UNKNOWN; // 返回数据格式错误
        }

        // 将请求的错误号进行转化,请求为1时,默认是成功
        if (nError != HttpUtil.ERROR_SUCCESS) {
            // Either branch rewrites errcode and fills errmsg for the resolved code.
            setErr(nError, mapData);
        } else {
            setErr(HttpUtil.ERROR_SUCCESS, mapData);
        }

        return mapData;
    }

    /**
     * 处理任务结果，子类可重写.
     */
    protected Map<String, Object> process(Map<String, Object> mapData) {
        return checkResponse(mapData);
    }

    /**
     * 将错误号及对应的错误描述写入结果
     */
    protected void setErr(int nError, Map<String, Object> mapData) {
        if (null != mapData) {
            mapData.put("errcode", nError);

            String errmsg = HttpUtil.getErrorDesc(nError);
            // Codes that HttpUtil has no text for fall back to the subclass; the base returns
            // null, so errmsg can be null.
            if (null == errmsg || errmsg.equals("")) {
                errmsg = getCustomErrMsg(nError);
            }
            mapData.put("errmsg", errmsg);
        }
    }
    /**
     * 任务结束后，通过设置的回调函数返回数据.
     */
    @Override
    protected void onPostExecute(Object result) {
        // A null result skips the callback, but the task is still removed from TaskManager below.
        if (getCallBack()!= null && result != null) {
            getCallBack().doCallBack((Map<String, Object>) result);
        }
        TaskManager.getInstance().RemoveTask(nCookie);
    }
}
