package com.melrivik.notebook.imageCache;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * A decoded image and the Uri it was asked for, handed to the call-back handler as Message.obj.
 */
public class ImageUpdateCallBackData {
    public Uri mUri;
    public Drawable mDrawable;

    public ImageUpdateCallBackData(Uri uri, Drawable drawable) {
        mUri = uri;
        mDrawable = drawable;
    }
}
