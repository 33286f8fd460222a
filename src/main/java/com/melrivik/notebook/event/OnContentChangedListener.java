package com.melrivik.notebook.event;

import android.net.Uri;

/**
 * A GlobalEventCenter listener: handleEvent gets only the events whose type isWantedEventType
 * accepts.
 */
public interface OnContentChangedListener {
    void onContentChanged(Uri uri);

    boolean isWantedEventType(int type);

    void handleEvent(NotesEventBase event);
}
