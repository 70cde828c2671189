// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view.style;

public final class ZLTextStyleCollection {
	private static ZLTextStyleCollection ourInstance;

	public static synchronized ZLTextStyleCollection Instance() {
		if (ourInstance == null) {
			ourInstance = new ZLTextStyleCollection();
		}
		return ourInstance;
	}

	private final ZLTextBaseStyle myBaseStyle = new ZLTextBaseStyle();

	public ZLTextBaseStyle getBaseStyle() {
		return myBaseStyle;
	}
}
