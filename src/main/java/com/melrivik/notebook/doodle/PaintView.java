/*
 * Lets the user draw strokes with a finger on an offscreen bitmap. Undo and redo work by replaying
 * the current layer's stored path list up to mLastShowPathIndex. Touch events build a live path
 * with quadratic smoothing. On release that path is drawn into the bitmap and appended to the
 * layer together with copies of the paints used. In some modes a second paint, twice as wide, is
 * drawn under each stroke, and a second copy of the stroke is drawn mirrored across the view's
 * width. reDraw rebuilds the bitmap from the saved image and the path list, and it is called after
 * every resize, undo, redo or clear. Brush color and width are kept in SharedPreferences between
 * sessions.
 */
package com.melrivik.notebook.doodle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrivik.notebook.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

public class PaintView extends View {
	private static final boolean DEBUG = false;

	/**
	 * Smallest move in pixels, on either axis, that adds a new curve segment to the live path;
	 * smaller jitter leaves the path as it is.
	 */
	private static final float TOUCH_TOLERANCE = 4f;
	/**
	 * Keys in the "brush_pref" preferences; init reads them, and setPaintColor and setPaintWidth
	 * write them.
	 */
	public static final String PREF_KEY_BRUSH_COLOR = "brush_color";
	public static final String PREF_KEY_BRUSH_WIDTH = "brush_width";
	/**
	 * State codes passed to OnDrawStateChangedListener together with the current layer.
	 */
	public static final int STATE_DRAW_START = 0;
	public static final int STATE_DRAW_MOVE = 1;
	public static final int STATE_DRAW_END = 2;
	public static final int STATE_CLEAR_ALL = 3;
	public static final int STATE_COMMIT_IMAGE_TEXT = 4;

	/**
	 * Holds the committed strokes; mCanvas draws into it. It is created or replaced in
	 * onSizeChanged and recycled by cleanup.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	/**
	 * Stroke in progress; mTmpRLPath follows the same touch at x = view width - touch x.
	 */
	private LogPointPath mTmpPath;
	private LogPointPath mTmpRLPath;// mirror
	private Paint mBitmapPaint;
	private Paint mEraserPaint;
	private Drawable mBackgroundDrawable;
	private Drawable mSavedBitmapDrawable;
	/**
	 * mPaint draws the visible stroke, and mPaint1 is the underlay drawn first at twice the width
	 * when mSupportFG is on. The backups hold copies taken on entering rubber mode.
	 */
	private Paint mPaint, mPaint1, mBackupPaint, mBackupPaint1;// painting paint
	// - last
	// backuped
	private boolean mIsSaveBackground = false;
	private boolean mIsSupportAutoScale = false;
	private boolean mIsRubberMode = false;
	private boolean mIsKeepViewDrawableSize = false;
	private boolean mIsRotating = false;
	/**
	 * Index of the last shown entry in the layer's path list; -1 means nothing is shown. Entries
	 * after it are redo history.
	 */
	private int mLastShowPathIndex = -1;
	private int mBackgroundResId = -1;
	/**
	 * A color resource id, not a color value; onDraw resolves it through getColor.
	 */
	private int mtransparentColor = android.R.color.transparent;
	/**
	 * Drawing size fixed on the first measure in keep-size mode, and replaced only while rotating.
	 */
	private int mKeepedViewDrawableWidth, mKeepedViewDrawableHeight;
	private float mX, mY, mXRL, mYRL;
	/**
	 * Width divided by height of the saved image, used to widen the view in landscape when
	 * auto-scale is on.
	 */
	private float mSavedBitmapWHRatio = 1f;
	private float mScale = 1f;

	private DrawLayer mCurrentLayer;// number 1 layer
	private OnDrawStateChangedListener mDrawStateChangeListener;
	private boolean mSupportFG = true;
	private boolean mSupportRandomPaintColor = true;
	private boolean mSupportEmboss = false;
	private boolean mSupportTu = false;
	private boolean mSupportRLPaint = false;
	/**
	 * Palette from which each touch-down picks a color when random color is on.
	 */
	private int[] colorContainer = new int[] { Color.CYAN, Color.BLACK,
			Color.BLUE, Color.MAGENTA, Color.GREEN, 0xFF800000,
			0xFF800080, Color.RED, Color.YELLOW };

