/*
 * Reads display metrics and returns them as pixel counts, a density or a text summary. The screen
 * size and the summary use the application context's resources, while the scale factor comes from
 * an activity's default display. Each method queries the metrics afresh, so nothing is cached
 * between calls.
 */
package com.syvanex.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {
    

    /**
     * Builds a five-line report, each line ending in a newline: width and height in pixels, the
     * logical density, and the horizontal and vertical dots per inch.
     */
    public static String getDisplayMetrics(Context cx) {
        String str = "";
        // The values come from the application resources rather than a particular window.
        DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density  = dm.density;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        str += "The absolute width:" + String.valueOf(screenWidth) + "pixels\n";
        str += "The absolute heightin:" + String.valueOf(screenHeight)  + "pixels\n";
        str += "The logical density of the display.:" + String.valueOf(density)  + "\n";
        str += "X dimension :" + String.valueOf(xdpi) + "pixels per inch\n";
        str += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch\n";
        return str;
    }


    public static int getScreenWidth(Context cx) {
        DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context cx) {
        DisplayMetrics dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Fills a fresh DisplayMetrics from the activity's window manager and returns the font scaling
     * factor, which differs from density when the user changes the system font size.
     */
    public static float getDisplayScaleDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.scaledDensity;
    }
}
