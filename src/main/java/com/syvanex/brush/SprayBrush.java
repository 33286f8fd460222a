/*
 * Imitates a spray gun by drawing the whole stroke path with a soft blur mask and, in mode 17, a
 * new random color. Only drawStroke paints anything; the start, draw and end hooks do nothing, and
 * the archive and restore methods keep no state. prepareBrush and preparePaint build the same
 * paint from mBrushSize; only prepareBrush also picks a random color.
 */
package com.syvanex.brush;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import com.syvanex.painting.Point;

/**
 * This brush draws blurred strokes with a random color,
 * to almost imitate a spray gun. 
 */
public class SprayBrush extends Brush {
    /**
     * Rebuilt from mBrushSize on every prepare call, so a change in brush size takes effect at the
     * next prepare.
     */
    private MaskFilter mBlurFilter;

    public SprayBrush() {
        mBrushStyle = 80;
        mBrushMode = 17;
        // Always true here, because the line above sets the mode to 17.
        mIsRandomColor = (mBrushMode == 17);
        mBrushMaxSize = 60f;
        mBrushMinSize = 4f;
        mBrushSize = 20f;
        // Tells the caller to hand drawStroke the whole stroke path, so each call repaints the
        // entire blurred stroke.
        mMustRedrawWholeStrokePath = true;
        mSupportOpacity = false;
    }

    @Override
    public void startBrush(Canvas canvas, Point p1, Point p2) {
        // Nothing for this brush
    }

    @Override
    public void draw(Canvas canvas, Path strokePath) {
        // Nothing for this brush
    }

    @Override
    public void draw(Canvas canvas, Path strokePath, int timeElapsed) {
        // Nothing for this brush
    }

    @Override
    public void draw(Canvas canvas, Point[] strokes) {
        // Nothing for this brush
    }

    @Override
    public void draw(Canvas canvas, Point[] strokes, int timeElapsed) {
        // Nothing for this brush
    }

    @Override
    public Rect drawStroke(Canvas canvas, Path strokePath) {
        try {
            canvas.drawPath(strokePath, mBrushPaint);
            // Pads the dirty area by half the size plus 5 to cover the blur halo, which is 15
            // units for the default size of 20.
            updateDirtyRect(strokePath, mBrushSize / 2f + 5f);
            return mDirtyRect;
        } catch (NullPointerException e) {
        } catch (Throwable e) {
        }
        
        // Reached only when drawing throws; any exception or error is swallowed and null is
        // returned instead of a dirty rect.
        return null;
    }

    @Override
    public void endBrush(Canvas canvas, Point p1, Point p2) {
        // Nothing for this brush
    }

    @Override
    public void prepareBrush() {
        // Without a picker, or in another mode, the current mBrushColor is kept.
        if (mBrushMode == 17 && mRandomColorPicker != null) {
            mBrushColor = mRandomColorPicker.getRandomColor();
        }
        mBrushPaint.setAntiAlias(true);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        mBrushPaint.setColor(mBrushColor);
        // A sixth of the size, but at least 1: size 20 gives about 3.33, while the minimum size of
        // 4 gives 0.67, which is raised to 1.
        mBrushPaint.setStrokeWidth(Math.max(1f, mBrushSize / 6f));
    
        // A blur radius of half the size, 10 for the default 20, spreads the thin line into a wide
        // soft band.
        mBlurFilter = new BlurMaskFilter(mBrushSize / 2f, BlurMaskFilter.Blur.NORMAL);
        mBrushPaint.setMaskFilter(mBlurFilter);
    }

    @Override
    public void preparePaint() {
        mBrushPaint.setAntiAlias(true);
        mBrushPaint.setStyle(Paint.Style.STROKE);
        mBrushPaint.setStrokeCap(Paint.Cap.ROUND);
        mBrushPaint.setStrokeJoin(Paint.Join.ROUND);
        mBrushPaint.setColor(mBrushColor);
        mBrushPaint.setStrokeWidth(Math.max(1f, mBrushSize / 6f));
    
        mBlurFilter = new BlurMaskFilter(mBrushSize / 2f, BlurMaskFilter.Blur.NORMAL);
        mBrushPaint.setMaskFilter(mBlurFilter);
    }

    @Override
    public float[] archiveBrush() {
        // The brush keeps no settings to archive, so callers get null here and in archivePaint.
        return null;
    }

    @Override
    public void restoreBrush(float[] configs) {
        // Nothing for this brush
    }

    @Override
    public int[] archivePaint() {
        return null;
    }
    
    @Override
    public void restorePaint(int[] configs) {
        // Nothing for this brush
    }

}
