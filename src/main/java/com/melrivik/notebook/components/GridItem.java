/*
 * A frame view that inflates grid_item_view into itself and shows a single text through the
 * TextView it finds there. Every constructor runs init first, so updateText and setTextColor can
 * then act on that TextView.
 */
package com.melrivik.notebook.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melrivik.notebook.NoteMetaInfo;
import com.melrivik.notebook.R;

public class GridItem extends FrameLayout {
	TextView mText;
	NoteMetaInfo mNoteMetaInfo;
	
	public GridItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GridItem(Context context) {
		super(context);
		init();
	}
	
	public GridItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init(){
		View view = inflate(getContext(), R.layout.grid_item_view, null);
		// The inflated view fills the frame.
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The lookup searches the child that was just added, so grid_item_view must contain
		// textwithoutChk; otherwise mText is null and the setText call below fails.
		mText = (TextView)findViewById(R.id.textwithoutChk);
		mText.setText("");
	}
	
	public void updateText(String data){
		// A null string is shown as an empty text rather than being passed on.
		if (data == null) {
			mText.setText("");
		} else {			
			mText.setText(data);
		}
	}
	
	public void setTextColor(int col){
		mText.setTextColor(col);
	}
	

}
