/*
 * Lazily builds one cached thread pool and hands that same pool to every caller; synchronized so
 * racing first calls create only one.
 */
package com.braderio.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool for short background jobs.
 */
public class ThreadManager {
    private static ExecutorService normalPool;

    public static synchronized ExecutorService getNormalPool() {
        if (normalPool == null) {
            normalPool = Executors.newCachedThreadPool();
        }
        return normalPool;
    }
}
