/*
 * Callback reporting a doodle or text save result together with the note's Uri.
 */
package com.melrivik.notebook;

import android.net.Uri;

public interface NoteContentSaveResultListener {
    int TYPE_DOODLE = 0;
    int TYPE_TEXT = 1;
    
    int RESULT_OK = 0;
    int RESULT_ERROR = -1;

    void onContentSaved(int resultCode, int type, Uri noteUri);
}
