/*
 * Replaces the parent's single circle with a random number of concentric circles. They are centred
 * in the 100-unit grid cell that holds the current point. The core stroke draws nothing and
 * empties the dirty rectangle, and each side-stroke circle is unioned into it.
 */
package com.syvanex.brush;

import android.graphics.Canvas;
import android.graphics.Path;

public class CircleFlowerBrush extends CircleChasisBrush
{
	public CircleFlowerBrush()
	{
		setupBrush(33);
	}
	
	@Override
	protected void setupBrush(int brush_type)
	{
		super.setupBrush(brush_type);
		mBrushStyle = 262;
	}
	
	@Override
	protected void drawCoreStroke(Canvas canvas, float x, float y)
	{
		//draw nothing for CircleFlower
		mDirtyRect.setEmpty();
	}
	
	@Override
	protected void drawSideStrokes(Canvas canvas, float x, float y)
	{
		float delta_x = x-mPrevPoint.x;
		float delta_y = y-mPrevPoint.y;
		float radius = (float)Math.sqrt(delta_x*delta_x+delta_y*delta_y);
		// The outer radius is twice the step length: a step of (3,4) gives 10.
		radius *= 2;
		// concentric circles centered in the 100x100 grid cell containing the point
		float center_x = (float)Math.floor(x/100.0f)*100.0f+50.0f; 
		float center_y = (float)Math.floor(y/100.0f)*100.0f+50.0f;
		// Count is 0 to 9; at 0 the division gives an infinite or NaN spacing, but the loop then
		// draws nothing.
		float count = (float)Math.floor(mRandom.nextFloat()*10);
		float y1 = radius/count;
		for(int idx=0;idx<count;idx++)
		{
			mStrokePath.reset();
			// Radii shrink evenly from the full radius: radius 10 with count 4 gives 10, 7.5, 5
			// and 2.5.
			mStrokePath.addCircle(center_x, center_y, (count-idx)*y1, Path.Direction.CCW);
			canvas.drawPath(mStrokePath, mBrushPaint);
			unionDirtyRect(mStrokePath);
		}
	}
}
