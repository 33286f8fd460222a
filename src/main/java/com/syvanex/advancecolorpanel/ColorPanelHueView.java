/*
 * Hue slider that pre-renders a full-spectrum bitmap at the view's size and draws it in place of a
 * gradient. Hue is kept in mHsv[0] in degrees rather than the base's 0..1, so setFocusPosition
 * divides by 360. setColor shows the pure hue on the thumb while keeping the caller's saturation
 * and value in mHsv, which getColor returns along with the new hue.
 */
package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

public class ColorPanelHueView extends ColorPanelHsvSeekBar {
    private Bitmap mPalette;
    
    public ColorPanelHueView(Context context, AttributeSet attrs) {
        super(context, attrs); 
        mComponentIndex = 0;
    }

    @Override
    public void setSize(int w, int h){
        mWidth = w;
        mHeight = h;
        // onSizeChanged calls setSize, so the palette is rebuilt for every valid size change.
        createPallete();
    }

    private void createPallete(){
        int colors[] = new int[mWidth * mHeight];
        int width = mWidth;
        int height = mHeight;
        float hsv[] = new float[3];
        hsv[2] = 1;
        for (int y = 0; y < height; y++){
            hsv[1] = 1;
            int index = y * width;
            for (int x = 0; x < width; x++){
                final int pos = index + x;
                // Hue depends only on the column, so every row is the same; with width 360, column
                // 180 gets hue 180.
                hsv[0] = (360.f * x) / width;

                int col = Color.HSVToColor(hsv);
                colors[pos] = col;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(colors, mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mPalette = bitmap;
    }

    @Override
    protected void drawColorBar(Canvas canvas){
        canvas.save();
        canvas.clipPath(mClipRegion);
        if(mPalette != null)
            canvas.drawBitmap(mPalette, 0, 0, null);
        canvas.restore();
    }   
    
    public void setColor(float[] hsv) {
        mHsv[0] = hsv[0];
        // Thumb colour uses full saturation and value so it shows the bare hue.
        mHsv[1] = 1f;
        mHsv[2] = 1f;
        mColor = Color.HSVToColor(mHsv);
        
        mHsv[0] = hsv[0];
        mHsv[1] = hsv[1];
        mHsv[2] = hsv[2];
        setFocusPosition();

        invalidate();
    }

    public void getColor(float x, float y, float[] hsv) {
        if( x > mWidth ) x = mWidth;
        if( x < 0) x = 0;
        if( y > mHeight ) y = mHeight-1;

        // x is clamped to 0..mWidth first, so hue stays within 0..359; with width 200, x = 100
        // gives 179.5.
        mHsv[mComponentIndex] =  ((359 * x) / mWidth) ;
        hsv[0]  = mHsv[0];
        hsv[1]  = mHsv[1];
        hsv[2]  = mHsv[2];
    }

    @Override
    protected void setFocusPosition(){
        mFocusX = mWidth * mHsv[mComponentIndex]/360f;
        mFocusY = mHeight * 0.5f;
    }
    
    @Override
    public void finish() {
        super.finish();
        // The palette is made with the first size, which the view may never have received.
        if (mPalette != null)
            mPalette.recycle();
        mPalette = null;
    }

}
