/*
 * Value (brightness) slider on mHsv[2]. setColor stores the colour, moves the thumb and computes
 * gradient ends with the same hue and saturation at value 0 and 1. It rebuilds the shader when a
 * width is known; otherwise drawColorBar builds it on the first draw.
 */
package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

public class ColorPanelLumView extends ColorPanelHsvSeekBar {
	
    public ColorPanelLumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mComponentIndex = 2;
    }

    public ColorPanelLumView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mComponentIndex = 2;
    }

    public ColorPanelLumView(Context context) {
        super(context);
        mComponentIndex = 2;
    }

    public void setColor(float[] hsv) {
        mHsv[0] = hsv[0];
        // The chosen saturation is kept, so the gradient runs from black to the chosen hue.
        mHsv[1] = hsv[1];
        mHsv[2] = hsv[2];
        mColor = Color.HSVToColor(mHsv);
        setFocusPosition();
        {
            // Value is saved and restored so only the endpoints change; hsv (120, 0.5, 0.8) gives
            // black on the left, HSV(120, 0.5, 1) on the right, and mHsv back at 0.8.
            float valToSave = mHsv[mComponentIndex];
            mHsv[mComponentIndex] = 0;
            mLeftColor = Color.HSVToColor(mHsv);

            mHsv[mComponentIndex] = 1;
            mRightColor = Color.HSVToColor(mHsv);     
            mHsv[mComponentIndex] = valToSave;
        }
        
        if(mWidth != 0) {
            mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor, Shader.TileMode.CLAMP);
        }
        invalidate();
    }    
	
}
