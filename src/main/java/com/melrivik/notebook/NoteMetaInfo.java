/*
 * Stores a note's meta info, made of an HTML body pathname, a checkbox-on flag and an ordered list
 * of per-item check states, and converts it to and from a three-line text. The String constructor
 * parses what toString writes: line one the pathname, line two a boolean and line three
 * comma-separated 0/1 flags. Callers change the flag list by position through the bounds-checked
 * methods and then store the toString result.
 */
package com.melrivik.notebook;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

public class NoteMetaInfo {

	private static final String TAG = NoteMetaInfo.class.getSimpleName();
	private static final boolean DEBUG = false;

	/**
	 * Indexes of the sections after splitting on newlines; SECTION_SIZE is the count toString
	 * always produces.
	 */
	private static final int SECTION_HTML_BODY_PATHNAME = 0;
	private static final int SECTION_CHECKBOX_IS_SHOWN = 1;
	private static final int SECTION_CHECKBOX_STATUS = 2;
	private static final int SECTION_SIZE = 3;
	
	private String mHtmlBodyPathname;
	private boolean mIsCheckBoxOn;
	private ArrayList<Boolean> mCheckboxStatus;

	public NoteMetaInfo() {
		mHtmlBodyPathname = "";
		mIsCheckBoxOn = false;
		mCheckboxStatus = new ArrayList<Boolean>();
	}

	public NoteMetaInfo(String metaText) {
		mHtmlBodyPathname = "";
		mIsCheckBoxOn = false;
		mCheckboxStatus = new ArrayList<Boolean>();
		if (!TextUtils.isEmpty(metaText)) {
			// The limit -1 keeps trailing empty sections, so "\nfalse\n" still yields three parts:
			// "", "false" and "".
			final String[] metaStrings = metaText.split("\n", -1);
			setmHtmlBodyPathname(metaStrings[SECTION_HTML_BODY_PATHNAME]);
			// parseBoolean gives true only for "true", ignoring case; any other text turns the
			// flag off.
			enableCheckBox(Boolean.parseBoolean(metaStrings[SECTION_CHECKBOX_IS_SHOWN]));
			if (!TextUtils.isEmpty(metaStrings[SECTION_CHECKBOX_STATUS])) {
				// Only "0" reads as unchecked and every other token as checked, so "1,0,x" becomes
				// [true, false, true].
				final String[] checkboxStatusStrings = metaStrings[SECTION_CHECKBOX_STATUS].split(",", 0);
				final Boolean[] checkboxStatusB = new Boolean[checkboxStatusStrings.length];
				for (int i = 0; i < checkboxStatusStrings.length; i++) {
					if ("0".equals(checkboxStatusStrings[i])) {
						checkboxStatusB[i] = false;
					} else {
						checkboxStatusB[i] = true;
					}
				}
				Collections.addAll(mCheckboxStatus, checkboxStatusB);
			} else {
				mCheckboxStatus.clear();
			}
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(mHtmlBodyPathname).append("\n");
		final ArrayList<Boolean> list = mCheckboxStatus;
		// Example: pathname "a.html", flag on and states [true, false] give "a.html\ntrue\n1,0".
		// With no states, the flag is written as false whatever isCheckBoxOn holds.
		if (list.size() != 0) {
			sb.append(isCheckBoxOn()).append("\n");
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i)) {
					sb.append('1');
				} else {
					sb.append('0');
				}
				sb.append(',');
			}
			// Drops the comma left after the last state.
			sb.deleteCharAt(sb.length() - 1);
		} else {
			sb.append(false).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Set, get and delete accept 0..size-1 and insert accepts 0..size; out-of-range calls change
	 * nothing and return false, and getCheckStatus then cannot be told apart from an unchecked
	 * item.
	 */
	public boolean setCheckStatus(int position, boolean status) {
		int count = mCheckboxStatus.size();
		if (position < count && position >= 0) {
			mCheckboxStatus.set(position, status);
			return true;
		}
		return false;
	}

	public boolean insertCheckStatus(int position, boolean status) {
		int count = mCheckboxStatus.size();
		if (position <= count && position >= 0) {
			mCheckboxStatus.add(position, status);
			return true;
		}
		return false;
	}

	public void appendCheckStatus(boolean status) {
		mCheckboxStatus.add(mCheckboxStatus.size(), status);
	}

	public boolean deleteCheckStatus(int position) {
		int count = mCheckboxStatus.size();
		if (position < count && position >= 0) {
			mCheckboxStatus.remove(position);
			return true;
		}
		return false;
	}

	public boolean getCheckStatus(int position) {
		int count = mCheckboxStatus.size();
		if (position < count && position >= 0) {
			return mCheckboxStatus.get(position).booleanValue();
		}
		return false;
	}

	public int getCheckStatusCount() {
		return mCheckboxStatus.size();
	}

	public void clearCheckStatus() {
		mCheckboxStatus.clear();
	}

	public boolean isCheckBoxOn() {
		return mIsCheckBoxOn;
	}

	public void enableCheckBox(boolean isCheckBoxShown) {
		this.mIsCheckBoxOn = isCheckBoxShown;
	}

	public String getHtmlBodyPathname() {
		return mHtmlBodyPathname;
	}

	public void setmHtmlBodyPathname(String mHtmlBodyPathname) {
		this.mHtmlBodyPathname = mHtmlBodyPathname;
	}

}
