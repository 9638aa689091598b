package com.quararex.everbox.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task for transfers, run one at a time. doInBackground runs on the worker thread,
 * then doPostExecuteNotUI on the same thread, cancelled or not; onPostExecute (or onCancelled
 * when the task was cancelled), onPreExecute and onProgressUpdate run on the UI thread. A task
 * cancelled before it starts skips both background steps and only gets onCancelled.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    /** Runs on the worker thread right after doInBackground. */
    protected void doPostExecuteNotUI(Result result) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean wasRunning = !cancelled;
        cancelled = true;
        return wasRunning;
    }

    protected final void publishProgress(final Progress... values) {
        if (!cancelled) {
            handler.post(new Runnable() {
                public void run() {
                    onProgressUpdate(values);
                }
            });
        }
    }

    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        EXECUTOR.execute(new Runnable() {
            public void run() {
                Result result = null;
                if (!cancelled) {
                    result = doInBackground(params);
                    doPostExecuteNotUI(result);
                }
                final Result done = result;
                handler.post(new Runnable() {
                    public void run() {
                        if (cancelled)
                            onCancelled();
                        else
                            onPostExecute(done);
                    }
                });
            }
        });
        return this;
    }
}
