/*
 * Draws only the core line for each move, with no links to earlier strokes, and keeps the point
 * for the next call.
 */
package com.syvanex.brush;

import android.graphics.Canvas;
import android.graphics.Rect;

public class SketchSimpleBrush extends SketchyBrush {
	private String TAG = "Sketch Simple Brush";

	public SketchSimpleBrush() {
		super();
		this.setupBrush(33);
		mHistoryStrokesToConnect = 0;
	}

	@Override
	protected void setupBrush(int kidOrArtist) {
		super.setupBrush(kidOrArtist);
		mBrushStyle = 264;
	}

	@Override
	public Rect strokeTo(Canvas canvas, float strokeX, float strokeY) {
		// draw stroke line
		this.drawCoreStroke(canvas, strokeX, strokeY);

		// update last point
		mPrevPoint.x = strokeX;
		mPrevPoint.y = strokeY;

		// Returns the mDirtyRect field itself, so its contents change on the next call.
		return mDirtyRect;
	}
}
