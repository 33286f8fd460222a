package com.melrivik.notebook;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.melrivik.notebook.doodle.DoodleViewFragment;
import com.melrivik.notebook.event.FileContentChangeEvent;
import com.melrivik.notebook.event.GlobalEventCenter;

import java.util.HashMap;

/**
 * Shows a note in view, edit or insert mode, chosen by the intent action
 * (Intent.ACTION_VIEW, Intent.ACTION_EDIT or Intent.ACTION_INSERT), with an
 * optional doodle layer on top of the text editor.
 */
public class NoteEditorActivity extends Activity implements ViewModeActions,
		EditModeActions, NoteSaveMethod.DoodleEditorInterface, NoteContentSaveResultListener {

	private static final boolean DEBUG = false;

	private static final String TAG = NoteEditorActivity.class.getSimpleName();

	/**
	 * States of the doodle layer as showDoodleEditor applies them: VISIBLE adds the doodle
	 * fragment or brings it to the top, INVISIBLE brings the text editor to the top, GONE removes
	 * the doodle fragment.
	 */
	public static final int DOODLE_SHOW_FLAG_VISIBLE = 0;
	public static final int DOODLE_SHOW_FLAG_INVISIBLE = 1;
	public static final int DOODLE_SHOW_FLAG_GONE = 2;

	/**
	 * Bundle keys under which onSaveInstanceState stores mState and mDoodleShowFlag, read back by
	 * onCreate after recreation.
	 */
	private static final String KEY_STATE = "MODE_STATE";
	private static final String KEY_DOODLE_STATE = "MODE_DOODLE_STATE";

	/**
	 * Mode values. onCreate treats any restored value above STATE_INSERT as unknown and falls back
	 * to STATE_VIEW, so the numeric order matters.
	 */
	private static final int STATE_EDIT = 0;
	private static final int STATE_VIEW = 1;
	private static final int STATE_INSERT = 2;

	/**
	 * Both the view-mode and edit-mode text fragments share the first tag, so callers check
	 * instanceof NoteEditorEditModeFragment to tell edit from view.
	 */
	public static final String NOTE_EDITOR_X_VIEW_FRAGMENT = "NoteEditorXViewFragment";
	public static final String NOTE_EDITOR_DOODLE_VIEW_FRAGMENT = "NoteEditorDoodleFragment";

	/**
	 * Boolean intent extra; when true on an ACTION_EDIT launch, onCreate adds an edit fragment at
	 * once, as it does for ACTION_INSERT.
	 */
	public static final String FUNCTIONAL_TEST_FLAG = "FunctionalTestFlag";

	private Context mContext;

	/**
	 * Read from the note's doodle_path column in onCreate and replaced by updateDoodle or a
	 * successful doodle save; null when the note has no doodle. Its nullness decides whether a
	 * dirty but empty doodle counts as a change.
	 */
	private Uri mDoodleUri;

	private Uri mNoteUri;
	
	/**
	 * Starts as GONE, so the first showDoodleEditor call with any other flag passes its same-flag
	 * check.
	 */
	private int mDoodleShowFlag = DOODLE_SHOW_FLAG_GONE;

	private AlertDialog mDeleteDialog = null;

	private Uri mBackGroundUri;

	private int mState;

	/**
	 * True from onSaveInstanceState until the next onResume; while set, showDoodleEditor,
	 * switchToEditMode and doneEdit skip fragment transactions, which the fragment manager does
	 * not accept after state is saved.
	 */
	private boolean mInSavedInstance = false;

	private static int sCreatCount = 0;

	String mTimerFormat;
	final Handler mTimerHandler = new Handler();

	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private int mCurrentSound = 0;
	
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.note_editor_activity_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// One menu item serves every mode: in view mode it offers editing, while in edit or insert
		// mode it toggles text and doodle, swapping icon and title depending on whether the doodle
		// layer is VISIBLE.
		int pencilIcon = R.drawable.notes_doodle_pencil_normal_actionbar;
		MenuItem viewOrEditOrDoodle = menu.findItem(R.id.menu_notes_editor_activity_edit_mode_doodle);
		switch (mState) {
		case STATE_EDIT:
		case STATE_INSERT:
			boolean isEdit = false;
			if (mDoodleShowFlag == DOODLE_SHOW_FLAG_VISIBLE) {
				isEdit = true;
			} else {
				isEdit = false;
			}
			viewOrEditOrDoodle.setIcon(isEdit ? R.drawable.notes_doodle_style_normal_actionbar : 
				pencilIcon);
			viewOrEditOrDoodle.setTitle(isEdit ? R.string.notebook_action_bar_titletip_text_txt : 
				R.string.notebook_action_bar_titletip_doodle_txt);
			
			break;
			
		case STATE_VIEW:
			viewOrEditOrDoodle.setIcon(R.drawable.notes_doodle_pencil_normal_actionbar);
			viewOrEditOrDoodle.setTitle(R.string.notebook_action_bar_titletip_edit_txt);
			break;

		default:
			break;
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment f;
		switch (item.getItemId()) {
		// Up in edit or insert mode runs the discard flow instead of plain navigation: a change
		// flag is built from the doodle's dirty state and the text fragment, and
		// NoteSaveMethod.cancel decides how to handle discarding. On discard, the callback returns
		// to NotesListActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing list instance is
		// brought forward with the activities above it cleared.
		case android.R.id.home:
			switch (mState) {
			case STATE_EDIT:
			case STATE_INSERT:
				f = Utils.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);
				if (f != null && f instanceof NoteEditorEditModeFragment) {
					NoteEditorEditModeFragment noteFragment = (NoteEditorEditModeFragment) f;
					DoodleViewFragment doodleFragment = (DoodleViewFragment) Utils.getFragmentByTag(
							this, NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
					if (noteFragment != null) {
						// Here any dirty doodle counts as a change, without the empty-canvas and
						// mDoodleUri test used in responseToCancel and onSaveClick.
						boolean doodleChanged = doodleFragment == null ? false
								: doodleFragment.isDirty();
						boolean changed = doodleChanged || !noteFragment.nothingChanged();
						NoteSaveMethod nsd = new NoteSaveMethod(this);
						final Uri deletedUri = getDeletedVoiceUri();
						final Uri originalUri = getOriginVoiceUri();
						mDeleteDialog = nsd.cancel(mState == STATE_INSERT, changed,
								noteFragment.getVoiceUri(), getDoodleUri(), deletedUri,
								originalUri, new NoteSaveMethod.CleanUpWhenDiscard() {
									@Override
									public void onCleanUp() {
										// A deleted voice URI that equals the original voice URI
										// is not cleared.
										if (deletedUri != null
												&& !deletedUri.equals(originalUri)) {
											Utils.clearRes(mContext, deletedUri);
										}
										Intent intent = new Intent(NoteEditorActivity.this,
												NotesListActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
					}
					break;
				}
				// A non-edit text fragment falls back to the default Up handling.
				return super.onOptionsItemSelected(item);

			}
			break;
		case R.id.menu_notes_editor_activity_edit_mode_doodle:
			switch (mState) {
			case STATE_EDIT:
			case STATE_INSERT: {
				f = Utils.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);
				if (f != null && f instanceof NoteEditorEditModeFragment) {
					NoteEditorEditModeFragment editor = (NoteEditorEditModeFragment) f;
					// Toggle: INVISIBLE or GONE becomes VISIBLE, closing the color selector and
					// making text unfocusable. VISIBLE becomes INVISIBLE, not GONE, so the doodle
					// fragment survives behind the text. Example: GONE, tap gives VISIBLE, tap
					// again gives INVISIBLE.
					int nextDoodleShowFlag = mDoodleShowFlag;
					switch (nextDoodleShowFlag) {
					case NoteEditorActivity.DOODLE_SHOW_FLAG_INVISIBLE:
					case NoteEditorActivity.DOODLE_SHOW_FLAG_GONE: {
						nextDoodleShowFlag = DOODLE_SHOW_FLAG_VISIBLE;
						editor.closeColorSelectView();
						editor.setTextFocusable(false);
					}
						break;
					case NoteEditorActivity.DOODLE_SHOW_FLAG_VISIBLE: {
						nextDoodleShowFlag = DOODLE_SHOW_FLAG_INVISIBLE;
						editor.setTextFocusable(true);
					}
						break;
					default:
						break;
					}
					setupActionTitle(nextDoodleShowFlag == DOODLE_SHOW_FLAG_VISIBLE);
					// Passing (false, null) leaves the doodle fragment's current URI untouched.
					showDoodleEditor(new Pair<Boolean, Uri>(false, null), nextDoodleShowFlag);
				} else {
					return super.onOptionsItemSelected(item);
				}
			}
				break;
			case STATE_VIEW: {
				// This will triggered switch to edit mode
				switchToEditMode();
			}
				break;
			default:
				break;
			}
			// The item's icon and title follow the new mode.
			invalidateOptionsMenu();
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the header background on every call; the title depends on mState and, outside view
	 * mode, on whether the doodle is visible.
	 */
	private void setupActionTitle(boolean isDoodleVisible) {
		ActionBar bar = this.getActionBar();
		Drawable titleBg = getResources().getDrawable(R.drawable.note_header_bg);
		bar.setBackgroundDrawable(titleBg);
		switch (mState) {
		case STATE_EDIT:
			if (isDoodleVisible) {
				bar.setTitle(R.string.notebook_actionbar_doodle_txt);
			} else {
				bar.setTitle(R.string.notebook_actionbar_edit_note_txt);
			}
			break;
		case STATE_INSERT:
			if (isDoodleVisible) {
				bar.setTitle(R.string.notebook_actionbar_doodle_txt);
			} else {
				bar.setTitle(R.string.notebook_actionbar_new_note_txt);
			}
			break;
		case STATE_VIEW:
			bar.setTitle(R.string.notebook_actionbar_view_note_txt);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDeleteDialog != null) {
			mDeleteDialog.dismiss();
		}
		if (mSoundPool != null) {
			mSoundPool.release();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// On a fresh start the mode comes from the intent action; any other action returns at
		// once, skipping layout, fragments and the doodle lookup.
		if (null == savedInstanceState) {
			final Intent intent = getIntent();
			final String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				mState = STATE_VIEW;
			} else if (Intent.ACTION_EDIT.equals(action)) {
				mState = STATE_EDIT;
			} else if (Intent.ACTION_INSERT.equals(action)) {
				mState = STATE_INSERT;
			} else {
				return;
			}
		} else {
			// After recreation the mode and doodle flag come from the bundle, and the edit
			// fragment restored by super.onCreate is found by tag rather than created.
			mState = savedInstanceState.getInt(KEY_STATE);
			if (mState > STATE_INSERT) {
				// If the state is unknown, got to view mode.
				mState = STATE_VIEW;
			}

			if (mState != STATE_VIEW) {
				NoteEditorEditModeFragment editor = (NoteEditorEditModeFragment) getFragmentManager()
						.findFragmentByTag(NOTE_EDITOR_X_VIEW_FRAGMENT);
				mDoodleShowFlag = savedInstanceState.getInt(KEY_DOODLE_STATE);
				// If the doodle was on top, text stays unfocusable; otherwise the text editor is
				// brought back to the top.
				if (mDoodleShowFlag == DOODLE_SHOW_FLAG_VISIBLE) {
					editor.setTextFocusable(false);
				} else {
					Utils.setToTopFragment(this, editor);
				}
			}
		}

		setContentView(R.layout.note_editor_activity);

		setupActionTitle(false);

		// Setup the activity action bar
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// init ui
		if (null == savedInstanceState) {
			switch (mState) {
			case STATE_EDIT:
				// ACTION_EDIT without the test flag adds no text fragment here; with it, control
				// falls through to the insert case and gets an edit fragment.
				if (!getIntent().getBooleanExtra(FUNCTIONAL_TEST_FLAG, false)) {
					break;
				}
			case STATE_INSERT:

				NoteEditorEditModeFragment editFrag = new NoteEditorEditModeFragment();
				Utils.addFragment(this, editFrag, NOTE_EDITOR_X_VIEW_FRAGMENT,
						R.id.note_editor_activity_content_fragment_place_holder, true, false);

				break;

			case STATE_VIEW:

				Utils.addFragment(this, new NoteEditorViewModeFragment(), NOTE_EDITOR_X_VIEW_FRAGMENT,
						R.id.note_editor_activity_content_fragment_place_holder, true, false);

				break;
			}
		}

		// read the doodle path of the note
		Intent intent = getIntent();
		if (null != intent) {
			// Only the doodle_path column is queried. A null or empty value leaves mDoodleUri
			// null. This runs on every create, recreation included, so mDoodleUri is reloaded from
			// the stored note.
			mNoteUri = intent.getData();
			if (null != mNoteUri) {
				final String[] colums = { "doodle_path" };
				Cursor cursor = getContentResolver().query(mNoteUri, colums, null, null, null);
				// The cursor is closed on both the found and the not-found path.
				if (null != cursor && 0 != cursor.getCount() && cursor.moveToFirst()) {
					String uriStr = cursor.getString(0);
					if (!TextUtils.isEmpty(uriStr)) {
						mDoodleUri = Uri.parse(uriStr);
					} else {
						mDoodleUri = null;
					}
					cursor.close();
				} else if (null != cursor) {
					cursor.close();
				}
			}
		}


        //add sounds 
		mSoundPoolMap = new HashMap<Integer, Integer>();
			// At most two streams play at once, on the music stream.
			mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,0);
			intiSoundPoolData();
	}
	
	private void intiSoundPoolData(){
	}
	
	public void playSounds(){
	}

	/**
	 * Branch order decides the outcome. Example: empty text and no doodle fragment gives the first
	 * branch, which shows a toast and leaves edit without saving. An unchanged note in edit mode
	 * also just leaves. A changed, non-empty doodle is saved first, and the note is saved later in
	 * onContentSaved once that save reports success. Everything else saves the note directly.
	 */
	public void onSaveClick() {
		if (mState == STATE_EDIT || mState == STATE_INSERT) {

			NoteEditorEditModeFragment noteEditor = (NoteEditorEditModeFragment) Utils
					.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);

			if (noteEditor != null) {

				boolean isDoodleChanged = false;				
				DoodleViewFragment doodleFragment = (DoodleViewFragment) Utils.getFragmentByTag(
						this, NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
				boolean isEmptyNote = noteEditor.isEmptyNote();				
				boolean isEmptyDoodle = doodleFragment == null || doodleFragment.isEmptyDoodle();
				 
				// A dirty doodle counts only if the note had a stored doodle or the canvas is not
				// empty. Example: mDoodleUri null, user draws then clears: dirty but empty, so not
				// changed.
				if (doodleFragment != null && doodleFragment.isDirty()
						&& (mDoodleUri != null || !isEmptyDoodle)) {
					isDoodleChanged = true;
				} else {
					isDoodleChanged = false;
				}

				if (isEmptyDoodle && isEmptyNote) {
					NotesNotificationManager.showToast(mContext, NotesNotificationManager.NOTIF_EMPTY_NOTE, Toast.LENGTH_LONG);
					doneEdit(mNoteUri);
				} else if (mState == STATE_EDIT && !isDoodleChanged && noteEditor.nothingChanged()) {
					NotesNotificationManager.showToast(mContext, NotesNotificationManager.NOTIF_UNCHANGED_NOTE, Toast.LENGTH_LONG);
					doneEdit(mNoteUri);
				} else if (!isEmptyDoodle && isDoodleChanged) {
					// must save the doodle edit
					doodleFragment.save(mDoodleUri);
				} else {
					NoteSaveMethod saveDelegate = new NoteSaveMethod(this);
					Uri noteUri = saveDelegate.saveNote(noteEditor, this);
					doneEdit(noteUri);
				}

				// The keyboard is hidden whichever branch ran.
				Utils.hideSoftKeyboard(this, this.getWindow().getDecorView());
			}
		}
	}

	public void onCancelClick() {
		responseToCancel();
	}

	/**
	 * Uses the same change test as onSaveClick, then lets NoteSaveMethod.cancel handle discarding;
	 * the callback hides the keyboard, clears a deleted voice that differs from the original, and
	 * calls doneEdit(null), which finishes an insert or returns an edit to view mode.
	 */
	private void responseToCancel() {
		if (mState == STATE_EDIT || mState == STATE_INSERT) {

			Fragment f = Utils.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);
			if (f != null && f instanceof NoteEditorEditModeFragment) {
				NoteEditorEditModeFragment noteFragment = (NoteEditorEditModeFragment) f;
				if (noteFragment != null) {
					DoodleViewFragment doodleFragment = (DoodleViewFragment) Utils
							.getFragmentByTag(this, NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
					boolean isEmptyDoodle = doodleFragment == null || doodleFragment.isEmptyDoodle();
					boolean isDoodleChanged = doodleFragment != null && doodleFragment.isDirty() && (mDoodleUri != null || !isEmptyDoodle);
					boolean hasChanges = isDoodleChanged || !noteFragment.nothingChanged();
					final Uri deletedUri = getDeletedVoiceUri();
					final Uri originalUri = getOriginVoiceUri();
					NoteSaveMethod nsd = new NoteSaveMethod(this);
					mDeleteDialog = nsd.cancel(mState == STATE_INSERT, hasChanges,
							noteFragment.getVoiceUri(), getDoodleUri(), deletedUri, originalUri,
							new NoteSaveMethod.CleanUpWhenDiscard() {
								@Override
								public void onCleanUp() {
									Utils.hideSoftKeyboard(NoteEditorActivity.this,
											NoteEditorActivity.this.getWindow().getDecorView());
									if (deletedUri != null
											&& !deletedUri.equals(originalUri)) {
										Utils.clearRes(mContext, deletedUri);
									}
									doneEdit(null);
								}
							});
				}
			}
		}
	}

	@Override
	protected void onResume() {

		// The flag is cleared first so the showDoodleEditor call below can commit; that call still
		// does nothing unless the text fragment is an edit fragment and the flag differs from
		// VISIBLE.
		mInSavedInstance = false;
		Utils.hideSoftKeyboard(this, this.getWindow().getDecorView());
		showDoodleEditor(new Pair<Boolean, Uri>(false, null), DOODLE_SHOW_FLAG_VISIBLE);

		Fragment editorFagment = Utils.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);
		if (editorFagment != null && editorFagment instanceof NoteEditorEditModeFragment) {
			((NoteEditorEditModeFragment) editorFagment).setTextFocusable(false);
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While the doodle is on top at stop, it is told to keep its drawable size, the same
		// setting used whenever the text editor covers it.
		if (mDoodleShowFlag == NoteEditorActivity.DOODLE_SHOW_FLAG_VISIBLE) {
			Fragment fragment = Utils.getFragmentByTag(this,
					NoteEditorActivity.NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
			if (fragment != null && fragment instanceof DoodleViewFragment) {
				((DoodleViewFragment) fragment).setIsKeepViewDrawableSize(true);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mInSavedInstance = true;
		super.onSaveInstanceState(outState);
		// Saved here and restored in onCreate.
		outState.putInt(KEY_STATE, mState);
		outState.putInt(KEY_DOODLE_STATE, mDoodleShowFlag);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void switchToEditMode() {

		// Ignored unless in view mode with state not saved. The intent action is set to
		// ACTION_EDIT to match the new mode. The flag is set to INVISIBLE directly, not through
		// showDoodleEditor.
		if (STATE_VIEW == mState && !mInSavedInstance) {

			mState = STATE_EDIT;
			getIntent().setAction(Intent.ACTION_EDIT);

			setupActionTitle(false);

			@SuppressWarnings("unchecked")
			Pair<Boolean, DoodleViewFragment> ret = retrieveDoodleFragment(new Pair<Boolean, Uri>(true,
					getDoodleUri()), false);
			boolean isNewDoodleFragment = ret.first;
			DoodleViewFragment doodleFragment = ret.second;
			// Only a newly created doodle fragment needs adding; an existing one is already
			// registered under its tag.
			if (isNewDoodleFragment) {
				Utils.addFragment(this, doodleFragment, NOTE_EDITOR_DOODLE_VIEW_FRAGMENT,
						R.id.note_editor_activity_content_fragment_place_holder, false, false);
			}

			mDoodleShowFlag = DOODLE_SHOW_FLAG_INVISIBLE;
			
			NoteEditorEditModeFragment editFrag = new NoteEditorEditModeFragment();
			Utils.addFragment(this, editFrag, NOTE_EDITOR_X_VIEW_FRAGMENT,
					R.id.note_editor_activity_content_fragment_place_holder, true, false);

		}
	}

	/**
	 * Reuses the tagged doodle fragment or makes a new one, and reports which in first so callers
	 * know to add it. Keep-size is on except in insert mode. The URI is applied only when
	 * doodleUri.first is true, so (false, null) keeps the current one.
	 */
	private Pair<Boolean, DoodleViewFragment> retrieveDoodleFragment(Pair<Boolean, Uri> doodleUri,
			boolean topVisible) {

		DoodleViewFragment doodleFragment = (DoodleViewFragment) Utils.getFragmentByTag(
				NoteEditorActivity.this, NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
		boolean isNewDoodleFragment = false;
		if (doodleFragment == null) {
			doodleFragment = new DoodleViewFragment();
			isNewDoodleFragment = true;
		}

		doodleFragment.setIsKeepViewDrawableSize(mState != STATE_INSERT);
		doodleFragment.setTopButtonsVisible(topVisible);
		if (doodleUri.first) {
			doodleFragment.setUri(doodleUri.second);
		}
		return new Pair<Boolean, DoodleViewFragment>(isNewDoodleFragment, doodleFragment);
	}

	@Override
	public void doneEdit(Uri uri) {
		boolean isViewStateActive = true;
		// The doodle layer is always removed first; this only acts while the text fragment is
		// still an edit fragment.
		showDoodleEditor(new Pair<Boolean, Uri>(false, null), DOODLE_SHOW_FLAG_GONE);
		switch (mState) {
		// Insert finishes the activity; edit returns to view mode with a fresh view fragment
		// unless state is saved; view mode only drops the doodle.
		case STATE_INSERT:
			isViewStateActive = false;
			break;
		case STATE_EDIT:
			mState = STATE_VIEW;
			setupActionTitle(false);
			if (!mInSavedInstance) {
				Utils.replaceFragment(this, new NoteEditorViewModeFragment(),
						NOTE_EDITOR_X_VIEW_FRAGMENT,
						R.id.note_editor_activity_content_fragment_place_holder);
			}
			break;
		}

		if (!isViewStateActive) {
			finish();
			return;
		}
	}

	@Override
	public boolean hasVoiceGuiItem() {
		// True only when the voice container exists and is VISIBLE.
		View voice = findViewById(R.id.note_eidtor_bottom_voice_container);
		if (voice == null) {
			return false;
		}
		if (voice.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back in edit or insert mode goes through the discard flow; view mode uses default back
		// handling.
		if (mState == STATE_EDIT || mState == STATE_INSERT) {
			responseToCancel();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void updateDoodle(Uri doodleUri) {
		mDoodleUri = doodleUri;
	}

	public void showDoodleEditor(Pair<Boolean, Uri> doodleUri, int doodleShowFlag) {

		// A repeated flag, saved state or a non-edit text fragment returns early without changing
		// mDoodleShowFlag. Otherwise the flag is recorded before any transaction.
		if (doodleShowFlag == mDoodleShowFlag) {
			return;
		}

		if (mInSavedInstance) {
			return;
		}
		

		Fragment f = Utils.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);

		if (!(f instanceof NoteEditorEditModeFragment)) {
			return;
		}

		NoteEditorEditModeFragment noteEditor = (NoteEditorEditModeFragment) f;
		mDoodleShowFlag = doodleShowFlag;
		switch (doodleShowFlag) {

		case DOODLE_SHOW_FLAG_GONE: {
			Utils.removeFragment(NoteEditorActivity.this, NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
		}
			break;
		// The text editor is brought to the top with its cursor shown, and the doodle fragment
		// gets hidden top buttons and kept drawable size.
		case DOODLE_SHOW_FLAG_INVISIBLE: {
			DoodleViewFragment doodleFragment = (DoodleViewFragment) Utils.getFragmentByTag(this,
					NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
			if (doodleFragment == null) {
				doodleFragment = retrieveDoodleFragment(
						new Pair<Boolean, Uri>(true, getDoodleUri()), false).second;
			}
			if (doodleFragment != null) {
				doodleFragment.setTopButtonsVisible(false);
				doodleFragment.setIsKeepViewDrawableSize(true);
				if (noteEditor != null) {
					Utils.setToTopFragment(this, noteEditor);
				}
			}

			if (noteEditor != null) {
				noteEditor.showCursor();
			}
		}
			break;
		case DOODLE_SHOW_FLAG_VISIBLE: {

			// The keyboard is hidden and the doodle fragment is fetched with top buttons shown and
			// the given URI pair. A new fragment is added; an existing one is brought to the top.
			// The text cursor is then hidden.
			Utils.hideSoftKeyboard(this, this.getWindow().getDecorView());

			@SuppressWarnings("unchecked")
			Pair<Boolean, DoodleViewFragment> ret = retrieveDoodleFragment(doodleUri, true);
			boolean isNewDoodleFragment = ret.first;
			DoodleViewFragment doodleFragment = ret.second;
			// In insert mode retrieveDoodleFragment turns keep-size off, so a dirty doodle has it
			// turned back on here.
			if (mState == STATE_INSERT && doodleFragment.isDirty()) {
				doodleFragment.setIsKeepViewDrawableSize(true);
			}
			if (isNewDoodleFragment) {
				Utils.addFragment(NoteEditorActivity.this, doodleFragment,
						NOTE_EDITOR_DOODLE_VIEW_FRAGMENT,
						R.id.note_editor_activity_content_fragment_place_holder, false, false);
			} else {
				Utils.setToTopFragment(this, doodleFragment);
			}
			noteEditor.hideCursor();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onContentSaved(int resultCode, int type, Uri uri) {
		if (type == NoteContentSaveResultListener.TYPE_DOODLE) {
			if (resultCode == NoteContentSaveResultListener.RESULT_OK) {
				// Stored before the note is saved, so getDoodleUri already returns the new doodle
				// URI during that save. Failed doodle saves leave the editor open.
				mDoodleUri = uri;
				NoteEditorEditModeFragment noteEditor = (NoteEditorEditModeFragment) Utils
						.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);
				if (noteEditor != null) {
					NoteSaveMethod saveDelegate = new NoteSaveMethod(this);
					Uri noteUri = saveDelegate.saveNote(noteEditor, this);
					doneEdit(noteUri);
				}

				// The FileContentChangeEvent carries the doodle URI, not the note URI.
				FileContentChangeEvent event = new FileContentChangeEvent();
				event.mUri = uri;
				
				GlobalEventCenter.getInstance().sendEvent(event);
			}
		}
	}

	@Override
	public Uri getDoodleUri() {
		return mDoodleUri;
	}

	@Override
	public boolean isEmptyDoodle() {
		DoodleViewFragment doodleFragment = (DoodleViewFragment) Utils.getFragmentByTag(this,
				NOTE_EDITOR_DOODLE_VIEW_FRAGMENT);
		// No doodle fragment counts as an empty doodle.
		return doodleFragment == null ? true : doodleFragment.isEmptyDoodle();
	}

	private Uri getDeletedVoiceUri() {
		// Null unless the text fragment is an edit fragment.
		Uri deletedUri = null;
		Fragment f = Utils.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);

		if (f != null && f instanceof NoteEditorEditModeFragment) {
			deletedUri = ((NoteEditorEditModeFragment) f).getDeletedVoiceUri();
		}

		return deletedUri;
	}

	private Uri getOriginVoiceUri() {
		// Null unless the text fragment is an edit fragment; compared with the deleted voice URI
		// before clearing resources.
		Uri originUri = null;
		Fragment f = Utils.getFragmentByTag(this, NOTE_EDITOR_X_VIEW_FRAGMENT);

		if (f != null && f instanceof NoteEditorEditModeFragment) {
			originUri = ((NoteEditorEditModeFragment) f).getOriginVoiceUri();
		}

		return originUri;
	}

	public Uri getBackgroundUri() {
		return mBackGroundUri;
	}

	public void setBackgroundUri(Uri backgroundUri) {
		mBackGroundUri = backgroundUri;
	}
}
