package com.melrivik.notebook;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Utils {

	public static final boolean DEBUG = false;
	public static final String LOGTAG = "SemcNotes";
	private static final String TAG = "Utils";

    /**
     * Replace fragment instance from the activity layout.
     *
     * @param activity
     *            Activity instance to get fragment manager.
     * @param newFragment
     *            Fragment instance to add
     * @param fragmentTag
     *            Fragment tag to find it in fragment manager.
     * @param place_id
     *            Add fragment view to which layout.
     */
    public static void replaceFragment(Activity activity, Fragment newFragment, String fragmentTag, int place_id) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(place_id, newFragment, fragmentTag);
        ft.commit();
    }

    /**
     * Add fragment instance to the activity layout.
     *
     * @param activity
     *            Activity instance to get fragment manager.
     * @param newFragment
     *            Fragment instance to add
     * @param fragmentTag
     *            Fragment tag to find it in fragment manager.
     * @param place_id
     *            Add fragment view to which layout.
     * @param replace
     *            Replace it if it is true.
     * @param addToBackStack
     *            Record transaction on the back stack.
     */
    public static void addFragment(Activity activity, Fragment newFragment, String fragmentTag, int place_id,
            boolean replace, boolean addToBackStack) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (replace) { // If replace the fragment.
            Fragment oldFragment = fm.findFragmentByTag(fragmentTag);
            // A removed or unadded fragment with the same tag is not removed, so two may share the
            // tag.
            if (null != oldFragment && oldFragment.isAdded()) {
                transaction.remove(oldFragment);
            }
        }

        transaction.add(place_id, newFragment, fragmentTag);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Make the given fragment be the top fragment.
     * This can make the fragment onStop be called.
     * Set to top fragment, so onPause/onStop will be called.
     */
    public static void setToTopFragment(Activity activity, Fragment fragment) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Set to top fragment, so onPause/onStop will be called.
        ft.detach(fragment);
        ft.attach(fragment);
        ft.commit();
    }

    public static void removeFragment(Activity activity, String fragmentTag) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment oldFragment = fm.findFragmentByTag(fragmentTag);
        if (null != oldFragment && oldFragment.isAdded()) {
            transaction.remove(oldFragment);
        }
        transaction.commit();
    }

    /**
     * Get the specified fragment instance from the given activity.
     *
     * @param activity
     *            Activity instance to get fragment manager.
     * @param fragmentTag
     *            Fragment tag to find it in fragment manager.
     * @return The fragment if it is added, otherwise null.
     */
    public static Fragment getFragmentByTag(Activity activity, String fragmentTag) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(fragmentTag);
        // Fragments found by tag but not currently added are reported as null.
        if (null == fragment || !fragment.isAdded()) {
            fragment = null;
        }

        return fragment;
    }

    /**
     * Returns a 1-based line number, counting newlines before the selection start. Position 0
     * gives line 1.
     */
    public static int getCursorLineNumber(EditText mBody) {
        String text = mBody.getText().toString();
        int pos = mBody.getSelectionStart();
        int enterCounter = 1;
        // When there is no selection, getSelectionStart returns -1, so the loop does not run and
        // the result is 1.
        for (int i = 0; i < pos; i++) {
            if ('\n' == text.charAt(i)) {
                enterCounter++;
            }
        }

        return enterCounter;
    }

    /**
     * Returns null when the stream cannot be opened or decoded. The radius is the target size used
     * to pick the sample size.
     */
    public static Drawable extractThumbnail(Context context, Uri imageUri, int radius) {
        Drawable drawable = null;
        try {
            InputStream imageIs = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imageIs, null, opt);
            imageIs.close();
            int maxDimension = Math.max(opt.outWidth, opt.outHeight);
            // Integer division, so an image smaller than radius gives 0, and the loop below
            // leaves it at 1. A radius of 0 throws ArithmeticException, which the catch turns
            // into a null result.
            int insampleSize = maxDimension / radius;
            if (insampleSize <= 8) {
                int i = 1;
                while (i < insampleSize) {
                    i <<= 1;
                }
                insampleSize = i;
            } else {
                // Past 8, the sample size is rounded up to a multiple of 8, not a power of
                // two. For example, 4000 px at radius 100 gives 40, which stays 40, while 5
                // px-ratio becomes 8.
                insampleSize = (insampleSize + 7) / 8 * 8;
            }
            // The first stream is consumed by the bounds-only decode, so a fresh stream is
            // opened for the real decode.
            imageIs = context.getContentResolver().openInputStream(imageUri);
            opt.inSampleSize = insampleSize;
            opt.inJustDecodeBounds = false;
            drawable = new BitmapDrawable(BitmapFactory.decodeStream(imageIs, null, opt));
            imageIs.close();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return drawable;
    }

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_UNKNOWN = -1;
    private static Handler sMainThreadHandler;

    private static final String[] PROJECTION = {
        BaseColumns._ID, // Position of ID in the query
    };

    /**
     * Return a String defining the SQL order clause associated with the given
     * <var>orderId</var>. If the order is invalid, the stored preference is used.
     *
     * @param context
     *            A Context for accessing preferences if necessary
     * @param orderId
     *            A valid order ID
     * @return A valid SQL order command
     */
    public static String mapNotesOrderToStringFromId(Context context, int orderId) {
        // Index order matters: 0 and 1 sort by title, 2 and 3 sort by modified time. Stored
        // preference values depend on these positions.
        String[] sMapNotesOrderToStringFromId = new String[] { "title COLLATE NOCASE ASC",
                "title COLLATE NOCASE DESC", "modified DESC",
                "modified ASC", };

        // Out-of-range ids fall back to the stored "notes_list_sort_order" preference, which is
        // used unchecked. A stored value outside 0..3 would throw ArrayIndexOutOfBoundsException.
        if (orderId < 0 || orderId >= sMapNotesOrderToStringFromId.length) {
            orderId = PreferenceManager.getDefaultSharedPreferences(context).getInt(
                    NotesListActivity.KEY_NOTES_SORT_ORDER, 0);
        }

        return sMapNotesOrderToStringFromId[orderId];
    }

    public static String getFormatedDateString(Context context, long date) {
        DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        return dateFormat.format(new Date(date));
    }

    public static boolean isToday(final long time) {
        return DateUtils.isToday(time);
    }

    /**
     * check whether sd card is ok for saving attachment.
     * @return true if sd card is OK for writing, otherwise false.
     */
    public static boolean isSdCardOKForWrite(Context context, boolean isShowErrorToast) {
        boolean ok = false;
        StatFs stat;
        try {
            File path = Environment.getExternalStorageDirectory();
            stat = new StatFs(path.getAbsolutePath());
        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "isSdCardOKForWrite()", e);
            }
            // StatFs failure returns false without showing a toast, whatever isShowErrorToast
            // says.
            return ok;
        }
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            if (isShowErrorToast) {
                NotesNotificationManager.showToast(context,
                        NotesNotificationManager.NOTIF_ERROR_SDCARD_MOUNTED);
            }
        } else if ((stat.getAvailableBlocks() <= 1)) {
            if (isShowErrorToast) {
                NotesNotificationManager.showToast(context,
                        NotesNotificationManager.NOTIF_ERROR_SDCARD_STORATE_FULL);
            }
        } else {
            ok = true;
        }

        return ok;
    }

    public static boolean fileExist(Uri uri) {
        boolean isExist = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) && uri != null) {
            File file = new File(uri.getPath());
            if (file.exists()) {
                isExist = true;
            }
        }
        return isExist;
    }

    public static Handler getMainThreadHandler() {
        // This is not synchronized. Concurrent first calls may each create a Handler on the same
        // main Looper.
        if (null == sMainThreadHandler) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }

        return sMainThreadHandler;
    }

    public static void hideSoftKeyboard(Context context, View activityWindowToken) {
        InputMethodManager m = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(activityWindowToken.getWindowToken(), 0);
    }

    public static void clearFromMediaStore(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }

        // A URI without a path makes getPath null, and the substring below throws
        // NullPointerException.
        String pathUriStr = uri.getPath();
        ContentResolver cr = context.getContentResolver();
        Uri newUri = null;
        String where = "";
        String args[] = { pathUriStr };

        // With no '.', lastIndexOf gives -1, so the whole path is taken as the extension. Only
        // "png" and "amr", case-insensitive, are matched. Anything else leaves newUri null and
        // nothing is deleted.
        String fileType = pathUriStr.substring(pathUriStr.lastIndexOf(".") + 1, pathUriStr
                .length()).toLowerCase();
        int resourceType = TYPE_UNKNOWN;
        if ("png".equals(fileType)) {
            resourceType = TYPE_IMAGE;
        } else if ("amr".equals(fileType)) {
            resourceType = TYPE_AUDIO;
        }

        switch (resourceType) {
            case TYPE_IMAGE:
                newUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                where = MediaStore.Images.Media.DATA + "=?";
                break;
            case TYPE_AUDIO:
                newUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                where = MediaStore.Audio.Media.DATA + "=?";
                break;
            default:
                break;
        }

        if (newUri != null && !TextUtils.isEmpty(where)) {
            try {
                cr.delete(newUri, where, args);
            } catch (SQLException ex) {
                if (DEBUG) {
                    Log.e(LOGTAG, "clearFromMediaStore encounter SQLException: " + ex.toString());
                }
            }
        }
    }

    // add the voice note record into media store
    // if success return the URI for this voice record
    // else return null
    public static Uri addToMediaDB(Context context, File voiceRecord, int sampleLength) {
        Resources res = context.getResources();
        ContentValues cv = new ContentValues();
        long current = System.currentTimeMillis();
        long modDate = voiceRecord.lastModified();
        Date date = new Date(current);
        SimpleDateFormat formatter = new SimpleDateFormat(
                res.getString(R.string.audio_db_title_format));
        String title = formatter.format(date);
        long sampleLengthMillis = sampleLength * 1000L;
        String voicePath = voiceRecord.getAbsolutePath();

        // Lets label the recorded audio file as _data
        // that is file path
        // add the data to the mediadb
        cv.put(MediaStore.Audio.Media.IS_MUSIC, "0");
        cv.put(MediaStore.Audio.Media.TITLE, title);
        cv.put(MediaStore.Audio.Media.DATA, voicePath);
        // MediaStore dates are in seconds, so milliseconds are divided by 1000. DURATION stays in
        // milliseconds.
        cv.put(MediaStore.Audio.Media.DATE_ADDED, (int) (current / 1000));
        cv.put(MediaStore.Audio.Media.DATE_MODIFIED, (int) (modDate / 1000));
        cv.put(MediaStore.Audio.Media.DURATION, sampleLengthMillis);
        // we use amr as default file format
        cv.put(MediaStore.Audio.Media.MIME_TYPE, "audio/amr");
        // Use the playlist name as artist and album
        cv.put(MediaStore.Audio.Media.ARTIST,
                res.getString(R.string.audio_db_playlist_name));
        cv.put(MediaStore.Audio.Media.ALBUM,
                res.getString(R.string.audio_db_playlist_name));

        ContentResolver contentResolver = context.getContentResolver();
        Uri base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[] { voicePath };
        Cursor cursor = contentResolver.query(base, PROJECTION, where, selectionArgs, null);
        Uri result = null;
        // An existing MediaStore row for the same path is updated instead of duplicated, and its
        // _ID builds the result URI.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            contentResolver.update(base, cv, where, selectionArgs);
            result = ContentUris.withAppendedId(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getInt(0));
        } else {
            result = contentResolver.insert(base, cv);
        }

        // A failed insert closes the cursor and returns null.
        if (null == result) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        // if the this playlist does not exist
        // we should create it
        // after create, the playlist id will be in the database
        if (getPlaylistId(context, res) == -1) {
            createPlaylist(context, res, contentResolver);
        }
        // get the audio id from the result uri
        int audioId = Integer.valueOf(result
                .getLastPathSegment());
        // put the current recording to the end of the playlist
        addToPlaylist(contentResolver, audioId,
                getPlaylistId(context, res));
        if (cursor != null) {
            cursor.close();
        }

        // ask the media scanner to scan the record
        context.sendBroadcast(new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
        return result;
    }

    // Returns the id of the voice record playlist,
    // or -1 if the playlist with that name does not exist
    private static int getPlaylistId(Context context, Resources res) {
        Uri uri = MediaStore.Audio.Playlists.getContentUri("external");

        final String[] ids = new String[] { MediaStore.Audio.Playlists._ID };
        // the name of the playlist we will insert
        final String where = MediaStore.Audio.Playlists.NAME + "=?";
        final String[] args = new String[] { res.getString(R.string.audio_db_playlist_name) };
        Cursor cursor = query(context, uri, ids, where, args, null);

        int id = -1;
        if (cursor != null) {
            cursor.moveToFirst();
            // An empty cursor leaves the id at -1.
            if (!cursor.isAfterLast()) {
                // we got this playlist ready, return its id
                id = cursor.getInt(0);
            }
            cursor.close();
        }
        return id;
    }

    private static Cursor query(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver == null ? null : resolver.query(uri, projection, selection,
                    selectionArgs, sortOrder);
        } catch (UnsupportedOperationException e) {
            // ignore
        }
        return cursor;
    }

    // create the playlist for voice record
    private static Uri createPlaylist(Context context, Resources res,
            ContentResolver contentResolver) {
        ContentValues cv = new ContentValues();
        // this value will be used to test if this playlist is exist
        cv.put(MediaStore.Audio.Playlists.NAME,
                res.getString(R.string.audio_db_playlist_name));
        Uri uri = contentResolver.insert(MediaStore.Audio.Playlists
                .getContentUri("external"), cv);
        return uri;
    }

    // Add the voice record to the playlist
    // the function needs the id of audio file
    // and the id of playlist
    public static void addToPlaylist(ContentResolver resolver, int audioId,
            long playlistId) {
        String[] cols = new String[] { "count(*)" };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
                "external", playlistId);
        // The count is read before the delete, so it includes any old entry for this audio id.
        Cursor cur = resolver.query(uri, cols, null, null, null);
        // remove the audio record with the same "_id"
        // then insert it
        // prevent from duplicate items
        resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID
                + "=?", new String[] { Integer.toString(audioId) }
        );
        // When the count query returns null, the old member is still deleted but nothing is
        // reinserted.
        if (cur != null) {
            cur.moveToFirst();
            final int base = cur.getInt(0);
            cur.close();
            ContentValues values = new ContentValues();
            // The play order is count plus audioId, so it follows the id rather than a dense
            // sequence. For example, 3 members and id 57 give 60.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, Integer
                    .valueOf(base + audioId));
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Integer
                    .valueOf(audioId));
            resolver.insert(uri, values);
        }
    }

    public static void deleteResources(Context context, ArrayList<String> resourcesList) {
        int listSize = resourcesList.size();
        if (listSize > 0) {
            for (int i = 0; i < listSize; i++) {
                String tempUriStr = resourcesList.get(i);
                if (!TextUtils.isEmpty(tempUriStr)) {
                    Uri resourceUri = Uri.parse(resourcesList.get(i));
                    File f = null;
                    // A "file" scheme string is mapped to its path, and any other string is
                    // treated as a raw filesystem path. MediaStore rows are cleared only after a
                    // successful delete.
                    if (null != resourceUri.getScheme() &&
                            resourceUri.getScheme().equals("file")) {
                        f = new File(resourceUri.getPath());
                    } else {
                        f = new File(tempUriStr);
                    }
                    if (f.exists()) {
                        boolean isDeleted = f.delete();
                        if (isDeleted) {
                            clearFromMediaStore(context, resourceUri);
                        }
                    }
                }
            }
        }
    }

    public static void clearRes(Context context, Uri uri) {
        // clear the files of the resources
        if (fileExist(uri)) {
            File f = new File(uri.getPath());
            boolean isDeleted = f.delete();
            if (isDeleted) {
                clearFromMediaStore(context, uri);
            }
        }
    }
}
