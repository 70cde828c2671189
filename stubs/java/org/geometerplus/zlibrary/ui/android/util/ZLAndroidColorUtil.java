// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.ui.android.util;

import org.geometerplus.zlibrary.core.util.ZLColor;

public abstract class ZLAndroidColorUtil {
	public static int rgb(ZLColor color) {
		return 0xFF000000 | color.getIntValue();
	}
}
