/*
 * Edits one note's title, body, voice reference and background inside the host editor activity.
 * When launched with an edit action, it loads the note from the content provider and keeps the
 * loaded values as a baseline; with an insert action it starts blank. The host reads the current
 * values through the NoteEditorInterface getters and asks isDirty, which compares them with that
 * baseline. Save and cancel menu items are passed on to NoteEditorActivity. onCreateView must run
 * before onActivityCreated, because loading writes straight into mTitle and mBody.
 */
package com.melrivik.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melrivik.notebook.components.LinedEditText;
import com.melrivik.notebook.components.TextWithCheckList;

import java.io.IOException;
import java.io.InputStream;

public class NoteEditorEditModeFragment extends Fragment implements NoteSaveMethod.NoteEditorInterface{
	
	/**
	 * When true, every lifecycle callback and menu callback below logs its name.
	 */
	private static final boolean DEBUG = true;
	
	private static final String TAG = NoteEditorEditModeFragment.class.getSimpleName();
	
	/**
	 * The index constants below must match this column order; index 5, "modified", is fetched but
	 * no constant reads it.
	 */
	private static final String [] PROJECTION = {"title", "body", "voice_path", "doodle_path",
										"meta_info", "modified", "background"};
	private static final int PROJECTION_TITLE = 0;
	private static final int PROJECTION_BODY = 1;
	private final static int PROJECTION_VOICE_PATH=2;
	private final static int PROJECTION_DOODLE_PATH=3;
	private final static int PROJECTION_META_INFO=4;
	private final static int PROJECTION_BACKGROUND=6;
	
	/**
	 * Bundle keys written in onSaveInstanceState; onActivityCreated reads back state, background,
	 * URI, original texts and doodle.
	 */
	private static final String KEY_STATE = "key_state";
	private static final String KEY_ORIGINAL_TITLE_TEXT = "key_original_title_text";
	private static final String KEY_ORIGINAL_BODY_TEXT = "key_original_body_text";
	private static final String KEY_ORIGINAL_BODY_META_INFO = "key_original_body_meta_info";
	private static final String KEY_URI = "key_uri";
	private static final String KEY_BACKGROUND = "key_background";
	private static final String KEY_VOICE = "key_voice";
	private static final String KEY_DOODLE = "key_doodle";
	
	interface CleanUpWhenDiscard{
		public abstract void onCleanUp();
	}
	
	/**
	 * Only this request code is handled in onActivityResult.
	 */
	private static final int REQUESTCODE_PICK_IMAGE = 0x03E8;

	private Uri mNoteUri;
	/**
	 * Current background; getBackgroundUri may replace it with the host activity's choice.
	 */
	private Uri mBackgroundUri = null;
	/**
	 * Baseline for background change detection; starting as Uri.EMPTY keeps the equals call in
	 * nothingChanged off null.
	 */
	private Uri mOriginalBackgroundUri = Uri.EMPTY;
	
	private boolean mIsColorSelectorShown = false;

	/**
	 * Holds STATE_EDIT or STATE_INSERT, which decides how nothingChanged judges edits; it keeps
	 * its default 0, STATE_EDIT, when the intent action is neither.
	 */
	private int mState;
	
	private static final int STATE_EDIT = 0;
	private static final int STATE_INSERT = 2;
	
	private LinedEditText mTitle;
	private TextWithCheckList mBody;
	private GridView mGridView;
	private AlertDialog mCancelConfirmDialog;

	/**
	 * Texts as loaded, compared exactly by nothingChanged; they stay empty for a new note.
	 */
	private String mOriginalTitleText = "";
	private String mOriginalBodyText = "";
	private String mOriginalBodyMetaInfo = "";
	
	/**
	 * The latest voice URI is compared with the original by identity in nothingChanged, and
	 * isEmptyNote treats a non-null latest voice as content.
	 */
	private Uri mLatestSavedVoiceFileUri;
	private Uri mOriginVoiceFileUri;
	private Uri mDeleteVoiceFileUri;
	private boolean mVoiceRecorded = false;

	private Uri mLatestSavedDoodleFileUri;

	/**
	 * When false, onCreateView blocks focus for the whole layout and requestFocusAndOpenkeyboard
	 * does nothing.
	 */
	private boolean mNeedShowCursor = true;

