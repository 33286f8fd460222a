/*
 * Shows the previous colour (mOldColor) in the left half and the current colour (mColor) in the
 * right half of one rounded rectangle. It reuses the seekbar's paints, mRect and mClipRegion but
 * replaces geometry, drawing and setColor, and draws no thumb. Callers assign mOldColor directly,
 * and setColor redraws the right half.
 */
package com.syvanex.advancecolorpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class ColorPanelOldNewColorView extends ColorPanelHsvSeekBar {
	private RectF mLeftRect;
	private RectF mRightRect;
	public int mOldColor;
	private Paint mBGPaint = new Paint();
	private BitmapShader mBG; 
    /**
     * Hides the inherited field of the same name; the setter and drawing code here use this one.
     */
    private float mScaleDensity;
    
    private String TAG = "ResultColorView";
    protected void MyDbgLog(String caller , String txt) {
    }
      
    public ColorPanelOldNewColorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A 2x2 checkerboard, scaled 10x below, so each cell is 10 px and the pattern repeats
        // every 20 px.
        int colors[] = {0xffffffff, 0xffcccccc, 
        				0xffcccccc, 0xffffffff};
        Bitmap bm = 
        	Bitmap.createBitmap(colors, 2, 2, Bitmap.Config.RGB_565);
        mBG = new BitmapShader(bm,
                               Shader.TileMode.REPEAT,
                               Shader.TileMode.REPEAT);
        Matrix m = new Matrix();
        m.setScale(10, 10);
        mBG.setLocalMatrix(m);
        bm.recycle();
    }    

    public void finish(){
    	mBG = null;
        mBGPaint = null;
        mBorderPaint = null;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            setSize(w, h);
            mMargin = 3;
            mRect = new RectF(2, mMargin, w-2, h-mMargin);
            // The split is at integer w/2, so an odd width gives the right half the extra
            // fraction.
            mLeftRect = new RectF(2, mMargin, w/2, h-mMargin);
            mRightRect = new RectF(w/2, mMargin, w-2, h-mMargin);
             
            // Density is read at size time, so setScaleDensity must come before the first layout,
            // or the radius is 0.
            mCornerRadius = 8 * mScaleDensity;
            mClipRegion = new Path();
            mClipRegion.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CCW);
        }
    }

    @Override
    protected void drawEdge(Canvas canvas){
    		mBorderPaint.reset();
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(1.5f * mScaleDensity);
            mBorderPaint.setColor(Color.DKGRAY);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);          
    }
    
    @Override
    protected void drawColorBar(Canvas canvas){
        canvas.save();
        canvas.clipPath(mClipRegion);

        mColorBarPaint.reset();
        mColorBarPaint.setAntiAlias(true);

        mColorBarPaint.setStyle(Paint.Style.FILL);
        mColorBarPaint.setColor(mOldColor);
        canvas.drawRect(mLeftRect, mColorBarPaint);

        mColorBarPaint.setColor(mColor);
        canvas.drawRect(mRightRect, mColorBarPaint);

        canvas.restore();

    }

    protected void onDraw(Canvas canvas) {
    	// The edge is drawn first, so the fills drawn after it inside the clip cover the inner
    	// half of the border stroke.
    	drawEdge(canvas);
        drawColorBar(canvas);
        return;
    } 

    public void setColor(int color) {
        // Stores the ARGB value as given, alpha included, with no HSV round trip.
        mColor = color;        
        invalidate();
    }
    
    public void setAlpha(int alpha){
    	invalidate();
    }    
    
    public void setColor(float[] hsv) {
        // HSVToColor yields an opaque colour.
        mColor = Color.HSVToColor(hsv);
        invalidate();
    }
    
    public void setScaleDensity(float density){
        mScaleDensity = density;
    }
}
