// Stand-in for the text engine, written from this app's calls.
package org.geometerplus.zlibrary.core.view;

import java.util.List;

import org.geometerplus.fbreader.library.Bookmark;

public abstract class ZLView {
	public enum Animation {
		none, curl, slide, shift
	}

	public abstract List<Bookmark> getBookmarksInCurPage();
}
