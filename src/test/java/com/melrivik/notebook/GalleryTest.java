/*
 * Robolectric tests of the painting screens: the thumbnail grid, the gallery opened at an index,
 * and the painting screen in edit and movie modes. Paintings are seeded as white 300 by 400
 * bitmaps saved through ImageManager into the app's paintings folder. getAllPaints lists that
 * folder in name order, so a.png, b.png and c.png are indexes 0, 1 and 2. The painting tests check
 * a saved file after the screen is destroyed, so they see what the screen wrote when it left.
 * Two-finger events are built by hand to drive the zoom.
 */
package com.melrivik.notebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syvanex.gallery.DrawingGallery;
import com.syvanex.gallery.GalleryActivity;
import com.syvanex.gallery.ThumbnailActivity;
import com.syvanex.minipaint.Paintor;
import com.syvanex.painting.file.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static com.melrivik.notebook.TestUtil.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The painting thumbnails, the gallery they open and the painting screen, each started by an intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The folder ImageManager builds from the app's files directory; it is used to check that a
     * deleted file is gone.
     */
    private static final File FOLDER = new File(RuntimeEnvironment.getApplication().getFilesDir(), "paintings");

    /**
     * Each name gets the same white bitmap, written by a new ImageManager, whose constructor makes
     * the folder if it is missing.
     */
    private static void paintings(String... names) {
        Bitmap bitmap = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (String name : names) {
            new ImageManager(RuntimeEnvironment.getApplication()).savePainting(name, bitmap);
        }
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * Opens the gallery at the index given in the "paint_index" extra and makes it visible so it
     * is laid out.
     */
    private static GalleryActivity gallery(int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("paint_index", index);
        return Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
    }

    @Test
    public void thumbnailsShowEveryPaintingAndOpenTheGalleryAtTheTappedOne() {
        // Built before any painting is saved, so the empty-state view shows. A second screen is
        // built after the seeding.
        ThumbnailActivity thumbnails = Robolectric.buildActivity(ThumbnailActivity.class).setup().visible().get();
        assertEquals(View.VISIBLE, view(thumbnails, "no_images").getVisibility());

        paintings("a.png", "b.png");
        thumbnails = Robolectric.buildActivity(ThumbnailActivity.class).setup().visible().get();
        // The title is the count followed by the word, as the screen forms it.
        assertEquals("2 Painting", text(thumbnails, "thumbnail_view_title"));
        assertEquals(View.GONE, view(thumbnails, "no_images").getVisibility());
        GridView grid = (GridView) view(thumbnails, "albums");
        assertEquals(2, grid.getAdapter().getCount());
        // Clicking position 1 must start the gallery at index 1, which is b.png.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent started = shadowOf(thumbnails).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("paint_index", -1));
    }

    @Test
    public void galleryShowsSwipesTogglesAndDeletes() throws Exception {
        paintings("a.png", "b.png", "c.png");
        // Index 1 shows as "2/3", because the title counts from one.
        GalleryActivity gallery = gallery(1);
        assertEquals("2/3", text(gallery, "gallery_view_title"));
        DrawingGallery pictures = (DrawingGallery) view(gallery, "drawing_gallery");
        // As a swipe does: Robolectric cannot run the gallery's fling, which re-posts itself
        // without the clock moving.
        pictures.setSelection(2);
        // Runs the main looper's posted work so the new selection reaches the title before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pictures.getSelectedItemPosition());
        assertEquals("3/3", text(gallery, "gallery_view_title"));

        // The first tap on the picture hides the menu bar, and the second brings the top bar back.
        pictures.performItemClick(pictures.getSelectedView(), 2, 2);
        assertEquals(View.INVISIBLE, view(gallery, "gallery_menu_bar").getVisibility());
        pictures.performItemClick(pictures.getSelectedView(), 2, 2);
        assertEquals(View.VISIBLE, view(gallery, "gallery_view_topbar").getVisibility());

        // Once confirmed, deleting the shown c.png removes the file, and the title drops to "2/2".
        view(gallery, "gallery_button_delete").performClick();
        NoteEditorTest.confirm();
        assertFalse(new File(FOLDER, "c.png").exists());
        assertEquals("2/2", text(gallery, "gallery_view_title"));
    }

    @Test
    public void galleryButtonsShareEditAndPlay() throws Exception {
        paintings("a.png");
        GalleryActivity gallery = gallery(0);
        view(gallery, "gallery_button_share").performClick();
        // The chooser is looked for only after idling, so work posted while sharing has time to
        // finish. The wrapped send intent's stream must point at a file that is not empty.
        TestUtil.idle(300);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

        // Edit starts the painting screen with EDIT_PAINT and the file name, then finishes the
        // gallery. That is why a new gallery is opened for the movie button.
        view(gallery, "gallery_button_edit").performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Paintor.EDIT_PAINT, edit.getAction());
        assertEquals("a.png", edit.getStringExtra("paint_name"));
        assertTrue(gallery.isFinishing());
        gallery = gallery(0);
        view(gallery, "gallery_button_movie").performClick();
        assertEquals(Paintor.MOVIE_PAINT, shadowOf(gallery).getNextStartedActivity().getAction());

        // Once the only painting is deleted, the buttons have nothing to act on.
        gallery = gallery(0);
        view(gallery, "gallery_button_delete").performClick();
        NoteEditorTest.confirm();
        // After the only painting is deleted, each button is clicked in turn. The gallery must not
        // finish, and the title must read "0/0".
        for (String button : new String[] { "gallery_button_delete", "gallery_button_share", "gallery_button_edit", "gallery_button_movie" }) {
            view(gallery, button).performClick();
        }
        assertFalse(gallery.isFinishing());
        assertEquals("0/0", text(gallery, "gallery_view_title"));
    }

    /**
     * Opens the painting screen on a.png with the given action, made visible so the paint view has
     * a size.
     */
    private static ActivityController<Paintor> paintor(String action) {
        Intent intent = new Intent(action, null, RuntimeEnvironment.getApplication(), Paintor.class).putExtra("paint_name", "a.png");
        return Robolectric.buildActivity(Paintor.class, intent).setup().visible();
    }

    /** A first finger at (100, 100) and a second one at (200 + spread, 200 + spread). */
    private static MotionEvent twoFingers(int action, int spread) {
        // Pointer 1 gets id 1 so the two pointers differ; pointer 0 keeps the default id 0.
        MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = 200 + spread;
        coords[1].y = 200 + spread;
        // Arguments: down and event time 0, the action, 2 pointers with their properties and
        // coordinates, meta and button state 0, x and y precision 1, then device, edge flags,
        // source and flags all 0.
        return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Reads the pixel from a.png as it is saved now, through a new ImageManager, so it sees the
     * file left behind by the destroyed screen.
     */
    private static int pixel(int x, int y) {
        return new ImageManager(RuntimeEnvironment.getApplication()).loadBitmap("a.png").getPixel(x, y);
    }

    @Test
    public void strokesOnAnEditedPaintingAreInItsFileAfterLeavingAndAMovieTakesNone() throws Exception {
        paintings("a.png");
        // In movie mode a stroke must not reach the file, so after destroy the pixel is still
        // white.
        ActivityController<Paintor> movie = paintor(Paintor.MOVIE_PAINT);
        TestUtil.stroke(view(movie.get(), "paintor_paint_view"), 100);
        movie.pause().stop().destroy();
        assertEquals(Color.WHITE, pixel(120, 100));

        ActivityController<Paintor> edit = paintor(Paintor.EDIT_PAINT);
        View paintView = view(edit.get(), "paintor_paint_view");
        // A second finger switches to zooming; the draw button brings drawing back.
        paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The pointer index sits in the action's index bits; here it is 1, the second finger.
        paintView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0));
        paintView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0));
        paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        View draw = view(edit.get(), "paintor_draw_button");
        // After the pinch the draw button shows. Pressing it hides it again, and only then does
        // the next stroke draw.
        assertEquals(View.VISIBLE, draw.getVisibility());
        draw.performClick();
        assertEquals(View.GONE, draw.getVisibility());
        TestUtil.stroke(paintView, 100);
        edit.pause().stop().destroy();
        // With drawing back on, the stroke at y 100 is black in the file once the screen is
        // destroyed.
        assertEquals(Color.BLACK, pixel(120, 100));
    }

    @Test
    public void aSlowPinchStillZooms() throws Exception {
        paintings("a.png");
        ActivityController<Paintor> edit = paintor(Paintor.EDIT_PAINT);
        View paintView = view(edit.get(), "paintor_paint_view");
        paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The second finger starts at (200, 200). Each move adds 6 to both of its coordinates,
        // about 8.5 pixels of distance, and ten moves take it to (260, 260).
        paintView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0));
        // Each move spreads the fingers by less than ten pixels.
        for (int spread = 6; spread <= 60; spread += 6) {
            paintView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, spread));
        }
        paintView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60));
        paintView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        view(edit.get(), "paintor_draw_button").performClick();
        // Zoomed in around (150, 150), a stroke across y 100 on screen lands lower in the painting.
        TestUtil.stroke(paintView, 100);
        edit.pause().stop().destroy();
        // If the zoom is a scale s about y 150, screen y 100 maps to 150 − 50 / s. The stroke
        // landing at 117 means s is about 1.5, so (120, 100) stays white.
        assertEquals(Color.WHITE, pixel(120, 100));
        assertEquals(Color.BLACK, pixel(120, 117));
    }
}
