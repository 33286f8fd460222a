/*
 * Drives the note editor activity under Robolectric against the real note provider: each test
 * creates rows with NotesListTest's helpers, opens the editor with an intent action (insert, view
 * or edit) and a note URI, acts through menu items, views and dialogs, then checks the screen,
 * toasts, started intents and stored rows. The helpers open, click and confirm each idle briefly
 * after acting, so work the activity posts has run before the next assertion. Switching layers and
 * modes goes through the same doodle menu item throughout.
 */
package com.melrivik.notebook;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    @Before
    public void setUp() {
        // Every test starts with external storage reported as mounted, so code that checks the
        // storage state sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the editor from an explicit intent carrying the action and URI (null for a new note),
     * runs it through setup (create, start, resume, visible), then idles so loading it posts has
     * finished.
     */
    static NoteEditorActivity open(String action, Uri uri) throws InterruptedException {
        NoteEditorActivity activity = Robolectric.buildActivity(NoteEditorActivity.class,
                new Intent(action, uri, RuntimeEnvironment.getApplication(), NoteEditorActivity.class)).setup().get();
        TestUtil.idle(100);
        return activity;
    }

    static String text(NoteEditorActivity editor, int id) {
        // Throws a NullPointerException if the id is not in the current layout, and a
        // ClassCastException if it is not a TextView.
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, so the text is in place before the next menu
     * click saves it.
     */
    static void type(NoteEditorActivity editor, int id, String text) {
        ((TextView) editor.findViewById(id)).setText(text);
    }

    static void click(NoteEditorActivity editor, int menuItem) throws InterruptedException {
        // The shadow calls the activity's own item handler, as a real tap on the item would.
        shadowOf(editor).clickMenuItem(menuItem);
        TestUtil.idle(100);
    }

    /**
     * Undeleted notes, newest modified first; the projection fixes the indexes the tests use:
     * title 0, body 1, background 2, voice_path 3, _id 4.
     */
    static Cursor notes() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(NoteProvider.CONTENT_URI,
                new String[] { "title", "body", "background", "voice_path", "_id" }, "deleted=0", null, "modified DESC");
    }

    static void confirm() throws InterruptedException {
        // Presses the positive button of the most recently shown dialog; with no dialog shown this
        // throws a NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.idle(100);
    }

    /** Opens a stored note in view mode and switches it to edit mode, as the action-bar item does. */
    static NoteEditorActivity edit(Uri note) throws InterruptedException {
        NoteEditorActivity editor = open(Intent.ACTION_VIEW, note);
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        return editor;
    }

    @Test
    public void newNoteIsSavedAndEmptyOneIsNot() throws Exception {
        NoteEditorActivity editor = open(Intent.ACTION_INSERT, null);
        // Saving a new note with nothing typed shows the empty-note toast, finishes the activity
        // and stores no row.
        click(editor, R.id.menu_notes_editor_activity_edit_save);
        assertEquals(editor.getString(R.string.notebook_toast_save_empty_note), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        assertEquals(0, notes().getCount());

        editor = open(Intent.ACTION_INSERT, null);
        assertEquals(editor.getString(R.string.notebook_actionbar_new_note_txt), editor.getActionBar().getTitle());
        // The doodle layer is on top at first; the action-bar item brings the text back.
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        type(editor, R.id.note_editor_edit_mode_fragment_edt_title, "Shopping");
        type(editor, R.id.text_with_check_list_edit_text, "milk\nbread");
        // Saving a new note finishes the activity instead of switching to view mode.
        click(editor, R.id.menu_notes_editor_activity_edit_save);
        assertTrue(editor.isFinishing());
        Cursor cursor = notes();
        assertTrue(cursor.moveToFirst());
        assertEquals("Shopping", cursor.getString(0));
        // The body is stored exactly as typed, newline included.
        assertEquals("milk\nbread", cursor.getString(1));
    }

    @Test
    public void viewModeShowsTheNoteWithItsBackgroundAndLinks() throws Exception {
        Uri note = NotesListTest.insert("Links", 1L, 0L);
        // Overwrites the default body "Links body" that insert wrote.
        NotesListTest.set(note, "body", "see http://example.com");

        NoteEditorActivity editor = open(Intent.ACTION_VIEW, note);
        assertEquals(editor.getString(R.string.notebook_actionbar_view_note_txt), editor.getActionBar().getTitle());
        assertEquals("Links", text(editor, R.id.note_editor_view_mode_fragment_title));
        // The body view shows the stored text followed by one newline.
        assertEquals("see http://example.com\n", text(editor, R.id.text_with_check_list_edit_text));
        // The stored background name resolves to the drawable resource the parent view was created
        // from.
        assertEquals(R.drawable.notes_new_background_2, backgroundRes(editor));

        TextView body = editor.findViewById(R.id.text_with_check_list_edit_text);
        // Pressing A leaves the text unchanged, so the body is not editable in view mode.
        body.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals("see http://example.com\n", body.getText().toString());
        // The URL becomes exactly one clickable span, and clicking it starts an ACTION_VIEW intent
        // for that URL.
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(body);
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.com"), started.getData());
    }

    @Test
    public void checkListShowsOneBoxPerLineAndStoresATap() throws Exception {
        Uri note = NotesListTest.insert("List", 1L, 0L);
        // The third meta_info line lists the states 0,1,0,0,0,0, six entries for a body of two
        // lines.
        NotesListTest.set(note, "body", "milk\nbread", "meta_info", "\ntrue\n0,1,0,0,0,0");

        NoteEditorActivity editor = open(Intent.ACTION_VIEW, note);
        ViewGroup boxes = editor.findViewById(R.id.text_with_check_chk_list);
        // One box per body line: two boxes, shown unchecked then checked from the first two
        // entries.
        assertEquals(2, boxes.getChildCount());
        assertFalse(((CheckBox) boxes.getChildAt(0)).isChecked());
        assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked());
        // Tapping the first box saves at once; the stored list is rewritten with one entry per
        // line, so "0,1,0,0,0,0" becomes "1,1".
        boxes.getChildAt(0).performClick();
        TestUtil.idle(100);
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(note,
                new String[] { "meta_info" }, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("\ntrue\n1,1", cursor.getString(0));
    }

    @Test
    public void htmlNoteWithoutWritableStorageShowsItsTextBody() throws Exception {
        Uri note = NotesListTest.insert("Html", 1L, 0L);
        // No file is created at this path, yet the view shows the row's text body "Html body" with
        // its added newline inside a visible check-list container.
        NotesListTest.set(note, "meta_info", "/sdcard/note.html\nfalse\n");

        NoteEditorActivity editor = open(Intent.ACTION_VIEW, note);
        assertEquals("Html", text(editor, R.id.note_editor_view_mode_fragment_title));
        assertEquals("Html body\n", text(editor, R.id.text_with_check_list_edit_text));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.note_editor_view_mode_fragment_body_with_checkbox).getVisibility());
    }

    @Test
    public void editedNoteIsSavedAndShownAndUnchangedOneIsNot() throws Exception {
        Uri note = NotesListTest.insert("Old", 1L, 0L);
        NoteEditorActivity editor = edit(note);
        assertEquals(editor.getString(R.string.notebook_actionbar_edit_note_txt), editor.getActionBar().getTitle());
        // The stored background stays in edit mode.
        assertEquals(R.drawable.notes_new_background_2, backgroundRes(editor));
        // Saving with nothing changed only shows the unchanged-note toast.
        click(editor, R.id.menu_notes_editor_activity_edit_save);
        assertEquals(editor.getString(R.string.notebook_toast_save_unchanged_note), ShadowToast.getTextOfLatestToast());

        // The item is clicked twice before typing, one layer switch each, the same sequence the
        // cancel test uses.
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        type(editor, R.id.note_editor_edit_mode_fragment_edt_title, "New");
        // Saving an existing note returns to view mode instead of finishing, so the view-mode
        // title shows the new text.
        click(editor, R.id.menu_notes_editor_activity_edit_save);
        assertEquals("New", text(editor, R.id.note_editor_view_mode_fragment_title));
        Cursor cursor = notes();
        assertTrue(cursor.moveToFirst());
        assertEquals("New", cursor.getString(0));
    }

    @Test
    public void editOfAMissingNoteSurvivesRecreation() throws Exception {
        // Edit intent for id 99, a row this test never inserts, with the functional-test flag
        // extra set.
        ActivityController<NoteEditorActivity> controller = Robolectric.buildActivity(NoteEditorActivity.class,
                new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(NoteProvider.CONTENT_URI, 99),
                        RuntimeEnvironment.getApplication(), NoteEditorActivity.class)
                        .putExtra(NoteEditorActivity.FUNCTIONAL_TEST_FLAG, true)).setup();
        TestUtil.idle(100);
        // Recreation rebuilds the activity from saved state; afterwards the fragment under the
        // editor's tag must still be the edit-mode one.
        controller.recreate();
        TestUtil.idle(100);
        assertTrue(Utils.getFragmentByTag(controller.get(), NoteEditorActivity.NOTE_EDITOR_X_VIEW_FRAGMENT)
                instanceof NoteEditorEditModeFragment);
    }

    /**
     * Compares by the resource id the parent's background was loaded from, read through
     * Robolectric's drawable shadow, instead of by drawable object.
     */
    static int backgroundRes(NoteEditorActivity editor) {
        return shadowOf(editor.findViewById(R.id.note_eidtor_parent).getBackground()).getCreatedFromResId();
    }

    @Test
    public void backgroundChosenInTheDoodleLayerIsStoredAndShownAgain() throws Exception {
        NoteEditorActivity editor = open(Intent.ACTION_INSERT, null);
        // Opens the brush panel and picks the fifth background, which the parent view shows at
        // once.
        editor.findViewById(R.id.brush_property).performClick();
        editor.findViewById(R.id.paint_property_background5).performClick();
        assertEquals(R.drawable.notes_new_background_5, backgroundRes(editor));
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        type(editor, R.id.note_editor_edit_mode_fragment_edt_title, "Coloured");
        click(editor, R.id.menu_notes_editor_activity_edit_save);
        Cursor cursor = notes();
        assertTrue(cursor.moveToFirst());
        // The background is stored as a package:type/name string, not as a numeric resource id.
        assertEquals("com.melrivik.notebook:drawable/notes_new_background_5", cursor.getString(2));

        // Reopens the saved row by its id from column 4; the background must show in view mode and
        // again after switching to edit mode.
        editor = open(Intent.ACTION_VIEW, ContentUris.withAppendedId(NoteProvider.CONTENT_URI, cursor.getLong(4)));
        assertEquals(R.drawable.notes_new_background_5, backgroundRes(editor));
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        assertEquals(R.drawable.notes_new_background_5, backgroundRes(editor));
    }

    @Test
    public void cancelAsksAndLeavesTheStoredNote() throws Exception {
        Uri note = NotesListTest.insert("Kept", 1L, 0L);
        NoteEditorActivity editor = edit(note);
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        type(editor, R.id.note_editor_edit_mode_fragment_edt_title, "Changed");
        // Back with an unsaved title change opens the cancel confirmation dialog.
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.notebook_editor_activity_edit_mode_fragment_cancel_confirm_dialog_title),
                shadowOf(dialog).getTitle());
        // Confirming drops the change, and the editor shows the stored title in view mode.
        confirm();
        assertEquals("Kept", text(editor, R.id.note_editor_view_mode_fragment_title));

        // A new note that is thrown away is not stored; Up asks the same way and returns to the list.
        editor = open(Intent.ACTION_INSERT, null);
        click(editor, R.id.menu_notes_editor_activity_edit_mode_doodle);
        type(editor, R.id.text_with_check_list_edit_text, "draft");
        // android.R.id.home is the Up item; after confirming, the notes list activity is started.
        click(editor, android.R.id.home);
        confirm();
        assertEquals(NotesListActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Only the "Kept" row exists, so the draft was never inserted.
        assertEquals(1, notes().getCount());
    }

    @Test
    public void deleteAsksAndRemovesTheNote() throws Exception {
        Uri note = NotesListTest.insert("Gone", 1L, 0L);
        NoteEditorActivity editor = open(Intent.ACTION_VIEW, note);
        // Delete asks first; after confirming, the activity finishes and notes() no longer returns
        // the row.
        click(editor, R.id.menu_notes_editor_activity_view_mode_delete);
        confirm();
        assertTrue(editor.isFinishing());
        assertEquals(0, notes().getCount());
    }

    @Test
    public void flingMovesThroughTheNotesInListOrder() throws Exception {
        // Modified times 3, 2 and 1 give the list order first, second, third.
        NotesListTest.insert("first", 3L, 0L);
        Uri second = NotesListTest.insert("second", 2L, 0L);
        NotesListTest.insert("third", 1L, 0L);
        NoteEditorActivity editor = open(Intent.ACTION_VIEW, second);
        View body = editor.findViewById(R.id.text_with_check_list_edit_text);
        // A swipe from x 300 to 50 moves on to "third"; two swipes from 50 to 300 then go back
        // past "second" to "first".
        fling(body, 300, 50);
        assertEquals("third", text(editor, R.id.note_editor_view_mode_fragment_title));
        fling(body, 50, 300);
        fling(body, 50, 300);
        assertEquals("first", text(editor, R.id.note_editor_view_mode_fragment_title));
    }

    private static void fling(View view, float fromX, float toX) throws InterruptedException {
        // All three events share one downTime so they form a single gesture; 250 pixels of
        // horizontal travel in 20 ms reads as a fast fling.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        TestUtil.idle(50);
    }

    @Test
    public void shareOffersAScreenshot() throws Exception {
        NoteEditorActivity editor = open(Intent.ACTION_VIEW, NotesListTest.insert("Shared", 1L, 0L));
        // Share writes a screenshot file before starting the chooser, so the test idles longer.
        click(editor, R.id.menu_notes_editor_activity_view_mode_share);
        TestUtil.idle(300);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        // The screenshot goes to the media scanner and not through the protected media-mounted broadcast.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
        assertEquals(send.getParcelableExtra(Intent.EXTRA_STREAM), sent.get(sent.size() - 1).getData());
    }

    @Test
    public void storedVoicePathIsClearedInTheNotesOwnRow() throws Exception {
        // Both rows get the same voice path, so clearing by path value would also clear "other".
        Uri other = NotesListTest.insert("other", 1L, 0L);
        Uri note = NotesListTest.insert("voice", 2L, 0L);
        NotesListTest.set(note, "voice_path", "file:///sdcard/v.amr");
        NotesListTest.set(other, "voice_path", "file:///sdcard/v.amr");
        edit(note);
        // "voice" has the later modified time (2 against 1), so it comes first; only its path is
        // emptied.
        Cursor cursor = notes();
        assertTrue(cursor.moveToFirst());
        assertEquals("", cursor.getString(3));
        assertTrue(cursor.moveToNext());
        assertEquals("file:///sdcard/v.amr", cursor.getString(3));
    }
}
