package com.sysato.task;

import android.os.AsyncTask;

public class AsyncTaskExecutor {

    /** Runs the task on the shared pool, so it does not wait behind other AsyncTasks. */
    @SafeVarargs
    public static <P> void executeConcurrently(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
