package com.syvanex.app.manifest;

import android.content.Context;

import com.syvanex.util.Screen;

/**
 * What differs between the app's builds, and sizes taken from the screen.
 */
public class AppManifest {

    private static final int THUMBNAIL_COLUMNS = 3;

    /**
     * This is the free build, which shows ads.
     */
    public static boolean isProversion() {
        return false;
    }

    /**
     * The side, in pixels, of a square thumbnail cell when THUMBNAIL_COLUMNS cells fill the
     * screen's width.
     */
    public static int computeBestThumbnailWidth(Context context) {
        return Screen.getScreenWidth(context) / THUMBNAIL_COLUMNS;
    }
}
