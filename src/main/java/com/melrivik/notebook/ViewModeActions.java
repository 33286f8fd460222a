package com.melrivik.notebook;

import android.net.Uri;

public interface ViewModeActions {

    /**
     * Update a doodle with the new doodle uri.
     *
     * @param doodle The new doodle uri to update
     */
    public void updateDoodle(Uri doodle);

    public void switchToEditMode();

}
