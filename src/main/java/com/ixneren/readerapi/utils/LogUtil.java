package com.ixneren.readerapi.utils;

import android.util.Log;

/**
 * Debug log, on while DEBUG is set; the tag is taken from a Class or an object.
 */
public final class LogUtil {

	public static boolean DEBUG = false;

	private static String tag(Object tag) {
		if (tag instanceof String) {
			return (String) tag;
		}
		// Anonymous classes have an empty simple name, so the full name is used; null gives
		// LogUtil.
		Class<?> c = tag instanceof Class ? (Class<?>) tag : tag == null ? LogUtil.class : tag.getClass();
		return c.getSimpleName().length() > 0 ? c.getSimpleName() : c.getName();
	}

	public static void d(Object tag, String msg) {
		if (DEBUG) {
			Log.d(tag(tag), String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		// Errors are logged even when DEBUG is off.
		Log.e(tag, String.valueOf(msg));
	}
}
