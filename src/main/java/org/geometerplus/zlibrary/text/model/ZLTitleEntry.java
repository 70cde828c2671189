/*
 * Immutable holder for a title string, created only within this package.
 */
package org.geometerplus.zlibrary.text.model;

public final class ZLTitleEntry {
	private final String mTitle;

	ZLTitleEntry(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}
}
