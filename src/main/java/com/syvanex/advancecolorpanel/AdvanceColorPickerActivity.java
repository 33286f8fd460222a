/*
 * Full-screen activity that picks a brush or background color from hue, saturation, luminance and
 * combined saturation/luminance panels, plus a strip of preset and recent colors. The caller's
 * intent supplies the starting color, the alpha and whether the pick is for the brush; the recent
 * lists are loaded from private files on create. Every touch writes into the shared mHsv array,
 * and updateViews turns it into mCurrentColor and pushes it to all panels. OK, or a click on the
 * result view, puts a new color at the front of the matching recent list, saves that list and
 * returns the color, the alpha and, for brushes, the random-color flag; Cancel returns
 * RESULT_CANCELED.
 */
package com.syvanex.advancecolorpanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syvanex.colorpicker.PredefinedColor;
import com.google.ads.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Color picker with History Support
 */
public class AdvanceColorPickerActivity extends Activity implements View.OnClickListener,View.OnTouchListener,CompoundButton.OnCheckedChangeListener
{
	private String TAG = "Advance Color Picker";
//===================================
// Views
//====================================
	ColorPanelHueView mHueColorView;
	ColorPanelSatView mSatColorView;
	ColorPanelLumView mLumColorView;
	ColorPanelHistoryColorView mRecentColorView;
	ColorPanelOldNewColorView mResultColorView;
	ColorPanelSatLumView mSatLumColorView;
	Button mCancelButton;
	Button mOkButton;
	ToggleButton mRandomColorButton;
	View mColorPanel;
//======================================
// Properties
//======================================
	private boolean mIsPickBrushColor;
	private boolean mIsRandomColor = false;
	/**
	 * Each recent list keeps the length it was restored with, because returnWithSelectedColor
	 * inserts at the front and drops the last entry.
	 */
	private ArrayList<PredefinedColor> mRecentBrushColors = new ArrayList<PredefinedColor>();
	private ArrayList<PredefinedColor> mRecentBackgroundColors = new ArrayList<PredefinedColor>();
	/**
	 * Holds only black and white, added by restorePresetColors. A color found here is never added
	 * to a recent list.
	 */
	private ArrayList<PredefinedColor> mPresetColors = new ArrayList<PredefinedColor>();
	private int mPresetColorCount;
	private int mRecentBrushColorCount;
	private int mRecentBackgroundColorCount;
	private int mCurrentColor;
	private int mAlpha = 255;
	/**
	 * Hue, saturation and value of the color being edited. Every panel reads and writes this one
	 * array, and it is the only source updateViews uses for mCurrentColor.
	 */
	private float[] mHsv = new float[3];
	private int mScreenWidth;
	private int mScreenHeight;
	private float mScaleDensity;
	/**
	 * Private app files, each holding an int count followed by that many ARGB ints, as written by
	 * storeRecentColors.
	 */
	private final String mBrushColorFile = "brushcolor.txt";
	private final String mBackgroundColorFile = "backgroundcolor.txt";
	SharedPreferences mPrefs;
	
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		MyDbgLog(TAG,"onCreate");
		//remove the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//make window fill screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.color_panel);
		mColorPanel = findViewById(com.dornelio.R.id.color_panel_layout);
		mHueColorView = (ColorPanelHueView)findViewById(com.dornelio.R.id.colorPanelHueView1);
		mLumColorView = (ColorPanelLumView)findViewById(com.dornelio.R.id.colorPanelLumView1);
		mSatColorView = (ColorPanelSatView)findViewById(com.dornelio.R.id.colorPanelSatView1);
		mSatLumColorView = (ColorPanelSatLumView)findViewById(com.dornelio.R.id.colorPanelSatLumView1);
		mRecentColorView = (ColorPanelHistoryColorView)findViewById(com.dornelio.R.id.colorPanelHistoryColorView1);
		mResultColorView = (ColorPanelOldNewColorView)findViewById(com.dornelio.R.id.colorPanelOldNewColorView1);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			mResultColorView.setLayerType(View.LAYER_TYPE_NONE, null);
		}
		
		
		mRandomColorButton = (ToggleButton)findViewById(com.dornelio.R.id.randomColorToggleButton1);
		mRandomColorButton.setOnCheckedChangeListener(this);
		// Random mode starts off on every launch; updateViews also clears it after each color
		// change.
		mRandomColorButton.setChecked(false);
		mIsRandomColor = false;
		
		mHueColorView.setOnClickListener(this);
		mLumColorView.setOnClickListener(this);
		mSatColorView.setOnClickListener(this);
		mRecentColorView.setOnClickListener(this);
		mResultColorView.setOnClickListener(this);
		mSatLumColorView.setOnClickListener(this);
		
		// The result view gets no touch listener, so its clicks still reach onClick. The other
		// panels consume their touches in onTouch.
		mHueColorView.setOnTouchListener(this);
		mLumColorView.setOnTouchListener(this);
		mSatColorView.setOnTouchListener(this);
		mRecentColorView.setOnTouchListener(this);
		mSatLumColorView.setOnTouchListener(this);
		
		mSatLumColorView.setScreenSize(getDisplayWidth(), getDisplayHeight());
		
		mOkButton = (Button)findViewById(com.dornelio.R.id.color_picker_ok_button);
		mCancelButton = (Button)findViewById(com.dornelio.R.id.color_picker_cancel_button);	
		
		mOkButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				returnWithSelectedColor();
			}});
		
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED,intent);
				finish();
			}});
		
		Intent intent = getIntent();
		
		// Defaults to opaque black when the caller passes no color, and to full alpha 255.
		mCurrentColor = intent.getIntExtra("current_color",0xff000000);
		mAlpha =  intent.getIntExtra("current-alpha",255);
		Color.colorToHSV(mCurrentColor, mHsv);

		// Defaults to brush mode, which also selects the recent list, the file and the title that
		// are used.
		mIsPickBrushColor = intent.getBooleanExtra("for_brush", true);
		
		TextView title =  (TextView)findViewById(com.dornelio.R.id.color_pick_title);
		title.setText(
				mIsPickBrushColor? com.dornelio.R.string.brush_color_title : com.dornelio.R.string.bg_color_title);
		
		restorePresetColors();
		restoreRecentBrushColors();
		restoreRecentBackgroundColors();
			
		mScreenHeight = getDisplayHeight();
		mScreenWidth = getDisplayWidth();
		mScaleDensity = getDisplayScaleDensity();
		
		mSatLumColorView.setScaleDensity(mScaleDensity);
		//initialize hue panel 
		mHueColorView.setScaleDensity(mScaleDensity);
		mHueColorView.setColor(mCurrentColor);
		mHueColorView.invalidate();
		
		//init sat panel
		mSatColorView.setScaleDensity(mScaleDensity);
		mSatColorView.setColor(mCurrentColor);
		
		//init lum panel
		mLumColorView.setScaleDensity(mScaleDensity);
		mLumColorView.setColor(mCurrentColor);
		
		mResultColorView.setScaleDensity(mScaleDensity);
		mResultColorView.setAlpha(mAlpha);
		mResultColorView.setColor(mCurrentColor);

		mRecentColorView.setScaleDensity(mScaleDensity);
	
		if(mIsPickBrushColor)
		{
			mRecentColorView.setColors(mPresetColors, mRecentBrushColors);
			// get(0) requires the restored list to hold at least one color. The head of the
			// history becomes the "old" color shown in the result view.
			mResultColorView.mOldColor = mRecentBrushColors.get(0).mColor;
		}
		else
		{
			mRecentColorView.setColors(mPresetColors, mRecentBackgroundColors);
			mResultColorView.mOldColor = mRecentBackgroundColors.get(0).mColor;
			//we dont need the check box for pickbg color
			findViewById(com.dornelio.R.id.randomColorLinearLayout1).setVisibility(View.INVISIBLE);
		}
		
		String action = getIntent().getAction();
	    if (Intent.ACTION_PICK.equals(action)) 
	    {
	    	
	    }
	    
	    // The panels start from the most recent history color rather than the intent's color. For
	    // example, if the intent passes red and the history head is blue, mHsv becomes blue and
	    // updateViews sets mCurrentColor to blue.
	    Color.colorToHSV(mResultColorView.mOldColor, mHsv);
		
		updateViews();
	}
	
	@Override
	protected void onDestroy() 
	{
		mHueColorView.finish();
		mSatColorView.finish();
		mResultColorView.finish();
		mLumColorView.finish();
		mRecentColorView.finish();
		mResultColorView.finish();
		
		// Detached before the views are released, so no later check change calls onCheckedChanged.
		mRandomColorButton.setOnCheckedChangeListener(null);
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
		mResultColorView = null;
		mOkButton = null;
		mCancelButton = null;
		mHsv = null;
		
		super.onDestroy();
		System.gc();
	}
	
	private void restorePresetColors()
	{
		mPresetColors.add(new PredefinedColor(Color.BLACK));
		mPresetColors.add(new PredefinedColor(Color.WHITE));
	}
	private void restoreRecentBackgroundColors()
	{
		
		restoreRecentColors(mRecentBackgroundColors,mBackgroundColorFile);
	}
	private void restoreRecentBrushColors()
	{
		restoreRecentColors(mRecentBrushColors,mBrushColorFile);
		
	}
	private void restoreRecentColors(ArrayList<PredefinedColor> list,String fileName)
	{
		try {
			// openFileInput throws FileNotFoundException before anything has been stored, which
			// lands in the outer catch and its 15 random colors.
			InputStream is = openFileInput(fileName);
			
			// The stream is closed when the block ends, on the error path too.
			try (DataInputStream dis = new DataInputStream(is)) {
				// The count read here is the loop bound. A file that ends early throws
				// EOFException, an IOException, so 15 random colors are appended after whatever
				// was already read.
				int count = dis.readInt();
				
				for(int i=0;i<count;++i)
				{
					list.add(new PredefinedColor(dis.readInt()));
				}
			} catch (IOException e) {
				e.printStackTrace();
				//fall back to random colors
				Random ran = new Random();
				for(int i=0;i<15;++i)
				{
					int color = Color.argb(0xff, ran.nextInt(255),ran.nextInt(255),ran.nextInt(255));
					list.add(new PredefinedColor(color));
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			//fall back to random colors
			Random ran = new Random();
			for(int i=0;i<15;++i)
			{
				int color = Color.argb(0xff, ran.nextInt(255),ran.nextInt(255),ran.nextInt(255));
				list.add(new PredefinedColor(color));
			}
		}
	}
	
	private void storeRecentBrushColors()
	{
		storeRecentColors(mRecentBrushColors,mBrushColorFile);
	}
	private void storeRecentBackgroundColors()
	{
		storeRecentColors(mRecentBackgroundColors,mBackgroundColorFile);
	}
	private void storeRecentColors(ArrayList<PredefinedColor> list,String file)
	{
		try {
			// MODE_PRIVATE replaces the file's contents, so each store writes the full list.
			OutputStream os = openFileOutput(file, Context.MODE_PRIVATE);
			
			// The stream is closed when the block ends, on the error path too.
			try (DataOutputStream dos = new DataOutputStream(os)) {
				// The layout matches restoreRecentColors: a big-endian int count, then one int per
				// color.
				dos.writeInt(list.size());
				
				for(int i=0;i<list.size();++i)
				{
					PredefinedColor color = list.get(i);
					dos.writeInt(color.mColor);
				}
			} catch (IOException e) {
				// Write failures are only logged. The in-memory list already holds the new color,
				// and the caller still gets its result.
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		
		// Only the result view is handled here. The panels with touch listeners never get here,
		// because onTouch consumes their events.
		switch(id)
		{
		case com.dornelio.R.id.colorPanelOldNewColorView1:
			returnWithSelectedColor();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Also fires when updateViews unchecks the button, so any color change turns random mode
		// off.
		mIsRandomColor = isChecked;
	}
	
	private void uncheckRandomColorButton()
	{
		mRandomColorButton.setChecked(false);
	}
	
	private void updateViews()
	{
		// HSVToColor gives an opaque color; the chosen alpha travels separately in mAlpha.
		mCurrentColor = Color.HSVToColor(mHsv);
		
		mHueColorView.setColor(mHsv);
		mSatColorView.setColor(mHsv);
		mLumColorView.setColor(mHsv);
		mSatLumColorView.setColor(mHsv);
		
		mResultColorView.setColor(mHsv);
		
		
		
		// Runs after every touch and once at the end of onCreate.
		uncheckRandomColorButton();
	}
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		int id = view.getId();
		float x = event.getX();
		float y = event.getY();
		switch(id)
		{
		case com.dornelio.R.id.colorPanelHueView1:
			// Each panel's getColor writes the touched position into mHsv in place; updateViews
			// then passes the result to every panel.
			mHueColorView.getColor(x, y, mHsv);
			updateViews();
			break;
		case com.dornelio.R.id.colorPanelSatView1:
			mSatColorView.getColor(x, y, mHsv);
			updateViews();
			break;
		case com.dornelio.R.id.colorPanelLumView1:
			mLumColorView.getColor(x, y, mHsv);
			updateViews();
			break;
		case com.dornelio.R.id.colorPanelHistoryColorView1:
			int ret = mRecentColorView.getColor(x, y);
			// 1 means no color was picked from the history
			if(ret!=1)
			{
				mCurrentColor = ret;
				Color.colorToHSV(mCurrentColor, mHsv);
				updateViews();
			}
			break;
		case com.dornelio.R.id.colorPanelSatLumView1:
			mSatLumColorView.getColor(x, y, mHsv);
			updateViews();
			break;
		}
		// Returning true consumes every touch, so these views' own click handling never runs. Each
		// move event feeds a new position.
		return true;
	}
	
	private boolean isColorExist(ArrayList<PredefinedColor> list,int color)
	{
		Iterator<PredefinedColor> iter = list.iterator();
		
		while(iter.hasNext())
		{
			PredefinedColor predef = iter.next();
			
			// An exact int comparison, alpha included, so near-identical colors count as
			// different.
			if(predef.mColor == color)
				return true;
			
		}
		return false;
	}
	
	private void returnWithSelectedColor()
	{
		MyDbgLog(TAG,"select color "+mCurrentColor);
		if(mIsPickBrushColor)
		{
			// Colors already in the history, and black or white, leave the history and its file
			// untouched. For example, picking white returns white without a store.
			if(!isColorExist(mRecentBrushColors,mCurrentColor) &&
					!isColorExist(mPresetColors,mCurrentColor))
			{
				mRecentBrushColors.add(0,new PredefinedColor(mCurrentColor));
				// Dropping the last entry keeps the list length fixed (15 stays 15) and evicts the
				// oldest color.
				mRecentBrushColors.remove(mRecentBrushColors.size()-1);
				storeRecentBrushColors();
			}
		}
		else
		{
			if(!isColorExist(mRecentBackgroundColors,mCurrentColor) &&
					!isColorExist(mPresetColors,mCurrentColor))
			{
				mRecentBackgroundColors.add(0,new PredefinedColor(mCurrentColor));
				mRecentBackgroundColors.remove(mRecentBackgroundColors.size()-1);
				storeRecentBackgroundColors();
			}
		}
		
		Intent intent = new Intent();
		// mAlpha is returned exactly as the caller passed it.
		intent.putExtra("color-selected", mCurrentColor);
		intent.putExtra("alpha-selected", mAlpha);
		
		if(mIsPickBrushColor)
			intent.putExtra("Brush Kid Mode",mIsRandomColor);
		setResult(Activity.RESULT_OK,intent);
		finish();
	}
	
	private int getDisplayHeight()
	{
		// Each display helper fetches fresh metrics from the default display instead of caching
		// them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	private int getDisplayWidth()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;		
	}
	
	private float getDisplayScaleDensity()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.scaledDensity;
							
	}
	
	public String getDisplayMetrics()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		MyDbgLog(TAG,dm.toString());
		return dm.toString();
	}
	
//----------------------------------------------
// debug Region
//----------------------------------------------
	protected void MyDbgLog(String tag,String msg)
	{
	}
}
