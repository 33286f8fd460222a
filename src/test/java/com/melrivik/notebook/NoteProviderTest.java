/*
 * Exercises the note content provider directly through a ContentResolver: item URIs scoped to one
 * row, the accounts URI, refusal of unknown paths, and the delete helper in its logical and
 * physical modes. Rows come from NotesListTest.insert.
 */
package com.melrivik.notebook;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoteProviderTest {

    /**
     * Resolver of the Robolectric application, which reaches the provider registered for the app.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private Cursor query(Uri uri, String selection) {
        // Returns id, title, account and deleted columns in that order, sorted by id.
        return mResolver.query(uri, new String[] { "_id", "title", "account_id", "deleted" }, selection, null, "_id");
    }

    @Test
    public void itemUrisReachOnlyTheirOwnNote() {
        Uri first = NotesListTest.insert("first", 1L, 0L);
        Uri second = NotesListTest.insert("second", 2L, 0L);
        // Ids are sequential, so the second URI carries the first id plus one.
        assertEquals(ContentUris.withAppendedId(NoteProvider.CONTENT_URI, ContentUris.parseId(first) + 1), second);

        Cursor cursor = query(second, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getCount());
        assertEquals("second", cursor.getString(1));
        // A new note belongs to the list's account and is not deleted.
        assertEquals(100, cursor.getInt(2));
        assertEquals(0, cursor.getInt(3));
        // The caller's selection is combined with the item's id.
        assertEquals(0, query(second, "title='first'").getCount());

        ContentValues values = new ContentValues();
        values.put("title", "changed");
        // Item update and item delete each touch exactly one row, leaving the renamed "first" as
        // the only row.
        assertEquals(1, mResolver.update(first, values, null, null));
        assertEquals(1, mResolver.delete(second, null, null));
        Cursor all = query(NoteProvider.CONTENT_URI, null);
        assertEquals(1, all.getCount());
        assertTrue(all.moveToFirst());
        assertEquals("changed", all.getString(1));
    }

    @Test
    public void accountsListTheLocalAccount() {
        Cursor cursor = mResolver.query(Note.NoteAccount.CONTENT_ACCOUNT_URI, new String[] { "_id", "account_type" }, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(100, cursor.getInt(0));
        // The account type comes back as the string form of the same number.
        assertEquals("100", cursor.getString(1));
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownUrisAreRefused() {
        // A path that matches no known URI pattern makes update throw IllegalArgumentException.
        mResolver.update(Uri.parse("content://" + NoteProvider.AUTHORITY + "/other"), new ContentValues(), null, null);
    }

    @Test
    public void logicalDeleteRemovesLocalNotesWithTheirFilesAndMarksOthers() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An empty file, set as the local note's doodle path, so the delete can be seen removing
        // it.
        File doodle = new File(RuntimeEnvironment.getApplication().getFilesDir(), "d.tmp");
        assertTrue(doodle.createNewFile());
        Uri local = NotesListTest.insert("local", 1L, 0L);
        ContentValues values = new ContentValues();
        values.put("doodle_path", Uri.fromFile(doodle).toString());
        mResolver.update(local, values, null, null);
        Uri synced = NotesListTest.insert("synced", 1L, 0L);
        values.clear();
        // Setting account_id to 7 takes this note off the account new notes get.
        values.put("account_id", 7);
        mResolver.update(synced, values, null, null);

        HashSet<Long> ids = new HashSet<Long>();
        ids.add(ContentUris.parseId(local));
        ids.add(ContentUris.parseId(synced));
        // The local-account row and its doodle file are removed, while the other account's row is
        // kept with deleted set to a positive value.
        assertTrue(NoteDeleteMaster.build(RuntimeEnvironment.getApplication(), NoteDeleteMaster.LOGICALLY).deleteNotes(ids));
        assertEquals(0, query(local, null).getCount());
        assertFalse(doodle.exists());
        Cursor cursor = query(synced, null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getLong(3) > 0);

        // The batch expects each delete to remove one row: a note gone meanwhile fails all of it.
        NoteDeleteMaster physically = NoteDeleteMaster.build(RuntimeEnvironment.getApplication(), NoteDeleteMaster.PHYSICALLY);
        // Queues physical deletes for both notes; "local" is already gone, so its delete removes
        // no row.
        physically.deleteNote(synced, new Note());
        physically.deleteNote(local, new Note());
        assertFalse(physically.deleteNotes(new HashSet<Long>()));
        // The failed batch returns false and leaves "synced" in place.
        assertEquals(1, query(synced, null).getCount());
    }
}
