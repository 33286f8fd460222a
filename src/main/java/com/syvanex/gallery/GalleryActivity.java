/*
 * Shows saved paintings one at a time, full screen, in a DrawingGallery that opens at the index
 * passed in the "paint_index" extra. Each onResume reloads the painting list from ImageManager
 * into mPaintingItems, and the adapter holds that same list. Each onPause frees the list's
 * thumbnails. Each bottom-bar button acts on the selected position: delete asks for confirmation
 * first, share saves a PNG and opens a chooser from a save callback, and edit or movie starts
 * Paintor and closes this screen. Tapping a painting toggles the menu and title bars, and the
 * title shows "position/count".
 */
package com.syvanex.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.minipaint.Paintor;
import com.syvanex.painting.PaintItem;
import com.syvanex.painting.file.ImageManager;
import com.dornelio.R;

import java.util.ArrayList;

public class GalleryActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "GalleryPicker";
	private View mNoImagesView;

	MenuItem mFlipItem;

	DrawingGallery mGalleryView;
	Drawable mFrameGalleryMask;
	Drawable mCellOutline;
	Drawable mVideoOverlay;
	ImageManager mImageManager;
	/**
	 * Wall-clock milliseconds of the last share request that was accepted. sharePainting compares
	 * against it to drop repeats.
	 */
	long mTimeOfPreviousSave;
	ImageAdapter mAdapter;
	Dialog mMediaScanningDialog;
	SharedPreferences mPrefs;
	/**
	 * The adapter holds this same list object through setItemList, so removals made in deletePaint
	 * show up in the adapter's count.
	 */
	ArrayList<PaintItem> mPaintingItems = new ArrayList<PaintItem>();
	/**
	 * Position to show or act on. It starts from the intent, is updated on every button press, and
	 * is read later by the delete dialog's callback.
	 */
	int mSelection;
	View mMenuBar;
	View mTitleBar;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		setContentView(R.layout.drawing_gallery);

		mGalleryView = (DrawingGallery) findViewById(R.id.drawing_gallery);
		mGalleryView.mGalleryActivity = this;
		
		mAdapter = new ImageAdapter(this);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is missing. It is applied to the gallery only in onResume,
		// after the list has been loaded.
		mSelection = intent.getIntExtra("paint_index", 0);

		mTitleBar = findViewById(R.id.gallery_view_topbar);
		mMenuBar = findViewById(R.id.gallery_menu_bar);
		// The list is still empty at this point, so the index title written here is replaced when
		// onResume calls showMenuBar again.
		this.showMenuBar(true);
		
		View v = findViewById(R.id.gallery_button_delete);
		v.setOnClickListener(this);

		v = findViewById(R.id.gallery_button_edit);
		v.setOnClickListener(this);

		v = findViewById(R.id.gallery_button_movie);
		v.setOnClickListener(this);
		
		v = findViewById(R.id.gallery_button_share);
		v.setOnClickListener(this);

		mImageManager = new ImageManager(this);
		// Starting at 0 lets the first share pass the 4-second check, because the current time is
		// far above 4000.
		mTimeOfPreviousSave = 0;
	}

	public void onClick(View v) {
		int selection;
		// Once the last painting is deleted there is nothing to delete, share or open.
		if (mPaintingItems.isEmpty()) {
			return;
		}
		switch (v.getId()) {
		case R.id.gallery_button_delete:
			// The position is stored in mSelection because the dialog's Delete callback runs later
			// and reads mSelection, not a local value.
			selection = mGalleryView.getSelectedItemPosition();
			mSelection = selection;
			dialogToDeletePaint(null);
			break;
			
		case R.id.gallery_button_share:
			mSelection = mGalleryView.getSelectedItemPosition();
			sharePainting(mSelection);
			break;

		case R.id.gallery_button_movie:
			mSelection = mGalleryView.getSelectedItemPosition();
			startDoodle(mSelection, false);
			break;

		case R.id.gallery_button_edit:
			mSelection = mGalleryView.getSelectedItemPosition();
			startDoodle(mSelection, true);
			break;
		}
	}

	private void sharePainting(final int selection) {
		// ignore repeated share requests within 4 seconds
		if (System.currentTimeMillis() - mTimeOfPreviousSave < 4000) {
			return;
		}

		// The timestamp is set before saving starts, so taps made while the PNG is still being
		// written are also dropped.
		mTimeOfPreviousSave = System.currentTimeMillis();
		// The listener is replaced on each share. It reads the manager's current URI, and if that
		// is null no chooser is opened.
		mImageManager.setImageSavedListener(
				new ImageManager.OnImageSavedListener() {
					public void onImageSaved() {
						Uri uri = mImageManager.getUri();
						if (uri != null) {
							Log.i(TAG, "share painting at url " + uri.toString());
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_SEND);
							intent.setType("image/png");
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							intent.putExtra(Intent.EXTRA_TEXT,
									"\n\nI made this painting with 'Paint Joy' on my Android phone:-)");
							startActivity(Intent.createChooser(intent,
									"Share Painting"));
						}
					}
				});
		
		// The full bitmap is loaded from the painting's file and handed over to be saved as a PNG.
		// The chooser opens from the listener, not from here.
		Bitmap bmp = mImageManager.loadBitmap(mPaintingItems.get(selection)
				.getFileName());
		mImageManager.saveShareImageAsPng(bmp);
	}

	private void startDoodle(int selection, boolean isEdit) {
		Intent intent = new Intent();
		intent.setClass(this, Paintor.class);
		// The action selects edit or movie mode, and the painting is identified to Paintor only by
		// its file name.
		intent.setAction(isEdit ? Paintor.EDIT_PAINT
				: Paintor.MOVIE_PAINT);
		intent.putExtra("paint_name", mPaintingItems.get(selection)
				.getFileName());
		startActivity(intent);
		// The gallery closes after starting the painter, so returning to it needs a new launch,
		// and that launch reloads the list.
		finish();
	}

	private void loadPaintingList() {
		// Clearing first means the list holds only what getAllPaints puts into it on this resume.
		mPaintingItems.clear();
		mImageManager.getAllPaints(mPaintingItems);
	}
	
	private void freePaintingList() {
		// Only the thumbnails are freed; the items stay in the list until the next reload.
		for (final PaintItem thumbnail : mPaintingItems) {
			thumbnail.freeThumbnail();
		}
	}

	private void showPaintIndex() {
		int pos = mGalleryView.getSelectedItemPosition();
		TextView title = (TextView) findViewById(R.id.gallery_view_title);
		// The display is 1-based: position 2 of five paintings shows "3/5".
		title.setText((pos + 1) + "/" + mPaintingItems.size());
    	
	}

	public void showMenuBar(boolean visible) {
		showPaintIndex();
				
		if (visible) {
			mMenuBar.setVisibility(View.VISIBLE);
			mTitleBar.setVisibility(View.VISIBLE);
		} else {
			mMenuBar.setVisibility(View.INVISIBLE);
			mTitleBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void toggleMenuBar() {
		// Only the menu bar's visibility is checked, and showMenuBar then sets both bars to the
		// opposite state.
		boolean visible = (mMenuBar.getVisibility() == View.VISIBLE);
		this.showMenuBar(!visible);
	}

	@Override
	public void onResume() {
		loadPaintingList();
		mAdapter.setItemList(mPaintingItems);
		mGalleryView.setAdapter(mAdapter);
		mGalleryView.setSelection(mSelection);

		// A tap on any painting toggles the bars; it does not open the painting.
		mGalleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			   public void onItemClick(AdapterView<?> parent, View view,
			           int position, long id) {
			       GalleryActivity.this.toggleMenuBar();
			   }
			});
		    

		mGalleryView.invalidate();
		this.showMenuBar(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Thumbnails are freed while the screen is hidden, and onResume rebuilds the whole list.
		freePaintingList();
		super.onPause();
	}
	
	
	@Override
	public void onDestroy() {
		mImageManager.destroy();
		mImageManager = null;
		mPaintingItems = null;

		mAdapter = null;
		mGalleryView = null;
		System.gc();
		super.onDestroy();
	}
	
	private void dialogToDeletePaint(String paintName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delete");
		builder.setMessage("Do you want to delete this drawing?")
				.setCancelable(true)
				.setPositiveButton("Delete",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
		    					// Deletes the position recorded when the Delete button was
		    					// pressed.
		    					deletePaint(mSelection);
		    					dialog.dismiss();							
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private void deletePaint(int position) {
		mImageManager.deletePainting(mPaintingItems.get(position).getFileName());
		// Setting the adapter again after the removal makes the gallery rebuild its views with the
		// smaller count.
		mPaintingItems.remove(mSelection);
		mGalleryView.setAdapter(mAdapter);
		// When the last item is removed the selection steps back: with 3 items, deleting index 2
		// leaves size 2 and a selection of 1. Deleting the only item gives -1 and an empty list,
		// and onClick then ignores every button.
		if (mSelection >= mPaintingItems.size()) {
			mSelection--;
		}
		
		mGalleryView.setSelection(mSelection);        
		showPaintIndex();
    	
	}

	/**
	 * Adapter over the activity's shared painting list. getItem returns the position itself, not a
	 * PaintItem.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<PaintItem> mItems;
		
		public ImageAdapter(Context c) {
			mContext = c;
		}
	    public void setItemList(ArrayList<PaintItem> list) {
	    	mItems = list;
	    }
		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled view is reused when there is one. Each call loads the full bitmap from the
		 * painting's file and shows it at wrap-content size, scaled down to fit if needed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(mContext);
			} else {
				imageView = (ImageView) convertView;
			}

			Gallery.LayoutParams lp = new Gallery.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(lp);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			Bitmap bmp = mImageManager
					.loadBitmap(mItems.get(position).getFileName());
			imageView.setImageBitmap(bmp);
			return imageView;
		}
	}

}