	Random random = new Random();
	SharedPreferences mBrushPref;

	public boolean ismSupportFG() {
		return mSupportFG;
	}

	public boolean ismSupportRandomPaintColor() {
		return mSupportRandomPaintColor;
	}

	public boolean ismSupportEmboss() {
		return mSupportEmboss;
	}

	public boolean ismSupportTu() {
		return mSupportTu;
	}

	public boolean ismSupportRLPaint() {
		return mSupportRLPaint;
	}

	/**
	 * Effect ids 2 and 3 each toggle a flag, and turning one on clears the other flags; 4 toggles
	 * mSupportFG and, when it turns on, clears emboss and Tu; 1 clears all three. With mSupportFG
	 * starting true, at most one of the three is set at a time. Ids 5 and 6 toggle the mirror and
	 * random color, and other ids do nothing.
	 */
	public void setEffectStyle(int effectId) {
		switch (effectId) {
		case 1:
			this.mSupportFG = false;
			this.mSupportEmboss = false;
			this.mSupportTu = false;
			// Reapplies mPaint1's color so setPaintColor rebuilds the mask filters for the new
			// flags; mPaint1 holds the real brush color because mPaint is forced to white while
			// mSupportFG is on.
			this.setPaintColor(mPaint1.getColor());
			break;
		case 2:// tu
			if (mSupportTu) {
				mSupportTu = false;
			} else {
				mSupportTu = true;
				mSupportFG = false;
				mSupportEmboss = false;
			}
			this.setPaintColor(mPaint1.getColor());
			break;
		case 3:// emboss
			if (mSupportEmboss) {
				mSupportEmboss = false;
			} else {
				mSupportEmboss = true;
				mSupportFG = false;
				mSupportTu = false;
			}
			this.setPaintColor(mPaint1.getColor());
			break;
		case 4:// fg
			this.mSupportFG = !mSupportFG;
			if (this.mSupportFG) {
				this.mSupportEmboss = false;
				this.mSupportTu = false;
			}
			this.setPaintColor(mPaint1.getColor());
			break;
		case 5:// rlpath
			this.mSupportRLPaint = !mSupportRLPaint;
			break;
		case 6:// random color path
			this.mSupportRandomPaintColor = !mSupportRandomPaintColor;
		default:
			break;
		}
	}

	public void disAbleRandromColor() {
		this.mSupportRandomPaintColor = false;
	}

	public void setIsKeepViewDrawableSize(boolean isKeepScreenSize) {
		this.mIsKeepViewDrawableSize = isKeepScreenSize;
	}

	public void setSupportAutoScale(boolean supportAutoScale) {
		this.mIsSupportAutoScale = supportAutoScale;
	}

	public void setIsSaveBackground(boolean isSaveBackground) {
		this.mIsSaveBackground = isSaveBackground;
	}

	/**
	 * Reports dirty whenever at least one path entry is shown.
	 */
	@Override
	public boolean isDirty() {
		return undoable();
	}

	/**
	 * Compares by reference with mEraserPaint, the object that clearView hands to addNewPath, so
	 * only a clearView entry at the current index gives true.
	 */
	public boolean isLastActionClearAll() {
		boolean res = false;
		if (mLastShowPathIndex >= 0) {
			List<LogPointPath> paths = mCurrentLayer.getPaths();
			LogPointPath curPath = paths.get(mLastShowPathIndex);
			if (curPath != null) {
				Paint curPaint = this.mCurrentLayer.getPaint(curPath);
				if (curPaint != null) {
					res = (curPaint == mEraserPaint);
				}
			}
		}
		return res;
	}

	/**
	 * Drops every stored path and the saved background image, then rebuilds the bitmap from what
	 * remains.
	 */
	public void resetPaths() {
		if (mCurrentLayer != null) {
			mCurrentLayer.clearPaths();
		}
		mSavedBitmapDrawable = null;
		reDraw();
	}

