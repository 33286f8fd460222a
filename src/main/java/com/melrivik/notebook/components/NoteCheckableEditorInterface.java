package com.melrivik.notebook.components;

import com.melrivik.notebook.NoteMetaInfo;

/**
 * Shared contract for views that edit note text together with its check-status metadata.
 */
public interface NoteCheckableEditorInterface {
    //Get the note's text
    String getNoteText();

    NoteMetaInfo getNoteMetaInfo();

    //set the text to show in the text box.
    void setNoteTextAndMetaInfo(String theNoteText, String metaInfoStr);

    //Set the color of the text
    void setNoteTextColor(int colorarg);

    boolean requestTextFocus();
}
