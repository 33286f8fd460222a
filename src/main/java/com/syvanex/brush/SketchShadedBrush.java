/*
 * Shades between each new point and points of recently stored strokes of style 263 or 256, and
 * draws no core line of its own. The constructor sets a look-back of 15 strokes. drawSideStrokes
 * fades each link's opacity with distance and then restores the paint's alpha.
 */
package com.syvanex.brush;

import android.graphics.Canvas;

import com.syvanex.painting.Point;
import com.syvanex.painting.Stroker;

import java.util.ArrayList;

public class SketchShadedBrush extends SketchyBrush {

	public SketchShadedBrush() {
		super();
		this.setupBrush(33);
		mHistoryStrokesToConnect = 15;
	}

	@Override
	protected void setupBrush(int kidOrArtist) {
		super.setupBrush(kidOrArtist);
		mBrushStyle = 263;
	}

	@Override
	protected void drawCoreStroke(Canvas canvas, float strokeX, float strokeY) {
		// Draws nothing here and only empties mDirtyRect.
		mDirtyRect.setEmpty();
	}

	@Override
	protected void drawSideStrokes(Canvas canvas, float strokeX, float strokeY) {
		float d, alpha;
		float dx, dy;
		float prevX, prevY;
		float curX, curY;
		float brushAlpha;
		Stroker stroker;
		ArrayList<Point> strokerPoints;
		int strokerStyle;
		int strokerNum = mPaintingStrokeList.size();

		// Connect with previous strokes
		int start = strokerNum - 1 - mHistoryStrokesToConnect;
		if (start < 0)
			start = 0;
		for (int i = strokerNum - 1; i >= start; i--) {
			stroker = mPaintingStrokeList.get(i);
			strokerStyle = stroker.getBrushStyle();
			// Stop at the first stroke of an unrelated style
			if (strokerStyle != 263
					&& strokerStyle != 256)
				break;

			strokerPoints = stroker.mPoints;
			for (int j = 0; j < strokerPoints.size(); j++) {
				Point pt = strokerPoints.get(j);
				dx = pt.x - strokeX;
				dy = pt.y - strokeY;
				d = dx * dx + dy * dy;
				// Only points within about 31.6 px, that is a squared distance under 1000, get a
				// link.
				if (d < 1000) {
					alpha = (1 - d / 1000);
					// Opacity falls off linearly: at d 250 alpha is 0.75, so with mBrushAlphaValue
					// 255 the paint gets 76.
					brushAlpha = (int) (alpha * 0.4 * mBrushAlphaValue);
					mBrushPaint.setAlpha((int) brushAlpha);

					// The link starts 20% of the way out from the new point and ends 10% short of
					// pt; with dx 30 it spans from strokeX+6 to pt.x-3.
					prevX = strokeX + dx * 0.2f;
					prevY = strokeY + dy * 0.2f;
					curX = pt.x - dx * 0.1f;
					curY = pt.y - dy * 0.1f;

					mStrokePath.reset();
					mStrokePath.moveTo(prevX, prevY);
					mStrokePath.lineTo(curX, curY);
					canvas.drawPath(mStrokePath, mBrushPaint);
					unionDirtyRect(mStrokePath);
				}
			}
		}
		// Resets the alpha the loop lowered, so later drawing with mBrushPaint does not keep the
		// last link's fade.
		mBrushPaint.setAlpha((int) mBrushAlphaValue);
	}

}
