/*
 * Keeps one eagerly created process-wide instance whose public fields store a content query's
 * parts, which any caller can read or overwrite.
 */
package com.melrivik.notebook;

import android.net.Uri;

/**Singleton Master*/
public class LastQueryStatment {
	private static LastQueryStatment mInstance = new LastQueryStatment();
	
	public String[] mProjections;
	public String mWhere;
	public String[] mWhereArgs;
	public String mOrderBy;
	public Uri mUri;
	
	private LastQueryStatment() {
		
	}
	public static LastQueryStatment getInstance() {
		return mInstance;
	}

}
