/*
 * Builds fixed paths for the app's data folders on external storage, a notebook root with doodle,
 * voice and html subfolders, and can create them. Each getter returns its path, or null when
 * creation was requested and the folder still does not exist afterwards; without creation the path
 * is returned unchecked. The paths are computed once, when the class loads.
 */
package com.melrivik.notebook;

import android.os.Environment;

import java.io.File;

public class NoteObjectFolder {

	private final static String APP_DATA_ROOT_FOLDER = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + "notebook" + "/";
	private final static String DOODLE_FOLDER = APP_DATA_ROOT_FOLDER
			+ "doodle" + "/";
	private final static String VOICE_FOLDER = APP_DATA_ROOT_FOLDER
			+ "voice" + "/";
	private final static String HTML_FOLDER = APP_DATA_ROOT_FOLDER
			+ "html" + "/";
	
	public static String getAppDataRootFolder(boolean createIfNeeded) {
		return NoteObjectFolder.createAndGetSubFolderName(
				APP_DATA_ROOT_FOLDER, createIfNeeded);
	}
	public static String getDoodleFolder(boolean createIfNeeded) {
		return NoteObjectFolder.createAndGetSubFolderName(
				DOODLE_FOLDER, createIfNeeded);
	}
	public static String getVoiceFolder(boolean createIfNeeded) {
		return NoteObjectFolder.createAndGetSubFolderName(
				VOICE_FOLDER, createIfNeeded);
	}
	public static String getXHtmlFolder(boolean createIfNeeded) {
		return NoteObjectFolder.createAndGetSubFolderName(
				HTML_FOLDER, createIfNeeded);
	}
	
	/**
	 * Short-circuits, so the first folder that cannot be created stops the rest and the result is
	 * false.
	 */
	public static boolean makeAppNeededFolders() {
		return NoteObjectFolder.getAppDataRootFolder(true) != null
			    && NoteObjectFolder.getDoodleFolder(true) != null
				&& NoteObjectFolder.getVoiceFolder(true) != null
				&& NoteObjectFolder.getXHtmlFolder(true) != null;
		
	}
	
	private static String createAndGetSubFolderName(String pFolderName,
			boolean createIfNeeded) {
		if (createIfNeeded) {
			File dataFolder = new File(pFolderName);
			if (!dataFolder.exists()) {
				// The mkdirs result is ignored; existence is checked again, and only a
				// still-missing folder returns null.
				dataFolder.mkdirs();
				if (!dataFolder.exists()) {
					pFolderName = null;
				}
			}
		}

		return pFolderName;
	}
}
