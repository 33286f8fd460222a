/*
 * Draws a hue-by-saturation palette at full brightness with a ring at the current colour, and
 * converts touch points back into hue and saturation. setSize, called from onSizeChanged, builds
 * the palette bitmap once per size. onDraw only copies that bitmap and adds the border and marker.
 * setColor stores the HSV triple that places the marker, and getColor writes a touch into the same
 * triple, so a pick also moves this view's marker. finish recycles the bitmap and must come last.
 */
package com.syvanex.colorpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class HueColorView extends View {

	public float mHue;
	public float mSat;

	public float mMarkCircleCenterX;
	public float mMarkCircleCenterY;
	public float mMarkCircleRadius;

	public int mWidth = 0;
	public int mHeight = 0;

	/**
	 * Null until a positive size arrives, or after an out-of-memory failure. In either case onDraw
	 * draws only the border and marker.
	 */
	public Bitmap mPalette;

	/**
	 * Current HSV; only its hue and saturation place the marker.
	 */
	public float[] mHsv = new float[3];
	public int mColor;

	private float mFocusX;
	private float mFocusY;
	private float mFocusRadius;

	private float mScaleDensity;

	private Paint mFocusPaint = new Paint();
	private Paint mBorderPaint = new Paint();

	private String TAG = "HueColorView";

	public HueColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.i("Hue", "onSizeChanged" + w + ", " + h + ", " + oldw + "," + oldh);
		// A zero-size layout keeps the earlier palette.
		if (w > 0 && h > 0)
			setSize(w, h);
	}

	public void setSize(int w, int h) {
		mWidth = w;
		mHeight = h;
		try {

			// One int per pixel; for example, 400x200 needs 80,000 ints before the bitmap copy is
			// made.
			int[] pixels = new int[w * h];
			float hsv[] = new float[3];

			hsv[2] = 1.0f;

			// hue runs along x, saturation decreases from top to bottom
			for (int i = 0; i < h; ++i) {
				// Row 0 has saturation 1 and the bottom row 1/h, never 0, while column j has hue
				// 360*j/w. On 360x100, column 90 of row 50 is hue 90 at saturation 0.5.
				hsv[1] = 1.0f * (h - i) / h;
				int offset = i * w;
				for (int j = 0; j < w; ++j) {
					int p = offset + j;
					hsv[0] = 360.0f * j / w;
					int rgb = Color.HSVToColor(hsv);
					pixels[p] = rgb;
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(pixels, w, h,
					Bitmap.Config.ARGB_8888);
			mPalette = bitmap;
			pixels = null;
		} catch (OutOfMemoryError e) {
			mPalette = null;
		} catch (NegativeArraySizeException e) {

		}
	}
	
	/**
	 * With no palette the NullPointerException is caught and ignored.
	 */
	public void finish()
	{
		try
		{
			mPalette.recycle();
			mPalette = null;
		}
		catch (Exception e)
		{
			
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		MyDbgLog(TAG, "onDraw");
		MyDbgLog(TAG, "w, h " + this.getWidth() + " " + this.getHeight());

		// Nothing is drawn until a size has been set.
		if (mWidth == 0 || mHeight == 0)
			return;

		if (mPalette != null)
			canvas.drawBitmap(mPalette, 0, 0, null);

		// the border
		mBorderPaint.reset();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(3f * mScaleDensity);
		mBorderPaint.setColor(0xffffffff);

		canvas.drawRect(0, 0, mWidth, mHeight, mBorderPaint);

		// the focus

		mFocusPaint.reset();
		mFocusPaint.setAntiAlias(true);
		mFocusPaint.setStyle(Paint.Style.STROKE);
		mFocusPaint.setStrokeWidth(2f * mScaleDensity);
		mFocusPaint.setColor(0xffffffff);

		setFocusPosition();
		mFocusRadius = 6.0f * mScaleDensity;
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius, mFocusPaint);

		// Two thin grey rings 2 density units outside and inside the white ring.
		mFocusPaint.setStrokeWidth(0.5f * mScaleDensity);
		mFocusPaint.setColor(0xff888888);
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius + 2 * mScaleDensity,
				mFocusPaint);
		mFocusPaint.setStrokeWidth(0.5f * mScaleDensity);
		mFocusPaint.setColor(0xff888888);
		canvas.drawCircle(mFocusX, mFocusY, mFocusRadius - 2 * mScaleDensity,
				mFocusPaint);

	}

	/**
	 * Keeps the colour's value as given; only hue and saturation affect the marker.
	 */
	public void setColor(int color) {
		mColor = color;
		Color.colorToHSV(color, mHsv);

		invalidate();
	}

	/**
	 * Value is forced to 1 so that mColor matches the palette, which has no brightness axis.
	 */
	public void setColor(float[] hsv) {
		mHsv[0] = hsv[0];
		mHsv[1] = hsv[1];
		mHsv[2] = 1.0f;

		mColor = Color.HSVToColor(mHsv);

		invalidate();
	}

	/**
	 * Roughly the inverse of the palette mapping. Hue uses 359, so the right edge gives 359, and
	 * saturation is floored at 0.02. On 360x100, x 180 and y 99 give hue 179.5 and saturation
	 * 0.01, which is raised to 0.02. x past the right edge is held at the edge, and y past the
	 * bottom at mHeight - 1.
	 */
	public int getColor(float x, float y) {
		if (x > mWidth)
			x = mWidth;

		if (y > mHeight)
			y = mHeight - 1;

		mHsv[0] = 359 * x / mWidth;
		mHsv[1] = 1.0f - y / mHeight;
		mHsv[2] = 1.0f;

		if (mHsv[1] < 0.02f)
			mHsv[1] = 0.02f;

		return Color.HSVToColor(mHsv);
	}

	/**
	 * Same mapping as the other getColor, with the triple copied into hsv. It also overwrites
	 * mHsv, so the marker moves to the touch on the next draw.
	 */
	public void getColor(float x, float y, float[] hsv) {
		if (x > mWidth)
			x = mWidth;

		if (y > mHeight)
			y = mHeight - 1;

		mHsv[0] = 359 * x / mWidth;
		mHsv[1] = 1.0f - y / mHeight;
		mHsv[2] = 1.0f;

		if (mHsv[1] < 0.02f)
			mHsv[1] = 0.02f;

		hsv[0] = mHsv[0];
		hsv[1] = mHsv[1];
		hsv[2] = mHsv[2];
	}

	private void setFocusPosition() {
		// Maps back to pixels: hue 180 and saturation 0.25 on 360x100 give (180, 75).
		mFocusX = mHsv[0] / 360.0f * mWidth;
		mFocusY = mHeight - mHsv[1] * mHeight;
	}

	protected void MyDbgLog(String tag, String msg) {
	}

	public void setScaleDensity(float s) {
		mScaleDensity = s;
	}
}
