package com.syvanex.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * The swipe gallery of GalleryActivity; whenever another painting is selected it has the
 * activity's bars show the new index.
 */
public class DrawingGallery extends Gallery {

    GalleryActivity mGalleryActivity;

    public DrawingGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mGalleryActivity.showMenuBar(mGalleryActivity.mMenuBar.getVisibility() == View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
