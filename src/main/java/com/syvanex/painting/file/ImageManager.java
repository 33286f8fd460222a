package com.syvanex.painting.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syvanex.app.manifest.AppManifest;
import com.syvanex.painting.PaintItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The paintings are PNG files in the "paintings" folder of the app's files. This lists, loads,
 * saves and deletes them, makes their thumbnails, and writes a copy for sharing on a worker thread.
 */
public class ImageManager {

    public interface OnImageSavedListener {
        void onImageSaved();
    }

    private final Context mContext;

    private final File mFolder;

    private final HashMap<String, PaintItem> mItems = new HashMap<String, PaintItem>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnImageSavedListener mImageSavedListener;

    private Uri mUri;

    public ImageManager(Context context) {
        mContext = context;
        mFolder = new File(context.getFilesDir(), "paintings");
        mFolder.mkdirs();
    }

    /**
     * Adds every painting in the folder to the list, oldest first.
     */
    public void getAllPaints(ArrayList<PaintItem> list) {
        String[] names = mFolder.list();
        if (names == null) {
            return;
        }
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".png")) {
                PaintItem item = new PaintItem(name);
                mItems.put(name, item);
                list.add(item);
            }
        }
    }

    /**
     * A square thumbnail that fills a cell of the thumbnail grid, kept with the painting's item
     * until the item frees it; null for a file that getAllPaints did not list or cannot be read.
     */
    public Bitmap getThumb(String fileName) {
        PaintItem item = mItems.get(fileName);
        if (item == null) {
            return null;
        }
        if (item.mThumbnail == null) {
            Bitmap bitmap = loadBitmap(fileName);
            if (bitmap == null) {
                return null;
            }
            int size = AppManifest.computeBestThumbnailWidth(mContext);
            item.mThumbnail = ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return item.mThumbnail;
    }

    public Bitmap loadBitmap(String fileName) {
        return BitmapFactory.decodeFile(new File(mFolder, fileName).getPath());
    }

    public boolean savePainting(String fileName, Bitmap bitmap) {
        return writePng(new File(mFolder, fileName), bitmap);
    }

    public void deletePainting(String fileName) {
        new File(mFolder, fileName).delete();
        PaintItem item = mItems.remove(fileName);
        if (item != null) {
            item.freeThumbnail();
        }
    }

    public void setImageSavedListener(OnImageSavedListener listener) {
        mImageSavedListener = listener;
    }

    /**
     * The Uri of the last share copy, or null when it could not be written.
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Writes the bitmap as a PNG file in the app's external files, where other apps can read it,
     * off the main thread; then the listener is told on the main thread.
     */
    public void saveShareImageAsPng(final Bitmap bitmap) {
        new Thread() {
            @Override
            public void run() {
                File file = new File(mContext.getExternalFilesDir(null), "share.png");
                final Uri uri = bitmap != null && writePng(file, bitmap) ? Uri.fromFile(file) : null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUri = uri;
                        if (mImageSavedListener != null) {
                            mImageSavedListener.onImageSaved();
                        }
                    }
                });
            }
        }.start();
    }

    private static boolean writePng(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void destroy() {
        for (PaintItem item : mItems.values()) {
            item.freeThumbnail();
        }
        mItems.clear();
        mImageSavedListener = null;
    }
}
