/*
 * Draws a bunch pattern around each stroke segment: every call to drawSideStrokes draws eight
 * straight lines parallel to the segment from mPrevPoint to (x1, y1), four on each side, spread
 * across a band perpendicular to the movement. The perpendicular direction comes from turning the
 * movement vector a quarter turn and rescaling it to mBunchWidth. Random jitter from mRandom keeps
 * the lines uneven. The path, paint, previous point and dirty-rect helper all come from the
 * SketchyBrush parent.
 */
package com.syvanex.brush;

import android.graphics.Canvas;

/**
 * This brush draws multiple pieces of chasiss-shaped long and short strokes
 * around small or big rectangle chasiss-shaped long and short strokes
 * to get a bunch shaped pattern.
 */
public class SketchyBunchBrush extends SketchyBrush {

    /**
     * The width length of the rectangle chasiss shape at the width dimension.
     */
    protected float mBunchWidth = 20f;

    public SketchyBunchBrush() {
        setupBrush(33);
        mHistoryStrokesToConnect = 0;
    }

    @Override
    protected void setupBrush(int level) {
        super.setupBrush(level);
        // Assigned after the super call, so it replaces any style value the parent setup sets.
        mBrushStyle = 270;
    }

    @Override
    protected void drawCoreStroke(Canvas canvas, float x1, float y1) {
        super.drawCoreStroke(canvas, x1, y1);
    }
    
    @Override
    protected void drawSideStrokes(Canvas canvas, float x1, float y1) {
        int sketchlineNumber = 4;
        // A quarter-turn rotation: cos is almost zero and sin is one, so (dx, dy) becomes about
        // (-dy, dx), at right angles to the movement.
        float rotateRadians = (float)Math.PI/2f;
        float rotateCosValue = (float)Math.cos(rotateRadians);
        float rotateSineValue = (float)Math.sin(rotateRadians);

        float xLength = (x1 - mPrevPoint.x);
        float yLength = (y1 - mPrevPoint.y);

        // Direction perpendicular to the stroke, scaled to the bunch width
        float xLengthNew = xLength*rotateCosValue - yLength*rotateSineValue;
        float yLengthNew = xLength*rotateSineValue + yLength*rotateCosValue;

        float sketchWidth = (float)Math.sqrt(xLengthNew*xLengthNew
                + yLengthNew*yLengthNew);
        // For example, a move of (30, 40) rotates to about (-40, 30), with length 50, so the ratio
        // is 50 / 20 = 2.5 and the vector shrinks to (-16, 12).
        float widthRatio = sketchWidth/mBunchWidth;

        xLengthNew=xLengthNew/widthRatio;
        yLengthNew=yLengthNew/widthRatio;

        for (int no=1; no<=sketchlineNumber; no++) {
            mStrokePath.reset();
            // Line no sits no/4 of the way out, so with (-16, 12) the base offsets are (-4, 3) up
            // to (-16, 12), each plus 0 to 2.5 of random jitter added to both x and y.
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
            // Same spacing with fresh jitter, subtracted this time so the mirror line falls on the
            // opposite side of the segment.
            mStrokePath.moveTo(mPrevPoint.x - xCurrOffset,
                    mPrevPoint.y - yCurrOffset);
            mStrokePath.lineTo(x1 - xCurrOffset, y1 - yCurrOffset);
            canvas.drawPath(mStrokePath, mBrushPaint);
            unionDirtyRect(mStrokePath);
        }
    }


}
