/*
 * Shows a Painting's bitmap on a SurfaceView and turns touch input into strokes, pans and pinch
 * zooms. Each touch is converted to view coordinates. When the host's mStatus is 1, the point is
 * mapped through mInvMatrix into painting coordinates and passed to the Painting's stroke calls.
 * In status 3 (zoom) or 4 (drag), the touch changes mScale and mMatrix instead. Touch handling,
 * reDraw and the info bar all share mMatrix, mInvMatrix and mScale, so mInvMatrix is inverted
 * again after every change to mMatrix. The host Context must be a Paintor, and setPainting must
 * run before the view is sized or drawn.
 */
package com.syvanex.minipaint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syvanex.painting.Painting;

public class PaintView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Bounds for mScale, which equals 10 at the identity matrix. Zoom is therefore clamped to the
	 * range 1x through 7x.
	 */
	private static int MAX_SCALE = 70;
	private static int MIN_SCALE = 10;
	private String TAG = "PaintView";
	/**
	 * Whenever the zoom code leaves mScale at 10, it resets mMatrix, so any panning done at 1x is
	 * discarded.
	 */
	private int mScale = 10;
	private float mPivotX = 0, mPivotY = 0;
	private float mTx;
	private float mTy;
	/**
	 * mMatrix maps painting space to screen space, and mInvMatrix is its inverse, used for
	 * touches. mTmpMatrix holds a trial transform that is checked against the view bounds before
	 * it is committed.
	 */
	private Matrix mMatrix = new Matrix(), mInvMatrix = new Matrix(),
			mTmpMatrix = new Matrix();
	/**
	 * Scale and offsets at the start of the current zoom step. The pinch factor applied to the
	 * matrix is mScale / mOrigScale.
	 */
	private int mOrigScale;
	private float mOrigTx, mOrigTy;
	int[] location = new int[2];
	float[] touchPoint = new float[2];

	RectF paintRectOnPaintSpace = new RectF(); // paint rectangle on paint space
	RectF paintRectOnScreenSpace = new RectF(); // paint rectangle on screen
												// space
	public float mDensity = 1.0F;
	/**
	 * Filled by isPaintOutScreen with the shift needed to bring the painting back over the view.
	 */
	float[] dxdy = new float[2]; // Used for compensation delta of paint

	float infoBarLeft;
	float infoBarTop;
	float infoBarRight;
	float infoBarBottom;
	float zoomBarBgLeft;
	float zoomBarBgTop;
	float zoomBarBgRight;
	float zoomBarBgBottom;
	float zoomBarBgHeight;
	float zoomBarLeft;
	float zoomBarTop;
	float zoomBarRight;
	float zoomBarBottom;
	float zoomBarWidth;
	float markHeight;
	float zoomBarHeight;
	float posWindowLeft;
	float posWindowTop;
	float posWindowZoomOut;
	float posWindowWidth;

	/**
	 * Last accepted touch point. It is in painting coordinates while drawing and in view
	 * coordinates while dragging.
	 */
	private float mX, mY;

	/**
	 * Finger spacing where the current zoom step began. It is replaced only when a step changes
	 * the scale.
	 */
	private float oldDist;
	private PointF midPoint = new PointF();
	private PointF newMidPoint = new PointF();

	public SurfaceHolder mHolder;
	public Handler mHandler;
	private static final float TOUCH_TOLERANCE = 2;
	private static final float ZOOM_THRESHOLD = 5; // delta

	private Paintor mPaintor;
	private Painting mPainting;
	private Context mContext;
	private boolean mIsIdenticalMatrix;
	RectF dirtyRectFOnScreen = new RectF();

	private final int REDRAW_NORMAL = 10;
	private final int REDRAW_CANCELSTROKE = 20;
	private int mRedrawMode = REDRAW_NORMAL;

	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mHolder = getHolder();
		mHolder.addCallback(this);
		mContext = context;
		// A ClassCastException is thrown here if the hosting Context is not a Paintor.
		mPaintor = (Paintor) mContext;
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			}
		};

		setFocusable(true);
	}

	// ignore mX and mY for too small changes
	private boolean neglectPoint(float x, float y) {
		// Small moves accumulate: with mX,mY at (100,100), a point at (101.5,102) is ignored and
		// the anchor stays put. A later point at (102.5,100) exceeds 2 on x and is accepted.
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx > TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
			mX = x;
			mY = y;
			return false;
		}

		return true;
	}

	private boolean neglectPoint(float x, float y, float threashold) {
		// Unlike the two-argument form, this only tests the distance and never moves the anchor.
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx > threashold || dy > threashold) {
			return false;
		}

		return true;
	}

	public void setPainting(Painting p) {
		mPainting = p;
	}

	// check if the whole paint is out of screen
	// if is true, delta x offset is dxdy[0], delta y offset is dxdy[1].
	private boolean isPaintOutScreen(Matrix matrix, float[] dxdy) {
		// The content rect is the whole view, minus a 48dp top strip when the ad view is visible.
		// After mapping it through matrix, any edge that has moved inside the view yields a
		// correcting shift. For example, a mapped left of 30 gives dxdy[0] = -30. If both
		// horizontal edges are inside, the right-edge shift wins because it is assigned last.
		boolean outScreen = false;
		dxdy[0] = 0;
		dxdy[1] = 0;
		if (mPaintor.mHideAdsView) {
			paintRectOnPaintSpace.set(0, 0, getWidth(), getHeight());
		} else {
			paintRectOnPaintSpace.set(0, 48 * mDensity,
					getWidth(), getHeight());
		}

		matrix.mapRect(paintRectOnScreenSpace, paintRectOnPaintSpace);
		if (paintRectOnScreenSpace.left > 0) {
			dxdy[0] = 0 - paintRectOnScreenSpace.left;
			outScreen = true;
		}

		if (paintRectOnScreenSpace.right < getWidth()) {
			dxdy[0] = getWidth() - paintRectOnScreenSpace.right;
			outScreen = true;
		}

		if (paintRectOnScreenSpace.top > paintRectOnPaintSpace.top) {
			dxdy[1] = -paintRectOnScreenSpace.top + paintRectOnPaintSpace.top;
			outScreen = true;
		}

		if (paintRectOnScreenSpace.bottom < paintRectOnPaintSpace.bottom) {
			dxdy[1] = -paintRectOnScreenSpace.bottom
					+ paintRectOnPaintSpace.bottom;
			outScreen = true;
		}

		return outScreen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Devices older than Eclair consume every touch without drawing or zooming.
		if (isSupportMultiTouch())
			return onTouchEventForMultiTouch(event);
		else
			return true;

	}

	private boolean isSupportMultiTouch() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			return true;
		else
			return false;
	}

	public boolean onTouchEventForMultiTouch(MotionEvent event) {

		if (mPaintor.inMovie())
			return true;

		int action = event.getAction();
		// Raw screen coordinates minus the view's on-screen origin give view-relative coordinates.
		int x = (int) event.getRawX(), y = (int) event.getRawY();

		getLocationOnScreen(location);
		x -= location[0];
		y -= location[1];

		if (mPaintor.mStatus == 1) {
			// convert screen motion event point to paint point
			touchPoint[0] = x;
			touchPoint[1] = y;
			// Maps the view point back through the current zoom and pan, so strokes land on the
			// right bitmap pixel at any scale.
			mInvMatrix.mapPoints(touchPoint);
			x = (int) touchPoint[0];
			y = (int) touchPoint[1];
			// Masking removes the pointer-index bits, so a second finger matches
			// ACTION_POINTER_DOWN whichever index it has.
			final int actionCode = action & MotionEvent.ACTION_MASK;
			if (actionCode == MotionEvent.ACTION_DOWN) {
				// Primary pointer down. Start drawing.
				MyDbgLog("touch", "DRAW, single touch down");
				mX = x;
				mY = y;
				mPainting.strokeFrom(x, y);
				mPaintor.hideToolbars();
				event.getPointerId(0);
			} else if (actionCode == MotionEvent.ACTION_MOVE) {
				if (!neglectPoint(x, y)) {
					Rect dirtyRect = mPainting.strokeTo(x, y);
					reDraw(dirtyRect, false);
				}
			} else if (actionCode == MotionEvent.ACTION_UP) {
				MyDbgLog("touch", "DRAW, single touch up");
				Rect dirtyRect = mPainting.strokeEnd(x, y);
				reDraw(dirtyRect, false);
			} else if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
				MyDbgLog("touch", "DRAW->ZOOM, multi touch down");
				// With cancellingStroke true, reDraw calls cancelCurrentStroke, which discards the
				// stroke the first finger had begun.
				reDraw(null, true);
				mPaintor.mStatus = 3;

				oldDist = spacing(event);
				midPoint(midPoint, event);
				mPivotX = midPoint.x;
				mPivotY = midPoint.y;

				mOrigScale = mScale;

				mPaintor.switchToZoomMode();
			}
		} else if (mPaintor.mStatus == 5
				|| mPaintor.mStatus == 4
				|| mPaintor.mStatus == 3) {
			final int actionCode = action & MotionEvent.ACTION_MASK;
			switch (actionCode) {
			case MotionEvent.ACTION_POINTER_DOWN:
				MyDbgLog("touch", "ZOOM_DRAG, multi touch down");
				// A new second finger restarts zooming with a fresh baseline spacing, pivot and
				// scale.
				mPaintor.mStatus = 3;

				oldDist = spacing(event);
				midPoint(midPoint, event);
				mPivotX = midPoint.x;
				mPivotY = midPoint.y;

				mOrigScale = mScale;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				MyDbgLog("touch", "ZOOM_DRAG, multi touch up");
				mPaintor.mStatus = 4;
				// update mX,mY
				if (event.getActionIndex() == 0) {
					// getX(1) is relative to this view, so the view's screen offset is added first,
					// as x and y above start from raw screen coordinates.
					int x2 = (int) (event.getX(1) + event.getRawX() - event.getX());
					int y2 = (int) (event.getY(1) + event.getRawY() - event.getY());
					getLocationOnScreen(location);
					x2 -= location[0];
					y2 -= location[1];
					mX = x2;
					mY = y2;
				}

				break;

			case MotionEvent.ACTION_DOWN:
				MyDbgLog("touch", "ZOOM_DRAG, single touch down");
				mPaintor.mStatus = 4;
				mX = x;
				mY = y;
				event.getPointerId(0);
				break;

			case MotionEvent.ACTION_MOVE:
				if (mPaintor.mStatus == 4) {
					MyDbgLog("touch", "ZOOM_DRAG, drag move");

					if (mScale == 1.0F)
						break;

					// Pan delta in view coordinates since the last accepted point.
					mTx = x - mX;
					mTy = y - mY;

					// adjust translation on screen space
					mTmpMatrix.set(mMatrix);
					mTmpMatrix.postTranslate(mTx, mTy);
					// The translation is tried on a copy and corrected first, so the committed
					// matrix keeps the painting covering the view.
					if (isPaintOutScreen(mTmpMatrix, dxdy)) {
						mTx += dxdy[0];
						mTy += dxdy[1];
					}

					mMatrix.postTranslate(mTx, mTy);
					// Back at 1x, the matrix snaps to identity so no offset survives.
					if (mScale == 10) {
						mMatrix.reset();
					}
					mMatrix.invert(mInvMatrix);

					mX = x;
					mY = y;

					reDraw(null, false);
				} else if (mPaintor.mStatus == 3) {
					MyDbgLog("touch", "ZOOM_DRAG, zoom move");

					try {
						// getX(1) throws IllegalArgumentException when fewer than two pointers are
						// present. The catch below then restores the previous scale.
						float deltaX = event.getX(0) - event.getX(1);
						float deltaY = event.getY(0) - event.getY(1);
						float newDist = FloatMath.sqrt(deltaX * deltaX + deltaY
								* deltaY);
						midPoint(newMidPoint, event);

						float zoomDist = newDist - oldDist;

						// limit zoom move
						if (zoomDist > 50)
							zoomDist = 50;
						if (zoomDist < -50)
							zoomDist = -50;

						// mScale is ten times the zoom factor, so 10 means 1.0x. With mDensity 2
						// and zoomDist capped at 50, scale = (int)(50 / 10 / 2) = 2, so one move
						// event raises mScale by at most 2.5 before truncation. Moves under 10 *
						// mDensity pixels truncate to 0, and oldDist stays until they add up.
						int scale = (int) (zoomDist / 10.0f / mDensity);
						if (scale != 0)
							oldDist = newDist;
						mScale = mOrigScale + scale;
					} catch (IllegalArgumentException e) {
						mScale = mOrigScale;
					}

					// Clamping happens after the raw update, so a large pinch stops exactly at a
					// bound.
					if (mScale > MAX_SCALE)
						mScale = MAX_SCALE;
					if (mScale < MIN_SCALE)
						mScale = MIN_SCALE;

					mTmpMatrix.set(mMatrix);
					// The scale is applied relative to the previous step, around the pinch
					// midpoint captured at pointer down. For example, mOrigScale 20 and mScale 22
					// give a factor of 1.1.
					mTmpMatrix.postScale(mScale * 1.0f / mOrigScale, mScale
							* 1.0f / mOrigScale, mPivotX, mPivotY);

					if (isPaintOutScreen(mTmpMatrix, dxdy))
						mTmpMatrix.postTranslate(dxdy[0], dxdy[1]);

					mMatrix.set(mTmpMatrix);
					if (mScale == 10) {
						mMatrix.reset();
					}

					mMatrix.invert(mInvMatrix);
					reDraw(null, false);

					// The applied scale becomes the next step's baseline, so ratios do not
					// compound twice.
					mOrigScale = mScale;

					mX = x;
					mY = y;
				}
				break;

			case MotionEvent.ACTION_UP:
				MyDbgLog("touch", "ZOOM_DRAG, single touch up");
				break;
			}
		}

		return true;
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Requires at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Returns the view to 1x with no pan. It does not redraw, so a caller must call reDraw
	 * afterwards.
	 */
	public void resetMatrix() {
		mScale = 10;
		mTx = 0;
		mTy = 0;
		mMatrix.reset();
		mInvMatrix.reset();
	}

	private void getPivotPoint(float x, float y) {
		// Rebuilds a transform from the stored scale, pivot and translation. It then inverts that
		// transform to store (x, y) as the pivot in untransformed coordinates.
		Matrix matrix = new Matrix();
		matrix.setScale(mScale / 10.0f, mScale / 10.0f, mPivotX, mPivotY);
		matrix.postTranslate(mTx, mTy);

		Matrix inv_matrix = new Matrix();
		matrix.invert(inv_matrix);
		float p[] = { x, y };
		inv_matrix.mapPoints(p);

		mPivotX = p[0];
		mPivotY = p[1];

		matrix.mapPoints(p);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		reDraw(null, false);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		getWidth();
		getHeight();
		reDraw(null, false);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		createPainting(w, h);
	}

	private boolean createPainting(int w, int h) {
		boolean changed = false;
		// The Painting is cleared only when createCanvas reports a change, and the recovery bitmap
		// is then applied as background if the host asks for it.
		changed = mPainting.createCanvas(getWidth(), getHeight());
		if (changed) {
			mPainting.clearPainting();
			Log.d(TAG, "size changed");
			if (mPaintor.shallRecover()) {
				mPainting.setBackgroundBitmap(mPaintor.getRecovery());
			}
		}

		reDraw(null, false);

		return changed;
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops any replay once the surface can no longer be drawn to.
		mPaintor.stopReplayPaint();
	}

	private void drawDirtyRect(Canvas canvas, Rect dirtyRect) {
		// Outlines the rectangle with a 1.5px black stroke.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xff000000);
		paint.setStrokeWidth(1.5f);

		Path path = new Path();
		path.addRect(new RectF(dirtyRect), Path.Direction.CW);
		canvas.drawPath(path, paint);
	}

	Rect dirtyRectOnScreen = new Rect();

	public void reDraw(Rect dirtyRect, boolean cancellingStroke) {

		// Locking on the holder keeps redraws from different threads from overlapping on the
		// surface.
		synchronized (mHolder) {

			Canvas canvas = null;

			// Until the Painting has a bitmap, nothing is drawn.
			if (mPainting.getBitmap() != null) {
				try {
					if (dirtyRect != null) {
						// dirtyRect is in painting space. When zoomed, it is mapped to screen
						// space and shrunk inward: a mapped left of 10.7 becomes 11, and a right
						// of 50.9 becomes 50.
						if (mScale != 10) {
							dirtyRectFOnScreen.set(dirtyRect);
							mMatrix.mapRect(dirtyRectFOnScreen);
							dirtyRectOnScreen.left = (int) dirtyRectFOnScreen.left + 1;
							dirtyRectOnScreen.right = (int) dirtyRectFOnScreen.right;
							dirtyRectOnScreen.top = (int) dirtyRectFOnScreen.top + 1;
							dirtyRectOnScreen.bottom = (int) dirtyRectFOnScreen.bottom;

							dirtyRectOnScreen.intersect(mPainting.mClipRegion);
						} else
							dirtyRectOnScreen.set(dirtyRect);

						canvas = mHolder.lockCanvas(dirtyRectOnScreen);
						canvas.save();

						canvas.clipRect(dirtyRectOnScreen);
						// The clip is set before the matrix, so it is in screen pixels while the
						// painting is drawn in painting coordinates.
						if (mScale != 10)
							canvas.setMatrix(mMatrix);

						if (!cancellingStroke)
							mPainting.showPaintingOnCanvas(canvas, dirtyRect,
									false);
						else
							mPainting.cancelCurrentStroke(canvas);

						canvas.restore();
					} else {
						canvas = mHolder.lockCanvas();
						canvas.save();

						if (mScale != 10)
							canvas.setMatrix(mMatrix);

						if (!cancellingStroke)
							mPainting.showPaintingOnCanvas(canvas, null, false);
						else
							mPainting.cancelCurrentStroke(canvas);

						canvas.restore();
					}

					// Drawn after restore, so the info bar uses plain screen coordinates above the
					// zoomed content.
					if (mPaintor.mStatus == 4
							|| mPaintor.mStatus == 3)
						drawZoomDragInfoBar(canvas);

					mHolder.unlockCanvasAndPost(canvas);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * All sizes are density-independent units times density. The 58dp top offset places the bar
	 * below the 48dp ad strip.
	 */
	private void setInfoBarLayout(float density) {
		if (mPaintor.mHideAdsView) {
			infoBarTop = 10 * density;
			infoBarLeft = 10 * density;
		} else {
			infoBarTop = 58 * density;
			infoBarLeft = 10 * density;
		}
		infoBarRight = 2 * getWidth() / 3 - 10 * density;
		zoomBarBgLeft = 0;
		zoomBarBgTop = 0;
		zoomBarBgRight = infoBarRight - infoBarLeft;
		zoomBarBgBottom = 30 * density;
		zoomBarBgHeight = zoomBarBgBottom;
		zoomBarLeft = 10 * density;
		zoomBarRight = zoomBarBgRight - 10 * density;
		zoomBarTop = zoomBarBgHeight / 3;
		zoomBarHeight = 6 * density;
		zoomBarWidth = zoomBarRight - zoomBarLeft;
		markHeight = 10 * density;
		posWindowZoomOut = 1.0f / 6.0f;
		posWindowTop = infoBarTop;
		// For example, a 720px-wide view gives 720 * 5/6 - 50/6, about 591.7. The 120px-wide
		// thumbnail then ends about 8px from the right edge.
		posWindowLeft = (getWidth())
				* (1.0f - posWindowZoomOut) - 50 * posWindowZoomOut;
	}

	private void drawZoomDragInfoBar(Canvas canvas) {
		setInfoBarLayout(mDensity);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setARGB(0x78, 0, 0, 0);

		canvas.save();
		canvas.translate(infoBarLeft, infoBarTop);

		RectF rectBg = new RectF(zoomBarBgLeft, zoomBarBgTop, zoomBarBgRight,
				zoomBarBgBottom);
		canvas.drawRoundRect(rectBg, 5, 5, paint);
		canvas.restore();

		// draw zoom bar
		paint.setARGB(0xdc, 0xfa, 0xfa, 0xfa);
		canvas.save();
		canvas.translate(infoBarLeft, infoBarTop);
		canvas.translate(zoomBarLeft, zoomBarTop);
		RectF rect = new RectF(0, 0, zoomBarRight - zoomBarLeft, zoomBarHeight);
		canvas.drawRoundRect(rect, zoomBarHeight / 3, zoomBarHeight / 3, paint);

		// draw mark
		Path path = new Path();
		path.moveTo(0, 0); // top
		path.lineTo(-markHeight / 2, markHeight); // left-low
		path.lineTo(markHeight / 2, markHeight);
		path.close();
		// The mark sits at the fraction of the scale range reached. For example, mScale 40 gives
		// (40-10)/60 = 0.5, the middle of the bar.
		canvas.translate((mScale - MIN_SCALE) * 1.0f / (MAX_SCALE - MIN_SCALE)
				* zoomBarWidth, zoomBarHeight);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		canvas.restore();

		// draw position window
		canvas.save();

		// if not hide ads view, background maybe invahis
		int w = getWidth();
		int h = getHeight();
		if (!mPaintor.mHideAdsView)
			canvas.clipRect(0, 48 * mDensity, w, h);

		canvas.translate(posWindowLeft, posWindowTop);
		// After scaling by 1/6, the painting can be drawn with full view coordinates and appears
		// as a miniature.
		canvas.scale(posWindowZoomOut, posWindowZoomOut);

		paint.setARGB(0x78, 80, 80, 80);
		canvas.drawRect(-40, -40, w + 40, h + 40, paint); // draw background

		paint.setARGB(0xb4, 200, 200, 200);
		canvas.drawRect(0, 0, w, h, paint); // draw paint area

		// draw content
		canvas.drawBitmap(mPainting.getBitmap(), 0, 0, null);

		RectF focusRect = new RectF();
		// The visible part of the painting, outlined on the thumbnail.
		getFocusedRectOnPaint(focusRect);
		paint.setARGB(0xb4, 255, 100, 100);
		canvas.drawRect(focusRect, paint);
		canvas.restore();
	}

	private void getFocusedRectOnPaint(RectF focusRect) {
		RectF fullRect = new RectF(0, 0, getWidth(), getHeight());
		focusRect.set(fullRect);

		// At 1x, the whole view is visible, so no inverse mapping is needed.
		if (mScale != 10) {
			Matrix matrix = new Matrix();
			mMatrix.invert(matrix);
			matrix.mapRect(focusRect);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Rendering goes to the surface through reDraw rather than the supplied canvas.
		reDraw(null, false);
	}

	private void MyDbgLog(String type, String msg) {
	}
}
