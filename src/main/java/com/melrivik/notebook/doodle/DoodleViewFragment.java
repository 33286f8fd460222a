/*
 * Shows an editable doodle canvas inside a fragment that is kept across activity recreation, and
 * exposes it to the editor through ContentSaveable. onCreateView inflates the layout, builds a
 * PaintFragmentController, binds the paint view and buttons through changeMode, then restores a
 * drawing snapshot or loads the file at mUri. Settings such as background resource, button
 * visibility and size keeping are stored in fields first, so a controller built later still
 * receives them. isDirty, save and cancel hand off to the controller, and onDestroy releases it. A
 * gallery pick returns through onActivityResult and changes the editor's background.
 */
package com.melrivik.notebook.doodle;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.melrivik.notebook.ContentSaveable;
import com.melrivik.notebook.NoteContentSaveResultListener;
import com.melrivik.notebook.NoteEditorActivity;
import com.melrivik.notebook.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 涂鸦模式 Fragment
 */
public class DoodleViewFragment extends Fragment implements ContentSaveable {
    private static final String TAG = DoodleViewFragment.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * onActivityResult acts only on this code; results for any other code fall through and are
     * ignored.
     */
    private static final int REQUESTCODE_PICK_IMAGE = 1000;
    /**
     * 涂鸦模式的主要View
     */
    private View mView;
    /**
     * 主控制器
     */
    private PaintFragmentController mDoodleFragmentController;
    /**
     * Drawing snapshot taken in onDestroyView during a configuration change; onCreateView hands it
     * to the new paint view so strokes survive rotation without reloading the file.
     */
    private PaintView.DoodleSaveData mSaveData;
    /**
     * 涂鸦模式背景图片资源
     */
    private int mBackgroundRes = -1;

    /**
     * Kept in fields so changeMode can apply them again to a controller created after the setters
     * were called.
     */
    private boolean mIsTopButtonsVisible = true;
    private boolean mIsKeepViewDrawableSize = false;

    public DoodleViewFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // fragment is retained across activity lifecycle
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The view is inflated once and kept, because setRetainInstance(true) keeps this fragment
        // alive; a later onCreateView returns the same view instead of a fresh one. Only when the
        // activity is recreated does onDestroyView drop the view, so each activity gets its own.
        if (mView == null) {
            mView = inflater.inflate(R.layout.canvas_view, container, false);
        }

        // The controller, mode setup and data load run only with a new view; after recreation the
        // drawing is carried over from mSaveData instead of loaded again.
        if (mDoodleFragmentController == null) {
            mDoodleFragmentController = new PaintFragmentController(mView, getActivity(), this);
            changeMode(mView, PaintFragmentController.MODE_PAINT);

            if (mSaveData != null) {
                mDoodleFragmentController.getPaintView().restoreSaveData(mSaveData);
            } else {
                loadData();
            }
        }

