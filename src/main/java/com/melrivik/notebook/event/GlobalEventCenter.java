package com.melrivik.notebook.event;

import java.util.ArrayList;

/**
 * Hands each event sent on the main thread to every registered listener that wants its type.
 */
public class GlobalEventCenter {

    private static final GlobalEventCenter sInstance = new GlobalEventCenter();

    private final ArrayList<OnContentChangedListener> mListeners = new ArrayList<OnContentChangedListener>();

    private GlobalEventCenter() {
    }

    public static GlobalEventCenter getInstance() {
        return sInstance;
    }

    public void registerEventListener(OnContentChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeEventListener(OnContentChangedListener listener) {
        mListeners.remove(listener);
    }

    public void cleanEventListener() {
        mListeners.clear();
    }

    public void sendEvent(NotesEventBase event) {
        // A copy, so that a listener may unregister while it handles the event.
        for (OnContentChangedListener listener : new ArrayList<OnContentChangedListener>(mListeners)) {
            if (listener.isWantedEventType(event.getEventType())) {
                listener.handleEvent(event);
            }
        }
    }
}