	/**
	 * Snapshot holds the same layer, paint and drawable objects rather than copies, so later
	 * drawing on this view also changes the snapshot's layer.
	 */
	public DoodleSaveData getSaveData() {
		DoodleSaveData saveData = new DoodleSaveData();
		saveData.mCurrentLayer = mCurrentLayer;
		saveData.mLastShowPathIndex = mLastShowPathIndex;
		saveData.mIsRubberMode = mIsRubberMode;
		saveData.mPaint = mPaint;
		saveData.mSavedBitmapDrawable = mSavedBitmapDrawable;
		saveData.mBackupPaint = mBackupPaint;
		saveData.mBackupPaint1 = mBackupPaint1;
		saveData.mScale = mScale;
		saveData.mSavedBitmapWHRatio = mSavedBitmapWHRatio;
		saveData.mIsSupportAutoScale = mIsSupportAutoScale;
		saveData.mIsSaveBackground = mIsSaveBackground;
		saveData.mIsKeepViewDrawableSize = mIsKeepViewDrawableSize;
		saveData.mKeepedViewDrawableWidth = mKeepedViewDrawableWidth;
		saveData.mKeepedViewDrawableHeight = mKeepedViewDrawableHeight;
		saveData.mIsRotating = mIsRotating;
		return saveData;
	}

	/**
	 * Only fields are assigned here; the bitmap shows the restored paths once some later call runs
	 * reDraw, such as onSizeChanged, undo or redo.
	 */
	public void restoreSaveData(DoodleSaveData saveData) {
		mCurrentLayer = saveData.mCurrentLayer;
		mLastShowPathIndex = saveData.mLastShowPathIndex;
		mIsRubberMode = saveData.mIsRubberMode;
		mPaint = saveData.mPaint;
		mSavedBitmapDrawable = saveData.mSavedBitmapDrawable;
		mBackupPaint = saveData.mBackupPaint;
		mBackupPaint1 = saveData.mBackupPaint1;
		mScale = saveData.mScale;
		mSavedBitmapWHRatio = saveData.mSavedBitmapWHRatio;
		mIsSupportAutoScale = saveData.mIsSupportAutoScale;
		mIsSaveBackground = saveData.mIsSaveBackground;
		mIsKeepViewDrawableSize = saveData.mIsKeepViewDrawableSize;
		mKeepedViewDrawableWidth = saveData.mKeepedViewDrawableWidth;
		mKeepedViewDrawableHeight = saveData.mKeepedViewDrawableHeight;
		mIsRotating = saveData.mIsRotating;
	}

	/**
	 * Plain holder for the view state that getSaveData fills and restoreSaveData reads.
	 */
	public static class DoodleSaveData {
		public DrawLayer mCurrentLayer;// number 1 layer
		public int mLastShowPathIndex = -1;
		public Paint mPaint;
		public Paint mBackupPaint, mBackupPaint1;// painting paint - last
													// backuped
		public boolean mIsRubberMode = false;
		public float mScale, mSavedBitmapWHRatio;
		public boolean mIsSupportAutoScale = false;
		public boolean mIsSaveBackground = false;
		public boolean mIsKeepViewDrawableSize = false;
		public boolean mIsRotating = false;
		public int mKeepedViewDrawableWidth, mKeepedViewDrawableHeight;
		public Drawable mSavedBitmapDrawable;
	}

	public DrawLayer getCurrentLayer() {
		return mCurrentLayer;
	}

	public void setCurrentLayer(DrawLayer currentLayer) {
		this.mCurrentLayer = currentLayer;
	}

	public void setOnDrawStateChangedListener(
			OnDrawStateChangedListener onDrawStateChangedListener) {
		this.mDrawStateChangeListener = onDrawStateChangedListener;
	}

