/*
 * A TextView that can rule its text. drawHorizontalLines draws a stroke under each text line down
 * to the view's height, and drawVerticalDoubleLines draws two vertical lines at a set margin and
 * spacing. Both methods reuse one Rect and one Paint made in the constructor, whose stroke width
 * comes from a styled attribute. The line settings come from XML attributes and can be changed
 * through setters that schedule a redraw. Three of these settings are kept across a saved-state
 * round trip through SavedState.
 */
package com.melrivik.notebook.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melrivik.notebook.R;

public class LinedTextView extends TextView{

    private static final String TAG = LinedTextView.class.getSimpleName();
    private boolean mIsDoubleVerticalLineShow;
    private int mDoubleVerticalLineSpacing;
    private int mDoubleVerticalLineLeftMargin;
    private static final boolean DEBUG = false;
    /**
     * A scratch rect shared by both drawing methods; each method overwrites it before use, so it
     * carries nothing from one call to the next.
     */
    private Rect mRect;
	private Paint mPaint;
    private int mTextHorizontalStrokeWidth;
    public static final int DEFAULT_LINE_COLOR = 0x70000000;
    /**
     * Horizontal rules sit this many pixels below the bottom of each text line.
     */
    public static final int LINE_Y_OFFSET = 1;

    public LinedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        // Defaults apply when an attribute is absent: a 1 px stroke, vertical lines hidden, and 2
        // px between the two vertical lines.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.LinedTextWidget, defStyle, 0);//得到传的参数

        mTextHorizontalStrokeWidth = a.getDimensionPixelSize(R.styleable.LinedTextWidget_textStrokeWidth, 1);
        mIsDoubleVerticalLineShow = a.getBoolean(R.styleable.LinedTextWidget_showDoubleVerticalLine, false);
        mDoubleVerticalLineSpacing = a.getDimensionPixelSize(R.styleable.LinedTextWidget_doubleVerticalLineSpacing, 2);

        // The TypedArray must be recycled only after every attribute has been read from it.
        a.recycle();

        mRect = new Rect();//对象画线区间
	    mPaint = new Paint();//画笔

	    mPaint.setStyle(Paint.Style.STROKE);//空心以勾画内形
	    mPaint.setStrokeWidth(mTextHorizontalStrokeWidth);
	    mPaint.setColor(DEFAULT_LINE_COLOR);

	}

	public LinedTextView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public LinedTextView(Context context) {
		this(context, null);
	}

    public boolean isIsVerticalLineShow() {
        return mIsDoubleVerticalLineShow;
    }

    /**
     * postInvalidate schedules a redraw and can be called from any thread, so the setters do not
     * need the UI thread.
     */
    public void setIsVerticalLineShow(boolean isVerticalLineShow) {
        mIsDoubleVerticalLineShow = isVerticalLineShow;
        postInvalidate();
    }

    public int getDoubleVerticalLineLeftMargin() {
        return mDoubleVerticalLineLeftMargin;
    }

    public void setDoubleVerticalLineLeftMargin(int doubleVerticalLineLeftMargin) {
        mDoubleVerticalLineLeftMargin = doubleVerticalLineLeftMargin;
        postInvalidate();
    }

    public int getDoubleVerticalLineSpacing() {
        return mDoubleVerticalLineSpacing;
    }

    public void setDoubleVerticalLineSpacing(int mDoubleVerticalLineSpacing) {
        this.mDoubleVerticalLineSpacing = mDoubleVerticalLineSpacing;
        postInvalidate();
    }

    /**
     * Only the left padding changes; the other three sides are read back and passed through
     * unchanged.
     */
    public void setPaddingLeft(int left){
	    int top = getPaddingTop();
	    int right = getPaddingRight();
	    int bottom = getPaddingBottom();
	    setPadding(left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

    /**
     * Callers supply the canvas. The first rule goes one pixel below the first line's bottom, and
     * each later rule is one line height further down. Example: baseline 30, descent 8, line
     * height 40 and view height 120 give rules at y = 39, 79 and 119; the next step reaches 158,
     * which is over 120, so the loop stops.
     */
    public void drawHorizontalLines(final Canvas canvas) {
        //画横线
        final Rect r = mRect;
        final Paint p = mPaint;

        // getLineBounds fills r with the first line's bounds and returns that line's baseline.
        int baseline = getLineBounds(0, r);//得到第一行文本的的baseline

        // Expand Rect to compensate possible paddings from the left and right
        r.left -= getPaddingLeft();
        r.right+= getPaddingRight();

        int descent = (int) getPaint().getFontMetrics().descent;//baseline到行底的距离
        int lineHeight = getLineHeight();

        final int height = getHeight();

        // Find out the first position to draw the line.
        int basic = baseline + descent;
        // Because this is a do-while loop, at least one rule is drawn even when the view's height
        // is zero.
        do {
            canvas.drawLine(r.left, basic+LINE_Y_OFFSET, r.right, basic+LINE_Y_OFFSET, p);//在比行底多一个单位的高度画线
            basic += lineHeight;
        } while (basic <= height);
    }

    public void drawVerticalDoubleLines(final Canvas canvas) {
        final Rect r = mRect;
        final Paint p = mPaint;
        // getDrawingRect supplies the top and bottom, so both vertical lines span the view's
        // drawing area.
        getDrawingRect(r);
        // For example, a margin of 40 and a spacing of 2 put the lines at x = 40 and x = 42.
        int left = mDoubleVerticalLineLeftMargin;
        canvas.drawLine(left, r.top, left, r.bottom, p);
        left += mDoubleVerticalLineSpacing;
        canvas.drawLine(left, r.top, left, r.bottom, p);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The TextView's own state is nested inside this object, so the text and its other state
        // come back through the super call on restore.
        Parcelable superState = super.onSaveInstanceState();//用来帮助恢复其它状态
        SavedState ss = new SavedState(superState);
        ss.mTextHorizontalStrokeWidth = mTextHorizontalStrokeWidth;
        ss.mIsDoubleVerticalLineShow = mIsDoubleVerticalLineShow;
        ss.mDoubleVerticalLineSpacing = mDoubleVerticalLineSpacing;

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {//与onSaveInstanceState对应
        // A state that was not produced by this class goes to the super class unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        mTextHorizontalStrokeWidth = ss.mTextHorizontalStrokeWidth;
        mIsDoubleVerticalLineShow = ss.mIsDoubleVerticalLineShow;
        mDoubleVerticalLineSpacing = ss.mDoubleVerticalLineSpacing;
    }

    /**
     * Parcel form of the three saved settings. The constructor reads the fields in the same order
     * that writeToParcel writes them, and the boolean travels as 1 or 0, so both orders must
     * change together.
     */
    static class SavedState extends BaseSavedState {
        private int mTextHorizontalStrokeWidth;
        private boolean mIsDoubleVerticalLineShow;
        private int mDoubleVerticalLineSpacing;

        public SavedState(Parcelable in) {
            super(in);
        }

        public SavedState(Parcel in) {
            super(in);
            mTextHorizontalStrokeWidth = in.readInt();
            mIsDoubleVerticalLineShow = in.readInt() != 0;
            mDoubleVerticalLineSpacing = in.readInt();
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(mTextHorizontalStrokeWidth);
            dest.writeInt(mIsDoubleVerticalLineShow ? 1 : 0);
            dest.writeInt(mDoubleVerticalLineSpacing);
        }

        /**
         * The Parcelable mechanism uses this CREATOR to rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
