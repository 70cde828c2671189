package com.ixneren.readerapi.utils;

import android.content.Context;

public class Util {

	/** True when external storage is mounted. */
	public static boolean sdcardReady(Context context) {
		// A null path would throw; only non-empty text counts as ready.
		return FileUtils.getSDPath().length() > 0;
	}
}
