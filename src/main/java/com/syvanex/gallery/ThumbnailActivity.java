/*
 * Shows a grid of thumbnails of all saved paintings, and tapping one opens GalleryActivity at that
 * grid position through the "paint_index" extra. A pro flag picks the layout. Without it, an ad
 * view is fetched, loaded on each resume and destroyed with the activity. Each onResume reloads
 * the item list from ImageManager, sets the title to the count, and shows the no-images view when
 * the list is empty. Thumbnails are freed before each reload, in onStop and in onDestroy.
 */
package com.syvanex.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvanex.app.manifest.AppManifest;
import com.syvanex.painting.PaintItem;
import com.syvanex.painting.file.ImageManager;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.dornelio.R;

import java.util.ArrayList;

public class ThumbnailActivity extends Activity {

	private static final String TAG = "GalleryPicker";
	private View mNoImagesView;

	MenuItem mFlipItem;

	GridView mGridView;
	Drawable mFrameGalleryMask;
	Drawable mCellOutline;
	Drawable mVideoOverlay;
	ImageManager mImageManager;
	private AdView mAdmobAdsView;

	ImageAdapter mAdapter;
	/**
	 * The adapter holds this same list object through setItemList.
	 */
	ArrayList<PaintItem> mThumbnailItems = new ArrayList<PaintItem>();
	Dialog mMediaScanningDialog;
	SharedPreferences mPrefs;
	TextView mTitleBar;
	/**
	 * Side length of each grid cell, computed once in onCreate and used for both width and height
	 * so that cells are square.
	 */
	int mImageViewWidth;

	BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The same pro check guards every use of mAdmobAdsView, because that field is only looked
		// up when the check fails.
		if (!AppManifest.isProversion()) {
			setContentView(R.layout.drawing_thumbnail);
		} else {
			setContentView(R.layout.drawing_thumbnail_pro);
		}
		mNoImagesView = findViewById(R.id.no_images);
		mGridView = (GridView) findViewById(R.id.albums);
		mTitleBar = (TextView) findViewById(R.id.thumbnail_view_title);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyDbgLog(TAG, "Grid View click imte " + position + " "
						+ mThumbnailItems.get(position).getFileName());
				// The grid position is passed as the gallery's starting index.
				showDrawingInGallery(position);
			}
		});

		Intent intent = getIntent();
		String action = intent.getAction();
		// A pick request is only logged; the screen behaves the same as for any other action.
		if (Intent.ACTION_PICK.equals(action)) {
			MyDbgLog(TAG, "pick a image");
		}

		mImageManager = new ImageManager(this);
		mAdapter = new ImageAdapter(this);
		mImageViewWidth = AppManifest.computeBestThumbnailWidth(this);
		if (!AppManifest.isProversion()) {
			mAdmobAdsView = (AdView) findViewById(R.id.ad1);
		}

	}

	private void showDrawingInGallery(int selectedItem) {
		Intent intent = new Intent();
		intent.setClass(this, GalleryActivity.class);
		intent.putExtra("paint_index", selectedItem);
		startActivity(intent);
	}

	private void loadThumbnails() {
		// The old items' thumbnails are released before their entries are dropped from the list.
		freeThumbnails();

		mThumbnailItems.clear();
		mImageManager.getAllPaints(mThumbnailItems);
		// Example: three paintings give the title "3 Painting".
		mTitleBar.setText(""+ mThumbnailItems.size() + " Painting");
	}
	
	private void freeThumbnails() {
		for (final PaintItem thumbnail : mThumbnailItems) {
			thumbnail.freeThumbnail();
		}
	}

	@Override
	public void onResume() {
		loadThumbnails();
		mAdapter.setItemList(mThumbnailItems);
		mGridView.setAdapter(mAdapter);
		setBackgrounds(getResources());
		// The empty view is hidden first and shown again only for zero items, so it follows the
		// list on every return.
		mNoImagesView.setVisibility(View.GONE);
		int numItems = mAdapter.mItems.size();
		if (numItems == 0) {
			mNoImagesView.setVisibility(View.VISIBLE);
		}
		// Forces getView to run again for the visible cells, so thumbnails freed in onStop are
		// fetched anew.
		mGridView.invalidateViews();
		this.MyDbgLog(
				TAG,
				"GridView w, h " + mGridView.getWidth()
						+ mGridView.getHeight());

		super.onResume();
		if (!AppManifest.isProversion()) {
			AdRequest adRequest = new AdRequest();
			// A new ad request is made on every resume.
			mAdmobAdsView.loadAd(adRequest);
		}
	}

	@Override
	public void onPause() {
		MyDbgLog(TAG, "free thumbnails");
			
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		// Thumbnails are freed here rather than in onPause, so they stay loaded while the screen
		// is only partly covered.
		freeThumbnails();
		super.onStop();
		System.gc();
	}

	@Override
	public void onDestroy() {
		if (!AppManifest.isProversion()) {
			mAdmobAdsView.destroy();
		}
		freeThumbnails();
		mImageManager.destroy();
		mImageManager = null;
		mThumbnailItems = null;

		mAdapter = null;
		System.gc();
		super.onDestroy();
	}
	
	// ****** Utilities ******

	private void setBackgrounds(Resources r) {
		mFrameGalleryMask = r
				.getDrawable(R.drawable.frame_gallery_preview_album_mask);
		mCellOutline = r.getDrawable(android.R.drawable.gallery_thumb);
	}

	// debug logging, disabled
	private void MyDbgLog(String tag, String text) {

	}

	private class ImageAdapter extends BaseAdapter {
		private String TAG = "GalleryPickerAdapter";
		Context mContext;
		ArrayList<PaintItem> mItems;

		public ImageAdapter(Context context) {
			mContext = context;
		}
		
		public void setItemList(ArrayList<PaintItem> list) {
			mItems = list;
		}

		public int getCount() {
			return mItems.size();
		}

		/**
		 * Unlike the gallery's adapter, this one returns the PaintItem itself.
		 */
		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView v;
			MyDbgLog(TAG, "getView " + position);
			if (convertView == null) {
				MyDbgLog(TAG, "getView convertView == null, pos " + position);
				v = new ImageView(mContext);
			} else {
				v = (ImageView) convertView;
			}

			// Layout params are set on every call, including for recycled views. CENTER scaling
			// shows the thumbnail at its own size inside the square cell.
			v.setLayoutParams(new GridView.LayoutParams(mImageViewWidth,
					mImageViewWidth));
			v.setScaleType(ImageView.ScaleType.CENTER);
			Bitmap thb  = mImageManager.getThumb(mItems.get(position).getFileName());
			// When getThumb returns null, a recycled view is cleared of its old painting's image.
			if (null != thb) {
				v.setImageBitmap(thb);
			} else {
				v.setImageDrawable(null);
			}
            return v;
		}

	}

}
