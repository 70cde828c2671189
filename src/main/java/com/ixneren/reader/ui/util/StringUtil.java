package com.ixneren.reader.ui.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * \s matches a single whitespace character, and replaceAll removes every match, so "a b\n"
	 * becomes "ab".
	 */
	private static final Pattern BLANK = Pattern.compile("\\s");

	/**
	 * True for both null and "".
	 */
	public static boolean isNullOrEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/** Removes spaces, tabs and line breaks; null gives "". */
	public static String replaceBlank(String str) {
		return str == null ? "" : BLANK.matcher(str).replaceAll("");
	}
}
