package com.sysato.task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the main thread. Tasks under the same key run one after another, in the order
 * they were given; tasks under different keys run in parallel.
 */
public class TaskUtils {

    private static final String DEFAULT_KEY = "default";

    private static final Map<String, ExecutorService> sQueues = new HashMap<String, ExecutorService>();

    public static void executeTask(AbstractTask task) {
        executeTask(DEFAULT_KEY, task);
    }

    public static void executeTask(String key, AbstractTask task) {
        ExecutorService queue;
        synchronized (sQueues) {
            queue = sQueues.get(key);
            if (queue == null) {
                queue = Executors.newSingleThreadExecutor();
                sQueues.put(key, queue);
            }
        }
        queue.execute(task);
    }
}
