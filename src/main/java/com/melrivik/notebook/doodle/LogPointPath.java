/*
 * A Path that records each moveTo, lineTo, quadTo and addRect as a MyPathItem, so the shape can be
 * rebuilt later. setScale multiplies the recorded coordinates, resets the path, then replays the
 * items through the same overridden methods. Those methods draw each item and record it again, so
 * after a rescale the log holds the same operations in the same order.
 */
package com.melrivik.notebook.doodle;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * 记录绘图操作、可按比例缩放的Path类
 */
public class LogPointPath extends Path {
	/**
	 * Recorded operations in call order; replaying them in this order gives back the same shape.
	 */
	private ArrayList<MyPathItem> mPathItemList;
	private float mScale = 1;

	public static class MyPathItem {
		public static final int MODE_MOVE_TO = 0x0;
		public static final int MODE_QUAD_TO = 0x1;
		public static final int MODE_LINE_TO = 0x2;
		public static final int MODE_ADD_RECT = 0x3;

		/**
		 * -1 for an item made outside the four recording methods; setScale's replay switch skips
		 * any mode it does not know.
		 */
		public int mMode = -1;
		public float mX = 0.0f;
		public float mY = 0.0f;
		public float mX1 = 0.0f;
		public float mY1 = 0.0f;
		public float mX2 = 0.0f;
		public float mY2 = 0.0f;

		public float mLeft = 0.0f;
		public float mTop = 0.0f;
		public float mRight = 0.0f;
		public float mBottom = 0.0f;
		public Direction mDir = null;

		/**
		 * A zero factor leaves the coordinates unchanged. All fields are multiplied whatever the
		 * mode, and unused ones stay 0. Example: lineTo(10, 5) at scale 2 becomes (20, 10).
		 */
		public void setScale(float scale) {
			if (scale != 0) {
				mX *= scale;
				mY *= scale;
				mX1 *= scale;
				mY1 *= scale;
				mX2 *= scale;
				mY2 *= scale;

				mLeft *= scale;
				mTop *= scale;
				mRight *= scale;
				mBottom *= scale;
			}
		}
	}

	public LogPointPath() {
		mPathItemList = new ArrayList<MyPathItem>();
	}

	/**
	 * 複写のParent構造に注意しましょう。複写したPathの中に変数を複写しましょう。保存したpathItemListの中に変数は複写しない。
	 * 
	 * @param mTmpPath
	 */
	public LogPointPath(final LogPointPath mTmpPath) {
		super(mTmpPath);
		mScale = mTmpPath.mScale;
		// The list is new but holds the same MyPathItem objects, so scaling one path's items also
		// moves the coordinates recorded in its copy.
		mPathItemList = new ArrayList<MyPathItem>(mTmpPath.mPathItemList);
	}

	public ArrayList<MyPathItem> getPointList() {
		return mPathItemList;
	}

	@Override
	public void reset() {
		super.reset();
		// Also empties the log and sets the scale back to 1; setScale depends on this to avoid
		// recording each item twice.
		mPathItemList.clear();
		mScale = 1;
	}

	@Override
	public void moveTo(final float x, final float y) {
		super.moveTo(x, y);
		final MyPathItem pathItem = new MyPathItem();
		pathItem.mMode = MyPathItem.MODE_MOVE_TO;
		pathItem.mX = x;
		pathItem.mY = y;
		mPathItemList.add(pathItem);
	}

	@Override
	public void lineTo(final float x, final float y) {
		super.lineTo(x, y);
		final MyPathItem pathItem = new MyPathItem();
		pathItem.mMode = MyPathItem.MODE_LINE_TO;
		pathItem.mX = x;
		pathItem.mY = y;
		mPathItemList.add(pathItem);
	}

	@Override
	public void quadTo(final float x1, final float y1, final float x2, final float y2) {
		super.quadTo(x1, y1, x2, y2);
		final MyPathItem pathItem = new MyPathItem();
		pathItem.mMode = MyPathItem.MODE_QUAD_TO;
		pathItem.mX1 = x1;
		pathItem.mY1 = y1;
		pathItem.mX2 = x2;
		pathItem.mY2 = y2;
		mPathItemList.add(pathItem);
	}

	@Override
	public void addRect(float left, float top, float right, float bottom, Direction dir) {
		super.addRect(left, top, right, bottom, dir);
		final MyPathItem pathItem = new MyPathItem();
		pathItem.mMode = MyPathItem.MODE_ADD_RECT;
		pathItem.mLeft = left;
		pathItem.mTop = top;
		pathItem.mRight = right;
		pathItem.mBottom = bottom;
		pathItem.mDir = dir;
		mPathItemList.add(pathItem);
	}

	public void setScale(final float scale) {
		// Items are gathered before reset(), which would otherwise clear the list being read.
		final ArrayList<MyPathItem> tempPointList = new ArrayList<MyPathItem>();
		for (MyPathItem pathItem : mPathItemList) {
			pathItem.setScale(scale);
			tempPointList.add(pathItem);
		}
		reset();

		// Set after reset(), which puts it back to 1. The factor works on the coordinates as they
		// are now, not on the first ones: setScale(2) called twice gives four times the size, and
		// lineTo(10, 10) ends as (40, 40).
		mScale = scale;
		for (int i = 0, size = tempPointList.size(); i < size; i++) {
			final MyPathItem pathItem = tempPointList.get(i);
			switch (pathItem.mMode) {
				case MyPathItem.MODE_MOVE_TO:
					moveTo(pathItem.mX, pathItem.mY);
					break;
				case MyPathItem.MODE_QUAD_TO:
					quadTo(pathItem.mX1, pathItem.mY1, pathItem.mX2, pathItem.mY2);
					break;
				case MyPathItem.MODE_LINE_TO:
					lineTo(pathItem.mX, pathItem.mY);
					break;
				case MyPathItem.MODE_ADD_RECT:
					addRect(pathItem.mLeft, pathItem.mTop, pathItem.mRight, pathItem.mBottom, pathItem.mDir);
					break;
			}
		}

	}

}
