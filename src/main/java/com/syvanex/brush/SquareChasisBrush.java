/*
 * Replaces the inherited core stroke with a filled-outline quadrilateral swept along each move
 * from mPrevPoint to (x1, y1). Its half-width is the perpendicular of the move itself, so the
 * shape grows with the move. The constructor sets style 261.
 */
package com.syvanex.brush;

import android.graphics.Canvas;

/**
 * This brush will draw a rectangle as it moves on the screen. 
 */
public class SquareChasisBrush extends CircleChasisBrush {

    public SquareChasisBrush() {
        setupBrush(33);
    }

    @Override
    protected void setupBrush(int level) {
        super.setupBrush(level);
        mBrushStyle = 261; 
    }


    @Override
    protected void drawCoreStroke(Canvas canvas, float x1, float y1) {
        mStrokePath.reset();
        float dx = x1 - mPrevPoint.x;
        float dy = y1 - mPrevPoint.y;
        float angle = (float)Math.PI / 2f;
        // A quarter-turn of (dx, dy) gives about (-dy, dx), a vector as long as the move itself.
        float px = (float)(Math.cos(angle) * dx - Math.sin(angle) * dy);
        float py = (float)(Math.sin(angle) * dx + Math.cos(angle) * dy);
        // For a move of (10, 0), p is about (0, 10): the corners give a shape 10 long and 20 wide,
        // centred on the segment.
        mStrokePath.moveTo(mPrevPoint.x - px, mPrevPoint.y - py);
        mStrokePath.lineTo(mPrevPoint.x + px, mPrevPoint.y + py);
        mStrokePath.lineTo(x1 + px, y1 + py);
        mStrokePath.lineTo(x1 - px, y1 - py);
        mStrokePath.lineTo(mPrevPoint.x - px, mPrevPoint.y - py);
        mStrokePath.close();
        canvas.drawPath(mStrokePath, mBrushPaint);
        updateDirtyRect(mStrokePath);
    }


}
