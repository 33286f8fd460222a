/*
 * Declares a voice-item query and a finish-edit callback taking a Uri.
 */
package com.melrivik.notebook;

import android.net.Uri;

public interface EditModeActions {
    boolean hasVoiceGuiItem();
    void doneEdit(Uri note);
}
