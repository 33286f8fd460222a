/*
 * Deletes a set of notes through one provider batch, then removes their attached files.
 * deleteNotes builds the subclass's account table, loads each note row and passes it to the
 * subclass's deleteNote. deleteNote queues row operations, and file paths through
 * resourceEnqueueForDelete, in instance lists that the base and subclass share. build chooses the
 * variant. The logical variant deletes rows and files only for one account type and otherwise
 * stamps the deleted date. The physical variant deletes every row and its files.
 */
package com.melrivik.notebook;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melrivik.notebook.Note.Columns;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public abstract class NoteDeleteMaster {
    private static final String TAG = NoteDeleteMaster.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * The order must match the Note.Columns index constants, because new Note(cursor) reads fields
     * by position.
     */
    private static final String[] PROJECTION = {
        Columns._ID,
        Columns.NAME_TITLE,
        Columns.NAME_BODY,
        Columns.NAME_CREATED_DATE,
        Columns.NAME_MODIFIED_DATE,
        Columns.NAME_DELETED_DATE,
        Columns.NAME_META_INFO,
        Columns.NAME_DOODLE_PATH,
        Columns.NAME_VOICE_PATH,
        Columns.NAME_BACKGROUND,
        Columns.NAME_SYNC_UID,
        Columns.NAME_IS_DIRTY,
        Columns.NAME_USN,        
        Columns.NAME_ACCOUNT_ID,
    };
    
    /**
     * Type codes accepted by build.
     */
    public static final int LOGICALLY = 0x00;
    public static final int PHYSICALLY = 0x01;
    
    /**
     * Set at the start of each deleteNotes call before any deleteNote runs; the physical variant
     * stores null here and never reads it.
     */
    protected HashMap<Integer, String> mAccountTypeTable;
    /**
     * Row operations queued by deleteNote and run together once every note has been visited.
     */
    protected final ArrayList<ContentProviderOperation> mRecordOperations
                  = new ArrayList<ContentProviderOperation>();
    /**
     * File paths or Uri strings, removed only after the batch succeeds.
     */
    protected final ArrayList<String> mFileDeleteOperations
                  = new ArrayList<String>();
    protected final Context mContext;

    protected abstract HashMap<Integer, String> createAccountTypeTable();
    
    /**
     * Called once for each id that has a row; it only queues work, since nothing is applied until
     * the loop ends.
     */
    protected abstract void deleteNote(final Uri aNoteUri, final Note aNote);
    
    /**
     * Queues the doodle, voice and HTML body files, skipping null or empty entries; the HTML path
     * is parsed out of the meta info string.
     */
    protected void resourceEnqueueForDelete(final Note aNote) {        
        if (!TextUtils.isEmpty(aNote.mDoodlePath)) {
            mFileDeleteOperations.add(aNote.mDoodlePath);
        }
        if (!TextUtils.isEmpty(aNote.mVoicePath)) {
            mFileDeleteOperations.add(aNote.mVoicePath);
        }        
        
        NoteMetaInfo nmInfo = new NoteMetaInfo(aNote.mMetaInfo);                        
        String htmlBodyPathname = nmInfo.getHtmlBodyPathname();
        if (!TextUtils.isEmpty(htmlBodyPathname)) {
            mFileDeleteOperations.add(htmlBodyPathname);
        }                
    } 
    
    public NoteDeleteMaster(Context context) {
        mContext = context;
    }
    
    /**
     * Returns false if the batch throws, and then no files are touched; ids without a row are
     * skipped. Returns true even when some files could not be removed.
     */
    public final boolean deleteNotes(final HashSet<Long> noteIds) {
        final Context context = mContext;
        final ContentResolver resolver = context.getContentResolver();
        mAccountTypeTable = createAccountTypeTable();
        
        for (Long noteId : noteIds) {
            // Each id is queried on its own row Uri, for example id 42 gives the content Uri
            // followed by /42.
            Uri aNoteUri = Uri.withAppendedPath(
                                      NoteProvider.CONTENT_URI, noteId.toString());
            Cursor aNoteCursor = context.getContentResolver().query(
                                      aNoteUri, PROJECTION, null, null, null);
            if (aNoteCursor != null && aNoteCursor.moveToFirst()) {
                deleteNote(aNoteUri, new Note(aNoteCursor));
            }
            if (aNoteCursor != null) {
                aNoteCursor.close();
            }
        }
        
        try {
            // A delete whose expected count of 1 is not met makes applyBatch throw
            // OperationApplicationException, which yields false.
            resolver.applyBatch("com.melrivik.notebook.provider.Note", mRecordOperations);
        } catch (RemoteException e) {
            return false;
        } catch (OperationApplicationException e) {
            return false;
        }
        
        // Attached files are removed only after the records were deleted
        for (String attchedFile : mFileDeleteOperations) {
            // A stored file Uri yields its path part, and a plain absolute path parses to itself.
            Uri uri = Uri.parse(attchedFile);
            File file = new File(uri.getPath());
            if (file != null && file.delete()) {
                // The media store entry is cleared only when the file was actually removed.
                Utils.clearFromMediaStore(mContext, uri);
            }
        }
        
        return true;
    }
    
    /**
     * Returns null for any type other than LOGICALLY or PHYSICALLY.
     */
    public static NoteDeleteMaster build(Context context, int type) {
        NoteDeleteMaster master = null;

        switch(type) {
            case LOGICALLY:
                master = new LogicallyDeleteNotes(context);
                break;
            case PHYSICALLY:
                master = new PhysicallyDeleteNotes(context);
                break;
            default:
                break;
        }

        return master;
    }
    
   private static class LogicallyDeleteNotes extends NoteDeleteMaster {

        public LogicallyDeleteNotes(Context context) {
            super(context);
        }

        @Override
        protected HashMap<Integer, String> createAccountTypeTable() {
            HashMap<Integer, String> mapper = new HashMap<Integer, String>();
            int recordId = 0;
            String accountType = null;
            
            if (mContext == null || mContext.getContentResolver() == null) {
                return mapper;
            }
            
            Cursor cursor = mContext.getContentResolver().query(
                                   Note.NoteAccount.CONTENT_ACCOUNT_URI,
                                   new String[] {Note.NoteAccount._ID,
                                                 Note.NoteAccount.ACCOUNT_TYPE},
                                   null,
                                   null,
                                   null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    recordId = cursor.getInt(0);
                    accountType = cursor.getString(1);
                    mapper.put(recordId, accountType);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            
            return mapper;
        }

        @Override
        protected void deleteNote(Uri aNoteUri, Note aNote) {
            // An account id missing from the table gives null, which fails the equals test and
            // leads to the update.
            String accountType = mAccountTypeTable.get(aNote.mAccountId);
            // Notes of account type 100 are removed outright, others are only marked deleted
            if (String.valueOf(100).equals(accountType)) {
                resourceEnqueueForDelete(aNote);
                ContentProviderOperation.Builder deleteOp
                            = ContentProviderOperation.newDelete(aNoteUri);
                deleteOp.withExpectedCount(1);
                mRecordOperations.add(deleteOp.build());
            } else {
                ContentProviderOperation.Builder updateOp
                            = ContentProviderOperation.newUpdate(aNoteUri);
                // Only the deleted timestamp changes; the row and its attached files stay.
                updateOp.withValue(Columns.NAME_DELETED_DATE, 
                        System.currentTimeMillis());
                mRecordOperations.add(updateOp.build());
            }
        }
    }

    private static class PhysicallyDeleteNotes extends NoteDeleteMaster {

        public PhysicallyDeleteNotes(Context context) {
            super(context);
        }

        @Override
        protected HashMap<Integer, String> createAccountTypeTable() {
            // This variant deletes every note whatever its account, so it needs no table.
            return null;
        }

        @Override
        protected void deleteNote(Uri aNoteUri, Note aNote) {
            // Unlike the logical variant, every note's files are queued here.
            resourceEnqueueForDelete(aNote);
            ContentProviderOperation.Builder deleteOp
                        = ContentProviderOperation.newDelete(aNoteUri);
            deleteOp.withExpectedCount(1);
            mRecordOperations.add(deleteOp.build());
        }
    }
}
