package com.melrivik.notebook.components;

import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link that tells its listener when it is clicked, then opens the link.
 */
public class NotesURLSpan extends URLSpan {

    public interface OnLinkClickedListener {
        void onLinkClicked(Uri uri);
    }

    private final OnLinkClickedListener mListener;

    public NotesURLSpan(String url, OnLinkClickedListener listener) {
        super(url);
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        mListener.onLinkClicked(Uri.parse(getURL()));
        super.onClick(widget);
    }
}
