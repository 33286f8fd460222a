/*
 * Tests the notes list activity against the provider and supplies the static insert and set
 * helpers the other test classes use to create rows. setUp inserts two live notes and one with a
 * non-zero deleted value, so the list shows only two, newest modified first. Tests start the
 * activity, then act on the grid or list fragment, menu items, search listeners and the image
 * cache, checking adapters, child views and started intents.
 */
package com.melrivik.notebook;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melrivik.notebook.event.FileContentChangeEvent;
import com.melrivik.notebook.event.GlobalEventCenter;
import com.melrivik.notebook.imageCache.SuperImageCacheMachine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

    /**
     * URIs of the two live notes, compared with the data of the intents the list starts.
     */
    private Uri mOld, mNew;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mOld = insert("old", 1000L, 0L);
        mNew = insert("new", 2000L, 0L);
        // Newest of the three, yet its non-zero deleted value must keep it out of the list.
        insert("gone", 3000L, 3000L);
    }

    /**
     * Inserts a note whose body is the title plus " body", with fixed meta_info and background,
     * and returns the provider's item URI; deleted 0 is a live note as notes() reads it.
     */
    static Uri insert(String title, long modified, long deleted) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("body", title + " body");
        values.put("modified", modified);
        values.put("deleted", deleted);
        values.put("meta_info", "\nfalse\n0");
        values.put("background", "com.melrivik.notebook:drawable/notes_new_background_2");
        return RuntimeEnvironment.getApplication().getContentResolver().insert(NoteProvider.CONTENT_URI, values);
    }

    /** Stores the given column and value pairs in a note's row. */
    static void set(Uri note, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Reads name and value in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last name. Every value is stored as a string.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        RuntimeEnvironment.getApplication().getContentResolver().update(note, values, null, null);
    }

    private NotesListActivity start() throws InterruptedException {
        // setup runs the lifecycle through visible, and the idle lets the list's cursor load
        // before views are read.
        ActivityController<NotesListActivity> controller = Robolectric.buildActivity(NotesListActivity.class).setup();
        TestUtil.idle(200);
        return controller.get();
    }

    @Test
    public void gridShowsUndeletedNotesNewestFirstAndOpensTheTappedOne() throws Exception {
        NotesListActivity activity = start();
        GridView grid = activity.findViewById(R.id.note_list_grid_view_fragment_gridview);
        // The two-column count checked next holds at this default 320dp width.
        assertEquals(320, activity.getResources().getConfiguration().screenWidthDp);
        assertEquals(2, grid.getNumColumns());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("new", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());
        // The second cell is "old" (modified 1000 against 2000), and its body shows in the
        // textwithoutChk view.
        assertEquals("old body", ((TextView) grid.getChildAt(1).findViewById(R.id.textwithoutChk)).getText().toString());

        // The adapter's item id is the row id, so the started intent's data equals mOld.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(mOld, started.getData());
        assertEquals(NoteEditorActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void viewChangerSwitchesToListAndBackAndListRowsOpenNotes() throws Exception {
        NotesListActivity activity = start();
        // The view-changer item swaps the fragment under the same tag from grid to list; clicking
        // it again swaps back.
        shadowOf(activity).clickMenuItem(R.id.menu_notes_list_activity_view_changer);
        TestUtil.idle(200);
        assertTrue(Utils.getFragmentByTag(activity, NotesListActivity.NOTE_LIST_X_VIEW_FRAGMENT) instanceof NotesListListViewFragment);
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("new", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_summary_text)).getText().toString());
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        assertEquals(mNew, shadowOf(activity).getNextStartedActivity().getData());

        // The options menu is prepared and shown in list mode too.
        assertTrue(activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, shadowOf(activity).getOptionsMenu()));
        shadowOf(activity).clickMenuItem(R.id.menu_notes_list_activity_view_changer);
        TestUtil.idle(200);
        assertTrue(Utils.getFragmentByTag(activity, NotesListActivity.NOTE_LIST_X_VIEW_FRAGMENT) instanceof NotesListGridViewFragment);
    }

    @Test
    public void doodleThumbnailIsDecodedAndDroppedWhenTheDoodleChanges() throws Exception {
        File doodle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "doodle.png");
        try (FileOutputStream out = new FileOutputStream(doodle)) {
            // A real 40x40 PNG gives the grid an image to decode for the newer note's doodle.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        set(mNew, "doodle_path", Uri.fromFile(doodle).toString());

        NotesListActivity activity = start();
        GridView grid = activity.findViewById(R.id.note_list_grid_view_fragment_gridview);
        ImageView thumbnail = grid.getChildAt(0).findViewById(R.id.grid_item_doodle_thumbnail_image);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        assertTrue(thumbnail.getBackground() instanceof BitmapDrawable);
        // Reaches the image cache through the grid's cursor adapter and its view binder; the
        // decoded image is keyed by the doodle's file URI.
        SuperImageCacheMachine cache = ((NotesListGridViewFragment.GridViewBinder) ((SimpleCursorAdapter) grid.getAdapter()).getViewBinder()).getImageCacheMachine();
        assertNotNull(cache.getCachedImage(Uri.fromFile(doodle)));

        FileContentChangeEvent event = new FileContentChangeEvent();
        event.mUri = Uri.fromFile(doodle);
        // The assertion follows with no idle, so the event drops the cache entry while sendEvent
        // runs.
        GlobalEventCenter.getInstance().sendEvent(event);
        assertNull(cache.getCachedImage(Uri.fromFile(doodle)));
    }

    @Test
    public void searchFiltersTheNotesByTheTypedText() throws Exception {
        NotesListActivity activity = start();
        // Calls the activity's listeners directly instead of opening a search view: expand first,
        // then a query change, which leaves only the "old" note in the grid.
        activity.mActionExpandListener.onMenuItemActionExpand(null);
        activity.mQueryTextListener.onQueryTextChange("old");
        TestUtil.idle(200);
        GridView grid = activity.findViewById(R.id.note_list_grid_view_fragment_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("old", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());
    }

    @Test
    public void addItemStartsTheEditorToInsert() throws Exception {
        NotesListActivity activity = start();
        // The add item starts the editor with ACTION_INSERT and no data URI.
        shadowOf(activity).clickMenuItem(R.id.menu_notes_list_activity_add);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(null, started.getData());
    }
}
