/*
 * Draws a horizontal brightness bar for one hue and saturation, running from HSV value 0 at the
 * left to 1 at the right, with a ring marker at the current value. setColor computes the two end
 * colours and rebuilds the gradient once the width is known. onDraw takes the view size on the
 * first draw if none was set, builds the gradient if it is still missing, and places the marker.
 * getColor turns a touch x into a value using the hue and saturation left in the shared mHsv array
 * by the last setColor.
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

public class LumColorView extends View {
	public int mColor;
	/**
	 * Scratch HSV shared by setColor and getColor: slots 0 and 1 hold the current hue and
	 * saturation, and getColor only overwrites slot 2.
	 */
	public float[] mHsv = new float[3];
	private float mLum;
	private int mLeftColor, mRightColor;
	private int mWidth, mHeight;
	private float mFocusX, mFocusY, mFocusRadius;
	private Paint mColorBarPaint = new Paint();
	private Paint mBorderPaint = new Paint();
	private Paint mFocusPaint = new Paint();
	private Shader mShader;
	private String TAG = "LumColorView";
	private float mScaleDensity;
	
	public LumColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas)  {
		MyDbgLog(TAG, "onDraw");
		MyDbgLog(TAG, "w, h " + getWidth() + " " + getHeight());
		// The size is captured only while mWidth is still 0, so later size changes are not picked
		// up here unless setSize is called.
		if(mWidth == 0)
			setSize(getWidth(), getHeight());
		
		mColorBarPaint.reset();
		mColorBarPaint.setAntiAlias(true);
		// Built here only when setColor ran before the width was known; otherwise setColor has
		// already rebuilt it for the current end colours.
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
		// both its edges; strokes and radii are all 0 until setScaleDensity is called.
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius + 2.5f * mScaleDensity, mFocusPaint);
		
		mFocusPaint.setStrokeWidth(0.5f * mScaleDensity);
		mFocusPaint.setColor(0xff888888);
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius - 2.5f * mScaleDensity, mFocusPaint);
	}
	
	public void setColor(int color) {
		mColor = color;
		
		Color.colorToHSV(color, mHsv);
		mLum = mHsv[2];
		setFocusPosition();
		
		// Both bar ends keep the current hue and saturation at value 0 and 1, and mHsv is left at
		// value 1 afterwards.
		mHsv[2] = 0;
		mLeftColor = Color.HSVToColor(mHsv);
		mHsv[2] = 1.0f;
		mRightColor = Color.HSVToColor(mHsv);
		if(mWidth != 0)
			mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor,  
					Shader.TileMode.CLAMP); 
		invalidate();
	}
	
	/**
	 * setColor: translate the input hsv into color
	 * @param hsv: input
	 */
	public void setColor(float[] hsv) {
		mColor = Color.HSVToColor(hsv);
		
		mLum = hsv[2];
		mHsv[0] = hsv[0];
		mHsv[1] = hsv[1];
		
		mHsv[2] = 0;
		mLeftColor = Color.HSVToColor(mHsv);
		mHsv[2] = 1.0f;
		mRightColor = Color.HSVToColor(mHsv);
		
		if(mWidth != 0)
			mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor, mRightColor,  
				Shader.TileMode.CLAMP);
		invalidate();
	}
	/**
	 * getColor: set mHsv's lum, then translate to color
	 * @param x: position x
	 * @param y: position y
	 * @return: color
	 */
	public int getColor(float x, float y) {
		// Maps x linearly to value, so x=150 on a 300-wide bar gives 0.5; y is ignored.
		mHsv[2] = x / (float)mWidth;
		return Color.HSVToColor(mHsv);
	}
	/**
	 * getColor: translate input x,y into hsv and set hsv
	 * @param x: position x
	 * @param y: position y
	 * @param hsv: output
	 */
	public void getColor(float x, float y, float[] hsv) {
		mHsv[2] = x / (float)mWidth;
		// Clamps so a drag past either end gives 0 or 1, for example x=-10 gives 0; only slot 2 of
		// the caller's array is written.
		if(mHsv[2] < 0) mHsv[2] = 0;
		if(mHsv[2] > 1.0f) mHsv[2] = 1.0f;
		hsv[2] = mHsv[2];
	}
	/**
	 * setLum: set the image lum value
	 * @param l: value
	 */
	public void setLum(float l) {
		mLum = l;
		setFocusPosition();
		invalidate();
	}
	/**
	 * setSize: set the image width and height
	 * @param w
	 * @param h
	 */
	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}
	private void setFocusPosition() {
		// Luminance 0.4 on a 300-wide bar puts the marker at x=120, vertically centred.
		mFocusX = mWidth * mLum;
		mFocusY = mHeight * 0.5f;
	}
	
	public void setScaleDensity(float s) {
		mScaleDensity = s;
	}
	
	/**
	 * Must be the last call on the view, since onDraw, setColor and getColor all use these fields.
	 */
	public void finish() {
		mColorBarPaint = null;
		mBorderPaint = null;
		mFocusPaint = null;
		mShader = null;
		mHsv = null;
	}
	
	/**
	 * Empty logging hook; a subclass can override it to receive the onDraw trace messages.
	 */
	protected void MyDbgLog(String tag, String msg) {
	}
}
