/*
 * Shows the notes of one account as a grid or a list inside a swappable fragment, and feeds that
 * fragment a cursor from a CursorLoader on NoteProvider. Every change to the account, sort order,
 * search filter or view mode restarts the same loader, and onLoadFinished hands the new cursor to
 * whatever fragment currently holds the NOTE_LIST_X_VIEW_FRAGMENT tag. The view mode is restored
 * from the saved bundle or the default preferences, and it is saved back to both. On each resume,
 * notes outside the default account that have a positive usn but a missing attachment file get
 * their usn reset to zero on a background thread.
 */
package com.melrivik.notebook;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.melrivik.notebook.event.GlobalEventCenter;

import java.io.File;
import java.util.ArrayList;

import poc.cnt.xmj;

/**
 * Acts as the loader callback for LOADER_ID; the fragment under NOTE_LIST_X_VIEW_FRAGMENT must
 * implement OnCursorChangedListener to receive the results.
 */
public class NotesListActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = NotesListActivity.class.getSimpleName();

    private static final boolean DEBUG = false;

    private static final int DEFAULT_LOCAL_ID = 1;

    public static final String KEY_NOTES_SORT_ORDER = "notes_list_sort_order";

    public static final int NOTES_VIEW_STATE_GRIDVIEW = 0;

    public static final int NOTES_VIEW_STATE_LISTVIEW = 1;

    private static final String KEY_NOTES_VIEW_STATE = "notes_view_state";

    public static final String NOTE_LIST_X_VIEW_FRAGMENT = "NoteListXViewFragment";

    public static final String NOTE_LIST_KEY_IDLIST = "id_list";

    /**
     * Sort id passed to Utils.mapNotesOrderToStringFromId to build the ORDER BY clause;
     * notesSortOrderChanged replaces it.
     */
    private int mSortOrder = 2;

    /**
     * Only NOTES_VIEW_STATE_GRIDVIEW and NOTES_VIEW_STATE_LISTVIEW select a fragment; doSwitch
     * toggles between them.
     */
    private int mNotesViewState = NOTES_VIEW_STATE_GRIDVIEW;

    /**
     * Account whose notes the loader selects; refreshDisplay overwrites it.
     */
    private int mCurrentAccount = DEFAULT_LOCAL_ID;

    static final String[] PROJECTION = new String[] { "_id", "meta_info", "title",
            "body", "doodle_path", "voice_path", "background",
            "modified", "usn" };

    /**
     * Each index is a position in PROJECTION, so reordering PROJECTION requires renumbering these.
     */
    static final int // projection index
    PROJECTION_ID = 0,
    PROJECTION_META_INFO = 1,
    PROJECTION_TITLE = 2,
    PROJECTION_BODY = 3,
    PROJECTION_DOODLE_PATH = 4,
    PROJECTION_VOICE_PATH = 5,
    PROJECTION_BACKGROUND = 6,
    PROJECTION_MODIFIED_DATE = 7,
    PROJECTION_USN = 8;

    private static final int LOADER_ID = 0;

    private DelayedOperations mDelayedOperations;

    private boolean mSearchMode = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notes_list_activity);
        ActionBar ab = getActionBar();
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.note_header_bg));
        ab.setCustomView(R.layout.action_bar_custom_view);
        ViewGroup av = (ViewGroup) ab.getCustomView();
        ViewGroup cv = (ViewGroup) av.findViewById(R.id.account_spinner_container);
        cv.setVisibility(ViewGroup.VISIBLE);

        // Pending view switches are posted through this wrapper around the main-thread handler,
        // which lets onStop drop them.
        mDelayedOperations = new DelayedOperations(Utils.getMainThreadHandler());

        restoreLastSession(savedInstanceState);
        // Called last in onCreate, after the first fragment has been added, with this activity as
        // its argument.
        xmj.hwnda(NotesListActivity.this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the current account to 100 and restarts the loader, so each resume reloads the list
        // for that account.
        refreshDisplay(NoteProvider.LOCAL_ACCOUNT_ID);

        Intent intent = getIntent();
        Uri data = intent.getData();
        // Without data, the intent falls back to the provider's content URI, so later readers of
        // getIntent().getData() never see null after the first resume.
        if (null == data) {
            data = NoteProvider.CONTENT_URI;
            intent.setData(data);
        }

        updateUsn();
    }

    private static final int USN_RESET_NUMBER = 0;

    private UpdateUsnTask mUpdateUsnTask = null;

    /**
     * Resets usn to USN_RESET_NUMBER, one update per id collected by updateUsn into
     * mUpdateUsnList, so the list must be filled before the task is made.
     */
    private class UpdateUsnTask extends AsyncTask<Void, Void, String> {

        // A copy, so a later updateUsn refilling mUpdateUsnList leaves this run's ids alone.
        private final ArrayList<Integer> mIds = new ArrayList<Integer>(mUpdateUsnList);

        @Override
        protected String doInBackground(Void... params) {
            for (int i = 0; i < mIds.size(); ++i) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("usn", USN_RESET_NUMBER);

                // Builds a clause such as "_id=42" from the integer id, so no selection arguments
                // are needed.
                String where = "_id" + "=" + String.valueOf(mIds.get(i));
                getContentResolver().update(NoteProvider.CONTENT_URI, updateValues, where, null);
            }
            return null;
        }

    }

    private ArrayList<Integer> mUpdateUsnList = new ArrayList<Integer>();

    /**
     * Scans every note outside DEFAULT_LOCAL_ID on the calling thread and collects the ids that
     * needUpdateUsn accepts; the background task is started only when at least one id was
     * collected. The cursor is closed whether or not any rows came back.
     */
    private void updateUsn() {
        mUpdateUsnList.clear();
        Cursor cursor = getContentResolver().query(NoteProvider.CONTENT_URI, PROJECTION,
                "account_id" + "<>" + DEFAULT_LOCAL_ID, null, null);
        if (cursor != null) {
            int cursorSize = cursor.getCount();
            if (cursorSize > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursorSize; ++i) {
                    String metaInfoStr = cursor.getString(PROJECTION_META_INFO);
                    int noteid = cursor.getInt(PROJECTION_ID);
                    int usn = cursor.getInt(PROJECTION_USN);

                    // The HTML body path lives inside the meta_info string, while the voice and
                    // doodle paths are plain columns.
                    NoteMetaInfo nmInfo = new NoteMetaInfo(metaInfoStr);
                    String htmlBodyPathname = nmInfo.getHtmlBodyPathname();
                    String voiceUri = cursor.getString(PROJECTION_VOICE_PATH);
                    String doodleUri = cursor.getString(PROJECTION_DOODLE_PATH);

                    if (needUpdateUsn(htmlBodyPathname, voiceUri, doodleUri, usn)) {
                        mUpdateUsnList.add(noteid);
                    }
                    cursor.moveToNext();
                }

                if (mUpdateUsnList.size() > 0) {
                    mUpdateUsnTask = new UpdateUsnTask();
                    mUpdateUsnTask.execute();
                }

            }
            cursor.close();
        }
    }

    /**
     * Returns false for a usn of zero or less, when external storage is not mounted, or when all
     * three paths are empty; otherwise true if any non-empty path names a missing file. For
     * example, usn 5, an existing HTML file and a voice path whose file is gone gives true.
     */
    private boolean needUpdateUsn(String html, String voice, String doodle, int usn) {
        if (usn <= 0) {
            return false;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        if (TextUtils.isEmpty(html) && TextUtils.isEmpty(voice) && TextUtils.isEmpty(doodle)) {
            return false;
        }
        return fileNotExists(html) || fileNotExists(voice) || fileNotExists(doodle);
    }

    private static final String URI_SCHEMA_FILE = "file";

    private boolean fileNotExists(String uriStr) {
        boolean b = false;
        if (!TextUtils.isEmpty(uriStr)) {
            Uri tempUri = Uri.parse(uriStr);
            File file = null;
            if (URI_SCHEMA_FILE.equals(tempUri.getScheme())) {
                file = new File(tempUri.getPath());
            } else {
                file = new File(uriStr);
            }
            if (!file.exists()) {
                b = true;
            }
        }
        return b;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Drops every queued operation, so a view switch posted just before the activity stops
        // does not run.
        mDelayedOperations.removeCallbacks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Persists the view mode so that a fresh launch without a saved bundle reopens in the same
        // mode.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(KEY_NOTES_VIEW_STATE, mNotesViewState).apply();
        GlobalEventCenter.getInstance().cleanEventListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_NOTES_VIEW_STATE, mNotesViewState);
    }

    private void restoreLastSession(Bundle savedInstanceState) {
        // The instance bundle wins over the preference, so a recreated activity keeps its own mode
        // even if another instance saved a different one.
        if (null != savedInstanceState) {
            mNotesViewState = savedInstanceState.getInt(KEY_NOTES_VIEW_STATE, NOTES_VIEW_STATE_GRIDVIEW);
        } else {
            mNotesViewState = PreferenceManager.getDefaultSharedPreferences(this).getInt(KEY_NOTES_VIEW_STATE,
                    NOTES_VIEW_STATE_GRIDVIEW);
        }

        // Values above the list mode fall back to grid; a negative value is kept, and
        // createNotesViewFragment then returns null, so no fragment is added.
        if (mNotesViewState > NOTES_VIEW_STATE_LISTVIEW) {
            mNotesViewState = NOTES_VIEW_STATE_GRIDVIEW;
        }

        Fragment initialFragment = createNotesViewFragment(mNotesViewState);
        if (null != initialFragment) {
            Utils.addFragment(this, initialFragment, NOTE_LIST_X_VIEW_FRAGMENT, R.id.notes_activity_notes_fragment,
                    true, false);
        }
    }

    /**
     * Returns null for any type other than the two view-state constants.
     */
    private Fragment createNotesViewFragment(int fragmentType) {
        Fragment fragment = null;
        if (NOTES_VIEW_STATE_GRIDVIEW == fragmentType) {
            fragment = new NotesListGridViewFragment();
        } else if (NOTES_VIEW_STATE_LISTVIEW == fragmentType) {
            fragment = new NotesListListViewFragment();
        }
        return fragment;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.notes_list_activity_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepared = false;

        final MenuItem viewChanger = menu.findItem(R.id.menu_notes_list_activity_view_changer);
        // The icon shows the mode a tap will switch to: the list icon while in grid mode and the
        // grid icon while in list mode.
        if (NOTES_VIEW_STATE_GRIDVIEW == mNotesViewState) {
            viewChanger.setIcon(R.drawable.notes_action_bar_list_view);
        } else if (NOTES_VIEW_STATE_LISTVIEW == mNotesViewState) {
            viewChanger.setIcon(R.drawable.notes_action_bar_grid_view);
        }

        final Resources res = getResources();
        if (null != res) {
            prepared = super.onPrepareOptionsMenu(menu);
        }

        return prepared;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_notes_list_activity_add:
            // Opens the editor with ACTION_INSERT and no data URI.
            startActivity(new Intent(Intent.ACTION_INSERT, null, NotesListActivity.this, NoteEditorActivity.class));
            break;
        case R.id.menu_notes_list_activity_view_changer:
            switchFragment();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void switchFragment() {
        // Removing the runnable before posting it means several quick taps leave one pending
        // switch instead of several.
        mDelayedOperations.removeCallbacks(mRefreshRunnable);
        mDelayedOperations.post(mRefreshRunnable);
    }

    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            doSwitch();
        }
    };

    /**
     * Flips the mode, installs the matching fragment under the shared tag, and restarts the loader
     * so the new fragment receives a cursor through onLoadFinished.
     */
    private void doSwitch() {
        Fragment fragment = null;

        if (NOTES_VIEW_STATE_LISTVIEW == mNotesViewState) {
            fragment = createNotesViewFragment(NOTES_VIEW_STATE_GRIDVIEW);
            mNotesViewState = NOTES_VIEW_STATE_GRIDVIEW;
        } else if (NOTES_VIEW_STATE_GRIDVIEW == mNotesViewState) {
            fragment = createNotesViewFragment(NOTES_VIEW_STATE_LISTVIEW);
            mNotesViewState = NOTES_VIEW_STATE_LISTVIEW;
        }

        if (null != fragment) {
            Utils.addFragment(this, fragment, NOTE_LIST_X_VIEW_FRAGMENT, R.id.notes_activity_notes_fragment, true,
                    false);
            refreshFragmentData();
        }
    }

    private void refreshFragmentData() {
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    private String mCurFilter;

    private SearchView mSearchView;

    /**
     * Submitting only hides the keyboard and clears focus; filtering happens on each text change
     * while mSearchMode is true.
     */
    SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
        @SuppressLint("InlinedApi")
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (null != mSearchView) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (null != imm) {
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                }
                mSearchView.clearFocus();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchMode) {
                // An empty query becomes null, which makes onCreateLoader drop the LIKE clause and
                // show every undeleted note of the account.
                mCurFilter = TextUtils.isEmpty(newText) ? null : newText;
                getLoaderManager().restartLoader(LOADER_ID, null, NotesListActivity.this);
            }
            return false;
        }
    };

    /**
     * Expanding the search action enters search mode; collapsing it leaves search mode and
     * reloads the list with the filter cleared.
     */
    MenuItem.OnActionExpandListener mActionExpandListener = new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
            mSearchMode = true;
            return true;
        }

        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
            mCurFilter = "";
            mSearchMode = false;
            getLoaderManager().restartLoader(LOADER_ID, null, NotesListActivity.this);
            return true;
        }
    };

    /**
     * Builds the selection from mCurrentAccount, the deleted flag and the optional filter. With
     * account 100 and filter "abc" the clause is "account_id=100 AND deleted= 0 AND (title LIKE ?
     * ESCAPE '\' OR body LIKE ? ESCAPE '\')", and both arguments are "%abc%". Any id other than
     * LOADER_ID returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String orderby = Utils.mapNotesOrderToStringFromId(this, mSortOrder);
        if (id == LOADER_ID) {
            String where = "account_id" + '=' + mCurrentAccount;
            final String[] whereArgs;
            if (null != mCurFilter) {
                where += " AND " + "deleted" + "= 0"
                        + " AND (" + "title" + " LIKE ? ESCAPE '\\'" + " OR "
                        + "body" + " LIKE ? ESCAPE '\\'" + ")";
                whereArgs = new String[] { '%' + mCurFilter + '%', '%' + mCurFilter + '%' };
            } else {
                where += " AND " + "deleted" + "= 0";
                whereArgs = null;
            }

            // Stores every part of the query in the shared LastQueryStatment instance before the
            // loader is created from the same values.
            final LastQueryStatment lastQuery = LastQueryStatment.getInstance();
            lastQuery.mUri = NoteProvider.CONTENT_URI;
            lastQuery.mProjections = PROJECTION;
            lastQuery.mWhere = where;
            lastQuery.mWhereArgs = whereArgs;
            lastQuery.mOrderBy = orderby;

            return new CursorLoader(this, NoteProvider.CONTENT_URI, lastQuery.mProjections, where, whereArgs, orderby);

        } else {
            return null;
        }
    }

    public interface OnCursorChangedListener {
        void onCursorChanged(Cursor c);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cast assumes the tagged fragment implements OnCursorChangedListener; a fragment that
        // does not would throw ClassCastException here.
        final OnCursorChangedListener cursorChanged = (OnCursorChangedListener) Utils.getFragmentByTag(this,
                NOTE_LIST_X_VIEW_FRAGMENT);
        if (cursorChanged != null) {
            cursorChanged.onCursorChanged(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final OnCursorChangedListener cursorChanged = (OnCursorChangedListener) Utils.getFragmentByTag(this,
                NOTE_LIST_X_VIEW_FRAGMENT);
        if (cursorChanged != null) {
            // Passing null tells the fragment to release the cursor the loader is about to close.
            cursorChanged.onCursorChanged(null);
        }
    }

    /**
     * Stores the new sort id and restarts the loader so onCreateLoader reads it into the ORDER BY
     * clause.
     */
    public void notesSortOrderChanged(int sortId) {
        mSortOrder = sortId;
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

    /**
     * Switches the list to another account and reloads; onResume calls it with 100 each time the
     * activity returns to the foreground.
     */
    public void refreshDisplay(int account_id) {
        mCurrentAccount = account_id;
        getLoaderManager().restartLoader(LOADER_ID, null, this);
    }

}
