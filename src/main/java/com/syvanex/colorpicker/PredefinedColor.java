/*
 * Holds one swatch colour and the rectangle where RecentColorView lays it out, draws it and
 * matches touches against it.
 */
package com.syvanex.colorpicker;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

public class PredefinedColor {
	public RectF mRect = new RectF();
	public int mColor;
	public int mIndex;
	
	public PredefinedColor(int c) {
		mColor = c;
	}

	public void setPosition(Rect rect) {
		mRect.set(rect);
	}
	
	public void draw(Canvas canvas) {
		
	
	}
}
