package com.melrivik.notebook.event;

/**
 * An event sent through GlobalEventCenter; its type tells listeners whether they want it.
 */
public class NotesEventBase {

    private final int mEventType;

    protected NotesEventBase(int eventType) {
        mEventType = eventType;
    }

    public int getEventType() {
        return mEventType;
    }
}
