/*
 * Drives the doodle editor's toolbar around a PaintView. Button setters install click listeners
 * that switch one button-state value and show or hide three TableLayout panels. Width, color and
 * effect choices go straight to the PaintView, and every color is ANDed with a transparency mask.
 * Saving and loading do their file I/O on the shared thread pool and return results through a
 * Handler built in the constructor. That Handler tells the save listener, asks the media scanner
 * to index the file, or installs the loaded drawable. The buttons, grids and PaintView must all be
 * set before any click or draw callback, and the brush-style button must be set before its grid.
 */
package com.melrivik.notebook.doodle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.melrivik.notebook.GlobalThreadPool;
import com.melrivik.notebook.NoteContentSaveResultListener;
import com.melrivik.notebook.NoteEditorActivity;
import com.melrivik.notebook.NoteObjectFolder;
import com.melrivik.notebook.NotesNotificationManager;
import com.melrivik.notebook.R;
import com.melrivik.notebook.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The controller is registered as the PaintView's draw-state listener in setPaintView, so stroke
 * start and end events from the canvas reach onDrawStateChanged below.
 */
public class PaintFragmentController implements PaintView.OnDrawStateChangedListener {

    private static final String TAG = PaintFragmentController.class.getSimpleName();
    /**
     * Message code for a finished save; its obj is a SaveResultData carrying the outcome and path.
     */
    public static final int MSG_SAVE_FILE = 0;
    /**
     * Message code for a loaded picture; its obj is the Drawable decoded from the file path.
     */
    private static final int MSG_SET_SAVEDPIC = 1;

    /**
     * ORing a color with this forces its alpha byte to 0xff, so an already faded color is made
     * opaque before the transparency mask is applied again.
     */
    private static final int PAINT_RESET_MASK = 0xff000000;

    private Activity mContext;
    private Handler mHandler;
    private DoodleViewFragment mFragement;
    private View mMainView;
    /**
     * Last draw state reported by the PaintView. It stays -1 until the first callback, and
     * getLastState may overwrite it with PaintView.STATE_CLEAR_ALL.
     */
    private int mLastState = -1;
    private PaintView mPaintView = null;
    /**
     * Every brush color is ANDed with this. The default -1 has all 32 bits set, so colors pass
     * unchanged until setPaintTransparentMask narrows it.
     */
    private int mPaintTransparentMask = -1;
    private Button mClearBtn = null;
    private Button mRubberBtn = null;
    private Button mUndoBtn = null;
    private Button mRedoBtn = null;
    private Button mBrushBtn = null;
    private Button mBrushStyleBtn = null;
    private Button mBrushPropertyBtn = null;
    /**
     * Target path for save(). When it is null, creatSaveFile generates a timestamped .tmp name in
     * the doodle folder and stores it back here.
     */
    private String mSaveFileName = null;

    /**
     * Panel shown by showOrDismissWidthAndColorSelectionView; it is hidden whenever the state
     * leaves BUTTON_STATE_BRUSH_PROPERTY.
     */
    private TableLayout mPaintGridView;
    /**
     * Effect-style panel, toggled by the brush-style button by its own visibility rather than by
     * mCurrentButtonState.
     */
    private TableLayout mPaintStyleGridView;
    /**
     * Panel opened by the brush button; it is hidden together with mPaintGridView whenever the
     * property panel closes.
     */
    private TableLayout mLineGridView;

    /**
     * Values of mCurrentButtonState. NONE is set only when the brush button opens the line panel;
     * no background refresh runs then, so the pencil keeps its pressed look.
     */
    private static final int BUTTON_STATE_NONE = -1;
    private static final int BUTTON_STATE_PAINT = 0;
    private static final int BUTTON_STATE_BRUSH_PROPERTY = 1;
    private static final int BUTTON_STATE_RUBBER = 2;

    /**
     * Exactly one tool looks pressed for each state; updateButtonsState derives all three tool
     * backgrounds from this value alone.
     */
    private int mCurrentButtonState = BUTTON_STATE_PAINT;

    public static final int MODE_PAINT = 0;
    public static final int MODE_HW = 1;