	public interface OnDrawStateChangedListener {
		void onDrawStateChanged(DrawLayer currentLayer, int state);
	}

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PaintView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Both brush paints start from the same stored color and width, and the underlay is twice as
	 * wide; a saved width of 12 gives mPaint 12 and mPaint1 24. mEraserPaint uses CLEAR, so
	 * anything it draws turns pixels transparent.
	 */
	private void init(Context context) {
		mCurrentLayer = new DrawLayer();
		mTmpPath = new LogPointPath();
		mTmpRLPath = new LogPointPath();

		mBrushPref = context.getSharedPreferences("brush_pref",
				Context.MODE_PRIVATE);

		if (null == mPaint) {
			mPaint = new Paint();
			// This first color is replaced at once by the stored color, or by the default when the
			// key is absent.
			mPaint.setColor(Color.GREEN);
			mPaint.setAntiAlias(true);
			mPaint.setDither(true);
			mPaint.setColor(mBrushPref.getInt(PREF_KEY_BRUSH_COLOR,
					-13149289));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeJoin(Paint.Join.ROUND);
			mPaint.setStrokeCap(Paint.Cap.ROUND);
			mPaint.setStrokeWidth(mBrushPref.getFloat(PREF_KEY_BRUSH_WIDTH,
					12f));
		}
		if (null == mPaint1) {
			mPaint1 = new Paint();
			mPaint1.setColor(Color.GREEN);
			mPaint1.setAntiAlias(true);
			mPaint1.setDither(true);
			mPaint1.setColor(mBrushPref.getInt(PREF_KEY_BRUSH_COLOR,
					-13149289));
			mPaint1.setStyle(Paint.Style.STROKE);
			mPaint1.setStrokeJoin(Paint.Join.ROUND);
			mPaint1.setStrokeCap(Paint.Cap.ROUND);
			mPaint1.setStrokeWidth(mBrushPref.getFloat(PREF_KEY_BRUSH_WIDTH,
					12f) * 2);
		}
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);

		mEraserPaint = new Paint();
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/**
	 * In keep-size mode outside rotation, the first measured size is stored once. Otherwise, with
	 * auto-scale in landscape, only the width changes to match an aspect ratio. A height of 600
	 * with a saved ratio of 1.5 gives a width of 900; with no saved image, an 800x1200 layer gives
	 * 800/1200*600 = 400.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		if (mIsKeepViewDrawableSize && !mIsRotating) {
			if (mKeepedViewDrawableWidth == 0 || mKeepedViewDrawableHeight == 0) {
				mKeepedViewDrawableWidth = viewWidth;
				mKeepedViewDrawableHeight = viewHeight;
			}
		} else {
			if (mIsSupportAutoScale) {
				if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (mSavedBitmapDrawable != null
							&& mSavedBitmapWHRatio != 0f) {
						viewWidth = (int) (viewHeight * mSavedBitmapWHRatio);
					} else if (mCurrentLayer.getWidth() != 0
							&& mCurrentLayer.getHeight() != 0) {
						viewWidth = (int) ((float) mCurrentLayer.getWidth()
								/ (float) mCurrentLayer.getHeight() * viewHeight);
					}
				}
			}
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero size cannot back a bitmap, so such layout passes are skipped.
		if (w == 0 || h == 0) {
			return;
		}
		// After a configuration change, the new size becomes the kept drawing size.
		if (mIsRotating && mIsKeepViewDrawableSize) {
			mKeepedViewDrawableWidth = w;
			mKeepedViewDrawableHeight = h;
		}
		int width = w, height = h;

		if (mIsKeepViewDrawableSize && !mIsRotating) {
			if (mKeepedViewDrawableWidth != 0 && mKeepedViewDrawableHeight != 0) {
				width = mKeepedViewDrawableWidth;
				height = mKeepedViewDrawableHeight;
			}
		} else {
			// Scales the stored layer by the new height over the old one; an old height of 1200
			// and a new height of 600 give 0.5.
			if (mIsSupportAutoScale) {
				int oldLayerHeight = mCurrentLayer.getHeight();
				if (oldLayerHeight != 0 && oldLayerHeight != height) {
					mScale = (float) height / (float) oldLayerHeight;
					mCurrentLayer.setScale(mScale);
				}
			}
		}
		mCurrentLayer.setWidth(width);
		mCurrentLayer.setHeight(height);

		// The background resource is loaded here, so setBackgroundImgRes takes effect on the next
		// size change.
		if (mBackgroundResId != -1) {
			mBackgroundDrawable = getResources()
					.getDrawable(mBackgroundResId);
			mBackgroundDrawable.setBounds(0, 0, width, height);
		}
		if (null == mBitmap) {
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		} else if (!mIsKeepViewDrawableSize || mIsRotating) {
			mBitmap.recycle();
			mBitmap = null;
			mBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
		}
		// The canvas must point at the current bitmap before reDraw replays into it.
		mCanvas = new Canvas(mBitmap);
		reDraw();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Marks the next measure and size pass as a rotation; reDraw clears the flag once the
		// bitmap is rebuilt.
		mIsRotating = true;
	}

	/**
	 * Paints the background, then the committed bitmap, then the live strokes on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBackgroundDrawable != null) {
			mBackgroundDrawable.draw(canvas);
		} else {
			canvas.drawColor(this.getResources().getColor(this.mtransparentColor));
		}
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}

		// ## draw last tracked path
		if (!mIsRubberMode) {
			// In rubber mode the live path is not drawn here; touch_move erases straight into the
			// bitmap instead.
			if (mSupportFG) {
				canvas.drawPath(mTmpPath, mPaint1);
			}
			canvas.drawPath(mTmpPath, mPaint);
			if (mSupportRLPaint) {
				if (mSupportFG) {
					canvas.drawPath(mTmpRLPath, mPaint1);
				}
				canvas.drawPath(mTmpRLPath, mPaint);
			}
		}
	}

	/**
	 * mX and mY hold the last point accepted into the path.
	 */
	private void touch_start(float x, float y) {
		mTmpPath.reset();
		mTmpPath.moveTo(x, y);
		mX = x;
		mY = y;
		if (mDrawStateChangeListener != null) {
			mDrawStateChangeListener.onDrawStateChanged(mCurrentLayer,
					STATE_DRAW_START);
		}
	}

