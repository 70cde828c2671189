// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.core.view.ZLView;

public final class ScrollingPreferences {
	private static ScrollingPreferences ourInstance;

	public static synchronized ScrollingPreferences Instance() {
		if (ourInstance == null) {
			ourInstance = new ScrollingPreferences();
		}
		return ourInstance;
	}

	public final ZLOption<ZLView.Animation> AnimationOption = new ZLOption<ZLView.Animation>(ZLView.Animation.slide);
	public final ZLOption<Boolean> HorizontalOption = new ZLOption<Boolean>(true);
}
