/*
 * startup must be called before tasks are added, since mRunning starts false and a task that runs
 * while it is false returns without decoding. setPause holds queued tasks in a wait on mPauseLock,
 * and shutdown clears mRunning before waking them, so woken tasks return. A decoded image is put
 * into mCache before its message is sent, so the handler's thread can already read it there.
 */
package com.melrivik.notebook.imageCache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;

import com.melrivik.notebook.GlobalThreadPool;
import com.melrivik.notebook.R;
import com.melrivik.notebook.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Decodes thumbnails on GlobalThreadPool and keeps them softly, keyed by Uri. Each decoded image
 * goes to the call-back handler as an ImageUpdateCallBackData. While paused, queued tasks wait;
 * after shutdown they end without decoding.
 */
public class SuperImageCacheMachine {

    private final Context mContext;

    private final int mThumbnailSize;

    /**
     * Soft references may be cleared by the garbage collector, so getCachedImage can return a
     * reference whose get() is null.
     */
    private final HashMap<Uri, SoftReference<Drawable>> mCache = new HashMap<Uri, SoftReference<Drawable>>();

    private final Object mPauseLock = new Object();

    private boolean mPaused = false;

    private volatile boolean mRunning = false;

    private Handler mCallBackHandler;

    public SuperImageCacheMachine(Context context) {
        // The application context outlives any activity, and decoding tasks keep using it on pool
        // threads.
        mContext = context.getApplicationContext();
        mThumbnailSize = context.getResources().getDimensionPixelSize(
                R.dimen.note_list_grid_view_fragment_grid_item_image_width);
    }

    public void setCallBackHandler(Handler handler) {
        mCallBackHandler = handler;
    }

    public void startup() {
        mRunning = true;
    }

    public void shutdown() {
        mRunning = false;
        setPause(false);
    }

    public void setPause(boolean pause) {
        synchronized (mPauseLock) {
            mPaused = pause;
            mPauseLock.notifyAll();
        }
    }

    public SoftReference<Drawable> getCachedImage(Uri uri) {
        synchronized (mCache) {
            return mCache.get(uri);
        }
    }

    public void clearImageCache(Uri uri) {
        synchronized (mCache) {
            mCache.remove(uri);
        }
    }

    /**
     * Decodes the file at keyTag and reports it under uri. A missing file reports nothing.
     */
    public void addTask(final String keyTag, final Uri uri) {
        GlobalThreadPool.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseLock) {
                    // Waiting in a loop rechecks both flags after each wake-up; shutdown sets
                    // mRunning to false first, so its notifyAll ends the wait.
                    while (mPaused && mRunning) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (!mRunning) {
                    return;
                }
                Drawable drawable = Utils.extractThumbnail(mContext, Uri.fromFile(new File(keyTag)),
                        mThumbnailSize);
                // mRunning is checked again because shutdown may have come during the decode.
                if (drawable == null || !mRunning) {
                    return;
                }
                synchronized (mCache) {
                    mCache.put(uri, new SoftReference<Drawable>(drawable));
                }
                if (mCallBackHandler != null) {
                    // The message has what 0 and runs on the handler's own thread, not on the
                    // pool.
                    mCallBackHandler.obtainMessage(0, new ImageUpdateCallBackData(uri, drawable)).sendToTarget();
                }
            }
        });
    }
}
