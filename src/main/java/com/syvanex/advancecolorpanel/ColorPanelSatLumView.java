/*
 * Two-dimensional saturation/value picker. x maps saturation 0..1 from left to right, y maps value
 * from 1 at the top to 0 at the bottom, and hue stays fixed in mHsv[0]. Width comes from the
 * layout spec, and height is chosen from the screen height given by setScreenSize, which must come
 * before measuring. drawColorBar paints the area row by row. setFocusPosition and getColor convert
 * between (saturation, value) and pixels in opposite directions, and the thumb is drawn as a ring.
 */
package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class ColorPanelSatLumView extends ColorPanelHsvSeekBar {
	private int mScreenHeight;
	private int mScreenWidth;
	
    public ColorPanelSatLumView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }       

    public void setScreenSize(int w, int h){
    	mScreenHeight = h;
    	mScreenWidth = w;
    }
    
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Both branches take the spec size, so width is whatever is offered; under UNSPECIFIED
            // that may be 0.
            result = specSize;
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        // height is chosen from the screen height, not from the spec
        if( mScreenHeight <= 320){
        	// Heights are raw pixels, not density-scaled; a screen height of 800 falls in the
        	// third band and gives 150.
        	result = 50;
        }else if( mScreenHeight <= 480){
        	result = 60;        	
        }else if( mScreenHeight <= 854){
        	result = 150;        	
        }else{
        	result = 280;        	
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            setSize(w, h);
            // The area fills the whole view, with no margin, unlike the base bar.
            mRect = new RectF(0, 0, w, h);
            mCornerRadius = 5 * mScaleDensity;
            mClipRegion = new Path();
            mClipRegion.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CCW);
            // Ring radius is 10 density-scaled units.
            mFocusRadius = 10 * mScaleDensity;
            setFocusPosition();
        }
    }

    public void setColor(float[] hsv) {
        mColor = Color.HSVToColor(hsv);
        mHsv[0] = hsv[0];
        mHsv[1] = hsv[1];
        mHsv[2] = hsv[2];
        setFocusPosition();
        
        if(mWidth != 0) {
            mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor, Shader.TileMode.CLAMP);
        }
        
        invalidate();
    }    

    @Override
    protected void setFocusPosition(){
        // With width 300, height 200 and hsv (h, 0.4, 0.25), the ring centre is at (120, 150).
        mFocusX = mWidth * mHsv[1];
        mFocusY = mHeight - (mHeight * mHsv[2]);
    }

    public void getColor(float x, float y, float[] hsv) {
        // Hue is taken from mHsv[0], so setColor must have supplied it; width 300, height 200,
        // point (150, -5) gives saturation 0.5 and value 1.025, clamped to 1.
        mHsv[1] = x / mWidth;
        mHsv[2] = 1 - (y / mHeight);
        mHsv[1] = Math.max(mHsv[1], 0.f);
        mHsv[1] = Math.min(mHsv[1], 1.f);
        mHsv[2] = Math.max(mHsv[2], 0.f);
        mHsv[2] = Math.min(mHsv[2], 1.f);
        hsv[0] = mHsv[0];
        hsv[1] = mHsv[1];
        hsv[2] = mHsv[2];                
    }	

    @Override
    protected void drawFocusWheel(Canvas canvas){
        mFocusPaint.reset();
        mFocusPaint.setAntiAlias(true);

        mFocusPaint.setStyle(Paint.Style.STROKE);
        // A translucent white ring (alpha 200) at the radius, outlined by thin gray rings just
        // outside and inside it.
        mFocusPaint.setStrokeWidth(mScaleDensity * 2.5f);
        mFocusPaint.setColor(Color.WHITE);
        mFocusPaint.setAlpha(200);
        canvas.drawCircle(mFocusX, mFocusY, mFocusRadius, mFocusPaint); 

        mFocusPaint.setStrokeWidth(mScaleDensity * 0.5f);
        // setColor resets alpha, so the gray rings are opaque.
        mFocusPaint.setColor(Color.GRAY);
        canvas.drawCircle(mFocusX, mFocusY, mFocusRadius+mScaleDensity * 2.5f, mFocusPaint); 

        mFocusPaint.setStrokeWidth(mScaleDensity * 0.5f);
        mFocusPaint.setColor(Color.GRAY);
        canvas.drawCircle(mFocusX, mFocusY, mFocusRadius-mScaleDensity * 2.5f, mFocusPaint); 
    }
    
    @Override
    protected void drawColorBar(Canvas canvas){
        // draw bar color
        canvas.save();
        canvas.clipPath(mClipRegion);

        // Draws one 1-pixel row per y, each with its own saturation gradient at that row's value.
        // This is costly for tall views. The rows use mHsv, so the stored saturation and value are
        // put back afterwards.
        float saturation = mHsv[1], value = mHsv[2];
        for( int y = 0; y <mHeight; y++ ){
	    	// Row 0 gets value 1; with height 100 row 50 gets 0.5 and the last row 0.01, so value
	    	// 0 is never drawn exactly.
	    	mHsv[2] = 1f - (y*1f) / mHeight;
	    	// one saturation gradient per row
	    	//with 0
	    	mHsv[1] = 0;
            mLeftColor = Color.HSVToColor(mHsv);
            //with 1
            mHsv[1] = 1;       
            mRightColor = Color.HSVToColor(mHsv);
 	   
            mShader = null;
            mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor, Shader.TileMode.CLAMP);

            mColorBarPaint.reset();
            mColorBarPaint.setAntiAlias(true);
            mColorBarPaint.setShader(mShader);
            mColorBarPaint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, y, mWidth, y+1, mColorBarPaint);
        }
        mHsv[1] = saturation;
        mHsv[2] = value;

        canvas.restore();
    }    
}
