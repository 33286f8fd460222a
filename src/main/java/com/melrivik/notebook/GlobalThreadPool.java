/*
 * Lazily creates one shared fixed pool of ten threads. The synchronized getter ensures that
 * concurrent first calls create only one pool.
 */
package com.melrivik.notebook;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GlobalThreadPool {

    private static ExecutorService mThreadPool = null;
    private GlobalThreadPool() {
    }

    public static synchronized ExecutorService getThreadPool() {
        if (mThreadPool == null) {
            mThreadPool = Executors.newFixedThreadPool(10);
        }
        return mThreadPool;
    }
}
