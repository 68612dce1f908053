package com.sysato.task;

import android.content.Context;
import android.util.Log;

/**
 * A piece of background work run by TaskUtils. work() runs on a worker thread; if it throws,
 * onError() is called on the same thread. A task cancelled before it starts never runs.
 */
public abstract class AbstractTask implements Runnable {

    private static final String TAG = "AbstractTask";

    protected Context mContext;

    private volatile boolean mCancelled;

    public AbstractTask() {
    }

    public AbstractTask(Context context) {
        mContext = context;
    }

    protected abstract void work();

    protected void onError() {
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        if (mCancelled) {
            return;
        }
        try {
            work();
        } catch (Throwable e) {
            Log.e(TAG, "task failed", e);
            try {
                onError();
            } catch (Throwable e2) {
                Log.e(TAG, "onError failed", e2);
            }
        }
    }
}
