/*
 * Maps a background drawable id to the drawable shown in full and in the grid preview, and to a
 * text colour. Both image methods return the same id for backgrounds 2 to 12. Any other id,
 * including background_1 itself and the 0 that a failed getIdentifier lookup gives, falls back to
 * background_1. getTextColor gives black for every input.
 */
package com.melrivik.notebook;

import android.content.Context;

public class NotesbackgroundMapping {
	public static int getBackgroundImgRes(int preViewImgRes)
	{
		// This is the fallback for background_1 and for any id not listed below.
		int imageRes = R.drawable.notes_new_background_1;
		switch (preViewImgRes) {			
		case R.drawable.notes_new_background_2:
			imageRes = R.drawable.notes_new_background_2;
			break;
		case R.drawable.notes_new_background_3:
			imageRes = R.drawable.notes_new_background_3;
			break;
		case R.drawable.notes_new_background_4:
			imageRes = R.drawable.notes_new_background_4;
			break;
		case R.drawable.notes_new_background_5:
			imageRes = R.drawable.notes_new_background_5;
			break;
		case R.drawable.notes_new_background_6:
			imageRes = R.drawable.notes_new_background_6;
			break;
            
		case R.drawable.notes_new_background_7:
			imageRes = R.drawable.notes_new_background_7;
			break;
		case R.drawable.notes_new_background_8:
			imageRes = R.drawable.notes_new_background_8;
			break;
		case R.drawable.notes_new_background_9:
			imageRes = R.drawable.notes_new_background_9;
			break;
		case R.drawable.notes_new_background_10:
			imageRes = R.drawable.notes_new_background_10;
			break;
		case R.drawable.notes_new_background_11:
			imageRes = R.drawable.notes_new_background_11;
			break;
		case R.drawable.notes_new_background_12:
			imageRes = R.drawable.notes_new_background_12;
			break;	    
	    
		}
		return imageRes;
	}
	
	/**
	 * Same mapping as getBackgroundGridPreviewImgRes's sibling above; the grid binder calls this
	 * one with an id from getIdentifier, so 0 becomes background_1.
	 */
	public static int getBackgroundGridPreviewImgRes(int preViewImgRes)
	{
		int imageRes = R.drawable.notes_new_background_1;
		switch (preViewImgRes) {
		
		case R.drawable.notes_new_background_2:
			imageRes = R.drawable.notes_new_background_2;
			break;
		case R.drawable.notes_new_background_3:
			imageRes = R.drawable.notes_new_background_3;
			break;
		case R.drawable.notes_new_background_4:
			imageRes = R.drawable.notes_new_background_4;
			break;
		case R.drawable.notes_new_background_5:
			imageRes = R.drawable.notes_new_background_5;
			break;
		case R.drawable.notes_new_background_6:
			imageRes = R.drawable.notes_new_background_6;
			break;
            
		case R.drawable.notes_new_background_7:
			imageRes = R.drawable.notes_new_background_7;
			break;
		case R.drawable.notes_new_background_8:
			imageRes = R.drawable.notes_new_background_8;
			break;
		case R.drawable.notes_new_background_9:
			imageRes = R.drawable.notes_new_background_9;
			break;
		case R.drawable.notes_new_background_10:
			imageRes = R.drawable.notes_new_background_10;
			break;
		case R.drawable.notes_new_background_11:
			imageRes = R.drawable.notes_new_background_11;
			break;
		case R.drawable.notes_new_background_12:
			imageRes = R.drawable.notes_new_background_12;
			break;	    	    
		}
		return imageRes;
	}
	

	public static int getTextColor(Context context,
			int backgroundImageResId) {
		int colorId;
		// Every branch, default included, picks black, so the result does not depend on the id.
		switch (backgroundImageResId) {
		case R.drawable.notes_new_background_1:
			colorId = android.R.color.black;
			break;
		case R.drawable.notes_new_background_2:
			colorId = android.R.color.black;
			break;
		case R.drawable.notes_new_background_3:
			colorId = android.R.color.black;
			break;
		case R.drawable.notes_new_background_4:
			colorId = android.R.color.black;
			break;
		case R.drawable.notes_new_background_5:
			colorId = android.R.color.black;
			break;
		case R.drawable.notes_new_background_6:
			colorId = android.R.color.black;
			break;
		default:
			colorId = android.R.color.black;
			break;
		}
		// Resolves the framework colour resource to an ARGB int, 0xFF000000 for black.
		return context.getResources().getColor(colorId);
	}	
	
}