	/**
	 * Each segment uses the previous point as its control point and ends at the midpoint; moving
	 * from (10,10) to (20,30) adds a curve ending at (15,20). This smooths the stroke, and
	 * touch_up's lineTo adds the final stretch.
	 */
	private void touch_move(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mTmpPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
		// The listener is notified on every move, even when the tolerance rejected the point.
		if (mIsRubberMode && mCanvas != null) {
			if (mSupportFG) {
				mCanvas.drawPath(mTmpPath, mPaint1);
			}
			mCanvas.drawPath(mTmpPath, mPaint);
		}
		if (mDrawStateChangeListener != null) {
			mDrawStateChangeListener.onDrawStateChanged(mCurrentLayer,
					STATE_DRAW_MOVE);
		}
	}

	/**
	 * The stroke is closed to the last accepted point. The paints are copied so later color, width
	 * or rubber changes do not alter strokes already stored.
	 */
	private void touch_up() {
		mTmpPath.lineTo(mX, mY);
		LogPointPath addToListPath = new LogPointPath(mTmpPath);
		Paint addToListPaint = new Paint(mPaint);

		// commit the path to our offscreen
		if (mCanvas != null) {
			if (mSupportFG) {
				mCanvas.drawPath(mTmpPath, mPaint1);
			}
			mCanvas.drawPath(mTmpPath, mPaint);
		}

		// drop the undone paths before adding new ones
		List<LogPointPath> paths = mCurrentLayer.getPaths();
		int pathSize = paths.size();
		// A new stroke discards redo history; with 5 entries and index 2, entries 4 and 3 are
		// removed.
		if (pathSize - 1 > mLastShowPathIndex) {
			for (int i = pathSize - 1; i > mLastShowPathIndex; i--) {
				paths.remove(i);
			}
		}

		LogPointPath addBgToListPath = new LogPointPath(mTmpPath);
		Paint addToListPaintBg = new Paint(mPaint1);
		// The underlay entry goes in before the top entry and the index moves by two, so each undo
		// call steps back one entry, and removing an underlaid stroke takes two undo calls.
		if (mSupportFG) {
			mCurrentLayer.addNewPath(addBgToListPath, addToListPaintBg);
			mLastShowPathIndex++;
		}
		mCurrentLayer.addNewPath(addToListPath, addToListPaint);
		mLastShowPathIndex++;
		mTmpPath.reset();
		if (mDrawStateChangeListener != null) {
			mDrawStateChangeListener.onDrawStateChanged(mCurrentLayer,
					STATE_DRAW_END);
		}
	}