        // The listener is set on each onCreateView and cleared in onDestroyView, so it always
        // follows the activity now attached; an activity that does not implement the interface
        // gets no listener.
        if (getActivity() instanceof NoteContentSaveResultListener)
            mDoodleFragmentController
                    .setSaveResultListener((NoteContentSaveResultListener) getActivity());
        return mView;
    }

    /**
     * 保存ファイルの読込みと背景リソースの設定を行います。
     * onCreateViewからも呼ばれます。
     */
    public void loadData() {
        // Called before the view exists, this does nothing; onCreateView calls it again once a
        // controller is built.
        if (mDoodleFragmentController == null) {
            return;
        }

        // A null URI gives a null name, which also makes the load step below skip, so only the
        // background is shown.
        String fileName = mUri != null ? mUri.getPath() : null;
        mDoodleFragmentController.setSaveFileName(fileName);

        final PaintView paintView = mDoodleFragmentController.getPaintView();
        if (paintView != null) {
            // Existing strokes are dropped first, so calling loadData again replaces the drawing
            // rather than adding the file's strokes on top.
            paintView.resetPaths();
            if (mBackgroundRes != -1) {
                paintView.setBackgroundImgRes(mBackgroundRes);
            }
        }

        if (!TextUtils.isEmpty(fileName)) {
            mDoodleFragmentController.loadSavedPic(getActivity(), fileName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // リスナーだけ消しておいて
        if (mDoodleFragmentController != null) {
            mDoodleFragmentController.setSaveResultListener(null);
            // A view made for an activity that is being recreated goes with it; the drawing is
            // kept for the next view.
            if (getActivity().isChangingConfigurations()) {
                mSaveData = mDoodleFragmentController.getPaintView().getSaveData();
                mDoodleFragmentController = null;
                mView = null;
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // Action Bar設定
        final ActionBar actionBar = getActivity().getActionBar();
        // The action bar is restyled each time the fragment is placed in an activity, since a
        // recreated activity starts with its own bar.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.note_header_bg));
        // タブ設定
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 调用Controller的cleanupPaintView方法，清理view
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup runs here and not in onDestroyView because the retained controller outlives the
        // views of one activity; it is nulled so the guarded methods below become no-ops.
        if (mDoodleFragmentController != null) {
            mDoodleFragmentController.cleanupPaintView();
            mDoodleFragmentController = null;
        }
    }

    /**
     * Only stored; it reaches the paint view at the next loadData, so it must be set before
     * onCreateView or followed by a loadData call.
     */
    public void setPaintBackgroundRes(final int res) {
        mBackgroundRes = res;
    }

    /**
     * 上のボタンの表示を切り替えます
     *
     * @param visible
     *            表示する場合はtrue
     */
    public void setTopButtonsVisible(final boolean visible) {
        // The stored value is also read by changeMode, so a controller created later starts with
        // the same visibility.
        mIsTopButtonsVisible = visible;
        if (mDoodleFragmentController != null) {
            mDoodleFragmentController.setTopButtonsLayoutVisible(visible);
        }
    }

    /**
     * PaintViewで表示サイズを維持するかを設定します。
     * 
     * @param isKeepViewDrawableSize
     */
    public void setIsKeepViewDrawableSize(boolean isKeepViewDrawableSize) {
        mIsKeepViewDrawableSize = isKeepViewDrawableSize;
        if (mDoodleFragmentController != null) {
            mDoodleFragmentController.getPaintView().setIsKeepViewDrawableSize(isKeepViewDrawableSize);
        }
    }

    /**
     * モード変化
     * 
     * @param view
     *            ボタンを含むView
     * @param mode
     *            0の場合は涂鸦モード
     */
    public void changeMode(final View view, final int mode) {

        // Without a controller the call does nothing, whatever mode is passed.
        if (mDoodleFragmentController != null) {
            // Only the paint mode binds the paint view; the button wiring below runs for any mode
            // and expects that a paint view is already bound.
            if (mode == PaintFragmentController.MODE_PAINT) {
                mDoodleFragmentController.setCurrentMode(PaintFragmentController.MODE_PAINT);
                mDoodleFragmentController.setPaintView((PaintView) view
                        .findViewById(R.id.paintview));
                mDoodleFragmentController.getPaintView().setIsKeepViewDrawableSize(mIsKeepViewDrawableSize);
            }
            // Button作成
            mDoodleFragmentController.setTopButtonsLayout((RelativeLayout) view
                    .findViewById(R.id.top_buttons));
            // Reapplies the stored visibility, because the top-buttons layout was just bound
            // again.
            mDoodleFragmentController.setTopButtonsLayoutVisible(mIsTopButtonsVisible);

            mDoodleFragmentController.setRubberButton((Button) view.findViewById(R.id.rubber));
            mDoodleFragmentController.setClearButton((Button) view.findViewById(R.id.clear));
            mDoodleFragmentController.setUndoButton((Button) view.findViewById(R.id.undo));
            mDoodleFragmentController.setRedoButton((Button) view.findViewById(R.id.redo));
            mDoodleFragmentController.setBrushButton((Button) view.findViewById(R.id.brush));
            mDoodleFragmentController.setBrushStyleButton((Button) view.findViewById(R.id.brushs));
            mDoodleFragmentController.setBrushPropertyButton((Button) view
                    .findViewById(R.id.brush_property));
            mDoodleFragmentController
                    .setPaintStylePropertyGridView((TableLayout) view
                            .findViewById(R.id.paintstyle_property_gridview));
            mDoodleFragmentController
                    .setPaintPropertyGridView((TableLayout) view
                            .findViewById(R.id.paint_style_gridview));
            mDoodleFragmentController.setPaintLinePropertyGridView((TableLayout) view
                    .findViewById(R.id.paint__line_property_gridview));

            // 初期ボタン設定
            mDoodleFragmentController.setUpButtonsDefaultState();

            // paint mask
            mDoodleFragmentController
                    .setPaintTransparentMask(getActivity().getResources().getColor(
                            R.color.doodle_brush_default_transparent_color_mask));
        }
    }

    @Override
    public boolean isDirty() {
        // False while no controller exists, that is before the first view or after onDestroy.
        boolean retValue = false;
        if (mDoodleFragmentController != null) {
            retValue = mDoodleFragmentController.getPaintView().isDirty();
        }

        return retValue;
    }

    @Override
    public boolean isEmptyDoodle() {
        // Empty when the last action cleared everything, or when no URI is set and the current
        // layer holds no paths. Example: a new note with no strokes is empty, while a note opened
        // from a URI counts as not empty until it is cleared.
        PaintView pv = mDoodleFragmentController.getPaintView();
        // 全消去した場合、または壁紙なしでパスがない場合はEmpty
        return pv.isLastActionClearAll() || (mUri == null && pv.getCurrentLayer().getPaths().size() == 0);
    }

    @Override
    public void save(Uri uri) {
        if (mDoodleFragmentController != null) {
            // With a null URI the name set earlier by loadData is kept and the save goes there.
            if (uri != null)
                mDoodleFragmentController.setSaveFileName(uri.getPath());
            mDoodleFragmentController.save(null);
        }
    }

    /**
     * 編集をキャンセルします
     */
    @Override
    public void cancel() {
        if (mDoodleFragmentController != null) {
            mDoodleFragmentController.cancel();
        }
    }

    /**
     * Read by loadData for the file to open and by isEmptyDoodle; setUri only stores it and
     * triggers no reload.
     */
    private Uri mUri = null;

    @Override
    public void setUri(Uri uri) {
        mUri = uri;
    }

    // ----------------------------------------------------------------------
    // Fragment Life Cycle
    // ----------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUESTCODE_PICK_IMAGE:
                // Only the intent's presence is checked, not resultCode; when a URI comes back the
                // editor background changes and NoteEditorActivity is told, so the activity keeps
                // the choice.
                if (data != null) {
                    Uri backgroundUri = data.getData();
                    changeThemeBackgroundAndForeground(backgroundUri);
                    if (getActivity() instanceof NoteEditorActivity)
                        ((NoteEditorActivity) getActivity()).setBackgroundUri(backgroundUri);
                }
                break;
            default:
                break;
        }
    }

    public void pickGallery() {
        // Started from the fragment, so the picked image comes back to this fragment's
        // onActivityResult under REQUESTCODE_PICK_IMAGE.
        Intent choosePictureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePictureIntent, REQUESTCODE_PICK_IMAGE);
    }

    public void setBackGroundUri(Uri uri) {
        // Only forwards the URI to the activity; unlike the gallery path it does not change the
        // background shown here.
        if (getActivity() instanceof NoteEditorActivity)
            ((NoteEditorActivity) getActivity()).setBackgroundUri(uri);
    }

    private void changeThemeBackgroundAndForeground(Uri backgroundUri) {
        if (backgroundUri != null) {
            // The stream is opened from the picked content URI and closed on every path; a
            // missing file is logged and the background stays as it was.
            try (InputStream stream = getActivity().getContentResolver()
                        .openInputStream(backgroundUri)) {
                // The decoded image goes on the activity's note_eidtor_parent view, not on the
                // paint view, so the drawing itself is unchanged.
                Drawable backGroundDrawable = BitmapDrawable.createFromStream(stream, "");
                getActivity().findViewById(R.id.note_eidtor_parent).setBackgroundDrawable(backGroundDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
