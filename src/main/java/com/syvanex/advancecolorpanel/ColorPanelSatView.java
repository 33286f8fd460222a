package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Saturation slider. The value slider's setColor works on mComponentIndex, so over saturation its
 * gradient runs from grey to the full colour at the current hue and value.
 */
public class ColorPanelSatView extends ColorPanelLumView {

    public ColorPanelSatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mComponentIndex = 1;
    }
}