    /**
     * Only stored and returned through setCurrentMode and getCurrentMode; nothing in this class
     * branches on it.
     */
    private int mCurrentMode = MODE_HW;

    private NoteContentSaveResultListener mSaveResultListener = null;
    private RelativeLayout mTopButtonsLayout;

    private static final boolean DEBUG = false;

    /**
     * Keeps the views and builds the Handler. The no-argument Handler constructor binds to the
     * calling thread's Looper, so the controller must be built on a thread that has one, and
     * messages posted from pool threads are handled on it.
     */
    public PaintFragmentController(View pView, Activity context, DoodleViewFragment fragement) {
        mMainView = pView;
        this.mContext = context;
        this.mFragement = fragement;
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SAVE_FILE:
                        // On success the saved path becomes a file Uri, which is both reported to
                        // the listener and broadcast so the media scanner indexes the new image.
                        SaveResultData saveResultData = (SaveResultData) msg.obj;
                        if (saveResultData.result) {
                            Intent resultData = new Intent();
                            Uri uri = Uri.fromFile(new File(saveResultData.fileName));
                            resultData.setData(uri);
                            // Without the main view there is no Context for the broadcast, so in
                            // that case neither the listener nor the scanner is told.
                            if (mMainView != null) {
                                if (mSaveResultListener != null) {
                                    mSaveResultListener.onContentSaved(NoteContentSaveResultListener.RESULT_OK,
                                            NoteContentSaveResultListener.TYPE_DOODLE, uri);
                                }
                                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                intent.setData(uri);
                                mMainView.getContext().sendBroadcast(intent);
                            }
                        } else {
                            // A failed write only shows a toast; the save listener is not called
                            // on this path.
                            NotesNotificationManager.showToast(mMainView.getContext(),
                                    NotesNotificationManager.NOTIF_DOODLE_ERR_SAVE_ERROR);
                        }
                        break;
                    case MSG_SET_SAVEDPIC:
                        // Applies the drawable decoded by readContentFromFile, on the handler's
                        // thread rather than the pool thread that read the file.
                        setSavedPic((Drawable) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Replaces the mask and reapplies it to the current color, first restoring full alpha with
     * PAINT_RESET_MASK. Example: color 0x80FF0000 becomes 0xFFFF0000, and mask 0x80FFFFFF then
     * gives 0x80FF0000, so repeated calls never compound the fading.
     */
    public void setPaintTransparentMask(int paintTransMark) {
        mPaintTransparentMask = paintTransMark;
        if (mPaintView != null) {
            mPaintView.setPaintColor((mPaintView.getPaint().getColor() | PAINT_RESET_MASK)
                    & mPaintTransparentMask);
        }
    }

    /**
     * Does nothing until setTopButtonsLayout has run. INVISIBLE keeps the layout's space, so the
     * views below do not shift.
     */
    public void setTopButtonsLayoutVisible(boolean visible) {
        if (mTopButtonsLayout != null) {
            mTopButtonsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSaveResultListener(NoteContentSaveResultListener saveResultListener) {
        mSaveResultListener = saveResultListener;
    }

    /**
     * Binds the width, color and effect cells to one listener. It runs on each brush-button click,
     * so it also takes the effect cells back from setupBrushStyleOptionViewClickListener: the last
     * setOnClickListener call wins.
     */
    public void setupBrushOptionViewClickListener() {
        if (mMainView == null) {
            return;
        }
        // Widths are given in dp and converted here. Density times dp plus 0.5, truncated, rounds
        // to the nearest pixel: at density 1.5, sample 2 gives 3*1.5+0.5 = 5.0, so 5 px, and
        // sample 1 gives 3.5, so 3 px.
        float scale = mMainView.getResources().getDisplayMetrics().density;
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.paint_property_linesample1:
                        getPaintView().setPaintWidth((int) (2 * scale + 0.5f));
                        break;
                    case R.id.paint_property_linesample2:
                        getPaintView().setPaintWidth((int) (3 * scale + 0.5f));
                        break;
                    case R.id.paint_property_linesample3:
                        getPaintView().setPaintWidth((int) (4 * scale + 0.5f));
                        break;
                    case R.id.paint_property_linesample4:
                        getPaintView().setPaintWidth((int) (6 * scale + 0.5f));
                        break;
                    case R.id.paint_property_linesample5:
                        getPaintView().setPaintWidth((int) (8 * scale + 0.5f));
                        break;
                    case R.id.paint_property_linesample6:
                        getPaintView().setPaintWidth((int) (12 * scale + 0.5f));
                        break;
                    // Preset colors are read from resources and masked before use. Choosing one
                    // also turns off random coloring in the PaintView and closes the property
                    // panel.
                    case R.id.paint_property_brushsample1:
                        if (mMainView != null) {
                            int color = mMainView.getContext().getResources()
                                    .getColor(R.color.doodle_brush_color_1);
                            getPaintView().setPaintColor(color & mPaintTransparentMask);
                            setBrushPropertyButtonState(false);
                            mPaintView.disAbleRandromColor();
                        }
                        break;
                    case R.id.paint_property_brushsample2:
                        if (mMainView != null) {
                            int color = mMainView.getContext().getResources()
                                    .getColor(R.color.doodle_brush_color_2);
                            getPaintView().setPaintColor(color & mPaintTransparentMask);
                            setBrushPropertyButtonState(false);
                            mPaintView.disAbleRandromColor();
                        }
                        break;
                    case R.id.paint_property_brushsample3:
                        if (mMainView != null) {
                            int color = mMainView.getContext().getResources()
                                    .getColor(R.color.doodle_brush_color_3);
                            getPaintView().setPaintColor(color & mPaintTransparentMask);
                            setBrushPropertyButtonState(false);
                            mPaintView.disAbleRandromColor();
                        }
                        break;
                    case R.id.paint_property_brushsample4:
                        if (mMainView != null) {
                            int color = mMainView.getContext().getResources()
                                    .getColor(R.color.doodle_brush_color_4);
                            getPaintView().setPaintColor(color & mPaintTransparentMask);
                            setBrushPropertyButtonState(false);
                            mPaintView.disAbleRandromColor();
                        }
                        break;
                    case R.id.paint_property_brushsample5:
                        if (mMainView != null) {
                            int color = mMainView.getContext().getResources()
                                    .getColor(R.color.doodle_brush_color_5);
                            getPaintView().setPaintColor(color & mPaintTransparentMask);
                            setBrushPropertyButtonState(false);
                            mPaintView.disAbleRandromColor();
                        }
                        break;
                    // The sixth swatch opens a picker that starts at blue. The chosen color goes
                    // through the same mask and random-color reset in the callback, which runs
                    // after this click has already returned and closed the panel.
                    case R.id.paint_property_brushsample6:
                        if (mMainView != null) {
                            ColorPickerDialog dialog = new ColorPickerDialog(
                                    mMainView.getContext(),
                                    new ColorPickerDialog.OnColorChangedListener() {
                                        public void colorChanged(int color) {
                                            getPaintView().setPaintColor(color
                                                    & mPaintTransparentMask);
                                            setBrushPropertyButtonState(false);
                                            mPaintView.disAbleRandromColor();
                                        }
                                    }, Color.BLUE);
                            dialog.show();
                        }
                        break;
                    // Effect indices are passed unchanged to PaintView.setEffectStyle.
                    case R.id.paint_property_effect1:
                        mPaintView.setEffectStyle(1);
                        break;
                    case R.id.paint_property_effect2:
                        mPaintView.setEffectStyle(2);
                        break;
                    case R.id.paint_property_effect3:
                        mPaintView.setEffectStyle(3);
                        break;
                    case R.id.paint_property_effect4:
                        mPaintView.setEffectStyle(4);
                        break;
                    case R.id.paint_property_effect5:
                        mPaintView.setEffectStyle(5);
                        break;
                    case R.id.paint_property_effect6:
                        mPaintView.setEffectStyle(6);
                        break;
                }
                // Any choice, including a width, closes the property panel and returns the state
                // to BUTTON_STATE_PAINT.
                setBrushPropertyButtonState(false);
            }
        };
        mMainView.findViewById(R.id.paint_property_linesample1).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_linesample2).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_linesample3).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_linesample4).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_linesample5).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_linesample6).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_brushsample1).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_brushsample2).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_brushsample3).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_brushsample4).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_brushsample5).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_brushsample6).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect1).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect2).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect3).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect4).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect5).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect6).setOnClickListener(listener);
    }

    /**
     * Wires the six effect cells for the style panel. Unlike the brush listener, a choice made
     * here also hides mPaintStyleGridView and resets the style button's background.
     */
    public void setupBrushStyleOptionViewClickListener() {
        if (mMainView == null) {
            return;
        }
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.paint_property_effect1:
                        mPaintView.setEffectStyle(1);
                        break;
                    case R.id.paint_property_effect2:
                        mPaintView.setEffectStyle(2);
                        break;
                    case R.id.paint_property_effect3:
                        mPaintView.setEffectStyle(3);
                        break;
                    case R.id.paint_property_effect4:
                        mPaintView.setEffectStyle(4);
                        break;
                    case R.id.paint_property_effect5:
                        mPaintView.setEffectStyle(5);
                        break;
                    case R.id.paint_property_effect6:
                        mPaintView.setEffectStyle(6);
                        break;
                }
                setBrushPropertyButtonState(false);
                // Closing the style panel after a pick keeps its toggle button's background in
                // step with its visibility.
                mPaintStyleGridView.setVisibility(View.INVISIBLE);
                mBrushStyleBtn.setBackgroundResource(R.drawable.notes_doodle_style_normal);
            }
        };
        mMainView.findViewById(R.id.paint_property_effect1).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect2).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect3).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect4).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect5).setOnClickListener(listener);
        mMainView.findViewById(R.id.paint_property_effect6).setOnClickListener(listener);
        ((Button) mMainView.findViewById(R.id.paint_property_effect2))
                .setTextColor(mPaintView.ismSupportTu() ? Color.RED : Color.BLACK);
        ((Button) mMainView.findViewById(R.id.paint_property_effect3))
                .setTextColor(mPaintView.ismSupportEmboss() ? Color.RED : Color.BLACK);
        ((Button) mMainView.findViewById(R.id.paint_property_effect4))
                .setTextColor(mPaintView.ismSupportFG() ? Color.RED : Color.BLACK);
        ((Button) mMainView.findViewById(R.id.paint_property_effect5))
                .setTextColor(mPaintView.ismSupportRLPaint() ? Color.RED : Color.BLACK);
        ((Button) mMainView.findViewById(R.id.paint_property_effect6))
                .setTextColor(mPaintView.ismSupportRandomPaintColor() ? Color.RED : Color.BLACK);
    }

    /**
     * Created once and reused, so repeated calls from the brush-property button only rebind the
     * same instance to the background cells.
     */
    OnClickListener mBackgroundListener;

    public void setupBrushPropertyViewClickListener() {
        if (mMainView == null) {
            return;
        }
        if (mBackgroundListener == null) {
            mBackgroundListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // Each background both changes the activity's editor parent view and
                        // records a resource Uri of the form package:drawable/name on the
                        // fragment, so the fragment holds a reference to the chosen drawable.
                        case R.id.paint_property_background1:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_1);
                            String doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_1";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background2:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_2);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_2";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background3:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_3);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_3";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background4:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_4);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_4";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background5:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_5);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_5";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background6:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_6);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_6";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background7:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_7);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_7";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background8:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_8);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_8";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background9:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_9);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_9";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background10:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_10);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_10";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background11:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_11);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_11";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                        case R.id.paint_property_background12:
                            mContext.findViewById(R.id.note_eidtor_parent).setBackgroundResource(
                                    R.drawable.notes_new_background_12);
                            doodleBackgroundUri = "com.melrivik.notebook:drawable/notes_new_background_12";
                            mFragement.setBackGroundUri(Uri.parse(doodleBackgroundUri));
                            break;
                    }
                    // Choosing a background also closes the property panel and returns the state
                    // to PAINT.
                    setBrushPropertyButtonState(false);
                }
            };
        }
        mMainView.findViewById(R.id.paint_property_background1).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background2).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background3).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background4).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background5).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background6).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background7).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background8).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background9).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background10).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background11).setOnClickListener(mBackgroundListener);
        mMainView.findViewById(R.id.paint_property_background12).setOnClickListener(mBackgroundListener);
    }

    /**
     * Does nothing if no PaintView has been set.
     */
    public void cleanupPaintView() {
        if (mPaintView != null) {
            mPaintView.cleanup();
        }
    }

    public void setSaveFileName(String pFileName) {
        mSaveFileName = pFileName;
    }

    public void setCurrentMode(int mode) {
        mCurrentMode = mode;
    }

    public int getCurrentMode() {
        return mCurrentMode;
    }

    /**
     * Reached on the handler's thread through MSG_SET_SAVEDPIC; the drawable is dropped if the
     * PaintView is not set yet.
     */
    public void setSavedPic(Drawable drawable) {
        if (mPaintView != null) {
            mPaintView.setSavedBitmap(drawable);
        }
    }

    /**
     * Clearing wipes the canvas, refreshes undo/redo enablement to match the new history, and
     * makes the pencil the active tool again.
     */
    public void setClearButton(Button pButton) {
        mClearBtn = pButton;
        mClearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPaintView();
                updateUndoRedoButtonState();
                mCurrentButtonState = BUTTON_STATE_PAINT;
                updateButtonsState();
            }
        });

    }

    /**
     * Toggles the width/color panel. If it is open, it is closed; otherwise the grid is hidden
     * while updateButtonsState marks the palette pressed, and then shown.
     */
    public void showOrDismissWidthAndColorSelectionView() {
        if (mCurrentButtonState == BUTTON_STATE_BRUSH_PROPERTY) {
            setBrushPropertyButtonState(false);
        } else {
            mPaintGridView.setVisibility(View.INVISIBLE);
            mCurrentButtonState = BUTTON_STATE_BRUSH_PROPERTY;
            updateButtonsState();
            mPaintGridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the pencil the active tool; this needs the three tool buttons, both grids and the
     * PaintView to be set.
     */
    public void setUpButtonsDefaultState() {
        mCurrentButtonState = BUTTON_STATE_PAINT;
        updateButtonsState();
    }

    /**
     * Each update reads only mCurrentButtonState, so the order does not change the result. The
     * rubber update also switches rubber mode off for any state other than RUBBER.
     */
    private void updateButtonsState() {
        updatePaintButtonState();
        updateBrushPropertyButtonState();
        updateRubberButtonState();
    }

    /**
     * True only records the state. False hides both the color grid and the line grid and falls
     * back to PAINT, which is how every panel-closing path in this class ends.
     */
    private void setBrushPropertyButtonState(boolean isActive) {
        if (isActive) {
            mCurrentButtonState = BUTTON_STATE_BRUSH_PROPERTY;
        } else {
            mPaintGridView.setVisibility(View.INVISIBLE);
            mLineGridView.setVisibility(View.INVISIBLE);
            mCurrentButtonState = BUTTON_STATE_PAINT;
        }
        updateButtonsState();
    }

    /**
     * The pencil looks pressed only in PAINT, so during NONE it keeps whatever background it
     * already had.
     */
    private void updatePaintButtonState() {
        if (mCurrentButtonState != BUTTON_STATE_PAINT) {
            mBrushBtn.setBackgroundResource(R.drawable.notes_doodle_pencil_normal);
        } else {
            mBrushBtn.setBackgroundResource(R.drawable.notes_doodle_pencil_pressed);
        }
    }

    /**
     * Leaving BUTTON_STATE_BRUSH_PROPERTY hides both panels here, so any state change closes them
     * even when setBrushPropertyButtonState is not called.
     */
    private void updateBrushPropertyButtonState() {
        if (mCurrentButtonState != BUTTON_STATE_BRUSH_PROPERTY) {
            mPaintGridView.setVisibility(View.INVISIBLE);
            mLineGridView.setVisibility(View.INVISIBLE);
            mBrushPropertyBtn.setBackgroundResource(R.drawable.notes_doodle_palette_normal);
        } else {
            mBrushPropertyBtn.setBackgroundResource(R.drawable.notes_doodle_palette_pressed);
        }
    }

    public void updateRubberButtonState() {
        // If rubber mode has been activated, just disable it
        if (mCurrentButtonState != BUTTON_STATE_RUBBER) {
            // This reads mPaintView, so every updateButtonsState call needs the PaintView to be
            // set.
            if (mPaintView.isRubberMode()) {
                mPaintView.setRubberMode(false);
            }
            mRubberBtn.setBackgroundResource(R.drawable.notes_doodle_rubber_normal);
        } else {
            mRubberBtn.setBackgroundResource(R.drawable.notes_doodle_rubber_pressed);
        }
    }

    public void setTopButtonsLayout(RelativeLayout topButtonsLayout) {
        mTopButtonsLayout = topButtonsLayout;
    }

    /**
     * Rubber mode is switched on only by this click; it is switched off in updateRubberButtonState
     * as soon as another state is chosen.
     */
    public void setRubberButton(Button pButton) {
        mRubberBtn = pButton;
        mRubberBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mPaintView.isRubberMode()) {
                    mPaintView.setRubberMode(true);
                }
                mCurrentButtonState = BUTTON_STATE_RUBBER;
                updateButtonsState();
            }
        });

    }

    /**
     * Toggles the line panel. From PAINT it opens the panel and sets BUTTON_STATE_NONE without
     * refreshing backgrounds; from any other state it returns to PAINT and hides the panel. The
     * style panel is closed first in both cases.
     */
    public void setBrushButton(Button pButton) {
        mBrushBtn = pButton;
        mBrushBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupBrushOptionViewClickListener();
                mPaintStyleGridView.setVisibility(View.INVISIBLE);
                mBrushStyleBtn.setBackgroundResource(R.drawable.notes_doodle_style_normal);
                if (mCurrentButtonState == BUTTON_STATE_PAINT) {
                    mLineGridView.setVisibility(View.VISIBLE);
                    mCurrentButtonState = BUTTON_STATE_NONE;
                } else {
                    mCurrentButtonState = BUTTON_STATE_PAINT;
                    mLineGridView.setVisibility(View.INVISIBLE);
                    updateButtonsState();
                }
            }
        });
    }

    /**
     * Toggles the style panel by its current visibility and then closes the property panel, which
     * also resets the state to PAINT.
     */
    public void setBrushStyleButton(Button pButton) {
        mBrushStyleBtn = pButton;
        mBrushStyleBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setupBrushStyleOptionViewClickListener();
                if (mPaintStyleGridView.getVisibility() != View.VISIBLE) {
                    mPaintStyleGridView.setVisibility(View.VISIBLE);
                    mBrushStyleBtn.setBackgroundResource(R.drawable.notes_doodle_style_pressed);
                } else {
                    mPaintStyleGridView.setVisibility(View.INVISIBLE);
                    mBrushStyleBtn.setBackgroundResource(R.drawable.notes_doodle_style_normal);
                }
                setBrushPropertyButtonState(false);
            }
        });
    }

    /**
     * Closes the style and line panels around the toggle of the width/color panel, binding the
     * background listeners before that panel can appear.
     */
    public void setBrushPropertyButton(Button pButton) {
        mBrushPropertyBtn = pButton;
        mBrushPropertyBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPaintStyleGridView.setVisibility(View.INVISIBLE);
                mBrushStyleBtn.setBackgroundResource(R.drawable.notes_doodle_style_normal);
                setupBrushPropertyViewClickListener();
                showOrDismissWidthAndColorSelectionView();
                mLineGridView.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void setPaintPropertyGridView(TableLayout gridView) {
        mPaintGridView = gridView;
    }

    /**
     * This dereferences mBrushStyleBtn, so setBrushStyleButton must be called first. The style
     * panel starts hidden.
     */
    public void setPaintStylePropertyGridView(TableLayout gridView) {
        mPaintStyleGridView = gridView;
        mPaintStyleGridView.setVisibility(View.INVISIBLE);
        mBrushStyleBtn.setBackgroundResource(R.drawable.notes_doodle_style_normal);
    }

    public void setPaintLinePropertyGridView(TableLayout gridView) {
        mLineGridView = gridView;
    }

    /**
     * Closes the property panel only if it is open; the style and line panels are not touched.
     */
    public void cancel() {
        if (mCurrentButtonState == BUTTON_STATE_BRUSH_PROPERTY) {
            setBrushPropertyButtonState(false);
        }
    }

    /**
     * The button starts disabled, and updateUndoRedoButtonState enables it once the PaintView
     * reports undoable history. A null button skips all wiring.
     */
    public void setUndoButton(Button pButton) {
        mUndoBtn = pButton;
        if (mUndoBtn != null) {
            mUndoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentButtonState == BUTTON_STATE_BRUSH_PROPERTY) {
                        setBrushPropertyButtonState(false);
                    }
                    mPaintView.undo();
                    updateUndoRedoButtonState();
                }
            });
            mUndoBtn.setEnabled(false);
        }
    }

    /**
     * The button starts disabled until the PaintView reports redoable history; a null button skips
     * all wiring.
     */
    public void setRedoButton(Button pButton) {
        mRedoBtn = pButton;
        if (mRedoBtn != null) {
            mRedoBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentButtonState == BUTTON_STATE_BRUSH_PROPERTY) {
                        setBrushPropertyButtonState(false);
                    }
                    mPaintView.redo();
                    updateUndoRedoButtonState();
                }
            });
            mRedoBtn.setEnabled(false);
            // Runs on every touch, before the click fires, and closes the property panel.
            // Returning false lets the touch continue so the click is still delivered.
            mRedoBtn.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setBrushPropertyButtonState(false);
                    return false;
                }
            });
        }
    }

    /**
     * Copies redoable() and undoable() onto the two buttons. Both buttons and the PaintView must
     * be set here, even though the setters accept null.
     */
    public void updateUndoRedoButtonState() {

        if (!mPaintView.redoable()) {
            mRedoBtn.setEnabled(false);
        } else {
            mRedoBtn.setEnabled(true);
        }
        if (!mPaintView.undoable()) {
            mUndoBtn.setEnabled(false);
        } else {
            mUndoBtn.setEnabled(true);
        }
    }

    /**
     * Closes the panel, checks storage, then resolves and creates the target file on the calling
     * thread before the image is written on a pool thread. An empty or null saveName keeps the
     * previous mSaveFileName; if that is still null, a name is generated.
     */
    public void save(String saveName) {
        if (mCurrentButtonState == BUTTON_STATE_BRUSH_PROPERTY) {
            setBrushPropertyButtonState(false);
        }
        if (!Utils.isSdCardOKForWrite(mMainView.getContext(), true)) {
            return;
        }
        if (!TextUtils.isEmpty(saveName)) {
            mSaveFileName = saveName;
        }
        creatSaveFile(mSaveFileName);

        // Writing runs off the calling thread, and the outcome comes back as MSG_SAVE_FILE, so
        // listener calls and toasts happen on the handler's thread.
        GlobalThreadPool.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                if (mPaintView != null) {
                    boolean result = mPaintView.saveImageToFile(mSaveFileName);
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_SAVE_FILE;
                        msg.obj = new SaveResultData(result, mSaveFileName);
                        // Drops any save result not yet delivered, so only the latest one is
                        // handled.
                        mHandler.removeMessages(msg.what);
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }

    public PaintView getPaintView() {
        return mPaintView;
    }

    /**
     * Forces the current color opaque, applies the mask, enables auto-scaling and registers this
     * controller for draw-state callbacks. A null view is stored, but the setup is skipped.
     */
    public void setPaintView(PaintView mPaintView) {
        this.mPaintView = mPaintView;
        if (mPaintView != null) {
            mPaintView.setPaintColor((mPaintView.getPaint().getColor() | PAINT_RESET_MASK)
                    & mPaintTransparentMask);
            mPaintView.setSupportAutoScale(true);
            mPaintView.setOnDrawStateChangedListener(this);
        }
    }

    public void clearPaintView() {
        mPaintView.clearView();
    }

    /**
     * Returns -1 until a draw callback arrives. A clear-all reported by the PaintView overwrites
     * the stored state, and it stays until the next draw callback replaces it.
     */
    public int getLastState() {
        if (mPaintView != null) {
            if (mPaintView.isLastActionClearAll()) {
                mLastState = PaintView.STATE_CLEAR_ALL;
            }
        }
        return mLastState;
    }

    /**
     * Does nothing for a null activity or name; the activity is only checked, not used. The file
     * is read on a pool thread, and the picture arrives later through MSG_SET_SAVEDPIC.
     */
    public void loadSavedPic(final Activity activity, final String fileName) {
        if (activity != null && fileName != null) {
            GlobalThreadPool.getThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    readContentFromFile(fileName);
                }
            });
        }
    }

    /**
     * The stream is opened only to check that the file exists and is not empty; the picture itself
     * is decoded from the path. Returns true for a non-empty file, and false for a null name or a
     * missing, empty or unreadable file; loadSavedPic ignores the value.
     */
    private boolean readContentFromFile(String fileName) {
        if (fileName == null) {
            return false;
        }
        InputStream fis = null;
        File file = new File(fileName);
        try {
            fis = new FileInputStream(file);
            if (fis.available() > 0) {
                if (mHandler != null) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SET_SAVEDPIC;
                    msg.obj = BitmapDrawable.createFromPath(fileName);
                    // Replaces a picture message that is still pending, so only the latest decode
                    // is applied.
                    mHandler.removeMessages(MSG_SET_SAVEDPIC);
                    mHandler.sendMessage(msg);
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            Log.w(Utils.LOGTAG, "FileNotFound", e);
        } catch (IOException e) {
            Log.w(Utils.LOGTAG, "IOException", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.w(Utils.LOGTAG, "IOException", e);
                }
            }
        }
        return false;
    }

    @Override
    public void onDrawStateChanged(DrawLayer drawLayer, int state) {
        if (state == PaintView.STATE_COMMIT_IMAGE_TEXT) {
            mLastState = PaintView.STATE_COMMIT_IMAGE_TEXT;
            // Queues the layer under code 4, replacing any message with that code that is still
            // pending.
            Message msg = mHandler.obtainMessage();
            msg.what = 4;
            msg.obj = drawLayer;
            mHandler.removeMessages(msg.what);
            mHandler.sendMessage(msg);
        } else if (state == PaintView.STATE_DRAW_END) {
            // A finished stroke can change undo/redo availability, so the buttons are refreshed.
            // The sound plays only when the fragment is hosted by NoteEditorActivity.
            mLastState = PaintView.STATE_DRAW_END;
            updateUndoRedoButtonState();
            if (mFragement.getActivity() instanceof NoteEditorActivity) {
                ((NoteEditorActivity) mFragement.getActivity()).playSounds();
            }
        } else if (state == PaintView.STATE_DRAW_START) {
            mLastState = PaintView.STATE_DRAW_START;
            // Starting a stroke closes an open property panel so it does not cover the canvas
            // while drawing.
            if (mCurrentButtonState == BUTTON_STATE_BRUSH_PROPERTY) {
                setBrushPropertyButtonState(false);
            }
        }
    }

    /**
     * A null name is replaced by the doodle-folder path plus the current milliseconds plus .tmp,
     * and stored back in mSaveFileName so the write task uses the same path. A given name only
     * makes sure the app folders exist.
     */
    private void creatSaveFile(String saveFileName) {
        if (saveFileName == null) {
            saveFileName = NoteObjectFolder.getDoodleFolder(true)
                    + System.currentTimeMillis() + ".tmp";

            mSaveFileName = saveFileName;
        } else {
            NoteObjectFolder.makeAppNeededFolders();
        }
        File file = null;
        try {
            file = new File(saveFileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            NotesNotificationManager.showToast(mMainView.getContext(),
                    NotesNotificationManager.NOTIF_DOODLE_ERR_SAVE_ERROR);
            Log.w(Utils.LOGTAG, "DOODLE_SAVE_ERROR", e);
        }
    }

    /**
     * Carries the write outcome and the path from the pool thread to the handler inside a
     * MSG_SAVE_FILE message.
     */
    private static class SaveResultData {
        public boolean result = false;
        public String fileName = null;

        public SaveResultData(boolean result, String fileName) {
            this.result = result;
            this.fileName = fileName;
        }
    }

}
