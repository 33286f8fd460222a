/*
 * Draws a horizontal saturation bar for one hue at full brightness, running from saturation 1 at
 * the left to 0 at the right, with a ring marker at the current saturation. setColor keeps the
 * hue, forces value 1 into the shared mHsv array, computes both end colours and rebuilds the
 * gradient once the width is known. onDraw takes the size on the first draw if none was set,
 * builds the gradient if it is still missing, and places the marker. getColor turns a touch x into
 * a saturation using the hue stored by the last setColor.
 */
package com.syvanex.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SatColorView extends View {
	public int mColor;
	/**
	 * Scratch HSV shared by setColor and getColor: slot 0 holds the current hue, slot 2 is kept at
	 * 1, and getColor overwrites slot 1.
	 */
	public float[] mHsv = new float[3];
	private float mSat;
	private int mLeftColor, mRightColor;
	private int mWidth, mHeight;
	private float mFocusX, mFocusY, mFocusRadius;
	private Paint mColorBarPaint = new Paint();
	private Paint mBorderPaint = new Paint();
	private Paint mFocusPaint = new Paint();
	private Shader mShader;
	private String TAG = "SatColorView";
	private float mScaleDensity;
	
	public SatColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void finish() {
		mHsv = null;
		mColorBarPaint = null;
		mBorderPaint = null;
		mFocusPaint = null;
		mShader = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		MyDbgLog(TAG, "onDraw");
		MyDbgLog(TAG, "w, h " + getWidth() + " " + getHeight());
		// The size is captured only while mWidth is still 0; setSize can set it directly.
		if(mWidth == 0)
			setSize(getWidth(), getHeight());
		
		mColorBarPaint.reset();
		mColorBarPaint.setAntiAlias(true);
		// Built here only when setColor ran before the width was known; otherwise setColor has
		// already built it for the current hue.
		if(mShader == null) {
			mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor,  
									Shader.TileMode.CLAMP); 
		}
		mColorBarPaint.setShader(mShader);
		mColorBarPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, mWidth, mHeight, mColorBarPaint);
		
		// border
		mBorderPaint.reset();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3 * mScaleDensity);
		mBorderPaint.setColor(0xffffffff);
		canvas.drawRect(0, 0, mWidth, mHeight, mBorderPaint);
		
		mFocusPaint.reset();
		mFocusPaint.setAntiAlias(true);
		mFocusPaint.setStyle(Paint.Style.STROKE);
		mFocusPaint.setStrokeWidth(2.5f * mScaleDensity);
		mFocusPaint.setColor(0xffffffff);
		
		// Recomputed because a setColor before the first draw placed the marker using a width of
		// 0.
		setFocusPosition();
		mFocusRadius = 6.0f * mScaleDensity;
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius, mFocusPaint);
		mFocusPaint.setStrokeWidth(0.5f * mScaleDensity);
		mFocusPaint.setColor(0xff888888);
		// The thin grey circles sit 2.5 density units outside and inside the white ring, outlining
		// both its edges; all sizes are 0 until setScaleDensity is called.
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius + 2.5f * mScaleDensity, mFocusPaint);
		
		mFocusPaint.setStrokeWidth(0.5f * mScaleDensity);
		mFocusPaint.setColor(0xff888888);
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius - 2.5f * mScaleDensity, mFocusPaint);
	}
	
	public void setColor(int color) {
		mColor = color;
		
		Color.colorToHSV(color, mHsv);
		// Only the saturation of the input is kept for the marker; its brightness is replaced by 1
		// in the bar colours below.
		mSat = mHsv[1];
		setFocusPosition();
		
		// The left end is fully saturated and the right end has no saturation, both at value 1;
		// mHsv ends with saturation 0 and value 1.
		mHsv[1] = 1.0f;  
		mHsv[2] = 1.0f;
		mLeftColor = Color.HSVToColor(mHsv);
		mHsv[1] = 0;
		mHsv[2] = 1.0f;
		mRightColor = Color.HSVToColor(mHsv);
		if(mWidth != 0)
			mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor,  
					Shader.TileMode.CLAMP); 
		invalidate();
	}
	/**
	 * setColor: take hue and saturation from hsv and rebuild the bar
	 * @param hsv: input
	 */
	public void setColor(float[] hsv) {
		mColor = Color.HSVToColor(hsv);
		// The input's value is ignored for the bar, which always uses value 1.
		mSat = hsv[1];
		mHsv[0] = hsv[0];
		mHsv[2] = 1.0f;
		
		mHsv[1] = 1.0f;
		mLeftColor = Color.HSVToColor(mHsv);
		mHsv[1] = 0.0f;
		mRightColor = Color.HSVToColor(mHsv);
		if(mWidth != 0)
			mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor,  
					Shader.TileMode.CLAMP); 
		invalidate();
	}
	/**
	 * getColor: x,y to convert color value
	 * @param x
	 * @param y
	 * @return color
	 */
	public int getColor(float x, float y) {
		// Saturation falls as x grows, so x=50 on a 200-wide bar gives 0.75; y is ignored.
		mHsv[1] = 1.0f - x / (float)mWidth;
		return Color.HSVToColor(mHsv);
	}
	
	/**
	 * getColor: translate  x,y to hsv
	 * @param x
	 * @param y
	 * @param hsv: output
	 */
	public void getColor(float x, float y, float[] hsv) {
		mHsv[1] = 1.0f - x / (float)mWidth;
		// Clamps to 0..1 so drags past either end stay at an end; brightness in the caller's array
		// is forced to 1 along with the saturation.
		if(mHsv[1] < 0) mHsv[1] = 0;
		if(mHsv[1] > 1.0f) mHsv[1] = 1.0f;
		hsv[1] = mHsv[1];
		hsv[2] = 1.0f;
	}
	public void setSaturation(float s) {
		mSat = s;
		setFocusPosition();
		invalidate();
	}
	/**
	 * setSize: set the mWidth and mHeight
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}
	private void setFocusPosition() {
		// The bar is mirrored, so saturation 0.25 on a 200-wide bar puts the marker at x=150,
		// vertically centred.
		mFocusX = mWidth - mWidth * mSat;
		mFocusY = mHeight * 0.5f;
	}
	
	public void setScaleDensity(float s) {
		mScaleDensity = s;
	}
	/**
	 * Empty logging hook; a subclass can override it to receive the onDraw trace messages.
	 */
	protected void MyDbgLog(String tag, String msg) {
	}
}
