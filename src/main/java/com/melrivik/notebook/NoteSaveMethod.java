package com.melrivik.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;

/**
 * Writes what the note editor holds to NoteProvider, and asks before edits are thrown away.
 */
public class NoteSaveMethod {

    /**
     * The text side of the editor: what saveNote stores, and where.
     */
    public interface NoteEditorInterface {
        Uri getNoteUri();
        String getTitle();
        String getBody();
        String getMetaInfo();
        Uri getVoiceUri();
        Uri getBackgroundUri();
        boolean isDirty();
        Uri getDeletedVoiceUri();
        Uri getOriginVoiceUri();
    }

    /**
     * The doodle side of the editor; an empty doodle is stored as no doodle.
     */
    public interface DoodleEditorInterface {
        Uri getDoodleUri();
        boolean isEmptyDoodle();
    }

    /**
     * Runs once the user has agreed to throw the edits away.
     */
    public interface CleanUpWhenDiscard {
        void onCleanUp();
    }

    private final Activity mActivity;

    public NoteSaveMethod(Activity activity) {
        mActivity = activity;
    }

    /**
     * Inserts a new note when the editor has no note Uri, otherwise updates that note, and returns
     * the note's Uri.
     */
    public Uri saveNote(NoteEditorInterface note, DoodleEditorInterface doodle) {
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(Note.Columns.NAME_TITLE, note.getTitle());
        values.put(Note.Columns.NAME_BODY, note.getBody());
        values.put(Note.Columns.NAME_META_INFO, note.getMetaInfo());
        values.put(Note.Columns.NAME_VOICE_PATH, uriString(note.getVoiceUri()));
        values.put(Note.Columns.NAME_DOODLE_PATH, doodle.isEmptyDoodle() ? "" : uriString(doodle.getDoodleUri()));
        values.put(Note.Columns.NAME_BACKGROUND, note.getBackgroundUri().toString());
        values.put(Note.Columns.NAME_MODIFIED_DATE, now);

        Uri noteUri = note.getNoteUri();
        if (noteUri == null) {
            values.put(Note.Columns.NAME_CREATED_DATE, now);
            return mActivity.getContentResolver().insert(NoteProvider.CONTENT_URI, values);
        }
        mActivity.getContentResolver().update(noteUri, values, null, null);
        return noteUri;
    }

    private static String uriString(Uri uri) {
        return uri == null ? "" : uri.toString();
    }

    /**
     * Without changes the clean-up runs at once and null is returned; with changes the user is
     * asked first, and the clean-up runs only on yes.
     */
    public AlertDialog cancel(boolean isInsert, boolean hasChanges, Uri voiceUri, Uri doodleUri,
            Uri deletedVoiceUri, Uri originalVoiceUri, final CleanUpWhenDiscard cleanUp) {
        if (!hasChanges) {
            cleanUp.onCleanUp();
            return null;
        }
        return new AlertDialog.Builder(mActivity)
                .setTitle(R.string.notebook_editor_activity_edit_mode_fragment_cancel_confirm_dialog_title)
                .setMessage(R.string.notebook_editor_activity_edit_mode_fragment_cancel_confirm_dialog_message)
                .setPositiveButton(R.string.notebook_editor_activity_edit_mode_fragment_cancel_confirm_dialog_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cleanUp.onCleanUp();
                            }
                        })
                .setNegativeButton(R.string.notebook_editor_activity_edit_mode_fragment_cancel_confirm_dialog_no, null)
                .show();
    }
}
