package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Saturation slider. The gradient runs from grey to the full colour at the current hue and value.
 */
public class ColorPanelSatView extends ColorPanelHsvSeekBar {

    public ColorPanelSatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mComponentIndex = 1;
    }

    public void setColor(float[] hsv) {
        float saturation = hsv[mComponentIndex];
        mHsv[0] = hsv[0];
        mHsv[2] = hsv[2];
        mHsv[mComponentIndex] = 0;
        mLeftColor = Color.HSVToColor(mHsv);
        mHsv[mComponentIndex] = 1;
        mRightColor = Color.HSVToColor(mHsv);
        mHsv[mComponentIndex] = saturation;
        mColor = Color.HSVToColor(mHsv);
        setFocusPosition();

        if (mWidth != 0) {
            mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor, Shader.TileMode.CLAMP);
        }
        invalidate();
    }
}
