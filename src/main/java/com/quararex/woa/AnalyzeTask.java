package com.quararex.woa;

import android.content.Context;

import org.json.JSONObject;

/**
 * Task of sending message to server.
 */
final class AnalyzeTask implements Runnable {
    // Lock object for synchronization
    private static final Object lock = new Object();

    /** The analyzing agent */
    private AnalyticsAgent agent;

    /** The context application context */
    private Context context;

    /** Message in JSON format. */
    private JSONObject json;

    /**
     * Create a new AnalyzeTask instance, this kind of task is executed
     * in a different thread.
     */
    AnalyzeTask(AnalyticsAgent agent, Context context, JSONObject jsonObj) {
        this.agent = AnalyticsAgent.INSTANCE;
        this.context = context;
        json = jsonObj;
    }

    /**
     * 按消息类型分发处理
     */
    @Override
    public void run() {
        if (json != null && json.length() > 0) {
            try {
                if (json.getString(Keys.TYPE_KEY) == Keys.TYPE_START) {
                    synchronized (lock) {
                        agent.sendMessage(context, json);
                    }
                } else if (json.getString(Keys.TYPE_KEY) == Keys.TYPE_FLUSH) {
                    synchronized (lock) {
                        agent.flushCache(context, json);
                    }
                } else {
                    synchronized (lock) {
                        agent.flushCache(context, json);
                    }
                }
            } catch (Exception ex) {
                LogUtil.logError("SDOAnalyzeAgent", ex.getMessage());
            }
        }
    }
}
