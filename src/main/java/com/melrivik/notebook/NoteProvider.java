/*
 * Routes each call by UriMatcher code: query reads the accounts table for the accounts Uri and the
 * notes table otherwise, while insert, update and delete touch only the notes table and refuse
 * other Uris. whereOf and argsOf are always used as a pair, so a single-note Uri adds both the
 * "_id=?" clause and its argument. The SQLiteOpenHelper created in onCreate is shared by every
 * method, and applyBatch relies on that, since the operations it runs reach the same database
 * inside its transaction.
 */
package com.melrivik.notebook;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.melrivik.notebook.Note.Columns;
import com.melrivik.notebook.Note.NoteAccount;

import java.util.ArrayList;

/**
 * Stores the notes, and the accounts they belong to, in SQLite. CONTENT_URI is the collection of
 * notes and CONTENT_URI/<id> one note; the accounts can only be queried. Every change is notified
 * on the changed Uri, so a CursorLoader on CONTENT_URI reloads.
 */
public class NoteProvider extends ContentProvider {

    public static final String AUTHORITY = "com.melrivik.notebook.provider.Note";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notes");

    /**
     * The account whose notes the list shows; a new note belongs to it, and its type tells
     * NoteDeleteMaster to delete its notes at once instead of only marking them.
     */
    static final int LOCAL_ACCOUNT_ID = 100;

    private static final String TABLE_NOTES = "notes";
    private static final String TABLE_ACCOUNTS = "accounts";

    private static final int NOTES = 1;
    private static final int NOTE_ID = 2;
    private static final int ACCOUNTS = 3;

    /**
     * "#" matches only a segment of digits, so "notes/abc" and the root Uri map to NO_MATCH and
     * are refused wherever whereOf is reached.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, "notes", NOTES);
        sUriMatcher.addURI(AUTHORITY, "notes/#", NOTE_ID);
        sUriMatcher.addURI(AUTHORITY, "accounts", ACCOUNTS);
    }

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The helper opens the file lazily, on the first getReadableDatabase or
        // getWritableDatabase call, so the provider's onCreate does no disk work. onUpgrade runs
        // only when the version passed here is raised, and as written it leaves the tables as they
        // are.
        mOpenHelper = new SQLiteOpenHelper(getContext(), "notes.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The column defaults matter: saveNote in NoteSaveMethod puts no account id or
                // deleted date, so every note it inserts gets LOCAL_ACCOUNT_ID and a deleted date
                // of 0.
                db.execSQL("CREATE TABLE " + TABLE_NOTES + " ("
                        + Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Columns.NAME_TITLE + " TEXT, "
                        + Columns.NAME_BODY + " TEXT, "
                        + Columns.NAME_CREATED_DATE + " INTEGER, "
                        + Columns.NAME_MODIFIED_DATE + " INTEGER, "
                        + Columns.NAME_DELETED_DATE + " INTEGER DEFAULT 0, "
                        + Columns.NAME_META_INFO + " TEXT, "
                        + Columns.NAME_DOODLE_PATH + " TEXT, "
                        + Columns.NAME_VOICE_PATH + " TEXT, "
                        + Columns.NAME_BACKGROUND + " TEXT, "
                        + Columns.NAME_SYNC_UID + " TEXT, "
                        + Columns.NAME_IS_DIRTY + " INTEGER, "
                        + Columns.NAME_USN + " INTEGER, "
                        + Columns.NAME_ACCOUNT_ID + " INTEGER DEFAULT " + LOCAL_ACCOUNT_ID + ")");
                // A plain INTEGER PRIMARY KEY, without AUTOINCREMENT, lets the local account be
                // stored under its fixed id of 100.
                db.execSQL("CREATE TABLE " + TABLE_ACCOUNTS + " ("
                        + NoteAccount._ID + " INTEGER PRIMARY KEY, "
                        + NoteAccount.DISPLAY_NAME + " TEXT, "
                        + NoteAccount.ACCOUNT_TYPE + " TEXT)");
                ContentValues local = new ContentValues();
                local.put(NoteAccount._ID, LOCAL_ACCOUNT_ID);
                local.put(NoteAccount.DISPLAY_NAME, getContext().getString(R.string.default_account_local));
                // The account type is stored as the text "100", the same digits as the id.
                local.put(NoteAccount.ACCOUNT_TYPE, String.valueOf(LOCAL_ACCOUNT_ID));
                db.insert(TABLE_ACCOUNTS, null, local);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String table = TABLE_NOTES;
        // The accounts Uri skips whereOf and argsOf, so its selection reaches SQLite unchanged;
        // any other Uri goes through whereOf, which throws if it is not a notes Uri.
        if (sUriMatcher.match(uri) == ACCOUNTS) {
            table = TABLE_ACCOUNTS;
        } else {
            selection = whereOf(uri, selection);
            selectionArgs = argsOf(uri, selectionArgs);
        }
        // Example: CONTENT_URI/7 with selection "deleted=0" and no args runs as "(deleted=0) AND
        // (_id=?)" with args ["7"].
        Cursor cursor = mOpenHelper.getReadableDatabase().query(table, projection, selection,
                selectionArgs, null, null, sortOrder);
        // The cursor watches the Uri it was read from, descendants included, so a cursor on
        // CONTENT_URI also reloads when insert notifies CONTENT_URI/<id>.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (sUriMatcher.match(uri) != NOTES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = mOpenHelper.getWritableDatabase().insert(TABLE_NOTES, null, values);
        // SQLite reports a failed insert as -1; the caller then gets null and no observer is
        // notified.
        if (id < 0) {
            return null;
        }
        Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(noteUri, null);
        return noteUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(TABLE_NOTES, values,
                whereOf(uri, selection), argsOf(uri, selectionArgs));
        // Observers are notified even when no row matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Java evaluates whereOf before argsOf, so an accounts Uri throws here before anything is
        // deleted.
        int count = mOpenHelper.getWritableDatabase().delete(TABLE_NOTES,
                whereOf(uri, selection), argsOf(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Applies the operations in one transaction, so a batch that fails, such as a delete that
     * expected one row and found none, changes nothing.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch calls this provider's insert, update and delete in turn; they reach
            // the same database through mOpenHelper and so join this transaction. Each one still
            // notifies observers as it runs, before the transaction ends.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            // If an operation threw, setTransactionSuccessful was skipped and ending the
            // transaction rolls back every change of the batch.
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * A note Uri adds "_id=?" to the caller's selection; any Uri other than the notes ones is
     * refused.
     */
    private static String whereOf(Uri uri, String selection) {
        switch (sUriMatcher.match(uri)) {
        case NOTES:
            return selection;
        case NOTE_ID:
            return DatabaseUtils.concatenateWhere(selection, Columns._ID + "=?");
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] argsOf(Uri uri, String[] selectionArgs) {
        if (sUriMatcher.match(uri) == NOTE_ID) {
            // The id is appended after the caller's arguments, matching the "_id=?" that whereOf
            // appends after the caller's clause.
            return DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[] { uri.getLastPathSegment() });
        }
        return selectionArgs;
    }
}
