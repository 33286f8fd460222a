package com.syvanex.painting;

import android.graphics.Bitmap;

/**
 * One saved painting: its file name and, once ImageManager has made it, its thumbnail.
 */
public class PaintItem {

    private final String mFileName;

    public Bitmap mThumbnail;

    public PaintItem(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void freeThumbnail() {
        if (mThumbnail != null) {
            mThumbnail.recycle();
            mThumbnail = null;
        }
    }
}
