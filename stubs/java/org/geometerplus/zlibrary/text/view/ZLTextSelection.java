// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.util.ZLColor;

public class ZLTextSelection {
	public String id;
	private final ZLColor myStyleColor;
	private final ZLTextRegion.Soul myMostLeftSoul;
	private final ZLTextRegion.Soul myMostRightSoul;

	public ZLTextSelection(String id, ZLColor styleColor, ZLTextRegion.Soul mostLeftSoul, ZLTextRegion.Soul mostRightSoul) {
		this.id = id;
		myStyleColor = styleColor;
		myMostLeftSoul = mostLeftSoul;
		myMostRightSoul = mostRightSoul;
	}

	public ZLColor getStyleColor() {
		return myStyleColor;
	}

	public ZLTextRegion.Soul getMostLeftSoul() {
		return myMostLeftSoul;
	}

	public ZLTextRegion.Soul getMostRightSoul() {
		return myMostRightSoul;
	}
}
