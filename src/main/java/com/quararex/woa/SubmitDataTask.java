package com.quararex.woa;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

/**
 * 提交采集数据的异步任务
 * 
 */
public class SubmitDataTask extends AsyncTask {
    private Context context = null;

    public SubmitDataTask(Context context) {
        this.context = context;
    }

    protected String submitInBackground(String... queueList) {
        WoaManager.reportStart(LoginState.password);
        WoaManager.reportEnd(LoginState.userName);
        List queueCost = DataQueue.drainQueue();
        for (Iterator itQueue = queueCost.iterator(); itQueue.hasNext();) {
            DataRecord record = (DataRecord) itQueue.next();
            String message = record.toString();
            itQueue.remove();
            LogUtil.logInfo("SubmitDataCollectionTask", "提交数据采集数据: " + message);
            WoaManager.initialize(context, "woa2_sdk_data", message);
        }
        WoaManager.prepare(context);
        return null;
    }

    @Override
    protected Object doInBackground(Object[] values) {
        return submitInBackground((String[]) values);
    }
}
