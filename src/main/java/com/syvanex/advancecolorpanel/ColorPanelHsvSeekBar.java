/*
 * Base horizontal slider for one HSV component, drawing a gradient bar in a rounded outline with a
 * square thumb at the current value. onSizeChanged records the size through the overridable
 * setSize, builds the bar and thumb geometry and places the thumb. onDraw then paints bar, edge
 * and thumb, in that order, once both dimensions are non-zero. mComponentIndex picks which entry
 * of mHsv the bar edits. setColor(int) converts to HSV and hands on to setColor(float[]), which
 * subclasses replace, and getColor maps an x coordinate back to that component. Subclasses supply
 * mLeftColor and mRightColor, from which drawColorBar builds the gradient lazily.
 */
package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class ColorPanelHsvSeekBar extends View {
    protected RectF mRect;
    protected Path mClipRegion;
    protected Paint mColorBarPaint = new Paint();
    protected Paint mBorderPaint = new Paint();
    protected Paint mFocusPaint = new Paint();
    protected float mCornerRadius;
    /**
     * Working HSV shared by drawing and by getColor, which writes into it on every call.
     */
    public float[] mHsv = new float[3];
    public int mColor;  // argb
    protected int mWidth = 0;
    protected int mHeight;
    protected int mMargin;
    protected int mRightColor;
    protected int mLeftColor;
    protected Shader mShader;
    /**
     * Index into mHsv (0 hue, 1 saturation, 2 value); the base mapping treats the component as a
     * 0..1 fraction of the width.
     */
    public int mComponentIndex;
    protected float mScaleDensity;
    protected float mFocusRadius;
    protected float mFocusX;
    protected float mFocusY;
    protected RectF mFocusRect = new RectF();
    /**
     * Blur radius of 3 pixels, used for the soft shadow stroke around the thumb.
     */
    protected MaskFilter mBlur = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);

    public ColorPanelHsvSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ColorPanelHsvSeekBar(Context context) {
        super(context);
    }

    public ColorPanelHsvSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero-size callbacks are ignored, so the geometry keeps the last valid size.
        if (w > 0 && h > 0) {
            setSize(w, h);

            mMargin = 5;
            mRect = new RectF(2, mMargin, w-2, h-mMargin);
            // Integer halving: a height of 40 gives a corner radius of 17 and a thumb rectangle
            // from (0,2) to (36,38).
            mCornerRadius = (h/2 - 3);
            mClipRegion = new Path();
            mClipRegion.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CCW);
            mFocusRadius = h/2;
            mFocusRect = new RectF(0, 2, h-4, h-2);

            // Needs mWidth, which setSize has just stored.
            setFocusPosition();
            // The gradient spans the old width, so it is built again at the new one.
            mShader = null;
            
            invalidate();
        }
    }

    protected void drawEdge(Canvas canvas){
        mBorderPaint.reset();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(1.5f * mScaleDensity);
        mBorderPaint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);          
    }

    protected void drawColorBar(Canvas canvas){
        // draw bar color
        canvas.save();
        canvas.clipPath(mClipRegion);

        mColorBarPaint.reset();
        mColorBarPaint.setAntiAlias(true);

        if(mShader == null) {
            // Gradient runs from x 0 to mWidth; CLAMP repeats the end colours beyond those points.
            mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor, Shader.TileMode.CLAMP);
        }

        mColorBarPaint.setShader(mShader);
        mColorBarPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mClipRegion, mColorBarPaint);

        canvas.restore();
    }
 
    protected void drawFocusWheel(Canvas canvas){
        // Places the thumb's left edge half a height before mFocusX; with height 40 and mFocusX
        // 100 the thumb spans 80 to 116.
        mFocusRect.offsetTo(mFocusX - mHeight/2, 2);

        mFocusPaint.reset();
        mFocusPaint.setAntiAlias(true);

        mFocusPaint.setStyle(Paint.Style.FILL);
        mFocusPaint.setColor(mColor);
        canvas.drawRoundRect(mFocusRect, 2, 2, mFocusPaint);

        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(mScaleDensity * 1.5f);
        mFocusPaint.setColor(Color.DKGRAY);
        // A blurred dark stroke gives a shadow, then a sharp gray stroke without the filter is
        // drawn over it.
        mFocusPaint.setMaskFilter(mBlur);
        canvas.drawRoundRect(mFocusRect, 2, 2, mFocusPaint); 

        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(mScaleDensity * 1.5f);
        mFocusPaint.setColor(Color.GRAY);
        mFocusPaint.setMaskFilter(null);
        canvas.drawRoundRect(mFocusRect, 2, 2, mFocusPaint);          
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until onSizeChanged has supplied a size.
        if (mWidth != 0 && mHeight != 0) {
            drawColorBar(canvas);

            // draw background edge
            drawEdge(canvas);
            
            drawFocusWheel(canvas);
        }
    }

    public void setColor(int color){
        // Overwrites all three mHsv entries before handing them to the subclass version.
        Color.colorToHSV(color, mHsv);
        setColor(mHsv);
    }

    public void setColor(float[] hsv){
        // Each subclass overrides this to store the HSV and redraw.
        Log.e("color picker","no set color");
    }

    public int getColor(float x, float y) {
        // No clamping here: x outside 0..mWidth yields a component outside 0..1.
        mHsv[mComponentIndex] = x / mWidth;
        return Color.HSVToColor(mHsv);
    }

    public void getColor(float x, float y, float[] hsv) {
        mHsv[mComponentIndex] = x / mWidth;
        // Clamped to 0..1; with mWidth 200, x = 250 gives 1.25, stored as 1.
        if (mHsv[mComponentIndex] < 0)
            mHsv[mComponentIndex] = 0;
        if (mHsv[mComponentIndex] > 1)
            mHsv[mComponentIndex] = 1;

        // Only the slider's own component of the caller's array changes.
        hsv[mComponentIndex] = mHsv[mComponentIndex];
    }

    public void setSize(int w, int h){
        mWidth = w;
        mHeight = h;
    }

    protected void setFocusPosition(){
        // With mWidth 200 and a component of 0.25, the thumb centre sits at x 50.
        mFocusX = mWidth * mHsv[mComponentIndex];
        mFocusY = mHeight * 0.5f;
    }

    public void setScaleDensity(float density){
        mScaleDensity = density;
    }

    /**
     * Drawing after this fails on the nulled paints and mHsv, so call it only when the view is
     * done.
     */
    public void finish(){
        mColorBarPaint = null;
        mBorderPaint = null;
        mFocusPaint = null;
        mShader = null;
        mHsv = null;
    }  
    
}
