/*
 * Runs a colour-picker screen. The caller passes a starting colour, an alpha and whether a brush
 * or background colour is wanted, and gets back the chosen colour and alpha as result extras.
 * onTouch handles a hue/saturation palette, saturation and luminance strips, an alpha slider and a
 * grid of preset and recent swatches. It writes each pick into the shared mHsv and mCurrentColor
 * and pushes it to the other views, including a result preview. Brush and background keep separate
 * recent lists, each loaded from a private file in onCreate and written back when a new colour is
 * confirmed.
 */
package com.syvanex.colorpicker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornelio.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ColorPickerActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	HueColorView mHueColorView;
	LumColorView mLumColorView;
	SatColorView mSatColorView;
	RecentColorView mRecentColorView;
	ResultColorView mResultColorView;
	AlphaView mAlphaView;
	Button mOkButton;
	Button mCancelButton;
	SharedPreferences mPrefs;

	private String TAG = "ColorPickerActivity";

	private ArrayList<PredefinedColor> mRecentBrushColors = new ArrayList<PredefinedColor>();
	private ArrayList<PredefinedColor> mRecentBackgroundColors = new ArrayList<PredefinedColor>();
	private ArrayList<PredefinedColor> mPresetColors = new ArrayList<PredefinedColor>();

	private int mRecentBrushColorCount;
	private int mRecentBackgroundColorCount;

	private int mPresetColorCount;
	private int mScreenHeight;
	private int mScreenWidth;

	/**
	 * Kept apart from mCurrentColor, which comes from Color.HSVToColor after any palette or strip
	 * pick and so is opaque.
	 */
	private int mAlpha = 0xff;
	private int mCurrentColor;
	private float mHue;
	private float mSat;
	private float mLum;
	/**
	 * Working HSV shared across touches: each strip's getColor overwrites it, and the other views
	 * are refreshed from it.
	 */
	private float[] mHsv = new float[3];

	/**
	 * Chooses which recent list is shown and saved, and whether the alpha slider responds to
	 * touch.
	 */
	private boolean mIsPickBrushColor;

	private float mScaleDensity;

	/**
	 * Files in app-private storage. Each holds a big-endian int count followed by that many ARGB
	 * ints.
	 */
	private final String mBrushColorFile = "brushcolor.txt";
	private final String mBackgroundColorFile = "backgroundcolor.txt";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window myWindow = getWindow();
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		int h = getDisplayHeight();
		// Screens 320 pixels tall or less get the compact layout.
		if (h <= 320)
			setContentView(R.layout.prof_color_picker_qvga);
		else
			setContentView(R.layout.prof_color_picker);

		mHueColorView = (HueColorView) findViewById(R.id.hue_color_view);
		mLumColorView = (LumColorView) findViewById(R.id.lum_view);
		mSatColorView = (SatColorView) findViewById(R.id.sat_view);
		mRecentColorView = (RecentColorView) findViewById(R.id.recent_color_view);
		mResultColorView = (ResultColorView) findViewById(R.id.result_color_view);
		mAlphaView = (AlphaView) findViewById(R.id.alpha_view);

		mHueColorView.setOnClickListener(this);
		mLumColorView.setOnClickListener(this);
		mSatColorView.setOnClickListener(this);
		mRecentColorView.setOnClickListener(this);
		mResultColorView.setOnClickListener(this);

		// The result view gets no touch listener, so its click is the one that reaches onClick.
		// onTouch returns true for the other views, which keeps their click listeners from firing.
		mHueColorView.setOnTouchListener(this);
		mLumColorView.setOnTouchListener(this);
		mSatColorView.setOnTouchListener(this);
		mRecentColorView.setOnTouchListener(this);
		mAlphaView.setOnTouchListener(this);

		mOkButton = (Button) findViewById(R.id.color_picker_ok_button);
		mCancelButton = (Button) findViewById(R.id.color_picker_cancel_button);

		mOkButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				returnWithSelectedColor();
			}

		});

		mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		Intent intent = getIntent();
		
		// Missing extras default to opaque black, full alpha and brush mode.
		mCurrentColor = intent.getIntExtra("current_color", 0xff000000);
		mAlpha = intent.getIntExtra("current-alpha", 0xff);
		
		Color.colorToHSV(mCurrentColor, mHsv);

		mIsPickBrushColor = intent.getBooleanExtra("for_brush", true);

		TextView textView = (TextView) findViewById(R.id.color_pick_title);
		textView.setText(mIsPickBrushColor ? "Brush Color" : "Background");
		
		// The lists must be filled before setColors below hands them to the swatch view.
		restorePresetColors();
		restoreRecentBrushColors();
		restoreRecentBackgroundColors();

		mScreenHeight = getDisplayHeight();
		mScreenWidth = getDisplayWidth();

		mScaleDensity = getDisplayScaleDensity();
		// Scale density is given to each view before it first draws, since their stroke widths and
		// marker sizes are multiplied by it.
		mHueColorView.setScaleDensity(mScaleDensity);
		mHueColorView.setColor(mCurrentColor);
		mHueColorView.invalidate();

		mSatColorView.setScaleDensity(mScaleDensity);
		mSatColorView.setColor(mCurrentColor);

		mLumColorView.setScaleDensity(mScaleDensity);
		
		mLumColorView.setColor(mCurrentColor);

		mResultColorView.setScaleDensity(mScaleDensity);
		
		mResultColorView.setAlpha(mAlpha);
		
		mResultColorView.setColor(mCurrentColor);
		
		mAlphaView.setScaleDensity(mScaleDensity);
		mAlphaView.setAlpha(mAlpha);
		mAlphaView.setColor(mCurrentColor);		

		mRecentColorView.setScaleDensity(mScaleDensity);
		if (mIsPickBrushColor)
			mRecentColorView.setColors(mPresetColors, mRecentBrushColors);
		else
			mRecentColorView.setColors(mPresetColors, mRecentBackgroundColors);
	}

	/**
	 * Each view's finish releases its bitmaps or drawing objects before the references are
	 * dropped. No view may draw after its finish call.
	 */
	@Override
	protected void onDestroy() 
	{
		mHueColorView.finish();
		mSatColorView.finish();
		mResultColorView.finish();
		mLumColorView.finish();
		mRecentColorView.finish();
		mAlphaView.finish();
		
		mHueColorView.setOnClickListener(null);
		mSatColorView.setOnClickListener(null);
		mResultColorView.setOnClickListener(null);
		mLumColorView.setOnClickListener(null);
		mRecentColorView.setOnClickListener(null);
		mAlphaView.setOnClickListener(null);
		
		mPresetColors.clear();
		mPresetColors = null;
		mRecentBackgroundColors.clear();
		mRecentBackgroundColors = null;
		mRecentBrushColors.clear();
		mRecentBrushColors = null;
		
		mHueColorView = null;
		mSatColorView = null;
		mLumColorView = null;
		mRecentColorView = null;
		mResultColorView = null;
		mAlphaView = null;
		mOkButton = null;
		mCancelButton = null;
		mHsv = null;
		super.onDestroy();
		System.gc();
	}

	/**
	 * Fixed presets. returnWithSelectedColor checks them so that a preset colour is never added to
	 * a recent list.
	 */
	private void restorePresetColors() {

		mPresetColors.add(new PredefinedColor(0xff000000));
		mPresetColors.add(new PredefinedColor(0xffffffff));
	}

	private void restoreRecentBackgroundColors() {
		restoreRecentColors(mRecentBackgroundColors, mBackgroundColorFile);
	}

	private void restoreRecentBrushColors() {
		restoreRecentColors(mRecentBrushColors, mBrushColorFile);
	}

	/**
	 * Appends to colors instead of replacing it. A missing file counts as a first run and adds 15
	 * random opaque colours, whose channels from nextInt(0xff) fall in 0..254. A read error
	 * partway through keeps the colours read so far and adds no random ones.
	 */
	private void restoreRecentColors(ArrayList<PredefinedColor> colors,
			String colorFile) {
		boolean newUser = false;
		try {
			InputStream is = openFileInput(colorFile);
			// The stream is closed when the block ends, on the error path too.
			try (DataInputStream dis = new DataInputStream(is)) {
				int count = dis.readInt();

				for (int i = 0; i < count; ++i) {
					colors.add(new PredefinedColor(dis.readInt()));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			newUser = true;
		}

		if (newUser) // fill the initial colors for a new user
		{
			Random random = new Random();
			int r, g, b;
			int color;
			for (int j = 0; j < 15; ++j) {
				r = random.nextInt(0xff);
				g = random.nextInt(0xff);
				b = random.nextInt(0xff);
				color = Color.argb(0xff, r, g, b);
				colors.add(new PredefinedColor(color));
			}
		}
	}

	private void storeRecentBrushColors()
	{
		storeRecentColors(mRecentBrushColors, mBrushColorFile);
	}
	
	private void storeRecentBackgroundColors()
	{
		storeRecentColors(mRecentBackgroundColors, mBackgroundColorFile);
	}
	
	/**
	 * Rewrites the whole file with the list's size and then each colour. Errors are only printed,
	 * and the in-memory list is left as it is.
	 */
	private void storeRecentColors(ArrayList<PredefinedColor> colors, String colorFile)
	{
		try {
			OutputStream os = openFileOutput(colorFile, MODE_PRIVATE);
			// The stream is closed when the block ends, on the error path too.
			try (DataOutputStream dos = new DataOutputStream(os)) {
				dos.writeInt(colors.size());
				for (int i = 0; i < colors.size(); ++i) {
					PredefinedColor c = colors.get(i);
					dos.writeInt(c.mColor);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.result_color_view:
			returnWithSelectedColor();
			break;

		default:
			break;
		}
	}

	/**
	 * Every event is consumed, moves included, so dragging keeps updating the pick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int id = view.getId();
		float x = event.getX();
		float y = event.getY();
		switch (id) {
		case R.id.recent_color_view:

			// A recent or preset pick always resets alpha to opaque. A touch between swatches gives 0
			// and picks nothing.
			int color = mRecentColorView.getColor(x, y);
			if (color == 0)
				break;
			mCurrentColor = color;

			Color.colorToHSV(mCurrentColor, mHsv);

			mHueColorView.setColor(mCurrentColor);
			mSatColorView.setColor(mCurrentColor);
			mLumColorView.setColor(mCurrentColor);
			
			mAlpha = 0xff;
			mAlphaView.setAlpha(mAlpha);
			mAlphaView.setColor(mCurrentColor);
			
			mResultColorView.setAlpha(mAlpha);
			mResultColorView.setColor(mCurrentColor);
			break;
		case R.id.sat_view:

			// Writes the touched hue, saturation and value into mHsv. Every view except the swatch
			// grid is then refreshed from it.
			mSatColorView.getColor(x, y, mHsv);

			mCurrentColor = Color.HSVToColor(mHsv);
			mHueColorView.setColor(mHsv);
			mSatColorView.setColor(mHsv);
			mLumColorView.setColor(mHsv);
			mAlphaView.setColor(mHsv);
			mResultColorView.setColor(mHsv);
			break;
		case R.id.lum_view:
			// Only the luminance strip, the alpha slider and the preview follow a luminance
			// change. The hue palette and the saturation strip keep their state.
			mLumColorView.getColor(x, y, mHsv);
			mCurrentColor = Color.HSVToColor(mHsv);

			mLumColorView.setColor(mHsv);
			mAlphaView.setColor(mHsv);
			mResultColorView.setColor(mHsv);

			break;
		case R.id.alpha_view:
			// Alpha can change only for a brush colour. For a background the touch is ignored and
			// mAlpha keeps the value passed in.
			if (mIsPickBrushColor) {
				mAlpha = mAlphaView.getAlpha(x, y);
				mAlphaView.setAlpha(mAlpha);
				mResultColorView.setAlpha(mAlpha);
			}
			break;
		case R.id.hue_color_view:
			// The palette always reports value 1, so a hue touch also resets any earlier luminance
			// choice.
			mHueColorView.getColor(x, y, mHsv);
			mCurrentColor = Color.HSVToColor(mHsv);

			mHueColorView.setColor(mHsv);
			mSatColorView.setColor(mHsv);
			mLumColorView.setColor(mHsv);
			mAlphaView.setColor(mHsv);
			mResultColorView.setColor(mHsv);

			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * Linear scan comparing whole ARGB ints, so the same RGB with a different alpha byte counts as
	 * a new colour.
	 */
	private boolean isColorExist(ArrayList<PredefinedColor> colors, int color)
	{
		Iterator<PredefinedColor> iter = colors.iterator();
		while (iter.hasNext())
		{
			PredefinedColor predef = iter.next();
			if (predef.mColor == color)
				return true;
		}
		return false;
	}
	
	private void returnWithSelectedColor() {
		MyDbgLog(TAG, "select color " + mCurrentColor);
		if (mIsPickBrushColor) {
			// A new colour goes to the front and the last entry is dropped, so the list length
			// never changes. With 15 entries, the oldest one falls off after the insert. When the
			// colour is already listed, nothing is changed or saved.
			if (!isColorExist(mRecentBrushColors, mCurrentColor) &&
				!isColorExist(mPresetColors, mCurrentColor))
				{
					mRecentBrushColors.add(0, new PredefinedColor(mCurrentColor));
					mRecentBrushColors.remove(mRecentBrushColors.size() - 1);
					
					storeRecentBrushColors();
				}
				
		} else {
			if (!isColorExist(mRecentBackgroundColors, mCurrentColor) &&
				!isColorExist(mPresetColors, mCurrentColor))
			{
				mRecentBackgroundColors.add(0, new PredefinedColor(mCurrentColor));
				mRecentBackgroundColors.remove(mRecentBackgroundColors.size() - 1);
				
				storeRecentBackgroundColors();
				
			}

		}
		// Alpha goes back as its own extra; mCurrentColor is not combined with it.
		Intent intent = new Intent();
		
		intent.putExtra("color-selected", mCurrentColor);
		intent.putExtra("alpha-selected", mAlpha);
		
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * Pixel height of the default display, used to choose the layout.
	 */
	private int getDisplayHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	private int getDisplayWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * scaledDensity also includes the user's font-size setting, so marker and stroke sizes follow
	 * that setting as well.
	 */
	private float getDisplayScaleDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.scaledDensity;
	}

	public String getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyDbgLog(TAG, dm.toString());
		return dm.toString();
	}

	protected void MyDbgLog(String tag, String msg) {
	}
}
