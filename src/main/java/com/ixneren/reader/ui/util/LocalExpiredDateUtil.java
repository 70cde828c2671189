/*
 * Keeps a timestamp in preferences that only moves forward, so getSystemTime never returns a time
 * earlier than the saved one, even when the device clock is set back.
 */
package com.ixneren.reader.ui.util;

import android.content.Context;

public final class LocalExpiredDateUtil {
	
	public static void init(Context context) {
		SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(context);
		// Reads -1 when nothing has been saved yet, so the first run always stores the current
		// time.
		long saveTime = sp.readLong("ExpiredDateUtil_save_time", -1);
		if (saveTime < System.currentTimeMillis()) {
			sp.saveLong("ExpiredDateUtil_save_time", System.currentTimeMillis());
		}
	}
	
	public static long getSystemTime(Context context) {
		long curTime = System.currentTimeMillis();
		SystemSettingSharedPreferencesUtils sp = new SystemSettingSharedPreferencesUtils(context);
		long saveTime = sp.readLong("ExpiredDateUtil_save_time", -1);
		// Example: with 10000 saved and the clock at 8000, it returns 10000 and leaves the saved
		// value unchanged; with the clock at 12000, it stores and returns 12000.
		if (saveTime <= curTime) {
			sp.saveLong("ExpiredDateUtil_save_time", curTime);
			saveTime = curTime;
		}
		return saveTime;
	}
}
