package com.syvanex.brush;

import android.graphics.Paint;

/**
 * This brush will draw a solid rectangle as it moves on the screen. 
 */
public class SquareChasisSolidBrush extends SquareChasisBrush {

    public SquareChasisSolidBrush() {
        // This call runs after the parent constructors, so style 269 replaces 261.
        setupBrush(33);
    }

    @Override
    protected void setupBrush(int level) {
        super.setupBrush(level);
        mBrushStyle = 269; 
    }
    
    @Override
    public void prepareBrush() {
        super.prepareBrush();
        // Fill is set after the parent has prepared the paint, so it replaces the parent's stroke
        // style and the rectangle is drawn solid.
        mBrushPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void preparePaint() {
        super.preparePaint();
        mBrushPaint.setStyle(Paint.Style.FILL);
    }
    
}
