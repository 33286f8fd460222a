/*
 * Builds a ROWS by COLUMNS grid whose colour at each cell comes from colorAt, used both to paint
 * the cells in onDraw and to map a tap back to a colour, so what is drawn and what is reported
 * always agree.
 */
package com.melrivik.notebook.doodle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.melrivik.notebook.R;

/**
 * Lets the user tap a colour: a band with the initial colour over a palette of hues in lighter and
 * darker shades, with greys in the last column. The tapped colour goes to the listener and the
 * dialog closes.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private static final int COLUMNS = 10;
    private static final int ROWS = 6;

    private final OnColorChangedListener mListener;
    private final int mInitialColor;

    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        mListener = listener;
        mInitialColor = initialColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notes_choose_color);
        setContentView(new PaletteView(getContext()));
    }

    /**
     * Row 0 is the initial colour; the rows below run from pale to dark.
     */
    static int colorAt(int column, int row, int initialColor) {
        if (row == 0) {
            return initialColor;
        }
        // Example for rows 1 to 5: shade is 1/6 to 5/6, so saturation is min(1, 2*shade), rising
        // 0.33, 0.67, 1, 1, 1, and value is min(1, 2-2*shade), falling 1, 1, 1, 0.67, 0.33.
        float shade = (float) row / ROWS;
        if (column == COLUMNS - 1) {
            // The grey column runs from white at row 1 (value 1) to black at row 5 (value 0).
            return Color.HSVToColor(new float[] { 0f, 0f, 1f - (row - 1f) / (ROWS - 2) });
        }
        // Columns 0 to 8 give hues 0, 40 ... 320 degrees; the last column is grey, so red does not
        // appear twice at 0 and 360.
        float hue = 360f * column / (COLUMNS - 1);
        return Color.HSVToColor(new float[] { hue, Math.min(1f, shade * 2), Math.min(1f, 2 - shade * 2) });
    }

    private class PaletteView extends View {
        private final Paint mPaint = new Paint();
        private final int mCellSize;

        PaletteView(Context context) {
            super(context);
            // 28 dp in pixels, e.g. 56 px at density 2, giving a 560 by 336 px palette.
            mCellSize = (int) (28 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(COLUMNS * mCellSize, ROWS * mCellSize);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int row = 0; row < ROWS; row++) {
                for (int column = 0; column < COLUMNS; column++) {
                    mPaint.setColor(colorAt(column, row, mInitialColor));
                    canvas.drawRect(column * mCellSize, row * mCellSize, (column + 1) * mCellSize,
                            (row + 1) * mCellSize, mPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Returning true for every action keeps the gesture coming to this view, so its
            // ACTION_UP arrives.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clamping keeps a release outside the grid on the nearest cell; e.g. x = -60
                // gives -1, which becomes column 0.
                int column = Math.min(COLUMNS - 1, Math.max(0, (int) event.getX() / mCellSize));
                int row = Math.min(ROWS - 1, Math.max(0, (int) event.getY() / mCellSize));
                mListener.colorChanged(colorAt(column, row, mInitialColor));
                dismiss();
            }
            return true;
        }
    }
}
