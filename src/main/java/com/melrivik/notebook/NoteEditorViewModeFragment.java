/*
 * Shows one stored note read-only and lets the user move to the previous or next note, tick
 * checklist items, delete the note or share a screenshot of it. A note row is read from the
 * content provider through retrivingData, and bindAppropriateBody then shows it either as a plain
 * or checklist body or as an HTML file loaded into a WebView. Worker threads load the list of note
 * ids and decode doodle pictures, and they hand results to mHandler, which applies them on the
 * main thread. mUri, mNoteID, mIds and mCurrentIdIndex hold the position shared by the navigation,
 * save, delete and checklist paths. A media broadcast receiver reloads the current note whenever
 * storage is mounted.
 */
package com.melrivik.notebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrivik.notebook.components.HorizontolGestureDetector;
import com.melrivik.notebook.components.TextWithCheckList;
import com.melrivik.notebook.utils.ScreenShot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Needs a host activity that implements ViewModeActions. Horizontal flings on the text body arrive
 * here through onHorizontolFling.
 */
public class NoteEditorViewModeFragment extends Fragment implements
        HorizontolGestureDetector.OnHorizontolFlingListener {

    /**
     * Message codes for mHandler. Worker threads and the checklist listener post them so that
     * their work runs on the thread that created the handler.
     */
    private static final int MSG_ALL_IDS_UPDATED = 0;
    private static final int MSG_CONTENT_LOADED = 1;
    private static final int MSG_UPDATE_CHECKLIST = 2;
    private static final int MSG_SET_DOODLE_PIC = 3;
    /**
     * Column indexes into PROJECTION; each one must keep matching the position of its column name
     * in that array.
     */
    private static final int PROJECTION_ID = 0;
    private static final int PROJECTION_TITLE = 1;
    private static final int PROJECTION_BODY = 2;
    private static final int PROJECTION_DOODLE_PATH = 3;
    private static final int PROJECTION_VOICE_PATH = 4;

    private static final int PROJECTION_BACKGROUND = 7;
    private static final int PROJECTION_META_INFO = 8;

    /**
     * Column order fixes the PROJECTION_* indexes above, for example "background" at 7 and
     * "meta_info" at 8.
     */
    private static final String[] PROJECTION = new String[] { "_id",
            "title", "body", "doodle_path",
            "voice_path", "sync_uid", "modified",
            "background", "meta_info", };

    /**
     * Bundle keys for the checklist-update message; MSG_UPDATE_CHECKLIST skips the write unless
     * both values are present and non-empty.
     */
    private static final String KEY_FOR_HANDLER_NOTE_URI = "KEY_FOR_HANDLER_NOTE_URI";
    private static final String KEY_FOR_HANDLER_NOTE_META_INFO_STR = "KEY_FOR_HANDLER_NOTE_META_INFO_STR";
    /**
     * Keys for onSaveInstanceState; onActivityCreated reads the same keys to rebuild the view
     * without querying the provider.
     */
    private static final String KEY_NOTE_ID = "NoteEditorViewModeFragment_note_id";
    private static final String KEY_TITLE = "NoteEditorViewModeFragment_KeyTitle";
    private static final String KEY_BODY = "NoteEditorViewModeFragment_KeyBody";
    private static final String KEY_DOODLE = "NoteEditorViewModeFragment_KeyDoodle";
    private static final String KEY_VOICE = "NoteEditorViewModeFragment_KeyVoice";
    private static final String KEY_META_DATA_INFO = "NoteEditorViewModeFragment_KeyMetaDataInfo";
    private static final String KEY_BACKGROUND = "NoteEditorViewModeFragment_Background";
    private static final String KEY_URI = "NoteEditorViewModeFragment_uri";

    private static final boolean DEBUG = false;

    private static final String TAG = NoteEditorViewModeFragment.class
            .getSimpleName();
    private TextView mTitle;
    private TextWithCheckList mBody;
    private WebView mBodyWebView;
    private ImageView mDoodle;

    /**
     * Row id of the note on screen, taken from the cursor's _id column; the delete action removes
     * this id.
     */
    private long mNoteID;
    private Uri mUri;
    private String mBackgroundImg;

    private ViewModeActions mViewModeActions;

    /**
     * Ids of all notes as strings, in the order given by the last list query; previous/next
     * navigation walks this list.
     */
    private volatile ArrayList<String> mIds;
    /**
     * Position of mNoteID in mIds. It is set to -1 by MSG_ALL_IDS_UPDATED when the id is not in
     * the list.
     */
    private int mCurrentIdIndex = 0;
    /**
     * Written to the saved state when non-null and cleared on unmount, eject and destroy.
     */
    private Uri mVoiceUri = null;

    /**
     * Selectors for retrivingData: 0 reloads the activity's intent uri, 1 and 2 step through mIds.
     */
    private final static int GET_DATA_CURRENT = 0;
    private final static int GET_DATA_PREVIOUS = GET_DATA_CURRENT + 1;
    private final static int GET_DATA_NEXT = GET_DATA_PREVIOUS + 1;

    private GestureDetector mGestureDetector;
    private HorizontolGestureDetector mGestureDetectorListener;

    private Handler mHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast with a clear message when the host cannot receive the doodle updates sent
        // from retrivingData.
        try {
            mViewModeActions = (ViewModeActions) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ViewModeActions");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Media broadcasts carry a file: data uri, so the filter must declare the "file" scheme or
        // none of these actions would match.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // All four views must exist before onActivityCreated, because both the restore path and
        // retrivingData write into them straight away.
        View view = inflater.inflate(
                R.layout.note_editor_view_mode_fragment, container, false);
        mTitle = (TextView) view
                .findViewById(R.id.note_editor_view_mode_fragment_title);
        mBody = (TextWithCheckList) view
                .findViewById(R.id.note_editor_view_mode_fragment_body_with_checkbox);
        mBodyWebView = (WebView) view
                .findViewById(R.id.note_editor_view_mode_fragment_complex_view_board);
        mDoodle = (ImageView) view
                .findViewById(R.id.note_editor_view_mode_fragment_doodle);
        bindWidgetAction();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves what is on screen, not the provider row, so a restore shows the same text without
        // a query. The doodle path comes from the tag set on mDoodle when a picture was bound.
        outState.putString(KEY_TITLE, mTitle.getText().toString());
        outState.putString(KEY_BODY, mBody.getNoteText());
        outState.putString(KEY_META_DATA_INFO, mBody.getNoteMetaInfo()
                .toString());
        outState.putString(KEY_BACKGROUND, mBackgroundImg);
        outState.putString(KEY_URI, mUri.toString());
        outState.putLong(KEY_NOTE_ID, mNoteID);
        String doodlePath;
        // The doodle key is written only for a non-empty tag, and the restore path hides the
        // doodle view when the key is missing.
        if (!TextUtils.isEmpty(doodlePath = (String) mDoodle.getTag())) {
            outState.putString(
                    KEY_DOODLE,
                    doodlePath);
        }
        if (mVoiceUri != null) {
            outState.putParcelable(KEY_VOICE, mVoiceUri);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mIds and mHandler are created before any loading starts, because both the background id
        // query and the doodle loader use them.
        mIds = new ArrayList<String>();
        // Created on the main thread, so every message below runs there and may touch views and
        // mIds' index.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_ALL_IDS_UPDATED:
                    // Ids are stored as strings, so the long id is turned into a string to match.
                    // If the note is not in the list the index becomes -1: "previous" then does
                    // nothing and "next" moves to index 0.
                    mCurrentIdIndex = mIds.indexOf(mNoteID + "");
                    break;
                case MSG_UPDATE_CHECKLIST:
                    String noteUriStr = msg.getData().getString(
                            KEY_FOR_HANDLER_NOTE_URI, "");
                    String metaInfoStr = msg.getData().getString(KEY_FOR_HANDLER_NOTE_META_INFO_STR, "");
                    if (!TextUtils.isEmpty(noteUriStr) && !TextUtils.isEmpty(metaInfoStr)) {
                        Uri noteUri = Uri.parse(noteUriStr);
                        // The provider write runs here, on the handler's thread, after the
                        // checkbox callback has returned.
                        updateNoteMetaInfoSync(noteUri, metaInfoStr);
                    }
                    break;
                case MSG_SET_DOODLE_PIC:
                    // The drawable was decoded on a worker thread in readContentFromFile, but it
                    // can only be attached to the view here.
                    mDoodle.setImageDrawable((Drawable) msg.obj);
                    mDoodle.setVisibility(View.VISIBLE);
                    break;
                }
            }
        };

        // restore from the saved state, otherwise load the note given by the
        // intent which launched the activity.
        if (savedInstanceState != null) {
            mTitle.setText(savedInstanceState.getString(KEY_TITLE));
            mNoteID = savedInstanceState.getLong(KEY_NOTE_ID);
            mUri = Uri.parse(savedInstanceState.getString(KEY_URI));
            // change the background
            mBackgroundImg = savedInstanceState.getString(KEY_BACKGROUND);
            // Same background rule as in retrivingData. With null type and package, getIdentifier
            // needs a fully qualified "package:type/name" and returns 0 when nothing matches.
            if (!TextUtils.isEmpty(mBackgroundImg)
                    && mBackgroundImg.startsWith("content://")) {
                changeThemeBackground(Uri.parse(mBackgroundImg));
            } else {
                changeThemeBackground(NotesbackgroundMapping
                        .getBackgroundImgRes(getActivity().getResources()
                                .getIdentifier(mBackgroundImg, null, null)));
            }
            // bind the body
            String metaInfoStr = savedInstanceState
                    .getString(KEY_META_DATA_INFO);
            // The doodle is restored only when its file still exists, and the tag is set again so
            // that a later save keeps it.
            String doodle = savedInstanceState.getString(KEY_DOODLE);
            if (!TextUtils.isEmpty(doodle)) {
                Uri doodleUri = Uri.parse(doodle);
                if (Utils.fileExist(doodleUri)) {
                    setDoodleImage(doodleUri);
                    mDoodle.setTag(doodle);
                }
            } else {
                mDoodle.setVisibility(View.GONE);
            }
            // Rebuilds the checklist or HTML body from the saved title, body and meta info,
            // without touching the provider.
            bindAppropriateBody(metaInfoStr,
                    savedInstanceState.getString(KEY_TITLE),
                    savedInstanceState.getString(KEY_BODY),
                    doodle);
        } else {
            retrivingData(GET_DATA_CURRENT);
        }

        // Load the ids of all notes for previous/next navigation in the
        // background.
        GlobalThreadPool.getThreadPool().execute(new Runnable() {
            public void run() {
                updateAllNotesIDList();
            }
        });

        // The text-body touch listener reads mGestureDetector only when a touch arrives, so
        // setting it up after the body has been bound is enough.
        mGestureDetectorListener = new HorizontolGestureDetector(this);
        mGestureDetector = new GestureDetector(getActivity(),
                mGestureDetectorListener);

    }

    /**
     * Only the uri's path is used, so the doodle uri must point to a local file.
     */
    private void setDoodleImage(Uri doodle) {
        if (doodle != null) {
            String fileName = doodle.getPath();
            if (!TextUtils.isEmpty(fileName)) {
                loadDoodlePic(getActivity(), fileName);
            }
        }
    }

    /**
     * Loads the doodle picture stored in the given local file on a worker
     * thread.
     * 
     * @param activity
     * @param fileName
     */
    public void loadDoodlePic(final Activity activity, final String fileName) {
        // Does nothing when the fragment has no activity or no file name.
        if (activity == null || fileName == null) {
            return;
        }

        GlobalThreadPool.getThreadPool().execute(new Runnable() {
            public void run() {
                readContentFromFile(fileName);
            }
        });
    }

    /**
     * Reads the picture from the given local file and posts it to the handler
     * when the file is not empty.
     * 
     * @param fileName
     */
    private boolean readContentFromFile(String fileName) {
        FileInputStream fis = null;
        boolean result = false;
        if (fileName != null) {
            File file = new File(fileName);
            try {
                fis = new FileInputStream(file);
                if (fis.available() > 0) {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_SET_DOODLE_PIC;
                        msg.obj = BitmapDrawable.createFromPath(fileName);
                        mHandler.removeMessages(MSG_SET_DOODLE_PIC);
                        mHandler.sendMessage(msg);
                    }
                    result = true;
                }
            } catch (FileNotFoundException e) {
                result = false;
            } catch (IOException e) {
                result = false;
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Each checkbox toggle persists the checklist state at once, by writing the body's current
     * meta info to the note's uri.
     */
    private void bindWidgetAction() {
        mBody.addOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                updateNoteMetaInfoAsync(
                        mUri, mBody.getNoteMetaInfo()
                                .toString());
            }

        });
    }

    /**
     * Does not write itself; it queues MSG_UPDATE_CHECKLIST so that updateNoteMetaInfoSync runs
     * later from the handler. Uses mHandler and the uri passed in, so both must be set before any
     * checkbox can change.
     */
    private void updateNoteMetaInfoAsync(Uri uri, String metaInfoString) {
        Message message = Message.obtain(mHandler, MSG_UPDATE_CHECKLIST);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FOR_HANDLER_NOTE_URI, uri.toString());
        bundle.putString(KEY_FOR_HANDLER_NOTE_META_INFO_STR,
                metaInfoString);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    /**
     * Replaces only the meta_info column of the row at uri. It is skipped when the fragment is
     * detached.
     */
    private void updateNoteMetaInfoSync(Uri uri, String metaInfoString) {
        ContentValues cv = new ContentValues();
        cv.put("meta_info", metaInfoString);
        Activity activity = getActivity();
        if (activity != null && activity.getContentResolver() != null) {
            activity.getContentResolver().update(uri, cv, null, null);
        }
    }

    /**
     * Reuses the query the notes list last ran, so previous/next follow the same filter and sort
     * order the user saw. The list query's uri, filter and order are used, but the projection is
     * always this fragment's PROJECTION.
     */
    private void updateAllNotesIDList() {
        Cursor allNotesCursor;
        LastQueryStatment lastQuery = LastQueryStatment.getInstance();
        // No list query has run yet, so the shared singleton is filled with defaults, and later
        // callers will reuse them.
        if (lastQuery.mUri == null) {
            lastQuery.mUri = NoteProvider.CONTENT_URI;
            lastQuery.mProjections = PROJECTION;
            lastQuery.mWhere = "account_id=100";
            lastQuery.mWhereArgs = null;
            lastQuery.mOrderBy = Utils.mapNotesOrderToStringFromId(
                    getActivity(), 2);
        }
        allNotesCursor = getActivity().getApplicationContext()
                .getContentResolver()
                .query(lastQuery.mUri, PROJECTION, lastQuery.mWhere,
                        lastQuery.mWhereArgs, lastQuery.mOrderBy);
        // A new list is filled and then swapped in whole, so the main thread never reads a
        // half-filled one; an empty cursor leaves it empty. The handler is told only when a cursor
        // came back.
        if (mIds != null) {
            ArrayList<String> ids = new ArrayList<String>();
            if (allNotesCursor != null) {
                if (allNotesCursor.getCount() > 0) {
                    allNotesCursor.moveToFirst();
                    do {
                        ids.add(allNotesCursor.getString(allNotesCursor
                                .getColumnIndex("_id")));
                    } while (allNotesCursor.moveToNext());
                }
                allNotesCursor.close();
                mIds = ids;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_ALL_IDS_UPDATED);
                }
            }
        } else {
            if (allNotesCursor != null) {

                allNotesCursor.close();
            }
        }
    }

    /**
     * Loads one note row and binds it. For example, with mIds ["7","3","9"] and index 1,
     * GET_DATA_NEXT moves to index 2 and queries .../9; one more NEXT finds 2 < 2 false, runs no
     * query and leaves the screen as it is.
     */
    private void retrivingData(int whichData) {
        Cursor cursor = null;
        switch (whichData) {
        case GET_DATA_CURRENT:
            Intent intent = getActivity().getIntent();
            // The activity's intent data says which note to open; later navigation writes the
            // shown note back into that intent.
            mUri = intent.getData();
            cursor = getActivity().getApplicationContext().getContentResolver()
                    .query(mUri, PROJECTION, null, null, null);
            break;
        case GET_DATA_PREVIOUS:
            // At the first note, or while the index is -1, no query runs and the cursor stays
            // null.
            if (mCurrentIdIndex > 0) {
                --mCurrentIdIndex;
                // get data from content provider
                cursor = getActivity()
                        .getApplicationContext()
                        .getContentResolver()
                        .query(ContentUris.withAppendedId(
                                NoteProvider.CONTENT_URI,
                                Long.parseLong(mIds.get(mCurrentIdIndex))),
                                PROJECTION, null, null, null);

            }
            break;
        case GET_DATA_NEXT:
            if (mIds != null && mCurrentIdIndex < (mIds.size() - 1)) {
                ++mCurrentIdIndex;
                cursor = getActivity()
                        .getApplicationContext()
                        .getContentResolver()
                        .query(ContentUris.withAppendedId(
                                NoteProvider.CONTENT_URI,
                                Long.parseLong(mIds.get(mCurrentIdIndex))),
                                PROJECTION, null, null, null);
            }
            break;
        default:
            return;
        }

        // A null or empty cursor skips binding, but the options menu below is still refreshed.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
            String title = cursor.getString(PROJECTION_TITLE);
            String doodleUri = cursor.getString(PROJECTION_DOODLE_PATH);
            bindAppropriateBody(cursor.getString(PROJECTION_META_INFO), title,
                    cursor.getString(PROJECTION_BODY), doodleUri);

            // if it's showing html body currently, it will not show doodle.
            if (mBodyWebView != null
                    && mBodyWebView.getVisibility() == View.VISIBLE) {
                mDoodle.setVisibility(View.GONE);
            } else {
                // it's used for the case that it's showing TextWithCheckList.
                mTitle.setText(title);
                if (!TextUtils.isEmpty(doodleUri)
                        && Utils.fileExist(Uri.parse(doodleUri))) {
                    Uri doodle = Uri.parse(doodleUri);
                    setDoodleImage(doodle);
                    mDoodle.setTag(doodleUri);
                    // Tells the host which doodle belongs to the newly shown note, or null when
                    // there is none.
                    mViewModeActions.updateDoodle(doodle);
                } else {
                    mDoodle.setVisibility(View.GONE);
                    mViewModeActions.updateDoodle(null);
                }
            }

            // treatment of note id
            mNoteID = cursor.getLong(PROJECTION_ID);// id of note for insertion
                                                    // and other operation
            mUri = ContentUris.withAppendedId(NoteProvider.CONTENT_URI, mNoteID);
            // Storing the uri in the intent makes a later GET_DATA_CURRENT load, such as a reload
            // after a media mount, bring back this note and not the first one opened.
            getActivity().getIntent().setData(mUri);
            // the background is either a content uri or a resource name
            mBackgroundImg = cursor.getString(PROJECTION_BACKGROUND);
            if (!TextUtils.isEmpty(mBackgroundImg)
                    && mBackgroundImg.startsWith("content://")) {
                changeThemeBackground(Uri.parse(mBackgroundImg));
            } else {
                changeThemeBackground(NotesbackgroundMapping
                        .getBackgroundImgRes(getActivity().getResources()
                                .getIdentifier(mBackgroundImg, null, null)));
            }
            cursor.close();

        } else {
            // if an error occurs or u don't need the cursor anymore.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Makes onPrepareOptionsMenu run again, since the doodle item depends on which body view
        // is now visible.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * An HTML body file path in the note's meta info selects WebView mode; without one, the
     * checklist text view is used. In both modes the text body gets the body and meta info, so
     * saving and checkbox updates still have data.
     */
    private void bindAppropriateBody(String nmInfoStr, String title,
            String body, String doodlePath) {
        NoteMetaInfo nmInfo = new NoteMetaInfo(nmInfoStr);
        String htmlBodyPathname = nmInfo.getHtmlBodyPathname();
        // Without writable storage the HTML file cannot be read, so the text body is shown.
        if (TextUtils.isEmpty(htmlBodyPathname) || !Utils.isSdCardOKForWrite(getActivity(), true)) {
            mBody.setNoteTextAndMetaInfo(body, nmInfoStr);
            if (mBody.getVisibility() != View.VISIBLE) {
                mBody.setVisibility(View.VISIBLE);
            }
            if (mBodyWebView.getVisibility() != View.GONE) {
                mBodyWebView.setVisibility(View.GONE);
            }
            // Returns false so the text view still handles the touch itself after focusing and
            // feeding the fling detector.
            mBody.setOnTextTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.requestFocus();
                    mGestureDetector.onTouchEvent(event);
                    return false;
                }

            });
        } else {
            String htmlContent = null;
            File htmlFile = new File(htmlBodyPathname);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(htmlFile);
                // The file is read with one read call into a buffer sized by available(), then
                // decoded with the platform default charset.
                byte[] buffer = new byte[fis.available()];
                fis.read(buffer);
                htmlContent = composeHtmlWithTitleAndDoodle(new String(
                        buffer), title, doodlePath);
            } catch (FileNotFoundException e) {

            } catch (IOException e) {

            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {

                }
            }

            // If the file could not be read, the text body is shown in place of the WebView; the
            // title, doodle tag and text body below are updated either way.
            if (htmlContent != null) {
                mBodyWebView
                        .loadDataWithBaseURL("about:blank", htmlContent,
                                "text/html", "UTF-8", null);
                mBodyWebView.setVisibility(View.VISIBLE);
                mBody.setVisibility(View.GONE);
            } else {
                mBody.setVisibility(View.VISIBLE);
                mBodyWebView.setVisibility(View.GONE);
            }
            mTitle.setText(title);
            mDoodle.setTag(doodlePath);
            mBody.setNoteTextAndMetaInfo(body, nmInfoStr);
        }
    }

    /**
     * Inserts a centered, HTML-escaped title before the first "<en-note" and a screen-wide doodle
     * image before the first "</en-note>". For example, "<en-note>x</en-note>" with title "A&B"
     * and doodle p becomes title html + "<en-note>x" + img(src=p) html + "</en-note>". The second
     * search runs after the first insert, so its position already allows for the title. Each part
     * is added only when its marker is found.
     */
    private String composeHtmlWithTitleAndDoodle(String rawHtml, String title,
            String doodlePath) {
        StringBuffer sb = new StringBuffer(rawHtml);
        if (title != null) {
            int posToInsertTitle = sb.indexOf("<en-note");
            if (posToInsertTitle != -1) {
                String titleHtmlText = "<html><body><h3 align=\"center\">"
                        + TextUtils.htmlEncode(title) + "</h3></body></html>";
                sb.insert(posToInsertTitle, titleHtmlText);
            }
        }

        if (doodlePath != null) {
            int posToInsertDoodle = sb.indexOf("</en-note>");
            if (posToInsertDoodle != -1) {
                // The image width is the display width in pixels, so the doodle spans the whole
                // screen.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(displaymetrics);
                String doodleHtmlText = "<html><body><img src=\"" + doodlePath
                        + "\" width=\"" + displaymetrics.widthPixels
                        + "\"/></body></html>";
                sb.insert(posToInsertDoodle, doodleHtmlText);
            }
        }
        return sb.toString();
    }

    /**
     * Text colors come from the background resource, so the title and body stay readable on it.
     */
    private void changeThemeBackground(int resId) {
        getActivity().findViewById(R.id.note_eidtor_parent).setBackgroundResource(resId);
        mBody.setNoteTextColor(NotesbackgroundMapping.getTextColor(
                getActivity(), resId));
        mTitle.setTextColor(NotesbackgroundMapping.getTextColor(getActivity(),
                resId));
    }

    /**
     * Only the background changes here; the text colors keep whatever was set last. A missing
     * image is logged, and the old background stays.
     */
    private void changeThemeBackground(Uri backgroundUri) {
        Drawable backGroundDrawable;
        if (backgroundUri != null) {
            try (InputStream stream = getActivity().getContentResolver().openInputStream(
                                backgroundUri)) {
                // The empty string is only the source name passed to createFromStream.
                backGroundDrawable = BitmapDrawable.createFromStream(stream, "");
                getActivity().findViewById(R.id.note_eidtor_parent)
                        .setBackgroundDrawable(backGroundDrawable);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.note_editor_view_mode_fragment_options_menu,
                menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            MenuItem itemEdit = menu
                    .findItem(R.id.menu_notes_editor_activity_edit_mode_doodle);
            // if it's showing html body currently, it will not show doodle.
            if (mBodyWebView != null
                    && mBodyWebView.getVisibility() == View.VISIBLE) {
                itemEdit.setEnabled(false);
                itemEdit.setVisible(false);
            } else {
                itemEdit.setEnabled(true);
                itemEdit.setVisible(true);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // CLEAR_TOP returns to an existing notes list instead of opening another one on top.
            Intent intent = new Intent(getActivity(), NotesListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case R.id.menu_notes_editor_activity_view_mode_delete:
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.notebook_dlg_title_delete_txt);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(true);
            builder.setMessage(R.string.notebook_dlg_content_delete_txt);
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes only mNoteID, and only after the user confirms. The activity
                            // finishes even if no delete helper could be built.
                            NoteDeleteMaster ndm = NoteDeleteMaster.build(
                                    NoteEditorViewModeFragment.this
                                            .getActivity(),
                                    NoteDeleteMaster.LOGICALLY);
                            HashSet<Long> noteIds = new HashSet<Long>();
                            noteIds.add(mNoteID);
                            if (ndm != null) {
                                ndm.deleteNotes(noteIds);
                            }
                            getActivity().finish();
                        }
                    });
            builder.show();
            break;
        case R.id.menu_notes_editor_activity_view_mode_share:
            sendNote();
            break;

        default:
            break;
        }
        // Every branch falls through to the superclass, so its return value is the result for all
        // items.
        return super.onOptionsItemSelected(item);
    }

    // shares a screenshot of the current note.
    private void sendNote() {
        SaveImageAsyncTask task = new SaveImageAsyncTask();
        task.execute(new String[] { "" });
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // On mount the current note is loaded again, because an HTML body or doodle on
            // external storage may only now be readable.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                retrivingData(GET_DATA_CURRENT);
            } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())
                    || Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
                mVoiceUri = null;
            }
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVoiceUri = null;
        if (mReceiver != null) {
            // Pairs with the registerReceiver call in onCreate.
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    // share the current note
    public void pressShareBtn() {
        sendNote();
    }

    // show previous note data if current note is not the first note.
    public void pressPreBtn() {
        retrivingData(GET_DATA_PREVIOUS);
    }

    // show next note data if current note is not the last note.
    public void pressNextBtn() {
        retrivingData(GET_DATA_NEXT);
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

    // A right-to-left fling shows the next note, a left-to-right one the previous one.
    @Override
    public void onHorizontolFling(int direction) {
        if (direction == RIGHT_TO_LEFT) {
            pressNextBtn();
        } else if (direction == LEFT_TO_RIGHT) {
            pressPreBtn();
        }
    }

    /**
     * Takes the screenshot off the main thread, then offers it through the system share chooser on
     * the main thread.
     */
    class SaveImageAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String path = ScreenShot.shoot(NoteEditorViewModeFragment.this
                    .getActivity());
            return path;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty or null path means no screenshot was saved, so a short toast is shown and
            // nothing is shared.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(getActivity(), "无法发送", Toast.LENGTH_SHORT)
                        .show();
            } else {
                try {
                    Uri uri = Uri.fromFile(new File(result));
                    // Asks the media scanner to add the screenshot.
                    getActivity().sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

                    Intent intents = new Intent(Intent.ACTION_SEND);
                    intents.addCategory(Intent.CATEGORY_DEFAULT);
                    intents.setType("image/*");

                    // The screenshot is passed as a file uri in EXTRA_STREAM with a generic image
                    // type.
                    intents.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(intents,
                            getActivity().getResources().getString(
                                    R.string.notebook_share_title_txt)));

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "无法发送", Toast.LENGTH_SHORT)
                            .show();
                }
            }

        }
    }
}
