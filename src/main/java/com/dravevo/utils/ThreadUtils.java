package com.dravevo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background executors.
 */
public class ThreadUtils {

    private static ExecutorService sSinglePool;

    /** One background thread: tasks run one after another, in the order given. */
    public static synchronized ExecutorService getSinglePool() {
        if (sSinglePool == null || sSinglePool.isShutdown()) {
            sSinglePool = Executors.newSingleThreadExecutor();
        }
        return sSinglePool;
    }
}
