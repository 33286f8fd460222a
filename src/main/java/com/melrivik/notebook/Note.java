/*
 * Maps a note row onto a plain object. Columns gives each column's name and its position in a
 * cursor that selects those columns in that same order, and the cursor constructor copies each
 * position into a public field. NoteAccount names the account table's columns and gives its
 * content Uri. The no-argument constructor leaves every field at its default, so it can be filled
 * by hand.
 */
package com.melrivik.notebook;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class Note {
    public static final class Columns implements BaseColumns {
        private Columns() {}
        
        public static final String NAME_TITLE = "title";
        public static final String NAME_BODY = "body";
        public static final String NAME_CREATED_DATE = "created";
        public static final String NAME_MODIFIED_DATE = "modified";
        public static final String NAME_DELETED_DATE = "deleted";
        public static final String NAME_META_INFO = "meta_info";
        public static final String NAME_DOODLE_PATH = "doodle_path";
        public static final String NAME_VOICE_PATH = "voice_path";
        public static final String NAME_BACKGROUND = "background";
        public static final String NAME_SYNC_UID = "sync_uid";
        public static final String NAME_IS_DIRTY = "isdirty";
        public static final String NAME_USN = "usn";
        public static final String NAME_ACCOUNT_ID = "account_id";

        /**
         * These positions assume the projection lists _ID first and then the NAME_ columns in the
         * order above; any other order makes the constructor read the wrong fields.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_TITLE = 1;
        public static final int INDEX_BODY = 2;
        public static final int INDEX_CREATED_DATE = 3;
        public static final int INDEX_MODIFIED_DATE = 4;
        public static final int INDEX_DELETE_DATE = 5;
        public static final int INDEX_META_INFO = 6;
        public static final int INDEX_DOODLE_PATH = 7;
        public static final int INDEX_VOICE_PATH = 8;
        public static final int INDEX_BACKGROUND = 9;
        public static final int INDEX_SYNC_UID = 10;
        public static final int INDEX_IS_DIRTY = 11;
        public static final int INDEX_USN = 12;
        public static final int INDEX_ACCOUNT_ID = 13;
    }

    public static final class NoteAccount implements BaseColumns {
        private NoteAccount() {}
        public static final String DISPLAY_NAME = "display_name";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final Uri CONTENT_ACCOUNT_URI
                   = Uri.parse("content://com.melrivik.notebook.provider.Note/accounts");
    }
    
    /**
     * -1 marks a note not read from a row; the cursor constructor overwrites it.
     */
    public int mId = -1;
    public String mTitle;
    public String mBody;
    /**
     * No column index exists for this field, so the cursor constructor never sets it.
     */
    public String mXhtmlPath;
    public long mCreatedDate;
    public long mModifiedDate;
    public long mDeletedDate;
    public String mMetaInfo;
    public String mDoodlePath;
    public String mVoicePath;
    public String mBackground;
    public String mSyncUID;
    public boolean mIsDirty;
    public int mUSN;
    public int mAccountId;
    

    public Note() {}

    /**
     * The cursor must already sit on a row and hold at least 14 columns in the Columns order, such
     * as the projection used for deletion.
     */
    public Note(Cursor cursor) {
        mId = cursor.getInt(Columns.INDEX_ID);
        mTitle = cursor.getString(Columns.INDEX_TITLE);
        mBody = cursor.getString(Columns.INDEX_BODY);
        mCreatedDate = cursor.getLong(Columns.INDEX_CREATED_DATE);
        mModifiedDate = cursor.getLong(Columns.INDEX_MODIFIED_DATE);
        mDeletedDate = cursor.getLong(Columns.INDEX_DELETE_DATE);
        mMetaInfo = cursor.getString(Columns.INDEX_META_INFO);
        mDoodlePath = cursor.getString(Columns.INDEX_DOODLE_PATH);
        mVoicePath = cursor.getString(Columns.INDEX_VOICE_PATH);
        mBackground = cursor.getString(Columns.INDEX_BACKGROUND);
        mSyncUID = cursor.getString(Columns.INDEX_SYNC_UID);
        // Only a stored 1 counts as dirty; 0 or any other integer gives false.
        mIsDirty = cursor.getInt(Columns.INDEX_IS_DIRTY) == 1;
        mUSN = cursor.getInt(Columns.INDEX_USN);
        mAccountId = cursor.getInt(Columns.INDEX_ACCOUNT_ID);
    }
}
