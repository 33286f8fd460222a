/*
 * Robolectric tests of the note editor's doodle layer. They cover the action bar toggle, strokes
 * with undo, redo and clear, strokes kept across a recreate, the width, colour and effect cells,
 * the rubber, and saving a doodle with a note. Most checks decode the paint view's PNG bytes and
 * read one pixel, usually at (120, 150), where a stroke made by TestUtil.stroke at 150 is expected
 * to pass. Before each test, setUp makes external storage look mounted with space on it.
 */
package com.melrivik.notebook;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import com.melrivik.notebook.doodle.ColorPickerDialog;
import com.melrivik.notebook.doodle.PaintView;
import com.melrivik.notebook.imageCache.SuperImageCacheMachine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DoodleTest {

    /**
     * Marks external storage as mounted and registers 100 blocks in total, 100 free and 100
     * available for its directory. Code that checks the storage state or the free space can then
     * go on.
     */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
    }

    /**
     * A new, empty note editor opened for an insert with no data Uri.
     */
    private static NoteEditorActivity insert() throws InterruptedException {
        return NoteEditorTest.open(Intent.ACTION_INSERT, null);
    }

    private static PaintView paintView(NoteEditorActivity editor) {
        return editor.findViewById(R.id.paintview);
    }

    /** The alpha of the drawn doodle at a point. */
    private static int alphaAt(PaintView view, int x, int y) {
        // Decodes the view's PNG bytes and reads one pixel. An alpha of 0 means nothing is drawn
        // at that point.
        byte[] png = view.getImageRawBytes();
        return Color.alpha(BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(x, y));
    }

    private static Bitmap decode(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void tap(NoteEditorActivity editor, int id) {
        editor.findViewById(id).performClick();
    }

    @Test
    public void actionBarItemTogglesTheDoodleLayerAndItsToolbar() throws Exception {
        NoteEditorActivity editor = insert();
        View toolbar = editor.findViewById(R.id.top_buttons);
        assertTrue(toolbar.isShown());
        NoteEditorTest.click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        assertFalse(toolbar.isShown());
        NoteEditorTest.click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        assertTrue(toolbar.isShown());
        assertEquals(editor.getString(R.string.notebook_actionbar_doodle_txt), editor.getActionBar().getTitle());
    }

    @Test
    public void strokesDrawAndUndoRedoAndClearStepThroughThem() throws Exception {
        NoteEditorActivity editor = insert();
        PaintView paint = paintView(editor);
        View undo = editor.findViewById(R.id.undo);
        View redo = editor.findViewById(R.id.redo);
        // Undo starts disabled, so a fresh editor has no history.
        assertFalse(undo.isEnabled());
        TestUtil.stroke(paint, 150);
        assertTrue(alphaAt(paint, 120, 150) > 0);
        // Saves the whole window to target/doodle.png, relative to the working directory, for
        // viewing by eye. Nothing reads the file back.
        writeScreenshot(editor, "target/doodle.png");
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // The default glow stroke is two entries: its halo and its core.
        tap(editor, R.id.undo);
        // Only after the second undo is the history empty. That disables undo and leaves both
        // entries for redo, which must bring the pixel back.
        tap(editor, R.id.undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        assertEquals(0, alphaAt(paint, 120, 150));
        tap(editor, R.id.redo);
        tap(editor, R.id.redo);
        assertTrue(alphaAt(paint, 120, 150) > 0);

        // Clear wipes the pixel, and the editor reports its doodle as empty.
        tap(editor, R.id.clear);
        assertEquals(0, alphaAt(paint, 120, 150));
        assertTrue(editor.isEmptyDoodle());
    }

    @Test
    public void strokesMoveToTheRecreatedEditorWhoseToolbarStillWorks() throws Exception {
        // The activity is built by hand instead of through insert, so the same controller can
        // recreate it. After recreate, the paint view must belong to the new activity and keep the
        // stroke. Its background cell must still set the note's fifth background.
        ActivityController<NoteEditorActivity> controller = Robolectric.buildActivity(NoteEditorActivity.class,
                new Intent(Intent.ACTION_INSERT, null, RuntimeEnvironment.getApplication(), NoteEditorActivity.class)).setup();
        TestUtil.idle(100);
        TestUtil.stroke(paintView(controller.get()), 150);
        controller.recreate();
        TestUtil.idle(100);
        NoteEditorActivity editor = controller.get();
        PaintView paint = paintView(editor);
        assertSame(editor, paint.getContext());
        assertTrue(alphaAt(paint, 120, 150) > 0);
        tap(editor, R.id.brush_property);
        tap(editor, R.id.paint_property_background5);
        assertEquals(R.drawable.notes_new_background_5, NoteEditorTest.backgroundRes(editor));
    }

    /**
     * Draws the decor view into a bitmap the size of the window and saves it as PNG. A window not
     * yet laid out has zero size, and createBitmap throws on that.
     */
    private static void writeScreenshot(NoteEditorActivity editor, String file) throws Exception {
        View root = editor.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void pencilCellsSetWidthAndColourAndTheLastOneOpensThePicker() throws Exception {
        NoteEditorActivity editor = insert();
        PaintView paint = paintView(editor);
        tap(editor, R.id.brush);
        assertTrue(editor.findViewById(R.id.paint__line_property_gridview).isShown());
        tap(editor, R.id.paint_property_linesample6);
        // The sixth width cell sets a width of 12 scaled by density and rounded to the nearest
        // pixel. At density 1 that is 12; at 1.5 it is 12 × 1.5 + 0.5 = 18.5, cut to 18.
        assertEquals((int) (12 * editor.getResources().getDisplayMetrics().density + 0.5f), (int) paint.getPaint().getStrokeWidth());

        tap(editor, R.id.brush);
        // The sixth colour cell opens a ColorPickerDialog instead of setting a colour directly.
        tap(editor, R.id.paint_property_brushsample6);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        TestUtil.idle(50);
        View palette = ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The palette is taken to be ten cells across, so cell * 3.5 is the middle of the fourth
        // row. For example, a 320 pixel palette has cells of 32 and is touched at (16, 112). Only
        // an up event is sent, and it must pick the colour and close the dialog.
        int cell = palette.getWidth() / 10;
        // The first column, half way down, is pure red.
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, cell / 2, cell * 3.5f, 0));
        assertFalse(picker.isShowing());
        // The colour was picked under the default glow; plain strokes keep it.
        tap(editor, R.id.brushs);
        assertTrue(editor.findViewById(R.id.paintstyle_property_gridview).isShown());
        // The first effect cell turns the glow off. After a stroke, the pixel at (120, 150) must
        // be exactly red.
        tap(editor, R.id.paint_property_effect1);
        assertFalse(paint.ismSupportFG());
        assertEquals(Color.RED, paint.getPaint().getColor());
        TestUtil.stroke(paint, 150);
        byte[] png = paint.getImageRawBytes();
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(120, 150));

        tap(editor, R.id.brush);
        // The second colour cell takes its colour from the app's resources and leaves random
        // colour off.
        tap(editor, R.id.paint_property_brushsample2);
        assertEquals(editor.getResources().getColor(R.color.doodle_brush_color_2), paint.getPaint().getColor());
        assertFalse(paint.ismSupportRandomPaintColor());
    }

    @Test
    public void styleCellsToggleTheEffects() throws Exception {
        NoteEditorActivity editor = insert();
        PaintView paint = paintView(editor);
        // Each tap on a style cell closes the grid again. The fifth cell turns on RLPaint, the
        // third turns on emboss and turns the glow off, and after the sixth random colour is off.
        tap(editor, R.id.brushs);
        tap(editor, R.id.paint_property_effect5);
        assertFalse(editor.findViewById(R.id.paintstyle_property_gridview).isShown());
        assertTrue(paint.ismSupportRLPaint());
        tap(editor, R.id.brushs);
        tap(editor, R.id.paint_property_effect3);
        assertTrue(paint.ismSupportEmboss());
        assertFalse(paint.ismSupportFG());
        tap(editor, R.id.brushs);
        tap(editor, R.id.paint_property_effect6);
        assertFalse(paint.ismSupportRandomPaintColor());
        // A mirrored stroke shows on the other side of the canvas too.
        TestUtil.stroke(paint, 150);
        // width − 120 is where x 120 lands when mirrored about the middle; a 600 pixel view gives
        // 480.
        assertTrue(alphaAt(paint, paint.getWidth() - 120, 150) > 0);
    }

    @Test
    public void rubberErases() throws Exception {
        // A rubber stroke along the same path brings the checked pixel back to zero alpha.
        // Choosing the pen again leaves rubber mode.
        NoteEditorActivity editor = insert();
        PaintView paint = paintView(editor);
        TestUtil.stroke(paint, 150);
        tap(editor, R.id.rubber);
        assertTrue(paint.isRubberMode());
        TestUtil.stroke(paint, 150);
        assertEquals(0, alphaAt(paint, 120, 150));
        tap(editor, R.id.brush);
        assertFalse(paint.isRubberMode());
    }

    @Test
    public void savedDoodleIsStoredShownAndLoadedAndTheGridGetsItsNewThumbnail() throws Exception {
        NoteEditorActivity editor = insert();
        TestUtil.stroke(paintView(editor), 150);
        // Turns the doodle layer off before the title is typed.
        NoteEditorTest.click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        NoteEditorTest.type(editor, R.id.note_editor_edit_mode_fragment_edt_title, "Drawn");
        NoteEditorTest.click(editor, R.id.menu_notes_editor_activity_edit_save);
        TestUtil.idle(300);
        assertTrue(editor.isFinishing());
        // Robolectric gives every test a fresh application, so the only note in the provider is
        // the one just saved, and the first row is it.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(NoteProvider.CONTENT_URI,
                new String[] { "_id", "doodle_path" }, null, null, null);
        assertTrue(cursor.moveToFirst());
        Uri note = Uri.withAppendedPath(NoteProvider.CONTENT_URI, cursor.getString(0));
        Uri doodle = Uri.parse(cursor.getString(1));
        File file = new File(doodle.getPath());
        assertEquals(new File(NoteObjectFolder.getDoodleFolder(false)), file.getParentFile());
        assertTrue(decode(file) != null);

        ActivityController<NotesListActivity> list = Robolectric.buildActivity(NotesListActivity.class).setup();
        TestUtil.idle(300);
        GridView grid = list.get().findViewById(R.id.note_list_grid_view_fragment_gridview);
        // Reaches the grid's image cache through its adapter's view binder and keeps the drawable
        // cached for the doodle Uri. The list is then paused and stopped so it can be restarted
        // once the note has been edited.
        SuperImageCacheMachine cache = ((NotesListGridViewFragment.GridViewBinder) ((SimpleCursorAdapter) grid.getAdapter()).getViewBinder()).getImageCacheMachine();
        Drawable oldThumbnail = cache.getCachedImage(doodle).get();
        list.pause().stop();

        editor = NoteEditorTest.open(Intent.ACTION_VIEW, note);
        ImageView shown = editor.findViewById(R.id.note_editor_view_mode_fragment_doodle);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getDrawable() instanceof BitmapDrawable);
        // Edit mode loads the doodle into the canvas to draw on.
        NoteEditorTest.click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        NoteEditorTest.click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        TestUtil.idle(200);
        PaintView paint = paintView(editor);
        // The saved stroke must be back in the canvas before a new stroke is drawn on top of it.
        assertTrue(alphaAt(paint, 120, 150) > 0);
        TestUtil.stroke(paint, 300);
        NoteEditorTest.click(editor, R.id.menu_notes_editor_activity_edit_save);
        TestUtil.idle(300);
        // The save rewrites the same file, so decoding it again shows the new stroke at y 300.
        assertTrue(Color.alpha(decode(file).getPixel(120, 300)) > 0);

        // Once restarted and resumed, the grid must cache a different drawable for the unchanged
        // Uri.
        list.restart().resume();
        TestUtil.idle(300);
        assertNotSame(oldThumbnail, cache.getCachedImage(doodle).get());
    }
}
