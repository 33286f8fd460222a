/*
 * Uses the same diameter circle as its parent but fills it instead of outlining it. Setup fixes
 * the size at 1, sets an alpha value of 25 and its own style number. Both paint-preparation
 * overrides run the parent's preparation first and then switch the shared paint to FILL.
 */
package com.syvanex.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class CircleChasisSolidBrush extends CircleChasisBrush
{
	public CircleChasisSolidBrush()
	{
		// Setup runs twice: once via the parent constructor, which dispatches to this override,
		// and again here.
		setupBrush(33);
	}
	
	@Override
	protected void setupBrush(int brush_type)
	{
		mBrushStyle = 268;
		mBrushMode = brush_type;
		mIsRandomColor = mBrushMode == 17;
		mBrushMaxSize = 1.0f;
		mBrushMinSize = 1.0f;
		mBrushSize = 1.0f;
		mBrushColor = Color.BLACK;
		mMustRedrawWholeStrokePath = false;
		mBrushAlphaValue = 25;
		mBrushArchiveDataSize = 2;
		mRandomSeed = System.currentTimeMillis();
	}
	
	@Override
	protected void drawCoreStroke(Canvas canvas, float x, float y)
	{
		// circle whose diameter spans the previous and current points
		float center_x = (mPrevPoint.x+x)/2;
		float center_y = (mPrevPoint.y+y)/2;
		// For a step from (2,2) to (2,8) the centre is (2,5) and the radius is 3.
		float radius = mPrevPoint.x-x;
		float y_delta = mPrevPoint.y-y;
		radius *= radius;
		radius += y_delta*y_delta;
		radius = (float)Math.sqrt(radius);
		radius /= 2;
		
		mStrokePath.reset();
		mStrokePath.addCircle(center_x, center_y, radius, Path.Direction.CCW);
		canvas.drawPath(mStrokePath, mBrushPaint);
		updateDirtyRect(mStrokePath);
	}

	@Override
	public void prepareBrush()
	{
		// Setting FILL after the super call means it wins over any style the parent preparation
		// applies.
		super.prepareBrush();
		mBrushPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void preparePaint()
	{
		// Same order as prepareBrush, so restored paints are filled as well.
		super.preparePaint();
		mBrushPaint.setStyle(Paint.Style.FILL);
	}

}
