/*
 * Declares dirty checks, saving, cancelling and Uri binding for editable content.
 */
package com.melrivik.notebook;

import android.net.Uri;

public interface ContentSaveable {
    boolean isDirty();
    void save(Uri uri);
    void cancel();
    void setUri(Uri uri);
    boolean isEmptyDoodle();
}
