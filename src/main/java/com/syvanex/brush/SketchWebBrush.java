/*
 * Draws straight web lines at half opacity from each new point to nearby points of recently stored
 * strokes of style 259 or 256. The constructor sets a look-back of 15 strokes. drawSideStrokes
 * lowers the paint alpha, scans the strokes newest first and restores the alpha at the end.
 */
package com.syvanex.brush;

import android.graphics.Canvas;

import com.syvanex.painting.Point;
import com.syvanex.painting.Stroker;

import java.util.ArrayList;

/**
 * This brush draws web like sketch
 * 
 */
public class SketchWebBrush extends SketchyBrush {

	private String TAG = "SketchWebBrush";

	public SketchWebBrush() {
		super();
		this.setupBrush(33);
		mHistoryStrokesToConnect = 15;
	}

	@Override
	protected void setupBrush(int kidOrArtist) {
		super.setupBrush(kidOrArtist);
		mBrushStyle = 259;
	}

	@Override
	protected void drawSideStrokes(Canvas canvas, float strokeX, float strokeY) {
		float d;
		float dx, dy;
		float prevX, prevY;
		float curX, curY;
		Stroker stroker;
		ArrayList<Point> strokerPoints;
		int strokerStyle;
		int strokerNum = mPaintingStrokeList.size();

		// Connect with previous strokes
		int start = strokerNum - 1 - mHistoryStrokesToConnect;
		if (start < 0)
			start = 0;
		// Every link uses half the brush alpha; for example, 255 becomes 127.
		mBrushPaint.setAlpha((int) (mBrushAlphaValue / 2));
		for (int i = strokerNum - 1; i >= start; i--) {
			stroker = mPaintingStrokeList.get(i);
			strokerStyle = stroker.getBrushStyle();
			// Stop at the first stroke of an unrelated style
			if (strokerStyle != 259
					&& strokerStyle != 256)
				break;

			strokerPoints = stroker.mPoints;
			for (int j = 0; j < strokerPoints.size(); j++) {
				// Advances the random sequence; the value is not used
				mRandom.nextFloat();
				Point pt = strokerPoints.get(j);
				dx = pt.x - strokeX;
				dy = pt.y - strokeY;
				d = dx * dx + dy * dy;

				// Points within 50 px, a squared distance under 2500, get a line with a flat 20%
				// chance whatever their distance, and the line runs all the way to pt.
				if (d < 2500 && mRandom.nextFloat() > 0.8) {
					prevX = strokeX;
					prevY = strokeY;
					curX = pt.x;
					curY = pt.y;

					mStrokePath.reset();
					mStrokePath.moveTo(prevX, prevY);
					mStrokePath.lineTo(curX, curY);
					canvas.drawPath(mStrokePath, mBrushPaint);
					unionDirtyRect(mStrokePath);
				}
			}
		}
		// Puts back the alpha that was halved before the loop.
		mBrushPaint.setAlpha((int) mBrushAlphaValue);
	}

}
