/*
 * Renders the decor view into an ARGB_8888 bitmap, compresses it as PNG at full quality into a
 * timestamp-named file, and always recycles the bitmap afterwards.
 */
package com.melrivik.notebook.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.melrivik.notebook.NoteObjectFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

    /**
     * Draws the activity's window into a PNG file in the notebook folder and returns the file's
     * path, or null when nothing could be written.
     */
    public static String shoot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        String folder = NoteObjectFolder.getAppDataRootFolder(true);
        // A view not yet laid out has a width or height of 0, and createBitmap throws for such a
        // size.
        if (folder == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(folder, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        } finally {
            // Recycling happens after compress has written the file, on success and on failure
            // alike.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
