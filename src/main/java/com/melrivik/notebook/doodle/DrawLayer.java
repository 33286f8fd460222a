/*
 * Holds one drawing layer: an ordered list of strokes plus a table mapping each stroke to the
 * Paint it is drawn with. addNewPath fills both and clearPaths empties both, so they stay in step.
 * setScale asks each stroke to rebuild itself at the new scale. Width, height and visibility are
 * only stored here.
 */
package com.melrivik.notebook.doodle;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 绘图图层
 * 
 */
public class DrawLayer {
	/**
	 * 绘图路径的集合
	 */
	private List<LogPointPath> mPaths;
	/**
	 * 绘图路径画刷的容器
	 */
	private Hashtable<LogPointPath, Paint> mPathTable;
	/**
	 * 图层宽度
	 */
	private int mWidth;
	/**
	 * 图层高度
	 */
	private int mHeight;
	/**
	 * 图层可见性
	 */
	private boolean mIsVisible = true;


	public DrawLayer() {
		mIsVisible = true;
		mPaths = new ArrayList<LogPointPath>();
		mPathTable = new Hashtable<LogPointPath, Paint>();
	}

    public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	/**
	 * 添加一条新的统一颜色、样式、属性的绘图路径
	 * 
	 * @param path
	 *            绘图路径
	 * @param paint
	 *            画刷
	 */
	public void addNewPath(final LogPointPath path, final Paint paint) {
		// The list keeps drawing order. Adding the same path twice lists it twice, but the table
		// keeps one entry holding the later paint.
		mPaths.add(path);
		mPathTable.put(path, paint);
	}

	/**
	 * 获取当前图层的绘图路径集合
	 * 
	 * @return 绘图路径集合
	 */
	public List<LogPointPath> getPaths() {
		// The live list is returned, so isEmptyDoodle's size check sees current contents, and
		// callers who change it skip the paint table.
		return mPaths;
	}

	/**
	 * 根据绘图路径，查询到当前图层维护的该路径使用的画刷
	 * 
	 * @param path
	 *            绘图路径
	 * @return 该绘图路径对应的画刷
	 */
	public Paint getPaint(final Path path) {
		// Returns null for any path that was never added to this layer.
		return mPathTable.get(path);
	}

	/**
	 * 获取图层可见性
	 * 
	 * @return true 可见， false不可见
	 */
	public boolean isVisible() {
		return mIsVisible;
	}

	/**
	 * 设置图层可见性
	 * 
	 * @param pIsVisible
	 */
	public void setVisibility(final boolean pIsVisible) {
		mIsVisible = pIsVisible;
	}

	public void setScale(final float scale) {
		// Each path replays its own recorded operations at the new factor.
		for (final LogPointPath path : mPaths) {
			path.setScale(scale);
		}
	}

    /**
     * 清除当前图层的绘图路径与路径使用画刷
     */
    public void clearPaths() {
        mPathTable.clear();
        mPaths.clear();
    }
}
