package com.quararex.everbox.task;

import android.os.Handler;
import android.os.Looper;

import com.quararex.everbox.utils.AppChange;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A background task queued on the shared priority pool (one worker, higher priority first).
 * doInBackground runs on the worker; onPostExecute, or onCancelled for a cancelled task, on the
 * UI thread. As an Observer it cancels itself when the app exits (an AppChange with isExit).
 */
public abstract class PriorityAsyncTask<Params, Progress, Result> implements Observer {

    private static final PriorityThreadPoolExecutor threadPool = new PriorityThreadPoolExecutor();

    private static final AtomicLong lastPriority = new AtomicLong();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean invoked = new AtomicBoolean(false);

    private final PriorityTask<Result> futureTask;

    private volatile boolean cancelled = false;

    private Params[] params;

    public PriorityAsyncTask(long priority) {
        futureTask = new PriorityTask<Result>(priority, new Callable<Result>() {
            public Result call() {
                invoked.set(true);
                Result result = doInBackground(params);
                postResult(result);
                return result;
            }
        }) {
            @Override
            protected void done() {
                // A task cancelled while still queued never runs its callable.
                if (!invoked.get())
                    postResult(null);
            }
        };
    }

    /** Each call gives a higher priority than the last, so the newest request runs first. */
    public static long generatePriority() {
        return lastPriority.incrementAndGet();
    }

    public static ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    /** The Runnable that execute() queues on the pool. */
    public PriorityTask<Result> getFutureTask() {
        return futureTask;
    }

    public boolean taskCancelled() {
        return cancelled;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return futureTask.cancel(mayInterruptIfRunning);
    }

    public final PriorityAsyncTask<Params, Progress, Result> execute(Params... params) {
        this.params = params;
        onPreExecute();
        threadPool.execute(futureTask);
        return this;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof AppChange && ((AppChange) data).isExit())
            cancel(false);
    }

    private void postResult(final Result result) {
        handler.post(new Runnable() {
            public void run() {
                if (cancelled)
                    onCancelled();
                else
                    onPostExecute(result);
            }
        });
    }
}
