/*
 * Draws a bunch-grid pattern: it first draws the same eight parallel side lines as
 * SketchyBunchBrush, then a row of cross strokes at right angles to the movement, stepped along
 * the segment from mPrevPoint to (x1, y1). The rescaled perpendicular vector from the first stage
 * is reused, lengthened, as the span of each cross stroke. The constructor sets style 271 and zero
 * history strokes to connect. Path, paint, random source and previous point come from the
 * inherited brush classes.
 */
package com.syvanex.brush;

import android.graphics.Canvas;

/**
 * This brush draws multiple pieces of chasiss-shaped long and short strokes
 * around small or big rectangle chasiss-shaped long and short strokes
 * to get a bunchgrid shaped pattern.
 */
public class SketchyBunchGridBrush extends SketchyBunchBrush {

    /**
     * The width length of the rectangle chasiss shape at the width dimension.
     */
    protected float mBunchWidth = 20f;

    public SketchyBunchGridBrush() {
        setupBrush(33);
        mHistoryStrokesToConnect = 0;
    }

    @Override
    protected void setupBrush(int level) {
        super.setupBrush(level);
        // Assigned after the super call, so it replaces the 270 set by SketchyBunchBrush.
        mBrushStyle = 271;
    }

    @Override
    protected void drawCoreStroke(Canvas canvas, float x1, float y1) {
        super.drawCoreStroke(canvas, x1, y1);
    }
    
    @Override
    protected void drawSideStrokes(Canvas canvas, float x1, float y1) {
        int sketchlineNumber = 4;
        float rotateRadians = (float)Math.PI/2f;
        float rotateCosValue = (float)Math.cos(rotateRadians);
        float rotateSineValue = (float)Math.sin(rotateRadians);

        float xLength = (x1 - mPrevPoint.x);
        float yLength = (y1 - mPrevPoint.y);

        float xLengthNew = xLength*rotateCosValue - yLength*rotateSineValue;
        float yLengthNew = xLength*rotateSineValue + yLength*rotateCosValue;

        float sketchWidth = (float) Math.sqrt(
                xLengthNew*xLengthNew + yLengthNew*yLengthNew);
        float widthRatio = sketchWidth/mBunchWidth;

        xLengthNew=xLengthNew/widthRatio;
        yLengthNew=yLengthNew/widthRatio;

        for (int no=1; no<=sketchlineNumber; no++) {
            mStrokePath.reset();
            float xCurrOffset = no*xLengthNew/sketchlineNumber
                    + mBunchWidth / sketchlineNumber * mRandom.nextFloat() * 0.5f;
            float yCurrOffset = no*yLengthNew/sketchlineNumber
                    + mBunchWidth / sketchlineNumber * mRandom.nextFloat() * 0.5f;

            mStrokePath.moveTo(mPrevPoint.x + xCurrOffset,
                    mPrevPoint.y + yCurrOffset);
            mStrokePath.lineTo(x1 + xCurrOffset, y1 + yCurrOffset);

            canvas.drawPath(mStrokePath, mBrushPaint);
            unionDirtyRect(mStrokePath);

            mStrokePath.reset();
            xCurrOffset = no * xLengthNew / sketchlineNumber
                    + mBunchWidth / sketchlineNumber * mRandom.nextFloat() * 0.5f;
            yCurrOffset = no * yLengthNew / sketchlineNumber
                    + mBunchWidth / sketchlineNumber * mRandom.nextFloat() * 0.5f;
            mStrokePath.moveTo(mPrevPoint.x - xCurrOffset,
                    mPrevPoint.y - yCurrOffset);
            mStrokePath.lineTo(x1 - xCurrOffset, y1 - yCurrOffset);

            canvas.drawPath(mStrokePath, mBrushPaint);
            unionDirtyRect(mStrokePath);
        }
        
        // Cross strokes spread along the stroke direction
        float length = lengthToPreviousPoint(x1, y1);
        // One cross stroke for every mBunchWidth / 4 = 5 units of length, truncated, so a length
        // of 50 gives 10 strokes; any length below 5 gives zero and the loop below never runs,
        // which also means it never divides by zero.
        int gridsketchNumber = (int)(length / (mBunchWidth / sketchlineNumber));
        // Widening by 1.3 turns the 20-unit perpendicular into 26 units, so each cross stroke
        // spans 52 units and overhangs the outer side lines.
        xLengthNew = xLengthNew * 1.3f;
        yLengthNew = yLengthNew * 1.3f;
        // The two ends of the first cross stroke, on opposite sides of mPrevPoint; each later
        // stroke shifts both ends by the same offset.
        float x2 = mPrevPoint.x + xLengthNew;
        float y2 = mPrevPoint.y + yLengthNew;
        float x3 = mPrevPoint.x - xLengthNew;
        float y3 = mPrevPoint.y - yLengthNew;
        for (int no=0; no<gridsketchNumber; no++) {
            mStrokePath.reset();
            // Stroke no moves no/count of the way along the raw movement, plus jitter below half a
            // step; for a (30, 40) move with 10 strokes each step is (3, 4) and the jitter is at
            // most 2.5.
            float xCurrOffset = no*xLength/gridsketchNumber
                    + length / gridsketchNumber * mRandom.nextFloat() * 0.5f;
            float yCurrOffset = no*yLength/gridsketchNumber
                    + length / gridsketchNumber * mRandom.nextFloat() * 0.5f;

            mStrokePath.moveTo(x2 + xCurrOffset, y2 + yCurrOffset);
            mStrokePath.lineTo(x3 + xCurrOffset, y3 + yCurrOffset);

            canvas.drawPath(mStrokePath, mBrushPaint);
            unionDirtyRect(mStrokePath);
        }
    }


}
