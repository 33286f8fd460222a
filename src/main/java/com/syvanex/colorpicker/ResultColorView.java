/*
 * Draws a preview of the chosen colour over a tiled two-tone background, so reduced alpha shows
 * the pattern through it, and adds a white border. The constructor builds the background from a
 * 2x2 bitmap that repeats and is scaled by 10, so each bitmap pixel covers a 10x10 square.
 * setColor and setAlpha store their values and request a redraw. mAlpha starts at 0, so the colour
 * layer is fully transparent until setAlpha is called.
 */
package com.syvanex.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ResultColorView extends View {
	private int mColor;
	private int mAlpha;
	private Paint mBorderPaint=new Paint();	
	private float mScaleDensity;
	private Paint mColorPaint=new Paint();
	/**
	 * Taken from the view on the first draw and kept after that.
	 */
	private int mWidth=0, mHeight=0;
	private Paint mBGPaint = new Paint();
	private BitmapShader mBG;
	private String TAG = "ResultColorView";
	 
	public ResultColorView(Context context, AttributeSet attrs) {
		super(context, attrs);   
		Bitmap bm = Bitmap.createBitmap(new int[] { 0xffffffff, 0xffCCCCCC,
				0xffCCCCCC, 0xffffffff }, 2, 2, Bitmap.Config.RGB_565);
	    mBG = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	    Matrix m = new Matrix();
	    m.setScale(10, 10);
	    mBG.setLocalMatrix(m);
	}
	
	public void finish(){
		mBG = null;
		mBGPaint = null;
		mBorderPaint = null;
		mColorPaint = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) { 
		if(mWidth == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
		}
		
		mBGPaint.setStyle(Paint.Style.FILL);
		mBGPaint.setShader(mBG);
		canvas.drawRect(0, 0, mWidth, mHeight, mBGPaint);

		mColorPaint.reset();
		mColorPaint.setColor(mColor);
		// Paint.setAlpha replaces the alpha byte of mColor, so the preview's opacity always comes
		// from mAlpha, never from the colour passed in.
		mColorPaint.setAlpha(mAlpha);
		mBorderPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, mWidth, mHeight, mColorPaint);
		
		mBorderPaint.reset();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3 * mScaleDensity);
		mBorderPaint.setColor(0xffffffff);
		canvas.drawRect(0, 0, mWidth, mHeight, mBorderPaint);
	}
 
	public void setColor(int color){
		mColor = color;
		invalidate();
	}
	
	public void setAlpha(int alpha) {
		mAlpha = alpha;
		invalidate();
	}
	
	/**
	 * setColor: translate the hsv into value and set it
	 * @param hsv: input hsv
	 */
	public void setColor(float[] hsv){
		// The converted colour is opaque, but onDraw still applies mAlpha over it.
		mColor = Color.HSVToColor(hsv);
		invalidate();
	}
	
	public void setScaleDensity(float s) {
		mScaleDensity = s;
	}
	
	protected void MyDbgLog(String tag, String msg) {
	}

}
