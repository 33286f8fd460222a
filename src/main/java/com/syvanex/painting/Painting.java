package com.syvanex.painting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A bitmap that strokes are drawn on. The stroke in progress is kept as a path and shown over the
 * bitmap; it is drawn into the bitmap when it ends, or dropped when it is cancelled. Stroke
 * methods return the rectangle that needs redrawing, in painting coordinates.
 */
public class Painting {

    private static final float STROKE_WIDTH = 8f;

    public Rect mClipRegion = new Rect();

    private Bitmap mBitmap;

    private Canvas mCanvas;

    private final Path mStroke = new Path();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mBounds = new RectF();

    private float mLastX, mLastY;

    public Painting() {
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(STROKE_WIDTH);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Makes a new bitmap when the size differs from the current one, and tells whether it did.
     */
    public boolean createCanvas(int width, int height) {
        if (width <= 0 || height <= 0
                || (mBitmap != null && mBitmap.getWidth() == width && mBitmap.getHeight() == height)) {
            return false;
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mClipRegion.set(0, 0, width, height);
        return true;
    }

    public void clearPainting() {
        mStroke.reset();
        mCanvas.drawColor(Color.WHITE);
    }

    public void setBackgroundBitmap(Bitmap background) {
        if (background != null) {
            mCanvas.drawBitmap(background, 0, 0, null);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void strokeFrom(float x, float y) {
        mStroke.reset();
        mStroke.moveTo(x, y);
        mLastX = x;
        mLastY = y;
    }

    public Rect strokeTo(float x, float y) {
        mStroke.lineTo(x, y);
        Rect dirty = dirtyRect(x, y);
        mLastX = x;
        mLastY = y;
        return dirty;
    }

    public Rect strokeEnd(float x, float y) {
        Rect dirty = strokeTo(x, y);
        mCanvas.drawPath(mStroke, mPaint);
        mStroke.reset();
        return dirty;
    }

    private Rect dirtyRect(float x, float y) {
        mBounds.set(Math.min(x, mLastX), Math.min(y, mLastY), Math.max(x, mLastX), Math.max(y, mLastY));
        mBounds.inset(-STROKE_WIDTH, -STROKE_WIDTH);
        Rect dirty = new Rect();
        mBounds.roundOut(dirty);
        return dirty;
    }

    /**
     * Shows the painting with the stroke in progress; only the dirty rectangle when one is given.
     * The last argument is not used.
     */
    public void showPaintingOnCanvas(Canvas canvas, Rect dirtyRect, boolean unused) {
        if (dirtyRect != null) {
            canvas.drawBitmap(mBitmap, dirtyRect, dirtyRect, null);
        } else {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        canvas.drawPath(mStroke, mPaint);
    }

    public void cancelCurrentStroke(Canvas canvas) {
        mStroke.reset();
        showPaintingOnCanvas(canvas, null, false);
    }
}
