/*
 * Draws each stroke step as the outline of a circle whose diameter runs from the previous point to
 * the current one. It reuses the inherited stroke path and paint, and passes each circle to the
 * dirty-rectangle update. Setup sets black colour and a size range of 1 to 4. Among this class's
 * overrides only drawCoreStroke paints: side strokes, start, end, the draw variants and restore do
 * nothing, and both archive methods return null.
 */
package com.syvanex.brush;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;

import com.syvanex.painting.Point;

public class CircleChasisBrush extends SketchyBrush
{
	public CircleChasisBrush()
	{
		// Because setupBrush is overridable, a subclass's version runs here, before the subclass's
		// own constructor body.
		setupBrush(33);
	}
	
	@Override
	protected void setupBrush(int brush_type)
	{
		mBrushStyle = 260;
		mBrushMode = brush_type;
		// The random-colour flag is set only for mode 17, so it is false with the 33 the
		// constructor passes.
		mIsRandomColor = mBrushMode == 17;
		mBrushMaxSize = 4.0f;
		mBrushMinSize = 1.0f;
		mBrushSize = 1.0f;
		mBrushColor = Color.BLACK;
		mMustRedrawWholeStrokePath = false;
		mBrushAlphaValue = 0;
		mBrushArchiveDataSize = 2;
		mRandomSeed = System.currentTimeMillis();
	}
	
	@Override
	protected void drawCoreStroke(Canvas canvas, float x, float y)
	{
		// circle whose diameter spans the previous and current points
		float center_x = (mPrevPoint.x+x)/2;
		float center_y = (mPrevPoint.y+y)/2;
		// Radius is half the distance between the points: from (0,0) to (6,8) the centre is (3,4),
		// the squared distance is 36+64=100, the root is 10 and the radius is 5.
		float radius = mPrevPoint.x-x;
		float y_delta = mPrevPoint.y-y;
		radius *= radius;
		radius += y_delta*y_delta;
		radius = (float)Math.sqrt(radius);
		radius /= 2;
		
		// Resetting keeps only this step's circle in the path, so earlier circles are not drawn
		// again; identical points give a zero-radius circle.
		mStrokePath.reset();
		mStrokePath.addCircle(center_x, center_y, radius, Path.Direction.CCW);
		canvas.drawPath(mStrokePath, mBrushPaint);
		updateDirtyRect(mStrokePath);
	}

	@Override
	protected void drawSideStrokes(Canvas canvas, float x, float y) {}
	
	@Override
	public float[] archiveBrush()
	{
		return null;
	}

	@Override
	public void restoreBrush(float[] array) {}

	@Override
	public void startBrush(Canvas canvas, Point start, Point end)
	{
		
	}

	@Override
	public void draw(Canvas canvas, Point[] pts, int timer_inc)
	{
		
	}

	@Override
	public void draw(Canvas canvas, Point[] pts) {}

	@Override
	public void endBrush(Canvas canvas, Point start, Point end)
	{
		
	}

	@Override
	public int[] archivePaint()
	{
		return null;
	}

	@Override
	public void restorePaint(int[] array) {}

	@Override
	public void draw(Canvas canvas, Path path) {}

	@Override
	public void draw(Canvas canvas, Path path, int timer_inc) {}
}
