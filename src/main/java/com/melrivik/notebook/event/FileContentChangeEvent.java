package com.melrivik.notebook.event;

import android.net.Uri;

/**
 * Tells that the file at mUri has new content, as after a doodle is saved.
 */
public class FileContentChangeEvent extends NotesEventBase {

    public static final int TYPE_CONTENT_CHANGED = 1;

    public Uri mUri;

    public FileContentChangeEvent() {
        super(TYPE_CONTENT_CHANGED);
    }
}
