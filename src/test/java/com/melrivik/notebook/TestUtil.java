package com.melrivik.notebook;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets background work (loaders, AsyncTasks, GlobalThreadPool) finish and its results reach the
 * main looper.
 */
class TestUtil {

    static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
