/*
 * Shows preset and recent colour swatches as square cells that flow left to right and wrap into
 * rows, and maps a touch back to the swatch under it. setColors stores the caller's lists by
 * reference. The cell rectangles are written into those list items only on the first draw, while
 * mWidth is 0. Each swatch is drawn as a filled square with a white outline whose width scales
 * with mScaleDensity.
 */
package com.syvanex.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public class RecentColorView extends View {
	private ArrayList<PredefinedColor> mPresetColors, mRecentColors;
	private float mScaleDensity;
	public int mWidth, mHeight;
	private Paint  mBorderPaint = new Paint();
	private String TAG = "RecentColorView";
	
	public RecentColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void finish() {
	       mBorderPaint = null;
	       // Clears the list passed to setColors itself, because only a reference was stored, so
	       // the caller sees it emptied.
	       mPresetColors.clear();
	       mRecentColors = null;
	       mPresetColors.clear();
	       mPresetColors = null;
	       mBorderPaint = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Layout runs once; lists passed to setColors after the first draw keep whatever
		// rectangles their items already have.
		if(mWidth == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
			setColorPosition();
		}
		
		drawColorIcon(mPresetColors, canvas);
		drawColorIcon(mRecentColors, canvas);
	}
	
	private void drawColorIcon(ArrayList<PredefinedColor> colors,Canvas canvas) {
		mBorderPaint.reset();
		mBorderPaint.setAntiAlias(true);
		if(colors != null) {
			for(Iterator<PredefinedColor> iter = colors.iterator(); iter.hasNext();) {
				PredefinedColor pred = iter.next();
				mBorderPaint.setStyle(Paint.Style.FILL);
				mBorderPaint.setColor(pred.mColor);
				canvas.drawRect(pred.mRect, mBorderPaint);
				mBorderPaint.setStyle(Paint.Style.STROKE);
				mBorderPaint.setColor(0xffffffff);
				mBorderPaint.setStrokeWidth(1.0f * mScaleDensity);
				canvas.drawRect(pred.mRect, mBorderPaint);				
			}
		}
	
	}
	
	public void setColors(ArrayList<PredefinedColor> pred, ArrayList<PredefinedColor> recent) {
		mPresetColors = pred;
		mRecentColors = recent;
		invalidate();
	}
	
	private void setColorPosition() {
		// With density 2 a cell is 80 wide with 20 between cells; on a 300-wide view cells start
		// at x=2, 102 and 202, then 302+80 exceeds 300, so the next cell wraps to x=2 at y=102.
		int cellWidth = (int)(40 * mScaleDensity);
		int paddingX = 2;
		int paddingY = 2;
		int spaceX = (int)(10 * mScaleDensity);
		int spaceY = spaceX;
		int lastPosX = paddingX;
		int lastPosY = paddingY;
		
		if(mPresetColors != null) {
			for(Iterator<PredefinedColor> iter = mPresetColors.iterator(); iter.hasNext();) {
				if(lastPosX + cellWidth > mWidth) {
					lastPosX = paddingX;
					lastPosY += cellWidth + spaceY;
				}
				PredefinedColor pred = iter.next();
				pred.mRect.set(lastPosX, lastPosY, lastPosX + cellWidth, lastPosY + cellWidth);
				lastPosX += cellWidth + spaceX;
			}
		}
		
		// Recent swatches continue on the row where the presets stopped rather than starting a new
		// row.
		if(mRecentColors != null){
			for(Iterator<PredefinedColor> iter = mRecentColors.iterator(); iter.hasNext();) {
				if(lastPosX + cellWidth > mWidth) {
					lastPosX = paddingX;
					lastPosY += cellWidth + spaceY;
				}
				PredefinedColor pred = iter.next();
				pred.mRect.set(lastPosX, lastPosY, lastPosX + cellWidth, lastPosY + cellWidth);
				lastPosX += cellWidth + spaceX;		
			}
		}
	}
	
	public void setScaleDensity(float s) {
		mScaleDensity = s;
	}
	
	/**
	 * Presets are tested before recents and the touch point is truncated to whole pixels; the
	 * first containing cell wins.
	 */
	public int getColor(float x, float y) {
		if(mPresetColors != null) {
			for(Iterator<PredefinedColor> iter = mPresetColors.iterator(); iter.hasNext();) {
				PredefinedColor pre = iter.next();
				if(pre.mRect.contains((int)x, (int)y)) {
					return pre.mColor;
				}
			}
		}
		
		if(mRecentColors != null) {
			for(Iterator<PredefinedColor> iter = mRecentColors.iterator(); iter.hasNext();) {
				PredefinedColor pre = iter.next();
				if(pre.mRect.contains((int)x, (int)y)) {
					return pre.mColor;
				}
			}
		}
		// Returned when no swatch contains the point, which is the same value as a swatch whose
		// colour is 0.
		return 0;
	}
	protected void MyDbgLog(String tag, String msg) {
	}
}
