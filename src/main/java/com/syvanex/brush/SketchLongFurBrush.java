/*
 * Draws short random hairs from each new point toward points of recently stored strokes. The
 * constructor runs setupBrush, which sets style 258, and then sets a look-back of 15 strokes.
 * drawSideStrokes walks mPaintingStrokeList newest first and stops at the first stroke whose style
 * is neither 258 nor 256.
 */
package com.syvanex.brush;

import android.graphics.Canvas;

import com.syvanex.painting.Point;
import com.syvanex.painting.Stroker;

import java.util.ArrayList;

public class SketchLongFurBrush extends SketchyBrush {

	private String TAG = "LongFurBrush";

	public SketchLongFurBrush() {
		super();
		this.setupBrush(33);
		mHistoryStrokesToConnect = 15;
	}

	@Override
	protected void setupBrush(int kidOrArtist) {
		super.setupBrush(kidOrArtist);
		mBrushStyle = 258;
	}

	@Override
	protected void drawSideStrokes(Canvas canvas, float strokeX, float strokeY) {
		float d, alpha;
		float dx, dy;
		float prevX, prevY;
		float curX, curY;
		Stroker stroker;
		ArrayList<Point> strokerPoints;
		int strokerStyle;
		int strokerNum = mPaintingStrokeList.size();

		// Connect with previous strokes
		int start = strokerNum - 1 - mHistoryStrokesToConnect;
		// With 5 stored strokes and a look-back of 15, start is -11, so it is clamped to 0 and
		// every stored stroke is checked.
		if (start < 0)
			start = 0;
		for (int i = strokerNum - 1; i >= start; i--) {
			stroker = mPaintingStrokeList.get(i);
			strokerStyle = stroker.getBrushStyle();
			// Stop at the first stroke of an unrelated style
			if (strokerStyle != 258
					&& strokerStyle != 256)
				break;

			strokerPoints = stroker.mPoints;
			for (int j = 0; j < strokerPoints.size(); j++) {
				alpha = mRandom.nextFloat();
				Point pt = strokerPoints.get(j);
				dx = pt.x - strokeX;
				dy = pt.y - strokeY;
				d = dx * dx + dy * dy;
				// d is the squared distance, so only points within about 63 px qualify, and nearer
				// points win more often: at d 1000 the chance is 0.75.
				if (d < 4000
						&& mRandom.nextFloat() > (d / 4000)) {
					// alpha trims both ends of the hair. With alpha 0.25 and dx 40, it runs from
					// 10 px past the new point to 10 px before pt, with under 1 px of jitter.
					prevX = strokeX + dx * alpha;
					prevY = strokeY + dy * alpha;
					curX = pt.x - dx * alpha + mRandom.nextFloat();
					curY = pt.y - dy * alpha + mRandom.nextFloat();

					mStrokePath.reset();
					mStrokePath.moveTo(prevX, prevY);
					mStrokePath.lineTo(curX, curY);
					canvas.drawPath(mStrokePath, mBrushPaint);
					unionDirtyRect(mStrokePath);
				}
			}
		}
	}

}
