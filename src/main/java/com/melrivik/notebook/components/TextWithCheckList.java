/*
 * A scrolling note editor that pairs a ruled edit text with a column of check boxes, one box per
 * text line. Text and check states come in through setNoteTextAndMetaInfo and go out through
 * getNoteText and getNoteMetaInfo, while validateChks keeps the NoteMetaInfo status count equal to
 * the line count. Each measure pass posts a RE_LAYOUT message, and UiHandler then rebuilds the
 * column so that each box is as tall as its line's wrapped height. Ticking a box stores its state
 * in the meta info by position and passes the event on to registered listeners. In read-only mode
 * a trailing newline is added for display and links are turned into NotesURLSpan; that newline is
 * removed again when state is saved.
 */
package com.melrivik.notebook.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.melrivik.notebook.NoteMetaInfo;
import com.melrivik.notebook.R;
import com.melrivik.notebook.components.NotesURLSpan.OnLinkClickedListener;

import java.util.ArrayList;

public final class TextWithCheckList extends ScrollView
        implements NoteCheckableEditorInterface, OnCheckedChangeListener, OnLinkClickedListener {

    private static final String TAG = TextWithCheckList.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Rebuilds the check box column from the current text and layout, so the boxes follow the
     * lines after wrapping or edits.
     */
    private class UiHandler extends Handler{
        private boolean mNeedReLayout = false;
        public static final int RE_LAYOUT = 7001;

        @Override
        public void handleMessage(Message msg) {
            // The flag flips on every message, so only every other message does the rebuild. The
            // requestLayout at the end usually leads to onMeasure, which posts another message,
            // and that message then skips the rebuild instead of starting a new cycle.
            mNeedReLayout = !mNeedReLayout;
            if (mNeedReLayout) {
                switch (msg.what) {
                    case UiHandler.RE_LAYOUT:
                        // The -1 limit keeps trailing empty strings, so "a\nb\n" gives three
                        // entries, and an empty last line still gets a box.
                        String[] lines = mBody.getText().toString().split("\n", -1);
                        Layout editTextLayout = mBody.getLayout();

                        // Before the first layout there is no Layout to measure against, so the
                        // rebuild is skipped until a later pass.
                        if (editTextLayout != null) {
                            TextPaint editTextPaint = mBody.getPaint();
                            int editTextWidth = editTextLayout.getWidth();
                            Layout.Alignment alignment = editTextLayout.getAlignment();
                            float spacingMultiplier = editTextLayout.getSpacingMultiplier();
                            float spacingPlus = editTextLayout.getSpacingAdd();

                            int lineCnt = lines.length;
                            // In read-only mode the text ends with an added newline, so the empty
                            // entry after it gets no box.
                            if (!mIsEditable) {
                                --lineCnt;
                            }
                            mCheckBoxListLayout.removeAllViews();
                            // The text moves right to make room for the check boxes.
                            mBody.setPadding(getResources().getDimensionPixelSize(mNoteMetaInfo.isCheckBoxOn()
                                    ? R.dimen.text_with_check_list_text_left_padding_when_cbox_show
                                    : R.dimen.text_with_check_list_text_left_padding_when_cbox_hide),
                                    mBody.getPaddingTop(), mBody.getPaddingRight(), mBody.getPaddingBottom());
                            // If check boxes are off, the loop adds none, and the text padding
                            // above has already been set for the no-box case.
                            for (int i=0; i<lineCnt && mNoteMetaInfo.isCheckBoxOn(); ++i) {
                                // Each line is laid out at the body's width, paint and
                                // spacing, and its check box gets that line's height.
                                StaticLayout lineLayout = new StaticLayout(lines[i], editTextPaint,
                                        editTextWidth, alignment, spacingMultiplier, spacingPlus, true);
                                CheckBox cbox = new CheckBox(getContext());
                                // The checked state is set before the listener is attached, so
                                // building the column does not feed changes back into the meta
                                // info.
                                cbox.setChecked(mNoteMetaInfo.getCheckStatus(i));
                                cbox.setClickable(mIsCheckListClickable);
                                cbox.setOnCheckedChangeListener(TextWithCheckList.this);
                                mCheckBoxListLayout.addView(cbox, new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT, lineLayout.getHeight()));
                            }

                            requestLayout();
                        }

                        break;
                }
            }
        }

    }

    /**
     * A Handler created this way binds to the looper of the thread that builds the view, so the
     * rebuild runs there.
     */
    private UiHandler mHandler = new UiHandler();

    private LinedEditText mBody;
    private LinearLayout mCheckBoxListLayout;

    private boolean mIsEditable;
    private int mBodyLineSpacing;
    private int mBodyTextSize;

    /**
     * Created on the first add; remove does nothing until then.
     */
    private ArrayList<OnCheckedChangeListener> mOnCheckedChangeListenerList;
    private boolean mIsCheckListClickable;
    /**
     * Always replaced as a whole by setNoteTextAndMetaInfo, so references taken from
     * getNoteMetaInfo may point to an older instance after new text is set.
     */
    private NoteMetaInfo mNoteMetaInfo = new NoteMetaInfo();//for edit

    private int mCheckListTopPaddingOffset;
    private int mCheckListLeftPadding;

    /**
     * Defaults apply when an attribute is absent: editable, clickable boxes, 10 px extra line
     * spacing, 20 px text, 10 px left padding for the column and a 3 px top offset.
     */
    public TextWithCheckList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextWithCheckList, defStyle, 0);

        mIsEditable = a.getBoolean(R.styleable.TextWithCheckList_textWidgetEditable, true);
        mIsCheckListClickable = a.getBoolean(R.styleable.TextWithCheckList_checkListClickable, true);
        mBodyLineSpacing = a.getDimensionPixelSize(R.styleable.TextWithCheckList_textLineSpacing, 10);
        mBodyTextSize = a.getDimensionPixelSize(R.styleable.TextWithCheckList_textSize, 20);
        mCheckListLeftPadding =  a.getDimensionPixelSize(R.styleable.TextWithCheckList_checkListLeftPadding, 10);
        mCheckListTopPaddingOffset =  a.getDimensionPixelSize(R.styleable.TextWithCheckList_checkListTopPaddingOffset, 3);
        a.recycle();
    }

    public TextWithCheckList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextWithCheckList(Context context) {
        this(context, null);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The child views from XML exist only after inflation finishes, so init cannot run from
        // the constructor.
        init();
    }

    /**
     * Requires the inflated layout to contain a LinedEditText and a LinearLayout with these ids; a
     * missing view or a wrong type fails here.
     */
    private void init() {
        setScrollContainer(true);
		setFillViewport(true);

        //mBody:this's child one
        mBody = (LinedEditText) findViewById(R.id.text_with_check_list_edit_text);
        mBody.setIsVerticalLineShow(true);
        mBody.setDoubleVerticalLineSpacing(
                getContext().getResources().getDimensionPixelOffset(
                        R.dimen.note_editor_double_vertical_line_spacing));
        // The first argument adds extra pixels between lines and the second is a multiplier; 1f
        // leaves the line height unscaled.
        mBody.setLineSpacing(mBodyLineSpacing, 1f);//1 是行距乘数  ，前一个参数为行距加数
        mBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBodyTextSize);//参数一为字体单位为像素
        mBody.setAutoLinkMask(Linkify.ALL);
        mBody.setBackgroundResource(R.drawable.transparent);
        mBody.setGravity(Gravity.TOP);

        mCheckBoxListLayout = (LinearLayout) findViewById(R.id.text_with_check_chk_list);//this's child two
        // Any touch event that reaches the column's own listener is reported as handled.
        mCheckBoxListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int paddingTop = mBody.getPaddingTop();
        // The column starts a little higher than the text so the first box lines up with the first
        // line. For example, a text top padding of 20 and an offset of 3 give a column top padding
        // of 17.
        mCheckBoxListLayout.setPadding(mCheckListLeftPadding, paddingTop - mCheckListTopPaddingOffset, 0, 0);

        // An empty note starts with exactly one unchecked status, which matches what validateChks
        // keeps for empty text.
        mNoteMetaInfo.appendCheckStatus(false);
        mBody.setTextColor(getResources().getColor(android.R.color.black));

    }

    public void hideCursor(){
        mBody.setCursorVisible(false);
        mBody.clearFocus();

    }

    public void setTextFocusable(boolean theFocusable){
        mBody.setFocusable(theFocusable);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every measure schedules a rebuild of the check box column.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        requestReLayout();
    }


    private void requestReLayout() {
        // Removing any pending message first means several measures before the handler runs lead
        // to a single queued rebuild.
        mHandler.removeMessages(UiHandler.RE_LAYOUT);
        mHandler.sendEmptyMessage(UiHandler.RE_LAYOUT);
    }

    @Override
    public void setNoteTextAndMetaInfo(String theNoteText, String metaInfoStr) {
        // Null or empty text becomes "", and a null or empty meta string gives a fresh
        // NoteMetaInfo.
        String noteBody = TextUtils.isEmpty(theNoteText) ? "" : theNoteText;
        mNoteMetaInfo = TextUtils.isEmpty(metaInfoStr) ? new NoteMetaInfo() : new NoteMetaInfo(metaInfoStr);

        setBodyTextSneakingly(noteBody);
        // The old boxes are removed without requesting layout; the next RE_LAYOUT pass builds the
        // new column.
        mCheckBoxListLayout.removeAllViewsInLayout();
        validateChks();
    }

    /**
     * Brings the status count in line with the line count. Statuses are appended as unchecked or
     * trimmed from the end, and existing entries keep their positions. For example, 5 statuses and
     * 3 lines delete indexes 4 and then 3.
     */
    private void validateChks() {
        String text = mBody.getText().toString();

        if (TextUtils.isEmpty(text)) {
            // For empty text exactly one status is kept; if the count is already 1, that status
            // keeps its value, whether checked or not.
            if (mNoteMetaInfo.getCheckStatusCount() != 1) {
                mNoteMetaInfo.clearCheckStatus();
                mNoteMetaInfo.appendCheckStatus(false);
            }
        } else{
            String[]lines = text.split("\n",-1);

            int chkCnt = mNoteMetaInfo.getCheckStatusCount();
            int lenLines = lines.length;
            // Read-only text ends with the added newline, so "a\nb" displayed as "a\nb\n" splits
            // into 3 entries and counts as 2 lines.
            if (!mIsEditable) {
                --lenLines;
            }
            if (lenLines != chkCnt) {
                if (chkCnt < lenLines) {
                    for (int i = chkCnt; i < lenLines; ++i) {
                        mNoteMetaInfo.appendCheckStatus(false);
                    }
                } else {
                    for (int i = chkCnt - 1; i >= lenLines; --i) {
                        mNoteMetaInfo.deleteCheckStatus(i);
                    }
                }
            }
        }
    }

    public void setOnTextTouchListener(OnTouchListener onTouchListener) {
        if (mBody != null) {
            mBody.setOnTouchListener(onTouchListener);
        }
    }

    public void setOnTextClickListener(OnClickListener onClickListener) {
        if (mBody != null) {
            mBody.setOnClickListener(onClickListener);
        }
    }

    /**
     * Editable text is set as given. Read-only text gets a trailing newline and is set once so
     * that auto-linking (Linkify.ALL) marks its links; those link ranges are then copied onto
     * NotesURLSpan objects that report clicks back to this view.
     */
    private void setBodyTextSneakingly(CharSequence bodyTxt) {
        if (mIsEditable) {
            mBody.setText(bodyTxt);//sneaking in here
        } else {
            //update the note text.
            String newText = bodyTxt + "\n";
            mBody.setText(newText);
            // LinkMovementMethod lets taps on link spans reach their click handling.
            mBody.setMovementMethod(LinkMovementMethod.getInstance());

            int textLen = newText.length();
            // The text was just set with auto-linking on, so the URLSpans are read from it here
            // before the text is replaced.
            Spannable sp = (Spannable) mBody.getText();
            URLSpan[] urls = sp.getSpans(0, textLen, URLSpan.class);

            SpannableStringBuilder styledText = new SpannableStringBuilder(newText);
            styledText.clearSpans();
            for (URLSpan url : urls) {
                NotesURLSpan mySpan = new NotesURLSpan(url.getURL(), this);
                // Each new span covers the same start and end as the URLSpan it replaces.
                styledText.setSpan(mySpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            mBody.setText(styledText);
        }
    }

    @Override
    public String getNoteText() {
        return mBody.getText().toString();
    }

    @Override
    public NoteMetaInfo getNoteMetaInfo() {
        // The count is corrected first, so callers get one status per current line, on the same
        // instance this view keeps updating.
        validateChks();
        return mNoteMetaInfo;
    }

    @Override
    public void setNoteTextColor(int colorarg) {
        mBody.setTextColor(colorarg);
    }

    @Override
    public boolean requestTextFocus(){
        // A soft keyboard is asked for implicitly after focus moves; the method returns true
        // whatever the outcome.
        mBody.requestFocus();
        InputMethodManager m = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(mBody,InputMethodManager.SHOW_IMPLICIT);
        return true;
    }

    public void removeOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        if (mOnCheckedChangeListenerList != null && onCheckedChangeListener != null) {
            // ArrayList.remove drops only the first matching entry, so a listener that was added
            // twice stays registered once.
            mOnCheckedChangeListenerList.remove(onCheckedChangeListener);
        }
    }

    public void addOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        if (mOnCheckedChangeListenerList == null) {
            mOnCheckedChangeListenerList = new ArrayList<OnCheckedChangeListener>();
        }
        // Null listeners are ignored, but duplicates are not checked, so a listener added twice is
        // called twice.
        if (onCheckedChangeListener != null) {
            mOnCheckedChangeListenerList.add(onCheckedChangeListener);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box's position in the column is its line index, because the rebuild adds one box per
        // line in line order.
        LinearLayout cboxList = mCheckBoxListLayout;
        int cboxTotalCount = cboxList.getChildCount();

        int cboxPos = 0;
        while (cboxPos < cboxTotalCount) {
            if (cboxList.getChildAt(cboxPos) == buttonView) {
                break;
            }
            ++cboxPos;
        }
        // A box that is not found in the column is ignored: nothing is stored and no listener is
        // told.
        if (!(cboxTotalCount == cboxPos)) {
            mNoteMetaInfo.setCheckStatus(cboxPos, isChecked);

            if (mOnCheckedChangeListenerList != null) {
                for (OnCheckedChangeListener listener : mOnCheckedChangeListenerList) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            }
        }
    }

    /**
     * Parcel form of the view's settings, text and meta string. The constructor reads the fields
     * in the order that writeToParcel writes them, so both orders must change together.
     */
    static class SavedState extends BaseSavedState {
        boolean mIsEditable;
        int mBodyLineSpacing;
        int mBodyTextSize;
        int mCheckboxImageResId;
        boolean mIsCheckListClickable;
        String mBodyText;
        String mNoteMetaInfo;

        public SavedState(Parcelable in) {
            super(in);
        }

        public SavedState(Parcel in) {
            super(in);
            mIsEditable = in.readInt() == 1;
            mBodyLineSpacing = in.readInt();
            mBodyTextSize = in.readInt();
            mCheckboxImageResId = in.readInt();
            mIsCheckListClickable = in.readInt() != 0;
            mBodyText = in.readString();
            mNoteMetaInfo = in.readString();
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(mIsEditable ? 1 : 0);
            dest.writeInt(mBodyLineSpacing);
            dest.writeInt(mBodyTextSize);
            dest.writeInt(mCheckboxImageResId);
            dest.writeInt(mIsCheckListClickable ? 1 : 0);
            dest.writeString(mBodyText);
            dest.writeString(mNoteMetaInfo);
        }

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

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.mIsEditable = mIsEditable;
        ss.mBodyLineSpacing = mBodyLineSpacing;
        ss.mBodyTextSize = mBodyTextSize;
        ss.mIsCheckListClickable = mIsCheckListClickable;

        String s = mBody.getText().toString();
        // An editable body is saved as it is; a read-only body loses its last character, which is
        // the newline added for display.
        if (s == null) {
            ss.mBodyText = "";
        } else if(mIsEditable) {
            ss.mBodyText = s;
        } else{
            // drop the trailing newline appended for read-only display
            if (s.length() > 1) {
                    // "a\n" saves as "a"; text of length 0 or 1 saves as "".
                    ss.mBodyText = s.substring(0,s.length()-1);
            } else {
                ss.mBodyText = "";
            }
        }
        // The meta info is stored as its string form and parsed again on restore through
        // setNoteTextAndMetaInfo.
        ss.mNoteMetaInfo = mNoteMetaInfo.toString();
        return ss;
    }



    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // mIsEditable must be restored before setNoteTextAndMetaInfo, because that call decides
        // from it whether to add the read-only newline again.
        mIsEditable = ss.mIsEditable;
        mBodyLineSpacing = ss.mBodyLineSpacing;
        mBodyTextSize = ss.mBodyTextSize;
        mIsCheckListClickable = ss.mIsCheckListClickable;
        setNoteTextAndMetaInfo(ss.mBodyText, ss.mNoteMetaInfo);
    }

    @Override
    public void onLinkClicked(Uri uri) {
    }
}