	/**
	 * Mirror counterpart of touch_start; it does not notify the listener.
	 */
	private void touch_start_rl(float x, float y) {
		mTmpRLPath.reset();
		mTmpRLPath.moveTo(x, y);
		mXRL = x;
		mYRL = y;
	}

	private void touch_move_rl(float x, float y) {
		float dx = Math.abs(x - mXRL);
		float dy = Math.abs(y - mYRL);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mTmpRLPath.quadTo(mXRL, mYRL, (x + mXRL) / 2, (y + mYRL) / 2);
			mXRL = x;
			mYRL = y;
		}
		if (mIsRubberMode && mCanvas != null) {
			if (mSupportFG) {
				mCanvas.drawPath(mTmpRLPath, mPaint1);
			}
			mCanvas.drawPath(mTmpRLPath, mPaint);
		}
	}

	/**
	 * Runs right after touch_up, whose truncation already left the index at the end of the list,
	 * so the mirrored entries are stored after the main stroke's.
	 */
	private void touch_up_rl() {
		mTmpRLPath.lineTo(mXRL, mYRL);
		LogPointPath addToListPath = new LogPointPath(mTmpRLPath);
		Paint addToListPaint = new Paint(mPaint);

		// commit the path to our offscreen
		if (mCanvas != null) {
			if (mSupportFG) {
				mCanvas.drawPath(mTmpRLPath, mPaint1);
			}
			mCanvas.drawPath(mTmpRLPath, mPaint);
		}

		// drop the undone paths before adding new ones
		List<LogPointPath> paths = mCurrentLayer.getPaths();
		int pathSize = paths.size();
		if (pathSize - 1 > mLastShowPathIndex) {
			for (int i = pathSize - 1; i > mLastShowPathIndex; i--) {
				paths.remove(i);
			}
		}

		LogPointPath addBgToListPath = new LogPointPath(mTmpRLPath);
		Paint addToListPaintBg = new Paint(mPaint1);
		if (mSupportFG) {
			mCurrentLayer.addNewPath(addBgToListPath, addToListPaintBg);
			mLastShowPathIndex++;
		}
		mCurrentLayer.addNewPath(addToListPath, addToListPaint);
		mLastShowPathIndex++;
		mTmpRLPath.reset();
	}

	/**
	 * Always returns true so the view keeps getting the rest of the gesture. The mirrored x is the
	 * width minus x; a width of 1000 and x of 200 give 800.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A new color is chosen per stroke and not saved to preferences; while mSupportFG is
			// on, only the underlay takes it and the top stays white.
			if (mSupportRandomPaintColor) {

				int currentColor = colorContainer[random
						.nextInt(colorContainer.length)];
				if (mSupportFG) {
					mPaint.setColor(Color.WHITE);
				} else {
					mPaint.setColor(currentColor);
				}
				mPaint1.setColor(currentColor);
			}

			touch_start(x, y);
			// Redraws only a 100-pixel square around the touch point; moves use a 400-pixel
			// square, and release redraws the whole view.
			invalidate((int) x - 50, (int) y - 50, (int) x + 50, (int) y + 50);

			if (mSupportRLPaint) {
				touch_start_rl(getWidth() - x, y);
				invalidate((int) (getWidth() - x - 50), (int) y - 50,
						(int) (getWidth() - x + 50), (int) y + 50);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			touch_move(x, y);
			invalidate((int) x - 200, (int) y - 200, (int) x + 200,
					(int) y + 200);

			if (mSupportRLPaint) {
				touch_move_rl(getWidth() - x, y);
				invalidate((int) (getWidth() - x - 200), (int) y - 200,
						(int) (getWidth() - x + 200), (int) y + 200);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is committed the same way as a normal release.
		case MotionEvent.ACTION_CANCEL: {
			touch_up();

			if (mSupportRLPaint) {
				touch_up_rl();
			}

			invalidate();
			break;
		}
		}

		return true;
	}

	// * Undo & Redo

	public void redo() {
		if (redoable()) {
			mLastShowPathIndex++;
			reDraw();
		}
	}

	public void undo() {
		if (undoable()) {
			mLastShowPathIndex--;
			reDraw();
		}
	}

	public boolean undoable() {
		return mLastShowPathIndex >= 0;
	}

	public boolean redoable() {
		// True while stored entries lie past the shown index.
		return mCurrentLayer.getPaths().size() - 1 > mLastShowPathIndex;
	}

	/**
	 * Clears mIsRotating so later layout passes are no longer treated as rotation. Then it wipes
	 * the bitmap to transparent, draws the saved image, and replays entries 0 through
	 * mLastShowPathIndex with their stored paints.
	 */
	private void reDraw() {
		mIsRotating = false;
		if (mCanvas != null) {
			mCanvas.drawPaint(mEraserPaint);
			if (mSavedBitmapDrawable != null) {
				// The saved drawable must be a BitmapDrawable, otherwise this cast throws.
				int savedBitmapWidth = ((BitmapDrawable) mSavedBitmapDrawable)
						.getBitmap().getWidth();
				int savedBitmapHeight = ((BitmapDrawable) mSavedBitmapDrawable)
						.getBitmap().getHeight();
				int savedBitmapLeft = 0, savedBitmapTop = 0;

				int savedBitmapWidth1 = getWidth(), savedBitmapHeight1 = getHeight();
				if (mIsKeepViewDrawableSize
						&& mKeepedViewDrawableWidth != 0
						&& mKeepedViewDrawableHeight != 0) {
					savedBitmapWidth1 = mKeepedViewDrawableWidth;
					savedBitmapHeight1 = mKeepedViewDrawableHeight;
				}

				// The image is sized by ImageUtils.getShowSize and then centered; an area 1000
				// wide with a shown width of 800 puts the left edge at 100.
				ImageUtils.ImageSize resultSize = ImageUtils.getShowSize(
						savedBitmapWidth1, savedBitmapHeight1, savedBitmapWidth,
						savedBitmapHeight);
				savedBitmapWidth = resultSize.width;
				savedBitmapHeight = resultSize.height;

				savedBitmapLeft = (savedBitmapWidth1 - savedBitmapWidth) / 2;
				savedBitmapTop = (savedBitmapHeight1 - savedBitmapHeight) / 2;

				mSavedBitmapDrawable.setBounds(savedBitmapLeft,
						savedBitmapTop, savedBitmapLeft + savedBitmapWidth,
						savedBitmapTop + savedBitmapHeight);
				mSavedBitmapDrawable.draw(mCanvas);
			}
			// When the layer is hidden, only the saved image stays in the bitmap.
			if (mCurrentLayer.isVisible()) {
				List<LogPointPath> paths = mCurrentLayer.getPaths();
				for (int i = 0; i < paths.size() && i <= mLastShowPathIndex; i++)  {
					mCanvas.drawPath(paths.get(i), mCurrentLayer.getPaint(paths.get(i)));
				}
			}
		}
		invalidate();
	}

	// * interface methods

	public void setBackgroundImgRes(int resId) {
		// Only stored here; onSizeChanged loads the drawable and sets its bounds.
		this.mBackgroundResId = resId;
	}

	/**
	 * The underlay always gets the color with a solid blur of radius 8. The top paint gets a blur
	 * in Tu mode, an emboss filter in emboss mode, and no filter otherwise. The color is saved
	 * even when mPaint is forced to white.
	 */
	public void setPaintColor(int color) {
		if (mSupportFG) {
			mPaint.setColor(Color.WHITE);
		} else {
			mPaint.setColor(color);
		}
		BlurMaskFilter blur = new BlurMaskFilter(8,
				BlurMaskFilter.Blur.SOLID);
		mPaint1.setColor(color);
		mPaint1.setMaskFilter(blur);
		if (mSupportTu) {
			mPaint.setMaskFilter(blur);
		}
		if (mSupportEmboss) {
			EmbossMaskFilter emf = new EmbossMaskFilter(new float[] { 1, 1, 1},
					0.4f, 6, 3.5f);
			mPaint.setMaskFilter(emf);
		}
		if (!mSupportTu && !mSupportEmboss) {
			mPaint.setMaskFilter(null);
		}
		mBrushPref.edit().putInt(PREF_KEY_BRUSH_COLOR, color).commit();
	}

	/**
	 * The underlay stays twice the brush width, so 10 gives 20. The width is saved as a float to
	 * match the getFloat read in init.
	 */
	public void setPaintWidth(int width) {
		mPaint.setStrokeWidth(width);
		mPaint1.setStrokeWidth(2 * width);
		mBrushPref.edit().putFloat(PREF_KEY_BRUSH_WIDTH, width).commit();
	}

	/**
	 * Does nothing until onSizeChanged has created the canvas. The wipe is stored as a full-bitmap
	 * rectangle drawn with the eraser, so undo brings the earlier strokes back.
	 */
	public void clearView() {
		if (mCanvas != null) {
			LogPointPath path = new LogPointPath();
			path.addRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
					Path.Direction.CCW);
			mCanvas.drawPath(path, mEraserPaint);

			// drop the undone paths before adding the clearing path
			List<LogPointPath> paths = mCurrentLayer.getPaths();
			int pathSize = paths.size();
			if (pathSize - 1 > mLastShowPathIndex) {
				for (int i = pathSize - 1; i > mLastShowPathIndex; i--) {
					paths.remove(i);
				}
			}
			mCurrentLayer.addNewPath(path, mEraserPaint);
			mLastShowPathIndex++;

			reDraw();
		}

	}

	/**
	 * The ratio changes only when both sides are non-zero; a 1200x800 image gives 1.5.
	 */
	public void setSavedBitmap(Drawable savedBitmap) {
		this.mSavedBitmapDrawable = savedBitmap;
		int savedBitmapWidth = ((BitmapDrawable) mSavedBitmapDrawable)
				.getBitmap().getWidth();
		int savedBitmapHeight = ((BitmapDrawable) mSavedBitmapDrawable)
				.getBitmap().getHeight();
		if (savedBitmapHeight != 0 && savedBitmapWidth != 0) {
			mSavedBitmapWHRatio = (float) savedBitmapWidth
					/ (float) savedBitmapHeight;
		}
		reDraw();
	}

	public Paint getPaint() {
		return mPaint;
	}

	/**
	 * On entry the current paints are copied to the backups, and the live paints switch to CLEAR,
	 * so strokes erase and are stored with CLEAR copies that erase again on replay. On exit the
	 * backup objects become the live paints.
	 */
	public void setRubberMode(boolean isRubberMode) {
		this.mIsRubberMode = isRubberMode;
		if (mIsRubberMode) {
			mBackupPaint = new Paint(mPaint);
			mBackupPaint1 = new Paint(mPaint1);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setAntiAlias(true);
			mPaint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint1.setAntiAlias(true);
		} else {
			if (mBackupPaint != null) {
				mPaint = mBackupPaint;
				mPaint1 = mBackupPaint1;
			}

		}

	}

	/**
	 * With a background, the background and strokes are composed into a new bitmap of the view
	 * size, or the kept size, and written as JPEG. Without one, the stroke bitmap is written as
	 * PNG, which keeps its transparency. Any exception gives false; a failed close is ignored.
	 */
	public boolean saveImageToFile(String fullFileName) {
		if (null == fullFileName) {
			return false;
		}
		File saveFile = new File(fullFileName);
		OutputStream os = null;
		try {
			os = new FileOutputStream(saveFile);
			if (mIsSaveBackground) {
				int bgWidth = getWidth(), bgHeight = getHeight();
				if (mIsKeepViewDrawableSize && !mIsRotating
						&& mKeepedViewDrawableWidth != 0
						&& mKeepedViewDrawableHeight != 0) {
					bgWidth = mKeepedViewDrawableWidth;
					bgHeight = mKeepedViewDrawableHeight;
				}
				Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				mBackgroundDrawable.draw(canvas);
				canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			} else {
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					os = null;
				}
			}
		}

		return true;
	}

	/**
	 * Encodes the stroke bitmap alone as PNG; it needs onSizeChanged to have created the bitmap
	 * first.
	 */
	public byte[] getImageRawBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Frees the bitmap's pixel memory; the next size change with a null bitmap creates a new one.
	 */
	public void cleanup() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	public boolean isRubberMode() {
		return mIsRubberMode;
	}

}
