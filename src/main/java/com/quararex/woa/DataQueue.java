package com.quararex.woa;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据采集入队出队实现
 * 采集数据会累积在该队列中，提交内容会出队，并出现在提交的网络数据中
 */
public class DataQueue {

    private final static List queue = new ArrayList(0);

    /**
     * 将队列中的数据拷贝出来，同时删除队列中的数据
     * 
     * @return 队列中的数据
     */
    public static List drainQueue() {
        List copy = new ArrayList();
        synchronized (queue) {
            if (queue != null) {
                for (Iterator itQueue = queue.iterator(); itQueue.hasNext();) {
                    DataRecord record = (DataRecord) itQueue.next();
                    copy.add(record);
                    itQueue.remove();
                }
            }
            queue.notifyAll();
        }
        return copy;
    }

    /**
     * 加入一条记录到队列中
     * 
     * @param record
     *            记录
     */
    public static void enqueue(Context context, DataRecord record) {
        if (context != null && record != null) {
            synchronized (queue) {
                queue.add(record);
                queue.notifyAll();
            }
        }
    }

    /**
     * 加入一条记录到队列中，并立即提交
     * 
     * @param record
     *            记录
     */
    public static void enqueueAndSubmit(Context context, DataRecord record) {
        if (context != null) {
            synchronized (queue) {
                queue.add(record);
                queue.notifyAll();
            }
            new SubmitDataTask(context).execute(new String[0]);
        }
    }
}
