/*
 * Draws a horizontal alpha slider for one colour: a checkerboard base, then a gradient from the
 * colour's RGB at alpha 0 on the left to alpha 255 on the right, a white border, and a ring
 * marking the chosen alpha. setColor rebuilds the gradient once the width is known, setAlpha moves
 * the marker, and getAlpha turns a touch x into an alpha. Width and height come from setSize; if
 * nothing set them, onDraw uses the view's own size on its first draw. setScaleDensity should run
 * before drawing because every stroke width and radius is multiplied by it.
 */
package com.syvanex.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AlphaView extends View {

	public float[] mHsv = new float[3];
	public int mColor;
	/**
	 * Current alpha in 0..255, read by setFocusPosition to place the marker.
	 */
	private int mAlpha;

	/**
	 * Gradient ends set by setColor(int): the colour's RGB with alpha 0 here and with alpha 255 in
	 * mRightColor.
	 */
	private int mLeftColor;
	private int mRightColor;

	private int mWidth;
	private int mHeight;

	private float mFocusX;
	private float mFocusY;
	private float mFocusRadius;
	private float mScaleDensity;

	private Paint mColorBarPaint = new Paint();
	private Paint mBorderPaint = new Paint();
	private Paint mFocusPaint = new Paint();
	private Paint mBGPaint = new Paint();

	private String TAG = "AlphaView";
	
	private BitmapShader mBG;

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// checkerboard pattern shown behind the translucent colour bar
		Bitmap bm = Bitmap.createBitmap(
				new int[] { 0xffffffff, 0xffcccccc, 0xffcccccc, 0xffffffff },
				2, 2, Bitmap.Config.RGB_565);
		mBG = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		// Each pixel of the 2x2 bitmap becomes a 10x10 square, so the REPEAT tiling draws a
		// checkerboard of 10-pixel cells.
		Matrix m = new Matrix();
		m.setScale(10, 10);
		mBG.setLocalMatrix(m);
	}
	
	/**
	 * Drops every drawing object. onDraw and setColor use these fields, so this must be the last
	 * call on the view.
	 */
	public void finish()
	{
		mHsv = null;
		mBG = null;
		mColorBarPaint = null;
		mBorderPaint = null;
		mFocusPaint = null;
		mBGPaint = null;
		mShader = null;
	}

	private Shader mShader;

	@Override
	protected void onDraw(Canvas canvas) {
		MyDbgLog(TAG, "onDraw");
		MyDbgLog(TAG, "w, h " + this.getWidth() + " " + this.getHeight());

		// Covers a view that the framework laid out without anyone calling setSize.
		if (mWidth == 0)
			setSize(this.getWidth(), this.getHeight());

		mBGPaint.setStyle(Paint.Style.FILL);
		mBGPaint.setShader(mBG);
		canvas.drawRect(0, 0, mWidth, mHeight, mBGPaint);

		mColorBarPaint.reset();
		mColorBarPaint.setAntiAlias(true);

		// seems it is too expensive to create a such a long rectangle each
		// time. Put it here to reuse the rect
		if (mShader == null)
		{
			// Built here only when setColor ran while the width was still 0. The gradient spans
			// the width that was current when it was built.
			mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor,
				mRightColor, Shader.TileMode.CLAMP);
		}
		
		mColorBarPaint.setShader(mShader);
		mColorBarPaint.setStyle(Paint.Style.FILL);

		canvas.drawRect(0, 0, mWidth, mHeight, mColorBarPaint);

		// the border
		mBorderPaint.reset();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3f * mScaleDensity);
		mBorderPaint.setColor(0xffffffff);

		canvas.drawRect(0, 0, mWidth, mHeight, mBorderPaint);

		// the focus position
		mFocusPaint.reset();
		mFocusPaint.setAntiAlias(true);
		mFocusPaint.setStyle(Paint.Style.STROKE);
		mFocusPaint.setStrokeWidth(2.5f * mScaleDensity);
		mFocusPaint.setColor(0xffffffff);

		// Recomputed on every draw because setAlpha or setColor may have run while mWidth was 0,
		// which leaves the marker at x 0.
		setFocusPosition();
		mFocusRadius = 6.0f * mScaleDensity;
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius, mFocusPaint);

		// Two thin grey rings 2.5 density units outside and inside the white ring.
		mFocusPaint.setStrokeWidth(0.5f * mScaleDensity);
		mFocusPaint.setColor(0xff888888);
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius + 2.5f
				* mScaleDensity, mFocusPaint);
		mFocusPaint.setStrokeWidth(0.5f * mScaleDensity);
		mFocusPaint.setColor(0xff888888);
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius - 2.5f
				* mScaleDensity, mFocusPaint);
	}

	/**
	 * Only the RGB of color is used. Its alpha byte has no effect, because the gradient always
	 * runs from alpha 0 to 255.
	 */
	public void setColor(int color) {

		mColor = color;
		Color.colorToHSV(color, mHsv);

		setFocusPosition();

		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		mLeftColor = Color.argb(0, r, g, b);
		mRightColor = Color.argb(255, r, g, b);

		// At width 0 the gradient would have zero length, so onDraw builds it later instead.
		if (mWidth != 0)
			mShader = new LinearGradient(0, 0, mWidth, 0, mLeftColor,
					mRightColor, Shader.TileMode.CLAMP);

		invalidate();
	}

	public void setAlpha(int alpha) {
		mAlpha = alpha;
		setFocusPosition();
		invalidate();
	}

	/**
	 * Converts to an int and delegates, so both overloads leave the same state.
	 */
	public void setColor(float[] hsv) {
		mColor = Color.HSVToColor(hsv);
		setColor(mColor);
	}

	// return alpha chosen
	public int getAlpha(float x, float y) {
		// Maps x linearly across the width and ignores y. For example, width 200 and x 100 give
		// 127.5, truncated to 127, and x past either end clamps to 0 or 255. The result is stored
		// without moving the marker, so callers follow up with setAlpha.
		mAlpha = (int) (x / mWidth * 255.0f);
		mAlpha = Math.max(0, mAlpha);
		mAlpha = Math.min(255, mAlpha);

		return mAlpha;
	}

	protected void MyDbgLog(String tag, String msg) {
	}

	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	private void setFocusPosition() {
		// Integer arithmetic: width 300 and alpha 128 give 38400 / 255 = 150 with the fraction
		// dropped, and alpha 255 puts the marker on the right edge.
		mFocusX = mWidth * mAlpha / 255;
		mFocusY = mHeight * 0.5f;
	}

	public void setScaleDensity(float s) {
		mScaleDensity = s;
	}

}
