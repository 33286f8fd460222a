/*
 * Turns a notification type code into a string resource and shows it as a toast. The message is
 * shown through the application context with a chosen or short duration. Several codes share one
 * message, and codes with no case produce no toast at all.
 */
package com.melrivik.notebook;

import android.content.Context;
import android.widget.Toast;

public class NotesNotificationManager {
	/**
	 * These values are the switch's case labels, so the ones used there must stay distinct or the
	 * switch will not compile.
	 */
	public static final int NOTIF_SDCARD_ERROR = 0;
	public static final int NOTIF_ERROR_SDCARD_MOUNTED = 1;
	public static final int NOTIF_ERROR_SDCARD_STORATE_FULL = 2;

	public static final int NOTIF_DOODLE_INFO_SAVED = 3;
	public static final int NOTIF_DOODLE_ERR_SAVE_ERROR = 4;

	public static final int NOTIF_VOICE_INFO_SAVED = 5;
	public static final int NOTIF_VOICE_ERR_MAX_LENGTH_REACHED = 6;

	public static final int NOTIF_SYNC_ERR_INVALID_PASS_OR_USERNAME = 7;
	public static final int NOTIF_SYNC_ERR_AUTHENTICATE_FAIL = 8;
	public static final int NOTIF_SYNC_INFO_ACCOUNTMANAGER_LOCAL_ACCOUNT = 9;
	public static final int NOTIF_SYNC_INFO_ACCOUNTMANAGER_SYNCING = 10;
	public static final int NOTIF_SYNC_INFO_ACCOUNTMANAGER_SYNC_COMPLETE = 11;
	public static final int NOTIF_SYNC_INFO_ACCOUNTMANAGER_SYNC_FAILED = 12;
	public static final int NOTIF_SYNC_INFO_ACCOUNTMANAGER_SYNC_START = 13;

	public static final int NOTIF_INFO_NOTE_SAVE_SUCCESSFUL = 14;
	public static final int NOTIF_SDCARD_ACCESS_ERROR = 15;
	public static final int NOTIF_INTERNAL_ERROR = 16;
	public static final int NOTIF_RECORDER_MAX_TIME = 17;
	
	public static final int NOTIF_STORAGE_IS_FULL = 18;
	public static final int NOTIF_EMPTY_NOTE = 19;
	public static final int NOTIF_UNCHANGED_NOTE = 20;
	
	public static void showToast(Context context, int notifType) {
		// Uses the short toast duration.
		showToast(context, notifType, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int notifType, int period) {
		// The application context keeps the toast from referencing the passed context, which may
		// be an Activity.
		Context contextTempRef = context.getApplicationContext();
		int msgID = 0;
		// Example: both 2 (NOTIF_ERROR_SDCARD_STORATE_FULL) and 18 (NOTIF_STORAGE_IS_FULL) show
		// the memory-full text.
		switch (notifType) {
		case NOTIF_SDCARD_ERROR:
		case NOTIF_ERROR_SDCARD_MOUNTED:
			msgID = R.string.notebook_toast_connect_memory_txt;
			Toast.makeText(contextTempRef, msgID, period).show();
			break;
		case NOTIF_ERROR_SDCARD_STORATE_FULL:
		case NOTIF_STORAGE_IS_FULL:
			msgID = R.string.notebook_toast_memory_full_txt;
			Toast.makeText(contextTempRef, msgID, period).show();
			break;
		case NOTIF_SDCARD_ACCESS_ERROR:
			msgID = R.string.notebook_toast_memory_no_access_txt;
			Toast.makeText(contextTempRef, msgID, period).show();
			break;

		case NOTIF_DOODLE_INFO_SAVED:
			msgID = R.string.notebook_doodle_toast_save_success_txt;
			Toast.makeText(contextTempRef, msgID, period).show();
			break;
		case NOTIF_DOODLE_ERR_SAVE_ERROR:
			msgID = R.string.notebook_doodle_toast_save_failed_txt;
			Toast.makeText(contextTempRef, msgID, period).show();
			break;
		case NOTIF_INFO_NOTE_SAVE_SUCCESSFUL:
			msgID = R.string.notebook_note_toast_save_success_txt;
			Toast.makeText(contextTempRef, msgID, period).show();
			break;
		case NOTIF_EMPTY_NOTE:
			 msgID = R.string.notebook_toast_save_empty_note;
			 Toast.makeText(contextTempRef, msgID, period).show();
			 break;
		case NOTIF_UNCHANGED_NOTE:
			 msgID = R.string.notebook_toast_save_unchanged_note;
			 Toast.makeText(contextTempRef, msgID, period).show();
			 break;
		// Codes 5 to 13, 16 and 17 fall here and show nothing.
		default:
			break;
		}
	}
}
