/*
 * Supplies the background choices as small image tiles, one per Uri. Each tile's background is
 * drawn from the resource whose identifier getIdentifier finds for the Uri's string form.
 */
package com.melrivik.notebook.doodle;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 涂鸦模式背景画像的选项适配器
 */
public class NoteBackgroundsAdapter extends ArrayAdapter<Uri> {
	private Context mContext;
	private List<Uri> mPicResIds;
        /**
         * Screen density, used to turn the tile size from dp into pixels.
         */
        float mScale = 1.0f;

	public NoteBackgroundsAdapter(Context context, int resource, int textViewResourceId, List<Uri> images) {
		super(context, resource, textViewResourceId, images);
		mContext = context;
		mPicResIds = images;
                mScale = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views keep their layout params. The background is set on every call, so a
		// reused tile never shows the previous item's image.
		if (convertView == null) {
			convertView = new ImageView(mContext);
			// The tile is 46 by 38 dp, and adding 0.5 rounds to the nearest pixel. Example: at
			// density 1.5 it is (int)69.5 = 69 by (int)57.5 = 57 pixels.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((int) (46 * mScale + 0.5f), (int) (38 * mScale + 0.5f));
			convertView.setLayoutParams(layoutParams);
		}
		((ImageView) convertView).setBackgroundDrawable(mContext.getResources().getDrawable(
				mContext.getResources().getIdentifier(mPicResIds.get(position).toString(), null, null)));

		return convertView;
	}
}