	private FrameLayout mContainer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (DEBUG)
			Log.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(DEBUG)
			Log.d(TAG, "onCreate savedInstanceState:"+savedInstanceState);
		setHasOptionsMenu(true);
		// The retained instance keeps its fields across activity recreation, while its views are
		// rebuilt in onCreateView.
		setRetainInstance(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG)
			Log.d(TAG, "onDestroy");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(DEBUG)
			Log.d(TAG, "onCreateView");
		// Kept so closeColorSelectView can remove mGridView from it; the cast requires the
		// container to be a FrameLayout.
		mContainer = (FrameLayout) container;
		
		final View view = inflater.inflate(R.layout.note_editor_edit_mode_fragment, container, false);
		mTitle = (LinedEditText) view.findViewById(R.id.note_editor_edit_mode_fragment_edt_title);
	
		if(!mNeedShowCursor){
			((LinearLayout)view.findViewById(R.id.note_editor_edit_mode_layout)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		
		mBody = (TextWithCheckList) view.findViewById(R.id.note_editor_edit_mode_fragment_edt_body_with_checkbox);

		// Black until a background is applied in onActivityCreated; the resource-based theme then
		// sets the mapped text color.
		mTitle.setTextColor(getResources().getColor(android.R.color.black));
		return view;
	}
	
	@Override
	public void onDestroyView() {
		if(DEBUG)
			Log.d(TAG, "onDestroyView");

		// Takes the color grid out of the container before the views are torn down.
		closeColorSelectView();

		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (DEBUG)
			Log.d(TAG, "onSaveInstanceState");

		outState.putInt(KEY_STATE, mState);
		outState.putString(KEY_ORIGINAL_BODY_TEXT, mOriginalBodyText);
		outState.putString(KEY_ORIGINAL_TITLE_TEXT, mOriginalTitleText);
		outState.putString(KEY_ORIGINAL_BODY_META_INFO, mOriginalBodyMetaInfo);
		// The note URI and background are stored as strings; voice and doodle are stored as
		// Parcelables, and each is written only when non-null.
		if (mNoteUri != null) {
			outState.putString(KEY_URI, mNoteUri.toString());
		}
		if (mBackgroundUri != null) {
			outState.putString(KEY_BACKGROUND, mBackgroundUri.toString());
		}

		if (mLatestSavedVoiceFileUri != null) {
			outState.putParcelable(KEY_VOICE, mLatestSavedVoiceFileUri);
		}
		if (mLatestSavedDoodleFileUri != null) {
			outState.putParcelable(KEY_DOODLE, mLatestSavedDoodleFileUri);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (DEBUG)
			Log.i(TAG, "onActivityCreated savedInstanceState:" + savedInstanceState);

		// Check if we are being set from a previous state
		if (null != savedInstanceState) {
			// Restore path: the fields come from the bundle and the provider is not queried, so
			// mTitle and mBody are not filled here.
			mState = savedInstanceState.getInt(KEY_STATE);

			final String saveBackground = savedInstanceState.getString(KEY_BACKGROUND);
			if (!TextUtils.isEmpty(saveBackground))
				mBackgroundUri = Uri.parse(saveBackground);

			final String saveUri = savedInstanceState.getString(KEY_URI);
			if (!TextUtils.isEmpty(saveUri))
				mNoteUri = Uri.parse(saveUri);
			mOriginalTitleText = savedInstanceState.getString(KEY_ORIGINAL_TITLE_TEXT, "");
			mOriginalBodyText = savedInstanceState.getString(KEY_ORIGINAL_BODY_TEXT, "");
			mOriginalBodyMetaInfo = savedInstanceState.getString(KEY_ORIGINAL_BODY_META_INFO, "");

			mLatestSavedVoiceFileUri = savedInstanceState.getParcelable(KEY_VOICE);
			mLatestSavedDoodleFileUri = savedInstanceState.getParcelable(KEY_DOODLE);
		} else {
			// Determine state from the intent
			final Intent intent = getActivity().getIntent();
			final String action = intent.getAction();
			
			// Edit path: reads the single row at the intent's URI, using the PROJECTION indexes.
			if (Intent.ACTION_EDIT.equals(action)) {
				mState = STATE_EDIT;
				mNoteUri = intent.getData();
				{
					Cursor cursor = getActivity().getApplicationContext().getContentResolver().query
							(mNoteUri, PROJECTION, null, null, null);
					// With no row, it returns before the background is themed and before focus is
					// requested.
					if (null == cursor || cursor.getCount() == 0 || !cursor.moveToFirst()) {
						if (cursor != null)
							cursor.close();
						return;
					}

					// Null columns become "" so the exact comparisons in nothingChanged compare
					// like with like.
					String title = cursor.getString(PROJECTION_TITLE);
					if (title == null)
						title = "";

					mOriginalTitleText = title;
					mTitle.setText(title);

					String metaInfoStr = cursor.getString(PROJECTION_META_INFO);
					if (null == metaInfoStr)
						metaInfoStr = "";
					mOriginalBodyMetaInfo = metaInfoStr;

					String body = cursor.getString(PROJECTION_BODY);
					if (body == null)
						body = "";
					// Body text and the stored meta string are given together; the meta string
					// uses the NoteMetaInfo text form.
					mBody.setNoteTextAndMetaInfo(body, metaInfoStr);

					mOriginalBodyText = body;
					boolean needUpgrade;

					// A non-empty voice_path column marks a voice reference that is cleared below.
					String voicePathOld = cursor.getString(PROJECTION_VOICE_PATH);

					// A voice path stored in the database is cleared below
					needUpgrade = !TextUtils.isEmpty(voicePathOld);

					// The null check keeps a retained instance that reloads from holding a voice
					// URI it had already recorded as the original.
					if (needUpgrade && mOriginVoiceFileUri == null) {
						mLatestSavedVoiceFileUri = Uri.parse(voicePathOld);
						mOriginVoiceFileUri = mLatestSavedVoiceFileUri;

						if (DEBUG)
							Log.i(TAG, "mLatestSavedVoiceFileUri:" + mLatestSavedVoiceFileUri + ", "
									+ "mOriginVoiceFileUri:" + mOriginVoiceFileUri);
					}

					// Only with external storage mounted: voice_path is blanked in the provider
					// and both voice URIs are reset to null. The note then has no voice for
					// isEmptyNote and nothingChanged; while the storage is unmounted, both URIs
					// keep the stored path.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						if (needUpgrade && mLatestSavedVoiceFileUri != null) {
							ContentValues cv = new ContentValues();
							cv.put("voice_path", "");// invalidate the legacy voice path
							getActivity().getContentResolver().update(mNoteUri, cv, null, null);

							mLatestSavedVoiceFileUri = null;
							mOriginVoiceFileUri = null;
						}
					}

					// An empty or null doodle column leaves no doodle URI.
					String doodlePath = cursor.getString(PROJECTION_DOODLE_PATH);
					mLatestSavedDoodleFileUri = TextUtils.isEmpty(doodlePath) ? null : Uri
							.parse(doodlePath);

					String background = cursor.getString(PROJECTION_BACKGROUND);
					// A stored background is adopted only when none is set yet, and it also
					// becomes the baseline, so an untouched background does not count as an edit.
					if (!TextUtils.isEmpty(background) && mBackgroundUri == null) {
						mBackgroundUri = Uri.parse(background);
						mOriginalBackgroundUri = mBackgroundUri;
					}

					cursor.close();
				}
			} else if (Intent.ACTION_INSERT.equals(action)) {
				mState = STATE_INSERT;
				// Clears the launching intent's data; mNoteUri stays null, so getNoteUri returns
				// null for a new note.
				getActivity().getIntent().setData(null);
			}
		}
		
		// With no background, a default drawable is given as a "package:type/name" string. Such a
		// string is resolved to a resource id by getIdentifier, and mapped to an image resource that
		// also sets text colors. A content URI background is decoded from its stream instead and
		// leaves text colors unchanged.
		if(mBackgroundUri == null){
			mBackgroundUri = Uri.parse("com.melrivik.notebook:drawable/notes_new_background_preview_1");
			mOriginalBackgroundUri = mBackgroundUri;
		}
		if (!mBackgroundUri.toString().startsWith("content://")) {
			int backgroundId = NotesbackgroundMapping
					.getBackgroundImgRes( getActivity().getResources().
							getIdentifier(mBackgroundUri.toString(), null, null));
			changeThemeBackgroundAndForeground(backgroundId);
		} else
			changeThemeBackgroundAndForeground(mBackgroundUri);

		requestFocusAndOpenkeyboard();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(DEBUG)
			Log.d(TAG, "onActivityResult");
		
		// resultCode is not checked; any result that carries an Intent applies its data URI as the
		// new background once its image opens.
		switch(requestCode){
		case REQUESTCODE_PICK_IMAGE:
			if(data != null){
			 changeThemeBackgroundAndForeground(data.getData());
			}
			break;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.note_editor_edit_mode_fragment_options_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
		if(DEBUG)
			Log.d(TAG, "onCreateOptionsMenu");
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(DEBUG)
			Log.d(TAG, "onPrepareOptionsMenu");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Save and cancel run only when the host is NoteEditorActivity; otherwise the item is
		// ignored. Either way the superclass result is returned.
		switch(item.getItemId()){
		case R.id.menu_notes_editor_activity_edit_cancel:
			if (getActivity() instanceof NoteEditorActivity) {
				NoteEditorActivity activity = (NoteEditorActivity)getActivity();
				activity.onCancelClick();
			}
			break;
		case R.id.menu_notes_editor_activity_edit_save:
			if (getActivity() instanceof NoteEditorActivity) {
				NoteEditorActivity activity = (NoteEditorActivity)getActivity();
				activity.onSaveClick();
			}
			break;
		}
		if(DEBUG)
			Log.d(TAG, "onOptionsItemSelected");
		return super.onOptionsItemSelected(item);
	}

	public void closeColorSelectView() {
		// The flag and a non-null grid must both hold; mContainer was set in onCreateView.
		if (mIsColorSelectorShown && mGridView != null) {
			mContainer.removeView(mGridView);
			mIsColorSelectorShown = false;
		}
	}
	
	/**
	 * Sets the resource on the editor's parent view, then colors title and body with the color
	 * NotesbackgroundMapping pairs with that resource.
	 */
	private void changeThemeBackgroundAndForeground(int backgrounddrawableid) {
		getActivity().findViewById(R.id.note_eidtor_parent).setBackgroundResource(backgrounddrawableid);
		int textColorId = NotesbackgroundMapping.getTextColor(getActivity(), backgrounddrawableid);
		mTitle.setTextColor(textColorId);
		mBody.setNoteTextColor(textColorId);
	}
	
	/**
	 * A null URI is ignored. A missing file prints the stack trace and leaves the old background
	 * and mBackgroundUri; text colors are not touched on either path.
	 */
	private void changeThemeBackgroundAndForeground(Uri background) {
		if (background != null) {
			try (InputStream stream = getActivity().getContentResolver().openInputStream(background)) {
			Drawable backGroundDrawable = BitmapDrawable.createFromStream(stream, "");
			getActivity().findViewById(R.id.note_eidtor_parent).setBackgroundDrawable(backGroundDrawable);
			mBackgroundUri = background;
			}catch (IOException ex){
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Trimmed, so a title of "  " with body "" and no voice counts as empty; doodle and background
	 * are not considered.
	 */
	public boolean isEmptyNote(){
		String title = "";
		if(mTitle.getText() != null && null != mTitle.getText().toString())
			title = mTitle.getText().toString().trim();
		String noteText = "";
		if(mBody.getNoteText() != null && null != mBody.getNoteText().toString())
			noteText = mBody.getNoteText().toString().trim();
		return title.length() == 0 && noteText.length() == 0 && null == mLatestSavedVoiceFileUri;
	}

	/**
	 * For a new note, unchanged means still empty. For an edited note, exact untrimmed texts,
	 * meta, voice and background are compared, so "A" loaded and edited to "A " counts as changed.
	 * Any other state reports unchanged.
	 */
	public boolean nothingChanged() {
		if (STATE_INSERT == mState) {
			return isEmptyNote();
		} else if (mState == STATE_EDIT) {
			String title = "";
			if (null != mTitle && null != mTitle.getText())
				title = mTitle.getText().toString();
			String body = "";
			if (null != mBody && null != mBody.getNoteText() )
				body = mBody.getNoteText().toString();
			String meta = "";
			if (null != mBody && null != mBody.getNoteMetaInfo())
				meta = mBody.getNoteMetaInfo().toString();
			// Voice URIs are compared by reference, so only both null or the very same object
			// counts as unchanged; getBackgroundUri may also overwrite mBackgroundUri from the
			// host.
			return !(!mOriginalTitleText.equals(title) || !mOriginalBodyText.equals(body) || !mOriginalBodyMetaInfo.equals(meta)
					|| mLatestSavedVoiceFileUri != mOriginVoiceFileUri
					|| !mOriginalBackgroundUri.equals(getBackgroundUri()));
		}

		return true;
	}

	private void requestFocusAndOpenkeyboard() {
		// Requests focus only when the cursor is meant to be shown.
		if (mNeedShowCursor)
			mBody.requestTextFocus();
	}
	
	/**
	 * Also clears mNeedShowCursor, so the next onCreateView blocks focus for the layout.
	 */
	public void hideCursor() {
		mBody.hideCursor();
		mTitle.setCursorVisible(false);
		mTitle.clearFocus();
		mNeedShowCursor = false;
	}

	public void setTextFocusable(boolean focus) {
		if(null != mTitle){
			mTitle.setFocusable(focus);
		}
		if(null != mBody){
			mBody.setTextFocusable(focus);
		}
	}
	
	/**
	 * Only sets the flag; it takes effect at the next onCreateView or onActivityCreated.
	 */
	public void showCursor() {
		mNeedShowCursor = true;
	}
	/*****************************BEGIN METHODS FOR DATA INTERACTOR******************************************/
	@Override
	public Uri getNoteUri() {
		return mNoteUri;
	}

	@Override
	public String getTitle() {
		if(mTitle == null){
			return "";
		}else{
			String title = mTitle.getText().toString();
			return title == null ? "" : title;
		}
	}

	@Override
	public String getBody() {
		String body = "";
		if(mBody != null && mBody.getNoteText() != null)
			body = mBody.getNoteText();
		return body;
	}

	@Override
	public String getMetaInfo() {
		String meta = "";
		if(mBody != null && mBody.getNoteMetaInfo() != null)
			meta = mBody.getNoteMetaInfo().toString();
		else{
			NoteMetaInfo nmInfo = new NoteMetaInfo();
			meta = nmInfo.toString();
		}
		return meta;
	}

	@Override
	public Uri getVoiceUri() {
		return mLatestSavedVoiceFileUri;
	}

	@Override
	public Uri getBackgroundUri() {
		// The host activity's background, when non-null, overrides and is stored into
		// mBackgroundUri, so this getter has a side effect.
		if (getActivity() instanceof NoteEditorActivity) {
			final NoteEditorActivity activity = (NoteEditorActivity) getActivity();
			mBackgroundUri = activity.getBackgroundUri() == null ? mBackgroundUri : ( activity.getBackgroundUri() );
		}
		// Falls back to a fixed drawable URI when neither source has a background.
		return mBackgroundUri == null ? Uri.parse("com.melrivik.notebook:drawable/notes_new_background_1") : mBackgroundUri;
	}

	@Override
	public boolean isDirty() {
		// Simply the negation of nothingChanged, with the same rules for insert and edit.
		return !nothingChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(DEBUG)
			Log.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		if(DEBUG)
			Log.d(TAG, "onPause");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(DEBUG)
			Log.d(TAG, "onStart");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(DEBUG)
			Log.d(TAG, "onStop");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(DEBUG)
			Log.d(TAG, "onDetach");
	}

	@Override
	public Uri getDeletedVoiceUri() {
		return mDeleteVoiceFileUri;
	}

	@Override
	public Uri getOriginVoiceUri() {
		return mOriginVoiceFileUri;
	}

	// Removes the deleted voice file, unless it is the original one and no new voice was recorded
	public void clearDeletedVoice() {
		// Uses getActivity(), so it runs against the host activity that is attached at the time of
		// the call.
		if (mDeleteVoiceFileUri != null ) {
			if (!mDeleteVoiceFileUri.equals(mOriginVoiceFileUri)
					|| mDeleteVoiceFileUri.equals(mOriginVoiceFileUri) && mVoiceRecorded)
				Utils.clearFromMediaStore(getActivity(), mDeleteVoiceFileUri);
		}
	}

	/*****************************END METHODS FOR DATA INTERACTOR******************************************/
}
