/*
 * Draws two lists of PredefinedColor swatches as rounded squares in a grid, and maps a touch point
 * back to the colour of the swatch under it. On the first onDraw, while mWidth is still 0,
 * setColorPosition sizes the grid from the width and mScaleDensity through setLayout and writes
 * each swatch's mRect. After that, drawColorIcon and getColor only read those rectangles.
 * setScaleDensity and setColors must therefore come before the first draw, because positions are
 * not computed again once mWidth is set. Presets come before recent colours in layout, drawing and
 * hit testing.
 */
package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.syvanex.colorpicker.PredefinedColor;

import java.util.ArrayList;
import java.util.Iterator;

public class ColorPanelHistoryColorView extends View {
    /**
     * setColors stores the caller's list references, so the swatches' mRect fields written here
     * live in the caller's objects.
     */
    private ArrayList<PredefinedColor> mPresetColors;
    private ArrayList<PredefinedColor> mRecentColors;
    private Paint mBorderPaint = new Paint();
    private Path mClipPath = new Path();
    /**
     * Gap in raw pixels around the grid, not scaled by density.
     */
    private float mMargin = 2.f;
    private float mIconWidth;
    private int mColumn;
    private int mRow;
    private float mPadding;
    public int mWidth;
    public int mHeight;
    private float mScaleDensity;
    protected void MyDbgLog(String caller , String txt) {
    }
    private String TAG = "RecentColorView";
    public ColorPanelHistoryColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empties the preset list, which is the caller's own list stored by setColors, then drops
     * every reference; the view must not draw afterwards, since drawColorIcon uses mBorderPaint.
     */
    public void finish(){
    	mBorderPaint = null;
    	mPresetColors.clear();
    	mRecentColors = null;
    	mPresetColors.clear();
    	mPresetColors = null;
    	mBorderPaint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layout runs once, with the size the view has at its first draw; later size changes keep
        // the old positions.
        if (mWidth == 0) {
            mWidth = getWidth();
            mHeight = getHeight();
            setColorPosition();
        }

        drawColorIcon(mPresetColors, canvas);
        drawColorIcon(mRecentColors, canvas);        
    }

    private void drawColorIcon(ArrayList<PredefinedColor> array, Canvas canvas){
        mBorderPaint.reset();
        mBorderPaint.setAntiAlias(true);

        // A null list, from setColors never being called or being given null, draws nothing.
        if( array == null) return;

        Iterator<PredefinedColor> itr = array.iterator();
        while (itr.hasNext()) {
            PredefinedColor color = itr.next();
            // icons past the visible slots were never positioned
            if( color.mRect.isEmpty()) return;

            canvas.save();

            mClipPath.reset();
            // Corner radius is 4 density-scaled units, so it grows with mScaleDensity.
            mClipPath.addRoundRect(color.mRect, 4 * mScaleDensity, 4 * mScaleDensity, Path.Direction.CW);
            // The swatch shape stays clipped for both strokes, so only the inner half of the
            // 1-unit border shows.
            canvas.clipPath(mClipPath);

            mBorderPaint.setStyle(Paint.Style.FILL);
            mBorderPaint.setColor(color.mColor);
            canvas.drawPath(mClipPath, mBorderPaint);

            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(Color.DKGRAY);
            mBorderPaint.setStrokeWidth(1*mScaleDensity);
            canvas.drawPath(mClipPath, mBorderPaint); 

            // Restoring drops this swatch's clip; without it the next swatch would be clipped to
            // the intersection and disappear.
            canvas.restore();
        }
    }

    public void setColors(ArrayList<PredefinedColor> preset, ArrayList<PredefinedColor> recent){
        mPresetColors = preset;
        mRecentColors = recent;
        invalidate();
    }

    /**
     * Picks a column count between what fits with 35-unit icons and with 30-unit icons, then
     * stretches icons to fill the width; e.g. density 2 and width 720 give padding 10, columns 9
     * and 10, so 9 columns of (720-4-80)/9 ≈ 70.7 px.
     */
    private void setLayout(){
    	mPadding = 5.f * mScaleDensity;    	
    	// Padding is truncated to whole pixels so column steps do not drift.
    	mPadding = (int) mPadding;
    	float iconWidth_min = 30.f * mScaleDensity;
    	float iconWidth_max = 35.f * mScaleDensity;

    	int col_min = (int)(mWidth / (mPadding + iconWidth_max) );
    	int col_max = (int)(mWidth / (mPadding + iconWidth_min) );
    	int col = (col_min + col_max)/2;

    	mColumn = col;
    	// Only recent colours are capped by the two-row slot count; presets always get a position.
    	mRow = 2;

    	mIconWidth = (mWidth - mMargin - mMargin - (mColumn -1) * mPadding)/mColumn; 
    }

    /**
     * Places swatches left to right, wrapping to a new row when the next one would cross the right
     * edge, presets first and recent colours continuing on the same row.
     */
    private void setColorPosition(){
        setLayout();

    	// Icon width is truncated, so each row ends up to one pixel per icon short of the computed
    	// width.
    	int w = (int)mIconWidth;
    	float space = mPadding;
    	float x = mMargin;
    	float y = mMargin;
    	int count = 0;

    	Iterator<PredefinedColor> itr;
    	
    	if( mPresetColors != null)
    	{
	    	itr = mPresetColors.iterator();
	    	while (itr.hasNext()) {
	    		// Wraps before placing when the icon's right edge would pass mWidth; y moves down
	    		// by one icon plus padding.
	    		if( x + w > mWidth){
	                y += w + space;
	        		x = mMargin;
	    		}
	
	    		PredefinedColor color = itr.next();
	    		color.mRect.set(x, y, x + w, y + w);
	            
	    		x += w + space;
	    		count++;
	    	}
    	}

    	if( mRecentColors != null)
    	{
	    	itr = mRecentColors.iterator();	    	
	        while (itr.hasNext()) {
	    		if( x + w > mWidth){
	                y += w + space;
	        		x = mMargin;
	    		}

	    		PredefinedColor color = itr.next();
	    		color.mRect.set(x, y, x + w, y + w);
	            
	    		x += w + space;
	    		count++;
	    		// count includes presets, so with 9 columns and 5 presets at most 13 recent
	    		// colours are placed; the rest keep whatever mRect they had.
	    		if(count >= mColumn * mRow) break;
	        }	    	
    	}
    }

    public void setScaleDensity(float density){
    	mScaleDensity = density;
    }

    /**
     * Returns the colour of the first swatch whose rectangle holds the truncated point, checking
     * presets first so they win any overlap; returns 1 when no swatch is hit.
     */
    public int getColor(float x, float y){
        if( mPresetColors != null)
        {
	        Iterator<PredefinedColor> itr = mPresetColors.iterator();
	        while (itr.hasNext()) {
	        	PredefinedColor color = itr.next();
	            if( color.mRect.contains((int)x, (int)y) ){
	                return color.mColor;
	            }
	        }
        }
        
        if( mRecentColors != null)
        {
	        Iterator<PredefinedColor> itr = mRecentColors.iterator();
	        while (itr.hasNext()) {
	        	PredefinedColor color = itr.next();
	            if( color.mRect.contains((int)x, (int)y) ){
	                return color.mColor;
	            }
	        }
        }
		return 1;
    }

}
