// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.ui.android.library;

import org.geometerplus.zlibrary.core.options.ZLOption;

public final class ZLAndroidLibrary {
	private static ZLAndroidLibrary ourInstance;

	public static synchronized ZLAndroidLibrary Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLAndroidLibrary();
		}
		return ourInstance;
	}

	public final ZLOption<Integer> ScreenBrightnessLevelOption = new ZLOption<Integer>(50);
}
