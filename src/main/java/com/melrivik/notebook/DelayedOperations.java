package com.melrivik.notebook;

import android.os.Handler;

import java.util.HashSet;

/**
 * Posts runnables to a handler and remembers them, so that all of them can be dropped at once.
 */
public class DelayedOperations {

    private final Handler mHandler;

    private final HashSet<Runnable> mPosted = new HashSet<Runnable>();

    public DelayedOperations(Handler handler) {
        mHandler = handler;
    }

    public void post(Runnable runnable) {
        mPosted.add(runnable);
        mHandler.post(runnable);
    }

    public void removeCallbacks(Runnable runnable) {
        mPosted.remove(runnable);
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Drops every runnable posted through this instance that has not run yet.
     */
    public void removeCallbacks() {
        for (Runnable runnable : mPosted) {
            mHandler.removeCallbacks(runnable);
        }
        mPosted.clear();
    }
}
